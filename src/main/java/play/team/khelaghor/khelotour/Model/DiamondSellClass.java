/*
 * Holds a single text string, read through getText, with an empty constructor.
 */
package play.team.khelaghor.khelotour.Model;

public class DiamondSellClass {

    public String text;

    public DiamondSellClass() {
    }

    public String getText() {
        return text;
    }
}
