/*
 * Shows the signed-in user's orders from the Realtime Database node Orders/<uid>, filtered on the
 * status child: "Ordered" by default and "Delivered" while the show_completed switch is on. Each
 * switch flip swaps in a new FirebaseRecyclerAdapter bound to the matching query. It also runs a
 * one-shot query that chooses between showing the list and showing the no_order_found layout. The
 * shared progressDialog is shown once in onCreate and dismissed by whichever comes first, a row
 * bind or an existence check. Rows that carry a gift code let the user copy it to the clipboard.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.Model.UC_Order_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.OrderViewHolder;

public class MO extends AppCompatActivity {
    /**
     * Root of this user's orders; every query here is built from it, so all listings are limited
     * to the current user's uid.
     */
    DatabaseReference myordersdb;
    public RecyclerView my_o_rec;
    /**
     * Adapter for whichever status is shown. loadOrder and loadCompleted stop the old one before
     * replacing it, and onDestroy stops the current one.
     */
    FirebaseRecyclerAdapter<UC_Order_Class, OrderViewHolder> myorderadapter;
    LinearLayoutManager linearLayoutManager;
    Toolbar my_order_toolbar;
    ProgressDialog progressDialog;
    LinearLayout no_order_found, show_completed_layout;
    SwitchCompat show_completed;
    private ClipboardManager clipboardManager;
    /**
     * Reused for each copy; overwritten with the tapped row's gift code on every tap.
     */
    private ClipData clipData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mo);

        my_order_toolbar = findViewById(R.id.my_order_toolbar);
        setSupportActionBar(my_order_toolbar);
        getSupportActionBar().setTitle("My Order");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Requires a signed-in user, because getCurrentUser() returns null otherwise and this
        // chain would throw. Orders are read from a per-user path such as
        // Orders/abc123/<orderKey>.
        myordersdb = FirebaseDatabase.getInstance().getReference("Orders").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        my_o_rec = findViewById(R.id.my_o_rec);
        my_o_rec.hasFixedSize();
        linearLayoutManager = new LinearLayoutManager(MO.this);
        my_o_rec.setLayoutManager(linearLayoutManager);

        progressDialog = new ProgressDialog(MO.this);
        progressDialog.setMessage("Wait a sec...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Only the onDataChange callbacks of the existence checks and onBindViewHolder dismiss
        // this dialog; setCanceledOnTouchOutside(false) keeps taps outside it from closing it.
        progressDialog.show();

        no_order_found = findViewById(R.id.no_order_found);
        show_completed = findViewById(R.id.show_completed);
        show_completed_layout = findViewById(R.id.show_completed_layout);

        // Checked means Delivered and unchecked means Ordered. Each flip reloads the list for that
        // status and re-runs the matching existence check, which decides visibility while the
        // adapter supplies the rows.
        show_completed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loadCompleted();
                    checkcompletedarethereornot();
                } else if (!isChecked) {
                    loadOrder();
                    checkorderedarethereornot();
                }
            }
        });

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // One-shot check for the default Ordered view. If at least one order has status exactly
        // "Ordered", the list shows; otherwise no_order_found replaces it. show_completed_layout
        // stays visible either way, so the user can still switch to delivered orders.
        myordersdb.orderByChild("status").equalTo("Ordered").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    my_o_rec.setVisibility(View.VISIBLE);
                    show_completed_layout.setVisibility(View.VISIBLE);
                    no_order_found.setVisibility(View.GONE);
                    progressDialog.dismiss();
                } else {
                    no_order_found.setVisibility(View.VISIBLE);
                    my_o_rec.setVisibility(View.GONE);
                    show_completed_layout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // The default listing uses the same Ordered filter as the check above, so the visibility
        // decision and the rows agree.
        loadOrder();

    }

    /**
     * Same visibility logic as the check in onCreate, run again when the switch is turned off.
     * equalTo matches the status string exactly, so an order whose status is neither "Ordered" nor
     * "Delivered" appears in neither view.
     */
    private void checkorderedarethereornot() {
        myordersdb.orderByChild("status").equalTo("Ordered").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    my_o_rec.setVisibility(View.VISIBLE);
                    show_completed_layout.setVisibility(View.VISIBLE);
                    no_order_found.setVisibility(View.GONE);
                    progressDialog.dismiss();
                } else {
                    no_order_found.setVisibility(View.VISIBLE);
                    my_o_rec.setVisibility(View.GONE);
                    show_completed_layout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Counterpart for the Delivered filter, run when the switch turns on; an empty result hides
     * the list and shows no_order_found.
     */
    private void checkcompletedarethereornot() {
        myordersdb.orderByChild("status").equalTo("Delivered").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    my_o_rec.setVisibility(View.VISIBLE);
                    no_order_found.setVisibility(View.GONE);
                    show_completed_layout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                } else {
                    no_order_found.setVisibility(View.VISIBLE);
                    my_o_rec.setVisibility(View.GONE);
                    show_completed_layout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds a fresh adapter over the Delivered query. The previous adapter is stopped first so
     * its listener no longer pushes changes; the new one receives data only after startListening
     * below.
     */
    private void loadCompleted() {
        if (myorderadapter != null) {
            myorderadapter.stopListening();
        }

        // orderByChild combined with equalTo filters on the status child, so orders lacking that
        // child are excluded.
        Query query = myordersdb.orderByChild("status").equalTo("Delivered");

        FirebaseRecyclerOptions<UC_Order_Class> options = new FirebaseRecyclerOptions.Builder<UC_Order_Class>()
                .setQuery(query, UC_Order_Class.class)
                .build();

        myorderadapter = new FirebaseRecyclerAdapter<UC_Order_Class, OrderViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull OrderViewHolder holder, int position, @NonNull UC_Order_Class model) {
                holder.order_id.setText("Order ID: " + model.getOrderid());
                holder.order_title.setText("Product Name: " + model.getProductname());

                holder.order_pubgid.setText("PUBG ID: " + model.getPubgid());
                holder.order_pubg_username.setText("PUBG UserName: " + model.getPubgusername());
                holder.order_date.setText("Purchase Date: " + model.getDate() + " at " + model.getTime());
                holder.order_status.setText("Status: " + model.getStatus());

                // Dismissing here covers rows that bind before the existence check returns; on
                // later rows the dialog is already hidden and dismiss does nothing.
                progressDialog.dismiss();

                // Both account fields must be empty to hide them. If either has text, both lines
                // show; for example, an id with an empty username still shows a username line with
                // no value. Each branch sets visibility explicitly because holders are recycled
                // between rows.
                if (model.getPubgusername().isEmpty() && model.getPubgid().isEmpty()) {
                    holder.order_pubg_username.setVisibility(View.GONE);
                    holder.order_pubgid.setVisibility(View.GONE);
                } else {
                    holder.order_pubg_username.setVisibility(View.VISIBLE);
                    holder.order_pubgid.setVisibility(View.VISIBLE);
                }
                // The gift-code block appears only for non-empty codes. The else branch sets it
                // back to visible because a recycled holder may have been hidden by an earlier
                // row.
                if (model.getGiftcode().isEmpty()) {
                    holder.order_code_layout.setVisibility(View.GONE);

                } else {
                    holder.order_code_layout.setVisibility(View.VISIBLE);
                    holder.order_code.setText("Code: " + model.getGiftcode());
                    // The listener captures this bind's model, so a tap copies the code of the
                    // order currently bound to the holder.
                    holder.tap_to_copy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clipData = ClipData.newPlainText("text", model.getGiftcode());
                            clipboardManager.setPrimaryClip(clipData);
                            Toast.makeText(MO.this, "Copied Successfully", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                holder.order_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {

                    }
                });
            }

            @NonNull
            @Override
            public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the row view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorderlayout, parent, false);
                return new OrderViewHolder(view);
            }
        };
        my_o_rec.setAdapter(myorderadapter);
        // startListening attaches the query listener; rows appear as snapshots arrive and keep
        // updating while the adapter listens.
        myorderadapter.startListening();


    }

    /**
     * Mirror of loadCompleted for status "Ordered"; only the query filter differs, so any change
     * to row binding must be made in both.
     */
    private void loadOrder() {
        if (myorderadapter != null) {
            myorderadapter.stopListening();
        }

        Query query = myordersdb.orderByChild("status").equalTo("Ordered");

        FirebaseRecyclerOptions<UC_Order_Class> options = new FirebaseRecyclerOptions.Builder<UC_Order_Class>()
                .setQuery(query, UC_Order_Class.class)
                .build();

        myorderadapter = new FirebaseRecyclerAdapter<UC_Order_Class, OrderViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull OrderViewHolder holder, int position, @NonNull UC_Order_Class model) {
                holder.order_id.setText("Order ID: " + model.getOrderid());
                holder.order_title.setText("Product Name: " + model.getProductname());
                holder.order_pubgid.setText("PUBG ID: " + model.getPubgid());
                holder.order_pubg_username.setText("PUBG UserName: " + model.getPubgusername());
                holder.order_date.setText("Purchase Date: " + model.getDate() + " at " + model.getTime());
                holder.order_status.setText("Status: " + model.getStatus());

                progressDialog.dismiss();

                if (model.getPubgusername().isEmpty() && model.getPubgid().isEmpty()) {
                    holder.order_pubg_username.setVisibility(View.GONE);
                    holder.order_pubgid.setVisibility(View.GONE);
                } else {
                    holder.order_pubg_username.setVisibility(View.VISIBLE);
                    holder.order_pubgid.setVisibility(View.VISIBLE);
                }

                if (model.getGiftcode().isEmpty()) {
                    holder.order_code_layout.setVisibility(View.GONE);

                } else {
                    holder.order_code_layout.setVisibility(View.VISIBLE);
                    holder.order_code.setText("Code: " + model.getGiftcode());

                    holder.tap_to_copy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clipData = ClipData.newPlainText("text", model.getGiftcode());
                            clipboardManager.setPrimaryClip(clipData);
                            Toast.makeText(MO.this, "Copied Successfully", Toast.LENGTH_SHORT).show();
                        }
                    });

                }


                holder.order_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {

                    }
                });
            }

            @NonNull
            @Override
            public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorderlayout, parent, false);
                return new OrderViewHolder(view);
            }
        };
        my_o_rec.setAdapter(myorderadapter);
        myorderadapter.startListening();
    }

    @Override
    protected void onDestroy() {
        // myorderadapter is set by the time this runs because onCreate calls loadOrder; stopping
        // it detaches the database listener held by the adapter.
        myorderadapter.stopListening();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; any other item only toasts its title.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
