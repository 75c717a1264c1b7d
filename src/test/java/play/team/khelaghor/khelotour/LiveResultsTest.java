/*
 * Robolectric tests of the live and results tabs, reached through the main activity's bottom
 * navigation, and of the single-result screen. Each test seeds matches in TestData's database with
 * flags such as isLive or isResult, opens a tab with openTab, finds a match's card with row, and
 * checks what the card shows or what its buttons start. Several tests read TestData.listeners
 * before and after refreshes, edits, tab switches and fragment detach/attach. They require the
 * count to come back unchanged, so the lists do not stack database listeners.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.team.khelaghor.khelotour.TestData.text;
import static play.team.khelaghor.khelotour.TestData.rowTexts;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import play.team.khelaghor.khelotour.Activity.BottomPrizePool;
import play.team.khelaghor.khelotour.Activity.ResultSingleView;
import play.team.khelaghor.khelotour.Fragment.OngoinFragment;
import play.team.khelaghor.khelotour.Fragment.ResultNewFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiveResultsTest {

    /**
     * Index of the tab's child within the bottom navigation view; openTab and switchTab click that
     * child.
     */
    private static final int LIVE = 1;
    private static final int RESULTS = 3;

    @Test
    public void liveTabListsTheLiveMatchesAndSpectateOpensTheLiveLink() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Map<String, Object> live = TestData.match("Live Final", "FREEFIRE", "Solo", "20", "48");
        // Only matches flagged isLive appear on the live tab; m2 lacks the flag and must not be
        // listed.
        live.put("isLive", "true");
        live.put("livelink", "https://youtube.com/watch?v=final");
        TestData.put("Match/m1", live);
        TestData.put("Match/m2", TestData.match("Upcoming Cup", "FREEFIRE", "Solo", "20", "48"));

        MainActivity main = openTab(LIVE);

        String shown = TestData.texts(main.findViewById(R.id.content_frame));
        assertTrue(shown, shown.contains("Live Final"));
        assertFalse(shown, shown.contains("Upcoming Cup"));
        assertFalse(shown, shown.contains("No live matches"));
        // Spectate opens the match's livelink with a VIEW intent.
        row(main, R.id.live_recycler, "Live Final").findViewById(R.id.spectated_button).performClick();
        TestData.idle();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://youtube.com/watch?v=final", opened.getDataString());
    }

    @Test
    public void spectateWithoutLiveLinkOpensTheRulesYoutubeLink() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // With no livelink on the match, spectate falls back to the youtubelink stored under
        // Rules/03.
        TestData.put("Rules/03", TestData.map("youtubelink", "https://www.youtube.com/@khelotour"));
        Map<String, Object> live = TestData.match("Live Final", "FREEFIRE", "Solo", "20", "48");
        live.put("isLive", "true");
        TestData.put("Match/m1", live);

        MainActivity main = openTab(LIVE);
        row(main, R.id.live_recycler, "Live Final").findViewById(R.id.spectated_button).performClick();
        TestData.idle();

        assertEquals("https://www.youtube.com/@khelotour", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void prizeDetailsOfALiveMatchOpenThePrizePoolSheet() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Map<String, Object> live = TestData.match("Live Final", "FREEFIRE", "Solo", "20", "48");
        live.put("isLive", "true");
        live.put("totalprize", "1st: 300, 2nd: 200");
        TestData.put("Match/m1", live);

        MainActivity main = openTab(LIVE);
        // The prize row is visible for a match that has totalprize, and clicking it shows the
        // bottom sheet under the tag looked up below.
        View prizeRow = row(main, R.id.live_recycler, "Live Final").findViewById(R.id.total_prize_details);
        assertEquals(View.VISIBLE, prizeRow.getVisibility());
        prizeRow.performClick();
        TestData.idle();

        BottomPrizePool sheet = (BottomPrizePool) main.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        // texts joins the sheet's strings with newlines: header, close label, match title, then
        // the prize text.
        assertEquals("PRIZE POOL\nClose\nLive Final\n1st: 300, 2nd: 200", TestData.texts(sheet.getView()));
    }

    @Test
    public void prizePoolSheetStaysWithItsTextWhenTheDeviceRotates() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Map<String, Object> live = TestData.match("Live Final", "FREEFIRE", "Solo", "20", "48");
        live.put("isLive", "true");
        live.put("totalprize", "1st: 300, 2nd: 200");
        TestData.put("Match/m1", live);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(LIVE).performClick();
        TestData.idle();
        row(main, R.id.live_recycler, "Live Final").findViewById(R.id.total_prize_details).performClick();
        TestData.idle();

        // Switching to landscape and recreating the activity must restore the sheet from the
        // fragment manager with the same text.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        TestData.idle();

        BottomPrizePool sheet = (BottomPrizePool) controller.get().getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        assertEquals("PRIZE POOL\nClose\nLive Final\n1st: 300, 2nd: 200", TestData.texts(sheet.getView()));
    }

    @Test
    public void resultOfAMatchWithNoParticipantsYetClosesTheWaitDialog() {
        // The match has no Participants node; the screen's wait dialog must still close once the
        // empty read returns.
        TestData.put("Match/r3", TestData.match("Morning Cup", "FREEFIRE", "Solo", "20", "48"));

        TestData.start(ResultSingleView.class, new Intent().putExtra("CurrentMatch", "r3").putExtra("Type", "FREEFIRE"));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void liveTabSaysNoLiveMatchesUntilAMatchGoesLive() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        TestData.put("Match/m1", TestData.match("Evening Clash", "FREEFIRE", "Solo", "20", "48"));

        MainActivity main = openTab(LIVE);
        View content = main.findViewById(R.id.content_frame);
        // With no live match, the tab shows only the empty message.
        assertEquals("No live matches", TestData.texts(content));

        // Flipping isLive on the stored match must reach the tab that is already open: the empty
        // message hides and the card appears without a refresh.
        TestData.put("Match/m1/isLive", "true");
        TestData.idle();

        assertEquals(View.GONE, content.findViewById(R.id.no_livematches_found).getVisibility());
        assertTrue(TestData.texts(content).contains("Evening Clash"));
    }

    @Test
    public void resultsTabListsResultsWithJoinedMarksAndOpensTheResult() {
        TestData.appIsUp();
        String uid = TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Map<String, Object> joined = TestData.match("Joined Final", "FREEFIRE", "Solo", "20", "48");
        joined.put("isResult", "true");
        Map<String, Object> other = TestData.match("Other Final", "LUDO", "Solo", "10", "4");
        other.put("isResult", "true");
        TestData.put("Match/r1", joined);
        TestData.put("Match/r2", other);
        TestData.put("Match/u1", TestData.match("Upcoming Cup", "FREEFIRE", "Solo", "20", "48"));
        // JOINED comes from the user's MyMatches entry for the match; r2 has no entry and shows
        // NOT JOINED.
        TestData.put("MyMatches/" + uid + "/r1/status", "completed");

        MainActivity main = openTab(RESULTS);

        assertFalse(TestData.texts(main.findViewById(R.id.content_frame)).contains("Upcoming Cup"));
        View joinedRow = row(main, R.id.resultRecycler, "Joined Final");
        assertEquals("JOINED", text(joinedRow, R.id.result_joined));
        assertEquals("NOT JOINED", text(row(main, R.id.resultRecycler, "Other Final"), R.id.result_joined));
        // Clicking a card opens ResultSingleView with the match id and its game type as extras.
        joinedRow.findViewById(R.id.matchLayoutMain).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultSingleView.class.getName(), opened.getComponent().getClassName());
        assertEquals("r1", opened.getStringExtra("CurrentMatch"));
        assertEquals("FREEFIRE", opened.getStringExtra("Type"));
    }

    @Test
    public void resultShowsTheMatchWinnersFullResultAndNotice() {
        TestData.put("Match/r1", TestData.match("Joined Final", "FREEFIRE", "Solo", "20", "48"));
        TestData.put("Match/r1/Winner/w1", TestData.map("playername", "Rahim", "winning", "300", "kills", "9"));
        TestData.put("Match/r1/Winner/w2", TestData.map("playername", "Karim", "winning", "150", "kills", "4"));
        TestData.put("Match/r1/Notice/Board/noticemessage", "Prizes are paid within a day");
        // Participants are stored out of position order (p1 is in second place), yet the full
        // result must list them sorted by position 1, 2, 3.
        TestData.put("Participants/r1/p1", participant("Karim", "2", "4", "150"));
        TestData.put("Participants/r1/p2", participant("Rahim", "1", "9", "300"));
        TestData.put("Participants/r1/p3", participant("Sumon", "3", "1", "0"));

        ResultSingleView result = TestData.start(ResultSingleView.class, new Intent()
                .putExtra("CurrentMatch", "r1").putExtra("Type", "FREEFIRE"));

        assertTrue(TestData.texts(result).contains("Joined Final\nOrganized on 12-Dec-2026 at 08:00 PM\nWIN PRIZE\n৳500\n"
                + "PER KILL\n৳10\nENTRY FEE\n৳20\nPrizes are paid within a day\nBOOYAH"));
        // Each row reads position, name, kills and winnings; the winner list holds only the two
        // Winner entries.
        assertEquals("1 Rahim 9 ৳300\n2 Karim 4 ৳150", rowTexts(result.findViewById(R.id.winner_Recycler)));
        assertEquals("1 Rahim 9 ৳300\n2 Karim 4 ৳150\n3 Sumon 1 ৳0", rowTexts(result.findViewById(R.id.result_Recycler)));
    }

    @Test
    public void resultOfAnotherGameHasTheChickenDinnerSloganAndNoNotice() {
        // A LUDO match gets the other slogan and, having no notice, a hidden notice layout.
        TestData.put("Match/r2", TestData.match("Ludo Night", "LUDO", "Solo", "10", "4"));

        ResultSingleView result = TestData.start(ResultSingleView.class, new Intent()
                .putExtra("CurrentMatch", "r2").putExtra("Type", "LUDO"));

        assertEquals("WINNER WINNER CHICKEN DINNER", text(result.getWindow().getDecorView(), R.id.win_slogan));
        assertEquals(View.GONE, result.findViewById(R.id.noticelayout).getVisibility());
    }

    /**
     * Starts MainActivity, clicks the given bottom-navigation child, and settles the callbacks so
     * the tab's list fills.
     */
    private static MainActivity openTab(int tab) {
        MainActivity main = TestData.start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tab).performClick();
        TestData.idle();
        return main;
    }

    /**
     * Walks the attached children of the recycler inside content_frame and returns the first whose
     * match_title equals the title; if none matches, it fails with the texts it did see.
     */
    private static View row(MainActivity main, int recycler, String title) {
        RecyclerView list = main.findViewById(R.id.content_frame).findViewById(recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(text(row, R.id.match_title))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + TestData.texts(list));
    }



    /**
     * Builds a participant entry with string fields; updated_position repeats position as a long,
     * and Integer.parseInt throws for a non-numeric position.
     */
    private static Map<String, Object> participant(String playerId, String position, String kill, String amountWon) {
        Map<String, Object> participant = TestData.map("player_id", playerId, "payment", "20", "player_uid", "uid-" + playerId,
                "kill", kill, "amountwon", amountWon, "position", position, "date", "12-Dec-2026", "time", "09:00 PM",
                "slot_position", position);
        participant.put("updated_position", (long) Integer.parseInt(position));
        return participant;
    }

    @Test
    public void ludoOngoingAndResultListsFollowTheirMatchesWithoutPilingUpListeners() throws Exception {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        // The game type is written as "Ludo" here, matching the argument given to newInstance.
        Map<String, Object> match = TestData.match("Ludo Final", "Ludo", "Solo", "20", "4");
        match.put("isLive", "true");
        match.put("isResult", "true");
        TestData.put("Match/l1", match);
        MainActivity main = TestData.start(MainActivity.class);

        // Each fragment is shown in turn in content_frame; once settled, its listener count
        // becomes the baseline.
        for (Fragment list : new Fragment[] {OngoinFragment.newInstance("Ludo", "true"), ResultNewFragment.newInstance("Ludo", "true")}) {
            main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, list).commitNow();
            TestData.idle();
            int open = TestData.listeners();

            // Two edits to matchtime must update the card without adding listeners; the shown time
            // comes from the second edit.
            TestData.put("Match/l1/matchtime", "09:00 PM");
            TestData.idle();
            TestData.put("Match/l1/matchtime", "10:00 PM");
            TestData.idle();
            assertEquals(open, TestData.listeners());
            String shown = TestData.texts(list.getView());
            assertTrue(shown, shown.contains("Time: 12-Dec-2026 at 10:00 PM"));

            // Detach then attach rebuilds the fragment's view; listeners must be released and
            // re-added one for one, leaving the count unchanged.
            main.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
            TestData.idle();
            assertEquals(open, TestData.listeners());
        }
    }

    @Test
    public void liveTabHoldsNoMoreListenersAfterARefreshAnEditOrAReturn() throws Exception {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Map<String, Object> live = TestData.match("Live Final", "FREEFIRE", "Solo", "20", "48");
        live.put("isLive", "true");
        TestData.put("Match/m1", live);

        MainActivity main = openTab(LIVE);
        int listening = TestData.listeners();
        // A pull-to-refresh must replace the listeners, not add to them.
        TestData.pull((SwipeRefreshLayout) main.findViewById(R.id.live_swipe));
        assertEquals(listening, TestData.listeners());
        TestData.put("Match/m1/matchtime", "09:30 PM");
        TestData.idle();
        assertEquals(listening, TestData.listeners());
        assertTrue(TestData.texts(main.findViewById(R.id.content_frame)).contains("09:30 PM"));

        // Leaving the tab and coming back must also leave the count at its first value.
        switchTab(main, RESULTS);
        switchTab(main, LIVE);
        assertEquals(listening, TestData.listeners());
    }

    @Test
    public void resultsTabHoldsNoMoreListenersAfterARefreshAnEditOrAReturn() throws Exception {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        Map<String, Object> result = TestData.match("Joined Final", "FREEFIRE", "Solo", "20", "48");
        result.put("isResult", "true");
        TestData.put("Match/r1", result);

        MainActivity main = openTab(RESULTS);
        int listening = TestData.listeners();
        // The same sequence as the live-tab test, run on the results list and its own refresh
        // view.
        TestData.pull((SwipeRefreshLayout) main.findViewById(R.id.result_swipe));
        assertEquals(listening, TestData.listeners());
        TestData.put("Match/r1/matchtime", "09:30 PM");
        TestData.idle();
        assertEquals(listening, TestData.listeners());
        assertTrue(TestData.texts(main.findViewById(R.id.content_frame)).contains("09:30 PM"));

        switchTab(main, LIVE);
        switchTab(main, RESULTS);
        assertEquals(listening, TestData.listeners());
    }

    /**
     * Clicks a bottom-navigation child and settles the callbacks; like openTab, but on an activity
     * that is already running.
     */
    private static void switchTab(MainActivity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tab).performClick();
        TestData.idle();
    }
}
