/*
 * Plain data holder for one transaction record: ten public string fields and an int serial. Name,
 * mobile, lastMobileNo, method, uid and serial have setters but no getters, so readers take those
 * values straight from the public fields.
 */
package play.team.khelaghor.khelotour.Model;

public class TransactionHistory_Class {

    /**
     * Amount, date and time are strings, so any arithmetic or sorting on them needs parsing by the
     * caller. A field that is never set stays null.
     */
    public String transactionid,transactionStatus,transactionName,transactionDate,transactionTime,transactionamount,transactionMobile,lastMobileNo,method,uid;
    /**
     * serial is the only numeric field; it stays 0 until setSerial is called.
     */
    public int serial;

    public TransactionHistory_Class() {
    }

    public String getTransactionid() {
        return transactionid;
    }

    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setTransactionName(String transactionName) {
        this.transactionName = transactionName;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getTransactionamount() {
        return transactionamount;
    }

    /**
     * Stores the amount text as given, with no check that it parses as a number.
     */
    public void setTransactionamount(String transactionamount) {
        this.transactionamount = transactionamount;
    }

    public void setTransactionMobile(String transactionMobile) {
        this.transactionMobile = transactionMobile;
    }

    public void setLastMobileNo(String lastMobileNo) {
        this.lastMobileNo = lastMobileNo;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }
}
