/*
 * Holds three account status strings, one for each payment-method field, with public getters,
 * setters and an empty constructor for data mapping.
 */
package play.team.khelaghor.khelotour.Model;

public class MoneyAcountStatusClass {
    public String bkashstatus;
    public String rocketstatus;
    public String nagadstatus;

    public MoneyAcountStatusClass() {
    }

    public String getBkashstatus() {
        return bkashstatus;
    }

    public void setBkashstatus(String bkashstatus) {
        this.bkashstatus = bkashstatus;
    }

    public String getRocketstatus() {
        return rocketstatus;
    }

    public void setRocketstatus(String rocketstatus) {
        this.rocketstatus = rocketstatus;
    }

    public String getNagadstatus() {
        return nagadstatus;
    }

    public void setNagadstatus(String nagadstatus) {
        this.nagadstatus = nagadstatus;
    }

    /**
     * Arguments map in the order the fields are declared and are stored as given, with no check on
     * their content.
     */
    public MoneyAcountStatusClass(String bkashstatus, String rocketstatus, String nagadstatus) {
        this.bkashstatus = bkashstatus;
        this.rocketstatus = rocketstatus;
        this.nagadstatus = nagadstatus;
    }
}
