/*
 * Shows a shop with three product lists and a card that opens an external purchase link. One
 * helper builds an already-listening FirebaseRecyclerAdapter for each node under "UCDB", tagged
 * with a product type. The three adapters are stored in fields so onDestroyView can stop them.
 * Tapping a product opens ConfirmOrder with its key, price, name and type. Tapping the link card
 * reads the "Update/Diamond" node once and opens the URL text it holds behind a progress dialog.
 */
package play.team.khelaghor.khelotour.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import play.team.khelaghor.khelotour.Activity.ConfirmOrder;
import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.Model.DiamondSellClass;
import play.team.khelaghor.khelotour.Model.UCModel;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.UcViewHolder;

public class ShopFragment extends Fragment {

    View shopView;
    public RecyclerView uc_recyclerview;

    //Firebase
    public FirebaseDatabase database;
    /**
     * Points at "Update" then "Diamond"; only checkDiamondLink reads it.
     */
    DatabaseReference diamondDB;
    public GridLayoutManager gridLayoutManager;
    public GridLayoutManager diamondgridlayout;
    public LinearLayoutManager gitf_grid;
    
    public HashMap<String,String> image_list;
   
    public RecyclerView diamonds_recyclerview;
    LinearLayout uc_layout;
    CardView checkshoplink;
    public RecyclerView giftcards_recyclerview;
    ProgressDialog progressDialog;

    public ShopFragment() {
        // Required empty public constructor
    }
    /**
     * Each adapter is created by loadProducts with its listener already started, and stopped in
     * onDestroyView.
     */
    FirebaseRecyclerAdapter<UCModel, UcViewHolder> ucadapter;
    FirebaseRecyclerAdapter<UCModel, UcViewHolder> diamondadapter;
    FirebaseRecyclerAdapter<UCModel, UcViewHolder> giftadapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        shopView = inflater.inflate(R.layout.fragment_shop, container, false);

        database = FirebaseDatabase.getInstance();

        diamondDB = FirebaseDatabase.getInstance().getReference("Update").child("Diamond");

        uc_recyclerview = (RecyclerView)  shopView.findViewById(R.id.uc_recyclerview);
        diamonds_recyclerview = (RecyclerView)  shopView.findViewById(R.id.diamonds_recyclerview);
        giftcards_recyclerview = (RecyclerView)  shopView.findViewById(R.id.giftcards_recyclerview);
        // UC and diamond items are laid out in two-column grids, and gift cards in a single-column
        // list.
        gridLayoutManager = new GridLayoutManager(getContext(),2);
        diamondgridlayout = new GridLayoutManager(getContext(),2);
        gitf_grid = new LinearLayoutManager(getContext());
        uc_recyclerview.hasFixedSize();
        uc_recyclerview.setLayoutManager(gridLayoutManager);
        diamonds_recyclerview.hasFixedSize();;
        diamonds_recyclerview.setLayoutManager(diamondgridlayout);
        giftcards_recyclerview.hasFixedSize();;
        giftcards_recyclerview.setLayoutManager(gitf_grid);

        // Each call pairs a "UCDB" child node with the type string passed on to ConfirmOrder:
        // PUBG→"UC", Diamonds→"diamond", Gift→"gift".
        ucadapter = loadProducts("PUBG", "UC");
        uc_recyclerview.setAdapter(ucadapter);
        diamondadapter = loadProducts("Diamonds", "diamond");
        diamonds_recyclerview.setAdapter(diamondadapter);
        giftadapter = loadProducts("Gift", "gift");
        giftcards_recyclerview.setAdapter(giftadapter);

        uc_layout = (LinearLayout) shopView.findViewById(R.id.uc_layout);
        // The UC section is hidden, although its adapter above is still created and listening.
        uc_layout.setVisibility(View.GONE);

        checkshoplink = (CardView) shopView.findViewById(R.id.checkshoplink);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);


        checkshoplink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown before the read, and each callback branch of
                // checkDiamondLink dismisses it.
                progressDialog.show();
                checkDiamondLink();

            }
        });

        return shopView;

    }

    @Override
    public void onDestroyView() {
        // All three adapters are non-null here, because onCreateView assigns them before
        // returning. Stopping them removes the listeners that loadProducts started.
        ucadapter.stopListening();
        diamondadapter.stopListening();
        giftadapter.stopListening();
        super.onDestroyView();
    }

    /**
     * Returns a started adapter over UCDB/<node>. The captured type is the same for every item in
     * that list, and it is sent with each order.
     */
    private FirebaseRecyclerAdapter<UCModel, UcViewHolder> loadProducts(String node, final String type) {
        Query query = FirebaseDatabase.getInstance().getReference("UCDB").child(node);
        FirebaseRecyclerOptions<UCModel> options = new FirebaseRecyclerOptions.Builder<UCModel>().setQuery(query, UCModel.class).build();
        final FirebaseRecyclerAdapter<UCModel, UcViewHolder> adapter = new FirebaseRecyclerAdapter<UCModel, UcViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull UcViewHolder holder, int position, @NonNull final UCModel model) {
                holder.uc_title.setText(model.getUc_title());
                holder.uc_sellingprice.setText("৳" + model.getUc_selling());
                holder.uc_originalprice.setText("৳" + model.getUc_original());
                // Only the string "true" counts as in stock; any other value, empty included,
                // reads "Out of Stock".
                holder.stock.setText(model.getUc_stock().equals("true") ? "In Stock" : "Out of Stock");
                // Picasso loads the image only when a URL is present.
                if (!model.getUc_image().isEmpty()) {
                    Picasso.with(getContext()).load(model.getUc_image()).placeholder(R.drawable.freefire).into(holder.uc_image);
                }
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongcClick) {
                        Intent intent = new Intent(getContext(), ConfirmOrder.class);
                        // The clicked position is resolved through getRef to the item's database
                        // key, which is passed as "ORDERID".
                        intent.putExtra("ORDERID", getRef(position).getKey());
                        intent.putExtra("SellingPrice", model.getUc_selling());
                        intent.putExtra("ProductName", model.getUc_title());
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                });
            }

            @NonNull
            @Override
            public UcViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uc_item_layout, parent, false);
                return new UcViewHolder(view);
            }
        };
        adapter.startListening();
        return adapter;
    }

    private void checkDiamondLink() {
        // A single read: the link is fetched fresh on every tap rather than kept in sync.
        diamondDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The result can arrive after the fragment detaches. In that case, the method
                // returns before startActivity or Toast can use a missing activity or context.
                if (!isAdded()) {
                    return;
                }

                DiamondSellClass diamondlink = snapshot.getValue(DiamondSellClass.class);

                // When the node exists, its text field is parsed as a URI and opened in a
                // browsable VIEW intent. A missing node shows a maintenance toast instead.
                if (snapshot.exists()){
                    Intent linkbrowse = new Intent();
                    linkbrowse.setAction(Intent.ACTION_VIEW);
                    linkbrowse.addCategory(Intent.CATEGORY_BROWSABLE);
                    linkbrowse.setData(Uri.parse(diamondlink.getText()));
                    startActivity(linkbrowse);
                    progressDialog.dismiss();
                }
                else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(),"Service Under Maintenance",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a failed read, the dialog is dismissed and the database error message is
                // shown.
                progressDialog.dismiss();
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
