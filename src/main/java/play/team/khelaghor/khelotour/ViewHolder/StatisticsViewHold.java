/*
 * Holds one statistics row: serial number, time, title, amount paid and amount won, each found
 * once by id. Tapping the row passes the view and its adapter position to the ItemClickListener
 * set through setItemClickListener.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class StatisticsViewHold extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView stat_sno,stat_time,stat_paid,stat_title,statwon;
    public ItemClickListener itemClickListener;
    public StatisticsViewHold(View itemView) {
        super(itemView);
        stat_sno=itemView.findViewById(R.id.stat_sno);
        stat_time=itemView.findViewById(R.id.stat_time);

        stat_title=itemView.findViewById(R.id.stat_title);

        stat_paid=itemView.findViewById(R.id.statpaid);
        statwon=itemView.findViewById(R.id.stat_won);

        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }


    @Override
    public void onClick(View v) {

        // Calls the listener without a null check, so setItemClickListener must run before the
        // first tap; the position is -1 if the row is tapped while it is being removed.
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }
}
