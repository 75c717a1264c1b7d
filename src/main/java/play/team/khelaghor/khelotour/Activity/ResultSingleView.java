/*
 * Shows one finished match's results from Firebase Realtime Database. The node Match/<id> supplies
 * the header (title, fees, prize, date), an optional notice board and a Winner list, while
 * Participants/<id> supplies the full standings. onCreate reads the match id and game type from
 * the intent, builds both references and looks up the views, then starts four live loads that each
 * write straight into those views. A progress dialog covers the screen until the match details
 * arrive or a standings row is bound. onDestroy detaches the two value listeners and stops both
 * adapters, so no callbacks reach views after the activity is gone.
 */
package play.team.khelaghor.khelotour.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Currency;

import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.Model.NoticeClass;
import play.team.khelaghor.khelotour.Model.Participants_Class;
import play.team.khelaghor.khelotour.Model.Winner_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.WinnerViewHolder;

public class ResultSingleView extends AppCompatActivity {
    String symbol;
    TextView win_slogan;
    Currency currency;
    TextView result_title,result_time,result_winprize,result_perkill,result_entryfee;
    RecyclerView winnerRecy,fullResutlRecy;

    TextView noticetext;
    LinearLayout noticeLayout;

    DatabaseReference resultDB,participantsdb;
    Toolbar resulttoolbar;
    FirebaseRecyclerAdapter<Winner_Class, WinnerViewHolder> winnerAdapter;
    FirebaseRecyclerAdapter<Participants_Class, WinnerViewHolder> participantsAdapter;
    LinearLayoutManager winnerLinearlayout,fullResultLinearlayout;
    /**
     * Replaced by intent extras in onCreate; the match id selects the child under both Match and
     * Participants.
     */
    String currentMatch = "",type = "";
    LinearLayout fullresultLayout;
    ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can detach exactly these listener objects; the two adapters are stopped
     * separately there.
     */
    ValueEventListener noticeListener, detailsListener;

