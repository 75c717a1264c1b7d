/*
 * Pairs a user id with an invite code string; both are set through the constructor or setters and
 * start null with the empty constructor.
 */
package play.team.khelaghor.khelotour.Model;

public class ReferDataClass {
    public String uid,invitecode;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public ReferDataClass(String uid, String invitecode) {
        this.uid = uid;
        this.invitecode = invitecode;
    }

    public ReferDataClass() {
    }
}
