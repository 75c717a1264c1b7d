/*
 * Holds one upcoming-match row: title, time, winning amount, per-kill amount, version, type, game
 * type, entry fee and a room-details text, each found once by id. Tapping the row sends the view
 * and its adapter position to the ItemClickListener.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class UpcomingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView up_title,up_time,up_winning,up_perkill,up_version,up_type,up_gametype,up_entry,room_details_text;
   public ItemClickListener itemClickListener;
    public UpcomingViewHolder(View itemView) {
        super(itemView);
        up_title=itemView.findViewById(R.id.up_title);
        up_time=itemView.findViewById(R.id.up_time);
        up_winning=itemView.findViewById(R.id.up_winning);
        up_perkill=itemView.findViewById(R.id.up_perkill);
        up_version=itemView.findViewById(R.id.up_version);
        up_type=itemView.findViewById(R.id.up_type);
        up_gametype=itemView.findViewById(R.id.up_gametype);
        up_entry=itemView.findViewById(R.id.up_entry);
        // The room-details text lives in the same row as the match facts, so it can be filled or
        // changed when the row is bound.
        room_details_text=itemView.findViewById(R.id.room_details_text);

        itemView.setOnClickListener(this);
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before the first tap because it is called without a null check;
        // the position is -1 while the row is being removed.
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }


}
