/*
 * Lists solo matches from Match/Solo, ordered by title, in a FirebaseUI-backed recycler. Each
 * bound row shows match details and, through the holder, attaches a listener on that match's
 * participant list. The participant count drives the spots text, the progress bar and the JOIN,
 * JOINED or FULL state of the join button. Tapping JOIN opens the joining screen, and tapping the
 * row opens the match detail screen; both use the match's node key. A shimmer placeholder covers
 * the list until the first row binds.
 */
package play.team.khelaghor.khelotour.HomFragement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.Joining_Match;
import play.team.khelaghor.khelotour.MatchSingleView;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.MatchView;

public class PlayFragment extends Fragment {

    FirebaseDatabase database;
    /**
     * match points at Match/Solo; the keys of its children are also used as keys under
     * Participants.
     */
    DatabaseReference match;
    TextView notice_message;
    DatabaseReference participantDB;
    DatabaseReference noticeboarDB;
    FirebaseRecyclerAdapter<Match_Class, MatchView> matchAdapter;
    TextView comingsoon;
    LinearLayout playdetails, noticelayout;
    LinearLayoutManager linearLayoutManager;
    public RecyclerView matchRecycerlview;
    Dialog dialog;
    ShimmerFrameLayout playShimmerLayout;

    public PlayFragment() {
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static PlayFragment newInstance(){
        PlayFragment playFragment = new PlayFragment();
        Bundle args = new Bundle();
        playFragment.setArguments(args);
        return playFragment;
    }

    View mView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_play, container, false);

        // The shimmer placeholder runs from creation until the first row binds. With no matches or
        // no connection, it keeps running.
        playShimmerLayout = (ShimmerFrameLayout)mView.findViewById(R.id.playShimmerlayout);
        match = FirebaseDatabase.getInstance().getReference("Match").child("Solo");
        participantDB = FirebaseDatabase.getInstance().getReference("Participants");
        noticeboarDB = FirebaseDatabase.getInstance().getReference("Update").child("MyNotice");
        noticelayout = (LinearLayout) mView.findViewById(R.id.noticelayout);
        notice_message = (TextView) mView.findViewById(R.id.notice_message);

        playShimmerLayout.startShimmer();

        matchRecycerlview = (RecyclerView) mView.findViewById(R.id.play_Recycler);
        matchRecycerlview.hasFixedSize();
        linearLayoutManager  = new LinearLayoutManager(getContext());
        matchRecycerlview.setLayoutManager(linearLayoutManager);

        // When online, the list is loaded. When offline, a blocking dialog appears, and its button
        // starts the host activity's intent again.
        if (Common.isConnectedToINternet(getContext())) {
            loadFiles();
        } else if (!Common.isConnectedToINternet(getContext())) {

            playShimmerLayout.setVisibility(View.VISIBLE);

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
        return mView;
    }


