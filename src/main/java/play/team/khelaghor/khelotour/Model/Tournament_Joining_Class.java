/*
 * Records one team's entry for a tournament: a team name plus a name and an id for each of up to
 * five players, all held as strings. An instance is filled either by the eleven-argument
 * constructor or by the empty constructor followed by setters or direct writes to the public
 * fields. No rule here requires every player slot to be present. Any field left unset stays null,
 * so a smaller team simply leaves its later slots empty.
 */
package play.team.khelaghor.khelotour.Model;

public class Tournament_Joining_Class {

    /**
     * The fields are paired by position, so player1_name goes with player1_id and so on. Player
     * four's name is spelled playe4_name, and every read or write of it has to use that exact
     * spelling.
     */
    public String teamname,player1_name,player1_id,player2_name,player2_id,player3_name,player3_id,playe4_name,player4_id,player5_name,player5_id;

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public String getPlayer1_name() {
        return player1_name;
    }

    public void setPlayer1_name(String player1_name) {
        this.player1_name = player1_name;
    }

    public String getPlayer1_id() {
        return player1_id;
    }

    public void setPlayer1_id(String player1_id) {
        this.player1_id = player1_id;
    }

    public String getPlayer2_name() {
        return player2_name;
    }

    public void setPlayer2_name(String player2_name) {
        this.player2_name = player2_name;
    }

    public String getPlayer2_id() {
        return player2_id;
    }

    public void setPlayer2_id(String player2_id) {
        this.player2_id = player2_id;
    }

    public String getPlayer3_name() {
        return player3_name;
    }

    public void setPlayer3_name(String player3_name) {
        this.player3_name = player3_name;
    }

    public String getPlayer3_id() {
        return player3_id;
    }

    public void setPlayer3_id(String player3_id) {
        this.player3_id = player3_id;
    }

    /**
     * This getter and its setter follow the playe4_name spelling, not the player4_ name and id
     * pattern used for the other slots.
     */
    public String getPlaye4_name() {
        return playe4_name;
    }

    public void setPlaye4_name(String playe4_name) {
        this.playe4_name = playe4_name;
    }

    public String getPlayer4_id() {
        return player4_id;
    }

    public void setPlayer4_id(String player4_id) {
        this.player4_id = player4_id;
    }

    public String getPlayer5_name() {
        return player5_name;
    }

    public void setPlayer5_name(String player5_name) {
        this.player5_name = player5_name;
    }

    public String getPlayer5_id() {
        return player5_id;
    }

    public void setPlayer5_id(String player5_id) {
        this.player5_id = player5_id;
    }

    /**
     * The parameters alternate name, then id, for each player in order one to five, after the team
     * name. Eleven string arguments in a row make a misplaced value easy to miss, because the
     * compiler cannot tell the strings apart.
     */
    public Tournament_Joining_Class(String teamname, String player1_name, String player1_id, String player2_name, String player2_id, String player3_name, String player3_id, String playe4_name, String player4_id, String player5_name, String player5_id) {
        this.teamname = teamname;
        this.player1_name = player1_name;
        this.player1_id = player1_id;
        this.player2_name = player2_name;
        this.player2_id = player2_id;
        this.player3_name = player3_name;
        this.player3_id = player3_id;
        this.playe4_name = playe4_name;
        this.player4_id = player4_id;
        this.player5_name = player5_name;
        this.player5_id = player5_id;
    }

    /**
     * Leaves all eleven fields null, which also stands for a team with no players filled in yet.
     */
    public Tournament_Joining_Class(){}
}
