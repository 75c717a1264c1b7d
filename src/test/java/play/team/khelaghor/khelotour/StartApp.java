package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

/**
 * Starts the app as a user does, under Robolectric: loads stubs/seed.json (the admin side's data) into the
 * database stand-in, launches the manifest's LAUNCHER activity, lets the splash run, and prints each screen
 * it reaches (its class and visible texts). Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startsAtTheSplashThenShowsLogin() throws Exception {
        try (Reader seed = new FileReader("stubs/seed.json")) {
            // The empty path puts the seed's top-level keys at the database root.
            TestData.put("", new Gson().fromJson(seed, Map.class));
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity matching MAIN/LAUNCHER in the app's package is the one a launcher
        // starts. get(0) throws if none is declared.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);

        @SuppressWarnings("unchecked")
        Activity splash = TestData.start((Class<? extends Activity>) Class.forName(info.activityInfo.name));
        print(splash);
        // 1000 ms is longer than the splash delay (500 ms in SplashTest), so Login has been asked
        // for by now.
        TestData.idleFor(1000);
        Activity login = TestData.next(splash);
        print(login);
        assertEquals(Login.class, login.getClass());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.println(TestData.texts(screen));
    }
}
