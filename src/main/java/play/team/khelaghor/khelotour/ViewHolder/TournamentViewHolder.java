/*
 * Holds one tournament row: two images, text fields for title, date, prize pool, entry fee, type,
 * spots and player count, a register button, a player progress bar and a details layout. Each view
 * that is looked up is found by id in the constructor. Tapping the row sends the view and its
 * adapter position to the ItemClickListener set through setItemClickListener.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class TournamentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    public ImageView imagematch,coverimage;
    public TextView tournament_title,tournament_date,tournament_prizepool,tournament_entryfee,tournament_type,
            tournament_spots,tournament_playercount;
    public Button registerbutton;
    public ProgressBar tournament_player_progress;
    public LinearLayout more_details;
    public ItemClickListener itemClickListener;
    public TournamentViewHolder(View itemView) {
        super(itemView);
        coverimage=itemView.findViewById(R.id.coverimage);
        tournament_title=itemView.findViewById(R.id.tour_match_title);
        tournament_date=itemView.findViewById(R.id.tour_match_time);
        tournament_prizepool=itemView.findViewById(R.id.tour_win_prize);
        tournament_entryfee=itemView.findViewById(R.id.tour_entry_fee);
        tournament_type=itemView.findViewById(R.id.tour_type_match);
        registerbutton=itemView.findViewById(R.id.tour_join_button);
        // The spots, playercount and playerprogress ids have the same names MatchView looks up,
        // but findViewById searches only this row's itemView, so each holder finds views only in
        // its own layout.
        tournament_spots=itemView.findViewById(R.id.spots);
        tournament_playercount=itemView.findViewById(R.id.playercount);
        tournament_player_progress=itemView.findViewById(R.id.playerprogress);
        imagematch=itemView.findViewById(R.id.imagematch);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so setItemClickListener must run before the
        // row is first tapped; the position is -1 while the row is being removed.
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }


}
