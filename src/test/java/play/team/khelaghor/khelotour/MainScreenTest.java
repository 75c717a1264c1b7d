/*
 * Robolectric tests of MainActivity, the screen that hosts the bottom navigation. Most tests sign
 * a player up, call TestData.appIsUp and start the activity, then tap views, change stored values
 * or move through lifecycle steps, calling TestData.idle so pending callbacks run before
 * asserting. The checks cover the fragment and toolbar shown per tab, the notice, block and
 * new-device dialogs, values written back for the player and the messaging token, and the
 * activities started by shortcuts. TestData.listeners is compared before and after so that
 * listeners tied to a view or activity are shown to go away with it.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import play.team.khelaghor.khelotour.Activity.MyWallet;
import play.team.khelaghor.khelotour.Fragment.HomeFragment;
import play.team.khelaghor.khelotour.Fragment.ProfileFragment;
import play.team.khelaghor.khelotour.Fragment.ShopFragment;
import play.team.khelaghor.khelotour.HomFragement.LiveFragment;
import play.team.khelaghor.khelotour.HomFragement.ResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Taps each of the five bottom tabs in order and checks that the matching fragment fills
     * content_frame and is also registered under its tag. For example, i = 0 expects ShopFragment
     * under "Shop".
     */
    @Test
    public void bottomTabsSwitchTheFragmentAndProfileHidesTheToolbarBalance() {
        MainActivity main = startMain();
        assertEquals(HomeFragment.class, shownFragment(main).getClass());

        // tags and fragments are parallel arrays indexed by the tab's child position, so their
        // order must match the bottom_navigation children.
        String[] tags = {"Shop", "Live", "Home", "Result", "Profile"};
        Class<?>[] fragments = {ShopFragment.class, LiveFragment.class, HomeFragment.class, ResultsFragment.class,
                ProfileFragment.class};
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation);
        assertEquals(5, tabs.getChildCount());
        for (int i = 0; i < 5; i++) {
            tabs.getChildAt(i).performClick();
            TestData.idle();
            Fragment shown = shownFragment(main);
            assertEquals(fragments[i], shown.getClass());
            assertSame(shown, main.getSupportFragmentManager().findFragmentByTag(tags[i]));
            // Only the Profile tab (i == 4) hides the title and balance: for i = 0..3 both views
            // are expected VISIBLE, and for i = 4 both are GONE.
            int toolbar = i == 4 ? View.GONE : View.VISIBLE;
            assertEquals(toolbar, main.findViewById(R.id.tool_name).getVisibility());
            assertEquals(toolbar, main.findViewById(R.id.toolbalance).getVisibility());
        }

        // After Profile has hidden the toolbar views, going back to Home (child 2) must show them
        // again, so hiding is not one-way.
        tabs.getChildAt(2).performClick();
        TestData.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tool_name).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbalance).getVisibility());
    }

    /**
     * A notice stored under Update/MyNotice is expected to pop up on start with its text, and its
     * dismiss button must close the dialog.
     */
    @Test
    public void noticePopupShowsTheNoticeAndDismissClosesIt() {
        TestData.put("Update/MyNotice", TestData.map("mynotice", "Tournament tonight at 9 PM"));

        startMain();

        // The dialog is picked by the view it contains, because other dialogs may also have been
        // shown during start.
        Dialog notice = shownDialogWith(R.id.first_noticeid);
        assertTrue(notice.isShowing());
        assertEquals("Tournament tonight at 9 PM", ((TextView) notice.findViewById(R.id.first_noticeid)).getText().toString());
        notice.findViewById(R.id.dismiss_button).performClick();
        assertFalse(notice.isShowing());
    }

    /**
     * A player whose block flag is the string "true" gets the block dialog on start, greeting them
     * by name.
     */
    @Test
    public void blockedPlayerGetsTheBlockDialog() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        // The flag is written as the string "true", not a boolean, matching how the new-player
        // test reads it back as "false".
        TestData.put("Players/" + uid + "/block", "true");
        TestData.appIsUp();

        TestData.start(MainActivity.class);

        Dialog block = shownDialogWith(R.id.person_name);
        assertTrue(block.isShowing());
        assertEquals("Dear, Rafi Khan", ((TextView) block.findViewById(R.id.person_name)).getText().toString());
    }

    /**
     * Starting with a fresh player is expected to seed block as "false" and serial as 0L (a
     * number, not a string), and to show no block dialog.
     */
    @Test
    public void newPlayerGetsBlockFalseAndSerialZeroAndNoDialog() {
        startMain();
        String uid = FirebaseAuth.getInstance().getUid();

        assertEquals("false", TestData.value("Players/" + uid + "/block"));
        assertEquals(0L, TestData.value("Players/" + uid + "/serial"));
        assertNull(shownDialogWith(R.id.person_name));
    }

    /**
     * Returns the first dialog Robolectric has shown that contains a view with the given id, or
     * null if none does, so a test can tell the notice dialog from the block dialog.
     */
    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * On start, the messaging token must be saved under Token/<uid>/id; the test reads the token
     * from FirebaseMessaging and requires it to be non-empty so an empty match cannot pass.
     */
    @Test
    public void startSavesTheMessagingToken() {
        startMain();
        String uid = FirebaseAuth.getInstance().getUid();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertFalse(token.isEmpty());
        assertEquals(token, TestData.value("Token/" + uid + "/id"));
    }

    /**
     * The first child inside mybalanceripple is the tappable balance shortcut; tapping it must
     * start MyWallet, checked through the intent Robolectric recorded.
     */
    @Test
    public void balanceShortcutOpensMyWallet() {
        MainActivity main = startMain();
        assertEquals("My Wallet", TestData.text(main, R.id.toolwallet));

        ((ViewGroup) main.findViewById(R.id.mybalanceripple)).getChildAt(0).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWallet.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * The fab is the support button; it must start an ACTION_VIEW intent for the support link.
     */
    @Test
    public void supportButtonOpensTheTelegramLink() {
        MainActivity main = startMain();

        main.findViewById(R.id.fab).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://t.me/example_support"), intent.getData());
    }

    /**
     * Start records "device-1" as the player's deviceID. Changing it to "device-2" stands for a
     * login elsewhere and must raise the "New Device Login!!!" dialog. Its positive button signs
     * the user out and opens Login.
     */
    @Test
    public void loginOnAnotherDeviceAsksToLogOutAndLogoutOpensLogin() {
        MainActivity main = startMain();
        String uid = FirebaseAuth.getInstance().getUid();
        // "device-1" is the ANDROID_ID value the start helpers set, so it is what the activity
        // stores.
        assertEquals("device-1", TestData.value("Players/" + uid + "/deviceID"));

        TestData.put("Players/" + uid + "/deviceID", "device-2");
        TestData.idle();

        // The latest dialog is cast to AlertDialog so the message view and the positive button can
        // be reached.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Device Login!!!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Opening the Shop tab and then detaching it must drop TestData's listener count by exactly 3.
     * Reattaching must bring the count back, so the shop's lists hold listeners only while it has
     * a view.
     */
    @Test
    public void shopTabLetsItsListsGoWithItsView() throws Exception {
        MainActivity main = startMain();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        TestData.idle();
        Fragment shop = shownFragment(main);
        int open = TestData.listeners();

        main.getSupportFragmentManager().beginTransaction().detach(shop).commitNow();
        assertEquals(open - 3, TestData.listeners());
        main.getSupportFragmentManager().beginTransaction().attach(shop).commitNow();
        TestData.idle();
        assertEquals(open, TestData.listeners());
    }

    /**
     * Shared start path: signs the player up, calls appIsUp, then starts MainActivity through
     * TestData.start.
     */
    private static MainActivity startMain() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.appIsUp();
        return TestData.start(MainActivity.class);
    }

    /**
     * The fragment currently in content_frame, which is the tab's page.
     */
    private static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Runs two full background and foreground cycles before signing out. Exactly one Login start
     * is expected, so each resume must not add another sign-out reaction.
     */
    @Test
    public void afterGoingToTheBackgroundAndBackSignOutOpensLoginOnce() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.appIsUp();
        // Fixes ANDROID_ID to "device-1" because the activity is built here with a controller
        // instead of TestData.start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        for (int i = 0; i < 2; i++) {
            controller.pause().stop().restart().resume();
            TestData.idle();
        }

        FirebaseAuth.getInstance().signOut();
        TestData.idle();

        int logins = 0;
        // Drains every recorded started intent and counts only those aimed at Login.
        for (Intent intent; (intent = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            if (Login.class.getName().equals(intent.getComponent().getClassName())) {
                logins++;
            }
        }
        assertEquals(1, logins);
    }

    /**
     * After the activity is destroyed, later changes to the notice, the deviceID and the block
     * flag must show no new dialog, so the dialog count taken after destroy must stay the same.
     */
    @Test
    public void closedMainScreenShowsNothingWhenThePlayerOrTheNoticeChanges() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        TestData.appIsUp();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        controller.pause().stop().destroy();
        // The count is taken after destroy so that dialogs shown during start do not affect the
        // comparison.
        int shown = ShadowDialog.getShownDialogs().size();

        TestData.put("Update/MyNotice", TestData.map("mynotice", "Tournament tonight at 9 PM"));
        TestData.put("Players/" + uid + "/deviceID", "device-2");
        TestData.put("Players/" + uid + "/block", "true");
        TestData.idle();

        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
