package play.team.khelaghor.khelotour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Helpers for the tests: data in the database stand-in, accounts, the main looper and what a screen shows. */
public class TestData {

    /**
     * Writing null clears the path; WalletTest uses this to remove a field.
     */
    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** The value stored at a path (String, Long, Boolean or Map), or null. */
    public static Object value(String path) {
        // A one-element array lets the anonymous listener hand the value back to this method.
        final Object[] found = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                found[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // The listener runs on the main looper, so the looper must be idled before found[0] is
        // read. If the read is cancelled, the result stays null.
        idle();
        return found[0];
    }

    /** How many value listeners the database holds now: those of the screens and lists still open. */
    public static int listeners() throws ReflectiveOperationException {
        // watchers is a private field read by reflection, so renaming it breaks this helper only
        // at run time.
        Field watchers = FirebaseDatabase.class.getDeclaredField("watchers");
        watchers.setAccessible(true);
        return ((List<?>) watchers.get(FirebaseDatabase.getInstance())).size();
    }

    /**
     * Arguments come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException, and
     * a non-String key throws ClassCastException. Insertion order is kept, and a repeated key
     * overwrites the earlier value.
     */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The admin side's settings that let the splash and the main screen through. */
    public static void appIsUp() {
        // Maintenance status "false" and version "1.0" are the values that let the splash go on to
        // Login.
        put("Update/Maintenance/App", map("status", "false", "message", "Upgrading"));
        put("Update/UpdateApp", map("appversion", "1.0", "changelogs", "-", "applink", "https://example.com/app", "updatedate", "01-Dec-2026"));
    }

    /** Creates an account (as Login's sign-up does) with a wallet, and signs it in. Returns its uid. */
    public static String signUp(String email, String firstname, String balance, String winnings) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // The uid is read straight after creation, so the call must have signed the account in by
        // the time it returns.
        String uid = FirebaseAuth.getInstance().getUid();
        put("Players/" + uid, map("firstname", firstname, "lastname", "Khan", "mobile", "01711111111", "email", email));
        // All wallet amounts, including balance and winnings, are written as strings.
        put("Wallet/" + uid, map("balance", balance, "withdrawableamount", winnings, "transaction", "0", "kill", "0", "amountwon", "0", "totalplayed", "0"));
        idle();
        return uid;
    }

    public static Map<String, Object> match(String title, String gametype, String matchtype, String fee, String limit) {
        // Every field a match row needs is filled in; only title, game type, match type, fee and
        // limit vary.
        return map("matchtitle", title, "matchdate", "12-Dec-2026", "matchtime", "08:00 PM", "matchwinprize", "500",
                "matchperkill", "10", "matchentryfee", fee, "matchtype", matchtype, "matchversion", "TPP",
                "matchmap", "Bermuda", "status", "upcoming", "isLive", "false", "image", "", "isResult", "false",
                "isStart", "true", "livelink", "", "gametype", gametype, "limit", limit, "totalprize", "", "grouplink", "");
    }

    /** Pulls a list to refresh: calls the refresh listener as the pull's spinner does when it ends (its animation
     *  doesn't run here), and lets the refresh run. */
    public static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // mListener is a private SwipeRefreshLayout field; if it is renamed, this fails only at
        // run time.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleFor(3000);
    }

    public static void idle() {
        // Runs only tasks already due; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent());
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // Every started screen sees the same ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // setup() takes the activity through create, start, resume and visible. The idle
        // afterwards runs the work those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked to start, as Android would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // Throws NullPointerException if from asked to start nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(target, intent);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The message of the latest toast built on the app's toast_icon_text layout. */
    public static String customToast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.message);
    }

    /** The rows a list shows, top row first. */
    public static List<View> rowsTopDown(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Child order need not match screen order, so rows are sorted by their top edge.
        rows.sort(Comparator.comparingInt(View::getTop));
        return rows;
    }

    /** The texts of the rows a list shows, a row a line, top row first. */
    public static String rowTexts(RecyclerView list) {
        List<String> lines = new ArrayList<>();
        for (View row : rowsTopDown(list)) {
            // Line breaks inside a row's texts become spaces, keeping one line per row.
            lines.add(texts(row).replace('\n', ' '));
        }
        return String.join("\n", lines);
    }

    /** The visible texts under a view, one a line. */
    public static String texts(View view) {
        List<String> lines = new ArrayList<>();
        collect(view, lines);
        return String.join("\n", lines);
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> lines) {
        // A view that is INVISIBLE or GONE hides its subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
