/*
 * Drives the shop under Robolectric. Item records seeded under the UCDB nodes appear in the main
 * screen's lists, and a tapped row opens ConfirmOrder with the item's key, price, name and type as
 * extras. Paying there checks the ID fields, the stock flag and the wallet before a confirm dialog
 * writes the order. A placed order is checked in UCRequest and Orders/<uid>, in how deposit and
 * winnings are charged, in the My Orders screen and in the push sent to the admin token. The order
 * helper chains checkout, fill, pay and confirm, so its item must cost 80 and enough money must be
 * seeded first.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import play.team.khelaghor.khelotour.Activity.ConfirmOrder;
import play.team.khelaghor.khelotour.Activity.MO;
import play.team.khelaghor.khelotour.Activity.MyWallet;
import play.team.khelaghor.khelotour.Common.Common;

@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {
    /**
     * JUnit builds a new instance for each test, so this captures the push base URL as it was
     * before the test; restorePushUrl puts it back.
     */
    private final String fcmBaseUrl = Common.fcmBaseUrl;

    @Before
    public void keepPushesOnThisMachine() {
        // Points the push requests made while placing orders at this machine, so no test reaches
        // an outside server.
        Common.fcmBaseUrl = "http://localhost:1/";
    }

    @After
    public void restorePushUrl() {
        // Restoring the URL keeps one test's URL from leaking into the next, such as the
        // MockWebServer URL that placingAnOrderSendsTheAdminPush sets.
        Common.fcmBaseUrl = fcmBaseUrl;
    }

    @Test
    public void diamondAndGiftListsShowTheItemsAndATapOpensTheCheckout() {
        // The UC item is seeded only to show it stays hidden: its section is GONE and texts()
        // skips views that are not visible.
        TestData.put("UCDB/PUBG/p1", item("60 UC", "90", "true"));
        TestData.put("UCDB/Diamonds/d1", item("100 Diamonds", "80", "true"));
        TestData.put("UCDB/Diamonds/d2", item("520 Diamonds", "400", "true"));
        // item() makes the original price selling plus 20, so this gift shows ৳480 and ৳500, and
        // stock "false" shows Out of Stock.
        TestData.put("UCDB/Gift/g1", item("Google Play 500", "480", "false"));
        // The maintenance and update settings let the main screen open; child 0 of the bottom
        // navigation then switches to the shop.
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        MainActivity main = TestData.start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        TestData.idle();

        String shown = TestData.texts(main);
        // Each row reads title, selling price, original price and stock label, in that order, and
        // rows follow one another. For example, 100 Diamonds with selling price 80 shows ৳80 and
        // then ৳100.
        assertTrue(shown, shown.contains("100 Diamonds\n৳80\n৳100\nIn Stock\n520 Diamonds\n৳400"));
        assertTrue(shown, shown.contains("Google Play 500\n৳480\n৳500\nOut of Stock"));
        assertFalse(shown, shown.contains("60 UC"));
        assertEquals(View.GONE, main.findViewById(R.id.uc_layout).getVisibility());

        ((RecyclerView) main.findViewById(R.id.diamonds_recyclerview)).getChildAt(1).performClick();
        // Child 1 is the second diamond row, so the checkout gets key d2 with price 400 and type
        // "diamond".
        assertCheckout(shadowOf(main).getNextStartedActivity(), "d2", "400", "520 Diamonds", "diamond");
        ((RecyclerView) main.findViewById(R.id.giftcards_recyclerview)).getChildAt(0).performClick();
        // An out-of-stock gift still opens the checkout from the list; the block happens on the
        // checkout screen, as the next test shows.
        assertCheckout(shadowOf(main).getNextStartedActivity(), "g1", "480", "Google Play 500", "gift");
    }

    @Test
    public void anOutOfStockItemCannotBeOrdered() {
        TestData.signUp("rahim@example.com", "Rahim", "1000", "0");
        // Each pair holds a UCDB node name and the checkout type that goes with it. The two differ
        // for UC, whose node is PUBG.
        String[][] shops = {{"PUBG", "UC"}, {"Diamonds", "diamond"}, {"Gift", "gift"}};
        for (String[] shop : shops) {
            // The key x1 sits under a different node on each pass, so one pass does not overwrite
            // another's item.
            TestData.put("UCDB/" + shop[0] + "/x1", item("Sold out", "80", "false"));
            ConfirmOrder checkout = checkout(shop[1], "x1", "80", "Sold out");

            Button pay = checkout.findViewById(R.id.confrim_order_uc);
            // The pay button takes its label and enabled state from the stored stock flag, not
            // from the intent extras.
            assertEquals("Out of Stock", pay.getText().toString());
            assertFalse(pay.isEnabled());
        }
    }

    @Test
    public void diamondCheckoutNeedsTheIdsFilledAndMatchingAndEnoughMoney() {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        TestData.put("UCDB/Diamonds/d1", item("100 Diamonds", "80", "true"));
        ConfirmOrder checkout = checkout("diamond", "d1", "80", "100 Diamonds");
        // The diamond checkout shows the total, the payable amount, the three ID field hints and
        // the pay label, in that order.
        assertTrue(TestData.texts(checkout).contains("Total Diamond: 100 Diamonds\nPayable amount: ৳80\n"
                + "Enter FreeFire ID\nConfirm FreeFire ID\nFreeFire Username\nPay ৳80"));

        // An empty confirm field is rejected before the IDs are compared.
        fill(checkout, "5551234", "", "Rahim");
        pay(checkout);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());

        // IDs that differ by one digit give the ID mismatch message.
        fill(checkout, "5551234", "5551235", "Rahim");
        pay(checkout);
        assertEquals("PUBG ID is not matched", ShadowToast.getTextOfLatestToast());

        // The wallet is lowered after the checkout has opened: 50 deposit plus 20 winnings is 70,
        // below the price of 80. The rejection therefore shows that pay uses the current wallet
        // values, not those read at start.
        TestData.put("Wallet/" + uid + "/balance", "50");
        TestData.put("Wallet/" + uid + "/withdrawableamount", "20");
        fill(checkout, "5551234", "5551234", "Rahim");
        pay(checkout);
        assertEquals("You Don't have enough Money", ShadowToast.getTextOfLatestToast());

        // After a rejection no confirm dialog appears, nothing is written to UCRequest and the
        // balance stays at 50.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(TestData.value("UCRequest"));
        assertEquals("50", TestData.value("Wallet/" + uid + "/balance"));
    }

    @Test
    public void withTooLittleMoneyTheUcButtonOpensTheWallet() {
        // Deposit 30 plus winnings 40 is 70, below the price of 80. The button therefore turns
        // into a link to the wallet instead of paying.
        TestData.signUp("rahim@example.com", "Rahim", "30", "40");
        TestData.put("UCDB/PUBG/p1", item("60 UC", "80", "true"));
        ConfirmOrder checkout = checkout("UC", "p1", "80", "60 UC");

        Button pay = checkout.findViewById(R.id.confrim_order_uc);
        assertEquals("Low Balance Add Money", pay.getText().toString());
        pay.performClick();
        assertEquals(MyWallet.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void anOrderIsPaidFromDepositThenWinningsThenBothAndListedInMyOrders() {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // The admin token gives each order's push a recipient.
        TestData.put("TokenAdmin/token1", TestData.map("id", "admin-token-1"));
        TestData.put("UCDB/PUBG/p1", item("60 UC", "80", "true"));
        TestData.put("UCDB/Diamonds/d1", item("100 Diamonds", "80", "true"));
        TestData.put("UCDB/Gift/g1", item("Google Play 500", "80", "true"));

        // Deposit 100 covers the price of 80 alone, so only the deposit is charged: 100 − 80 = 20,
        // and winnings stay at 0.
        Map<?, ?> uc = order(uid, "UC", "p1", "60 UC", "5551234");
        assertEquals("20", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("0", TestData.value("Wallet/" + uid + "/withdrawableamount"));
        // The order ID is a type prefix followed by five uppercase hexadecimal characters.
        assertTrue(((String) uc.get("orderid")).matches("UC[0-9A-F]{5}"));
        // The stored record holds the filled ID, the signed-up first name, the Ordered status, the
        // price paid, an empty gift code, the type and the uid.
        assertEquals(TestData.map("pubgid", "5551234", "pubgusername", "Rahim", "status", "Ordered",
                "productname", "60 UC", "amountpaid", "80", "giftcode", "", "type", "UC", "uid", uid),
                withoutDateAndId(uc));

        // Deposit 50 is short of 80 but winnings 100 cover it. Only winnings are charged: 100 − 80
        // = 20, and the deposit stays at 50.
        TestData.put("Wallet/" + uid, TestData.map("balance", "50", "withdrawableamount", "100"));
        Map<?, ?> diamond = order(uid, "diamond", "d1", "100 Diamonds", "7771234");
        assertEquals("50", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("20", TestData.value("Wallet/" + uid + "/withdrawableamount"));
        assertTrue(((String) diamond.get("orderid")).matches("DM[0-9A-F]{5}"));
        // The stored type is "Diamond", although the checkout was opened with type "diamond".
        assertEquals("Diamond", diamond.get("type"));

        // Neither 30 nor 60 covers 80 alone, so the deposit is emptied and the remaining 50 comes
        // from winnings: 60 − 50 = 10.
        TestData.put("Wallet/" + uid, TestData.map("balance", "30", "withdrawableamount", "60"));
        // A null game ID leaves the ID fields empty, and the gift's stored ID is the empty string.
        Map<?, ?> gift = order(uid, "gift", "g1", "Google Play 500", null);
        assertEquals("0", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("10", TestData.value("Wallet/" + uid + "/withdrawableamount"));
        assertTrue(((String) gift.get("orderid")).matches("GC[0-9A-F]{5}"));
        assertEquals("Gift", gift.get("type"));
        assertEquals("", gift.get("pubgid"));

        // MO shows the signed-in user's orders; every product ordered above must appear in it.
        String myOrders = TestData.texts(TestData.start(MO.class));
        for (String name : new String[]{"60 UC", "100 Diamonds", "Google Play 500"}) {
            assertTrue(myOrders, myOrders.contains("Product Name: " + name));
        }
        // A row joins the stored date and time with " at ", followed by the ID, the username and
        // the status.
        assertTrue(myOrders, myOrders.contains("Order ID: " + diamond.get("orderid") + "\nPurchase Date: "
                + diamond.get("date") + " at " + diamond.get("time") + "\nPUBG ID: 7771234\nPUBG UserName: Rahim\nStatus: Ordered"));
    }

    @Test
    public void twoQuickPaysConfirmedFromOneWalletReadAreEachCharged() {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        TestData.put("TokenAdmin/token1", TestData.map("id", "admin-token-1"));
        TestData.put("UCDB/Diamonds/d1", item("100 Diamonds", "80", "true"));
        ConfirmOrder checkout = checkout("diamond", "d1", "80", "100 Diamonds");
        fill(checkout, "7771234", "7771234", "Rahim");

        // Both clicks happen before the main looper runs, so both pays start from the same wallet
        // read of 100 and each opens a confirm dialog.
        checkout.findViewById(R.id.confrim_order_uc).performClick();
        checkout.findViewById(R.id.confrim_order_uc).performClick();
        TestData.idle();
        // Each dialog still showing is confirmed in turn, with idling after each, so the first
        // charge lands before the second confirm runs.
        for (Dialog confirm : ShadowDialog.getShownDialogs()) {
            if (confirm instanceof AlertDialog && confirm.isShowing()) {
                ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestData.idle();
            }
        }

        // The second confirm checks the wallet again, finds 20 against 80 and refuses. This leaves
        // one request, one order and a balance of 20.
        assertEquals("You Don't have enough Money", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Map<?, ?>) TestData.value("UCRequest")).size());
        assertEquals(1, ((Map<?, ?>) TestData.value("Orders/" + uid)).size());
        assertEquals("20", TestData.value("Wallet/" + uid + "/balance"));
    }

    @Test
    public void placingAnOrderSendsTheAdminPush() throws Exception {
        MockWebServer server = new MockWebServer();
        try {
            server.start();
            // One queued response answers the single push this order sends.
            server.enqueue(new MockResponse().setBody("{\"success\":1}"));
            // The URL ends in a slash, so the app's path is appended to it; the @After method
            // restores the old URL.
            Common.fcmBaseUrl = server.url("/").toString();
            // The admin token is stored before sign-up, so it is in place when the order sends its
            // push.
            TestData.put("TokenAdmin/token1", TestData.map("id", "admin-token-1"));
            String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
            TestData.put("UCDB/Gift/g1", item("Google Play 500", "80", "true"));

            order(uid, "gift", "g1", "Google Play 500", null);
            // The push may leave off the main thread. takeRequest waits up to 5 seconds for it and
            // returns null if none arrives, which would then fail on getMethod.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // Runs the main looper after the request arrives, for any work queued by the push.
            TestData.idle();

            assertEquals("POST", request.getMethod());
            // The push is sent to fcm/send under the base URL.
            assertEquals("/fcm/send", request.getPath());
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            // The push goes to the stored admin token, and its notification body names the ordered
            // product.
            assertEquals("admin-token-1", body.getString("to"));
            assertEquals("Order Received", body.getJSONObject("notification").getString("title"));
            assertEquals("You have received Google Play 500 order", body.getJSONObject("notification").getString("body"));
        } finally {
            server.shutdown();
        }
    }

    /**
     * Builds a shop item whose original price is selling plus 20, so "80" gives "100". Selling
     * must be a numeric string, or parseInt throws.
     */
    private static Map<String, Object> item(String title, String selling, String stock) {
        return TestData.map("uc_title", title, "uc_image", "", "uc_selling", selling,
                "uc_original", String.valueOf(Integer.parseInt(selling) + 20), "uc_stock", stock);
    }

    /**
     * Checks that a tapped row started ConfirmOrder with the item's key, price, name and type
     * under the extra names the checkout reads.
     */
    private static void assertCheckout(Intent intent, String key, String price, String name, String type) {
        assertEquals(ConfirmOrder.class.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("ORDERID"));
        assertEquals(price, intent.getStringExtra("SellingPrice"));
        assertEquals(name, intent.getStringExtra("ProductName"));
        assertEquals(type, intent.getStringExtra("type"));
    }

    /**
     * Builds the same intent a list row sends and starts ConfirmOrder directly, skipping the list.
     */
    private static ConfirmOrder checkout(String type, String key, String price, String name) {
        Intent intent = new Intent().putExtra("ORDERID", key).putExtra("SellingPrice", price)
                .putExtra("ProductName", name).putExtra("type", type);
        return TestData.start(ConfirmOrder.class, intent);
    }

    private static void fill(ConfirmOrder checkout, String id, String confirmId, String username) {
        ((EditText) checkout.findViewById(R.id.uc_pubgid)).setText(id);
        ((EditText) checkout.findViewById(R.id.uc_confirm_pubg_id)).setText(confirmId);
        ((EditText) checkout.findViewById(R.id.uc_pubg_username)).setText(username);
    }

    /**
     * Idles after the click so the wallet read finishes and its toast or dialog is in place before
     * the caller checks.
     */
    private static void pay(ConfirmOrder checkout) {
        checkout.findViewById(R.id.confrim_order_uc).performClick();
        TestData.idle();
    }

    /** Places an order through the checkout and returns the UCRequest entry, after checking Orders/<uid> has it too. */
    private static Map<?, ?> order(String uid, String type, String key, String name, String gameId) {
        // The price is always 80, so every item that order() buys must be seeded at that price.
        ConfirmOrder checkout = checkout(type, key, "80", name);
        if (gameId != null) {
            fill(checkout, gameId, gameId, "Rahim");
        }
        pay(checkout);
        // The cast assumes the pay click showed the confirm dialog. A rejection toast would leave
        // an earlier dialog or none.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestData.texts(confirm.getWindow().getDecorView()).contains("Do you want to place Order"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();

        assertEquals("Order Placed Successfully", ShadowToast.getTextOfLatestToast());
        // A placed order finishes the checkout screen.
        assertTrue(checkout.isFinishing());
        Map<?, ?> requests = (Map<?, ?>) TestData.value("UCRequest");
        String orderKey = null;
        // The new entry is found by product name. If names repeat, the last match in iteration
        // order wins, so callers use distinct names.
        for (Map.Entry<?, ?> entry : requests.entrySet()) {
            if (name.equals(((Map<?, ?>) entry.getValue()).get("productname"))) {
                orderKey = (String) entry.getKey();
            }
        }
        Map<?, ?> placed = (Map<?, ?>) requests.get(orderKey);
        // The same key and record must also sit under Orders/<uid>.
        assertEquals(placed, TestData.value("Orders/" + uid + "/" + orderKey));
        return placed;
    }

    /**
     * Copies the order, so the returned map is left unchanged, then checks and drops the fields
     * that vary between runs.
     */
    private static Map<?, ?> withoutDateAndId(Map<?, ?> order) {
        Map<Object, Object> rest = new HashMap<>(order);
        // The date has the shape two digits, a three-letter month and a four-digit year; the time
        // has the shape hh:mm:ss followed by a suffix.
        assertTrue(((String) rest.remove("date")).matches("\\d\\d-\\w{3}-\\d{4}"));
        assertTrue(((String) rest.remove("time")).matches("\\d\\d:\\d\\d:\\d\\d .+"));
        rest.remove("orderid");
        return rest;
    }
}
