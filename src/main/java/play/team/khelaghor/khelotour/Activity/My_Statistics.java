/*
 * Lists the signed-in player's match history from MyStatistics/<uid>/Stat in a RecyclerView backed
 * by a FirebaseUI adapter. onCreate sets up the toolbar, a progress dialog and a reversed linear
 * layout, and builds the adapter through loadStat. It then runs checkStat, which does a one-off
 * read to choose between the list and an empty-state panel, and closes the progress dialog. When
 * the node exists, checkStat calls loadStat again, which builds and attaches a fresh adapter in
 * place of the first.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.Model.MatchStatistics_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.StatisticsViewHold;

public class My_Statistics extends AppCompatActivity {
    DatabaseReference mystatDB;
    LinearLayout nostatfound,relativeLayout,statisctis_bar;
    Toolbar mystatsticstoolbar;
    RecyclerView statisticsRecycler;
    /**
     * Shown from onCreate until checkStat's read returns; both outcomes of that read dismiss it.
     */
    ProgressDialog progressDialog;
    LinearLayoutManager statLinearlayoutmanager;
    FirebaseRecyclerAdapter<MatchStatistics_Class, StatisticsViewHold> statAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__statistics);
        mystatsticstoolbar = (Toolbar)findViewById(R.id.statisticstoolbar);
        setSupportActionBar(mystatsticstoolbar);
        getSupportActionBar().setTitle("My Statistics");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        statisticsRecycler = (RecyclerView)findViewById(R.id.statistics_Recycler);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        statLinearlayoutmanager = new LinearLayoutManager(this);
        // Together these flip the order so the last position in Stat is drawn first, at the top of
        // the list.
        statLinearlayoutmanager.setReverseLayout(true);
        statLinearlayoutmanager.setStackFromEnd(true);
        statisticsRecycler.hasFixedSize();
        statisticsRecycler.setLayoutManager(statLinearlayoutmanager);
        // Keyed by the Firebase Auth uid, so a signed-in user is assumed.
        mystatDB = FirebaseDatabase.getInstance().getReference("MyStatistics")
                   .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        nostatfound = (LinearLayout)findViewById(R.id.no_stat_found);
        relativeLayout = (LinearLayout)findViewById(R.id.stat_relative);
        statisctis_bar = (LinearLayout)findViewById(R.id.stat_rec);
        loadStat();
        checkStat();
    }

    private void checkStat() {
        // One-off read used only to decide visibility; the list rows themselves come from the
        // adapter's own listener.
        mystatDB.child("Stat").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With entries present, the empty-state panel is hidden, the list is shown and
                // loadStat runs again. Otherwise the list is hidden and the no-statistics panel is
                // shown.
                if (dataSnapshot.exists()){
                   nostatfound.setVisibility(View.GONE);
                   statisctis_bar.setVisibility(View.VISIBLE);
                   progressDialog.dismiss();
                   loadStat();
                }
                else{
                   statisctis_bar.setVisibility(View.GONE);
                   nostatfound.setVisibility(View.VISIBLE);
                   progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void loadStat() {
        DatabaseReference sRef = mystatDB.child("Stat");
        // The Stat reference is the adapter's query, and each child is mapped onto
        // MatchStatistics_Class.
        FirebaseRecyclerOptions<MatchStatistics_Class> recyclerOptions = new FirebaseRecyclerOptions.Builder<MatchStatistics_Class>()
                                                                         .setQuery(sRef,MatchStatistics_Class.class)
                                                                         .build();
        statAdapter = new FirebaseRecyclerAdapter<MatchStatistics_Class, StatisticsViewHold>(recyclerOptions) {
            @Override
            protected void onBindViewHolder(@NonNull StatisticsViewHold holder, int position, @NonNull MatchStatistics_Class model) {
                  // The serial number simplifies to getItemCount() - position, so with 5 matches
                  // position 0 shows 5 and position 4 shows 1, counting opposite to adapter order.
                  holder.stat_sno.setText(String.valueOf(getItemCount()-1-position+1));
                  holder.stat_title.setText(model.getMatchtitle());
                  // Amounts and the date are shown as stored, with only the taka sign or a fixed
                  // prefix added.
                  holder.statwon.setText("৳"+model.getAmountwon());
                  holder.stat_time.setText("Played on "+model.getMatchdate());
                  holder.stat_paid.setText("৳"+model.getPayment());
                  holder.setItemClickListener(new ItemClickListener() {
                      @Override
                      public void onClick(View view, int position, boolean isLongClick) {

                      }
                  });
            }

            @NonNull
            @Override
            public StatisticsViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.statistics_layout,parent,false);
                return new StatisticsViewHold(v);
            }
        };
        statisticsRecycler.setAdapter(statAdapter);
        // The adapter receives data only after startListening; from then on it keeps updating the
        // rows as Stat changes.
        statAdapter.startListening();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes; other items show their title as a toast before falling through to
        // the superclass.
        if (item.getItemId()==android.R.id.home) {
            finish();
        } else
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        return super.onOptionsItemSelected(item);
    }
}
