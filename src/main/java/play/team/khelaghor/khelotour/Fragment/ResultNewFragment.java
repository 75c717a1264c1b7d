/*
 * Lists finished matches whose "isResult" field equals the type passed in, and lets the user open
 * each one or watch its stream. When the device is online, onCreateView wires the views and
 * Firebase references, then calls both checkResultFound and loadMatchDetails. checkResultFound
 * keeps a live listener that switches between the empty placeholder and the list, and calls
 * loadMatchDetails again whenever matches exist. loadMatchDetails replaces the
 * FirebaseRecyclerAdapter, whose bind step adds per-row reads of the user's joined matches and of
 * the fallback video link. Both the stored listener and the adapter are detached again in
 * onDestroyView.
 */
package play.team.khelaghor.khelotour.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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

import play.team.khelaghor.khelotour.Activity.BottomPrizePool;
import play.team.khelaghor.khelotour.Activity.ResultSingleView;
import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.Model.YoutubeChannelLinkClass;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.MatchView;

public class ResultNewFragment extends Fragment {

    View mView;
    public RecyclerView resultRecycler;
    public LinearLayoutManager resultLinearLayout;
    /**
     * The "isResult" value that every query here filters on. It is read from the arguments in
     * onCreateView and stays empty until then.
     */
    String type = "";
    /**
     * Handle of the live listener added by checkResultFound, kept so it can be removed before a
     * new one is added and again in onDestroyView.
     */
    ValueEventListener foundListener;

    //Firebase
    DatabaseReference resultDB;
    /**
     * mymatches is the signed-in user's own node under "MyMatches". rulesdb is the node rows read
     * when a match has no live link of its own.
     */
    DatabaseReference mymatches, rulesdb;

    Dialog dialog;
    FirebaseDatabase database;
    LinearLayout resultLayout, result_mainlayout;
    LinearLayout no_result_found;


    SwipeRefreshLayout result_swipe;
    /**
     * Only the type is stored in the arguments, under the "Type" key that onCreateView reads back.
     * The title parameter is not stored.
     */
    public static ResultNewFragment newInstance(String title, String type) {
        ResultNewFragment fragment = new ResultNewFragment();
        Bundle args = new Bundle();
        args.putString("Type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public ResultNewFragment() {
        // Required empty public constructor
    }

    /**
     * Rebuilt on each loadMatchDetails call; the previous adapter is stopped first, so at most one
     * keeps listening.
     */
    FirebaseRecyclerAdapter<Match_Class, MatchView> resultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_result_new, container, false);

        //Firebase Info
        database = FirebaseDatabase.getInstance();

        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance; otherwise this line throws a NullPointerException.
        type = getArguments().getString("Type");

