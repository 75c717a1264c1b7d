/*
 * Shows the Ludo matches of one game type, read live from the Firebase Realtime Database "Match"
 * node filtered on its "gametype" child, as cards in a RecyclerView fed by a
 * FirebaseRecyclerAdapter. Each card is bound from a Match_Class snapshot, then refined by live
 * listeners on the match's "FFParticipants" entry (seat count) and on the signed-in user's
 * "MyMatches" node (whether this user already joined). A second listener on the same query
 * switches between the list and an empty-state layout. onCreateView sets up the references before
 * loadFiles and listenForMatchVisibility run, and onDestroyView tears both down. The blocking
 * progress dialog shown at start is dismissed by whichever callback first settles the screen.
 */
package play.team.khelaghor.khelotour.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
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
import com.squareup.picasso.Picasso;

import play.team.khelaghor.khelotour.Activity.BottomPrizePool;
import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Joining_Match;
import play.team.khelaghor.khelotour.MatchSingleView;
import play.team.khelaghor.khelotour.Model.HowManyJoined;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.Model.RoomClass;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.MatchView;

/**
 * Fragment listing matches of a single game type; it expects to be created through newInstance so
 * that its arguments carry the "Type" key read in onCreateView.
 */
public class LudoPlayFragment extends Fragment {
    View mView;
    LinearLayout nomatchesfound;
    /**
     * Live adapter built in loadFiles; onBindViewHolder calls back into it to get each row's
     * database key, and onDestroyView stops it. It stays null when the device was offline at
     * creation.
     */
    FirebaseRecyclerAdapter<Match_Class, MatchView> matchAdapter;
    Toolbar myToolbar;
    public RecyclerView dailyMatchesRecycerlView;
    LinearLayoutManager linearLayoutManager;

    public FirebaseDatabase database;

    /**
     * matchdb is the "Match" root shared by the list query, the visibility query and the room
     * lookup; mymatches is "MyMatches/<uid>" of the user signed in when the view was created.
     */
    public DatabaseReference matchdb, mymatches;
    /**
     * Parent of the per-match participant entries; each card listens on
     * participantDB.child(matchKey).
     */
    public DatabaseReference participantDB;

    /**
     * Game type used as the equalTo value of every query here; the same value must still be in
     * place when onDestroyView rebuilds the query to remove the listener.
     */
    String type ="";
    /**
     * Kept so onDestroyView can detach it; null if listenForMatchVisibility never ran.
     */
    ValueEventListener visibilityListener;

    /**
     * Only the type is stored, under the "Type" key; the title argument is not used by this
     * method.
     */
    public static LudoPlayFragment newInstance(String title, String type) {
        LudoPlayFragment fragment = new LudoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Non-cancelable dialog shown while matches load; dismissed by the empty-result branch, by the
     * offline branch, or by the per-card "mine" listeners.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ludo_play, container, false);
        // Requires arguments to be present, which newInstance guarantees; the value is then
        // logged.
        type = getArguments().getString("Type");
        Log.d("Dorin",type);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Getting Matches...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        database = FirebaseDatabase.getInstance();
        matchdb = FirebaseDatabase.getInstance().getReference("Match");
        // keepSynced(false) leaves these nodes out of the client's background sync, so data is
        // fetched only while listeners are attached.
        matchdb.keepSynced(false);

        participantDB = FirebaseDatabase.getInstance().getReference("FFParticipants");
        participantDB.keepSynced(false);

        // Needs a signed-in Firebase user at this point, because the uid becomes part of the path.
        mymatches = FirebaseDatabase.getInstance().getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        dailyMatchesRecycerlView = mView.findViewById(R.id.daily_recycler);
        linearLayoutManager = new LinearLayoutManager(getContext());
        dailyMatchesRecycerlView.setLayoutManager(linearLayoutManager);

        nomatchesfound = (LinearLayout) mView.findViewById(R.id.no_matches_found);

