/*
 * Holds one string, dev, with a no-argument constructor and a getter.
 */
package play.team.khelaghor.khelotour.Model;

public class DevClass {

    public String dev;

    public DevClass() {
    }

    public String getDev() {
        return dev;
    }
}
