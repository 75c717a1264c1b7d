/*
 * Holds a roomid and roompass string pair, both public and readable through getters.
 */
package play.team.khelaghor.khelotour.Model;

public class RoomClass {

    public String roomid,roompass;

    public RoomClass() {
    }

    public String getRoomid() {
        return roomid;
    }

    public String getRoompass() {
        return roompass;
    }
}
