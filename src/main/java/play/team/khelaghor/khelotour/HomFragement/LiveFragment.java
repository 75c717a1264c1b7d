/*
 * Shows matches that are live now, read from the Match node where isLive equals the string "true".
 * loadLiveMatches builds a FirebaseUI adapter for the list. checkFound keeps a separate value
 * listener on the same query; it switches between the list and an empty-state layout and can
 * rebuild the adapter. Both start on creation when online and again on each pull to refresh, and
 * onDestroyView tears both down. Each row has a Spectate button that opens the match's live link,
 * or a shared fallback link from the Rules node.
 */
package play.team.khelaghor.khelotour.HomFragement;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.Currency;

import play.team.khelaghor.khelotour.Activity.BottomPrizePool;
import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.Model.YoutubeChannelLinkClass;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.MatchView;

public class LiveFragment extends Fragment {

    private static int SPLASH_TIME_OUT = 700;
    public FirebaseDatabase database;
    DatabaseReference liveDB;
    DatabaseReference rulesdb;
    FirebaseRecyclerAdapter<Match_Class, MatchView> liveAdapter;
    LinearLayoutManager liveLinearLayout;
    RecyclerView liveRecycler;
    Dialog dialog;
    Currency currency;
    String symbol;
    SwipeRefreshLayout live_swipe;
    View liveView;
    LinearLayout no_live_matches;
    /**
     * Holds the listener attached by checkFound, so it can be removed before a new one is attached
     * and again in onDestroyView.
     */
    ValueEventListener liveListener;

