/*
 * RecyclerView row holder for a leaderboard entry. It keeps position, amount and name views and
 * forwards clicks on the whole row to an ItemClickListener with the adapter position and false.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class Top_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView top_position,top_amount,top_name;
    public ItemClickListener itemClickListener;

    public Top_ViewHolder(View itemView) {
        super(itemView);
        top_position=itemView.findViewById(R.id.top_position);
        top_amount=itemView.findViewById(R.id.top_amount);
        top_name=itemView.findViewById(R.id.top_name);

        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Requires setItemClickListener first, or a tap throws on the null listener. The position
        // can be NO_POSITION (-1) while the adapter is changing.
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }
}
