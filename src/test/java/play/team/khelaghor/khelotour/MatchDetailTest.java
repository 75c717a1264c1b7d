/*
 * Robolectric tests of MatchSingleView, the detail screen for one match opened with CurrentMatch,
 * MatchType, GameType and limit extras. addMatch seeds the match, its joined count and the rules
 * entry for all three games. open starts the screen with those extras. Tests then check the shown
 * fields, which rules text follows the game type, the participant rows, the join button's text and
 * state, the room dialog for a joined player, and that listeners neither pile up on data changes
 * nor outlive the activity.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.team.khelaghor.khelotour.TestData.text;
import static play.team.khelaghor.khelotour.TestData.rowTexts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import play.team.khelaghor.khelotour.Activity.RulesActivity;

/**
 * The h2000dp qualifier gives a 2000dp-tall screen, so the detail's views and list rows fit
 * without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MatchDetailTest {

    /**
     * CS_RULES, FF_RULES and LUDO_RULES are stored wrapped in <p> tags; tests compare the rendered
     * text after trim.
     */
    private static final String CS_RULES = "Clash Squad rules: no hacks.";
    private static final String FF_RULES = "Free Fire rules: join on time.";
    private static final String LUDO_RULES = "Ludo rules: share the code only with your opponent.";

    /**
     * Seeds two participants and checks each formatted field. The prizes and fee carry the ৳ sign.
     * The shimmer is hidden, the FREEFIRE rules are shown, and the participant loader is gone once
     * the rows are filled.
     */
    @Test
    public void showsTheMatchItsGameRulesAndTheParticipantsInJoinOrder() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("m1", "FREEFIRE", "2");
        TestData.put("Participants/m1/u1", participant("Rahim", 48));
        TestData.put("Participants/m1/u2", participant("Karim", 47));

        MatchSingleView detail = open("m1", "FREEFIRE");

        assertEquals("Evening Solo", text(detail, R.id.ms_match_title));
        assertEquals("12-Dec-2026 at 08:00 PM", text(detail, R.id.ms_time_date));
        assertEquals("৳500", text(detail, R.id.ms_winningprize));
        assertEquals("৳10", text(detail, R.id.ms_perkill));
        assertEquals("৳20", text(detail, R.id.ms_entryfee));
        assertEquals("Solo", text(detail, R.id.ms_type));
        assertEquals("TPP", text(detail, R.id.ms_version));
        assertEquals("Bermuda", text(detail, R.id.ms_map));
        assertEquals(View.GONE, detail.findViewById(R.id.matchAboutShimmer).getVisibility());
        assertEquals(FF_RULES, text(detail, R.id.htmlView).trim());
        // Rows are numbered from 1 in the order u1 and u2 were added, as rowTexts joins them top
        // to bottom with newlines.
        assertEquals("1 Rahim\n2 Karim", rowTexts(detail.findViewById(R.id.participants_recycler)));
        assertEquals(View.GONE, detail.findViewById(R.id.load_participants).getVisibility());
    }

    /**
     * The rules text follows GameType: CS shows the rules field, Ludo shows ludorules, and
     * TOURNAMENT falls back to the FREEFIRE rules.
     */
    @Test
    public void rulesShownFollowTheGameType() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("m1", "CS", "0");

        assertEquals(CS_RULES, text(open("m1", "CS"), R.id.htmlView).trim());
        assertEquals(LUDO_RULES, text(open("m1", "Ludo"), R.id.htmlView).trim());
        assertEquals(FF_RULES, text(open("m1", "TOURNAMENT"), R.id.htmlView).trim());
    }

    /**
     * With joined "0" the screen toasts that no players are registered. Join stays enabled and
     * starts Joining_Match with the match id, fee, type, game and the limit taken from the extras.
     */
    @Test
    public void joinNowOpensJoiningMatchAndAnEmptyMatchSaysNoPlayersYet() {
        TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("m1", "FREEFIRE", "0");

        MatchSingleView detail = open("m1", "FREEFIRE");
        assertEquals("No players are registered yet", ShadowToast.getTextOfLatestToast());
        Button join = detail.findViewById(R.id.join_now_button);
        assertTrue(join.isEnabled());
        join.performClick();

        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Joining_Match.class.getName(), intent.getComponent().getClassName());
        assertEquals("m1", intent.getStringExtra("ID"));
        assertEquals("20", intent.getStringExtra("EntryFee"));
        assertEquals("Solo", intent.getStringExtra("MatchType"));
        assertEquals("FREEFIRE", intent.getStringExtra("GameType"));
        assertEquals("4", intent.getStringExtra("limit"));
    }

    /**
     * A player listed under MyMatches for m1 sees the button disabled as "ALREADY JOINED". A room
     * stored under Match/m1/ROOMID/room opens a dialog with its id and password. The dialog's
     * play_cancel button opens RulesActivity, which shows the CS rules text.
     */
    @Test
    public void joinedPlayerGetsTheRoomDialogWhoseRulesButtonOpensTheRules() throws Exception {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("m1", "FREEFIRE", "1");
        TestData.put("MyMatches/" + uid + "/m1/matchtitle", "Evening Solo");
        TestData.put("Match/m1/ROOMID/room", TestData.map("roomid", "778899", "roompass", "kk12"));

        MatchSingleView detail = open("m1", "FREEFIRE");

        assertJoinButton(detail, "ALREADY JOINED");
        Dialog room = ShadowDialog.getLatestDialog();
        assertTrue(room.isShowing());
        assertEquals("778899", ((TextView) room.findViewById(R.id.room_id)).getText().toString());
        assertEquals("kk12", ((TextView) room.findViewById(R.id.room_password)).getText().toString());
        room.findViewById(R.id.play_cancel).performClick();

        // TestData.next returns the activity started from detail, so its class and rules view can
        // be checked.
        Activity rules = TestData.next(detail);
        assertEquals(RulesActivity.class, rules.getClass());
        assertEquals(CS_RULES, text(rules, R.id.rules_view).trim());
    }

    /**
     * Joined but with no ROOMID entry: the button still reads "ALREADY JOINED", but no dialog is
     * shown at all.
     */
    @Test
    public void joinedPlayerWithoutARoomGetsNoDialog() {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("m1", "FREEFIRE", "1");
        TestData.put("MyMatches/" + uid + "/m1/matchtitle", "Evening Solo");

        MatchSingleView detail = open("m1", "FREEFIRE");

        assertJoinButton(detail, "ALREADY JOINED");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * joined equals the limit of 4, so the match is full. The joined player's button reads
     * "Already Joined", in a different case from the not-full text. A second sign-up, with no
     * MyMatches entry, sees "MATCH IS FULL". Match m2 with isStart "false" reads "CLOSED".
     */
    @Test
    public void fullMatchSaysAlreadyJoinedToItsPlayerAndMatchIsFullToOthersAndAClosedOneSaysClosed() {
        String joined = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("m1", "FREEFIRE", "4");
        TestData.put("MyMatches/" + joined + "/m1/matchtitle", "Evening Solo");
        assertJoinButton(open("m1", "FREEFIRE"), "Already Joined");

        TestData.signUp("karim@example.com", "Karim", "100", "0");
        assertJoinButton(open("m1", "FREEFIRE"), "MATCH IS FULL");

        addMatch("m2", "FREEFIRE", "1");
        TestData.put("Match/m2/isStart", "false");
        assertJoinButton(open("m2", "FREEFIRE"), "CLOSED");
    }

    /**
     * Stores a match with fee "20" and limit "4", its joined count as a string, and one Rules/01
     * entry holding all three games' rules.
     */
    private static void addMatch(String id, String gametype, String joined) {
        TestData.put("Match/" + id, TestData.match("Evening Solo", gametype, "Solo", "20", "4"));
        TestData.put("FFParticipants/" + id + "/joined", joined);
        TestData.put("Rules/01", TestData.map("rules", "<p>" + CS_RULES + "</p>", "ffrules", "<p>" + FF_RULES + "</p>",
                "ludorules", "<p>" + LUDO_RULES + "</p>"));
    }

    /**
     * Starts the detail with MatchType "Solo" and limit "4", the same values addMatch stores, so
     * extras and stored data agree.
     */
    private static MatchSingleView open(String id, String gametype) {
        return TestData.start(MatchSingleView.class, new Intent().putExtra("CurrentMatch", id)
                .putExtra("MatchType", "Solo").putExtra("GameType", gametype).putExtra("limit", "4"));
    }

    /**
     * Builds a participant record whose fields are strings, except updated_position, which is
     * stored as a long.
     */
    private static Map<String, Object> participant(String playerId, long updatedPosition) {
        Map<String, Object> participant = TestData.map("player_id", playerId, "payment", "20", "player_uid", "uid-" + playerId,
                "kill", "0", "amountwon", "0", "position", "90", "date", "12-Dec-2026", "time", "07:00:00 PM",
                "slot_position", "001");
        participant.put("updated_position", updatedPosition);
        return participant;
    }

    /**
     * A join button in any of these states must show the given text and be disabled.
     */
    private static void assertJoinButton(MatchSingleView detail, String text) {
        Button join = detail.findViewById(R.id.join_now_button);
        assertEquals(text, join.getText().toString());
        assertFalse(join.isEnabled());
    }

    /**
     * Changing the joined count twice must not add listeners. A MyMatches status change must show
     * exactly one more dialog without adding listeners. Destroying the activity must bring the
     * count back to the value taken before it was built.
     */
    @Test
    public void joinedCountAndEntryChangesAddNoListenersNorRepeatedDialogsAndClosingRemovesThem() throws Exception {
        String uid = TestData.signUp("rafi@example.com", "Rafi", "100", "0");
        addMatch("m1", "FREEFIRE", "1");
        TestData.put("Participants/m1/" + uid, participant("Rafi", 48));
        TestData.put("MyMatches/" + uid + "/m1/matchtitle", "Evening Solo");
        TestData.put("Match/m1/ROOMID/room", TestData.map("roomid", "778899", "roompass", "kk12"));
        // before is read before the activity exists, so the final check covers every listener the
        // activity added.
        int before = TestData.listeners();
        ActivityController<MatchSingleView> controller = Robolectric.buildActivity(MatchSingleView.class, new Intent()
                .putExtra("CurrentMatch", "m1").putExtra("MatchType", "Solo").putExtra("GameType", "FREEFIRE")
                .putExtra("limit", "4")).setup();
        TestData.idle();
        int open = TestData.listeners();

        TestData.put("FFParticipants/m1/joined", "2");
        TestData.idle();
        TestData.put("FFParticipants/m1/joined", "3");
        TestData.idle();
        assertEquals(open, TestData.listeners());
        int dialogs = ShadowDialog.getShownDialogs().size();
        TestData.put("MyMatches/" + uid + "/m1/status", "upcoming");
        TestData.idle();
        // dialogs + 1: the status change shows exactly one more dialog.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(open, TestData.listeners());

        controller.destroy();
        assertEquals(before, TestData.listeners());
    }

}
