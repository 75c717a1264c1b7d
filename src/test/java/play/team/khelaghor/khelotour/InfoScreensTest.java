/*
 * Checks read-only screens that render database nodes seeded through TestData: statistics, top
 * players, the order history with its open/delivered toggle, the developer notice and the support
 * contact. Each test seeds nodes, starts the activity, and compares the newline-joined text of a
 * list row or view with the exact string the screen must build from those fields. The order tests
 * also cover the empty box, copying to the clipboard, the listener count across toggles and
 * destroy, and row reuse after scrolling.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.team.khelaghor.khelotour.TestData.text;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import play.team.khelaghor.khelotour.Activity.DeveloperProfile;
import play.team.khelaghor.khelotour.Activity.MO;
import play.team.khelaghor.khelotour.Activity.My_Statistics;
import play.team.khelaghor.khelotour.Activity.SupportActivity;
import play.team.khelaghor.khelotour.Activity.TopPlayers;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Rows are numbered downward from the count, so m1 shows 2 and m2 shows 1. Each row reads
     * number, title, Played on plus date, payment, then winnings. The latest dialog must be closed
     * once data arrives.
     */
    @Test
    public void statisticsListsThePlayedMatches() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.put("MyStatistics/" + uid + "/Stat", TestData.map(
                "m1", stat("Solo Night #1", "0", "10-Dec-2026", "20"),
                "m2", stat("Squad Cup", "150", "11-Dec-2026", "50")));
        My_Statistics statistics = TestData.start(My_Statistics.class);

        assertEquals("2\nSolo Night #1\nPlayed on 10-Dec-2026\n৳20\n৳0", row(statistics, R.id.statistics_Recycler, 0));
        assertEquals("1\nSquad Cup\nPlayed on 11-Dec-2026\n৳50\n৳150", row(statistics, R.id.statistics_Recycler, 1));
        assertEquals(View.GONE, statistics.findViewById(R.id.no_stat_found).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With no Stat node the empty box replaces the list container, and the dialog must still
     * close, so an empty read also has to reach the code that hides it.
     */
    @Test
    public void statisticsWithNoMatchShowsTheEmptyBox() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        My_Statistics statistics = TestData.start(My_Statistics.class);

        assertEquals(View.VISIBLE, statistics.findViewById(R.id.no_stat_found).getVisibility());
        assertEquals(View.GONE, statistics.findViewById(R.id.stat_rec).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Unlike statistics, positions here count up from 1 in list order.
     */
    @Test
    public void topPlayersListsNamesWithPositionAndWinnings() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.put("TopPlayers", TestData.map(
                "p1", TestData.map("playername", "Sumon Das", "amountwon", "1200"),
                "p2", TestData.map("playername", "Nila Roy", "amountwon", "800")));
        TopPlayers top = TestData.start(TopPlayers.class);

        assertEquals("1\nSumon Das\n৳1200", row(top, R.id.top_Players_recyclerview, 0));
        assertEquals("2\nNila Roy\n৳800", row(top, R.id.top_Players_recyclerview, 1));
    }

    /**
     * Only orders not yet delivered show at first, and the toggle switches to delivered ones. A
     * delivered row shows the gift code and a copy label in place of the game fields. Tapping copy
     * puts exactly the code on the clipboard.
     */
    @Test
    public void myOrdersListsOpenOrdersThenDeliveredOnesWithACopyableCode() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.put("Orders/" + uid, TestData.map(
                "o1", order("o1", "60 UC", "5123456789", "RafiGamer", "Ordered", "", "UC"),
                "o2", order("o2", "Google Play 100", "", "", "Delivered", "GIFT-9876", "Gift")));
        MO orders = TestData.start(MO.class);

        assertEquals(1, list(orders, R.id.my_o_rec).getAdapter().getItemCount());
        // An open row joins product, order id, date at time, game id, user name and status.
        assertEquals("Product Name: 60 UC\nOrder ID: o1\nPurchase Date: 05-Dec-2026 at 10:30 PM\nPUBG ID: 5123456789\n"
                + "PUBG UserName: RafiGamer\nStatus: Ordered", row(orders, R.id.my_o_rec, 0));
        assertEquals(View.GONE, orders.findViewById(R.id.no_order_found).getVisibility());

        orders.findViewById(R.id.show_completed).performClick();
        TestData.idle();

        assertEquals(1, list(orders, R.id.my_o_rec).getAdapter().getItemCount());
        assertEquals("Product Name: Google Play 100\nOrder ID: o2\nPurchase Date: 05-Dec-2026 at 10:30 PM\nStatus: Delivered\n"
                + "Code: GIFT-9876\nTap to copy", row(orders, R.id.my_o_rec, 0));
        itemOf(orders, R.id.my_o_rec, 0).findViewById(R.id.tap_to_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-9876", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The empty box follows the side shown. With only a delivered order, the open side is empty;
     * the toggle brings the list up, and toggling back brings the box back. The toggle itself
     * stays visible throughout.
     */
    @Test
    public void myOrdersShowsTheEmptyBoxForWhicheverSideHasNoOrders() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.put("Orders/" + uid + "/o2", order("o2", "Google Play 100", "", "", "Delivered", "GIFT-9876", "Gift"));
        MO orders = TestData.start(MO.class);

        assertEquals(View.VISIBLE, orders.findViewById(R.id.no_order_found).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.my_o_rec).getVisibility());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.show_completed_layout).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        orders.findViewById(R.id.show_completed).performClick();
        TestData.idle();
        assertEquals(View.GONE, orders.findViewById(R.id.no_order_found).getVisibility());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.my_o_rec).getVisibility());

        orders.findViewById(R.id.show_completed).performClick();
        TestData.idle();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.no_order_found).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.my_o_rec).getVisibility());
    }

    /**
     * Toggling must reuse the same listeners rather than add one per tap, and destroying the
     * activity must drop the count back to its value before the screen opened.
     */
    @Test
    public void myOrdersListensOnceAcrossTogglesAndNoMoreOnceClosed() throws Exception {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        int before = TestData.listeners();
        ActivityController<MO> orders = Robolectric.buildActivity(MO.class).setup();
        TestData.idle();
        int open = TestData.listeners();

        orders.get().findViewById(R.id.show_completed).performClick();
        TestData.idle();
        orders.get().findViewById(R.id.show_completed).performClick();
        TestData.idle();
        assertEquals(open, TestData.listeners());

        orders.destroy();
        assertEquals(before, TestData.listeners());
    }

    /**
     * Eight of each kind are seeded: gift and game orders, both open and delivered, which gives 16
     * rows per side. Only b and d orders carry the game fields, and each side is scrolled to its
     * end.
     */
    @Test
    public void myOrdersShowsTheGameIdOfEveryOrderThatHasOneAfterScrolling() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        for (int i = 0; i < 8; i++) {
            TestData.put("Orders/" + uid + "/a" + i, order("a" + i, "Gift", "", "", "Ordered", "", "Gift"));
            TestData.put("Orders/" + uid + "/b" + i, order("b" + i, "60 UC", "5123456789", "RafiGamer", "Ordered", "", "UC"));
            TestData.put("Orders/" + uid + "/c" + i, order("c" + i, "Gift", "", "", "Delivered", "", "Gift"));
            TestData.put("Orders/" + uid + "/d" + i, order("d" + i, "60 UC", "5123456789", "RafiGamer", "Delivered", "", "UC"));
        }
        MO orders = TestData.start(MO.class);
        assertGameIdsShownAtTheEnd(list(orders, R.id.my_o_rec), "Order ID: b");

        orders.findViewById(R.id.show_completed).performClick();
        TestData.idle();
        assertGameIdsShownAtTheEnd(list(orders, R.id.my_o_rec), "Order ID: d");
    }

    /**
     * The dev field is HTML: the bold tag must become exactly one StyleSpan, the break a newline,
     * and no tag may show as text.
     */
    @Test
    public void developerProfileShowsTheDevNoticeAsHtml() {
        TestData.put("Update/MyNotice", TestData.map("mynotice", "Welcome", "dev", "<b>Team Khelaghor</b><br>01700000000"));
        DeveloperProfile developer = TestData.start(DeveloperProfile.class);

        CharSequence shown = ((TextView) developer.findViewById(R.id.htmlView)).getText();
        assertEquals("Team Khelaghor\n01700000000", shown.toString());
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class).length);
    }

    /**
     * Each field lands in its view. Tapping phone starts ACTION_DIAL with a tel: URI, and tapping
     * email starts ACTION_SENDTO with a mailto: URI, both built from the stored values.
     */
    @Test
    public void supportShowsTheContactAndOpensDialerAndMail() {
        TestData.put("Support", TestData.map("support_name", "Khelotour Help", "support_message", "We answer within a day",
                "support_phone", "01799999999", "support_email", "help@khelotour.com", "support_lang", "Bangla, English"));
        SupportActivity support = TestData.start(SupportActivity.class);

        assertEquals("Khelotour Help", text(support, R.id.support_name));
        assertEquals("We answer within a day", text(support, R.id.support_message));
        assertEquals("Bangla, English", text(support, R.id.support_lang));
        assertEquals("01799999999", text(support, R.id.support_phone));
        assertEquals("help@khelotour.com", text(support, R.id.support_email));

        support.findViewById(R.id.support_phone).performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01799999999", dial.getDataString());

        support.findViewById(R.id.support_email).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@khelotour.com", mail.getDataString());
    }

    /** Scrolls the list down to its end, so the rows of the first orders are used again, and checks the ids show. */
    private static void assertGameIdsShownAtTheEnd(RecyclerView list, String withId) {
        // Fifty steps of 100 px scroll 5000 px in all.
        for (int i = 0; i < 50; i++) {
            list.scrollBy(0, 100);
        }
        TestData.idle();
        String shown = TestData.rowTexts(list);
        assertTrue(shown, shown.contains(withId));
        for (String row : shown.split("\n")) {
            // The row text is the failure message. A row must show the game fields exactly when it
            // is of the expected kind, so a reused view neither keeps another order's fields nor
            // drops its own.
            assertEquals(row, row.contains(withId), row.contains("PUBG ID: 5123456789 PUBG UserName: RafiGamer"));
        }
    }

    /**
     * kill is fixed at 0, and the expected row texts carry no kill value.
     */
    private static Map<String, Object> stat(String title, String won, String date, String payment) {
        return TestData.map("amountwon", won, "kill", "0", "matchdate", date, "matchtitle", title, "payment", payment);
    }

    /**
     * Every order shares the date, time, amount paid of 100 and uid x, so rows differ only in the
     * fields a test passes.
     */
    private static Map<String, Object> order(String id, String product, String pubgId, String pubgName, String status,
                                             String giftcode, String type) {
        return TestData.map("date", "05-Dec-2026", "time", "10:30 PM", "pubgid", pubgId, "pubgusername", pubgName,
                "status", status, "orderid", id, "productname", product, "amountpaid", "100", "giftcode", giftcode,
                "type", type, "uid", "x");
    }

    private static RecyclerView list(Activity activity, int listId) {
        return activity.findViewById(listId);
    }

    /**
     * findViewHolderForAdapterPosition finds only rows that are laid out, so the position must be
     * on screen.
     */
    private static View itemOf(Activity activity, int listId, int position) {
        return list(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The expected strings join each text in the row with a newline.
     */
    private static String row(Activity activity, int listId, int position) {
        return TestData.texts(itemOf(activity, listId, position));
    }

}
