/*
 * Shows the signed-in user's contests whose status is "upcoming", read from the Firebase Realtime
 * Database under MyMatches/<uid>. When the device is online, onCreateView starts a shimmer
 * placeholder and attaches a value listener that switches between the list and an empty-state
 * layout. It then calls loadMyContest, which binds a FirebaseRecyclerAdapter to the same filtered
 * query. Each bound row makes a one-time read of the Match or Result node with the same key to
 * choose its label and click action. onDestroyView detaches both listeners, and when offline a
 * non-cancelable dialog relaunches the host activity's intent instead.
 */
package play.team.khelaghor.khelotour.MyContestFragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.MatchSingleView;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.MatchView;

public class UpcomingFragment extends Fragment {

    /**
     * Root view inflated once in onCreateView; every findViewById call goes through it and it is
     * the value returned to the fragment manager.
     */
    View upcomingView;
    public RecyclerView contestRecycler;
    public LinearLayoutManager contestLinearlayout;
    /**
     * myContestDB is the user's own contest list; resultdb and livedb are top-level nodes that
     * rows look up by the same child key the adapter reports for each position.
     */
    public DatabaseReference myContestDB, resultdb, livedb;
    Dialog dialog;
    Currency currency;
    String symbol;
    /**
     * One placeholder shared by the contest listener and every row binding; whichever runs first
     * hides it.
     */
    ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Created only in loadMyContest, so it stays null when offline or when setup throws earlier,
     * which is why onDestroyView checks it.
     */
    FirebaseRecyclerAdapter<Match_Class, MatchView> matchAdapter;
    /**
     * Kept so onDestroyView can detach the exact listener instance registered in onCreateView.
     */
    ValueEventListener contestListener;

    LinearLayout no_contest;

