/*
 * Shows a live list of the "Match" entries whose gametype is "CS", with each row's join state,
 * player count and room details read from other Firebase nodes. When a connection is present,
 * onCreate calls loadFiles to build a FirebaseRecyclerAdapter, then updateMatchesVisibility to
 * switch between the list and the empty view, then checkDeviceLogind to watch the player's stored
 * device ID. Each row registers its own listeners through the MatchView holder, and release is
 * called on the holder before each bind and when the row is recycled. Pull-to-refresh rebuilds the
 * adapter and the visibility listener after two seconds, and onDestroy detaches the listeners the
 * activity keeps.
 */
package play.team.khelaghor.khelotour.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

public class DailyMatchesActivity extends AppCompatActivity {

    Toolbar myToolbar;
    /**
     * matchdb holds match records keyed by match ID, and participantDB holds a count per match
     * under the same keys. mymatches is the signed-in user's joined-match node, checked with
     * hasChild(matchKey). userdb is the player record whose deviceID child drives the
     * single-device check.
     */
    public DatabaseReference matchdb, participantDB, mymatches, userdb;
    public FirebaseDatabase database;
    public RecyclerView dailyMatchesRecycerlView;
    LinearLayoutManager linearLayoutManager;
    FirebaseRecyclerAdapter<Match_Class, MatchView> matchAdapter;
    /**
     * Set to this device's ANDROID_ID in onCreate and compared with the stored value in
     * checkDeviceLogind.
     */
    String deviceid ="";
    LinearLayout daily_layout,no_matches_found;
    SwipeRefreshLayout daily_swipe;
    /**
     * Kept so that onDestroy and updateMatchesVisibility can detach the exact listener instances
     * they added.
     */
    ValueEventListener deviceListener, matchesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_matches);

        myToolbar = findViewById(R.id.daily_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Daily Matches");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // ANDROID_ID is the per-device identifier written to, and compared against,
        // Players/<uid>/deviceID.
        deviceid = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

        database = FirebaseDatabase.getInstance();
        matchdb = FirebaseDatabase.getInstance().getReference("Match");
        matchdb.keepSynced(false);
        participantDB = FirebaseDatabase.getInstance().getReference("FFParticipants");
        participantDB.keepSynced(false);
        mymatches = FirebaseDatabase.getInstance().getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        userdb = FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getUid());
        // Writing the ID on every open makes this device the current one. A device that opened
        // this screen earlier will see the value change in its own checkDeviceLogind listener and
        // be asked to log out.
        userdb.child("deviceID").setValue(deviceid);
        dailyMatchesRecycerlView = (RecyclerView) findViewById(R.id.daily_recycler);
        dailyMatchesRecycerlView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        dailyMatchesRecycerlView.setLayoutManager(linearLayoutManager);

        daily_layout = (LinearLayout) findViewById(R.id.daily_linear);
        daily_swipe = (SwipeRefreshLayout) findViewById(R.id.daily_swipe);
        no_matches_found = (LinearLayout) findViewById(R.id.no_matches_found);

        // The screen starts in a loading state, with the list hidden and the spinner on. The
        // spinner stops when the first participant count binds, or when updateMatchesVisibility
        // finds no matches. When offline, neither of these runs and the spinner keeps turning.
        daily_layout.setVisibility(View.VISIBLE);
        dailyMatchesRecycerlView.setVisibility(View.GONE);
        daily_swipe.setRefreshing(true);

        // Without a connection only the toast runs, so the adapter, the listeners and the refresh
        // handler are never set up.
        if (Common.isConnectedToINternet(this)) {
            try {
                loadFiles();
                updateMatchesVisibility();
                checkDeviceLogind();

                daily_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The 2000 ms delay is posted to the main looper, so the rebuild touches
                        // views on the UI thread. loadFiles stops the previous adapter first, so
                        // repeated refreshes do not pile up adapters.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadFiles();
                                updateMatchesVisibility();
                            }
                        }, 2000);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses a listener rather than a single read, so a later write by another device brings up the
     * dialog while this screen is open.
     */
    private void checkDeviceLogind() {
        deviceListener = userdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()){
                    if (snapshot.hasChild("deviceID")){
                        // For example, this device wrote "abc" when it opened and another device
                        // then writes "xyz". The snapshot now holds "xyz", which differs from
                        // deviceid, so a non-cancelable dialog appears whose only button signs out
                        // and closes the activity.
                        if (!snapshot.child("deviceID").getValue().equals(deviceid)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(DailyMatchesActivity.this);
                            builder.setMessage("New Device Login!!!");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Logout",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FirebaseAuth.getInstance().signOut();
                                    finish();
                                }
                            });
                            builder.show();
                        }
                    }else{
                        userdb.child("deviceID").setValue(deviceid);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Rebuilds the adapter from scratch on each call. The old adapter is stopped first so its
     * query listener no longer feeds the list.
     */
    private void loadFiles() {
        try {
            if (matchAdapter != null) matchAdapter.stopListening();

            // Uses the same filter as updateMatchesVisibility. If the two differ, the empty view
            // and the list can disagree.
            Query query = matchdb.orderByChild("gametype").equalTo("CS");
            FirebaseRecyclerOptions<Match_Class> options =
                    new FirebaseRecyclerOptions.Builder<Match_Class>()
                            .setQuery(query, Match_Class.class)
                            .build();

            matchAdapter = new FirebaseRecyclerAdapter<Match_Class, MatchView>(options) {
                @Override
                protected void onBindViewHolder(@NonNull MatchView holder, int position, @NonNull Match_Class model) {
                    // Called before any listen call on this holder, the same as in onViewRecycled,
                    // so each bind starts from a released holder.
                    holder.release();
                    // The key is captured at bind time for the room-details and count listeners.
                    // The click handlers that launch activities re-read the key from the current
                    // adapter position instead.
                    final String key = matchAdapter.getRef(position).getKey();
                    try {
                        holder.match_title.setText(model.getMatchtitle());
                        holder.match_time.setText("Time: " + model.getMatchdate() + " at " + model.getMatchtime());
                        holder.win_prize.setText("৳" + model.getMatchwinprize());
                        holder.perkill.setText("৳" + model.getMatchperkill());
                        holder.entryfee.setText("৳" + model.getMatchentryfee());
                        holder.match_type.setText(model.getMatchtype());
                        holder.match_version.setText(model.getMatchversion());
                        holder.match_map.setText(model.getMatchmap());
                        // A non-numeric limit throws here, and the outer catch then skips the rest
                        // of this row's binding.
                        holder.playerProgress.setMax(Integer.parseInt(model.getLimit()));
                        holder.room_details_newbutton.setVisibility(View.VISIBLE);

                        holder.room_details_newbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Makes two single reads in sequence. The first checks whether the
                                // user's MyMatches holds this match. Only if it does, the second
                                // reads the match's ROOMID/room node. Each outcome opens the same
                                // bottom sheet with different text.
                                FirebaseDatabase.getInstance().getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            matchdb.child(key).child("ROOMID")
                                                    .child("room").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    if (snapshot.exists()) {
                                                        RoomClass roomClass = snapshot.getValue(RoomClass.class);
                                                        // The room ID and password are shown only to users
                                                        // whose MyMatches already contains this key.
                                                        BottomPrizePool bottomSheet = new BottomPrizePool(model.getMatchtitle(), "ROOM ID: " + roomClass.getRoomid() + "\nPASS: " + roomClass.getRoompass(), "Room Details");
                                                        bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                                                    } else {
                                                        BottomPrizePool bottomSheet = new BottomPrizePool(model.getMatchtitle(), "রুম আইডি এবং পাসওয়ার্ড এখনও দেয়া হইনি। ম্যাচ টাইমের ৮-১০ মিনিট আগে পাবেন। ", "Room Details");
                                                        bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                        } else {
                                            BottomPrizePool bottomSheet = new BottomPrizePool(model.getMatchtitle(), "আপনি এই ম্যাচে এখনও জয়েন করেননি।", "Room Details");
                                            bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                            }
                        });

                        try {
                            // The inner try lets a failure in the prize section pass without
                            // skipping the rest of the binding. A non-empty total prize relabels
                            // h_win and makes the details view open the prize pool sheet.
                            if (model.getTotalprize().isEmpty()) {
                                holder.total_prize_details.setVisibility(View.GONE);
                            } else {
                                holder.h_win.setText("TOTAL PRIZE");
                                holder.total_prize_details.setVisibility(View.VISIBLE);
                                holder.total_prize_details.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BottomPrizePool bottomSheet = new BottomPrizePool(model.getMatchtitle(), model.getTotalprize(), "PRIZE POOL");
                                        bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                                    }
                                });
                            }
                        } catch (Exception e) {

                        }

                        // Only these three match types set the Free Fire image. Other types keep
                        // whatever image the view already shows.
                        if (model.getMatchtype().equals("Squad") || model.getMatchtype().equals("Solo") || model.getMatchtype().equals("Duo")) {
                            holder.imagematch.setImageResource(R.drawable.freefire);
                        }


                        // An entry fee of exactly "0" replaces the "৳0" set above with "Free" in
                        // green.
                        if (model.getMatchentryfee().equals("0")) {
                            holder.entryfee.setText("Free");
                            holder.entryfee.setTextColor(getResources().getColor(R.color.green_400));
                        }

                        // A non-empty image URL is loaded with Picasso into a visible cover view,
                        // using the same drawable as the placeholder. An empty URL hides the
                        // cover.
                        if (!model.getImage().isEmpty()) {
                            holder.coverimage.setVisibility(View.VISIBLE);
                            Picasso.with(DailyMatchesActivity.this).load(model.getImage()).placeholder(R.drawable.freefire).into(holder.coverimage);
                        } else if (model.getImage().isEmpty()) {
                            holder.coverimage.setVisibility(View.GONE);
                        }

                        // isStart is a string. "false" shows closed registration, "true" allows
                        // joining, and any other value leaves the join button as the view already
                        // had it.
                        if (model.getIsStart().equals("false")) {

                            holder.join.setText("Registration Closed");
                            holder.join.setEnabled(false);

                            // Even with registration closed, a user who already joined sees
                            // "Joined".
                            checkMyMatches(key, holder);

                            // Each count update recomputes the spots. For example, limit "48" and
                            // joined "45" give playerLeft 3, "Only 3 spots left", "45/48" and
                            // progress 45 against the max of 48 set earlier. A missing count node
                            // makes getValue return null, and the catch skips the update.
                            holder.listen("count", participantDB.child(key), new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    try {

                                        String people = snapshot.getValue(HowManyJoined.class).getJoined();
                                        int joinedpeople = Integer.parseInt(people);
                                        String fetchlimit = model.getLimit();
                                        int limit = Integer.parseInt(fetchlimit);
                                        int playerLeft = limit - joinedpeople;
                                        holder.spots.setText("Only " + String.valueOf(playerLeft) + " spots left");
                                        holder.playercount.setText(String.valueOf(joinedpeople) + "/" + model.getLimit());
                                        holder.playerProgress.setProgress(joinedpeople);
                                        // The first count to arrive ends the loading state for the
                                        // whole screen, not just this row.
                                        daily_layout.setVisibility(View.VISIBLE);
                                        dailyMatchesRecycerlView.setVisibility(View.VISIBLE);
                                        daily_swipe.setRefreshing(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                        } else if (model.getIsStart().equals("true")) {
                            holder.join.setEnabled(true);
                            holder.join.setText("Join");
                            holder.listen("count", participantDB.child(key), new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    try {
                                        String people = snapshot.getValue(HowManyJoined.class).getJoined();
                                        int joinedpeople = Integer.parseInt(people);
                                        String fetchlimit = model.getLimit();
                                        int limit = Integer.parseInt(fetchlimit);
                                        int playerLeft = limit - joinedpeople;
                                        holder.spots.setText("Only " + String.valueOf(playerLeft) + " spots left");
                                        holder.playercount.setText(String.valueOf(joinedpeople) + "/" + model.getLimit());
                                        holder.playerProgress.setProgress(joinedpeople);

                                        daily_layout.setVisibility(View.VISIBLE);
                                        dailyMatchesRecycerlView.setVisibility(View.VISIBLE);
                                        daily_swipe.setRefreshing(false);


                                        // Joined at or above the limit, for example 48 of 48,
                                        // marks the match full and disables joining.
                                        // checkMyMatches can then still relabel the button
                                        // "Joined" for a user already in the match.
                                        if (joinedpeople >= Integer.parseInt(model.getLimit())) {

                                            holder.join.setText("MATCH FULL");
                                            holder.join.setTextColor(Color.parseColor("#0D47A1"));
                                            holder.join.setEnabled(false);
                                            holder.spots.setText("No Spots left! Match is full");
                                            holder.spots.setTextColor(getResources().getColor(R.color.red_600));
                                            checkMyMatches(key, holder);

                                        } else {

                                            // Both this branch and checkMyMatches register under
                                            // the "mine" tag, and each count update goes down only
                                            // one of the two paths.
                                            holder.listen("mine", mymatches, new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot snapshot) {
                                                    // Also reacts to later changes in MyMatches, so
                                                    // joining from another screen flips this row to
                                                    // "Joined" without a refresh.
                                                    if (snapshot.hasChild(key)) {
                                                        holder.join.setText("Joined");
                                                        holder.join.setTextColor(Color.parseColor("#0D47A1"));
                                                        holder.join.setEnabled(false);
                                                    } else {
                                                        holder.join.setText("Join");
                                                        holder.join.setEnabled(true);
                                                        holder.join.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(DailyMatchesActivity.this, Joining_Match.class);
                                                                // The key is re-read from getAdapterPosition at
                                                                // click time. Joining_Match receives the match ID,
                                                                // fee, match type, game type and limit as string
                                                                // extras.
                                                                intent.putExtra("ID", matchAdapter.getRef(holder.getAdapterPosition()).getKey());
                                                                intent.putExtra("EntryFee", model.getMatchentryfee());
                                                                intent.putExtra("MatchType", model.getMatchtype());
                                                                intent.putExtra("GameType", model.getGametype());
                                                                intent.putExtra("limit", model.getLimit());
                                                                startActivity(intent);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError error) {

                                                }
                                            });

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }

                        // A tap anywhere on the row opens MatchSingleView with the match key under
                        // "CurrentMatch", plus the match type, game type and limit.
                        holder.matchLayoutMain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DailyMatchesActivity.this, MatchSingleView.class);
                                intent.putExtra("CurrentMatch", matchAdapter.getRef(holder.getAdapterPosition()).getKey());
                                intent.putExtra("MatchType", model.getMatchtype());
                                intent.putExtra("GameType", model.getGametype());
                                intent.putExtra("limit", model.getLimit());
                                startActivity(intent);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @NonNull
                @Override
                public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout, parent, false);
                    return new MatchView(view);
                }

                @Override
                public void onViewRecycled(@NonNull MatchView holder) {
                    // Releasing on recycle mirrors the release at the start of onBindViewHolder.
                    holder.release();
                }
            };

            // The adapter loads data only after startListening. The stopListening calls in
            // loadFiles and onDestroy are its counterpart.
            dailyMatchesRecycerlView.setAdapter(matchAdapter);
            matchAdapter.startListening();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the "Joined" state. When the key is absent, the button stays as the caller set it,
     * for example "Registration Closed" or "MATCH FULL".
     */
    private void checkMyMatches(String key, MatchView holder) {
        holder.listen("mine", mymatches, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.hasChild(key)) {
                    holder.join.setText("Joined");
                    holder.join.setTextColor(Color.parseColor("#0D47A1"));
                    holder.join.setEnabled(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    private void updateMatchesVisibility() {
        Query query  =  matchdb.orderByChild("gametype").equalTo("CS");
        // Firebase matches value listeners by query path and parameters, so a newly built, equal
        // query can remove the listener that was added on an earlier one.
        if (matchesListener != null) query.removeEventListener(matchesListener);
        matchesListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // An empty result shows the no-matches view and stops the spinner here, since no
                // row will bind to stop it.
                if (snapshot.exists()) {
                    dailyMatchesRecycerlView.setVisibility(View.VISIBLE);
                    no_matches_found.setVisibility(View.GONE);
                } else {
                    no_matches_found.setVisibility(View.VISIBLE);
                    dailyMatchesRecycerlView.setVisibility(View.GONE);
                    daily_swipe.setRefreshing(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the adapter's query listener and detaches the adapter, then removes the two
        // activity-level listeners, all before super.onDestroy.
        if (matchAdapter != null) matchAdapter.stopListening();
        dailyMatchesRecycerlView.setAdapter(null);
        if (matchesListener != null) matchdb.orderByChild("gametype").equalTo("CS").removeEventListener(matchesListener);
        if (deviceListener != null) userdb.removeEventListener(deviceListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen. Any other item only shows its title in a
        // toast.
        if (id == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
