/*
 * Holds one row of a priced item: image, title, selling price, original price, discount percentage
 * and stock, each found by id in the constructor. The original price is drawn struck through.
 * Tapping the row passes the view and its adapter position to the ItemClickListener.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class UcViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView uc_image;
    public TextView uc_title,uc_sellingprice,uc_originalprice,stock,uc_discountpercentage;
    public ItemClickListener itemClickListener;

    public UcViewHolder(View itemView) {
        super(itemView);

        uc_title=itemView.findViewById(R.id.uc_title);
        uc_sellingprice=itemView.findViewById(R.id.uc_selling_price);
        uc_discountpercentage=itemView.findViewById(R.id.uc_discount_per);
        uc_originalprice=itemView.findViewById(R.id.uc_original_price);
        // OR-ing with the current flags adds the strike-through and keeps any flags already set.
        // Because it runs once in the constructor, every item bound to this holder later shows the
        // struck-through original price, unless other code changes the flags.
        uc_originalprice.setPaintFlags(uc_originalprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        uc_image=itemView.findViewById(R.id.uc_image);
        stock=itemView.findViewById(R.id.stock);

       itemView.setOnClickListener(this);

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Requires setItemClickListener to have run first; the position is -1 if the row is tapped
        // while being removed.
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }
}
