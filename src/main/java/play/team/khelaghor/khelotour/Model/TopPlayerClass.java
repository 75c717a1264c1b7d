/*
 * Holds a player name and the amount won, both kept as strings rather than numbers.
 */
package play.team.khelaghor.khelotour.Model;

public class TopPlayerClass {

    public String playername,amountwon;

    public TopPlayerClass() {
    }

    public String getPlayername() {
        return playername;
    }

    public String getAmountwon() {
        return amountwon;
    }
}
