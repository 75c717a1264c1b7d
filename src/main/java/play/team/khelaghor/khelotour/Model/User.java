/*
 * Holds a user record as nine strings and an int serial. Each has a getter and none has a setter,
 * so values are written only through the public fields.
 */
package play.team.khelaghor.khelotour.Model;

public class User {

    /**
     * block and referstat are strings, not booleans, so what they mean depends on the stored text.
     */
    public String firstname,lastname,mobile,email,username,deviceID,block,referstat,referedperson;
    public int serial;

    public User() {
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getBlock() {
        return block;
    }

    public String getReferstat() {
        return referstat;
    }

    public String getReferedperson() {
        return referedperson;
    }

    public int getSerial() {
        return serial;
    }
}
