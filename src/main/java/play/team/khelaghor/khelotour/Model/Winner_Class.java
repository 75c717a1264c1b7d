/*
 * Holds one winner's player name, winnings and kills, all as strings, with getters and no setters.
 */
package play.team.khelaghor.khelotour.Model;

public class Winner_Class {

    public String playername,winning,kills;

    public Winner_Class() {
    }

    public String getPlayername() {
        return playername;
    }

    public String getWinning() {
        return winning;
    }

    public String getKills() {
        return kills;
    }
}
