/*
 * Holds one result row: serial number, player name, kills and winnings, each found once by id in
 * the constructor. onClick passes the view and its adapter position to the ItemClickListener
 * stored through setItemClickListener.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class WinnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView resultsno,resultplayername,resultkill,resultwinning;
    public ItemClickListener itemClickListener;
    public WinnerViewHolder(View itemView) {
        super(itemView);
        resultsno=itemView.findViewById(R.id.result_sno);
        resultplayername=itemView.findViewById(R.id.result_playername);
        resultkill=itemView.findViewById(R.id.result_kill);
        resultwinning=itemView.findViewById(R.id.result_winning);


    }
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onClick(View v) {
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }
}