    public LiveFragment() {
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static LiveFragment newInstance() {
        LiveFragment liveFragment = new LiveFragment();
        Bundle args = new Bundle();
        liveFragment.setArguments(args);
        return liveFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        liveView = inflater.inflate(R.layout.fragment_live, container, false);

        live_swipe = (SwipeRefreshLayout) liveView.findViewById(R.id.live_swipe);

        // Only when online are the database references, the recycler and the refresh handling set
        // up. Otherwise none of them are assigned and a blocking dialog is shown instead.
        if (Common.isConnectedToINternet(getContext())) {
            currency = Currency.getInstance("INR");
            symbol = currency.getSymbol();

            try {

                liveDB = FirebaseDatabase.getInstance().getReference("Match");
                // Rules/03 is read only when a live match has no link of its own; it supplies the
                // fallback link for the Spectate button.
                rulesdb = FirebaseDatabase.getInstance().getReference("Rules").child("03");
                liveRecycler = (RecyclerView) liveView.findViewById(R.id.live_recycler);
                liveRecycler.hasFixedSize();
                liveLinearLayout = new LinearLayoutManager(getContext());
                liveRecycler.setLayoutManager(liveLinearLayout);

                no_live_matches = (LinearLayout) liveView.findViewById(R.id.no_livematches_found);

                // The spinner runs until checkFound's callback or the first row bind turns it off.
                live_swipe.setRefreshing(true);
                live_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull rebuilds the adapter and attaches the existence listener again.
                        // That listener's first callback arrives with current data and, when
                        // matches exist, rebuilds the adapter once more.
                        loadLiveMatches();
                        checkFound();
                    }
                });

                liveRecycler.setVisibility(View.VISIBLE);
                loadLiveMatches();

                checkFound();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Back or outside taps cannot dismiss the dialog. Its button closes it and starts the
            // host activity's own intent again to retry.
            dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.nointernet_dialog);
            dialog.setCancelable(false);
            Button refreshbutton = (Button) dialog.findViewById(R.id.enablewifi);
            refreshbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();

        }

        return liveView;
    }

    /**
     * Watches the same isLive query as the adapter, to toggle between the list and the empty
     * layout. The old listener is removed first so repeated refreshes do not stack listeners.
     * Errors are ignored, which leaves the spinner as it is.
     */
    private void checkFound() {

        if (liveListener != null) {
            liveDB.orderByChild("isLive").equalTo("true").removeEventListener(liveListener);
        }
        liveListener = liveDB.orderByChild("isLive").equalTo("true").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The snapshot exists when any child has isLive equal to the string "true". A
                // boolean true value would not match this string filter.
                if (dataSnapshot.exists()) {
                    loadLiveMatches();
                    liveRecycler.setVisibility(View.VISIBLE);
                    no_live_matches.setVisibility(View.GONE);
                    live_swipe.setRefreshing(false);
                } else {
                    no_live_matches.setVisibility(View.VISIBLE);
                    liveRecycler.setVisibility(View.GONE);
                    live_swipe.setRefreshing(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a fresh FirebaseUI adapter over matches whose isLive is the string "true". The
     * previous adapter is stopped first, so only one adapter listens to the query at a time.
     */
    private void loadLiveMatches() {

        if (liveAdapter != null) {
            liveAdapter.stopListening();
        }
        Query liveMatchQuery = liveDB.orderByChild("isLive").equalTo("true");
        FirebaseRecyclerOptions<Match_Class> liveoptions =
                new FirebaseRecyclerOptions.Builder<Match_Class>()
                        .setQuery(liveMatchQuery, Match_Class.class)
                        .build();

        liveAdapter = new FirebaseRecyclerAdapter<Match_Class, MatchView>(liveoptions) {
            @Override
            protected void onBindViewHolder(@NonNull MatchView holder, int position, @NonNull Match_Class model) {


                holder.match_title.setText(model.getMatchtitle());
                holder.match_time.setText("Time: " + model.getMatchdate() + " at " + model.getMatchtime());
                holder.win_prize.setText("৳" + model.getMatchwinprize());
                holder.perkill.setText("৳" + model.getMatchperkill());
                holder.entryfee.setText("৳" + model.getMatchentryfee());
                holder.match_type.setText(model.getMatchtype());
                holder.match_version.setText(model.getMatchversion());
                holder.match_map.setText(model.getMatchmap());

                // Live rows reuse the match card layout, so the join, player count, progress and
                // shimmer views are hidden. The room details button is made INVISIBLE, so it keeps
                // its space.
                holder.playercount.setVisibility(View.GONE);
                holder.spots.setVisibility(View.GONE);
                holder.join.setVisibility(View.GONE);
                holder.playerProgress.setVisibility(View.GONE);
                holder.ongoingShimmer.setVisibility(View.GONE);
                holder.room_details_newbutton.setVisibility(View.INVISIBLE);
                // Binding any row means data arrived, so the refresh spinner is stopped here too.
                live_swipe.setRefreshing(false);

                holder.imagematch.setImageResource(R.drawable.freefire);
                // An empty image string hides the cover. Otherwise Picasso loads the URL and shows
                // a placeholder while it downloads.
                if (!model.getImage().isEmpty()){
                    holder.coverimage.setVisibility(View.VISIBLE);
                    Picasso.with(getContext())
                            .load(model.getImage())
                            .placeholder(R.drawable.pubgback)
                            .into(holder.coverimage);
                }
                else if (model.getImage().isEmpty()){
                    holder.coverimage.setVisibility(View.GONE);

                }
                holder.ongoingbutton.setVisibility(View.GONE);
                holder.linearprogress.setVisibility(View.GONE);
                holder.spectated_button.setText("Spectate");
                holder.spectated_button.setVisibility(View.VISIBLE);

                holder.total_prize_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String matchtitle = model.getMatchtitle();
                        // The prize pool sheet gets the match title, its total prize and a fixed
                        // heading.
                        BottomPrizePool bottomPrizePool = new BottomPrizePool(matchtitle, model.getTotalprize(),"PRIZE POOL");
                        bottomPrizePool.show(getFragmentManager(), "exampleBottomSheet");
                    }
                });

                try {
                    // A match's own live link takes priority. With an empty link, the button reads
                    // the Rules/03 node once at tap time and opens its YouTube link, so changes to
                    // that node apply without rebinding.
                    if (!model.getLivelink().isEmpty()) {
                        holder.spectated_button.setVisibility(View.VISIBLE);
                        holder.spectated_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_VIEW with the browsable category lets any app that
                                // handles the URL, such as a browser, open it.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setData(Uri.parse(model.getLivelink()));
                                startActivity(intent);
                            }
                        });
                    } else {
                        holder.spectated_button.setVisibility(View.VISIBLE);
                        holder.spectated_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rulesdb.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // Maps the node onto YoutubeChannelLinkClass; if the node
                                        // has no data, the result is null.
                                        YoutubeChannelLinkClass spectatedLink = dataSnapshot.getValue(YoutubeChannelLinkClass.class);


                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent.setData(Uri.parse(spectatedLink.getYoutubelink()));
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                            }
                        });
                    }
                }
                catch (Exception ex){

                }

                // Fees are compared as strings, so only exactly "0" shows Free. This replaces the
                // ৳ text set above.
                if (model.getMatchentryfee().equals("0")) {
                    holder.entryfee.setText("Free");
                    holder.entryfee.setTextColor(getResources().getColor(R.color.green_500));
                }

                // Tapping a row does nothing for live matches.
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                    }
                });
            }

            @NonNull
            @Override
            public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row inflates the shared match card layout and wraps it in MatchView.
                View liveview = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout, parent, false);
                return new MatchView(liveview);
            }
        };
        liveRecycler.setAdapter(liveAdapter);
        liveAdapter.startListening();

    }

    /**
     * Stops the adapter, detaches it and removes the existence listener, so no Firebase callback
     * touches this fragment's views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        if (liveAdapter != null) {
            liveAdapter.stopListening();
            liveRecycler.setAdapter(null);
        }
        if (liveListener != null) {
            liveDB.orderByChild("isLive").equalTo("true").removeEventListener(liveListener);
        }
        super.onDestroyView();
    }
}
