/*
 * Shows finished matches in a list fed live from the Match node of Firebase Realtime Database,
 * keeping only children whose isResult is the string "true" and at most the last 40 of them. When
 * a connection exists, onCreateView sets up the views, starts a value listener that switches
 * between the list and an empty-state layout, and builds a FirebaseRecyclerAdapter; a swipe
 * repeats both steps. Each row reads the user's MyMatches node to mark itself joined and opens a
 * stream link, a fallback link from the Rules node, or a detail screen. Offline, a blocking dialog
 * appears instead, and onDestroyView detaches both listeners.
 */
package play.team.khelaghor.khelotour.HomFragement;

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

public class ResultsFragment extends Fragment {
    public ResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing here reads arguments, so the
     * bundle only makes getArguments() non-null.
     */
    public static ResultsFragment newInstance() {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    View mView;
    Dialog dialog;
    public LinearLayoutManager resultLinearLayout;
    public RecyclerView resultRecycler;
    FirebaseDatabase database;
    /**
     * resultDB points at Match, mymatches at MyMatches/<current uid> and rulesdb at the Rules
     * child keyed "03"; all three are assigned only on the online path.
     */
    DatabaseReference resultDB,mymatches,rulesdb;
    /**
     * Rebuilt by each loadMatchDetails call; keeping the reference lets the previous adapter be
     * stopped before a new one replaces it.
     */
    FirebaseRecyclerAdapter<Match_Class,MatchView> resultAdapter;
    SwipeRefreshLayout result_swipe;
    LinearLayout result_mainlayout,no_result_found,resultLayout;
    /**
     * Kept so the same listener object can be removed before re-adding and again in onDestroyView.
     */
    ValueEventListener resultListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView=inflater.inflate(R.layout.fragment_results, container, false);

        database=FirebaseDatabase.getInstance();
        // Every view lookup and database reference sits inside this branch, so when offline these
        // fields stay null and only the dialog is shown.
        if (Common.isConnectedToINternet(getContext())){
            resultLayout=(LinearLayout)mView.findViewById(R.id.resultLayout);
            resultDB=database.getReference("Match");
            // Scopes the joined check to the signed-in user's own MyMatches children.
            mymatches=database.getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            rulesdb=database.getReference("Rules").child("03");

            //For Swipe Layout
            result_swipe=(SwipeRefreshLayout)mView.findViewById(R.id.result_swipe);
            result_mainlayout=(LinearLayout)mView.findViewById(R.id.result_main_layout);
            // The spinner starts on and is turned off either by the empty branch of
            // checkResultFound or 3000 ms after a row binds.
            result_swipe.setRefreshing(true);
            //Recyclerview
            resultRecycler=(RecyclerView)mView.findViewById(R.id.resultRecycler);
            resultRecycler.setNestedScrollingEnabled(false);
            resultRecycler.hasFixedSize();
            resultLinearLayout=new LinearLayoutManager(getContext());
            //for Reverse layout
            resultLinearLayout.setReverseLayout(true);
            resultLinearLayout.setStackFromEnd(true);
            resultLinearLayout.setSmoothScrollbarEnabled(true);
            resultLinearLayout.isSmoothScrollbarEnabled();
            resultRecycler.setLayoutManager(resultLinearLayout);

            no_result_found=(LinearLayout)mView.findViewById(R.id.no_result_found);

            // checkResultFound calls loadMatchDetails again once data arrives, so the adapter can
            // be built more than once; each build stops the previous adapter first.
            checkResultFound();
            loadMatchDetails();

            //Swipe Layout
            result_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe re-registers the value listener and rebuilds the adapter from a
                    // fresh query.
                    checkResultFound();
                    loadMatchDetails();
                }
            });

        }else {
            //alert dialog
            dialog=new Dialog(getContext());
            dialog.setContentView(R.layout.nointernet_dialog);
            dialog.setCancelable(false);
            Button wifi;
            wifi=dialog.findViewById(R.id.enablewifi);
            wifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Starts the host activity with the intent that started it; the current
                    // activity is not finished here.
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();
        }
        return mView;
    }

    /**
     * Removes the earlier listener from an equivalent query before adding a new one, so repeated
     * swipes leave one active listener; Firebase matches a removal by query and listener object.
     */
    private void checkResultFound(){
        if (resultListener != null) {
            resultDB.orderByChild("isResult").equalTo("true").removeEventListener(resultListener);
        }
        resultListener = resultDB.orderByChild("isResult").equalTo("true").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // exists() is true when at least one match has isResult "true"; then the empty
                // view hides and the list is rebuilt, otherwise the empty view shows and the
                // spinner is stopped here because no row will bind to stop it.
                if (snapshot.exists()){
                    no_result_found.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    loadMatchDetails();
                }else {
                    no_result_found.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.VISIBLE);
                    result_swipe.setRefreshing(false);
                }
            }

            // A cancelled read is ignored, leaving the views and the spinner as they were.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Stops the old adapter so its query listener detaches, then builds and starts a new adapter;
     * the adapter adds, moves and removes rows itself as Firebase reports child changes.
     */
    private void loadMatchDetails() {
        if (resultAdapter != null) {
            resultAdapter.stopListening();
        }
        // Keeps the last 40 matches by key among those with isResult "true"; a 41st result pushes
        // the lowest-keyed one out of the list.
        Query getResult=resultDB.orderByChild("isResult").equalTo("true").limitToLast(40);
        FirebaseRecyclerOptions<Match_Class> resultOptions=new FirebaseRecyclerOptions.Builder<Match_Class>()
                .setQuery(getResult,Match_Class.class)
                .build();



        resultAdapter=new FirebaseRecyclerAdapter<Match_Class, MatchView>(resultOptions) {
            @Override
            protected void onBindViewHolder(@NonNull MatchView holder, final int position, @NonNull final Match_Class model) {
                holder.match_title.setText(model.getMatchtitle());
                holder.match_time.setText("Time: "+model.getMatchdate()+" at "+model.getMatchtime());
                // Money values are shown as stored with the ৳ sign in front, so a stored "500"
                // reads "৳500".
                holder.win_prize.setText("৳"+model.getMatchwinprize());
                holder.perkill.setText("৳"+model.getMatchperkill());
                holder.entryfee.setText("৳"+model.getMatchentryfee());
                holder.match_type.setText(model.getMatchtype());
                holder.match_version.setText(model.getMatchversion());
                holder.match_map.setText(model.getMatchmap());

                // These are set on every bind because holders are recycled, and they don't depend
                // on the model.
                holder.join.setBackground(getResources().getDrawable(R.drawable.btn_join_white));
                holder.join.setTextColor(getResources().getColor(R.color.white));
                holder.room_details_newbutton.setVisibility(View.INVISIBLE);

                //Total prize for Match
                try {
                    // An empty totalprize hides the prize panel; otherwise the panel shows and a
                    // tap opens BottomPrizePool with the title, the prize text and the heading
                    // "PRIZE POOL".
                    if (model.getTotalprize().isEmpty()){
                        holder.total_prize_details.setVisibility(View.GONE);
                    }else {
                        holder.h_win.setText("TOTAL PRIZE");
                        holder.total_prize_details.setVisibility(View.VISIBLE);
                        holder.total_prize_details.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BottomPrizePool bottomPrizePool=new BottomPrizePool(model.getMatchtitle(),model.getTotalprize(),"PRIZE POOL");
                                bottomPrizePool.show(getFragmentManager(),"exampleBottomSheet");
                            }
                        });
                    }
                }catch (Exception e){
                }

                holder.imagematch.setImageResource(R.drawable.freefire);
                // A non-empty image URL shows the cover loaded by Picasso, with a placeholder
                // until it arrives; an empty URL hides the cover.
                if (!model.getImage().isEmpty()){
                    holder.coverimage.setVisibility(View.VISIBLE);
                    Picasso.with(getContext())
                            .load(model.getImage())
                            .placeholder(R.drawable.pubgback)
                            .into(holder.coverimage);
                }else if (model.getImage().isEmpty()){
                    holder.coverimage.setVisibility(View.GONE);
                }

                //initialy gone
                holder.linearprogress.setVisibility(View.GONE);
                holder.spectated_button.setVisibility(View.GONE);
                holder.join_layout.setVisibility(View.GONE);
                holder.barview.setVisibility(View.VISIBLE);
                holder.resultview.setText("Watch Match");

                //Stop the refresh indicator after a delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result_swipe.setRefreshing(false);
                    }
                },3000);

                try {
                    // A stored livelink opens directly through a browsable ACTION_VIEW intent; an
                    // empty one makes the tap read the fallback link instead.
                    if (!model.getLivelink().isEmpty()){
                        holder.resultview.setText("Watch Match");
                        holder.resultview.setVisibility(View.VISIBLE);
                        holder.resultview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent watchmatch=new Intent();
                                watchmatch.setAction(Intent.ACTION_VIEW);
                                watchmatch.addCategory(Intent.CATEGORY_BROWSABLE);
                                watchmatch.setData(Uri.parse(model.getLivelink()));
                                startActivity(watchmatch);
                            }
                        });
                    }else {
                        holder.resultview.setText("Watch Match");
                        holder.resultview.setVisibility(View.VISIBLE);
                        holder.resultview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Read once per tap, so the fallback always reflects the current
                                // value at Rules/"03", mapped to YoutubeChannelLinkClass and
                                // parsed as the intent's data.
                                rulesdb.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        YoutubeChannelLinkClass youtubeChannelLinkClass=snapshot.getValue(YoutubeChannelLinkClass.class);

                                        Intent watchmatch=new Intent();
                                        watchmatch.setAction(Intent.ACTION_VIEW);
                                        watchmatch.addCategory(Intent.CATEGORY_BROWSABLE);
                                        watchmatch.setData(Uri.parse(youtubeChannelLinkClass.getYoutubelink()));
                                        startActivity(watchmatch);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Only the exact string "0" becomes a green "Free"; any other text, such as "0.0",
                // keeps the ৳ label set above.
                if (model.getMatchentryfee().equals("0")){
                    holder.entryfee.setText("Free");
                    holder.entryfee.setTextColor(getResources().getColor(R.color.green_400));
                }
                // One read of the whole MyMatches/<uid> node per bind; the row's Match key is
                // looked up among its children.
                mymatches.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        try {
                            // A MyMatches child with the same key as this row's Match node labels
                            // the row JOINED; otherwise it reads NOT JOINED.
                            if (snapshot.hasChild(resultAdapter.getRef(position).getKey())){
                                holder.joinedview.setText("JOINED");
                            }else {
                                holder.joinedview.setText("NOT JOINED");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
                // Passes the Match key as CurrentMatch and the gametype as Type to the detail
                // screen.
                holder.matchLayoutMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent singleResult = new Intent(getContext(), ResultSingleView.class);
                        singleResult.putExtra("CurrentMatch", resultAdapter.getRef(position).getKey());
                        singleResult.putExtra("Type",model.getGametype());
                        startActivity(singleResult);
                    }
                });
            }

            @NonNull
            @Override
            public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Every row inflates matchinfo_layout and wraps it in a MatchView.
                View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout,parent,false);
                return new MatchView(itemView);
            }
        };
        resultRecycler.setAdapter(resultAdapter);
        resultAdapter.startListening();
    }

    /**
     * Stops the adapter and detaches it from the RecyclerView, then removes the value listener, so
     * neither sends callbacks to the released views; on the offline path both are null and nothing
     * is removed.
     */
    @Override
    public void onDestroyView() {
        if (resultAdapter != null) {
            resultAdapter.stopListening();
            resultRecycler.setAdapter(null);
        }
        if (resultListener != null) {
            resultDB.orderByChild("isResult").equalTo("true").removeEventListener(resultListener);
        }
        super.onDestroyView();
    }
}
