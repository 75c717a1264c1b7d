/*
 * Holds payment instruction text and three account number strings, one for each payment-method
 * field, readable through getters.
 */
package play.team.khelaghor.khelotour.Model;

public class PaymentInstruction {

    /**
     * Numbers are kept as strings, so leading zeros and separators survive exactly as stored.
     */
    public String instruction,bkashnumber,rocketnumber,nagadnumber;

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getBkashnumber() {
        return bkashnumber;
    }

    public void setBkashnumber(String bkashnumber) {
        this.bkashnumber = bkashnumber;
    }

    public String getRocketnumber() {
        return rocketnumber;
    }

    public void setRocketnumber(String rocketnumber) {
        this.rocketnumber = rocketnumber;
    }

    public String getNagadnumber() {
        return nagadnumber;
    }

    public void setNagadnumber(String nagadnumber) {
        this.nagadnumber = nagadnumber;
    }

    /**
     * Arguments follow declaration order: instruction first, then the three numbers.
     */
    public PaymentInstruction(String instruction, String bkashnumber, String rocketnumber, String nagadnumber) {
        this.instruction = instruction;
        this.bkashnumber = bkashnumber;
        this.rocketnumber = rocketnumber;
        this.nagadnumber = nagadnumber;
    }

    /**
     * Leaves all four fields null until setters or a mapper fill them.
     */
    public PaymentInstruction() {
    }
}
