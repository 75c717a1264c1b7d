/*
 * Holds one id string, exposed as a public field and through getId.
 */
package play.team.khelaghor.khelotour.Model;

public class TokenID {

    public String id;

    public TokenID() {
    }

    public String getId() {
        return id;
    }
}
