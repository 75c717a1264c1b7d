/*
 * Shows one tournament match by reading the match id, match type, game type and player limit from
 * the launching intent, then keeping live Realtime Database listeners on the match node, a shared
 * rules node, the joined-count node and the signed-in user's entry for that match. Match data
 * fills the detail labels and banner image, the rules node supplies an HTML text chosen by game
 * type, and a FirebaseUI adapter lists participants ordered by updated_position. The join button's
 * label and enabled state come from combining the joined count, the user's own entry and the
 * match's isStart flag. A user who has joined also gets a dialog with the room id and password.
 * Listeners held in fields, and the participants adapter, are detached in onDestroy.
 */
package play.team.khelaghor.khelotour;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.squareup.picasso.Picasso;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import play.team.khelaghor.khelotour.Activity.RulesActivity;
import play.team.khelaghor.khelotour.Model.HowManyJoined;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.Model.Participants_Class;
import play.team.khelaghor.khelotour.Model.RoomClass;
import play.team.khelaghor.khelotour.Model.Rules;
import play.team.khelaghor.khelotour.Model.SquadTeamClass;
import play.team.khelaghor.khelotour.ViewHolder.ParticipantsViewholder;
import play.team.khelaghor.khelotour.ViewHolder.SquadTeamViewHolder;

public class MatchSingleView extends AppCompatActivity {

    TextView ms_type;
    TextView ms_version;
    TextView ms_map;
    TextView ms_matchtype;
    TextView ms_entryfee;
    TextView ms_time_date;
    TextView ms_winningprize;
    TextView ms_perkill;
    TextView ms_match_title;
    Button join_now_button;
    /**
     * Reference to Match/<currentMatch>; the details listener and the join-state listener both
     * read this node.
     */
    DatabaseReference matchdb;
    /**
     * Match key from the CurrentMatch extra; every per-match database path on this screen is built
     * under it.
     */
    String currentMatch = "";
    String matchType = "";
    String gametype = "";
    /**
     * Player cap kept as a string and parsed with Integer.parseInt on each match update, so a
     * non-numeric value ends in the surrounding catch and leaves the button as it was.
     */
    String limit = "";
    /**
     * Reference to MyMatches/<uid>/<currentMatch>; the mere existence of this node is what marks
     * the signed-in user as joined.
     */
    DatabaseReference mymatchDB;
    RecyclerView squad_Recycler;
    RecyclerView duo_Recycler;
    GridLayoutManager squadLayout;
    GridLayoutManager duolayout;
    ProgressDialog progressDialog;
    DatabaseReference rulesdb;
    Button load_participants;
    RecyclerView participantsRecycler;

    LinearLayoutManager participantLayout;

