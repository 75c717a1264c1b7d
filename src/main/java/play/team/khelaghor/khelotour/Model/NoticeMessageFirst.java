/*
 * Holds one notice text in mynotice, set through the constructor or setter and read through
 * getMynotice.
 */
package play.team.khelaghor.khelotour.Model;

public class NoticeMessageFirst {
    public String mynotice;

    public NoticeMessageFirst() {
    }

    public NoticeMessageFirst(String mynotice) {
        this.mynotice = mynotice;
    }

    public String getMynotice() {
        return mynotice;
    }

    public void setMynotice(String mynotice) {
        this.mynotice = mynotice;
    }
}
