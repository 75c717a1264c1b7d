/*
 * Lists the signed-in player's referrals from Players/<uid>/reference, with a referral count and
 * total earnings. onCreate shows a progress dialog. loadReferrals then attaches a
 * FirebaseRecyclerAdapter that binds each referral and recomputes the earnings total, while
 * checkcount does a one-time read that sets the count or switches to the empty state. Either path
 * dismisses the dialog, and the adapter keeps listening until onDestroy stops it.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.Model.ReferalClass;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.MyReferralsViewholder;

public class MyReferrals extends AppCompatActivity {

    Toolbar mytoolbar;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    FirebaseRecyclerAdapter<ReferalClass, MyReferralsViewholder> myrefadapter;
    TextView totalRefers, totalEarnings, noRefersText;
    String username,token;
    /**
     * The player's own record node; loadReferrals and checkcount both read its reference child.
     */
    DatabaseReference player_refer_db;
    LinearLayout refersList, noRefers;
    List<ReferalClass> referrals;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_referrals);

        mytoolbar = (Toolbar) findViewById(R.id.mytoolbar);
        setSupportActionBar(mytoolbar);
        getSupportActionBar().setTitle("My Referrals");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.hasFixedSize();
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        refersList=(LinearLayout)findViewById(R.id.refersListLL);
        noRefersText=(TextView)findViewById(R.id.noRefersText);
        noRefers=(LinearLayout)findViewById(R.id.noRefersLL);

        totalEarnings = (TextView) findViewById(R.id.earnings);
        totalRefers = (TextView) findViewById(R.id.referralsCount);

        // Dismissed by whichever comes first, a checkcount callback or the first row bind; later
        // dismiss calls on a closed dialog do nothing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();

        // Requires a signed-in user, since getCurrentUser returns null otherwise.
        player_refer_db = FirebaseDatabase.getInstance().getReference("Players")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        loadReferrals();
        checkcount();
    }

    /**
     * One-time read, so the count and the list or empty-state visibility reflect only the data
     * present when the screen opened and are not refreshed by later changes.
     */
    private void checkcount() {
        player_refer_db.child("reference").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists())
                {
                    // Each direct child of reference is one referral, so three children show '3'.
                    int count=(int)snapshot.getChildrenCount();
                    totalRefers.setText(String.valueOf(count));
                    refersList.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
                else
                {
                    totalRefers.setText("0");
                    // Earnings are set here only in the empty case; otherwise the adapter's binder
                    // writes them.
                    totalEarnings.setText("0");
                    noRefersText.setVisibility(View.VISIBLE);
                    noRefers.setVisibility(View.VISIBLE);
                    refersList.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                Toast.makeText(MyReferrals.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadReferrals() {
        DatabaseReference player_reference_db = player_refer_db.child("reference");

        // The adapter streams the same reference node that checkcount counts, parsing each child
        // into ReferalClass.
        FirebaseRecyclerOptions<ReferalClass> referOptions = new FirebaseRecyclerOptions.Builder<ReferalClass>()
                .setQuery(player_reference_db, ReferalClass.class).build();

        myrefadapter = new FirebaseRecyclerAdapter<ReferalClass, MyReferralsViewholder>(referOptions) {
            @Override
            protected void onBindViewHolder(@NonNull MyReferralsViewholder holder, int position, @NonNull ReferalClass model) {
                holder.date.setText(model.getRef_date());
                holder.username.setText(model.getRef_playername());

                // Status is stored as the strings 'false' or 'true'; any other value leaves
                // whatever text the holder already had.
                if (model.getRef_status().equals("false")) {
                    holder.status.setText("Registered");
                } else if (model.getRef_status().equals("true")) {
                    holder.status.setText("Played Match");
                    holder.status.setTextColor(Color.parseColor("#1E7E34"));
                }

                // Recomputed from every loaded snapshot on each bind, so the total follows live
                // changes: amounts '50', '20' and '30' show ৳100. Each ref_amount must be an
                // integer string for Integer.parseInt.
                int totalIncome=0;
                for (int i = 0; i < referOptions.getSnapshots().size(); i++) {
                    totalIncome = totalIncome + Integer.parseInt(referOptions.getSnapshots().get(i).getRef_amount());
                }
                totalEarnings.setText("৳" + String.valueOf(totalIncome));

                progressDialog.dismiss();

                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {

                    }
                });

            }

            @NonNull
            @Override
            public MyReferralsViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView adds the row itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myrefferrals_items, parent, false);
                return new MyReferralsViewholder(view);
            }
        };
        recyclerView.setAdapter(myrefadapter);
        // Listening starts here in onCreate rather than onStart and is paired with stopListening
        // in onDestroy, so rows keep updating while the activity is in the background.
        myrefadapter.startListening();
        myrefadapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter's database listeners; loadReferrals always runs in onCreate, so
        // myrefadapter is set by this point.
        myrefadapter.stopListening();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes the screen; other items only toast their title.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
