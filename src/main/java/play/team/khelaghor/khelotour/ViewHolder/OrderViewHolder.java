/*
 * Holds the views of one order row: order id, title, date, player id and name, status, and a code
 * shown inside its own layout next to a copy button. Each view is found once by id in the
 * constructor. A tap on the row goes to the ItemClickListener, which setItemClickListener must
 * supply before the first tap.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView order_id,order_title,order_date,order_pubgid,order_pubg_username,
            order_status,
            order_code;
    public LinearLayout order_layout,order_code_layout;
    public Button tap_to_copy;

    public ItemClickListener itemClickListener;

    public OrderViewHolder(View itemView) {
        super(itemView);
        order_id=itemView.findViewById(R.id.order_id);
        order_title=itemView.findViewById(R.id.order_title);
        order_date=itemView.findViewById(R.id.order_date);
        order_pubgid=itemView.findViewById(R.id.order_pubg_id);
        order_pubg_username=itemView.findViewById(R.id.order_pubg_username);
        order_status=itemView.findViewById(R.id.order_status);
        order_layout=itemView.findViewById(R.id.oooo);
        order_code=itemView.findViewById(R.id.order_code);
        order_code_layout=itemView.findViewById(R.id.order_code_layout);
        tap_to_copy=itemView.findViewById(R.id.tap_to_copy);

        itemView.setOnClickListener(this);


    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }
    @Override
    public void onClick(View v) {

        // The position comes from getAdapterPosition, which is -1 (RecyclerView.NO_POSITION) if
        // the row is tapped while it is being removed from the list.
        itemClickListener.onClick(v,getAdapterPosition(),false);


    }


}
