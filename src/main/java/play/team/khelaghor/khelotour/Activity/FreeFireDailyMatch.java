/*
 * Lists the matches stored under the "Match" node whose gametype equals the fixed query value, one
 * card per match, and keeps each card in step with live database changes. A
 * FirebaseRecyclerAdapter binds each match to a MatchView row. Each row also watches that match's
 * participant count under "FFParticipants" and the current user's "MyMatches" node, and uses them
 * to set the spots text, the progress bar and the join button's state. A separate value listener
 * on the same query switches between the list and the empty-state layout. Pull-to-refresh rebuilds
 * both, and onDestroy tears them down. Taps open the join screen, the single-match screen, or a
 * BottomPrizePool sheet for room or prize details.
 */
package play.team.khelaghor.khelotour.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Joining_Match;
import play.team.khelaghor.khelotour.MatchSingleView;
import play.team.khelaghor.khelotour.Model.HowManyJoined;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.Model.RoomClass;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.MatchView;

public class FreeFireDailyMatch extends AppCompatActivity {
    /**
     * Built anew on every loadFiles call. The old instance is stopped first so it no longer
     * receives query updates.
     */
    FirebaseRecyclerAdapter<Match_Class, MatchView> matchAdapter;
    public FirebaseDatabase database;
    /**
     * matchdb points at the "Match" root. participantDB points at "FFParticipants", whose child
     * for each match key holds the joined count.
     */
    public DatabaseReference matchdb, participantDB;
    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout free_swipe;
    /**
     * Points at MyMatches/<uid> for the signed-in user. A child named after a match key there
     * means the user has joined that match.
     */
    public DatabaseReference mymatches;
    public RecyclerView dailyMatchesRecycerlView;

