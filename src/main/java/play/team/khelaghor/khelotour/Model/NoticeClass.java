/*
 * Wraps one notice message string; the empty constructor and the accessor pair suit data mapping.
 */
package play.team.khelaghor.khelotour.Model;

public class NoticeClass {
    public String noticemessage;

    public String getNoticemessage() {
        return noticemessage;
    }

    public void setNoticemessage(String noticemessage) {
        this.noticemessage = noticemessage;
    }

    public NoticeClass(String noticemessage) {
        this.noticemessage = noticemessage;
    }

    public NoticeClass() {
    }
}