    /**
     * The Bundle is empty and the shown code reads no arguments, so this behaves like the plain
     * constructor.
     */
    public static UpcomingFragment newInstance(){
        Bundle args = new Bundle();

        UpcomingFragment fragment = new UpcomingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        upcomingView  = inflater.inflate(R.layout.fragment_upcoming, container, false);



        // Path is MyMatches/<uid>, so a signed-in user is required; getCurrentUser() returns null
        // when nobody is signed in.
        myContestDB = FirebaseDatabase.getInstance()
                .getReference("MyMatches")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        resultdb = FirebaseDatabase.getInstance().getReference("Result");

        livedb = FirebaseDatabase.getInstance().getReference("Match");

        contestRecycler = upcomingView.findViewById(R.id.mycontestRecycler);
        contestRecycler.hasFixedSize();
        contestLinearlayout = new LinearLayoutManager(getContext());
        contestRecycler.setLayoutManager(contestLinearlayout);

        no_contest = upcomingView.findViewById(R.id.no_matches_found);

        // Only the online branch attaches listeners or builds the adapter; offline, the list stays
        // empty behind the dialog.
        if (Common.isConnectedToINternet(getContext())) {
            try {
                currency = Currency.getInstance("INR");
                symbol =  currency.getSymbol();


                shimmerFrameLayout = upcomingView.findViewById(R.id.parentShimmerLayout);
                shimmerFrameLayout.startShimmer();

                // Same orderByChild("status").equalTo("upcoming") filter as the adapter query, so
                // this listener sees exactly the rows the list shows. It fires again on every
                // change, so the screen flips to the empty layout when the last upcoming contest
                // leaves and back when one appears.
                contestListener = myContestDB.orderByChild("status").equalTo("upcoming").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // exists() is false when no child of MyMatches/<uid> has a status child
                        // equal to the string "upcoming".
                        if (snapshot.exists())
                        {
                            contestRecycler.setVisibility(View.VISIBLE);
                            no_contest.setVisibility(View.GONE);
                            // Both branches stop and hide the shimmer, so the placeholder goes
                            // away whether or not any rows exist.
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

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


                // Runs after the listener is attached; both read the same query, so the visibility
                // toggle and the list contents stay in step.
                loadMyContest();
            } catch (Exception err) {
                // Any exception in the setup above is only printed; if it comes before this point
                // the shimmer keeps running and no adapter is set.
                err.printStackTrace();
            }
        }

        else {

            dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.nointernet_dialog);
            // Not cancelable, so back presses and outside taps do not close it; only the button
            // does.
            dialog.setCancelable(false);

            Button enablewifi = dialog.findViewById(R.id.enablewifi);

            enablewifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Launches the Intent the host activity was started with, opening another
                    // instance of that screen.
                    startActivity(getActivity().getIntent());
                }
            });

            dialog.show();

        }

        return upcomingView;

    }

    private void loadMyContest() {

        // Matches children whose "status" child equals the string "upcoming" exactly; other values
        // or a missing status are excluded by the server-side filter.
        Query contestquery = myContestDB.orderByChild("status").equalTo("upcoming");

        // FirebaseUI maps each matching child snapshot to a Match_Class through its getters and
        // setters and keeps the list live while listening.
        FirebaseRecyclerOptions<Match_Class> options = new FirebaseRecyclerOptions.Builder<Match_Class>()
                .setQuery(contestquery, Match_Class.class)
                .build();

        matchAdapter = new FirebaseRecyclerAdapter<Match_Class, MatchView>(options) {
            @Override
            protected void onBindViewHolder(@NonNull MatchView holder, int position, @NonNull Match_Class model) {
                // Fills the row from the model; fee, per-kill and prize amounts are shown as raw
                // strings after the ৳ sign, so "50" becomes "৳50".
                holder.match_title.setText(model.getMatchtitle());
                holder.match_time.setText("Time: " + model.getMatchdate() + " at " + model.getMatchtime());
                holder.win_prize.setText("৳" + model.getMatchwinprize());
                holder.perkill.setText("৳" + model.getMatchperkill());
                holder.entryfee.setText("৳" + model.getMatchentryfee());
                holder.match_type.setText(model.getMatchtype());
                holder.match_version.setText(model.getMatchversion());
                holder.match_map.setText(model.getMatchmap());

                // Both start hidden on every bind; the status branch below decides whether join is
                // shown again.
                holder.linearprogress.setVisibility(View.GONE);
                holder.join.setVisibility(View.GONE);

                holder.join.setBackground(getResources().getDrawable(R.drawable.btn_join_white));
                holder.join.setTextColor(getResources().getColor(R.color.white));
                // Rows can bind before the contest listener fires, so the shimmer is also hidden
                // here on the first bind.
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);


                // String comparison is exact and case-sensitive; a type other than "Solo", "Duo"
                // or "Squad" sets no colors here, so the row keeps the colors its view already
                // had.
                if (model.getMatchtype().equals("Solo"))
                {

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

                // Same recoloring as the Solo branch, using the duo background color.
                if (model.getMatchtype().equals("Duo"))
                {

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

                // Same recoloring again, using the squad background color.
                if (model.getMatchtype().equals("Squad"))
                {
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

                // Only the exact string "0" is shown as "Free"; a value such as "0.0" still shows
                // as "৳0.0".
                if (model.getMatchentryfee().equals("0"))
                {
                    holder.entryfee.setText("Free");
                    holder.entryfee.setTextColor(getResources().getColor(R.color.white));
                }

                try {
                    // A null status throws here and is caught below, leaving the row with whatever
                    // click listener it had before.
                    if (model.getStatus().equals("upcoming"))
                    {
                        // One-time read of Match/<key>, where key is this row's key in
                        // MyMatches/<uid>. The callback arrives after onBindViewHolder returns, so
                        // the default handler set below is in place first.
                        livedb.child(matchAdapter.getRef(position).getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                // getValue returns null when Match/<key> is absent;
                                // match.getIsLive() then throws, the catch prints it, and the row
                                // keeps the default handler.
                                Match_Class match = snapshot.getValue(Match_Class.class);
                                try {
                                    // isLive is stored as a string, so only the exact text "true"
                                    // marks the match as in progress.
                                    if (match.getIsLive().equals("true"))
                                    {
                                        holder.ongoingShimmer.setVisibility(View.VISIBLE);
                                        holder.ongoingbutton.setText("GOING ON");
                                        holder.ongoingbutton.setBackgroundColor(getResources().getColor(R.color.red_400));
                                        holder.ongoingbutton.setTextColor(getResources().getColor(R.color.grey_3));
                                        holder.ongoingShimmer.startShimmer();
                                        holder.join.setVisibility(View.GONE);

                                        // While the match is live, tapping the row only shows a
                                        // toast and opens nothing.
                                        holder.setItemClickListener(new ItemClickListener() {
                                            @Override
                                            public void onClick(View view, int position, boolean isLongclick) {

                                                Toast.makeText(getContext(), "Match is Going on Please wait...", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    else {
                                        // Not live: the join button reappears labelled "Upcoming",
                                        // and both it and the row open MatchSingleView.
                                        holder.join.setVisibility(View.VISIBLE);
                                        holder.ongoingShimmer.setVisibility(View.GONE);
                                        holder.join.setText("Upcoming");
                                        holder.join.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent MatchIntent = new Intent(getContext(), MatchSingleView.class);
                                                // The join button uses the position captured at bind
                                                // time, while the row listener below uses the
                                                // position passed to onClick.
                                                MatchIntent.putExtra("CurrentMatch", matchAdapter.getRef(position).getKey());
                                                // "Database" and "MatchType" both carry the match
                                                // type string.
                                                MatchIntent.putExtra("Database",model.getMatchtype());
                                                MatchIntent.putExtra("GameType", model.getGametype());
                                                MatchIntent.putExtra("limit", model.getLimit());
                                                MatchIntent.putExtra("MatchType",model.getMatchtype());
                                                startActivity(MatchIntent);

                                            }
                                        });

                                        holder.setItemClickListener(new ItemClickListener() {
                                            @Override
                                            public void onClick(View view, int position, boolean isLongclick) {

                                                Intent MatchIntent = new Intent(getContext(), MatchSingleView.class);
                                                MatchIntent.putExtra("CurrentMatch", matchAdapter.getRef(position).getKey());
                                                MatchIntent.putExtra("Database",model.getMatchtype());
                                                MatchIntent.putExtra("GameType", model.getGametype());
                                                MatchIntent.putExtra("limit", model.getLimit());
                                                MatchIntent.putExtra("MatchType",model.getMatchtype());
                                                startActivity(MatchIntent);
                                            }
                                        });
                                    }

                                }catch (Exception err){

                                    // Exceptions from the live lookup, including a missing Match
                                    // node or isLive field, are only printed.
                                    err.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


                        // Default click handler until the live state has been loaded
                        holder.setItemClickListener(new ItemClickListener() {
                            // Passes four extras and no "MatchType"; the handlers installed after
                            // Match/<key> loads add that fifth extra.
                            @Override
                            public void onClick(View view, int position, boolean isLongclick) {
                                Intent MatchIntent = new Intent(getContext(), MatchSingleView.class);
                                MatchIntent.putExtra("CurrentMatch", matchAdapter.getRef(position).getKey());
                                MatchIntent.putExtra("Database",model.getMatchtype());
                                MatchIntent.putExtra("GameType", model.getGametype());
                                MatchIntent.putExtra("limit", model.getLimit());
                                startActivity(MatchIntent);
                            }
                        });
                    }


                    else if (model.getStatus().equals("completed")){
                        // Completed rows show the join button as a "Completed" label, then a
                        // one-time read of Result/<key> decides the click action.
                        holder.join.setVisibility(View.VISIBLE);
                        holder.ongoingShimmer.setVisibility(View.GONE);
                        holder.join.setText("Completed");

                        resultdb.child(matchAdapter.getRef(position).getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                // If Result/<key> exists, the row opens ResultSingleView with the
                                // key and game type; otherwise a tap only shows a toast.
                                if (snapshot.exists())
                                {

                                    holder.setItemClickListener(new ItemClickListener() {
                                        @Override
                                        public void onClick(View view, int position, boolean isLongclick) {
                                            Intent ResultIntent = new Intent(getContext(), ResultSingleView.class);
                                            ResultIntent.putExtra("CurrentMatch", matchAdapter.getRef(position).getKey());
                                            ResultIntent.putExtra("Type", model.getGametype());

                                            startActivity(ResultIntent);
                                        }
                                    });
                                }

                                else {
                                    holder.setItemClickListener(new ItemClickListener() {
                                        @Override
                                        public void onClick(View view, int position, boolean isLongclick) {

                                            Toast.makeText(getContext(), "Result not published!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


                    }

                    else {

                        // Any other status shows the join button with whatever text it last had
                        // and installs a handler that does nothing, replacing any earlier row
                        // handler.
                        holder.join.setVisibility(View.VISIBLE);
                        holder.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onClick(View view, int position, boolean isLongclick) {

                            }
                        });

                    }
                }
                catch (Exception err)
                {
                    // Covers the whole status branch, including null status and null keys; the
                    // failure is printed and binding of the row continues.
                    err.printStackTrace();
                }


            }

            @NonNull
            @Override
            public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // One matchinfo_layout per row; attachToRoot is false because RecyclerView
                // attaches item views itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout, parent, false);

                return new MatchView(view);
            }
        };

        // The adapter is set before startListening; FirebaseUI fills and updates rows only between
        // startListening and stopListening.
        contestRecycler.setAdapter(matchAdapter);
        matchAdapter.startListening();

    }

    @Override
    public void onDestroyView() {
        // Null when offline or when setup failed before loadMyContest, so there is nothing to
        // stop.
        if (matchAdapter != null) {
            matchAdapter.stopListening();
            // Detaching the adapter lets the RecyclerView release its view holders along with the
            // destroyed view.
            contestRecycler.setAdapter(null);
        }
        if (contestListener != null) {
            // Firebase matches listeners by query path and parameters, so rebuilding the same
            // orderByChild/equalTo query removes the listener registered in onCreateView.
            myContestDB.orderByChild("status").equalTo("upcoming").removeEventListener(contestListener);
        }
        // Cleanup runs before super so the listeners stop while the views they touch still exist.
        super.onDestroyView();
    }





}
