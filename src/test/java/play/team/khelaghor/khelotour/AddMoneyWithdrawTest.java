/*
 * Drives the wallet screens under Robolectric against database nodes seeded through TestData: the
 * add-money activity, the transaction-id check screen, the withdraw activity and the add-money
 * page fragment. Each test seeds a signed-up player's wallet, starts a screen, types and taps as a
 * player would, accepts the alert dialog, and then moves the looper clock 2000 ms before reading
 * the written nodes back with value(). The helpers requestMoney, withdraw, verifyBkash and
 * requestOnAddMoneyPage fix that order: type, click, idle, confirm, wait, idle. This means
 * assertions run only after the delayed writes have landed. Refusal tests check both the toast and
 * that no node was written.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.team.khelaghor.khelotour.TestData.idle;
import static play.team.khelaghor.khelotour.TestData.idleFor;
import static play.team.khelaghor.khelotour.TestData.map;
import static play.team.khelaghor.khelotour.TestData.next;
import static play.team.khelaghor.khelotour.TestData.put;
import static play.team.khelaghor.khelotour.TestData.signUp;
import static play.team.khelaghor.khelotour.TestData.start;
import static play.team.khelaghor.khelotour.TestData.texts;
import static play.team.khelaghor.khelotour.TestData.value;
import static play.team.khelaghor.khelotour.TestData.text;
import static play.team.khelaghor.khelotour.TestData.customToast;
import static play.team.khelaghor.khelotour.TestData.type;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import play.team.khelaghor.khelotour.Activity.AddMoneyActivity;
import play.team.khelaghor.khelotour.Activity.AddMoneyNewActivity;
import play.team.khelaghor.khelotour.Activity.HowToAdd_Bottom_View;
import play.team.khelaghor.khelotour.Activity.WithdrawActivity;
import play.team.khelaghor.khelotour.WalletFragment.Add_Money;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyWithdrawTest {

    /**
     * A 500 request must land twice under the same push key, once in the player's history and once
     * under AmountRequest. It must also mark the wallet verified without crediting anything, so
     * the balance stays 0 until the request is handled elsewhere.
     */
    @Test
    public void addMoneyRequestIsRecordedAndShowsTheReceipt() {
        String uid = addMoneyUser();
        AddMoneyActivity screen = start(AddMoneyActivity.class);
        assertEquals("01700000001", text(screen, R.id.bkash_number));
        assertEquals("false", value("Wallet/" + uid + "/isVerified"));

        // add_card_1 is the card whose choice the stored row records as bKash.
        screen.findViewById(R.id.add_card_1).performClick();
        requestMoney(screen, "500", "01812345678");

        Map<String, Object> history = asMap(value("MyHistory/" + uid));
        assertEquals(1, history.size());
        String key = history.keySet().iterator().next();
        Map<String, Object> row = asMap(history.get(key));
        assertEquals("500", row.get("transactionamount"));
        assertEquals("requested", row.get("transactionStatus"));
        assertEquals("bKash", row.get("method"));
        assertEquals("01812345678", row.get("lastMobileNo"));
        assertEquals("Rafi Khan", row.get("transactionName"));
        assertEquals("01711111111", row.get("transactionMobile"));
        // The id comes from the push key: a key starting -Nab3 gives KG-NAB3, which is its first
        // five characters upper-cased.
        assertEquals("KG" + key.substring(0, 5).toUpperCase(), row.get("transactionid"));
        assertEquals(uid, row.get("uid"));
        // serial starts at 0 from addMoneyUser, and the request raises it to 1 in both the row and
        // the Players node.
        assertEquals(1L, row.get("serial"));
        assertEquals(row, value("AmountRequest/" + key));
        assertEquals("true", value("Wallet/" + uid + "/isVerified"));
        assertEquals(1L, value("Players/" + uid + "/serial"));
        assertEquals("0", value("Wallet/" + uid + "/balance"));

        // The receipt is a fragment put over the content view; its done button finishes the whole
        // activity, not just the fragment.
        Fragment receipt = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(receipt instanceof RequestMoney);
        String shown = texts(receipt.getView());
        assertTrue(shown, shown.contains("৳500"));
        assertTrue(shown, shown.contains("bKash"));
        assertTrue(shown, shown.contains("Sender: 01812345678"));
        // The date shown is read from the stored row, so screen and database must carry the same
        // string.
        assertTrue(shown, shown.contains((String) row.get("transactionDate")));
        receipt.getView().findViewById(R.id.request_done).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Choosing a card unchecks the other, and tapping a chosen card again clears it. After bkash,
     * nagad, nagad no method is left, so the button must refuse a second time.
     */
    @Test
    public void addMoneyNeedsAChosenMethod() {
        addMoneyUser();
        AddMoneyActivity screen = start(AddMoneyActivity.class);
        View bkash = screen.findViewById(R.id.add_card_1);
        View nagad = screen.findViewById(R.id.add_card_3);

        // With no card chosen the button answers with a plain toast, unlike the custom toast used
        // for a bad number.
        screen.findViewById(R.id.add_money_button).performClick();
        idle();
        assertEquals("দয়া করে আপনার পেমেন্ট মেথড সিলেক্ট করুন", ShadowToast.getTextOfLatestToast());

        bkash.performClick();
        nagad.performClick();
        assertFalse(((MaterialCardView) bkash).isChecked());
        nagad.performClick();
        // reset makes the second assertion see a new toast rather than the one left from the first
        // tap.
        ShadowToast.reset();
        screen.findViewById(R.id.add_money_button).performClick();
        idle();
        assertEquals("দয়া করে আপনার পেমেন্ট মেথড সিলেক্ট করুন", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A seven-digit sender and an empty amount are both refused with the custom toast before any
     * confirmation dialog, and no history is written.
     */
    @Test
    public void addMoneyRefusesAWrongSenderNumberOrMissingAmount() {
        String uid = addMoneyUser();
        AddMoneyActivity screen = start(AddMoneyActivity.class);
        screen.findViewById(R.id.add_card_2).performClick();
        // Whatever dialog is latest after choosing the method must still be latest at the end,
        // proving neither refusal opened a confirmation.
        Dialog progress = ShadowDialog.getLatestDialog();

        type(screen, R.id.moneyamount, "500");
        type(screen, R.id.bkashRef, "0181234");
        screen.findViewById(R.id.add_money_button).performClick();
        idle();
        assertEquals("Please Check Mobile Number or Amount", customToast());

        ShadowToast.reset();
        type(screen, R.id.moneyamount, "");
        type(screen, R.id.bkashRef, "01812345678");
        screen.findViewById(R.id.add_money_button).performClick();
        idle();
        assertEquals("Please Check Mobile Number or Amount", customToast());
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertNull(value("MyHistory/" + uid));
    }

    /**
     * An amount of 5 is under the minimum of 10 and must leave no trace. serial stays 0 and
     * isVerified stays false, no receipt appears, and the button and progress bar are restored so
     * the player can try again.
     */
    @Test
    public void addMoneyUnderTenWritesNothing() {
        String uid = addMoneyUser();
        AddMoneyActivity screen = start(AddMoneyActivity.class);
        screen.findViewById(R.id.add_card_1).performClick();

        requestMoney(screen, "5", "01812345678");

        assertNull(value("MyHistory/" + uid));
        assertNull(value("AmountRequest"));
        assertEquals(0L, value("Players/" + uid + "/serial"));
        assertEquals("false", value("Wallet/" + uid + "/isVerified"));
        assertNull(screen.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_money_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.addprogress_bar).getVisibility());
    }

    @Test
    public void addMoneyHidesAnInactiveMethod() {
        addMoneyUser();
        // Any status other than active hides that method. Here rocket is off, so both its card and
        // its wrapping layout are gone while the other two stay visible.
        put("PaymentInstruction/03", map("bkashstatus", "active", "rocketstatus", "off", "nagadstatus", "active"));

        AddMoneyActivity screen = start(AddMoneyActivity.class);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_card_1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.add_card_2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rocket_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_card_3).getVisibility());
    }

    /**
     * Payments are keyed by transaction id with a claimed flag. A claim must match both id and
     * amount, flip claimed from 0 to 1, and write a pending request under that same id. A second
     * claim of the id is turned away.
     */
    @Test
    public void addMoneyNewRefusesAnIdOrAmountItCannotUseAndClaimsAPaymentOnce() {
        String uid = addMoneyUser();
        put("Payments/Bkash/TX1", map("amount", 500, "claimed", 0));
        AddMoneyNewActivity screen = start(AddMoneyNewActivity.class);
        String wrong = "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ";

        // A dot cannot appear in a Realtime Database key, and 99999999999 exceeds the int range;
        // both must be reported as a wrong id or amount and leave claimed at 0.
        verifyBkash(screen, "TX1.5", "500");
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        verifyBkash(screen, "TX1", "99999999999");
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertEquals(0L, value("Payments/Bkash/TX1/claimed"));
        assertNull(value("AmountRequest"));

        verifyBkash(screen, "TX1", "500");
        assertEquals("৫ মিনিট অপেক্ষা করুন", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, value("Payments/Bkash/TX1/claimed"));
        assertEquals("pending", value("AmountRequest/TX1/transactionStatus"));
        assertEquals(uid, value("MyHistory/" + uid + "/TX1/uid"));

        // claimed is now 1, so the same id and amount get the already-waiting toast instead of a
        // second request.
        verifyBkash(screen, "TX1", "500");
        assertEquals("আপনার টাকাটা ভেরিফিকেশন এর জন্য অপেক্ষামান অথবা আগেই অ্যাড হয়ে গেছে", ShadowToast.getTextOfLatestToast());
    }

    /**
     * signUp seeds balance 50 and winnings 500. Withdrawing 200 must leave 500 − 200 = 300
     * withdrawable and the balance untouched, because only winnings are paid out.
     */
    @Test
    public void withdrawDebitsWinningsRecordsTheRequestAndShowsTheReceipt() {
        String uid = signUp("rafi@example.com", "Rafi", "50", "500");
        // With serial 4 the new request must be numbered 5.
        put("Players/" + uid + "/serial", 4);
        WithdrawActivity screen = start(WithdrawActivity.class);
        // The amount shown is the withdrawableamount node, not the balance.
        assertEquals("500৳", text(screen, R.id.withdrawbale_amount));

        screen.findViewById(R.id.card_1).performClick();
        type(screen, R.id.w_bkashMobile, "01899999999");
        type(screen, R.id.w_amount, "200");
        screen.findViewById(R.id.withdraw_button).performClick();
        idle();
        // The confirmation states the amount before anything is written; yes() accepts it.
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(question.getText().toString().contains("✅ Amount: ৳200"));
        yes();
        // idleFor(2000) moves the clock past the wait between confirming and writing, and the
        // extra idle drains whatever that wait posted.
        idleFor(2000);
        idle();

        assertEquals("300", value("Wallet/" + uid + "/withdrawableamount"));
        assertEquals("50", value("Wallet/" + uid + "/balance"));
        // The label must refresh to the new amount while the screen is still open.
        assertEquals("300৳", text(screen, R.id.withdrawbale_amount));
        Map<String, Object> mine = asMap(value("MyWithdraw/" + uid));
        assertEquals(1, mine.size());
        String key = mine.keySet().iterator().next();
        Map<String, Object> request = asMap(mine.get(key));
        assertEquals("bKash", request.get("typeofwithdraw"));
        assertEquals("01899999999", request.get("mobilenumber"));
        assertEquals("200", request.get("withdrawamount"));
        assertEquals("pending", request.get("status"));
        assertEquals("Rafi Khan", request.get("username"));
        assertEquals("Rafi Khan", request.get("reg_name"));
        assertEquals(uid, request.get("uid"));
        assertEquals(5L, request.get("serial"));
        // The order id is KG followed by five upper-case hex characters, e.g. KG3F0A9.
        assertTrue(((String) request.get("orderid")).matches("KG[0-9A-F]{5}"));
        // The same map is stored under WithdrawRequest with the key used in MyWithdraw.
        assertEquals(request, value("WithdrawRequest/" + key));

        Fragment receipt = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(receipt instanceof SuccessRequest);
        String shown = texts(receipt.getView());
        assertTrue(shown, shown.contains("৳200"));
        assertTrue(shown, shown.contains("bKash"));
        assertTrue(shown, shown.contains("Order ID: " + request.get("orderid")));
        assertTrue(shown, shown.contains("Within 6-7 hours your money will be transfer"));
        receipt.getView().findViewById(R.id.withdraw_done).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Covers the read-modify-write of the winnings: the debit must be taken from the value current
     * at write time, not from the value read before confirming.
     */
    @Test
    public void withdrawKeepsAWinningsCreditThatLandsWhileItRuns() {
        String uid = signUp("rafi@example.com", "Rafi", "0", "500");
        WithdrawActivity screen = start(WithdrawActivity.class);
        screen.findViewById(R.id.card_1).performClick();
        type(screen, R.id.w_bkashMobile, "01899999999");
        type(screen, R.id.w_amount, "200");
        screen.findViewById(R.id.withdraw_button).performClick();
        idle();
        yes();
        // The delay, then the wallet read; the winnings of a match are credited before the player read answers
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.runOneTask();
        main.runOneTask();
        // A credit raises winnings from 500 to 700 mid-run. The expected result is 700 − 200 =
        // 500, while debiting the stale 500 would give 300 and lose the credit. Only one request
        // may be recorded.
        put("Wallet/" + uid + "/withdrawableamount", "700");
        idle();

        assertEquals("500", value("Wallet/" + uid + "/withdrawableamount"));
        assertEquals(1, asMap(value("WithdrawRequest")).size());
    }

    /**
     * Winnings are 150 while the balance is 1000, so the limit comes from winnings alone. 50 is
     * under the minimum of 100 and 200 exceeds 150. 99999999999 overflows int yet must still be
     * refused as insufficient rather than fail.
     */
    @Test
    public void withdrawRefusesAmountsUnderTheMinimumOrOverTheWinnings() {
        String uid = signUp("rafi@example.com", "Rafi", "1000", "150");
        WithdrawActivity screen = start(WithdrawActivity.class);
        screen.findViewById(R.id.card_2).performClick();

        withdraw(screen, "01899999999", "50");
        assertEquals("Minimum Amount is 100", ShadowToast.getTextOfLatestToast());

        withdraw(screen, "01899999999", "200");
        assertEquals("Withdrawal amount is not sufficient", ShadowToast.getTextOfLatestToast());

        // The last two refusals share one text, so reset proves the third attempt produced its own
        // toast.
        ShadowToast.reset();
        withdraw(screen, "01899999999", "99999999999");
        assertEquals("Withdrawal amount is not sufficient", ShadowToast.getTextOfLatestToast());

        assertEquals("150", value("Wallet/" + uid + "/withdrawableamount"));
        assertNull(value("MyWithdraw/" + uid));
        assertNull(value("WithdrawRequest"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.withdraw_button).getVisibility());
    }

    /**
     * Three checks run in order: no method chosen, all fields empty, and an account with no
     * amount. The first two answer with the custom toast straight from the click; the last answers
     * with a plain toast. Winnings stay 500 throughout.
     */
    @Test
    public void withdrawNeedsAMethodAndItsFields() {
        String uid = signUp("rafi@example.com", "Rafi", "0", "500");
        WithdrawActivity screen = start(WithdrawActivity.class);

        type(screen, R.id.w_bkashMobile, "01899999999");
        type(screen, R.id.w_amount, "200");
        screen.findViewById(R.id.withdraw_button).performClick();
        assertEquals("Select Payment Method!", customToast());

        screen.findViewById(R.id.card_3).performClick();
        type(screen, R.id.w_bkashMobile, "");
        type(screen, R.id.w_amount, "");
        screen.findViewById(R.id.withdraw_button).performClick();
        assertEquals("Fill all the fields!", customToast());

        withdraw(screen, "01899999999", "");
        assertEquals("Fill all the details", ShadowToast.getTextOfLatestToast());
        assertEquals("500", value("Wallet/" + uid + "/withdrawableamount"));
        assertNull(value("MyWithdraw/" + uid));
    }

    /**
     * The first visit to the withdraw screen stores the current device id on the player. A player
     * already bound to a different id gets a warning instead, and its positive button signs them
     * out of FirebaseAuth.
     */
    @Test
    public void withdrawBindsTheDeviceAndWarnsWhenAnotherDeviceIsBound() {
        String first = signUp("first@example.com", "Rafi", "0", "500");
        start(WithdrawActivity.class);
        assertEquals("device-1", value("Players/" + first + "/deviceID"));

        String second = signUp("second@example.com", "Nadia", "0", "500");
        put("Players/" + second + "/deviceID", "device-2");
        start(WithdrawActivity.class);

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("New Device Login!!!", ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Seeds a player with zero balance and winnings, serial 0, an admin token and two instruction
     * nodes. Node 01 holds the instruction text and the three receiving numbers; node 03 holds
     * each method's status, all active. idle runs queued work before the caller starts a screen.
     */
    private static String addMoneyUser() {
        String uid = signUp("rafi@example.com", "Rafi", "0", "0");
        put("Players/" + uid + "/serial", 0);
        put("TokenAdmin/token", map("id", "x"));
        put("PaymentInstruction/01", map("instruction", "Send money first", "bkashnumber", "01700000001",
                "rocketnumber", "01700000002", "nagadnumber", "01700000003"));
        put("PaymentInstruction/03", map("bkashstatus", "active", "rocketstatus", "active", "nagadstatus", "active"));
        idle();
        return uid;
    }

    /**
     * Types amount and sender, taps the button, accepts the dialog and waits out the 2000 ms. A
     * method card must be chosen first, or the button refuses before any dialog.
     */
    private static void requestMoney(AddMoneyActivity screen, String amount, String sender) {
        type(screen, R.id.moneyamount, amount);
        type(screen, R.id.bkashRef, sender);
        screen.findViewById(R.id.add_money_button).performClick();
        idle();
        yes();
        idleFor(2000);
        idle();
    }

    /**
     * This screen asks for no confirmation, so only the wait is advanced after tapping verify.
     */
    private static void verifyBkash(AddMoneyNewActivity screen, String txnId, String amount) {
        type(screen, R.id.bkash_txn_id, txnId);
        type(screen, R.id.bkash_amount_new, amount);
        screen.findViewById(R.id.verify_bkash).performClick();
        idleFor(2000);
        idle();
    }

    /**
     * Same sequence as requestMoney, for the withdraw form; a method card must be clicked first.
     */
    private static void withdraw(WithdrawActivity screen, String account, String amount) {
        type(screen, R.id.w_bkashMobile, account);
        type(screen, R.id.w_amount, amount);
        screen.findViewById(R.id.withdraw_button).performClick();
        idle();
        yes();
        idleFor(2000);
        idle();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog or the cast
     * throws.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A null read passes through as null, while a value that is not a Map throws
     * ClassCastException here.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * An amount of 12345678901, beyond int, gets its own toast and writes nothing. A later valid
     * request must carry the time it was sent, not the time the page opened.
     */
    @Test
    public void addMoneyPageRefusesAnAmountTooLargeAndDatesARequestWhenItIsSent() throws Exception {
        addMoneyUser();
        FragmentActivity host = openAddMoneyPage();
        requestOnAddMoneyPage(host, "12345678901");
        assertEquals("Amount is too large", ShadowToast.getTextOfLatestToast());
        assertNull(value("AmountRequest"));

        // Sleeping 1.1 s puts a second boundary between opening the page and sending, so a time
        // taken at opening would fall before sent.
        Thread.sleep(1100);
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm:ss aa");
        // Formatting and then parsing drops the milliseconds, matching the second-level precision
        // of the stored transactionTime.
        Date sent = clock.parse(clock.format(new Date()));
        requestOnAddMoneyPage(host, "500");

        Map<String, Object> request = asMap(asMap(value("AmountRequest")).values().iterator().next());
        assertEquals("500", request.get("transactionamount"));
        assertFalse(clock.parse((String) request.get("transactionTime")).before(sent));
    }

    /**
     * Two help taps must give two sheets, and the rocket form must show the rocket number from
     * node 01. Neither the page nor the closed form may leave a database listener, and a later
     * instruction change must open no extra sheet.
     */
    @Test
    public void addMoneyPageHelpOpensOneSheetPerTapAndLeavesNoListeners() throws Exception {
        addMoneyUser();
        // Counted after seeding and before the page opens, so the page has to end with no listener
        // of its own.
        int listening = TestData.listeners();
        FragmentActivity host = openAddMoneyPage();

        host.findViewById(R.id.howto).performClick();
        idle();
        host.findViewById(R.id.howto).performClick();
        idle();
        ((ViewGroup) host.findViewById(R.id.rocketMaterial)).getChildAt(0).performClick();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("01700000002", ((TextView) form.findViewById(R.id.addbkashNumber)).getText().toString());
        form.findViewById(R.id.clearbutton).performClick();
        idle();
        assertEquals(listening, TestData.listeners());
        // With no listener left, this write must not add a sheet, so the count stays at the two
        // taps.
        put("PaymentInstruction/01/instruction", "Send money, then fill the form");
        idle();

        int sheets = 0;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            sheets += fragment instanceof HowToAdd_Bottom_View ? 1 : 0;
        }
        assertEquals(2, sheets);
    }

    /**
     * Hosts the fragment in a bare FragmentActivity; commitNow builds its view at once, so
     * findViewById works right after.
     */
    private static FragmentActivity openAddMoneyPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, Add_Money.newInstance()).commitNow();
        idle();
        return host;
    }

    /**
     * Opens the form from the card inside bkashMaterial and fills a four-digit reference. It then
     * confirms and waits like requestMoney.
     */
    private static void requestOnAddMoneyPage(FragmentActivity host, String amount) {
        ((ViewGroup) host.findViewById(R.id.bkashMaterial)).getChildAt(0).performClick();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.moneyamount)).setText(amount);
        ((TextView) form.findViewById(R.id.bkashRef)).setText("5678");
        form.findViewById(R.id.add_money_button).performClick();
        idle();
        yes();
        idleFor(2000);
        idle();
    }
}
