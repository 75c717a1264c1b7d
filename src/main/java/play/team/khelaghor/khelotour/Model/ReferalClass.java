/*
 * Holds one referral entry: date, player name, status and amount, all as strings with getter and
 * setter pairs.
 */
package play.team.khelaghor.khelotour.Model;

public class ReferalClass {
    public String ref_date,ref_playername,ref_status,ref_amount;

    public String getRef_date() {
        return ref_date;
    }

    public void setRef_date(String ref_date) {
        this.ref_date = ref_date;
    }

    public String getRef_playername() {
        return ref_playername;
    }

    public void setRef_playername(String ref_playername) {
        this.ref_playername = ref_playername;
    }

    public String getRef_status() {
        return ref_status;
    }

    public void setRef_status(String ref_status) {
        this.ref_status = ref_status;
    }

    public String getRef_amount() {
        return ref_amount;
    }

    public void setRef_amount(String ref_amount) {
        this.ref_amount = ref_amount;
    }

    /**
     * Arguments follow declaration order; the amount stays text, so any total needs parsing by the
     * caller.
     */
    public ReferalClass(String ref_date, String ref_playername, String ref_status, String ref_amount) {
        this.ref_date = ref_date;
        this.ref_playername = ref_playername;
        this.ref_status = ref_status;
        this.ref_amount = ref_amount;
    }

    /**
     * The empty constructor leaves all four fields null so a mapper can fill them.
     */
    public ReferalClass() {
    }
}
