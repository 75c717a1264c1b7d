/*
 * Holds one transaction row: amount, date, time, transaction id and a digit text, each found once
 * by id in the constructor. Unlike most holders here, the click listener field is private, so only
 * setItemClickListener can assign it.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView transactionamount,transactiondate,transactiontime,txnid,digit;
    private ItemClickListener itemClickListener;

    public TransactionViewHolder(View itemView) {
        super(itemView);
        transactionamount=itemView.findViewById(R.id.trans_amount);
        transactiondate=itemView.findViewById(R.id.trans_date);
        transactiontime=itemView.findViewById(R.id.trans_time);
        txnid=itemView.findViewById(R.id.txnid);
        digit=itemView.findViewById(R.id.digit);

        // The holder itself is registered as the click handler for the whole row, so a tap reaches
        // this class's onClick.
        itemView.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;

    }
}
