/*
 * Describes one participant in a match: player id and uid, payment, kills, amount won, position,
 * date, time and slot position as strings, plus updated_position as an int. The empty constructor
 * and the public getter and setter pairs fit how Firebase Realtime Database maps a node onto a
 * class.
 */
package play.team.khelaghor.khelotour.Model;

public class Participants_Class {
    public String player_id;
    public String payment;
    public String player_uid;
    public String kill;
    public String amountwon,position,date,time;
    public String slot_position;
    /**
     * The only numeric field: after the empty constructor it is 0 rather than null, so an unset
     * value looks the same as a real 0.
     */
    public int updated_position;



    /**
     * Ten arguments in declaration order; position and slot_position are strings while
     * updated_position is an int.
     */
    public Participants_Class(String player_id, String payment, String player_uid, String kill, String amountwon, String position, String date, String time, String slot_position, int updated_position) {
        this.player_id = player_id;
        this.payment = payment;
        this.player_uid = player_uid;
        this.kill = kill;
        this.amountwon = amountwon;
        this.position = position;
        this.date = date;
        this.time = time;
        this.slot_position = slot_position;
        this.updated_position = updated_position;
    }


    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPlayer_uid() {
        return player_uid;
    }

    public void setPlayer_uid(String player_uid) {
        this.player_uid = player_uid;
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSlot_position() {
        return slot_position;
    }

    public void setSlot_position(String slot_position) {
        this.slot_position = slot_position;
    }

    public int getUpdated_position() {
        return updated_position;
    }

    public void setUpdated_position(int updated_position) {
        this.updated_position = updated_position;
    }

    /**
     * Leaves every String null and updated_position at 0 until setters or a mapper fill them.
     */
    public Participants_Class() {
    }
}
