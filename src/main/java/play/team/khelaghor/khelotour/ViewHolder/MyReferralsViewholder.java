/*
 * RecyclerView row holder for a referral entry. It keeps the date, username and status views and
 * forwards clicks on the whole row to an ItemClickListener with the adapter position and false.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class MyReferralsViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView date,username,status;
    public ItemClickListener itemClickListener;

    public MyReferralsViewholder(View itemView) {
        super(itemView);
        date=itemView.findViewById(R.id.refer_date);
        username=itemView.findViewById(R.id.refer_username);
        status=itemView.findViewById(R.id.refer_status);

        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // setItemClickListener must be called when binding, or a click throws on the null
        // listener. The position can be NO_POSITION (-1) during layout changes.
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }
}
