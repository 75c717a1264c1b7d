/*
 * Plain data holder for one withdrawal record: ten public strings and an int serial. Every field
 * has a setter; typeofwithdraw, uid, status and serial lack getters and are read from the public
 * fields.
 */
package play.team.khelaghor.khelotour.Model;

public class WalletTransferClass {

    /**
     * withdrawamount is text, so comparing it with a balance needs parsing; any field never set
     * stays null.
     */
    public String typeofwithdraw,mobilenumber,withdrawamount,uid,status,date,time,username,orderid,reg_name;
    /**
     * Stays 0 until setSerial is called.
     */
    public int serial;

    public WalletTransferClass() {
    }

    public void setTypeofwithdraw(String typeofwithdraw) {
        this.typeofwithdraw = typeofwithdraw;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public String getWithdrawamount() {
        return withdrawamount;
    }

    /**
     * Stores the amount as given, without checking that it is numeric or positive.
     */
    public void setWithdrawamount(String withdrawamount) {
        this.withdrawamount = withdrawamount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getReg_name() {
        return reg_name;
    }

    public void setReg_name(String reg_name) {
        this.reg_name = reg_name;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }
}
