/*
 * Holds one participant row: a serial-number text, an id text and the row's layout, each found
 * once by id in the constructor. The holder registers itself as the row's click handler and keeps
 * an ItemClickListener, set through setItemClickListener, in a public field.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class ParticipantsViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public LinearLayout mylist;
    public TextView sl_no,pubgid;
    public ItemClickListener itemClickListener;
    public ParticipantsViewholder(View itemView) {
        super(itemView);
        sl_no=itemView.findViewById(R.id.sl_no);
        pubgid=itemView.findViewById(R.id.pubgid);
        mylist=itemView.findViewById(R.id.mylist);
        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onClick(View v) {



    }
}
