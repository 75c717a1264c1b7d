/*
 * Shows the matches whose isLive field equals the "Type" argument as a swipe-to-refresh list
 * backed by the "Match" node in Firebase Realtime Database. onCreateView sets up the list, then
 * runs loadLiveMatches, which swaps in a fresh FirebaseUI adapter, and checkFound, which watches
 * the same query and toggles between the list and an empty-state layout. Both are also called on
 * each swipe refresh, and checkFound calls loadLiveMatches again whenever the query has data. Each
 * row gets a spectate button that opens the match's live link, or a link read from the "Rules/03"
 * node. onDestroyView stops the adapter and detaches the query listener.
 */
package play.team.khelaghor.khelotour.Fragment;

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

public class OngoinFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Views and references are assigned in onCreateView and used later by the listeners, so they
     * stay null when the device is offline at creation.
     */
    View liveView;
    DatabaseReference liveDB,rulesdb;
    FirebaseRecyclerAdapter<Match_Class,MatchView> liveAdapter;
    RecyclerView liveRecycler;
    LinearLayoutManager liveLinearLayout;
    LinearLayout no_live_matches;
    SwipeRefreshLayout live_swipe;
    private static int SPLASH_TIME_OUT = 700;
    Dialog dialog;

    Currency currency;
    String symbol;
    public FirebaseDatabase database;
    /**
     * Value matched against each match's isLive child. It is filled from the "Type" argument and
     * reused to rebuild the same query in every method.
     */
    String type ="";
    /**
     * Kept so checkFound and onDestroyView can detach the previous listener before another is
     * attached.
     */
    ValueEventListener foundListener;

    private String mParam1;
    private String mParam2;

    public OngoinFragment() {
        // Required empty public constructor
    }

    /**
     * Only the type is stored, under the key "Type"; the title parameter is not written into the
     * bundle.
     */
    public static OngoinFragment newInstance(String title, String type) {
        OngoinFragment fragment = new OngoinFragment();
        Bundle args = new Bundle();
       args.putString("Type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        liveView = inflater.inflate(R.layout.fragment_ongoin, container, false);
        live_swipe = liveView.findViewById(R.id.live_swipe);
        // Expects arguments that hold "Type", as newInstance provides.
        type = getArguments().getString("Type");
        if (Common.isConnectedToINternet(getContext())) {
            currency = Currency.getInstance("INR");
            symbol = currency.getSymbol();
            try {
                liveDB = FirebaseDatabase.getInstance().getReference("Match");
                rulesdb = FirebaseDatabase.getInstance().getReference("Rules").child("03");
                liveRecycler = liveView.findViewById(R.id.live_recycler);
                liveRecycler.hasFixedSize();
                liveLinearLayout = new LinearLayoutManager(getContext());
                liveRecycler.setLayoutManager(liveLinearLayout);
                no_live_matches = liveView.findViewById(R.id.no_livematches_found);
                // The spinner shows until data arrives; it is cleared in checkFound's callback and
                // again in each row bind.
                live_swipe.setRefreshing(true);
                // A refresh rebuilds the adapter and re-attaches the existence listener rather
                // than reloading in place.
                live_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadLiveMatches();
                        checkFound();
                    }
                });
                // default setting
                liveRecycler.setVisibility(View.VISIBLE);
                loadLiveMatches();
                checkFound();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Offline, a dialog that cannot be dismissed by back or outside taps replaces the list
            // setup.
            dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.nointernet_dialog);
            dialog.setCancelable(false);
            Button enable_wifi = dialog.findViewById(R.id.enablewifi);
            enable_wifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Starts the host activity again with its own original intent; the current
                    // activity is not finished here.
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();
        }
        return liveView;
    }

    @Override
    public void onDestroyView() {
        // Stopping the adapter ends its database listening before the view goes away, and clearing
        // the adapter drops the list's hold on it.
        if (liveAdapter != null) {
            liveAdapter.stopListening();
            liveRecycler.setAdapter(null);
        }
        if (foundListener != null) {
            // Builds the same isLive equals type query again to detach the stored listener.
            liveDB.orderByChild("isLive").equalTo(type).removeEventListener(foundListener);
        }
        super.onDestroyView();
    }

    private void checkFound() {
                // Detaching first keeps repeated refreshes from stacking listeners on the same
                // query.
                if (foundListener != null) {
                    liveDB.orderByChild("isLive").equalTo(type).removeEventListener(foundListener);
                }
                // Fires once with the current data and again on every change under the query.
                foundListener = liveDB.orderByChild("isLive").equalTo(type).addValueEventListener(new ValueEventListener() {
                   @Override
                   public void onDataChange(@NonNull DataSnapshot snapshot) {
                       if(snapshot.exists()){
                           // Any change while matches exist rebuilds the adapter, so the list
                           // restarts from a fresh FirebaseUI adapter.
                           loadLiveMatches();
                           liveRecycler.setVisibility(View.VISIBLE);
                           no_live_matches.setVisibility(View.GONE);
                           live_swipe.setRefreshing(false);
                       }else{
                           no_live_matches.setVisibility(View.VISIBLE);
                           liveRecycler.setVisibility(View.GONE);
                           live_swipe.setRefreshing(false);
                       }
                   }

                   @Override
                   public void onCancelled(@NonNull DatabaseError error) {

                   }
               });
    }


    private void loadLiveMatches() {
        // The old adapter is stopped so only the newest adapter listens to the query.
        if (liveAdapter != null) {
            liveAdapter.stopListening();
        }
        // Matches are filtered server-side on isLive == type; for example, with type "1", only
        // children whose isLive is the string "1" are listed.
        Query query = liveDB.orderByChild("isLive").equalTo(type);
        FirebaseRecyclerOptions<Match_Class> options = new FirebaseRecyclerOptions.Builder<Match_Class>()
                .setQuery(query, Match_Class.class).build();
       liveAdapter =
                new FirebaseRecyclerAdapter<Match_Class, MatchView>(options) {
                    @Override
                    protected void onBindViewHolder(@NonNull MatchView viewHolder, int position, @NonNull Match_Class model) {
                       viewHolder.match_title.setText(model.getMatchtitle());
                       viewHolder.match_time.setText("Time: " + model.getMatchdate() +" at "+ model.getMatchtime());
                       viewHolder.win_prize.setText("৳"+model.getMatchwinprize());
                       viewHolder.perkill.setText("৳"+model.getMatchperkill());
                       viewHolder.entryfee.setText("৳"+model.getMatchentryfee());
                       viewHolder.match_type.setText(model.getMatchtype());
                       viewHolder.match_version.setText(model.getMatchversion());
                       viewHolder.match_map.setText(model.getMatchmap());
                       // Joining-related views are hidden for every row, so the list offers only
                       // viewing and prize details.
                       viewHolder.playercount.setVisibility(View.GONE);
                       viewHolder.spots.setVisibility(View.GONE);
                       viewHolder.join.setVisibility(View.GONE);
                       viewHolder.playerProgress.setVisibility(View.GONE);
                       viewHolder.ongoingShimmer.setVisibility(View.GONE);
                       viewHolder.room_details_newbutton.setVisibility(View.INVISIBLE);
                        live_swipe.setRefreshing(false);
                        viewHolder.imagematch.setImageResource(R.drawable.ic_ludo);
                       // A non-empty image URL shows the cover loaded through Picasso with the
                       // default image as placeholder; an empty URL hides the cover.
                       if(!model.getImage().isEmpty()){
                           viewHolder.coverimage.setVisibility(View.VISIBLE);
                           Picasso.with(getContext()).load(model.getImage()).placeholder(R.drawable.ic_ludo).into(viewHolder.coverimage);
                       }else if(model.getImage().isEmpty()){
                           viewHolder.coverimage.setVisibility(View.GONE);
                       }
                        viewHolder.ongoingbutton.setVisibility(View.GONE);
                        viewHolder.linearprogress.setVisibility(View.GONE);
                        viewHolder.spectated_button.setText("Spectate");
                        viewHolder.spectated_button.setVisibility(View.VISIBLE);

                        viewHolder.total_prize_details.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens a bottom sheet with the match title, its total prize text
                                // and the "PRIZE POOL" heading.
                                BottomPrizePool addBottomDialog = new BottomPrizePool(model.getMatchtitle(),model.getTotalprize(),"PRIZE POOL");
                                addBottomDialog.show(getFragmentManager(),
                                        "exampleBottomSheet");
                            }
                        });
                       // Any exception in choosing the spectate target is caught and ignored, so
                       // binding still continues to the entry-fee step.
                       try {
                           if (!model.getLivelink().isEmpty()) {
                               viewHolder.spectated_button.setVisibility(View.VISIBLE);
                               viewHolder.spectated_button.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       // A browsable ACTION_VIEW intent lets the system pick an
                                       // app for the match's own live link.
                                       Intent intent = new Intent();
                                       intent.setAction(Intent.ACTION_VIEW);
                                       intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                       intent.setData(Uri.parse(model.getLivelink()));
                                       startActivity(intent);
                                   }
                               });

                           }else{
                               // No live link: fall back to the channel link from the rules node
                               viewHolder.spectated_button.setVisibility(View.VISIBLE);
                               viewHolder.spectated_button.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       // The link is read once at click time, so a change to the
                                       // rules node is picked up on the next click.
                                       rulesdb.addListenerForSingleValueEvent(new ValueEventListener() {
                                           @Override
                                           public void onDataChange(@NonNull DataSnapshot snapshot) {
                                               // The read finishes asynchronously; if the fragment
                                               // is no longer attached, startActivity would fail,
                                               // so the result is dropped.
                                               if (!isAdded()) {
                                                   return;
                                               }
                                               YoutubeChannelLinkClass ytchannel = snapshot.getValue(YoutubeChannelLinkClass.class);
                                               Intent intent = new Intent();
                                               intent.setAction(Intent.ACTION_VIEW);
                                               intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                               intent.setData(Uri.parse(ytchannel.getYoutubelink()));
                                               startActivity(intent);
                                           }

                                           @Override
                                           public void onCancelled(@NonNull DatabaseError error) {

                                           }
                                       });
                                   }
                               });
                           }
                       }catch (Exception e){

                       }

                        // Only the exact string "0" counts as free. An entry fee of "0" shows as
                        // "Free" in green, while "20" keeps the "৳20" text set above.
                        if(model.getMatchentryfee().equals("0")) {
                            viewHolder.entryfee.setText("Free");
                            viewHolder.entryfee.setTextColor(getResources().getColor(R.color.green_500));
                        }
                        viewHolder.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onClick(View view, int position, boolean isLongClick) {


                            }
                        });

                    }

                    @NonNull
                    @Override
                    public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        // Each row inflates matchinfo_layout, which MatchView wraps for the fields
                        // set in onBindViewHolder.
                        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout, parent, false);

                        return new MatchView(itemView);
                    }
                };
        liveRecycler.setAdapter(liveAdapter);
        // The adapter fetches nothing until startListening is called.
        liveAdapter.startListening();
    }



}
