/*
 * Holds one static, mutable message string that any class can read or overwrite.
 */
package play.team.khelaghor.khelotour.Config;

public class Config {

    public static String message;
}
