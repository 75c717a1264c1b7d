/*
 * Shows the signed-in user's completed contests, read from their node under MyMatches, as a list
 * of coloured match cards. One value listener on the "completed" query only switches between the
 * list, an empty-state panel and a shimmer placeholder. A FirebaseRecyclerAdapter on the same
 * query, capped at five children, builds the cards. While a card is bound, a single read of the
 * matching Match node decides what tapping it does. Both the listener and the adapter are started
 * in onCreateView and stopped in onDestroyView, so each view lifetime registers and then releases
 * them once.
 */
package play.team.khelaghor.khelotour.MyContestFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Currency;

import play.team.khelaghor.khelotour.Activity.ResultSingleView;
import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.MatchSingleView;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.MatchView;

/**
 * Holds the references, views and listeners that onCreateView sets up and onDestroyView releases.
 */
public class PlayedFragment extends Fragment {

    /**
     * myContestDB is the signed-in user's MyMatches node and is the source of both queries.
     * matchdb is the shared Match node, read once per bound card.
     */
    public DatabaseReference myContestDB,matchdb,livedb;
    public RecyclerView contestRecycler;
    public LinearLayoutManager contestLinearlayout;
    LinearLayout no_contest;
    View playedView;
    ShimmerFrameLayout shimmerFrameLayout;
    Currency currency;
    String symbol;

    /**
     * Kept as a field so the click handlers can map a position to its database key with getRef,
     * and so onDestroyView can stop it.
     */
    FirebaseRecyclerAdapter<Match_Class, MatchView> matchAdapter;
    /**
     * The registration returned by addValueEventListener, kept so the same listener object can be
     * detached later.
     */
    ValueEventListener contestListener;

    /**
     * Uses an empty Bundle, so the fragment reads no arguments.
     */
    public static PlayedFragment newInstance(){
        Bundle args = new Bundle();
        PlayedFragment fragment = new PlayedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        playedView = inflater.inflate(R.layout.fragment_played,container,false);

        shimmerFrameLayout = playedView.findViewById(R.id.parentShimmerLayout);
        // The placeholder runs until the first data arrives. Whichever comes first stops it: the
        // value listener or the first card bind.
        shimmerFrameLayout.startShimmer();

        // Needs a signed-in user. With no current user, getUid is called on null and throws here,
        // before the try block below is reached.
        myContestDB = FirebaseDatabase.getInstance().getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        matchdb = FirebaseDatabase.getInstance().getReference("Match");
        contestRecycler = playedView.findViewById(R.id.mycontestRecycler);
        contestRecycler.hasFixedSize();
        contestLinearlayout = new LinearLayoutManager(getContext());
        contestLinearlayout.isSmoothScrollbarEnabled();
        // Together with setReverseLayout, the last adapter item is drawn at the top. Adapter items
        // a, b, c appear on screen as c, b, a.
        contestLinearlayout.setStackFromEnd(true);
        contestLinearlayout.setReverseLayout(true);
        contestRecycler.setLayoutManager(contestLinearlayout);
        no_contest = playedView.findViewById(R.id.no_matches_found);

        //Currency
        currency = Currency.getInstance("INR");
        symbol = currency.getSymbol();

        try {
            // This query has no limit, so the empty-state check sees every completed entry, not
            // only the five the adapter shows.
            Query query = myContestDB.orderByChild("status").equalTo("completed");
            contestListener = query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The snapshot does not exist when no child of the user's node has status
                    // "completed", and that case shows the no-matches panel.
                    if (snapshot.exists()){
                        contestRecycler.setVisibility(View.VISIBLE);
                        no_contest.setVisibility(View.GONE);
                        shimmerFrameLayout.stopShimmer();
                        shimmerFrameLayout.setVisibility(View.GONE);
                    }
                    else {
                        no_contest.setVisibility(View.VISIBLE);
                        contestRecycler.setVisibility(View.GONE);
                        shimmerFrameLayout.stopShimmer();
                        shimmerFrameLayout.setVisibility(View.GONE);
                    }
                }

                // A cancelled read changes nothing, so the views stay as they were, shimmer
                // included, unless a card bind stops it.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Runs after the listener is registered. The adapter opens its own listener on a
            // separate, limited query.
            loadMyContest();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return playedView;
    }

