/*
 * Opens bottom navigation tabs of MainActivity, mostly index 4, which holds the profile screen.
 * The tests check what that screen shows from seeded Wallet and statistics data, what values it
 * writes back, and which screen or chooser each of its rows starts. Each test marks the app up,
 * signs up, starts the activity and taps the tab, then idles so the tab's view is loaded before
 * content_frame is read.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.team.khelaghor.khelotour.TestData.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.team.khelaghor.khelotour.Activity.AboutUs;
import play.team.khelaghor.khelotour.Activity.DeveloperProfile;
import play.team.khelaghor.khelotour.Activity.MO;
import play.team.khelaghor.khelotour.Activity.MyProfile;
import play.team.khelaghor.khelotour.Activity.MyWallet;
import play.team.khelaghor.khelotour.Activity.My_Statistics;
import play.team.khelaghor.khelotour.Activity.ReferAndEarnActivity;
import play.team.khelaghor.khelotour.Activity.SupportActivity;
import play.team.khelaghor.khelotour.Activity.TopPlayers;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    @Test
    public void profileShowsTheNameWalletKillsWinningsAndMatchesPlayed() {
        TestData.appIsUp();
        String uid = TestData.signUp("rahim@example.com", "Rahim", "1200", "300");
        TestData.put("Wallet/" + uid, TestData.map("balance", "1200", "withdrawableamount", "300", "transaction", "0",
                "kill", "12", "amountwon", "350", "totalplayed", "7"));

        View profile = openProfile();

        assertEquals("Rahim Khan", text(profile, R.id.profilename));
        // The shown balance is balance plus withdrawable amount: 1200 + 300 = 1500, printed with
        // the taka sign and a thousands separator.
        assertEquals("৳1,500", text(profile, R.id.wallet_bal));
        assertEquals("৳350", text(profile, R.id.amountwon));
        assertEquals("12", text(profile, R.id.totalkill));
        assertEquals("7", text(profile, R.id.match_played));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.match_played).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.refresh_progress).getVisibility());
        // With a stored played count, no bonus field is written, unlike the case where the count
        // is missing and bonus becomes "0".
        assertNull(TestData.value("Wallet/" + uid + "/bonus"));
    }

    @Test
    public void theLoadedNameReplacesTheLoadingBlock() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");

        View profile = openProfile();

        assertEquals(View.GONE, profile.findViewById(R.id.profile_beforeload).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_afterload).getVisibility());
        assertTrue(TestData.texts(profile).contains("Rahim Khan"));
    }

    @Test
    public void withoutAStoredCountMatchesPlayedAreCountedFromTheStatisticsAndStored() {
        TestData.appIsUp();
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // The stored count is set to null, so the profile has to count the three Stat children
        // instead.
        TestData.put("Wallet/" + uid + "/totalplayed", null);
        TestData.put("MyStatistics/" + uid + "/Stat", TestData.map(
                "s1", TestData.map("matchtitle", "A"), "s2", TestData.map("matchtitle", "B"), "s3", TestData.map("matchtitle", "C")));

        View profile = openProfile();

        assertEquals("3", text(profile, R.id.match_played));
        // The computed count is written back as the string "3", and bonus is set to "0" in the
        // same pass.
        assertEquals("3", TestData.value("Wallet/" + uid + "/totalplayed"));
        assertEquals("0", TestData.value("Wallet/" + uid + "/bonus"));
    }

    @Test
    public void logoutSignsOutAndMainOpensLogin() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        MainActivity main = TestData.start(MainActivity.class);
        // Index 4 of the bottom navigation's children is the profile tab holding the logout row.
        tab(main, 4).findViewById(R.id.logout).performClick();
        // Idling lets the sign-out and MainActivity's reaction to it finish before the checks.
        TestData.idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRowOpensItsScreen() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        MainActivity main = TestData.start(MainActivity.class);
        View profile = tab(main, 4);
        // The rows and screens arrays are parallel, so each index pairs a row id with the activity
        // it must start. Reordering one array means reordering the other.
        int[] rows = {R.id.appdevelopment, R.id.mywallet, R.id.mystatistics, R.id.myprofile, R.id.supportfab,
                R.id.myorder, R.id.top_players, R.id.refernearn};
        Class<?>[] screens = {DeveloperProfile.class, MyWallet.class, My_Statistics.class, MyProfile.class,
                SupportActivity.class, MO.class, TopPlayers.class, ReferAndEarnActivity.class};

        for (int i = 0; i < rows.length; i++) {
            profile.findViewById(rows[i]).performClick();
            TestData.idle();
            // Each getNextStartedActivity call consumes one queued intent, so every click is
            // checked against its own start.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shareOffersTheAppLinkThroughAChooser() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        MainActivity main = TestData.start(MainActivity.class);
        tab(main, 4).findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels wrapped as the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Dream Winner", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Try out Khelotour, an eSports Platform."));
        // The text must close with the download label followed by the store listing address for
        // the app's package.
        assertTrue(text, text.endsWith("Download Link:\nhttps://play.google.com/store/apps/details?id=play.team.khelaghor.khelotour"));
    }

    @Test
    public void aboutUsRowOpensTheAboutPage() throws Exception {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        MainActivity main = TestData.start(MainActivity.class);
        tab(main, 4).findViewById(R.id.about_us).performClick();
        TestData.idle();

        // Here the started screen itself is checked rather than just its intent: it must be
        // AboutUs and show its heading.
        Activity about = TestData.next(main);
        assertEquals(AboutUs.class, about.getClass());
        assertTrue(TestData.texts(about).contains("About Us"));
    }

    private static View openProfile() {
        return tab(TestData.start(MainActivity.class), 4);
    }

    /**
     * The index counts direct children of the navigation view, so this relies on each tab item
     * being a direct child. The tapped tab's screen is then read from content_frame.
     */
    private static View tab(Activity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tab).performClick();
        TestData.idle();
        return main.findViewById(R.id.content_frame);
    }

}
