/*
 * Holds one squad row: a team-name text and four player-name texts, each found by id in the
 * constructor. Tapping the row passes the view and its adapter position to the ItemClickListener.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class SquadTeamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView player1name,player2name,player3name,player4name,teamname;
    public ItemClickListener itemClickListener;
    /**
     * The views are looked up once, so a holder that is reused for another team only has its texts
     * changed.
     */
    public SquadTeamViewHolder(View itemView) {
        super(itemView);
        teamname=itemView.findViewById(R.id.teamslotname);
        player1name=itemView.findViewById(R.id.s_player1);
        player2name=itemView.findViewById(R.id.s_player2);
        player3name=itemView.findViewById(R.id.s_player3);
        player4name=itemView.findViewById(R.id.s_player4);

        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped view and its adapter position. The listener must already be set,
        // because it is called without a null check, and the position is -1 if the row is being
        // removed.
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }
}
