/*
 * Request body for ApiService.sendNotification: a Notification plus the to string, which Gson
 * serialises under these field names.
 */
package play.team.khelaghor.khelotour.Model;

public class Sender {

    public Notification notification;
    public String to;

    public Sender(Notification notification, String to) {
        this.notification = notification;
        this.to = to;
    }
}
