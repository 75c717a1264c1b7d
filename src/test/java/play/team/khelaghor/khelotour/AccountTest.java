/*
 * Robolectric tests for the account screens: the profile editor, the refer-and-earn screen and the
 * referrals list. Each test signs a user up through TestData, seeds database nodes with
 * TestData.put, starts a screen, drives it through its views, dialogs and menu, and then checks
 * toasts, dialog state, stored values and the next started activity. Clicks go through the local
 * click helper, which runs a settle step before any assertion. Refusal tests also check that the
 * stored data or the password is unchanged, not only the message shown.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.team.khelaghor.khelotour.TestData.text;
import static play.team.khelaghor.khelotour.TestData.customToast;
import static play.team.khelaghor.khelotour.TestData.type;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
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

import play.team.khelaghor.khelotour.Activity.MyProfile;
import play.team.khelaghor.khelotour.Activity.MyReferrals;
import play.team.khelaghor.khelotour.Activity.ReferAndEarnActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared account email; the password tests sign in with it directly to prove which password
     * the account now accepts.
     */
    private static final String EMAIL = "rafi@example.com";

    @Test
    public void profileShowsThePlayerAndSavesTheEditedFields() {
        String uid = TestData.signUp(EMAIL, "Rafi", "100", "0");
        TestData.put("Players/" + uid + "/username", "rafi10");
        MyProfile profile = TestData.start(MyProfile.class);

        assertEquals("Rafi", text(profile, R.id.profile_first_name));
        assertEquals("Khan", text(profile, R.id.profile_last_name));
        assertEquals("01711111111", text(profile, R.id.profile_mobile));
        assertEquals("rafi10", text(profile, R.id.profile_username));
        assertEquals(EMAIL, text(profile, R.id.profile_email));
        // The email field is shown but disabled, so only the names and mobile are editable.
        assertFalse(profile.findViewById(R.id.profile_email).isEnabled());

        type(profile, R.id.profile_first_name, "Rahim");
        type(profile, R.id.profile_last_name, "Uddin");
        type(profile, R.id.profile_mobile, "01822222222");
        click(profile, R.id.saveprofile);

        assertEquals("Profile Updated Successfully", customToast());
        // Checks the stored values, not just the toast, so a save that only updated the form would
        // fail.
        assertEquals("Rahim", TestData.value("Players/" + uid + "/firstname"));
        assertEquals("Uddin", TestData.value("Players/" + uid + "/lastname"));
        assertEquals("01822222222", TestData.value("Players/" + uid + "/mobile"));
    }

    @Test
    public void saveWithAnyRequiredFieldEmptyWritesNothing() {
        String uid = TestData.signUp(EMAIL, "Rafi", "100", "0");
        // Snapshot of the whole player node, compared after every refused save to prove nothing
        // was written.
        Object before = TestData.value("Players/" + uid);
        MyProfile profile = TestData.start(MyProfile.class);

        // Each pass refills all three fields and empties just one, so each required field is
        // proven on its own; e.g. the second pass keeps first name and mobile filled and blanks
        // last name.
        for (int emptied : new int[] {R.id.profile_first_name, R.id.profile_last_name, R.id.profile_mobile}) {
            type(profile, R.id.profile_first_name, "Rahim");
            type(profile, R.id.profile_last_name, "Uddin");
            type(profile, R.id.profile_mobile, "01822222222");
            type(profile, emptied, "");
            click(profile, R.id.saveprofile);

            assertEquals("Please fill all the details", customToast());
            assertEquals(before, TestData.value("Players/" + uid));
        }
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() {
        TestData.signUp(EMAIL, "Rafi", "100", "0");
        MyProfile profile = TestData.start(MyProfile.class);

        changePassword(profile, "secret1", "secret2", "secret2");

        assertEquals("Password Updated Successfully", customToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Signing out first makes both sign-ins below start with no session, so their results
        // depend only on the password.
        FirebaseAuth.getInstance().signOut();
        Task<AuthResult> withOld = FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "secret1");
        Task<AuthResult> withNew = FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "secret2");
        // Both tasks are started before a single settle step and then checked together.
        TestData.idle();
        assertFalse(withOld.isSuccessful());
        assertTrue(withNew.isSuccessful());
    }

    @Test
    public void passwordChangeIsRefusedOnEmptyMismatchWrongOldOrTooShortNew() {
        TestData.signUp(EMAIL, "Rafi", "100", "0");
        MyProfile profile = TestData.start(MyProfile.class);

        // Refusal cases in order: blank new fields, a confirmation that differs, a wrong current
        // password, and a three-character new password that the auth service rejects (it needs at
        // least six), reported with the generic message.
        changePassword(profile, "secret1", "", "");
        assertEquals("Please fill all the details", customToast());
        changePassword(profile, "secret1", "secret2", "secret3");
        assertEquals("Password mismatch!", customToast());
        changePassword(profile, "wrong-old", "secret2", "secret2");
        assertEquals("Old password is incorrect!", customToast());
        changePassword(profile, "secret1", "abc", "abc");
        assertEquals("Something went wrong!", customToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        FirebaseAuth.getInstance().signOut();
        Task<AuthResult> withOld = FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "secret1");
        TestData.idle();
        // After all four refusals the original password must still work.
        assertTrue(withOld.isSuccessful());
    }

    @Test
    public void profileWithoutConnectionShowsTheNoInternetDialog() {
        TestData.signUp(EMAIL, "Rafi", "100", "0");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen report no connection when it starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyProfile profile = TestData.start(MyProfile.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the dialog's enablewifi button must close the dialog and start MyProfile again.
        dialog.findViewById(R.id.enablewifi).performClick();
        TestData.idle();

        assertFalse(dialog.isShowing());
        assertEquals(MyProfile.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeReferNameIsClaimedAndBecomesTheReferCode() {
        String uid = TestData.signUp(EMAIL, "Rafi", "100", "0");
        ReferAndEarnActivity refer = TestData.start(ReferAndEarnActivity.class);

        // With no username stored yet, the refer screen opens a dialog asking for one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.unique_username)).setText("rafi10");
        dialog.findViewById(R.id.set_name).performClick();
        TestData.idle();

        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("rafi10", TestData.value("Players/" + uid + "/username"));
        assertEquals("true", TestData.value("Players/" + uid + "/eligibility"));
        // Claiming writes both sides: the player gets a username and eligibility, and ReferDB
        // gains an entry keyed by the name that holds the uid and the name as invitecode, the
        // shape Login reads when a promo code is entered.
        assertEquals(TestData.map("uid", uid, "invitecode", "rafi10"), TestData.value("ReferDB/rafi10"));
        assertEquals("rafi10", text(refer, R.id.referCode));
    }

    @Test
    public void invalidOrTakenReferNamesAreRefused() {
        String uid = TestData.signUp(EMAIL, "Rafi", "100", "0");
        TestData.put("ReferDB/taken", TestData.map("uid", "someone", "invitecode", "taken"));
        TestData.start(ReferAndEarnActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = (TextView) dialog.findViewById(R.id.unique_username);

        // "a.b" contains a '.', which cannot be part of a database key.
        name.setText("a.b");
        dialog.findViewById(R.id.set_name).performClick();
        TestData.idle();
        assertEquals("Username contains invalid characters", ShadowToast.getTextOfLatestToast());

        // "taken" was seeded with another uid, so it must be refused and the dialog must stay
        // open.
        name.setText("taken");
        dialog.findViewById(R.id.set_name).performClick();
        TestData.idle();
        assertEquals("Username is already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The existing entry keeps its owner, and the player gets no username and no eligibility.
        assertEquals("someone", TestData.value("ReferDB/taken/uid"));
        assertNull(TestData.value("Players/" + uid + "/username"));
        assertNull(TestData.value("Players/" + uid + "/eligibility"));
    }

    @Test
    public void cancelledReferDialogLeavesNoPromoToShare() {
        TestData.signUp(EMAIL, "Rafi", "100", "0");
        ReferAndEarnActivity refer = TestData.start(ReferAndEarnActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.cancel_setusername).performClick();
        // With the dialog cancelled there is no code, so sharing is refused and no activity is
        // started.
        click(refer, R.id.referButton);

        assertFalse(dialog.isShowing());
        assertEquals("Promo is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refer).getNextStartedActivity());
    }

    @Test
    public void playerWithAReferCodeCopiesAndSharesIt() {
        String uid = TestData.signUp(EMAIL, "Rafi", "100", "0");
        TestData.put("Players/" + uid + "/username", "rafi10");
        TestData.put("Players/" + uid + "/eligibility", "true");
        ReferAndEarnActivity refer = TestData.start(ReferAndEarnActivity.class);

        assertEquals("rafi10", text(refer, R.id.referCode));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Tapping the code copies it to the clipboard.
        click(refer, R.id.referCode);
        ClipboardManager clipboard = (ClipboardManager) refer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rafi10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        click(refer, R.id.referButton);
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the ending is fixed: the shared text may carry any message before a final line
        // holding the code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nPromo Code: rafi10"));
    }

    @Test
    public void myReferralsFromTheMenuListsReferencesWithCountAndEarnings() throws Exception {
        String uid = TestData.signUp(EMAIL, "Rafi", "100", "0");
        TestData.put("Players/" + uid + "/username", "rafi10");
        TestData.put("Players/" + uid + "/eligibility", "true");
        // Three referrals: one with status "false" and amount "0", two with "true" and amounts
        // "10" and "15".
        TestData.put("Players/" + uid + "/reference", TestData.map(
                "u1", referral("01-Dec-2026", "Karim Ali", "false", "0"),
                "u2", referral("02-Dec-2026", "Sumon Das", "true", "10"),
                "u3", referral("03-Dec-2026", "Nila Roy", "true", "15")));
        ReferAndEarnActivity refer = TestData.start(ReferAndEarnActivity.class);

        shadowOf(refer).clickMenuItem(R.id.my_refer);
        Activity referrals = TestData.next(refer);

        assertEquals(MyReferrals.class, referrals.getClass());
        // Status "false" is shown as Registered and "true" as Played Match; rows keep the seeded
        // key order.
        assertEquals("01-Dec-2026\nKarim Ali\nRegistered", row(referrals, R.id.recyclerView, 0));
        assertEquals("02-Dec-2026\nSumon Das\nPlayed Match", row(referrals, R.id.recyclerView, 1));
        assertEquals("03-Dec-2026\nNila Roy\nPlayed Match", row(referrals, R.id.recyclerView, 2));
        assertEquals("3", text(referrals, R.id.referralsCount));
        // Earnings add up every amount and show the currency sign: 0 + 10 + 15 = 25.
        assertEquals("৳25", text(referrals, R.id.earnings));
        assertEquals(View.GONE, referrals.findViewById(R.id.noRefersLL).getVisibility());
    }

    @Test
    public void myReferralsWithoutReferencesShowsTheEmptyBox() {
        TestData.signUp(EMAIL, "Rafi", "100", "0");
        MyReferrals referrals = TestData.start(MyReferrals.class);

        assertEquals(View.VISIBLE, referrals.findViewById(R.id.noRefersLL).getVisibility());
        assertEquals(View.GONE, referrals.findViewById(R.id.refersListLL).getVisibility());
        assertEquals("0", text(referrals, R.id.referralsCount));
        // With no references both counters show a plain "0", without the currency sign.
        assertEquals("0", text(referrals, R.id.earnings));
    }

    @Test
    public void closedReferralsScreenLeavesNoDatabaseListener() throws Exception {
        TestData.signUp(EMAIL, "Rafi", "100", "0");
        // Count of live database listeners before the screen exists; after setup and destroy it
        // must be back to this value.
        int before = TestData.listeners();

        ActivityController<MyReferrals> referrals = Robolectric.buildActivity(MyReferrals.class).setup();
        TestData.idle();
        referrals.destroy();

        assertEquals(before, TestData.listeners());
    }

    /**
     * Builds a reference entry with the four fields the referrals screen reads.
     */
    private static Map<String, Object> referral(String date, String name, String status, String amount) {
        return TestData.map("ref_date", date, "ref_playername", name, "ref_status", status, "ref_amount", amount);
    }

    private static void changePassword(Activity profile, String old, String fresh, String confirm) {
        type(profile, R.id.profile_old_pass, old);
        type(profile, R.id.profile_new_pass, fresh);
        type(profile, R.id.profile_confirm_pass, confirm);
        click(profile, R.id.changePassword);
    }

    private static String row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Returns the texts of the row at the given adapter position, which the tests compare as
        // lines joined by newlines; the row must already be laid out, or the view holder lookup
        // returns null and the call fails.
        return TestData.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void click(Activity activity, int id) {
        // Every click is followed by TestData.idle(), the same settle step the tests use after
        // starting other work, so the caller's assertions see the click's results.
        activity.findViewById(id).performClick();
        TestData.idle();
    }
}