    /**
     * Builds and starts a FirebaseUI adapter over Match/Solo, ordered by matchtitle. Any exception
     * during setup is printed, and the list stays empty.
     */
    private void loadFiles() {

        try {

            Query query = match.orderByChild("matchtitle");

            FirebaseRecyclerOptions<Match_Class> options =
                    new FirebaseRecyclerOptions.Builder<Match_Class>()
                            .setQuery(query, Match_Class.class)
                            .build();

            matchAdapter = new FirebaseRecyclerAdapter<Match_Class, MatchView>(options) {
                @Override
                protected void onBindViewHolder(@NonNull MatchView holder, int position, @NonNull Match_Class model) {
                    // release runs first on each bind and again in onViewRecycled, around the
                    // listen call below, because one holder is reused for different match keys.
                    holder.release();
                    // key is the match's node key. It is used both for the participant list and
                    // for the join intent.
                    final String key = matchAdapter.getRef(position).getKey();

                    try {
                        holder.match_title.setText(model.getMatchtitle());
                        holder.match_time.setText("Time: " + model.getMatchdate() + " at " + model.getMatchtime());
                        // Amounts are shown as stored, with a ৳ prefix and no formatting.
                        holder.win_prize.setText("৳" + model.getMatchwinprize());
                        holder.perkill.setText("৳" + model.getMatchperkill());
                        holder.entryfee.setText("৳" + model.getMatchentryfee());
                        holder.match_type.setText(model.getMatchtype());
                        holder.match_version.setText(model.getMatchversion());
                        holder.match_map.setText(model.getMatchmap());
                        // The first bound row hides the shimmer; later binds repeat this with no
                        // further effect.
                        playShimmerLayout.stopShimmer();
                        playShimmerLayout.setVisibility(View.GONE);

                        // Attaches a live listener on Participants/<key>. Each change recounts
                        // participants and resets the spots text, the progress bar and the join
                        // button for this row.
                        holder.listen("count", participantDB.child(key), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // Each child is one participant. For example, 37 children
                                        // give "Only 63 spots left", "37/100" and progress 37;
                                        // capacity is fixed at 100 here.
                                        int playercount = (int) dataSnapshot.getChildrenCount();
                                        holder.spots.setText("Only " + String.valueOf(100 - playercount) + " spots left");
                                        holder.playercount.setText(String.valueOf(playercount) + "/100");
                                        holder.playerProgress.setProgress(playercount);

                                        // At 100 or more the match shows as full, whether or not
                                        // the current user joined. Only below that is the user's
                                        // uid checked.
                                        if (playercount >= 100) {
                                            holder.join.setText("FULL");
                                            holder.join.setTextColor(getResources().getColor(R.color.red_400));
                                            holder.join.setEnabled(false);
                                            holder.spots.setText("No Spots left!");
                                            holder.spots.setTextColor(getResources().getColor(R.color.red_400));
                                        } else {
                                            // Assumes a signed-in user; a participant entry keyed
                                            // by their uid marks the match as joined.
                                            if (dataSnapshot.hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                holder.join.setText("JOINED");
                                                holder.join.setTextColor(getResources().getColor(R.color.grey_60));
                                                holder.join.setEnabled(false);
                                            } else {
                                                // Text, colour and enabled state of the join button
                                                // are set in every branch, so a reused holder does
                                                // not keep another match's button state.
                                                holder.join.setText("JOIN");
                                                holder.join.setTextColor(getResources().getColor(R.color.grey_3));
                                                holder.join.setEnabled(true);
                                                holder.join.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Joining_Match receives the match key, the entry
                                                        // fee as stored and the fixed type Solo.
                                                        Intent intent = new Intent(getContext(), Joining_Match.class);
                                                        intent.putExtra("ID", key);
                                                        intent.putExtra("EntryFee", model.getMatchentryfee());
                                                        intent.putExtra("MatchType", "Solo");
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });


                        // Tapping a row opens the detail screen with the key at the tapped
                        // position and Solo as the database child.
                        holder.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onClick(View view, int position, boolean isLongClick) {

                                Intent intent = new Intent(getContext(), MatchSingleView.class);
                                intent.putExtra("CurrentMatch", matchAdapter.getRef(position).getKey());
                                intent.putExtra("Database", "Solo");
                                startActivity(intent);

                            }
                        });
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Called when a row leaves the screen to be reused; it pairs with the release at
                // the start of each bind.
                @Override
                public void onViewRecycled(@NonNull MatchView holder) {
                    holder.release();
                }

                @NonNull
                @Override
                public MatchView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchinfo_layout, parent, false);
                    return new MatchView(view);
                }
            };
            matchRecycerlview.setAdapter(matchAdapter);
            matchAdapter.startListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the adapter and detaches it, so its query stops feeding a destroyed view.
     */
    @Override
    public void onDestroyView() {
        if (matchAdapter != null) {
            matchAdapter.stopListening();
            matchRecycerlview.setAdapter(null);
        }
        super.onDestroyView();
    }
}
