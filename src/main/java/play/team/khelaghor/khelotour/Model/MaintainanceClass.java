/*
 * Pairs a status string with a message string, exposed both as public fields and through getters.
 */
package play.team.khelaghor.khelotour.Model;

public class MaintainanceClass {

    public String status,message;

    public MaintainanceClass() {
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