    private void loadMyContest() {
        // Every matched child has the same status, so ties are ordered by key and limitToLast(5)
        // keeps the five highest keys. With seven completed entries, the two lowest keys are
        // dropped.
        Query query = myContestDB.orderByChild("status").equalTo("completed").limitToLast(5);
        // Each child is deserialized into Match_Class, so the field names in the database must
        // match its getters.
        FirebaseRecyclerOptions<Match_Class> options = new FirebaseRecyclerOptions.Builder<Match_Class>().setQuery(query,Match_Class.class).build();



        matchAdapter = new FirebaseRecyclerAdapter<Match_Class, MatchView>(options) {
            @SuppressLint({"SetTextI18n", "RestrictedApi"})
            @Override
            protected void onBindViewHolder(@NonNull MatchView holder, int position, Match_Class model) {


                // The money fields are shown as stored strings with a currency sign in front. No
                // number formatting is applied.
                holder.match_title.setText(model.getMatchtitle());
                holder.match_time.setText("Time: "+model.getMatchdate()+" at "+model.getMatchtime());
                holder.win_prize.setText("৳"+model.getMatchwinprize());
                holder.perkill.setText("৳"+model.getMatchperkill());
                holder.entryfee.setText("৳"+model.getMatchentryfee());
                holder.match_type.setText(model.getMatchtype());
                holder.match_version.setText(model.getMatchversion());
                holder.match_map.setText(model.getMatchmap());

                // These resets run on every bind because view holders are reused for different
                // rows.
                holder.linearprogress.setVisibility(View.GONE);
                holder.join.setBackground(getResources().getDrawable(R.drawable.btn_join_white));
                holder.join.setTextColor(getResources().getColor(R.color.white));

                // Stopping here also hides the placeholder when the adapter delivers rows before
                // the value listener fires.
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);


                //setValues
                if(model.getMatchtype().equals("Solo")){

                    //set All Text Color
                    holder.matchCard.setCardBackgroundColor(getResources().getColor(R.color.solo));
                    holder.matchLayoutMain.setBackgroundColor(getResources().getColor(R.color.solo));
                    holder.match_map.setTextColor(getResources().getColor(R.color.white));
                    holder.entryfee.setTextColor(getResources().getColor(R.color.white));
                    holder.match_type.setTextColor(getResources().getColor(R.color.white));
                    holder.match_version.setTextColor(getResources().getColor(R.color.white));
                    holder.match_time.setTextColor(getResources().getColor(R.color.white));
                    holder.match_title.setTextColor(getResources().getColor(R.color.white));
                    holder.perkill.setTextColor(getResources().getColor(R.color.white));
                    holder.win_prize.setTextColor(getResources().getColor(R.color.white));
                    holder.h_win.setTextColor(getResources().getColor(R.color.white));
                    holder.h_per.setTextColor(getResources().getColor(R.color.white));
                    holder.h_entry.setTextColor(getResources().getColor(R.color.white));
                    holder.h_type.setTextColor(getResources().getColor(R.color.white));
                    holder.h_version.setTextColor(getResources().getColor(R.color.white));
                    holder.h_map.setTextColor(getResources().getColor(R.color.white));
                    holder.spots.setTextColor(getResources().getColor(R.color.white));
                    holder.playercount.setTextColor(getResources().getColor(R.color.white));
                    holder.playerProgress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
                }
                // Same styling as the Solo branch, using the duo colour.
                if(model.getMatchtype().equals("Duo")){
                    //set All Text Color
                    holder.matchCard.setCardBackgroundColor(getResources().getColor(R.color.duo));
                    holder.matchLayoutMain.setBackgroundColor(getResources().getColor(R.color.duo));
                    holder.match_map.setTextColor(getResources().getColor(R.color.white));
                    holder.entryfee.setTextColor(getResources().getColor(R.color.white));
                    holder.match_type.setTextColor(getResources().getColor(R.color.white));
                    holder.match_version.setTextColor(getResources().getColor(R.color.white));
                    holder.match_time.setTextColor(getResources().getColor(R.color.white));
                    holder.match_title.setTextColor(getResources().getColor(R.color.white));
                    holder.perkill.setTextColor(getResources().getColor(R.color.white));
                    holder.win_prize.setTextColor(getResources().getColor(R.color.white));
                    holder.h_win.setTextColor(getResources().getColor(R.color.white));
                    holder.h_per.setTextColor(getResources().getColor(R.color.white));
                    holder.h_entry.setTextColor(getResources().getColor(R.color.white));
                    holder.h_type.setTextColor(getResources().getColor(R.color.white));
                    holder.h_version.setTextColor(getResources().getColor(R.color.white));
                    holder.h_map.setTextColor(getResources().getColor(R.color.white));
                    holder.spots.setTextColor(getResources().getColor(R.color.white));
                    holder.playercount.setTextColor(getResources().getColor(R.color.white));
                    holder.playerProgress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
                }
                // Same styling again, using the squad colour.
                if(model.getMatchtype().equals("Squad")){
                    //set All Text Color
                    holder.matchCard.setCardBackgroundColor(getResources().getColor(R.color.squad));
                    holder.matchLayoutMain.setBackgroundColor(getResources().getColor(R.color.squad));
                    holder.match_map.setTextColor(getResources().getColor(R.color.white));
                    holder.entryfee.setTextColor(getResources().getColor(R.color.white));
                    holder.match_type.setTextColor(getResources().getColor(R.color.white));
                    holder.match_version.setTextColor(getResources().getColor(R.color.white));
                    holder.match_time.setTextColor(getResources().getColor(R.color.white));
                    holder.match_title.setTextColor(getResources().getColor(R.color.white));
                    holder.perkill.setTextColor(getResources().getColor(R.color.white));
                    holder.win_prize.setTextColor(getResources().getColor(R.color.white));
                    holder.h_win.setTextColor(getResources().getColor(R.color.white));
                    holder.h_per.setTextColor(getResources().getColor(R.color.white));
                    holder.h_entry.setTextColor(getResources().getColor(R.color.white));
                    holder.h_type.setTextColor(getResources().getColor(R.color.white));
                    holder.h_version.setTextColor(getResources().getColor(R.color.white));
                    holder.h_map.setTextColor(getResources().getColor(R.color.white));
                    holder.spots.setTextColor(getResources().getColor(R.color.white));
                    holder.playercount.setTextColor(getResources().getColor(R.color.white));
                    holder.playerProgress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
                }


                // This is a string comparison, so only exactly "0" becomes "Free". A value of
                // "0.0" is still shown with the currency sign.
                if(model.getMatchentryfee().equals("0")){
                    holder.entryfee.setText("Free");
                    holder.entryfee.setTextColor(getResources().getColor(R.color.white));
                }

                //Click
                try{

                    // The status comes from the user's MyMatches entry, not from the Match node.
                    // The MyMatches child key is used as the Match id.
                    if(model.getStatus().equals("upcoming")) {

                        //This is shimmer And Join
                        matchdb.child(matchAdapter.getRef(position).getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // If the Match node is missing, value is null. The exception from
                                // getIsLive is caught below, and the card keeps the handler set at
                                // 279.
                                Match_Class value = snapshot.getValue(Match_Class.class);
                                try {
                                    // isLive is stored as the string "true". Any other value,
                                    // including "false", takes the upcoming branch.
                                    if (value.getIsLive().equals("true")){
                                        holder.ongoingShimmer.setVisibility(View.VISIBLE);
                                        holder.ongoingbutton.setText("On Going");
                                        holder.ongoingbutton.setBackgroundColor(getResources().getColor(R.color.red_400));
                                        holder.ongoingbutton.setTextColor(getResources().getColor(R.color.grey_3));
                                        holder.ongoingShimmer.startShimmer();
                                        holder.join.setVisibility(View.GONE);
                                        // A live match shows a notice instead of opening the match
                                        // screen.
                                        holder.setItemClickListener(new ItemClickListener() {
                                            @Override
                                            public void onClick(View view, int position, boolean isLongClick) {
                                                Toast.makeText(getContext(), "Match is GoingOn Please wait...", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    else {
                                        holder.join.setVisibility(View.VISIBLE);
                                        holder.ongoingShimmer.setVisibility(View.GONE);
                                        holder.join.setText("Upcoming");
                                        holder.setItemClickListener(new ItemClickListener() {
                                            @Override
                                            public void onClick(View view, int position, boolean isLongClick) {
                                                // Passes the match key, its type as the "Database"
                                                // extra, the game type and the limit to the single
                                                // match screen.
                                                Intent intent = new Intent(getContext(), MatchSingleView.class);
                                                intent.putExtra("CurrentMatch", matchAdapter.getRef(position).getKey());
                                                intent.putExtra("Database", model.getMatchtype());
                                                intent.putExtra("GameType", model.getGametype());
                                                intent.putExtra("limit", model.getLimit());
                                                startActivity(intent);
                                            }
                                        });
                                    }

                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }



                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


                        // Set straight away so the card can be tapped before the Match read
                        // returns. It opens the same screen as the not-live branch.
                        holder.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onClick(View view, int position, boolean isLongClick) {
                                Intent intent = new Intent(getContext(), MatchSingleView.class);
                                intent.putExtra("CurrentMatch",matchAdapter.getRef(position).getKey());
                                intent.putExtra("Database",model.getMatchtype());
                                intent.putExtra("GameType", model.getGametype());
                                intent.putExtra("limit", model.getLimit());
                                startActivity(intent);
                            }
                        });
                    }
                    else if(model.getStatus().equals("completed")){
                        holder.join.setVisibility(View.VISIBLE);
                        holder.ongoingShimmer.setVisibility(View.GONE);
                        holder.join.setText("Completed");
                        matchdb.child(matchAdapter.getRef(position).getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists() ){
                                        // The position given to onClick is resolved to a key
                                        // through the adapter at tap time, not taken from the bind
                                        // position.
                                        holder.setItemClickListener(new ItemClickListener() {
                                            @Override
                                            public void onClick(View view, int position, boolean isLongClick) {
                                                Intent intent = new Intent(getContext(), ResultSingleView.class);
                                                intent.putExtra("CurrentMatch",matchAdapter.getRef(position).getKey());
                                                intent.putExtra("Type", model.getGametype());
                                                startActivity(intent);
                                            }
                                        });
                                }
                                else {
                                    // When the Match node is gone, the tap is given a handler that
                                    // does nothing.
                                    holder.setItemClickListener(new ItemClickListener() {
                                        @Override
                                        public void onClick(View view, int position, boolean isLongClick) {
                                        }
                                    });
                                }

                            }

                            // A cancelled read sets no handler for this card.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


                    }
                    else {
                        // For any other status the card shows its join view with a handler that
                        // does nothing.
                        holder.join.setVisibility(View.VISIBLE);
                        holder.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onClick(View view, int position, boolean isLongClick) {

                            }
                        });
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            @NonNull
            @Override
            public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Every row uses the same match card layout. viewType is ignored.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout,parent,false);
                return new MatchView(view);
            }
        };
        // startListening is what makes the adapter attach its query. Without it the list stays
        // empty.
        contestRecycler.setAdapter(matchAdapter);
        matchAdapter.startListening();
    }

    @Override
    public void onDestroyView() {
        // The adapter is null if onCreateView failed before loadMyContest ran.
        if (matchAdapter != null) {
            matchAdapter.stopListening();
            // Clearing the adapter stops the RecyclerView from keeping it after its view is
            // destroyed.
            contestRecycler.setAdapter(null);
        }
        if (contestListener != null) {
            // Removes the listener through a query rebuilt with the same path, ordering and filter
            // as the one it was added to.
            myContestDB.orderByChild("status").equalTo("completed").removeEventListener(contestListener);
        }
        // The base class is called last, after this fragment's own listeners are released.
        super.onDestroyView();
    }
}
