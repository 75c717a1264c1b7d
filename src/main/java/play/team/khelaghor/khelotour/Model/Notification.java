/*
 * Holds a title and body set by the constructor; Sender wraps it together with a target.
 */
package play.team.khelaghor.khelotour.Model;

public class Notification {

    public String title,body;

    public Notification(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