    FirebaseRecyclerAdapter<SquadTeamClass, SquadTeamViewHolder> squadAdapter;
    FirebaseRecyclerAdapter<Participants_Class, ParticipantsViewholder> participantsAdapter;
    ShimmerFrameLayout matchShimmerlayout;
    ImageView imageView;
    HtmlTextView htmlTextView;
    /**
     * Handles kept so onDestroy can detach each listener; mineListener and matchListener are also
     * swapped out on every joined-count update.
     */
    ValueEventListener rulesListener,detailsListener,countListener,mineListener,matchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_single_view);
        if (getIntent() != null) {
            // The four extras (CurrentMatch, MatchType, GameType, limit) are the only inputs;
            // MatchType is stored but the join state and intents read the match type from the
            // database instead.
            currentMatch = getIntent().getStringExtra("CurrentMatch");
            matchType = getIntent().getStringExtra("MatchType");
            gametype = getIntent().getStringExtra("GameType");
            limit = getIntent().getStringExtra("limit");

            Log.d("MatchDebug", currentMatch);

            matchdb = FirebaseDatabase.getInstance().getReference("Match").child(currentMatch);
            // getCurrentUser() is dereferenced directly, so this screen expects a signed-in user
            // when it opens.
            mymatchDB = FirebaseDatabase.getInstance().getReference("MyMatches")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(currentMatch);

            // Every match reads its rules from the same fixed child 01; only the field chosen
            // differs by game type.
            rulesdb = FirebaseDatabase.getInstance().getReference("Rules").child("01");

            ms_type = (TextView) findViewById(R.id.ms_type);
            ms_version = (TextView) findViewById(R.id.ms_version);
            ms_map = (TextView) findViewById(R.id.ms_map);
            ms_matchtype = (TextView) findViewById(R.id.ms_matchtype);
            ms_entryfee = (TextView) findViewById(R.id.ms_entryfee);
            ms_time_date = (TextView) findViewById(R.id.ms_time_date);
            ms_winningprize = (TextView) findViewById(R.id.ms_winningprize);
            ms_perkill = (TextView) findViewById(R.id.ms_perkill);
            join_now_button = (Button) findViewById(R.id.join_now_button);
            ms_match_title = (TextView) findViewById(R.id.ms_match_title);
            participantsRecycler = (RecyclerView) findViewById(R.id.participants_recycler);
            load_participants = (Button) findViewById(R.id.load_participants);
            imageView = (ImageView) findViewById(R.id.imageSingle);

            participantsRecycler.hasFixedSize();
            participantLayout = new LinearLayoutManager(this);
            // Reverse layout plus stack-from-end shows the adapter's last item at the top, so the
            // participant with the largest updated_position is listed first.
            participantLayout.setReverseLayout(true);
            participantLayout.setStackFromEnd(true);
            participantsRecycler.setLayoutManager(participantLayout);
            participantLayout.setSmoothScrollbarEnabled(true);
            progressDialog = new ProgressDialog(this);

            // shimmer
            matchShimmerlayout = findViewById(R.id.matchAboutShimmer);
            // The shimmer keeps running until the rules listener gets data, not until match
            // details arrive.
            matchShimmerlayout.startShimmer();

            htmlTextView = findViewById(R.id.htmlView);


            // Order: labels, then join-button state, then participants. loadParticipants runs
            // right away and again from checkemptyornot when the node has data; each call stops
            // the previous adapter before replacing it, so only one adapter listens.
            loadDetails();

            checkParticipants();


            checkemptyornot();
            loadParticipants();


        } else {
            Toast.makeText(this, "Match details not available", Toast.LENGTH_SHORT).show();
        }

        // Live listener, so edits to the rules node re-render the HTML while the screen is open.
        rulesListener = rulesdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    matchShimmerlayout.stopShimmer();
                    matchShimmerlayout.setVisibility(View.GONE);

                    Rules rules = snapshot.getValue(Rules.class);

                    htmlTextView.setVisibility(View.VISIBLE);

                    // CS and FREEFIRE are exact matches while Ludo is a substring match; any other
                    // game type falls back to the Free Fire rules. Example: a GameType of Ludo2
                    // contains Ludo, so getLudorules() is rendered.
                    if (gametype.equals("CS"))
                        htmlTextView.setHtml(rules.getRules(), new HtmlHttpImageGetter(htmlTextView));
                    else if (gametype.equals("FREEFIRE"))
                        htmlTextView.setHtml(rules.getFfrules(), new HtmlHttpImageGetter(htmlTextView));
                    else if (gametype.contains("Ludo"))
                        htmlTextView.setHtml(rules.getLudorules(), new HtmlHttpImageGetter(htmlTextView));
                    else
                        htmlTextView.setHtml(rules.getFfrules(), new HtmlHttpImageGetter(htmlTextView));


                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * One-shot read of Participants/<currentMatch>: when the node exists the list is rebuilt
     * through loadParticipants, otherwise a toast reports that nobody has registered.
     */
    private void checkemptyornot() {

        FirebaseDatabase.getInstance().getReference()
                .child("Participants")
                .child(currentMatch)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()) {
                            loadParticipants();
                        } else {

                            Toast.makeText(MatchSingleView.this, "No players are registered yet", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

    }

    /**
     * Binds the same labels and join-button intent as loadDetails, leaves the banner image
     * untouched and keeps no handle to its listener.
     */
    private void loadFreeFireDetails() {

        matchdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                try {

                    if (snapshot.exists()) {

                        Match_Class match_class = snapshot.getValue(Match_Class.class);

                        ms_type.setText(match_class.getMatchtype());
                        ms_version.setText(match_class.getMatchversion());
                        ms_map.setText(match_class.getMatchmap());
                        ms_entryfee.setText("৳" + match_class.getMatchentryfee());
                        ms_time_date.setText(match_class.getMatchdate() + " at " + match_class.getMatchtime());
                        ms_winningprize.setText("৳" + match_class.getMatchwinprize());
                        ms_perkill.setText("৳" + match_class.getMatchperkill());
                        ms_match_title.setText(match_class.getMatchtitle());

                        // The click listener is replaced on each update, so the extras always
                        // carry the latest match values.
                        join_now_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(MatchSingleView.this, Joining_Match.class);

                                intent.putExtra("ID", currentMatch);

                                intent.putExtra("EntryFee", match_class.getMatchentryfee());
                                intent.putExtra("MatchType", match_class.getMatchtype());
                                intent.putExtra("GameType", match_class.getGametype());
                                intent.putExtra("limit", match_class.getLimit());

                                startActivity(intent);

                            }
                        });


                    } else {
                        Toast.makeText(MatchSingleView.this, "Something went wrong", Toast.LENGTH_SHORT).show();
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

    private void loadParticipants() {

        try {
            // Stops the earlier adapter so repeated calls never leave two adapters listening to
            // the same query.
            if (participantsAdapter != null) participantsAdapter.stopListening();
            // Sorted ascending by updated_position; with the reversed layout the largest value
            // appears first on screen.
            Query query = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("Participants")
                    .child(currentMatch).orderByChild("updated_position");

            FirebaseRecyclerOptions<Participants_Class> options = new FirebaseRecyclerOptions.Builder<Participants_Class>()
                    .setQuery(query, Participants_Class.class)
                    .build();

            participantsAdapter = new FirebaseRecyclerAdapter<Participants_Class, ParticipantsViewholder>(options) {
                @Override
                protected void onBindViewHolder(@NonNull ParticipantsViewholder holder, int position, @NonNull Participants_Class model) {

                    try {

                        holder.pubgid.setText(model.getPlayer_id());


                        // Equals getItemCount() - position, numbering rows from the top of the
                        // reversed list. Example: 5 rows, position 4 (shown at the top) gets 1,
                        // position 0 (bottom) gets 5.
                        int serial = getItemCount() - 1 - position + 1;
                        holder.sl_no.setText(String.valueOf(serial));

                        // Runs on every bind, so the load button hides and the progress dialog
                        // closes as soon as at least one row is bound.
                        load_participants.setVisibility(View.GONE);
                        progressDialog.dismiss();

                        Log.d("MatchDebug", "Working");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @NonNull
                @Override
                public ParticipantsViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participants_layout, parent, false);
                    return new ParticipantsViewholder(view);
                }
            };

            participantsRecycler.setAdapter(participantsAdapter);
            participantsAdapter.startListening();

        } catch (Exception e) {

            e.printStackTrace();

        }


    }

    private void loadSquadParticipants() {


    }

    private void loadDuoParticipants() {
    }

    /**
     * Drives the join button through three nested live listeners: the joined count, then the
     * user's own entry, then the match node. Each inner listener is re-created whenever its outer
     * one fires, so the innermost check always sees the newest count and joined state.
     */
    private void checkParticipants() {

        countListener = FirebaseDatabase.getInstance().getReference()
                .child("FFParticipants")
                .child(currentMatch).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                try {
                    // Reads the whole FFParticipants/<currentMatch> node as a HowManyJoined whose
                    // joined value is a numeric string. A missing node or a non-numeric value
                    // throws into the empty catch below, so no nested listeners are attached for
                    // that update.
                    HowManyJoined model = snapshot.getValue(HowManyJoined.class);

                    int size = Integer.parseInt(model.getJoined());


                    // Removing the previous listener first keeps exactly one user-entry listener
                    // instead of adding another on each count change.
                    if (mineListener != null) mymatchDB.removeEventListener(mineListener);
                    mineListener = mymatchDB.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Having an entry disables joining and triggers a one-time lookup of
                            // the room credentials.
                            if (dataSnapshot.exists()) {

                                join_now_button.setText("ALREADY JOINED");
                                join_now_button.setEnabled(false);
                                join_now_button.setBackgroundColor(getResources().getColor(R.color.grey_40));


                                // Reads Match/<currentMatch>/ROOMID/room once; no dialog appears
                                // until that node exists.
                                matchdb.child("ROOMID").child("room").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        if (snapshot.exists()) {

                                            try {

                                                RoomClass room = snapshot.getValue(RoomClass.class);

                                                Dialog dialog = new Dialog(MatchSingleView.this);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.roomdetails_layout);
                                                dialog.setCancelable(true);
                                                Button playNow = dialog.findViewById(R.id.play_now);
                                                // Opens a fixed web link through any app that
                                                // handles browsable VIEW intents.
                                                playNow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_VIEW);
                                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                        intent.setData(Uri.parse("https://gamehub.example/h2u"));
                                                        startActivity(intent);

                                                    }
                                                });

                                                Button cancel = dialog.findViewById(R.id.play_cancel);

                                                // This button starts RulesActivity and does not
                                                // dismiss the dialog.
                                                cancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Intent intent = new Intent(MatchSingleView.this, RulesActivity.class);
                                                        startActivity(intent);

                                                    }
                                                });


                                                // Copies the dialog window's attributes and widens
                                                // them to full screen width with wrap-content
                                                // height.
                                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                                lp.copyFrom(dialog.getWindow().getAttributes());
                                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                                                TextView id = dialog.findViewById(R.id.room_id);
                                                TextView pass = dialog.findViewById(R.id.room_password);
                                                id.setText(room.getRoomid());
                                                pass.setText(room.getRoompass());
                                                dialog.show();
                                                // The attributes are applied after show() so the
                                                // full-width sizing acts on the window as displayed.
                                                dialog.getWindow().setAttributes(lp);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                            }

                            // Registered inside the user-entry callback so it closes over the
                            // current size and dataSnapshot; swapping it on each callback keeps
                            // those captured values current.
                            if (matchListener != null) matchdb.removeEventListener(matchListener);
                            matchListener = matchdb.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    try {
                                        Match_Class model = snapshot.getValue(Match_Class.class);

                                        // isStart is compared as a string; any value other than
                                        // true or false leaves the button as it was.
                                        if (model.getIsStart().equals("true")) {

                                            // Example: limit 48 and joined 48 give 48 >= 48, so a
                                            // user with an entry sees Already Joined and anyone
                                            // else sees MATCH IS FULL. With joined 47 and no entry
                                            // the next branch re-enables the button.
                                            if (size >= Integer.parseInt(limit)) {           // joined count has reached the match limit
                                                if (dataSnapshot.exists()) {
                                                    join_now_button.setText("Already Joined");
                                                    join_now_button.setEnabled(false);
                                                } else {
                                                    join_now_button.setText("MATCH IS FULL");
                                                    join_now_button.setEnabled(false);
                                                    join_now_button.setBackgroundColor(getResources().getColor(R.color.grey_40));
                                                }

                                            } else if (size < Integer.parseInt(limit) && !dataSnapshot.exists()) {
                                                join_now_button.setEnabled(true);
                                            }
                                        } else if (model.getIsStart().equals("false")) {

                                            // false closes joining for everyone. Because this
                                            // callback runs after the user-entry one, CLOSED also
                                            // replaces an ALREADY JOINED label.
                                            join_now_button.setText("CLOSED");
                                            join_now_button.setEnabled(false);
                                            join_now_button.setBackgroundColor(getResources().getColor(R.color.grey_40));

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

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                } catch (Exception e) {

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }


    /**
     * Live binding of Match/<currentMatch> to the labels, banner image and join button. Amounts
     * are shown with the taka sign, and date and time are joined with at.
     */
    private void loadDetails() {

        detailsListener = matchdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                try {

                    if (snapshot.exists()) {

                        Match_Class match_class = snapshot.getValue(Match_Class.class);

                        ms_type.setText(match_class.getMatchtype());
                        ms_version.setText(match_class.getMatchversion());
                        ms_map.setText(match_class.getMatchmap());
                        ms_entryfee.setText("৳" + match_class.getMatchentryfee());
                        ms_time_date.setText(match_class.getMatchdate() + " at " + match_class.getMatchtime());
                        ms_winningprize.setText("৳" + match_class.getMatchwinprize());
                        ms_perkill.setText("৳" + match_class.getMatchperkill());
                        ms_match_title.setText(match_class.getMatchtitle());

                        // getImage() has to be non-null. An empty string keeps the bundled
                        // drawable, otherwise Picasso loads the URL with that drawable as the
                        // placeholder.
                        if (!match_class.getImage().isEmpty()) {
                            imageView.setVisibility(View.VISIBLE);
                            Picasso.with(MatchSingleView.this).load(match_class.getImage())
                                    .placeholder(R.drawable.frefireback)
                                    .into(imageView);
                        } else {
                            imageView.setImageResource(R.drawable.frefireback);
                        }


                        // The intent passes the database's current entry fee, match type, game
                        // type and limit to Joining_Match, not the values this screen got from its
                        // own extras.
                        join_now_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(MatchSingleView.this, Joining_Match.class);

                                intent.putExtra("ID", currentMatch);

                                intent.putExtra("EntryFee", match_class.getMatchentryfee());
                                intent.putExtra("MatchType", match_class.getMatchtype());
                                intent.putExtra("GameType", match_class.getGametype());
                                intent.putExtra("limit", match_class.getLimit());

                                startActivity(intent);

                            }
                        });


                    } else {
                        // Reached when the match node does not exist, including after it is
                        // deleted while the screen is open.
                        Toast.makeText(MatchSingleView.this, "Something went wrong", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onDestroy() {
        // Stopping the adapter also ends the listener on its participants query.
        if (participantsAdapter != null) participantsAdapter.stopListening();
        rulesdb.removeEventListener(rulesListener);
        matchdb.removeEventListener(detailsListener);
        // The count listener's reference is not kept in a field, so a reference to the same path
        // is rebuilt to detach it.
        FirebaseDatabase.getInstance().getReference().child("FFParticipants").child(currentMatch).removeEventListener(countListener);
        // These two are null until the first count update arrives, hence the checks.
        if (mineListener != null) mymatchDB.removeEventListener(mineListener);
        if (matchListener != null) matchdb.removeEventListener(matchListener);
        super.onDestroy();
    }

}
