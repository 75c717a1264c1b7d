/*
 * Holds two int values, amount and claimed, each with a getter but no setter.
 */
package play.team.khelaghor.khelotour.Model;

public class PaymentClass {

    public int amount,claimed;

    public PaymentClass() {
    }

    public int getAmount() {
        return amount;
    }

    public int getClaimed() {
        return claimed;
    }
}
