/*
 * Drives the home screen's my-contests pages under Robolectric. Each test signs up a user, seeds
 * database paths through TestData, starts MainActivity with its view pager on one page, then finds
 * a row in that page's recycler by title and taps it. The assertions check which matches each page
 * lists, the row labels, and the intent extras or toast a tap produces. Call the helpers in order:
 * home first, then page, which reads the fragments the started activity created, then row, which
 * reads children of the laid-out list.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import play.team.khelaghor.khelotour.Activity.ResultSingleView;
import play.team.khelaghor.khelotour.MyContestFragment.PlayedFragment;
import play.team.khelaghor.khelotour.MyContestFragment.UpcomingFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyContestsTest {

    /**
     * Pager positions for home: the upcoming page is item 1 and the played page is item 2.
     */
    private static final int UPCOMING = 1;
    private static final int PLAYED = 2;

    @Test
    public void upcomingListsJoinedUpcomingMatchesAndATapOpensTheMatch() throws Exception {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        TestData.put("Match/m1", TestData.match("Evening Cup", "FREEFIRE", "Solo", "20", "48"));
        TestData.put("FFParticipants/m1/joined", "1");
        // The rules record supplies the Free Fire rules text that the opened match screen is
        // expected to show.
        TestData.put("Rules/01", TestData.map("rules", "CS rules", "ffrules", "Free Fire rules", "ludorules", "Ludo rules"));
        TestData.put("MyMatches/" + uid + "/m1", TestData.match("Evening Cup", "FREEFIRE", "Solo", "20", "48"));
        // A completed entry under the same user, which the upcoming list must leave out.
        TestData.put("MyMatches/" + uid + "/m0", played("Old Cup"));

        MainActivity main = home(UPCOMING);
        View list = page(main, UpcomingFragment.class).findViewById(R.id.mycontestRecycler);
        assertFalse(TestData.texts(list).contains("Old Cup"));
        View row = row(list, "Evening Cup");
        assertEquals("Upcoming", ((TextView) row.findViewById(R.id.join_button)).getText().toString());
        row.performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchSingleView.class.getName(), opened.getComponent().getClassName());
        assertEquals("m1", opened.getStringExtra("CurrentMatch"));
        assertEquals("FREEFIRE", opened.getStringExtra("GameType"));
        assertEquals("48", opened.getStringExtra("limit"));
        // Starting the match screen from the captured intent proves its extras are enough to show
        // the title and rules.
        String shown = TestData.texts(TestData.start(MatchSingleView.class, opened));
        assertTrue(shown, shown.contains("Evening Cup") && shown.contains("Free Fire rules"));
    }

    @Test
    public void aLiveUpcomingMatchShowsGoingOn() {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Map<String, Object> live = TestData.match("Evening Cup", "FREEFIRE", "Solo", "20", "48");
        // Only the Match copy is marked live while the MyMatches entry stays plain, so the
        // going-on state has to come from the Match record.
        live.put("isLive", "true");
        TestData.put("Match/m1", live);
        TestData.put("MyMatches/" + uid + "/m1", TestData.match("Evening Cup", "FREEFIRE", "Solo", "20", "48"));

        MainActivity main = home(UPCOMING);
        View row = row(page(main, UpcomingFragment.class).findViewById(R.id.mycontestRecycler), "Evening Cup");
        assertEquals("GOING ON", ((TextView) row.findViewById(R.id.ongoing_button)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.join_button).getVisibility());
        row.performClick();

        assertEquals("Match is Going on Please wait...", ShadowToast.getTextOfLatestToast());
        // A live match shows a toast instead of starting any screen, so no intent is queued.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void playedListsTheLastFiveCompletedMatchesAndATapOpensTheResult() throws Exception {
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // Six completed entries, c1 to c6, are seeded against a list expected to hold five, so the
        // cap is actually exercised.
        for (int i = 1; i <= 6; i++) {
            TestData.put("MyMatches/" + uid + "/c" + i, played("Cup " + i));
        }
        // An upcoming entry, which the played list must not show.
        TestData.put("MyMatches/" + uid + "/u1", TestData.match("Next Cup", "FREEFIRE", "Solo", "20", "48"));
        // Only c6 also gets a Match record, and it is the row tapped below, whose result screen
        // must show its title.
        TestData.put("Match/c6", TestData.match("Cup 6", "FREEFIRE", "Solo", "20", "48"));

        MainActivity main = home(PLAYED);
        RecyclerView list = page(main, PlayedFragment.class).findViewById(R.id.mycontestRecycler);
        // Five rows out of six completed entries plus one upcoming entry.
        assertEquals(5, list.getAdapter().getItemCount());
        assertFalse(TestData.texts(list).contains("Next Cup"));
        View row = row(list, "Cup 6");
        assertEquals("Completed", ((TextView) row.findViewById(R.id.join_button)).getText().toString());
        row.performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultSingleView.class.getName(), opened.getComponent().getClassName());
        assertEquals("c6", opened.getStringExtra("CurrentMatch"));
        assertEquals("FREEFIRE", opened.getStringExtra("Type"));
        String shown = TestData.texts(TestData.start(ResultSingleView.class, opened));
        assertTrue(shown, shown.contains("Cup 6") && shown.contains("BOOYAH"));
    }

    @Test
    public void withoutMatchesBothPagesSayNoMatchesFound() {
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");

        // Opening on the played page must still have created the upcoming fragment, because page
        // throws if either is missing.
        MainActivity main = home(PLAYED);

        for (View page : new View[] {page(main, UpcomingFragment.class), page(main, PlayedFragment.class)}) {
            assertEquals(View.VISIBLE, page.findViewById(R.id.no_matches_found).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.mycontestRecycler).getVisibility());
        }
    }

    private static Map<String, Object> played(String title) {
        Map<String, Object> match = TestData.match(title, "FREEFIRE", "Solo", "20", "48");
        match.put("status", "completed");
        return match;
    }

    /**
     * The app is marked up before the activity starts, and idling after the page switch lets
     * fragments load and deliver data before the test reads views.
     */
    private static MainActivity home(int page) {
        TestData.appIsUp();
        MainActivity main = TestData.start(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.home_viewpager)).setCurrentItem(page);
        TestData.idle();
        return main;
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // Pages are child fragments of the fragment tagged Home. The first child of the requested
        // class wins, and an AssertionError naming the class is thrown if there is none.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("Home");
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return child.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The list must be a RecyclerView and titles must match exactly. On failure the message
     * includes every text in the list to help trace what was shown instead.
     */
    private static View row(View list, String title) {
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.match_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + TestData.texts(list));
    }
}
