/*
 * Holds one player's figures for a single match as seven strings: id, title, kill count, amount
 * won, date, time and payment. Numbers stay text, so any sum or comparison needs parsing by the
 * caller. An empty constructor plus a public getter and setter for each field is the shape
 * Firebase Realtime Database needs to map a node onto this class.
 */
package play.team.khelaghor.khelotour.Model;

public class MatchStatistics_Class {
    public String pubg_id;
    public String matchtitle;
    public String kill;
    public String amountwon;
    public String matchdate;
    public String matchtime;
    public String payment;

    /**
     * Arguments follow the order in which the fields are declared; all seven are stored as given,
     * with no checks.
     */
    public MatchStatistics_Class(String pubg_id, String matchtitle, String kill, String amountwon, String matchdate, String matchtime, String payment) {
        this.pubg_id = pubg_id;
        this.matchtitle = matchtitle;
        this.kill = kill;
        this.amountwon = amountwon;
        this.matchdate = matchdate;
        this.matchtime = matchtime;
        this.payment = payment;
    }

    /**
     * Leaves all fields null, for mappers that construct first and assign fields afterwards.
     */
    public MatchStatistics_Class() {
    }

    public String getPubg_id() {
        return pubg_id;
    }

    public void setPubg_id(String pubg_id) {
        this.pubg_id = pubg_id;
    }

    public String getMatchtitle() {
        return matchtitle;
    }

    public void setMatchtitle(String matchtitle) {
        this.matchtitle = matchtitle;
    }

    public String getKill() {
        return kill;
    }

    public void setKill(String kill) {
        this.kill = kill;
    }

    public String getAmountwon() {
        return amountwon;
    }

    public void setAmountwon(String amountwon) {
        this.amountwon = amountwon;
    }

    public String getMatchdate() {
        return matchdate;
    }

    public void setMatchdate(String matchdate) {
        this.matchdate = matchdate;
    }

    public String getMatchtime() {
        return matchtime;
    }

    public void setMatchtime(String matchtime) {
        this.matchtime = matchtime;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }
}
