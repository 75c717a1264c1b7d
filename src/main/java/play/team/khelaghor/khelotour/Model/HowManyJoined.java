/*
 * Holds one joined value as a string, with an empty constructor and an accessor pair for data
 * mapping.
 */
package play.team.khelaghor.khelotour.Model;

public class HowManyJoined {
    public String joined;

    public HowManyJoined() {
    }

    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

    public HowManyJoined(String joined) {
        this.joined = joined;
    }
}
