/*
 * Robolectric tests of the match-joining checkout screen, driven through its views and checked
 * against the fake database kept by TestData. Each test seeds a wallet with signUp, seeds a match
 * and its joined count with open, fills player names with type, presses join, then confirms or
 * cancels the dialog that the join button raises. TestData.idle runs the queued callbacks between
 * steps, so database reads and writes land before the assertions run. The tests cover what the
 * screen shows, how the fee is split between deposit and winnings, the records written for each
 * player, and the referral bonus. They also cover two screens racing on one match, and that
 * listeners are released when the screen closes.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.team.khelaghor.khelotour.TestData.text;
import static play.team.khelaghor.khelotour.TestData.customToast;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import play.team.khelaghor.khelotour.Activity.MyWallet;

@RunWith(RobolectricTestRunner.class)
public class JoiningTest {

    /**
     * Name fields in slot order; type fills them from index 0, so passing more than four names
     * runs past the array and throws.
     */
    private static final int[] PLAYERS = {R.id.player1, R.id.player2, R.id.player3, R.id.player4};

    @Test
    public void screenShowsTheMatchFeeBalanceAndSpotsLeft() {
        // The third signUp argument becomes the Wallet balance and the fourth withdrawableamount,
        // as the winnings test below shows through its balance and withdrawableamount checks.
        TestData.signUp("rahim@example.com", "Rahim", "30", "15");

        Joining_Match paid = open("m1", "Evening Cup", "Solo", "20", "48", "5");
        assertEquals("Evening Cup", text(paid, R.id.checkout_match_title));
        assertEquals("৳20", text(paid, R.id.checkout_entry_fee));
        // Available balance is deposit plus winnings: 30 + 15 = 45.
        assertEquals("৳45", text(paid, R.id.availablebalance));
        // Spots left is the limit minus the joined count: 48 - 5 = 43.
        assertEquals("43 Spots left", text(paid, R.id.slots_left));
        assertEquals("JOIN NOW", text(paid, R.id.checkout_join));

        // A fee of "0" is shown as the word Free instead of an amount.
        assertEquals("Free", text(open("m2", "Free Cup", "Solo", "0", "48", "0"), R.id.checkout_entry_fee));
    }

    @Test
    public void soloJoinPaysFromDepositAndRecordsTheEntry() {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Joining_Match screen = open("m1", "Evening Cup", "Solo", "20", "48", "5");

        type(screen, "Rahim_FF");
        screen.findViewById(R.id.checkout_join).performClick();
        TestData.idle();
        // The confirmation dialog echoes the typed name before anything is written.
        Dialog confirm = confirmDialog();
        assertEquals("Rahim_FF", ((TextView) confirm.findViewById(R.id.confirmplayer1)).getText().toString());
        confirm.findViewById(R.id.join_next).performClick();
        TestData.idle();

        assertEquals("Successfully Joined!", customToast());
        assertTrue(screen.isFinishing());
        // A fee of 20 from a balance of 100 leaves 80; transaction accumulates spending,
        // totalplayed counts joins, and joined goes from 5 to 6.
        assertEquals("80", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("20", TestData.value("Wallet/" + uid + "/transaction"));
        assertEquals("1", TestData.value("Wallet/" + uid + "/totalplayed"));
        assertEquals("6", TestData.value("FFParticipants/m1/joined"));
        Map<String, Object> entry = map("Participants/m1/" + uid);
        assertEquals("Rahim_FF", entry.get("player_id"));
        assertEquals("20", entry.get("payment"));
        assertEquals(uid, entry.get("player_uid"));
        assertEquals("90", entry.get("position"));
        assertEquals("upcoming", TestData.value("MyMatches/" + uid + "/m1/status"));
        assertEquals("Evening Cup", TestData.value("MyMatches/" + uid + "/m1/matchtitle"));
        assertEquals("Evening Cup", TestData.value("MyStatistics/" + uid + "/Stat/m1/matchtitle"));
        assertEquals("20", TestData.value("MyStatistics/" + uid + "/Stat/m1/payment"));
        // serial is stored as a number, hence the long literal, unlike the wallet fields, which
        // are strings.
        assertEquals(1L, TestData.value("Players/" + uid + "/serial"));
        // Exactly one history record is written per join; its key is generated, so the test finds
        // it by iterating and checks only the prefix.
        Map<String, Object> history = map("MyHistory/" + uid);
        assertEquals(1, history.size());
        String key = history.keySet().iterator().next();
        assertTrue(key, key.startsWith("KG"));
        assertEquals("debited", TestData.value("MyHistory/" + uid + "/" + key + "/transactionStatus"));
        assertEquals("20", TestData.value("MyHistory/" + uid + "/" + key + "/transactionamount"));
    }

    @Test
    public void soloFeeBeyondTheDepositIsTakenFromWinnings() {
        // Deposit 5, winnings 30: the fee of 20 takes all 5 from the balance and the remaining 15
        // from withdrawableamount, leaving 0 and 30 - 15 = 15.
        String uid = TestData.signUp("rahim@example.com", "Rahim", "5", "30");

        join(open("m1", "Evening Cup", "Solo", "20", "48", "0"), "Rahim_FF");

        assertEquals("0", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("15", TestData.value("Wallet/" + uid + "/withdrawableamount"));
        assertEquals("1", TestData.value("FFParticipants/m1/joined"));
        assertEquals("Rahim_FF", TestData.value("Participants/m1/" + uid + "/player_id"));
    }

    @Test
    public void duoPaysForTwoAndNeedsBothNames() {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // Duo pricing applies only after the radio is clicked and the callbacks have run.
        Joining_Match screen = open("m1", "Duo Cup", "Duo", "20", "48", "4");
        screen.findViewById(R.id.duo_radio).performClick();
        TestData.idle();
        // The team fee is the per-player fee times two: 20 × 2 = 40.
        assertEquals("৳40", text(screen, R.id.team_entry_fee));

        type(screen, "Rahim_FF");
        screen.findViewById(R.id.checkout_join).performClick();
        // With one of two names filled, the join is refused before any dialog appears; this toast
        // text differs from the solo message, so each path keeps its own exact string.
        assertEquals("You need to fill all the players details", ShadowToast.getTextOfLatestToast());

        join(screen, "Rahim_FF", "Karim_FF");

        // 100 - 40 = 60 and joined 4 + 2 = 6; the second player's entry is keyed by the uid with
        // "2" appended and records the per-player fee of 20, not the team total.
        assertEquals("60", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("40", TestData.value("Wallet/" + uid + "/transaction"));
        assertEquals("6", TestData.value("FFParticipants/m1/joined"));
        assertEquals("Rahim_FF", TestData.value("Participants/m1/" + uid + "/player_id"));
        assertEquals("Karim_FF", TestData.value("Participants/m1/" + uid + "2/player_id"));
        assertEquals("20", TestData.value("Participants/m1/" + uid + "2/payment"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void squadPaysForFourAndNeedsFourNames() {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // Squad at 10 per player: 10 × 4 = 40 is shown, 100 - 40 = 60 is left and joined becomes 0
        // + 4 = 4; players two to four are keyed uid+"2" through uid+"4".
        Joining_Match screen = open("m1", "Squad Cup", "Squad", "10", "48", "0");
        screen.findViewById(R.id.squad_radio).performClick();
        TestData.idle();
        assertEquals("৳40", text(screen, R.id.team_entry_fee));

        type(screen, "A", "B", "C");
        screen.findViewById(R.id.checkout_join).performClick();
        assertEquals("You need to fill all the players details", ShadowToast.getTextOfLatestToast());

        join(screen, "A", "B", "C", "D");

        assertEquals("60", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("4", TestData.value("FFParticipants/m1/joined"));
        assertEquals("A", TestData.value("Participants/m1/" + uid + "/player_id"));
        assertEquals("D", TestData.value("Participants/m1/" + uid + "4/player_id"));
        assertEquals("10", TestData.value("Participants/m1/" + uid + "3/payment"));
    }

    @Test
    public void tooLittleMoneyOffersAddMoneyWhichOpensTheWallet() {
        // Funds of 30 + 5 = 35 fall short of the solo fee of 50, so the join button becomes a link
        // to the wallet.
        TestData.signUp("rahim@example.com", "Rahim", "30", "5");

        Joining_Match solo = open("m1", "Evening Cup", "Solo", "50", "48", "0");
        assertEquals(View.VISIBLE, solo.findViewById(R.id.low_balance).getVisibility());
        assertEquals("ADD MONEY", text(solo, R.id.checkout_join));
        solo.findViewById(R.id.checkout_join).performClick();
        // Add Money starts MyWallet and closes the checkout screen.
        assertEquals(MyWallet.class.getName(), shadowOf(solo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(solo.isFinishing());

        // The duo team fee of 20 × 2 = 40 also exceeds 35; the team path labels the button in
        // mixed case, unlike the capitals on the solo path.
        Joining_Match duo = open("m2", "Duo Cup", "Duo", "20", "48", "0");
        duo.findViewById(R.id.duo_radio).performClick();
        TestData.idle();
        assertEquals(View.VISIBLE, duo.findViewById(R.id.low_balance).getVisibility());
        assertEquals("Add Money", text(duo, R.id.checkout_join));
    }

    @Test
    public void nameIsRequiredAndCancelJoinsNothing() {
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Joining_Match screen = open("m1", "Evening Cup", "Solo", "20", "48", "0");

        screen.findViewById(R.id.checkout_join).performClick();
        // The solo message is asserted with its exact spelling, and no confirmation dialog
        // appears.
        assertEquals("You need to fill all the palyer details", ShadowToast.getTextOfLatestToast());
        assertNull(confirmDialog());

        type(screen, "Rahim_FF");
        screen.findViewById(R.id.checkout_join).performClick();
        TestData.idle();
        // Cancel dismisses the dialog; the count stays at 0 and no Participants node exists.
        confirmDialog().findViewById(R.id.join_cancel).performClick();
        TestData.idle();

        assertFalse(confirmDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals("0", TestData.value("FFParticipants/m1/joined"));
        assertNull(TestData.value("Participants/m1"));
    }

    @Test
    public void fullSoloMatchCannotBeJoined() {
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // joined equals limit (48 of 48), so the button is disabled and reads SPOTS ARE FULL;
        // clicking it anyway raises no dialog and writes nothing.
        Joining_Match screen = open("m1", "Evening Cup", "Solo", "20", "48", "48");

        Button join = screen.findViewById(R.id.checkout_join);
        assertEquals("SPOTS ARE FULL", join.getText().toString());
        assertEquals("Spots are full!", text(screen, R.id.slots_left));
        assertFalse(join.isEnabled());
        type(screen, "Rahim_FF");
        join.performClick();
        TestData.idle();

        assertNull(confirmDialog());
        assertEquals("48", TestData.value("FFParticipants/m1/joined"));
    }

    @Test
    public void firstPaidJoinPaysTheReferralBonusOnce() {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // Marks the player as referred by ref1, gives ref1 a wallet holding 50, and gives ref1 an
        // unpaid reference entry for this player.
        TestData.put("Players/" + uid + "/referstat", "true");
        TestData.put("Players/" + uid + "/referedperson", "ref1");
        TestData.put("Wallet/ref1", TestData.map("balance", "50", "withdrawableamount", "0", "transaction", "0", "totalplayed", "0"));
        TestData.put("Players/ref1/reference/" + uid, TestData.map("ref_status", "false", "ref_amount", "0"));

        // A free match pays no bonus: neither wallet moves and referstat stays "true".
        join(open("free", "Free Cup", "Solo", "0", "48", "0"), "Rahim_FF");
        assertEquals("100", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("50", TestData.value("Wallet/ref1/balance"));
        assertEquals("true", TestData.value("Players/" + uid + "/referstat"));

        // First paid join: the referrer gets 10 (50 → 60, recorded as ref_amount with ref_status
        // "true"). The joiner ends at 85, which is 100 - 20 + 5, so 5 comes back to the joiner,
        // and referstat flips to "false".
        join(open("m1", "Evening Cup", "Solo", "20", "48", "0"), "Rahim_FF");
        assertEquals("85", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("60", TestData.value("Wallet/ref1/balance"));
        assertEquals("10", TestData.value("Players/ref1/reference/" + uid + "/ref_amount"));
        assertEquals("true", TestData.value("Players/ref1/reference/" + uid + "/ref_status"));
        assertEquals("false", TestData.value("Players/" + uid + "/referstat"));

        // Second paid join: referstat is already "false", so only the fee moves: 85 - 20 = 65, and
        // the referrer stays at 60.
        join(open("m2", "Night Cup", "Solo", "20", "48", "0"), "Rahim_FF");
        assertEquals("65", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("60", TestData.value("Wallet/ref1/balance"));
    }

    /**
     * Seeds the match record and its separate joined counter, then starts the screen with the same
     * id, fee, type and limit as intent extras, all as strings.
     */
    private static Joining_Match open(String id, String title, String matchType, String fee, String limit, String joined) {
        TestData.put("Match/" + id, TestData.match(title, "FREEFIRE", matchType, fee, limit));
        TestData.put("FFParticipants/" + id + "/joined", joined);
        return TestData.start(Joining_Match.class, new Intent().putExtra("ID", id).putExtra("EntryFee", fee)
                .putExtra("MatchType", matchType).putExtra("GameType", "FREEFIRE").putExtra("limit", limit));
    }

    /**
     * Sets only the first names.length fields and leaves the rest untouched, which is how tests
     * leave a team short of names.
     */
    private static void type(Joining_Match screen, String... names) {
        for (int i = 0; i < names.length; i++) {
            ((TextView) screen.findViewById(PLAYERS[i])).setText(names[i]);
        }
    }

    /**
     * Fills the names, presses join, settles so the dialog appears, confirms, then settles again
     * so the writes finish; it throws NullPointerException if no dialog appeared.
     */
    private static void join(Joining_Match screen, String... names) {
        type(screen, names);
        screen.findViewById(R.id.checkout_join).performClick();
        TestData.idle();
        confirmDialog().findViewById(R.id.join_next).performClick();
        TestData.idle();
    }

    /**
     * Scans every dialog shown so far and keeps the last one holding a join_next button, so it
     * returns the latest confirmation dialog even when older ones stay in the list. It returns
     * null if none was shown and still returns a dismissed dialog.
     */
    private static Dialog confirmDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.join_next) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /**
     * Unchecked cast of a database node read back as a map; the result is null when the path is
     * absent.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String path) {
        return (Map<String, Object>) TestData.value(path);
    }
    @Test
    public void twoJoinsReadBeforeEitherWritesBothCountAndBothPay() {
        // Both screens load joined = 5 and reach their dialogs before either confirms. After both
        // confirm, joined is 7 and the fee is paid twice (100 - 40 = 60), so each confirm must
        // re-read the count and balance rather than reuse what its screen loaded.
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Dialog first = confirm(open("m1", "Evening Cup", "Solo", "20", "48", "5"), "Rahim_FF");
        Dialog second = confirm(open("m1", "Evening Cup", "Solo", "20", "48", "5"), "Rahim_FF");

        first.findViewById(R.id.join_next).performClick();
        TestData.idle();
        second.findViewById(R.id.join_next).performClick();
        TestData.idle();

        assertEquals("7", TestData.value("FFParticipants/m1/joined"));
        assertEquals("60", TestData.value("Wallet/" + uid + "/balance"));
        assertEquals("40", TestData.value("Wallet/" + uid + "/transaction"));
    }

    @Test
    public void matchFilledByTheFirstOfTwoJoinsReadBeforeEitherWritesRefusesTheSecond() {
        // Karim's screen opens at 47 of 48; signing up Rahim next makes him the current user for
        // the second screen.
        String karim = TestData.signUp("karim@example.com", "Karim", "100", "0");
        Joining_Match karimScreen = open("m1", "Evening Cup", "Solo", "20", "48", "47");
        String rahim = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Dialog rahimConfirm = confirm(open("m1", "Evening Cup", "Solo", "20", "48", "47"), "Rahim_FF");

        // The current user is switched before each confirm, so each join is written under its own
        // account.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("karim@example.com", "secret1");
        join(karimScreen, "Karim_FF");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("rahim@example.com", "secret1");
        rahimConfirm.findViewById(R.id.join_next).performClick();
        TestData.idle();

        // Karim's join fills the match to 48; Rahim's later confirm re-checks the count, shows
        // Spots are full!, writes no Participants entry and leaves his wallet at 100.
        assertEquals("Spots are full!", ShadowToast.getTextOfLatestToast());
        assertEquals("48", TestData.value("FFParticipants/m1/joined"));
        assertEquals("Karim_FF", TestData.value("Participants/m1/" + karim + "/player_id"));
        assertNull(TestData.value("Participants/m1/" + rahim));
        assertEquals("100", TestData.value("Wallet/" + rahim + "/balance"));
    }

    @Test
    public void changingTheRegistrationTypeOrTheDataAddsNoListenersAndClosingRemovesThem() throws Exception {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        TestData.put("Match/m1", TestData.match("Squad Cup", "FREEFIRE", "Squad", "10", "48"));
        TestData.put("FFParticipants/m1/joined", "0");
        // The listener count before the screen exists is the baseline that destroy must return to.
        int before = TestData.listeners();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Built through a controller rather than TestData.start so the test can destroy it later.
        ActivityController<Joining_Match> controller = Robolectric.buildActivity(Joining_Match.class, new Intent()
                .putExtra("ID", "m1").putExtra("EntryFee", "10").putExtra("MatchType", "Squad")
                .putExtra("GameType", "FREEFIRE").putExtra("limit", "48")).setup();
        TestData.idle();
        Joining_Match screen = controller.get();
        screen.findViewById(R.id.duo_radio).performClick();
        TestData.idle();
        // The count with the screen open and duo selected; every later step must leave it
        // unchanged.
        int open = TestData.listeners();

        screen.findViewById(R.id.squad_radio).performClick();
        TestData.idle();
        screen.findViewById(R.id.duo_radio).performClick();
        TestData.idle();
        // Edits to each watched path (joined count, balance, match title) must update the screen
        // in place without adding listeners.
        TestData.put("FFParticipants/m1/joined", "4");
        TestData.put("Wallet/" + uid + "/balance", "90");
        TestData.put("Match/m1/matchtitle", "Squad Cup Final");
        TestData.idle();
        assertEquals(open, TestData.listeners());
        // Back on duo with a fee of 10: 10 × 2 = 20.
        assertEquals("৳20", text(screen, R.id.team_entry_fee));

        // Destroying the activity must remove every listener it added, returning the count to the
        // baseline.
        controller.destroy();
        assertEquals(before, TestData.listeners());
    }

    /**
     * Like join, but stops at the confirmation dialog and returns it unconfirmed, so a test can
     * interleave confirms from two screens.
     */
    private static Dialog confirm(Joining_Match screen, String... names) {
        type(screen, names);
        screen.findViewById(R.id.checkout_join).performClick();
        TestData.idle();
        return confirmDialog();
    }
}
