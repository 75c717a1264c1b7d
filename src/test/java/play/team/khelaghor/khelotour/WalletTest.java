/*
 * Exercises MyWallet and AllTransaction under Robolectric with accounts created by signUp.
 * MyWallet shows deposit, winnings and their sum and follows later wallet writes. Its rows open
 * other screens or view intents, it fills in a missing played count from statistics, and offline
 * it shows a retry dialog. AllTransaction lists MyHistory entries and follows new writes, with an
 * empty-state message when there are none. The opened and viewed helpers click a row, idle and
 * report what was started.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import static play.team.khelaghor.khelotour.TestData.rowsTopDown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import play.team.khelaghor.khelotour.Activity.AddMoneyActivity;
import play.team.khelaghor.khelotour.Activity.AllTransaction;
import play.team.khelaghor.khelotour.Activity.MyWallet;
import play.team.khelaghor.khelotour.Activity.ReferAndEarnActivity;
import play.team.khelaghor.khelotour.Activity.WithdrawActivity;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void myWalletShowsTotalDepositedAndWinningsAndFollowsTheWallet() {
        // Deposit 1200 plus winnings 150 gives a total of 1350, shown with a thousands separator
        // as ৳1,350.
        String uid = signUp("rafi@example.com", "Rafi", "1200", "150");

        MyWallet wallet = start(MyWallet.class);

        assertEquals("৳1,350", text(wallet, R.id.current_amount));
        assertEquals("৳1,200", text(wallet, R.id.w_deposited));
        assertEquals("৳150", text(wallet, R.id.w_winning));

        // A later write reaches the open screen through its listener: the new total is 200 + 150 =
        // 350.
        put("Wallet/" + uid + "/balance", "200");
        idle();
        assertEquals("৳350", text(wallet, R.id.current_amount));
        assertEquals("৳200", text(wallet, R.id.w_deposited));
    }

    @Test
    public void myWalletRowsOpenTheirScreens() {
        signUp("rafi@example.com", "Rafi", "0", "0");
        MyWallet wallet = start(MyWallet.class);

        // Each call takes the next started activity, so every row must start exactly one for the
        // following check to line up.
        assertEquals(AddMoneyActivity.class.getName(), opened(wallet, R.id.add_more));
        assertEquals(WithdrawActivity.class.getName(), opened(wallet, R.id.withdraw_new_button));
        assertEquals(AllTransaction.class.getName(), opened(wallet, R.id.check_transaction));
        assertEquals(ReferAndEarnActivity.class.getName(), opened(wallet, R.id.refer_and_earn));
    }

    @Test
    public void tutorialRowsOpenTheirYoutubeLinksAndMessageOpensTelegram() {
        signUp("rafi@example.com", "Rafi", "0", "0");
        // The keys 04, 05 and 06 map to the three tutorial rows in that order.
        put("Rules/04", map("youtubelink", "https://www.youtube.com/watch?v=add"));
        put("Rules/05", map("youtubelink", "https://www.youtube.com/watch?v=room"));
        put("Rules/06", map("youtubelink", "https://www.youtube.com/watch?v=join"));
        MyWallet wallet = start(MyWallet.class);

        assertEquals("https://www.youtube.com/watch?v=add", viewed(wallet, R.id.add_watch_tutorial));
        assertEquals("https://www.youtube.com/watch?v=room", viewed(wallet, R.id.room_watch_tutorial));
        assertEquals("https://www.youtube.com/watch?v=join", viewed(wallet, R.id.watch_tutorial));
        // The message row opens a fixed link that is not read from the data.
        assertEquals("https://t.me/examplesupport", viewed(wallet, R.id.send_message));
    }

    @Test
    public void walletWithoutPlayedCountGetsItFromStatisticsAndOthersAreLeftAlone() {
        String newcomer = signUp("new@example.com", "Nadia", "0", "0");
        // Writing null removes totalplayed, so the wallet lacks a played count.
        put("Wallet/" + newcomer + "/totalplayed", null);
        // Three statistics entries give a played count of 3, stored as a string, and a missing
        // bonus is set to "0".
        put("MyStatistics/" + newcomer + "/Stat", map("m1", "won", "m2", "lost", "m3", "lost"));
        start(MyWallet.class);

        assertEquals("3", value("Wallet/" + newcomer + "/totalplayed"));
        assertEquals("0", value("Wallet/" + newcomer + "/bonus"));

        // Signing up a second account makes it the current user, so the next MyWallet reads this
        // wallet.
        String regular = signUp("old@example.com", "Rakib", "0", "0");
        put("Wallet/" + regular + "/totalplayed", "7");
        put("Wallet/" + regular + "/bonus", "20");
        put("MyStatistics/" + regular + "/Stat", map("m1", "won"));
        start(MyWallet.class);

        // An existing played count and bonus are kept, even though statistics hold a different
        // number.
        assertEquals("7", value("Wallet/" + regular + "/totalplayed"));
        assertEquals("20", value("Wallet/" + regular + "/bonus"));
    }

    @Test
    public void myWalletOfflineShowsTheNoInternetDialogThatRetries() {
        signUp("rafi@example.com", "Rafi", "500", "0");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network MyWallet shows its offline dialog instead of loading, so the
        // amount stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MyWallet wallet = start(MyWallet.class);

        assertEquals("", text(wallet, R.id.current_amount));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The retry button closes the dialog and starts MyWallet again.
        dialog.findViewById(R.id.enablewifi).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MyWallet.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allTransactionListsTheHistoryNewestFirst() throws Exception {
        String uid = signUp("rafi@example.com", "Rafi", "0", "0");
        // The two entries differ in serial, 1 and 2; the serial-2 entry must come out on top.
        put("MyHistory/" + uid + "/older", history("KGAAAAA", "100", "requested", "01-Dec-2026", "09:00:00 AM", 1));
        put("MyHistory/" + uid + "/newer", history("KGBBBBB", "250", "debited", "02-Dec-2026", "10:30:00 PM", 2));
        MyWallet wallet = start(MyWallet.class);

        wallet.findViewById(R.id.check_transaction).performClick();
        Activity list = next(wallet);
        // Advances the main looper 100 ms so any delayed list update is shown before the rows are
        // read.
        idleFor(100);

        assertFalse(texts(list).contains("No transactions yet"));
        // Rows are sorted by their top edge, because child order need not match screen order.
        List<View> rows = rowsTopDown(list.findViewById(R.id.transaction_recycler));
        assertEquals(2, rows.size());
        // A row reads ID, amount, date, time and status, in that order.
        assertEquals("KGBBBBB\n৳250\n02-Dec-2026\n10:30:00 PM\ndebited", texts(rows.get(0)));
        assertEquals("KGAAAAA\n৳100\n01-Dec-2026\n09:00:00 AM\nrequested", texts(rows.get(1)));
    }

    @Test
    public void allTransactionSaysSoWhenEmptyAndShowsANewEntry() {
        String uid = signUp("rafi@example.com", "Rafi", "0", "0");
        AllTransaction list = start(AllTransaction.class);

        assertTrue(texts(list).contains("No transactions yet"));
        // With no history the list is hidden and the empty message shown.
        assertEquals(View.GONE, list.findViewById(R.id.transaction_recycler).getVisibility());

        // A new entry written while the screen is open reaches it through its listener and
        // replaces the empty message.
        put("MyHistory/" + uid + "/first", history("KGCCCCC", "300", "requested", "03-Dec-2026", "11:00:00 AM", 1));
        idleFor(100);

        assertFalse(texts(list).contains("No transactions yet"));
        assertTrue(texts(list).contains("KGCCCCC\n৳300"));
    }

    /**
     * The serial is stored as a number, unlike the other fields, which are strings.
     */
    private static Map<String, Object> history(String id, String amount, String status, String date, String time, int serial) {
        return map("transactionid", id, "transactionamount", amount, "transactionStatus", status,
                "transactionDate", date, "transactionTime", time, "serial", serial);
    }


    /**
     * Clicks a row, idles and returns the class name of the activity it started; fails if nothing
     * was started.
     */
    private static String opened(AppCompatActivity from, int row) {
        from.findViewById(row).performClick();
        idle();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks a row and returns the link of the view intent it started, after checking that the
     * action is ACTION_VIEW.
     */
    private static String viewed(AppCompatActivity from, int row) {
        from.findViewById(row).performClick();
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

}
