/*
 * Carries one int field, success, as the result type of ApiService.sendNotification.
 */
package play.team.khelaghor.khelotour.Model;

public class MyResponse {

    public int success;
}
