/*
 * Declares no fields or methods, only a public no-argument constructor.
 */
package play.team.khelaghor.khelotour.Model;

public class SquadTeamClass {

    public SquadTeamClass() {
    }
}