        // With no connection, neither the adapter nor the visibility listener is created, which is
        // why onDestroyView null-checks both. The dialog is closed here because no callback will
        // ever close it.
        if (Common.isConnectedToINternet(getContext())) {
            try {
                // The adapter is attached first, then the visibility listener on the same query;
                // an exception from either is only logged.
                loadFiles();
                listenForMatchVisibility();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Stops the adapter's listening started in loadFiles, so no binds arrive after the view is
        // gone.
        if (matchAdapter != null) {
            matchAdapter.stopListening();
        }
        // Detaching the adapter lets the RecyclerView recycle its holders, which triggers
        // onViewRecycled and release for each one.
        dailyMatchesRecycerlView.setAdapter(null);
        if (visibilityListener != null) {
            // A new Query object is built here, but Realtime Database identifies listeners by path
            // plus query parameters, so the one added in listenForMatchVisibility is the one
            // removed.
            matchdb.orderByChild("gametype").equalTo(type).removeEventListener(visibilityListener);
        }
        super.onDestroyView();
    }

    private void listenForMatchVisibility(){
        // Same filter as the adapter, so "exists" means the adapter has at least one row to show.
        Query query = matchdb.orderByChild("gametype").equalTo(type);
        visibilityListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // When matches exist, the dialog is left open for the card binds to dismiss. When
                // nothing matches no card will bind, so it must be dismissed here.
                if(snapshot.exists()){
                    dailyMatchesRecycerlView.setVisibility(View.VISIBLE);
                    nomatchesfound.setVisibility(View.GONE);
                }else{
                    nomatchesfound.setVisibility(View.VISIBLE);
                    dailyMatchesRecycerlView.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds and starts the adapter. Each bound card may attach up to two live listeners through
     * the holder, under the tags "count" and "mine".
     */
    private void loadFiles() {
        try {
            Query query = matchdb.orderByChild("gametype").equalTo(type);

            // Every child of the filtered query is deserialized into a Match_Class for
            // onBindViewHolder.
            FirebaseRecyclerOptions<Match_Class> options = new FirebaseRecyclerOptions.Builder<Match_Class>().setQuery(query, Match_Class.class).build();

            matchAdapter = new FirebaseRecyclerAdapter<Match_Class, MatchView>(options) {

                @Override
                protected void onBindViewHolder(@NonNull MatchView holder, final int position, @NonNull Match_Class model) {
                    // Called at the start of each bind and again in onViewRecycled, so every bind
                    // begins by handing back what the holder set up under its listen tags before
                    // new listeners are registered.
                    holder.release();
                    // Database key of this row's match; every lookup and every Intent below uses
                    // it.
                    final String key = matchAdapter.getRef(position).getKey();
                    try {
                        holder.match_title.setText(model.getMatchtitle());
                        holder.match_time.setText("Time: "+model.getMatchdate()+" at "+model.getMatchtime());
                        // Prize, per-kill and entry-fee values are shown as raw strings with a
                        // taka sign; the entry fee may be replaced by "Free" further down.
                        holder.win_prize.setText("৳" + model.getMatchwinprize());
                        holder.perkill.setText("৳" + model.getMatchperkill());
                        holder.entryfee.setText("৳" + model.getMatchentryfee());
                        holder.match_type.setText(model.getMatchtype());
                        holder.match_version.setText(model.getMatchversion());
                        holder.ludowastedlayout.setVisibility(View.GONE);
                        holder.match_map.setText("Ludo King");
                        holder.imagematch.setImageResource(R.drawable.ic_ludo);
                        // The limit is stored as a string, e.g. "4" gives a bar maximum of 4. A
                        // non-numeric limit throws here, and the outer catch then skips the rest
                        // of this bind.
                        holder.playerProgress.setMax(Integer.parseInt(model.getLimit()));

                        //Open Telegram

                        holder.telegramlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Opens the match's group link with any app that handles
                                    // ACTION_VIEW; a missing handler or bad link is caught and
                                    // logged.
                                    Intent mintent = new Intent(Intent.ACTION_VIEW);
                                    mintent.setData(Uri.parse(model.getGrouplink()));
                                    startActivity(mintent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        // Room details take two one-shot reads: first whether
                        // MyMatches/<uid>/<key> exists, then, only if so, Match/<key>/ROOMID/room.
                        holder.room_details_newbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                FirebaseDatabase.getInstance().getReference("MyMatches")
                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(key)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                // The read can finish after the user left the
                                                // screen; the guard avoids showing a sheet through
                                                // getActivity on a fragment that is no longer
                                                // resumed.
                                                if (!isResumed()) {
                                                    return;
                                                }

                                                if (snapshot.exists()) {
                                                    matchdb.child(key)
                                                            .child("ROOMID").child("room").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (!isResumed()) {
                                                                return;
                                                            }

                                                            if (snapshot.exists()) {

                                                                // The room node maps to RoomClass, and its id and
                                                                // password are formatted into two lines for the
                                                                // sheet.
                                                                RoomClass roomClass = snapshot.getValue(RoomClass.class);

                                                                BottomPrizePool bottomPrizePool = new BottomPrizePool(model.getMatchtitle(), "ROOM ID: " + roomClass.getRoomid() + "\nPASS: " + roomClass.getRoompass(), "Room Details");
                                                                bottomPrizePool.show(getActivity().getSupportFragmentManager(), "exampleBottomSheet");

                                                            } else {

                                                                // Joined but no room posted yet: a fixed notice is
                                                                // shown instead of credentials.
                                                                BottomPrizePool bottomPrizePool = new BottomPrizePool(model.getMatchtitle(), "রুম আইডি এবং পাসওয়ার্ড এখনও দেয়া হইনি। ম্যাচ টাইমের ৮-১০ মিনিট আগে পাবেন। ", "Room Details");
                                                                bottomPrizePool.show(getActivity().getSupportFragmentManager(), "exampleBottomSheet");

                                                            }


                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });


                                                } else {
                                                    // No MyMatches entry for this key: the user gets the
                                                    // not-joined notice and the room node is never read.
                                                    BottomPrizePool bottomPrizePool = new BottomPrizePool(model.getMatchtitle(), "আপনি এই ম্যাচে এখনও জয়েন করেননি।", "Room Details");
                                                    bottomPrizePool.show(getActivity().getSupportFragmentManager(), "exampleBottomSheet");
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });

                            }
                        });
                        try {

                            // An empty total prize hides the block; any exception in this block is
                            // ignored so the rest of the card still binds.
                            if (model.getTotalprize().isEmpty()) {
                                holder.total_prize_details.setVisibility(View.GONE);
                            } else {

                                // With a total prize, the header above the win amount is relabeled
                                // and tapping the block shows the prize text in a bottom sheet.
                                holder.h_win.setText("TOTAL PRIZE");

                                holder.total_prize_details.setVisibility(View.VISIBLE);

                                holder.total_prize_details.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BottomPrizePool bottomPrizePool = new BottomPrizePool(model.getMatchtitle(), model.getTotalprize(), "PRIZE POOL");
                                        bottomPrizePool.show(getActivity().getSupportFragmentManager(), "exampleBottomSheet");
                                    }
                                });
                            }
                        }catch (Exception ignored){


                        }


