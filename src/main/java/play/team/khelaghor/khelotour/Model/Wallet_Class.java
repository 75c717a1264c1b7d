/*
 * Holds wallet figures: balance, withdrawable amount, transaction, total played, kills and amount
 * won. All are strings with getters only.
 */
package play.team.khelaghor.khelotour.Model;

public class Wallet_Class {

    public String balance,withdrawableamount,transaction,totalplayed,kill,amountwon;

    public Wallet_Class() {
    }

    public String getBalance() {
        return balance;
    }

    public String getWithdrawableamount() {
        return withdrawableamount;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getTotalplayed() {
        return totalplayed;
    }

    public String getKill() {
        return kill;
    }

    public String getAmountwon() {
        return amountwon;
    }
}
