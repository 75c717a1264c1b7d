/*
 * Plain data holder for one order: eleven public string fields, among them date, time, status,
 * order id, product name, amount paid and gift code. Every field has a setter, but amountpaid,
 * type and uid have no getter and are read from the public fields.
 */
package play.team.khelaghor.khelotour.Model;

public class UC_Order_Class {

    /**
     * Even amountpaid is a string, so totals need parsing by the caller; any field never set stays
     * null.
     */
    public String date,time,pubgid,pubgusername,status,orderid,productname,amountpaid,giftcode,type,uid;

    public UC_Order_Class() {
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

    public String getPubgid() {
        return pubgid;
    }

    public void setPubgid(String pubgid) {
        this.pubgid = pubgid;
    }

    public String getPubgusername() {
        return pubgusername;
    }

    public void setPubgusername(String pubgusername) {
        this.pubgusername = pubgusername;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    /**
     * Takes the paid amount as text, with no validation.
     */
    public void setAmountpaid(String amountpaid) {
        this.amountpaid = amountpaid;
    }

    public String getGiftcode() {
        return giftcode;
    }

    public void setGiftcode(String giftcode) {
        this.giftcode = giftcode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