                        // Only the exact string "0" counts as free; for example "0" shows green
                        // "Free", while "00" keeps the taka amount.
                        if (model.getMatchentryfee().equals("0")) {
                            holder.entryfee.setText("Free");
                            holder.entryfee.setTextColor(getResources().getColor(R.color.green_400));
                        }

                        //cover image
                        if (!model.getImage().isEmpty()) {
                            // A non-empty image URL is loaded with Picasso, showing the
                            // placeholder drawable until it arrives; an empty one hides the cover
                            // view.
                            holder.coverimage.setVisibility(View.VISIBLE);
                            Picasso.with(getContext()).load(model.getImage()).placeholder(R.drawable.pubgback).into(holder.coverimage);
                        } else if (model.getImage().isEmpty()) {
                            holder.coverimage.setVisibility(View.GONE);
                        }

                        // isStart is a string flag. "false" closes registration, "true" allows
                        // joining, and any other value skips both branches, so the join button
                        // keeps whatever state it already had.
                        if (model.getIsStart().equals("false")) {
                            holder.join.setText("Registration Closed");
                            holder.join.setEnabled(false);
                            // The button already reads "Registration Closed"; checkMyMatches only
                            // overrides it to "Joined" when the user is in this match.
                            checkMyMatches(key, holder);

                            // Live seat counter: the participant node maps to HowManyJoined, whose
                            // joined field is a numeric string. A missing node makes getValue
                            // return null, and the resulting exception is caught and logged.
                            holder.listen("count", participantDB.child(key),
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                                            try {
                                                String join_people = snapshot.getValue(HowManyJoined.class).getJoined();
                                                int joined = Integer.parseInt(join_people);

                                                // Seats left is limit minus joined; with limit "4"
                                                // and joined "3" the card shows "Only 1 spots left",
                                                // "3/4", and the bar at 3 of 4.
                                                int spots = Integer.parseInt(model.getLimit()) - joined;

                                                holder.spots.setText("Only " + String.valueOf(spots) + " spots left");
                                                holder.playercount.setText(String.valueOf(joined) + "/" + model.getLimit());
                                                holder.playerProgress.setProgress(joined);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });


                        } else if (model.getIsStart().equals("true")) {
                            // Open for registration: the button starts enabled, then the count
                            // listener below can disable it for a full match or a joined user.
                            holder.join.setEnabled(true);
                            holder.join.setText("Join");

                            holder.listen("count", participantDB.child(key),
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            try {
                                                String join_people = snapshot.getValue(HowManyJoined.class).getJoined();
                                                int joined = Integer.parseInt(join_people);
                                                int spots = Integer.parseInt(model.getLimit()) - joined;

                                                holder.spots.setText("Only " + String.valueOf(spots) + " spots left");
                                                holder.playercount.setText(String.valueOf(joined) + "/" + model.getLimit());
                                                holder.playerProgress.setProgress(joined);

                                                // Full when joined reaches the limit, e.g. 4 of 4.
                                                // The button then reads "MATCH FULL" unless
                                                // checkMyMatches finds the user joined and relabels
                                                // it "Joined".
                                                if (joined >= Integer.parseInt(model.getLimit())) {
                                                    holder.join.setText("MATCH FULL");
                                                    holder.join.setTextColor(Color.parseColor("#0D47A1"));
                                                    holder.join.setEnabled(false);
                                                    holder.spots.setText("No Spots left! Match is full");
                                                    holder.spots.setTextColor(getResources().getColor(R.color.red_600));
                                                    checkMyMatches(key, holder);
                                                } else {

                                                    // Registered again on every count change under the
                                                    // same "mine" tag; this branch decides between
                                                    // "Joined" and an active Join button.
                                                    holder.listen("mine", mymatches, new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            //checking whether current match is joined by user
                                                            if (snapshot.hasChild(key)) {
                                                                holder.wp_layout.setVisibility(View.VISIBLE);
                                                                holder.join.setText("Joined");
                                                                holder.join.setTextColor(Color.parseColor("#0D47A1"));
                                                                holder.join.setEnabled(false);
                                                                // One of the paths that closes the initial dialog
                                                                // once a card's join state is known; calling dismiss
                                                                // on an already closed dialog has no effect.
                                                                progressDialog.dismiss();


                                                            } else {
                                                                holder.join.setText("Join");
                                                                holder.join.setEnabled(true);
                                                                progressDialog.dismiss();

                                                                // The join click handler is attached only when the
                                                                // user is not yet in the match; it passes the key,
                                                                // fee, types and limit to Joining_Match.
                                                                holder.join.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Intent joinintent = new Intent(getContext(), Joining_Match.class);
                                                                        joinintent.putExtra("ID", key);
                                                                        joinintent.putExtra("EntryFee", model.getMatchentryfee());
                                                                        joinintent.putExtra("MatchType", model.getMatchtype());
                                                                        joinintent.putExtra("GameType", model.getGametype());
                                                                        joinintent.putExtra("limit", model.getLimit());
                                                                        startActivity(joinintent);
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


                        // Tapping anywhere on the card opens MatchSingleView for this key with the
                        // same type and limit extras.
                        holder.matchLayoutMain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //go to single view
                                Intent singleview = new Intent(getContext(), MatchSingleView.class);
                                singleview.putExtra("CurrentMatch", key);
                                singleview.putExtra("MatchType", model.getMatchtype());
                                singleview.putExtra("GameType", model.getGametype());
                                singleview.putExtra("limit", model.getLimit());
                                startActivity(singleview);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @NonNull
                @Override
                public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    // Each row uses matchinfo_layout wrapped in a MatchView holder.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout, parent, false);
                    return new MatchView(view);


                }

                @Override
                public void onViewRecycled(@NonNull MatchView holder) {
                    // Pairs with the release call at the start of onBindViewHolder, so a holder
                    // leaving the screen stops the work started for its last match.
                    holder.release();
                }
            };
            dailyMatchesRecycerlView.setAdapter(matchAdapter);
            // The adapter delivers no rows until startListening is called; onDestroyView balances
            // it with stopListening.
            matchAdapter.startListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Listens on the user's MyMatches node and only turns the button into a disabled "Joined"
     * label when this key is present. Otherwise it leaves the caller's label (such as
     * "Registration Closed" or "MATCH FULL") and just closes the dialog.
     */
    private void checkMyMatches(final String key, MatchView holder) {
        holder.listen("mine", mymatches, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                //checking whether current match is joined by user
                if (snapshot.hasChild(key)) {
                    // wp_layout is made visible only for joined users; this call never hides it.
                    holder.wp_layout.setVisibility(View.VISIBLE);
                    holder.join.setText("Joined");
                    holder.join.setTextColor(Color.parseColor("#0D47A1"));
                    holder.join.setEnabled(false);
                    progressDialog.dismiss();

                } else {
                    // Even when the user has not joined, the card's state is now settled, so the
                    // loading dialog is closed.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


}
