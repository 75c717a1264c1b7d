/*
 * Holds one message_id string in a public field; only code in this package can use the class.
 */
package play.team.khelaghor.khelotour.Model;

class Result {

    public String message_id;

}
