/*
 * Checks where the splash screen sends the user, going by the Update nodes. A maintenance status
 * of "true" opens the maintenance screen with its message. A version other than the one appIsUp
 * stores opens UpdateApp with the release details as extras. A matching version opens Login after
 * a delay, and no maintenance node at all opens Login at once.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.team.khelaghor.khelotour.Activity.IntroActivity;
import play.team.khelaghor.khelotour.Activity.Maintanence;
import play.team.khelaghor.khelotour.Activity.UpdateApp;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void maintenanceOpensTheMaintenanceScreenWithItsMessage() throws Exception {
        // Status is the string "true", not a boolean.
        TestData.put("Update/Maintenance/App", TestData.map("status", "true", "message", "Back at 5 PM"));

        IntroActivity splash = TestData.start(IntroActivity.class);
        // next() starts the screen the splash asked for, with the same intent, so the message
        // extra reaches it.
        Activity maintenance = TestData.next(splash);

        assertEquals(Maintanence.class, maintenance.getClass());
        assertEquals("Back at 5 PM", maintenance.getIntent().getStringExtra("Message"));
        assertTrue(TestData.texts(maintenance).contains("Back at 5 PM"));
    }

    @Test
    public void newerVersionOpensUpdateAppWhoseButtonOpensTheLink() {
        TestData.put("Update/Maintenance/App", TestData.map("status", "false", "message", "-"));
        // Version 2.0 differs from the 1.0 stored by appIsUp, which lets the splash through.
        TestData.put("Update/UpdateApp", TestData.map("appversion", "2.0", "changelogs", "Faster wallet",
                "applink", "https://example.com/v2", "updatedate", "05-Jan-2027"));

        IntroActivity splash = TestData.start(IntroActivity.class);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(UpdateApp.class.getName(), intent.getComponent().getClassName());
        assertEquals("2.0", intent.getStringExtra("version"));
        assertEquals("Faster wallet", intent.getStringExtra("changelogs"));
        assertEquals("https://example.com/v2", intent.getStringExtra("link"));
        assertEquals("05-Jan-2027", intent.getStringExtra("date"));

        UpdateApp update = TestData.start(UpdateApp.class, intent);
        String shown = TestData.texts(update);
        assertTrue(shown.contains("Version: 2.0"));
        assertTrue(shown.contains("Faster wallet"));
        assertTrue(shown.contains("Updated on 05-Jan-2027"));

        // The update button opens the link passed in the intent in a view intent.
        update.findViewById(R.id.update_button).performClick();
        Intent browser = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/v2"), browser.getData());
    }

    @Test
    public void sameVersionOpensLoginAfterTheSplashDelay() throws Exception {
        TestData.appIsUp();

        IntroActivity splash = TestData.start(IntroActivity.class);
        // Right after start nothing has been launched yet and the splash is still running.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Advancing the main looper by 500 ms is enough for the delayed launch of Login.
        TestData.idleFor(500);
        assertEquals(Login.class, TestData.next(splash).getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noMaintenanceNodeOpensLoginAtOnce() {
        // Nothing is seeded, and the splash goes to Login straight away without waiting for the
        // delay.
        IntroActivity splash = TestData.start(IntroActivity.class);

        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
    }
}