    ShimmerFrameLayout shimmerFrameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_single_view);
        resulttoolbar = (Toolbar) findViewById(R.id.resulttoolbar);
        setSupportActionBar(resulttoolbar);
        getSupportActionBar().setTitle("Results");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shimmerFrameLayout = findViewById(R.id.parentShimmerLayout);

        // The shimmer placeholder runs until loadFullResult hides it and reveals the full result
        // layout.
        shimmerFrameLayout.startShimmer();
        fullresultLayout = findViewById(R.id.fullresultLayout);

        if (getIntent() != null) {
            currentMatch = getIntent().getStringExtra("CurrentMatch");
            type=getIntent().getStringExtra("Type");
            // Notice, winners and header details are all read below Match/<id>, so every one of
            // them hangs off resultDB.
            resultDB = FirebaseDatabase.getInstance().getReference("Match").child(currentMatch);
            participantsdb = FirebaseDatabase.getInstance().getReference("Participants").child(currentMatch);

            result_title = (TextView) findViewById(R.id.result_title);
            result_time = (TextView) findViewById(R.id.result_time);
            result_winprize = (TextView) findViewById(R.id.result_winprize);
            result_perkill = (TextView) findViewById(R.id.result_perkill);
            result_entryfee = (TextView) findViewById(R.id.result_entryfee);
            winnerRecy = (RecyclerView) findViewById(R.id.winner_Recycler);
            fullResutlRecy = (RecyclerView) findViewById(R.id.result_Recycler);

            noticetext = (TextView) findViewById(R.id.notice_message);
            noticeLayout = (LinearLayout) findViewById(R.id.noticelayout);
            win_slogan= (TextView) findViewById(R.id.win_slogan);

            // The match is case-sensitive: only the exact text "FREEFIRE" gives BOOYAH, and any
            // other type gets the second slogan.
            if(type.equals("FREEFIRE"))
                win_slogan.setText("BOOYAH");
            else
                win_slogan.setText("WINNER WINNER CHICKEN DINNER");

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Wait a sec...");
            // Closed by whichever comes first: the first bound standings row, or the first details
            // callback or cancellation.
            progressDialog.show();


            winnerRecy.hasFixedSize();
            fullResutlRecy.hasFixedSize();
            // winners are shown in reverse order, stacked from the end
            winnerLinearlayout = new LinearLayoutManager(this);
            fullResultLinearlayout=new LinearLayoutManager(this);
            winnerRecy.setLayoutManager(winnerLinearlayout);
            // Reverse layout puts adapter position 0 at the bottom, so the last item of the
            // ascending winner query is drawn at the top.
            winnerLinearlayout.setStackFromEnd(true);
            winnerLinearlayout.setReverseLayout(true);
            fullResutlRecy.setLayoutManager(fullResultLinearlayout);


            // Rows of the full result list play the fall-down animation as they are first laid
            // out.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(fullResutlRecy.getContext(), R.anim.layout_fall_downl);
            fullResutlRecy.setLayoutAnimation(controller);

            // Each call only registers a query or listener and returns at once, so the data
            // arrives later and in no fixed order.
            checknotice();
            loadWinner();
            loadFullResult();
            loadMatchDetails();

        }
    }

    private void checknotice() {
        // This is a live listener, so the notice layout appears while Match/<id>/Notice/Board
        // exists and is hidden again once the node is removed.
        noticeListener = resultDB.child("Notice").child("Board").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        noticeLayout.setVisibility(View.VISIBLE);
                        NoticeClass noticeClass = dataSnapshot.getValue(NoticeClass.class);
                        noticetext.setText(noticeClass.getNoticemessage());
                    } else
                        noticeLayout.setVisibility(View.GONE);
                }
                catch (Exception e)
                {
                    // A malformed notice is only printed, which leaves the layout in whatever
                    // state it was already in.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void loadFullResult() {

        // The shimmer is hidden as soon as the adapter is built, before any row has arrived.
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);

        fullresultLayout.setVisibility(View.VISIBLE);
        // The list is sorted ascending by each participant's position child, but the rank shown is
        // the adapter position plus one. For example, stored positions 2, 5 and 9 appear as 1, 2
        // and 3.
        Query getresult = participantsdb.orderByChild("position");
        FirebaseRecyclerOptions<Participants_Class> result =
                new FirebaseRecyclerOptions.Builder<Participants_Class>()
                        .setQuery(getresult, Participants_Class.class)
                        .build();

        participantsAdapter = new FirebaseRecyclerAdapter<Participants_Class, WinnerViewHolder>(result) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindViewHolder(@NonNull WinnerViewHolder holder, final int position, @NonNull Participants_Class model) {

                holder.resultsno.setText(String.valueOf(position + 1));
                holder.resultplayername.setText(model.getPlayer_id());
                // The taka sign is prefixed to the amount as plain text.
                holder.resultwinning.setText("৳"+model.getAmountwon());
                holder.resultkill.setText(model.getKill());

                // This runs on every bind; calling dismiss on a dialog that is already closed has
                // no visible effect.
                progressDialog.dismiss();
            }


            @NonNull
            @Override
            public WinnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winner_view, parent, false);

                return new WinnerViewHolder(view)
                        ;
            }
        };
        fullResutlRecy.setAdapter(participantsAdapter);
        participantsAdapter.startListening();

    }


    private void loadWinner() {

        try {
            // Winners are sorted ascending by winning, so with the reversed layout the largest
            // amount sits at the top.
            Query getresult = resultDB.child("Winner").orderByChild("winning");
            FirebaseRecyclerOptions<Winner_Class> result =
                    new FirebaseRecyclerOptions.Builder<Winner_Class>()
                            .setQuery(getresult, Winner_Class.class)
                            .build();

            winnerAdapter = new FirebaseRecyclerAdapter<Winner_Class, WinnerViewHolder>(result) {
                @SuppressLint("SetTextI18n")
                @Override
                protected void onBindViewHolder(@NonNull WinnerViewHolder holder, final int position, @NonNull Winner_Class model) {
                    // This reduces to item count minus position. With 3 winners, position 0
                    // (smallest winning, drawn at the bottom) gets 3 and position 2 (largest,
                    // drawn at the top) gets 1.
                    int i = getItemCount()-1-position+1;
                    holder.resultsno.setText(String.valueOf(i));
                    holder.resultplayername.setText(model.getPlayername());
                    holder.resultwinning.setText("৳" + model.getWinning());
                    holder.resultkill.setText(model.getKills());

                }


                @NonNull
                @Override
                public WinnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winner_view, parent, false);


                    return new WinnerViewHolder(view);
                }
            };
            winnerRecy.setAdapter(winnerAdapter);
            // No rows are fetched or bound until startListening is called.
            winnerAdapter.startListening();

        }catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    private void loadMatchDetails(){
        // The listener covers the whole match node, so any change below it, including notice or
        // winner edits, refills the header.
        detailsListener = resultDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The dialog is dismissed before parsing, so it closes even when mapping the match
                // fails.
                progressDialog.dismiss();
                try{

                    Match_Class match_class = dataSnapshot.getValue(Match_Class.class);

                    result_title.setText(match_class.getMatchtitle());
                    result_entryfee.setText("৳"+match_class.getMatchentryfee());
                    result_perkill.setText("৳"+match_class.getMatchperkill());
                    // For example, this yields "Organized on <date> at <time>".
                    result_time.setText("Organized on "+match_class.getMatchdate()+" at "+match_class.getMatchtime());
                    result_winprize.setText("৳"+match_class.getMatchwinprize());

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The path is rebuilt exactly as in checknotice, so the listener registered there is the
        // one that gets detached.
        if (noticeListener != null) resultDB.child("Notice").child("Board").removeEventListener(noticeListener);
        if (detailsListener != null) resultDB.removeEventListener(detailsListener);
        if (winnerAdapter != null) winnerAdapter.stopListening();
        if (participantsAdapter != null) participantsAdapter.stopListening();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }
            default:
                // Any other item shows its title as a toast; every item is still passed on to
                // super.
                Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