    LinearLayout nomatchesfound;
    Toolbar myToolbar;
    /**
     * Kept so the same listener can be detached before a refresh re-adds it, and again in
     * onDestroy.
     */
    ValueEventListener matchesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_fire_daily_match);


        myToolbar = findViewById(R.id.daily_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Daily Matches");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);




        database = FirebaseDatabase.getInstance();
        matchdb = FirebaseDatabase.getInstance().getReference("Match");
        matchdb.keepSynced(false);
        participantDB = FirebaseDatabase.getInstance().getReference("FFParticipants");
        participantDB.keepSynced(false);


        // Assumes a signed-in user, because getCurrentUser() is dereferenced directly.
        mymatches= FirebaseDatabase.getInstance().getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid());


        dailyMatchesRecycerlView= findViewById(R.id.daily_recycler);
        dailyMatchesRecycerlView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        dailyMatchesRecycerlView.setLayoutManager(linearLayoutManager);


        free_swipe = findViewById(R.id.free_swipe);
        // The spinner runs from the start. It is turned off either by the first bound row or by an
        // empty query result.
        free_swipe.setRefreshing(true);
        nomatchesfound = findViewById(R.id.no_matches_found);

        // The list and the refresh listener are set up only when connected. Offline, only a toast
        // is shown and pull-to-refresh stays unattached.
        if (Common.isConnectedToINternet(this)) {
            try {
                loadFiles();
                updateMatchesVisibility();

                free_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh rebuilds the adapter and re-adds the visibility listener. Both
                        // methods drop their previous listener first, so repeated refreshes do not
                        // stack listeners.
                        loadFiles();
                        updateMatchesVisibility();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(FreeFireDailyMatch.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateMatchesVisibility() {
        // Same path and filter as the adapter's query, so exists() is false exactly when no match
        // passes the filter.
        Query query = matchdb.orderByChild("gametype").equalTo("FREEFIRE");
        // A fresh Query with the same path and filter is used to detach the listener stored from
        // the last call.
        if (matchesListener != null) query.removeEventListener(matchesListener);
        matchesListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When matches exist, the spinner is left for onBindViewHolder to stop.
                if (snapshot.exists()){

                    dailyMatchesRecycerlView.setVisibility(View.VISIBLE);
                    nomatchesfound.setVisibility(View.GONE);

                }else {
                    nomatchesfound.setVisibility(View.VISIBLE);
                    dailyMatchesRecycerlView.setVisibility(View.GONE);
                    free_swipe.setRefreshing(false);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }



    private void loadFiles() {
        try {
            if (matchAdapter != null) matchAdapter.stopListening();
            Query query = matchdb.orderByChild("gametype").equalTo("FREEFIRE");
            FirebaseRecyclerOptions options= new FirebaseRecyclerOptions.Builder<Match_Class>().setQuery(query, Match_Class.class).build();

            matchAdapter= new FirebaseRecyclerAdapter<Match_Class, MatchView>(options) {
                @Override
                protected void onBindViewHolder(MatchView holder, int position, Match_Class model) {
                    // The holder is released at the start of every bind, the same call
                    // onViewRecycled makes.
                    holder.release();
                    // Database key of the match at this position. It is used for the participant,
                    // room and MyMatches lookups below.
                    final String key = matchAdapter.getRef(position).getKey();

                    try {

                        holder.match_title.setText(model.getMatchtitle());
                        holder.match_time.setText("Time: "+model.getMatchdate()+" at "+model.getMatchtime());
                        holder.win_prize.setText("৳"+model.getMatchwinprize());
                        holder.perkill.setText("৳"+model.getMatchperkill());
                        holder.entryfee.setText("৳"+model.getMatchentryfee());
                        holder.match_type.setText(model.getMatchtype());
                        holder.match_version.setText(model.getMatchversion());
                        holder.match_map.setText(model.getMatchmap());
                        holder.imagematch.setImageResource(R.drawable.freefire);
                        // The limit is parsed as an int. A non-numeric limit throws here, and the
                        // outer catch then skips the rest of this row's binding.
                        holder.playerProgress.setMax(Integer.parseInt(model.getLimit()));

                        Log.d("Tomas",String.valueOf(holder.getAdapterPosition()));

                        // The first row to bind stops the refresh spinner.
                        free_swipe.setRefreshing(false);

                        holder.room_details_newbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Room details are shown in two steps. First, a one-time read of
                                // MyMatches/<uid>/<key> checks that the user joined. If so,
                                // Match/<key>/ROOMID/room is read. The sheet shows the room id and
                                // pass when that node exists, or a fixed message when it does not.
                                // A user who has not joined gets a different fixed message.
                                FirebaseDatabase.getInstance().getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()){
                                            matchdb.child(key).child("ROOMID")
                                                    .child("room").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    if (snapshot.exists()){
                                                        RoomClass roomClass=snapshot.getValue(RoomClass.class);

                                                        BottomPrizePool exampleBottomSheet = new BottomPrizePool(model.getMatchtitle(), "ROOM ID: "+roomClass.getRoomid()+"\nPASS: "+roomClass.getRoompass(), "Room Details");
                                                        exampleBottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                                                    }else {

                                                        BottomPrizePool exampleBottomSheet = new BottomPrizePool(model.getMatchtitle(), "রুম আইডি এবং পাসওয়ার্ড এখনও দেয়া হইনি। ম্যাচ টাইমের ৮-১০ মিনিট আগে পাবেন। ", "Room Details");
                                                        exampleBottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                                                    }

                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                        }else {

                                            BottomPrizePool exampleBottomSheet = new BottomPrizePool(model.getMatchtitle(), "আপনি এই ম্যাচে এখনও জয়েন করেননি।", "Room Details");
                                            exampleBottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        });


                        //INSIDE TRY MATCH TOTAL PRIZE
                        try {
                            // An empty total prize hides the prize row. A null value throws inside
                            // this try and is swallowed, so the rest of the bind still runs.
                            if (model.getTotalprize().isEmpty()){
                                holder.total_prize_details.setVisibility(View.GONE);
                            }else {
                                holder.h_win.setText("TOTAL PRIZE");

                                holder.total_prize_details.setVisibility(View.VISIBLE);
                                holder.total_prize_details.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BottomPrizePool exampleBottomSheet = new BottomPrizePool(model.getMatchtitle(), model.getTotalprize(), "PRIZE POOL");
                                        exampleBottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                                    }
                                });

                            }
                        }catch (Exception e){

                        }



                        // Only the exact string "0" counts as free. Other values keep the
                        // currency-prefixed fee set above.
                        if (model.getMatchentryfee().equals("0")){
                            holder.entryfee.setText("Free");
                            holder.entryfee.setTextColor(getResources().getColor(R.color.green_400));
                        }



                        // A non-empty URL shows the cover and loads it with Picasso, showing the
                        // placeholder drawable until the image arrives. An empty URL hides the
                        // cover.
                        if (!model.getImage().isEmpty()) {
                            holder.coverimage.setVisibility(View.VISIBLE);
                            Picasso.with(FreeFireDailyMatch.this).load(model.getImage()).placeholder(R.drawable.pubgback).into(holder.coverimage);
                        }else if (model.getImage().isEmpty()){
                            holder.coverimage.setVisibility(View.GONE);
                        }


                        // isStart is compared as a string. For "false", registration is shown
                        // closed, and checkMyMatches may relabel the button "Joined". Any value
                        // other than "false" or "true" leaves the button as it was.
                        if (model.getIsStart().equals("false")){
                            holder.join.setText("Registration Closed");
                            holder.join.setEnabled(false);
                            checkMyMatches(key, holder);

                            // Updates the count display on every change. For example, limit 48
                            // with joined "30" gives "Only 18 spots left", "30/48", and progress
                            // 30 of a 48 maximum. A missing count node makes howManyJoined null,
                            // and the catch leaves the row's count text unchanged.
                            holder.listen("count", participantDB.child(key), new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    try {
                                        HowManyJoined howManyJoined=snapshot.getValue(HowManyJoined.class);
                                        int joinedpeople = Integer.parseInt(howManyJoined.getJoined());
                                        int playerLeft=Integer.parseInt(model.getLimit()) - joinedpeople;


                                        holder.spots.setText("Only "+String.valueOf(playerLeft)+" spots left");
                                        holder.playercount.setText(String.valueOf(joinedpeople)+"/"+model.getLimit());
                                        holder.playerProgress.setProgress(joinedpeople);


                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });


                        } else if (model.getIsStart().equals("true")){

                            holder.join.setEnabled(true);
                            holder.join.setText("Join");



                            // Same count handling as the closed case, plus the full check and the
                            // join-state logic below.
                            holder.listen("count", participantDB.child(key), new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    try {
                                        HowManyJoined howManyJoined=snapshot.getValue(HowManyJoined.class);
                                        int joinedpeople = Integer.parseInt(howManyJoined.getJoined());

                                        int playerLeft=Integer.parseInt(model.getLimit()) - joinedpeople;


                                        holder.spots.setText("Only "+String.valueOf(playerLeft)+" spots left");
                                        holder.playercount.setText(String.valueOf(joinedpeople)+"/"+model.getLimit());



                                        holder.playerProgress.setProgress(joinedpeople);



                                        // A full match is detected when joined meets or exceeds
                                        // the limit. For example, with limit 50, joined 50
                                        // disables the button as "MATCH FULL", while joined 49
                                        // falls through to the MyMatches check.
                                        if (joinedpeople >= Integer.parseInt(model.getLimit())) {
                                            // Disable the button and update its text
                                            holder.join.setText("MATCH FULL");
                                            holder.join.setTextColor(Color.parseColor("#0D47A1"));
                                            holder.join.setEnabled(false);
                                            holder.spots.setText("No Spots left! Match is full");
                                            holder.spots.setTextColor(getResources().getColor(R.color.red_600));


                                            // Even on a full match, a user who already joined sees
                                            // "Joined" instead of "MATCH FULL".
                                            checkMyMatches(key, holder);
                                        } else {


                                            // Watches the user's whole MyMatches node and tests
                                            // for this key. A later join or leave therefore flips
                                            // the button between "Joined" and "Join" without a
                                            // refresh.
                                            holder.listen("mine", mymatches, new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {


                                                    if (snapshot.hasChild(key)) {
                                                        // Disable the button and update its text
                                                        holder.join.setText("Joined");
                                                        holder.join.setTextColor(Color.parseColor("#0D47A1"));
                                                        holder.join.setEnabled(false);
                                                    } else {
                                                        // User has not joined yet, enable the button and update its text
                                                        holder.join.setText("Join");
                                                        holder.join.setEnabled(true);

                                                        // Set onClickListener for the button if the user hasn't joined
                                                        holder.join.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(FreeFireDailyMatch.this, Joining_Match.class);
                                                                // The key is looked up from the holder's current
                                                                // adapter position at click time, not from the
                                                                // position captured at bind time.
                                                                intent.putExtra("ID", matchAdapter.getRef(holder.getAdapterPosition()).getKey());
                                                                intent.putExtra("EntryFee", model.getMatchentryfee());
                                                                intent.putExtra("MatchType", model.getMatchtype());
                                                                intent.putExtra("GameType", model.getGametype());
                                                                intent.putExtra("limit",model.getLimit());

                                                                startActivity(intent);
                                                            }
                                                        });
                                                    }
                                                }
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });



                                        }


                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                        }


                        // Tapping anywhere on the card opens the single-match screen, keyed by the
                        // match at the holder's current position.
                        holder.matchLayoutMain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent= new Intent(FreeFireDailyMatch.this, MatchSingleView.class);
                                intent.putExtra("CurrentMatch",matchAdapter.getRef(holder.getAdapterPosition()).getKey());
                                intent.putExtra("MatchType", model.getMatchtype());
                                intent.putExtra("GameType", model.getGametype());
                                intent.putExtra("limit",model.getLimit());

                                startActivity(intent);
                            }
                        });


                    }catch (Exception e){
                        e.printStackTrace();
                    }



                }

                @Override
                public MatchView onCreateViewHolder(ViewGroup parent, int viewType) {

                    // Inflated with the parent for layout params but attachToRoot false, because
                    // RecyclerView attaches the view itself.
                    View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout, parent, false);
                    return  new MatchView(view);

                }

                @Override
                public void onViewRecycled(@NonNull MatchView holder) {
                    // Recycled rows get the same release call as a fresh bind, before they are
                    // reused for another match.
                    holder.release();
                }
            };

            dailyMatchesRecycerlView.setAdapter(matchAdapter);
            // Nothing is fetched or shown until startListening runs the query.
            matchAdapter.startListening();

        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only ever switches the button to the disabled "Joined" state and never back, so callers set
     * the default text and enabled state before calling.
     */
    private void checkMyMatches(String key, MatchView holder) {
        holder.listen("mine", mymatches, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Check if the current user has joined this match
                if (snapshot.hasChild(key)) {
                    // Disable the button and update its text
                    holder.join.setText("Joined");
                    holder.join.setTextColor(Color.parseColor("#0D47A1"));
                    holder.join.setEnabled(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }


    @Override
    protected void onDestroy() {
        // Stops adapter updates and detaches the adapter before removing the visibility listener.
        // The listener is removed through an equivalent rebuilt query.
        if (matchAdapter != null) matchAdapter.stopListening();
        dailyMatchesRecycerlView.setAdapter(null);
        if (matchesListener != null) matchdb.orderByChild("gametype").equalTo("FREEFIRE").removeEventListener(matchesListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id= item.getItemId();

        // The toolbar's up arrow closes the screen, and any other item just toasts its title. Both
        // paths still return the superclass result.
        if (id==android.R.id.home){
            finish();
        }else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);

    }
}
