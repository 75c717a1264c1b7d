/*
 * Robolectric tests of the match list screens: the FreeFire, Clash Squad and tournament list
 * activities reached from the home cards, the Ludo page inside the Home tab's ViewPager, and
 * PlayFragment hosted on its own. addMatch stores a match with limit "10" and a joined count, then
 * the lists are started through TestData.start, open, or MainActivity. Rows are found by title
 * with row and read with TestData.text. Bottom sheets are read as one text by openSheet, and joins
 * go through joinAs on the Joining_Match screen. Many tests compare TestData.listeners across data
 * changes, refreshes, page detaches and closing, so each row keeps only its own listeners and all
 * of them end with their view.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.team.khelaghor.khelotour.TestData.text;
import static play.team.khelaghor.khelotour.TestData.rowsTopDown;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import play.team.khelaghor.khelotour.Activity.DailyMatchesActivity;
import play.team.khelaghor.khelotour.Activity.FreeFireDailyMatch;
import play.team.khelaghor.khelotour.Activity.TournamentFreeFire;
import play.team.khelaghor.khelotour.Fragment.LudoPlayFragment;
import play.team.khelaghor.khelotour.HomFragement.PlayFragment;

/**
 * The 2000dp-tall screen lets every seeded row be laid out, which row needs because it only
 * searches the RecyclerView's attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MatchListsTest {

    /**
     * Expected last line of the room details sheet for a match the player has not joined.
     */
    private static final String NOT_JOINED = "আপনি এই ম্যাচে এখনও জয়েন করেননি।";
    /**
     * Expected last line of the sheet for a joined match whose room is not stored yet; both
     * trailing spaces are part of the expected text.
     */
    private static final String NO_ROOM_YET = "রুম আইডি এবং পাসওয়ার্ড এখনও দেয়া হইনি। "
            + "ম্যাচ টাইমের ৮-১০ মিনিট আগে পাবেন। ";

    /**
     * Each home card must start its own list: FreeFireDailyMatch, DailyMatchesActivity, then
     * TournamentFreeFire. Each list holds only its game's match title and shows the room details
     * button.
     */
    @Test
    public void homeCardsOpenTheListOfTheirGame() throws Exception {
        TestData.appIsUp();
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("f1", "FF Solo", "FREEFIRE", "0");
        addMatch("c1", "CS Duel", "CS", "0");
        addMatch("t1", "Weekly Cup", "TOURNAMENT", "0");
        addMatch("l1", "Ludo Night", "Ludo", "0");
        MainActivity main = TestData.start(MainActivity.class);

        int[] cards = {R.id.freefire_card, R.id.clashsquad_card, R.id.tournament_card};
        Class<?>[] lists = {FreeFireDailyMatch.class, DailyMatchesActivity.class, TournamentFreeFire.class};
        String[] titles = {"FF Solo", "CS Duel", "Weekly Cup"};
        for (int i = 0; i < 3; i++) {
            main.findViewById(cards[i]).performClick();
            // peekNextStartedActivity reads the intent without taking it, so TestData.next can
            // still start it. Only the tournament card (i == 2) passes Type "TOURNAMENT", and the
            // other two pass no Type.
            String type = shadowOf(main).peekNextStartedActivity().getStringExtra("Type");
            assertEquals(i == 2 ? "TOURNAMENT" : null, type);
            Activity list = TestData.next(main);
            assertEquals(lists[i], list.getClass());
            assertEquals(titles[i], titles(list.findViewById(R.id.daily_recycler)));
            assertEquals(View.VISIBLE, list.findViewById(R.id.room_details_newbutton).getVisibility());
        }
    }

    /**
     * A FreeFire row for a match with 3 joined out of limit 10 shows "3/10" and "Only 7 spots
     * left" (10 - 3). Its enabled Join starts Joining_Match with the row's match data; limit "10"
     * comes from the stored match, since the list gets no limit extra.
     */
    @Test
    public void joinOnAFreeFireRowOpensJoiningMatch() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("f1", "FF Solo", "FREEFIRE", "3");
        FreeFireDailyMatch list = TestData.start(FreeFireDailyMatch.class);

        View row = row(list, "FF Solo");
        assertEquals("Only 7 spots left", text(row, R.id.spots));
        assertEquals("3/10", text(row, R.id.playercount));
        assertEquals("৳20", text(row, R.id.entry_fee));
        assertTrue(row.findViewById(R.id.join_button).isEnabled());
        row.findViewById(R.id.join_button).performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Joining_Match.class.getName(), intent.getComponent().getClassName());
        assertEquals("f1", intent.getStringExtra("ID"));
        assertEquals("20", intent.getStringExtra("EntryFee"));
        assertEquals("Solo", intent.getStringExtra("MatchType"));
        assertEquals("FREEFIRE", intent.getStringExtra("GameType"));
        assertEquals("10", intent.getStringExtra("limit"));
    }

    /**
     * Four rows cover the join button states. Joined (in MyMatches) reads "Joined". Joined 10 of
     * 10 reads "MATCH FULL". isStart "false" reads "Registration Closed". Fee "0" stays enabled
     * and shows "Free" as the fee.
     */
    @Test
    public void joinButtonSaysJoinedFullOrClosedAndAFreeMatchSaysFree() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("f1", "Joined One", "FREEFIRE", "2");
        TestData.put("MyMatches/" + uid + "/f1", TestData.match("Joined One", "FREEFIRE", "Solo", "20", "10"));
        addMatch("f2", "Full One", "FREEFIRE", "10");
        addMatch("f3", "Closed One", "FREEFIRE", "4");
        TestData.put("Match/f3/isStart", "false");
        addMatch("f4", "Free One", "FREEFIRE", "0");
        TestData.put("Match/f4/matchentryfee", "0");
        FreeFireDailyMatch list = TestData.start(FreeFireDailyMatch.class);

        assertJoin(row(list, "Joined One"), "Joined", false);
        assertJoin(row(list, "Full One"), "MATCH FULL", false);
        assertEquals("No Spots left! Match is full", text(row(list, "Full One"), R.id.spots));
        assertJoin(row(list, "Closed One"), "Registration Closed", false);
        // A closed match still counts spots: 10 - 4 joined gives "Only 6 spots left".
        assertEquals("Only 6 spots left", text(row(list, "Closed One"), R.id.spots));
        assertJoin(row(list, "Free One"), "Join", true);
        assertEquals("Free", text(row(list, "Free One"), R.id.entry_fee));
    }

    /**
     * The room details sheet reads "Room Details", "Close", the title, then a message. Before
     * joining, the message is NOT_JOINED. After joining with no room, it is NO_ROOM_YET. Once the
     * room is stored, it shows the id and password.
     */
    @Test
    public void roomDetailsSheetSaysNotJoinedNotGivenYetOrTheRoomOfAJoinedMatch() throws Exception {
        TestData.appIsUp();
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("f1", "Stranger", "FREEFIRE", "1");
        addMatch("f2", "Evening Cup", "FREEFIRE", "1");
        MainActivity main = TestData.start(MainActivity.class);
        main.findViewById(R.id.freefire_card).performClick();
        // The list is reached from the home card so that joinAs later has a real list to return
        // to.
        FreeFireDailyMatch list = (FreeFireDailyMatch) TestData.next(main);

        joinAs(list, row(list, "Evening Cup"), "Rafi_FF");
        assertEquals(View.VISIBLE, row(list, "Evening Cup").findViewById(R.id.room_details_newbutton).getVisibility());
        assertEquals("Room Details\nClose\nEvening Cup\n" + NO_ROOM_YET, openSheet(list, row(list, "Evening Cup"), R.id.room_details_newbutton));

        // Storing the room after the join must reach an already-open list: the next sheet shows
        // the id and password without reopening the list.
        TestData.put("Match/f2/ROOMID/room", TestData.map("roomid", "778899", "roompass", "kk12"));
        TestData.idle();
        assertEquals("Room Details\nClose\nEvening Cup\nROOM ID: 778899\nPASS: kk12",
                openSheet(list, row(list, "Evening Cup"), R.id.room_details_newbutton));
        assertEquals("Room Details\nClose\nStranger\n" + NOT_JOINED, openSheet(list, row(list, "Stranger"), R.id.room_details_newbutton));
    }

    /**
     * A match with totalprize gets the "TOTAL PRIZE" label and a visible details row that opens a
     * "PRIZE POOL" sheet with the prize text; a match without it hides that row.
     */
    @Test
    public void totalPrizeRowOpensThePrizePoolAndIsGoneWithoutOne() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("f1", "Big Prize", "FREEFIRE", "1");
        TestData.put("Match/f1/totalprize", "1st ৳300, 2nd ৳200");
        addMatch("f2", "Plain", "FREEFIRE", "1");
        FreeFireDailyMatch list = TestData.start(FreeFireDailyMatch.class);

        View prizeRow = row(list, "Big Prize");
        assertEquals("TOTAL PRIZE", text(prizeRow, R.id.win));
        assertEquals(View.VISIBLE, prizeRow.findViewById(R.id.total_prize_details).getVisibility());
        assertEquals("PRIZE POOL\nClose\nBig Prize\n1st ৳300, 2nd ৳200", openSheet(list, prizeRow, R.id.total_prize_details));
        assertEquals(View.GONE, row(list, "Plain").findViewById(R.id.total_prize_details).getVisibility());
    }

    /**
     * Opening the Clash Squad list stores "device-1" as the player's device without any dialog.
     * Changing it to "device-2" must show the new-device alert.
     */
    @Test
    public void clashSquadListStoresTheDeviceAndWarnsOfALoginElsewhere() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("c1", "CS Duel", "CS", "0");
        DailyMatchesActivity list = TestData.start(DailyMatchesActivity.class);
        assertEquals("device-1", TestData.value("Players/" + uid + "/deviceID"));
        assertNull(ShadowDialog.getLatestDialog());

        TestData.put("Players/" + uid + "/deviceID", "device-2");
        TestData.idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Device Login!!!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Logout leaves no list open without a user, whose room details would need one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(list.isFinishing());
    }

    /**
     * Runs once per list type, with match ids built as the type plus 1 or 2, for example FREEFIRE1
     * and FREEFIRE2. Each pass must end with the listener count back at its value from before that
     * pass.
     */
    @Test
    public void aRowFollowsOnlyTheMatchItShowsAndAClosedListLeavesNoListeners() throws Exception {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        Class<?>[] lists = {FreeFireDailyMatch.class, DailyMatchesActivity.class, TournamentFreeFire.class};
        String[] types = {"FREEFIRE", "CS", "TOURNAMENT"};
        for (int i = 0; i < 3; i++) {
            int before = TestData.listeners();
            addMatch(types[i] + "1", "Old Cup", types[i], "2");
            addMatch(types[i] + "2", "New Cup", types[i], "5");
            ActivityController<? extends Activity> controller = open(lists[i], types[i]);
            Activity list = controller.get();
            int open = TestData.listeners();

            // Counts that change do not add listeners.
            TestData.put("FFParticipants/" + types[i] + "2/joined", "6");
            TestData.idle();
            TestData.put("FFParticipants/" + types[i] + "2/joined", "7");
            TestData.idle();
            assertEquals(lists[i].getSimpleName(), open, TestData.listeners());

            // The match above is removed: the row below still opens its own room details.
            TestData.put("Match/" + types[i] + "1", null);
            TestData.idle();
            String sheet = openSheet((FragmentActivity) list, row(list, "New Cup"), R.id.room_details_newbutton);
            assertTrue(sheet, sheet.startsWith("Room Details\nClose\nNew Cup\n"));

            // The admin edits the match; the removed match's count changes and the player joins the one shown.
            TestData.put("Match/" + types[i] + "2/matchtime", "09:00 PM");
            TestData.idle();
            TestData.put("FFParticipants/" + types[i] + "1/joined", "9");
            TestData.idle();
            TestData.put("MyMatches/" + uid + "/" + types[i] + "2/matchtitle", "New Cup");
            TestData.idle();
            View row = row(list, "New Cup");
            // New Cup shows its own count of 7 from the earlier write, not the 9 written to the
            // removed match, so 10 - 7 gives "Only 3 spots left".
            assertEquals(lists[i].getSimpleName(), "7/10", text(row, R.id.playercount));
            assertEquals("Only 3 spots left", text(row, R.id.spots));
            assertJoin(row, "Joined", false);

            controller.destroy();
            TestData.idle();
            assertEquals(lists[i].getSimpleName(), before, TestData.listeners());
        }
    }

    /**
     * Pulling to refresh replaces the list's adapter, yet the listener count, row titles and
     * player count must stay as before. The tournament list uses the same free_swipe id as the
     * FreeFire list.
     */
    @Test
    public void pullToRefreshDoesNotAddListeners() throws Exception {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        Class<?>[] lists = {FreeFireDailyMatch.class, DailyMatchesActivity.class, TournamentFreeFire.class};
        String[] types = {"FREEFIRE", "CS", "TOURNAMENT"};
        int[] swipes = {R.id.free_swipe, R.id.daily_swipe, R.id.free_swipe};
        for (int i = 0; i < 3; i++) {
            addMatch(types[i] + "1", "Evening Cup", types[i], "2");
            Activity list = open(lists[i], types[i]).get();
            RecyclerView recycler = list.findViewById(R.id.daily_recycler);
            RecyclerView.Adapter<?> adapter = recycler.getAdapter();
            int open = TestData.listeners();

            TestData.pull((SwipeRefreshLayout) list.findViewById(swipes[i]));

            assertNotSame(adapter, recycler.getAdapter());
            assertEquals(lists[i].getSimpleName(), open, TestData.listeners());
            assertEquals("Evening Cup", titles(recycler));
            assertEquals("2/10", text(row(list, "Evening Cup"), R.id.playercount));
        }
    }

    /**
     * The Home tab's ViewPager opens on the Ludo page, which lists only the two Ludo matches and
     * not the FreeFire one. Only the joined row shows the group layout, and its button opens the
     * match's grouplink with ACTION_VIEW.
     */
    @Test
    public void ludoPageOfTheHomeTabListsLudoMatchesAndOpensTheGroupOfAJoinedOne() {
        TestData.appIsUp();
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("l1", "Ludo Night", "Ludo", "1");
        TestData.put("Match/l1/grouplink", "https://chat.whatsapp.com/ludo-night");
        TestData.put("MyMatches/" + uid + "/l1/matchtitle", "Ludo Night");
        addMatch("l2", "Ludo Morning", "Ludo", "0");
        addMatch("f1", "FF Solo", "FREEFIRE", "0");
        MainActivity main = TestData.start(MainActivity.class);

        ViewPager pager = main.findViewById(R.id.home_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // instantiateItem on page 0 hands back the Ludo page fragment, so its view can be
        // searched.
        LudoPlayFragment ludo = (LudoPlayFragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView recycler = ludo.getView().findViewById(R.id.daily_recycler);
        assertEquals("Ludo Night\nLudo Morning", titles(recycler));

        View joined = row(recycler, "Ludo Night");
        assertEquals(View.VISIBLE, joined.findViewById(R.id.wp_layout).getVisibility());
        assertEquals(View.VISIBLE, joined.findViewById(R.id.room_details_newbutton).getVisibility());
        assertEquals(View.GONE, row(recycler, "Ludo Morning").findViewById(R.id.wp_layout).getVisibility());
        assertTrue(TestData.texts(joined).contains("Join Group"));
        joined.findViewById(R.id.whatsapp_button).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://chat.whatsapp.com/ludo-night"), intent.getData());
    }

    /**
     * Switching to Shop and back to Home, then editing the match time, comes before the join. The
     * join must still finish with the success toast, store the typed name as player_id and turn
     * the row's button into a disabled "Joined".
     */
    @Test
    public void joinFromTheLudoPageAfterATabSwitchAndAMatchEditCompletes() throws Exception {
        TestData.appIsUp();
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("l1", "Ludo Night", "Ludo", "0");
        MainActivity main = TestData.start(MainActivity.class);
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation);
        tabs.getChildAt(0).performClick();
        TestData.idle();
        tabs.getChildAt(2).performClick();
        TestData.idle();
        TestData.put("Match/l1/matchtime", "09:00 PM");
        TestData.idle();

        ViewPager pager = main.findViewById(R.id.home_viewpager);
        LudoPlayFragment ludo = (LudoPlayFragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView recycler = ludo.getView().findViewById(R.id.daily_recycler);
        View row = row(recycler, "Ludo Night");
        joinAs(main, row, "Rafi_Ludo");

        assertEquals("Successfully Joined!", TestData.customToast());
        assertEquals("Rafi_Ludo", TestData.value("Participants/l1/" + uid + "/player_id"));
        assertJoin(row, "Joined", false);
    }

    @Test
    public void tapOnARowOpensTheMatchDetail() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("f1", "FF Solo", "FREEFIRE", "0");
        FreeFireDailyMatch list = TestData.start(FreeFireDailyMatch.class);

        row(list, "FF Solo").findViewById(R.id.matchLayoutMain).performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MatchSingleView.class.getName(), intent.getComponent().getClassName());
        assertEquals("f1", intent.getStringExtra("CurrentMatch"));
        assertEquals("Solo", intent.getStringExtra("MatchType"));
        assertEquals("FREEFIRE", intent.getStringExtra("GameType"));
        assertEquals("10", intent.getStringExtra("limit"));
    }

    /** Opens a game list as TestData.start does, keeping its controller. */
    private static ActivityController<? extends Activity> open(Class<?> list, String type) {
        // Same ANDROID_ID as in the other tests, so the lists store "device-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The cast is unchecked because callers pass plain Class<?> arrays of list activities.
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) list,
                new Intent().putExtra("Type", type)).setup();
        TestData.idle();
        return controller;
    }

    /**
     * Every match is Solo with fee "20" and limit "10"; the joined count is stored as a string
     * under FFParticipants.
     */
    private static void addMatch(String id, String title, String gametype, String joined) {
        TestData.put("Match/" + id, TestData.match(title, gametype, "Solo", "20", "10"));
        TestData.put("FFParticipants/" + id + "/joined", joined);
    }

    /** Taps Join on a row and joins solo under the given name on the Joining_Match screen it opens. */
    private static void joinAs(Activity screen, View row, String name) throws ClassNotFoundException {
        // Join starts Joining_Match, which TestData.next returns so its name field can be filled.
        row.findViewById(R.id.join_button).performClick();
        Activity joining = TestData.next(screen);
        ((TextView) joining.findViewById(R.id.player1)).setText(name);
        // checkout_join opens a confirmation dialog; join_next in the latest dialog completes the
        // join, and each step is idled so its callbacks finish.
        joining.findViewById(R.id.checkout_join).performClick();
        TestData.idle();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.join_next).performClick();
        TestData.idle();
    }

    /**
     * Taps the given row view, reads every text of the bottom sheet tagged "exampleBottomSheet"
     * joined by newlines, then dismisses it, so the next call finds a freshly opened sheet.
     */
    private static String openSheet(FragmentActivity activity, View row, int id) {
        row.findViewById(id).performClick();
        TestData.idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        String shown = TestData.texts(sheet.getView());
        sheet.dismiss();
        TestData.idle();
        return shown;
    }

    private static void assertJoin(View row, String text, boolean enabled) {
        assertEquals(text, text(row, R.id.join_button));
        assertEquals(enabled, row.findViewById(R.id.join_button).isEnabled());
    }

    private static View row(Activity activity, String title) {
        return row((RecyclerView) activity.findViewById(R.id.daily_recycler), title);
    }

    /**
     * Returns the first attached row whose match_title equals title. When none does, it fails with
     * every visible text so the failure shows what was listed.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.match_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + TestData.texts(list));
    }

    /**
     * Titles of all rows from top to bottom, joined by newlines, for example "Ludo Night\nLudo
     * Morning".
     */
    private static String titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rowsTopDown(list)) {
            titles.add(text(row, R.id.match_title));
        }
        return String.join("\n", titles);
    }

    /**
     * Three rounds change l1's joined count and both matches' times. For example, joined = 2
     * writes "2" and "02:00 PM". The listener count must not grow, and l1 ends at "4/10".
     * Detaching and reattaching the Ludo page must rebuild both rows with the same count.
     */
    @Test
    public void ludoRowsKeepOneSetOfListenersAsMatchesChangeAndLetThemGoWithThePage() throws Exception {
        TestData.appIsUp();
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("l1", "Ludo Night", "Ludo", "1");
        addMatch("l2", "Ludo Morning", "Ludo", "2");
        TestData.put("Match/l2/isStart", "false");
        MainActivity main = TestData.start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        LudoPlayFragment ludo = (LudoPlayFragment) pager.getAdapter().instantiateItem(pager, 0);
        int open = TestData.listeners();

        for (int joined = 2; joined <= 4; joined++) {
            TestData.put("FFParticipants/l1/joined", String.valueOf(joined));
            TestData.put("Match/l1/matchtime", "0" + joined + ":00 PM");
            TestData.put("Match/l2/matchtime", "0" + joined + ":00 PM");
            TestData.idle();
        }
        assertEquals(open, TestData.listeners());
        assertEquals("4/10", text(row((RecyclerView) ludo.getView().findViewById(R.id.daily_recycler), "Ludo Night"), R.id.playercount));

        ludo.getFragmentManager().beginTransaction().detach(ludo).commitNow();
        ludo.getFragmentManager().beginTransaction().attach(ludo).commitNow();
        TestData.idle();
        assertEquals(open, TestData.listeners());
        assertEquals("Ludo Night\nLudo Morning", titles((RecyclerView) ludo.getView().findViewById(R.id.daily_recycler)));
    }

    /**
     * The room details tap is followed by destroy before idling, so the room data arrives after
     * the activity is gone and no bottom sheet may be added.
     */
    @Test
    public void roomDetailsThatArriveAfterTheAppIsClosedShowNothing() {
        TestData.appIsUp();
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("l1", "Ludo Night", "Ludo", "1");
        TestData.put("MyMatches/" + uid + "/l1/matchtitle", "Ludo Night");
        TestData.put("Match/l1/ROOMID/room", TestData.map("roomid", "778899", "roompass", "kk12"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        LudoPlayFragment ludo = (LudoPlayFragment) pager.getAdapter().instantiateItem(pager, 0);

        row((RecyclerView) ludo.getView().findViewById(R.id.daily_recycler), "Ludo Night").findViewById(R.id.room_details_newbutton).performClick();
        controller.pause().stop().destroy();
        TestData.idle();

        assertNull(main.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet"));
    }

    /**
     * Connectivity is cut after moving to Shop, so returning to Home builds the Ludo page offline.
     * It must toast "No Internet Connection" and leave no ProgressDialog showing.
     */
    @Test
    public void ludoPageOpenedWithoutAConnectionSaysSoAndLeavesNoProgressDialog() {
        TestData.appIsUp();
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        MainActivity main = TestData.start(MainActivity.class);
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation);
        tabs.getChildAt(0).performClick();
        TestData.idle();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        tabs.getChildAt(2).performClick();
        TestData.idle();

        assertTrue(ShadowToast.showedToast("No Internet Connection"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /**
     * PlayFragment reads matches under Match/Solo. Its shimmer stops once loaded. Editing m1's
     * time adds no listeners, a new m3 gets its own row, and a participant under Participants/m1
     * raises only Alpha Cup to "1/100".
     */
    @Test
    public void playListRowsFollowOnlyTheirOwnMatchAndTheShimmerStops() throws Exception {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.put("Match/Solo/m1", TestData.match("Alpha Cup", "FREEFIRE", "Solo", "20", "100"));
        TestData.put("Match/Solo/m2", TestData.match("Bravo Cup", "FREEFIRE", "Solo", "20", "100"));
        FragmentActivity host = openPlayList();
        assertEquals(View.GONE, host.findViewById(R.id.playShimmerlayout).getVisibility());
        int listening = TestData.listeners();

        TestData.put("Match/Solo/m1/matchtime", "09:30 PM");
        TestData.idle();
        assertEquals(listening, TestData.listeners());
        TestData.put("Match/Solo/m3", TestData.match("Charlie Cup", "FREEFIRE", "Solo", "20", "100"));
        TestData.idle();
        TestData.put("Participants/m1/p1", "Rafi");
        TestData.idle();

        RecyclerView list = host.findViewById(R.id.play_Recycler);
        assertEquals("1/100", text(row(list, "Alpha Cup"), R.id.playercount));
        assertEquals("0/100", text(row(list, "Bravo Cup"), R.id.playercount));
        assertEquals("0/100", text(row(list, "Charlie Cup"), R.id.playercount));
    }

    /**
     * Removing the PlayFragment must bring the listener count back to its value from before it was
     * added. The participant write afterwards must run without an exception from the removed
     * fragment.
     */
    @Test
    public void closingThePlayListStopsItsListeners() throws Exception {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.put("Match/Solo/m1", TestData.match("Alpha Cup", "FREEFIRE", "Solo", "20", "100"));
        int listening = TestData.listeners();
        FragmentActivity host = openPlayList();

        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        TestData.idle();
        assertEquals(listening, TestData.listeners());
        TestData.put("Participants/m1/p1", "Rafi");
        TestData.idle();
    }

    /**
     * Hosts a new PlayFragment in a plain FragmentActivity under android.R.id.content and commits
     * it at once, so its view exists when the caller searches it.
     */
    private static FragmentActivity openPlayList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlayFragment.newInstance()).commitNow();
        TestData.idle();
        return host;
    }
}
