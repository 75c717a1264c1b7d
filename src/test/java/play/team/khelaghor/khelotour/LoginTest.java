/*
 * Robolectric tests of the sign-in and sign-up screen against the fake Firebase auth and
 * TestData's database. Tests fill the sign-up form with fillSignUp, or the login fields directly,
 * click, and settle the callbacks with TestData.idle. They then check the current auth user, the
 * Players, Wallet and referral nodes written, the latest toast, and whether MainActivity was
 * started. Failure paths must write nothing, leave no user signed in and start no activity.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signUpWithAPromoCodeCreatesTheAccountAndTheReferral() {
        // Promo codes are looked up under ReferDB by code; the entry's uid names the referrer,
        // whose player record already exists.
        TestData.put("Players/referrer1", TestData.map("firstname", "Rafi", "lastname", "Ahmed"));
        TestData.put("ReferDB/RAFI10", TestData.map("uid", "referrer1", "invitecode", "RAFI10"));
        Login login = TestData.start(Login.class);

        // goto_signup swaps the visible form from login to sign-up.
        login.findViewById(R.id.goto_signup).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());
        fillSignUp(login, "Sadia", "Islam", "01812345678", "sadia@example.com", "secret1", "RAFI10");
        login.findViewById(R.id.signup_button).performClick();
        TestData.idle();

        String uid = FirebaseAuth.getInstance().getUid();
        assertNotNull(uid);
        // The new player record stores the referrer's uid and referstat "true", the same fields
        // the joining tests seed before paying the referral bonus.
        assertEquals(TestData.map("email", "sadia@example.com", "firstname", "Sadia", "lastname", "Islam",
                "mobile", "01812345678", "referedperson", "referrer1", "referstat", "true"),
                TestData.value("Players/" + uid));
        // A new wallet starts with every field set to the string "0".
        assertEquals(TestData.map("amountwon", "0", "balance", "0", "kill", "0", "totalplayed", "0", "transaction", "0",
                "withdrawableamount", "0"), TestData.value("Wallet/" + uid));
        // The date is formatted with the same pattern at test time, so it matches the day the
        // reference entry was written.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
        // The referrer gets an unpaid entry (ref_status "false", ref_amount "0") keyed by the new
        // uid, with the first and last names joined by a space.
        assertEquals(TestData.map("ref_amount", "0", "ref_date", today, "ref_playername", "Sadia Islam",
                "ref_status", "false"), TestData.value("Players/referrer1/reference/" + uid));
        assertOpensMain(login);
    }

    @Test
    public void signUpWithoutAPromoCodeWritesNoReferral() {
        Login login = TestData.start(Login.class);

        login.findViewById(R.id.goto_signup).performClick();
        fillSignUp(login, "Sadia", "Islam", "01812345678", "sadia@example.com", "secret1", "");
        login.findViewById(R.id.signup_button).performClick();
        TestData.idle();

        @SuppressWarnings("unchecked")
        Map<String, Object> player = (Map<String, Object>) TestData.value("Players/" + FirebaseAuth.getInstance().getUid());
        assertEquals("Sadia", player.get("firstname"));
        // Without a promo code, the referral fields are absent rather than empty.
        assertFalse(player.containsKey("referedperson"));
        assertFalse(player.containsKey("referstat"));
        assertOpensMain(login);
    }

    @Test
    public void unknownPromoCodeCreatesNothing() {
        Login login = TestData.start(Login.class);

        login.findViewById(R.id.goto_signup).performClick();
        fillSignUp(login, "Sadia", "Islam", "01812345678", "sadia@example.com", "secret1", "NOPE");
        login.findViewById(R.id.signup_button).performClick();
        TestData.idle();

        // The code is checked before the account is created: an unknown code leaves no auth user
        // and no Players or Wallet node.
        assertEquals("Promo code not found", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(TestData.value("Players"));
        assertNull(TestData.value("Wallet"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpWithAUsedEmailShowsTheFailureAndWritesNothing() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sadia@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Login login = TestData.start(Login.class);

        login.findViewById(R.id.goto_signup).performClick();
        fillSignUp(login, "Sadia", "Islam", "01812345678", "sadia@example.com", "secret1", "");
        login.findViewById(R.id.signup_button).performClick();
        TestData.idle();

        // The auth error message is shown as the toast, and no player record is written.
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(TestData.value("Players"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() {
        Login login = TestData.start(Login.class);

        ((TextView) login.findViewById(R.id.login_email)).setText("sadia@example.com");
        // Login with an email but no password is refused with the fill-all message.
        login.findViewById(R.id.login_button).performClick();
        TestData.idle();
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        login.findViewById(R.id.goto_signup).performClick();
        // Sign-up with an empty mobile number is refused with the same message.
        fillSignUp(login, "Sadia", "Islam", "", "sadia@example.com", "secret1", "");
        login.findViewById(R.id.signup_button).performClick();
        TestData.idle();
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(TestData.value("Players"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInRefusesAWrongPasswordThenOpensMainWithTheRightOne() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sadia@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Login login = TestData.start(Login.class);
        TextView email = login.findViewById(R.id.login_email);
        TextView password = login.findViewById(R.id.login_password);

        email.setText("sadia@example.com");
        password.setText("wrong12");
        login.findViewById(R.id.login_button).performClick();
        TestData.idle();
        // A wrong password shows the auth message and leaves the screen open; the same screen then
        // signs in with the right one.
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        password.setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        TestData.idle();
        assertEquals("sadia@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertOpensMain(login);
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        // With no signOut the user stays signed in, so opening the screen forwards to main at
        // once.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sadia@example.com", "secret1");

        Login login = TestData.start(Login.class);

        assertOpensMain(login);
    }

    @Test
    public void promoCodeWithACharacterNoCodeCanHoldCreatesNothing() {
        Login login = TestData.start(Login.class);
        login.findViewById(R.id.goto_signup).performClick();

        // Realtime Database keys cannot contain any of these characters, so no ReferDB entry can
        // hold one; the screen must answer Promo code not found rather than fail the lookup.
        for (String promo : new String[]{"RAFI.1", "RAFI#1", "RAFI$1", "RAFI[1", "RAFI]1", "RAFI/1"}) {
            fillSignUp(login, "Sadia", "Islam", "01812345678", "sadia@example.com", "secret1", promo);
            login.findViewById(R.id.signup_button).performClick();
            TestData.idle();

            assertEquals(promo, "Promo code not found", ShadowToast.getTextOfLatestToast());
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(TestData.value("Players"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static void fillSignUp(Login login, String first, String last, String mobile, String email,
                                   String password, String promo) {
        ((TextView) login.findViewById(R.id.signup_firstname)).setText(first);
        ((TextView) login.findViewById(R.id.signup_lastname)).setText(last);
        ((TextView) login.findViewById(R.id.signup_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.signup_email)).setText(email);
        ((TextView) login.findViewById(R.id.signup_password)).setText(password);
        ((TextView) login.findViewById(R.id.signup_promo)).setText(promo);
    }

    /**
     * Checks that the next started activity is MainActivity and that the login screen is
     * finishing.
     */
    private static void assertOpensMain(Login login) {
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