        // Views and references are wired only on this branch. Offline, resultAdapter and
        // foundListener stay null, so the null checks in onDestroyView skip their cleanup.
        if (Common.isConnectedToINternet(getContext())) {

            resultLayout = (LinearLayout) mView.findViewById(R.id.resultLayout);

            resultDB = database.getReference("Match");
            // Assumes a signed-in user: with none, getCurrentUser() returns null and this chain
            // throws.
            mymatches = FirebaseDatabase.getInstance().getReference("MyMatches").
                    child(FirebaseAuth.getInstance().getCurrentUser().getUid());

            rulesdb = FirebaseDatabase.getInstance().getReference("Rules").
                    child("03");

            result_swipe = (SwipeRefreshLayout) mView.findViewById(R.id.result_swipe);
            result_mainlayout = (LinearLayout) mView.findViewById(R.id.result_main_layout);

            // The spinner starts on. It is turned off by the empty branch of checkResultFound, or
            // 3 seconds after a row binds.
            result_swipe.setRefreshing(true);

            resultRecycler = (RecyclerView) mView.findViewById(R.id.resultRecycler);
            resultRecycler.setNestedScrollingEnabled(false);
            resultRecycler.hasFixedSize();
            resultLinearLayout = new LinearLayoutManager(getContext());
            // With both flags set, the last adapter item is drawn at the top. Firebase orders
            // equal "isResult" values by key, so with 20 rows, item 19 (the highest key) appears
            // first.
            resultLinearLayout.setReverseLayout(true);
            resultLinearLayout.setStackFromEnd(true);
            resultLinearLayout.setSmoothScrollbarEnabled(true);
            resultLinearLayout.isSmoothScrollbarEnabled();
            resultRecycler.setLayoutManager(resultLinearLayout);

            no_result_found = (LinearLayout) mView.findViewById(R.id.no_result_found);

            // When matches exist, the listener in checkResultFound calls loadMatchDetails again,
            // so the list is built twice on first load.
            checkResultFound();
            loadMatchDetails();

            result_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Both methods detach their previous listener or adapter before adding a new
                    // one, so repeated pulls do not stack listeners.
                    checkResultFound();
                    loadMatchDetails();
                }
            });



        } else {
            // The dialog cannot be cancelled, so the user has to press the button. This returns
            // the inflated view with no data loaded.
            dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.nointernet_dialog);
            dialog.setCancelable(false);
            Button enablewifi = (Button) dialog.findViewById(R.id.enablewifi);
            enablewifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Restarts the host activity with the intent it was launched with, to retry
                    // the connection check.
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();

        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        if (resultAdapter != null) {
            // Stops the adapter's query listener and detaches it from the recycler before the view
            // goes away.
            resultAdapter.stopListening();
            resultRecycler.setAdapter(null);
        }
        if (foundListener != null) {
            // Builds the same query again, because the listener was registered on that query and
            // must be removed from an equal one.
            resultDB.orderByChild("isResult").equalTo(type).removeEventListener(foundListener);
        }
        super.onDestroyView();
    }

    /**
     * Watches whether any match has the current type and toggles the placeholder. It keeps
     * foundListener pointing at the only listener it has registered.
     */
    private void checkResultFound() {

        if (foundListener != null) {
            resultDB.orderByChild("isResult").equalTo(type).removeEventListener(foundListener);
        }
        foundListener = resultDB.orderByChild("isResult").equalTo(type)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // If matches exist, the placeholder is hidden and the list is reloaded. If
                        // none exist, the placeholder is shown and the spinner stopped here,
                        // because no row will bind to stop it.
                        if (snapshot.exists()) {
                            no_result_found.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            loadMatchDetails();
                        } else {
                            no_result_found.setVisibility(View.VISIBLE);
                            resultLayout.setVisibility(View.VISIBLE);
                            result_swipe.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


    }


    /**
     * Builds a fresh adapter over the filtered query, attaches it to the recycler and starts it.
     * The previous adapter is stopped first.
     */
    private void loadMatchDetails() {

        if (resultAdapter != null) {
            resultAdapter.stopListening();
        }
        // limitToLast(20) keeps only the 20 highest keys among the matches. For example, with 35
        // matching matches, the 15 lowest keys are never shown.
        Query query = resultDB.orderByChild("isResult").equalTo(type).limitToLast(20);

        FirebaseRecyclerOptions<Match_Class> options = new FirebaseRecyclerOptions.
                Builder<Match_Class>().setQuery(query, Match_Class.class).build();

        resultAdapter = new FirebaseRecyclerAdapter<Match_Class, MatchView>(options) {
            @Override
            protected void onBindViewHolder(@NonNull MatchView holder, int position, @NonNull Match_Class model) {


                holder.match_title.setText(model.getMatchtitle());
                holder.match_time.setText("Time: " + model.getMatchdate() + " at " + model.getMatchtime());
                // Money fields are shown with the taka sign in front of the raw string.
                holder.win_prize.setText("৳" + model.getMatchwinprize());
                holder.perkill.setText("৳" + model.getMatchperkill());
                holder.entryfee.setText("৳" + model.getMatchentryfee());

                holder.match_type.setText(model.getMatchtype());
                holder.match_version.setText(model.getMatchversion());
                holder.match_map.setText(model.getMatchmap());

                // Rows reuse the shared match layout, so the join styling and room-details button
                // are set to a fixed result-list look on every bind.
                holder.join.setBackground(getResources().getDrawable(R.drawable.btn_join_white));
                holder.join.setTextColor(getResources().getColor(R.color.white));

                holder.room_details_newbutton.setVisibility(View.INVISIBLE);

                try {
                    // If getTotalprize() is empty, the prize row is hidden. Otherwise, a tap opens
                    // a BottomPrizePool sheet with the title and prize text. Any exception thrown
                    // here is caught silently, and the row keeps whatever visibility it had.
                    if (model.getTotalprize().isEmpty()){
                        holder.total_prize_details.setVisibility(View.GONE);
                    } else {

                        //Total Prize of Match
                        holder.h_win.setText("TOTAL PRIZE");
                        holder.total_prize_details.setVisibility(View.VISIBLE);
                        holder.total_prize_details.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                BottomPrizePool bottomSheet = new BottomPrizePool(model.getMatchtitle(), model.getTotalprize(), "PRIZE POOL");
                                bottomSheet.show(getFragmentManager(), "exampleBottomSheet");

                            }
                        });
                    }
                }
                catch (Exception ex){

                }


                // Every row gets the same icon, and the cover image is shown only when the match
                // has an image URL.
                holder.imagematch.setImageResource(R.drawable.ic_ludo);

                //Show the cover image only when the match has one
                if(!model.getImage().isEmpty()){
                    holder.coverimage.setVisibility(View.VISIBLE);
                    Picasso.with(getContext())
                            .load(model.getImage())
                            .placeholder(R.drawable.ic_ludo)
                            .into(holder.coverimage);
                }else if(model.getImage().isEmpty()){
                    holder.coverimage.setVisibility(View.GONE);
                }

                holder.linearprogress.setVisibility(View.GONE);
                holder.spectated_button.setVisibility(View.GONE);

                // Result rows hide the join area and show the result bar with its "Watch Match"
                // button.
                holder.join_layout.setVisibility(View.GONE);
                holder.barview.setVisibility(View.VISIBLE);
                holder.resultview.setText("Watch Match");


                // Each bind posts its own call to stop the spinner 3000 ms later on the main
                // thread. Binding many rows posts many such calls, and the last one ends about 3
                // seconds after the last bind.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result_swipe.setRefreshing(false);
                    }
                }, 3000);


                try {

                    // A non-empty live link opens directly in a browsable VIEW intent. Otherwise,
                    // a tap first reads rulesdb once and opens the YouTube link stored there.
                    if(!model.getLivelink().isEmpty()){

                        holder.resultview.setText("Watch Match");
                        holder.resultview.setVisibility(View.VISIBLE);
                        holder.resultview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent viewlink = new Intent();
                                viewlink.setAction(Intent.ACTION_VIEW);
                                viewlink.addCategory(Intent.CATEGORY_BROWSABLE);
                                viewlink.setData(Uri.parse(model.getLivelink()));
                                startActivity(viewlink);

                            }
                        });

                    }
                    else {

                        holder.resultview.setText("Watch Match");
                        holder.resultview.setVisibility(View.VISIBLE);
                        holder.resultview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                rulesdb.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // The read can finish after the fragment has detached.
                                        // Without this check, startActivity would throw
                                        // IllegalStateException.
                                        if (!isAdded()) {
                                            return;
                                        }

                                        YoutubeChannelLinkClass youtuber = snapshot.getValue(YoutubeChannelLinkClass.class);

                                        Intent viewlink = new Intent();
                                        viewlink.setAction(Intent.ACTION_VIEW);
                                        viewlink.addCategory(Intent.CATEGORY_BROWSABLE);
                                        viewlink.setData(Uri.parse(youtuber.getYoutubelink()));
                                        startActivity(viewlink);

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        });

                    }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }


                //To show Free, if entry fee is zero
                if(model.getMatchentryfee().equals("0")){
                    holder.entryfee.setText("Free");
                    holder.entryfee.setTextColor(getResources().getColor(R.color.green_400));
                }


                //Check if the user is already joined in the current match
                mymatches.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        try {
                            // Any exception during the check is printed and the label is left
                            // unchanged.
                            if (dataSnapshot.hasChild(resultAdapter.getRef(position).getKey())) {
                                holder.joinedview.setText("JOINED");
                            } else {
                                holder.joinedview.setText("NOT JOINED");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Tapping the card opens ResultSingleView with the match key under "CurrentMatch"
                // and its game type under "Type".
                holder.matchLayoutMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //go to next activity
                        Intent intent = new Intent(getContext(), ResultSingleView.class);
                        intent.putExtra("CurrentMatch", resultAdapter.getRef(position).getKey());
                        intent.putExtra("Type", model.getGametype());
                        startActivity(intent);
                    }
                });

            }

            @Override
            public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.matchinfo_layout, parent, false);
                return new MatchView(itemView);
            }
        };
        resultRecycler.setAdapter(resultAdapter);
        // startListening attaches the query listener that fills the adapter; the list stays empty
        // until this runs.
        resultAdapter.startListening();
    }
}
