/*
 * Lets a signed-in player join a match and pay its entry fee from their wallet. onCreate reads the
 * match ID, fee, match type, game type and limit from the launching intent. Chained Realtime
 * Database listeners (match record, then joined counter, then wallet) keep the title, fee, spots
 * left, combined balance and join button current. The radio group picks a solo, duo or squad path;
 * each path builds a confirm dialog whose Next button calls joinSpots, which reserves spots in a
 * transaction, then payEntryFee, which debits the wallet in a second transaction and gives the
 * spots back if that one aborts. Only after both commit does a Runnable write the participant
 * records, the player's match and statistics entries, a history record and any referral bonus, and
 * listener handles kept in fields let each path replace the previous registration and let
 * onDestroy detach them all.
 */
package play.team.khelaghor.khelotour;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import play.team.khelaghor.khelotour.Activity.MyWallet;
import play.team.khelaghor.khelotour.Model.HowManyJoined;
import play.team.khelaghor.khelotour.Model.MatchStatistics_Class;
import play.team.khelaghor.khelotour.Model.Match_Class;
import play.team.khelaghor.khelotour.Model.Participants_Class;
import play.team.khelaghor.khelotour.Model.TransactionHistory_Class;
import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.Model.Wallet_Class;

/**
 * The views, references and listener handles are fields because the nested database callbacks,
 * created at different times, all read and replace them. Firebase delivers these callbacks on the
 * main thread together with the click handlers, so they never run at the same time and the fields
 * need no locking.
 */
public class Joining_Match extends AppCompatActivity {
    TextView matchTitle,entryfee,available_balance,lowBalance,teamentryfeehint;
    /**
     * Intent extras copied in onCreate. getStringExtra returns null for a key the intent lacks,
     * and that null replaces these empty defaults. limit is read only by
     * checkMatchdetailswithbalance; the solo, duo and squad methods take the limit from the match
     * record instead.
     */
    String matchID="",matchFee="",matchType="",gametype="",limit="";
    Toolbar joiningtoolbar;
    /**
     * userWallet, historydb and mymatchDB point at the current user's Wallet, MyHistory and
     * MyMatches nodes. participantdb ends at the FFParticipants root, whose matchID child holds
     * the joined counter read by every listener and changed by joinSpots.
     */
    DatabaseReference userWallet,historydb,participantdb;
    DatabaseReference matchDetails,mymatchDB,playerDB;
    Button join_now_final,play_2;
    ProgressDialog pd;
    TextView slotsleft;
    /**
     * Spots left as last computed by whichever of checkmatchDetails, duoMatchDetails or
     * squadMatchDetails fired most recently. The team join methods copy it into every participant
     * record, so it holds the count seen before this join's own reservation was added.
     */
    public int updated_slot;
    public TextView exactname;
    TextView registrationtype,team_entry_fee;
    ProgressDialog loadingprogress;
    public RadioButton soloradio,duoradio,squadradio;
    public RadioGroup typeofregGroup;
    public TextView notice_joining,pubgidlevel;
    TextInputEditText player1,player2,player3,player4;
    Dialog passdialog;
    DatabaseReference userdb;
    /**
     * Handles kept so a listener can be removed later. The three details handles belong only to
     * checkMatchdetailswithbalance. matchListener, joinedListener and walletListener are shared by
     * the solo, duo and squad methods, so switching the registration type detaches the other
     * path's listeners before the new ones are added.
     */
    ValueEventListener deviceListener,detailsListener,detailsJoinedListener,detailsWalletListener;
    ValueEventListener matchListener,joinedListener,walletListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joining__match);



        //for toolbar
        if(getIntent() !=null){
            // The toolbar becomes the support action bar, so the up arrow reaches
            // onOptionsItemSelected as android.R.id.home.
            joiningtoolbar = (Toolbar) findViewById(R.id.joiningtoolbar);
            setSupportActionBar(joiningtoolbar);
            getSupportActionBar().setTitle("Joining Match");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The key names must match the ones the launching screen puts. All five values stay
            // strings and are parsed with Integer.parseInt only where arithmetic is needed.
            matchID = getIntent().getStringExtra("ID");
            matchFee = getIntent().getStringExtra("EntryFee");
            matchType = getIntent().getStringExtra("MatchType");
            gametype=getIntent().getStringExtra("GameType");
            limit=getIntent().getStringExtra("limit");
            // Every per-user reference is built from getCurrentUser().getUid(), so a signed-in
            // user is required at creation. With no user, getCurrentUser() returns null and this
            // chain throws before any view is bound.
            userWallet = FirebaseDatabase.getInstance().getReference("Wallet").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            historydb=FirebaseDatabase.getInstance().getReference("MyHistory").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            matchDetails=FirebaseDatabase.getInstance().getReference("Match").child(matchID);
            mymatchDB=FirebaseDatabase.getInstance().getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            // participantdb is assigned more than once, and only the last assignment matters.
            // Every later read and transaction on the joined counter uses FFParticipants, while
            // the participant records themselves are written under Participants by the
            // startJoining methods.
            participantdb=FirebaseDatabase.getInstance().getReference("Participants");
            participantdb=FirebaseDatabase.getInstance().getReference("FFParticipants");
            playerDB=FirebaseDatabase.getInstance().getReference("Players");

            participantdb=FirebaseDatabase.getInstance().getReference("FFParticipants");
            playerDB=FirebaseDatabase.getInstance().getReference("Players");


            // Starts the device check before the views are looked up. Its callback only builds a
            // dialog or writes the device ID and touches none of the views bound below, so this
            // order is harmless.
            checkdevicelogin();
            matchTitle = (TextView)findViewById(R.id.checkout_match_title);
            entryfee =(TextView)findViewById(R.id.checkout_entry_fee);
            available_balance =(TextView)findViewById(R.id.availablebalance);
            slotsleft=(TextView)findViewById(R.id.slots_left);
            team_entry_fee=(TextView)findViewById(R.id.team_entry_fee);
            notice_joining=(TextView)findViewById(R.id.notice_joining);
            pubgidlevel=(TextView)findViewById(R.id.pubg_id);

            exactname=(TextView)findViewById(R.id.exactname);
            join_now_final = (Button)findViewById(R.id.checkout_join);
            lowBalance=(TextView)findViewById(R.id.low_balance);

            player1=(TextInputEditText)findViewById(R.id.player1);
            player2=(TextInputEditText)findViewById(R.id.player2);
            player3=(TextInputEditText)findViewById(R.id.player3);
            player4=(TextInputEditText)findViewById(R.id.player4);


            // Shown at once and dismissed only by the wallet callback inside
            // checkMatchdetailswithbalance, after the combined balance is set.
            // setCanceledOnTouchOutside(false) stops a tap outside from hiding it, but the back
            // key can still cancel it because cancelable is left at its default.
            loadingprogress=new ProgressDialog(this);
            loadingprogress.setMessage("Please wait...");
            loadingprogress.setCanceledOnTouchOutside(false);
            loadingprogress.show();

            pd = new ProgressDialog(Joining_Match.this);
            pd.setMessage("Getting your pass...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);


            registrationtype=(TextView)findViewById(R.id.registationtype);
            teamentryfeehint=(TextView)findViewById(R.id.teamentryfeehint);

            typeofregGroup=(RadioGroup)findViewById(R.id.type_ofreg_group);
            soloradio=(RadioButton) findViewById(R.id.solo_radio);
            duoradio=(RadioButton)findViewById(R.id.duo_radio);
            squadradio=(RadioButton)findViewById(R.id.squad_radio);


            exactname.setText("Enter Exact Game In Game Name");

            // Changing the selection re-runs the chosen path's details method, which swaps the
            // shared listeners, and shows only as many name fields as that path checks: one for
            // solo, two for duo, four for squad. The team fee row is hidden only for solo.
            typeofregGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.duo_radio:
                            // duoMatchDetails shows twice the per-player fee as the team fee and
                            // rebinds the join button for two names.
                            duoMatchDetails();
                            teamentryfeehint.setVisibility(View.VISIBLE);
                            team_entry_fee.setVisibility(View.VISIBLE);
                            player1.setVisibility(View.VISIBLE);
                            player2.setVisibility(View.VISIBLE);
                            player3.setVisibility(View.GONE);
                            player4.setVisibility(View.GONE);
                            break;
                        case R.id.squad_radio:
                            // squadMatchDetails uses four times the per-player fee and rebinds the
                            // button only when the match record's type is "Squad".
                            squadMatchDetails();
                            teamentryfeehint.setVisibility(View.VISIBLE);
                            team_entry_fee.setVisibility(View.VISIBLE);
                            player1.setVisibility(View.VISIBLE);
                            player2.setVisibility(View.VISIBLE);
                            player3.setVisibility(View.VISIBLE);
                            player4.setVisibility(View.VISIBLE);
                            break;
                        case R.id.solo_radio:
                            // Choosing solo inside a duo or squad match switches to the
                            // single-player flow, which charges only the plain per-player fee.
                            checkmatchDetails();
                            teamentryfeehint.setVisibility(View.GONE);
                            team_entry_fee.setVisibility(View.GONE);

                            player1.setVisibility(View.VISIBLE);
                            player2.setVisibility(View.GONE);
                            player3.setVisibility(View.GONE);
                            player4.setVisibility(View.GONE);
                            break;

                    }
                }
            });

            // The intent's match type sets the starting layout. Only "Solo" starts a join path
            // here; for "Duo" and "Squad" the radio group is shown, and the join button gets a
            // click listener once a radio button is checked. A type matching none of the three
            // leaves the layout as inflated, with only checkMatchdetailswithbalance running, and a
            // null matchType throws at this equals call.
            if(matchType.equals("Solo")){
                checkmatchDetails();
                notice_joining.setVisibility(View.GONE);
                team_entry_fee.setVisibility(View.GONE);
                teamentryfeehint.setVisibility(View.GONE);
                registrationtype.setText("Solo Registration");
                player1.setVisibility(View.VISIBLE);
                player2.setVisibility(View.GONE);
                player3.setVisibility(View.GONE);
                player4.setVisibility(View.GONE);
                typeofregGroup.setVisibility(View.GONE);
                // Uses contains rather than equals, so any game type text that includes "Ludo"
                // hides the game ID label.
                if(gametype.contains("Ludo")){
                    pubgidlevel.setVisibility(View.GONE);
                }

            }else if(matchType.equals("Duo")){
                // Duo hides the squad option, so a duo match can be joined only as solo or duo.
                notice_joining.setText("This is Duo Match. You can join as Solo or Duo");
                typeofregGroup.setVisibility(View.VISIBLE);
                squadradio.setVisibility(View.GONE);
                team_entry_fee.setVisibility(View.VISIBLE);
                teamentryfeehint.setVisibility(View.VISIBLE);
                registrationtype.setText("Duo Registration");
                if(gametype.contains("Ludo")){
                    pubgidlevel.setVisibility(View.GONE);
                }


            }else if(matchType.equals("Squad")){
                // Squad shows all three options, so the team can be one, two or four players.
                notice_joining.setText("This is a Squad match. you can join as Solo, Duo or Squad");
                typeofregGroup.setVisibility(View.VISIBLE);
                squadradio.setVisibility(View.VISIBLE);
                team_entry_fee.setVisibility(View.VISIBLE);
                teamentryfeehint.setVisibility(View.VISIBLE);
                registrationtype.setText("Squad Registration");
                if(gametype.contains("Ludo")){
                    pubgidlevel.setVisibility(View.GONE);
                }


            }

            // Runs for every match type. It is the only caller that dismisses loadingprogress, so
            // it has to run even while no radio button is checked yet.
            checkMatchdetailswithbalance();



        }else {
            // Reached only when getIntent() returns null. The views then stay unbound and no
            // loading dialog is created.
            Toast.makeText(this, "Match details is not available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds the account to one device. A continuous listener on the player's node compares the
     * stored deviceID with this device's ANDROID_ID. When no ID is stored, this device's ID is
     * written, and that write fires the listener again, this time with a match, so the first
     * device to open this screen becomes the bound one. When a different ID is stored, a
     * non-cancelable dialog offers only a Logout button.
     */
    private void checkdevicelogin() {
        String deviceid= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // getUid() on the auth instance gives the same ID as getCurrentUser().getUid() used
        // elsewhere, and it returns null when nobody is signed in.
        userdb= FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getUid());
        deviceListener = userdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    if(snapshot.hasChild("deviceID")){
                        User condevice=snapshot.getValue(User.class);
                        String savedDeviceid=condevice.getDeviceID();
                        // The comparison is exact string equality. ANDROID_ID is scoped to the app
                        // signing key, the user and the device, so a different device or Android
                        // user counts as a new login.
                        if(!savedDeviceid.equals(deviceid)){
                            AlertDialog.Builder builder=new AlertDialog.Builder(Joining_Match.this);
                            builder.setMessage("New Device Login!!!");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only signs out. The activity stays open and its listeners
                                    // stay attached until onDestroy.
                                    FirebaseAuth.getInstance().signOut();
                                }
                            });
                            builder.show();
                        }

                    }else{
                        // Written only when the field is absent, never to overwrite an existing
                        // binding.
                        userdb.child("deviceID").setValue(deviceid);
                    }
                }
            }

            // onCancelled does nothing, so a denied or failed read shows no dialog and writes
            // nothing.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Fills the top summary for any registration type: title, per-player fee, spots left against
     * the intent's limit, and the combined balance with the low-balance hint. Each level of the
     * chain removes its own previous inner listener before adding a new one, so an update to the
     * match record re-registers the inner listeners instead of stacking them. It never touches the
     * join button, which the solo, duo and squad methods manage.
     */
    private void checkMatchdetailswithbalance() {
        detailsListener = matchDetails.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                //just getting info
                Match_Class matchDetails = snapshot.getValue(Match_Class.class);


                // Without this removal, each match update would add another counter listener, and
                // each of those would add wallet listeners, so stale callbacks would keep setting
                // the same texts.
                if (detailsJoinedListener != null) participantdb.child(matchID).removeEventListener(detailsJoinedListener);
                detailsJoinedListener = participantdb.child(matchID).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        try{
                            // The counter node maps onto HowManyJoined, whose joined count is a
                            // string. A missing node or non-numeric text throws into the catch
                            // below, which leaves the spots text unchanged.
                            HowManyJoined hmj = snapshot.getValue(HowManyJoined.class);
                            int allparticipants = Integer.parseInt(hmj.getJoined());
                            // Uses the intent's limit: for example, limit "100" and joined "37"
                            // give "63 Spots left". The solo, duo and squad methods compute the
                            // same text from the match record's limit and write the same view
                            // afterwards.
                            int slots=Integer.parseInt(limit);
                            int updatedslot = slots - allparticipants;
                            slotsleft.setText(String.valueOf(updatedslot)+" Spots left");

                            //only set Text For useDetails


                            matchTitle.setText(matchDetails.getMatchtitle());
                            entryfee.setText("৳"+matchDetails.getMatchentryfee());
                            // Only a fee of exactly "0" is replaced by "Free" in green; any other
                            // text is shown after the currency sign.
                            if (matchDetails.getMatchentryfee().equals("0")){
                                entryfee.setText("Free");
                                entryfee.setTextColor(getResources().getColor(R.color.green_500));
                            }
                            if (detailsWalletListener != null) userWallet.removeEventListener(detailsWalletListener);
                            detailsWalletListener = userWallet.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    try{
                                        //get Data from Firebase
                                        Wallet_Class wallet = snapshot.getValue(Wallet_Class.class);
                                        //COnvert String into Int
                                        int balance = Integer.parseInt(wallet.getBalance());
                                        // Withdrawable winnings are parsed alongside the deposit
                                        // because a join may draw on both, as payEntryFee does.
                                        int winingbalance = Integer.parseInt(wallet.getWithdrawableamount());
                                        int entryfee = Integer.parseInt(matchDetails.getMatchentryfee());
                                        int transaction = Integer.parseInt(wallet.getTransaction());
                                        int totaltransaction = transaction + entryfee;
                                        // The displayed balance is the sum of both pots: a deposit
                                        // of 30 plus winnings of 25 shows 55.
                                        int twowallet=balance+winingbalance;
                                        //set data to the Textview
                                        available_balance.setText("৳" + String.valueOf(twowallet));
                                        // Reached only if every parse above succeeded. A bad
                                        // wallet value throws first, and the loading dialog stays
                                        // up.
                                        loadingprogress.dismiss();

                                        // Compares the single-player fee with the combined
                                        // balance: 55 against a fee of 60 shows the hint. The team
                                        // fee check is done by the duo and squad methods.
                                        if(twowallet < entryfee){
                                            //Show status as Low Balance
                                            lowBalance.setVisibility(View.VISIBLE);
                                        }else if(twowallet >= entryfee){
                                            lowBalance.setVisibility(View.GONE);

                                        }

                                    }catch (Exception e){
                                        // A parse failure leaves the balance text and the hint as
                                        // they were.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                        }catch (Exception e){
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
    }

    /**
     * Drives squad registration. The match record, counter and wallet chain recomputes spots left
     * from the record's limit, shows four times the per-player fee as the team fee, and sets the
     * join button to one of three states: disabled when full, Add Money when the wallet can't
     * cover the team fee, or JOIN NOW. JOIN NOW requires all four names, shows them in a confirm
     * dialog, and Next runs joinSpots for four spots before startJoiningsquad writes the records.
     */
    private void squadMatchDetails() {
        // duoMatchDetails and checkmatchDetails use the same field, so this also detaches
        // whichever of them registered last.
        if (matchListener != null) matchDetails.removeEventListener(matchListener);
        matchListener = matchDetails.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{
                    //just getting info
                    Match_Class matchDetails = snapshot.getValue(Match_Class.class);

                    // Removing the previous counter listener keeps one active chain per path, so
                    // the button is rebound by one callback only.
                    if (joinedListener != null) participantdb.child(matchID).removeEventListener(joinedListener);
                    joinedListener = participantdb.child(matchID).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try{
                                HowManyJoined hmj = snapshot.getValue(HowManyJoined.class);
                                int allparticipants = Integer.parseInt(hmj.getJoined());
                                // The limit here comes from the match record, not the intent.
                                int slots=Integer.parseInt(matchDetails.getLimit());
                                int updatedslot = slots -allparticipants;
                                // Stored in the field so startJoiningsquad can record it. The
                                // local copy is also captured below for the slot position.
                                updated_slot=updatedslot;

                                slotsleft.setText(String.valueOf(updatedslot)+" Spots left");
                                matchTitle.setText(matchDetails.getMatchtitle());
                                // Unlike the summary method, this path does not replace a zero fee
                                // with "Free".
                                entryfee.setText("৳"+matchDetails.getMatchentryfee());




                                if (walletListener != null) userWallet.removeEventListener(walletListener);
                                walletListener = userWallet.addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        try{
                                            //get Data from Firebase
                                            Wallet_Class wallet = snapshot.getValue(Wallet_Class.class);
                                            //COnvert String into Int
                                            int balance = Integer.parseInt(wallet.getBalance());
                                            int winingbalance = Integer.parseInt(wallet.getWithdrawableamount());
                                            int entryfee = Integer.parseInt(matchDetails.getMatchentryfee());
                                            // A squad pays for four players: a per-player fee of
                                            // 20 gives a team fee of 80, which payEntryFee later
                                            // debits in one step.
                                            entryfee = entryfee * 4;
                                            int  transaction=Integer.parseInt(wallet.getTransaction());
                                            int totaltransaction=transaction+entryfee;
                                            int twowallet=balance+winingbalance;
                                            //set data to the Textview
                                            available_balance.setText("৳" + String.valueOf(twowallet));
                                            // The team fee row shows the multiplied amount, and
                                            // the fee row above keeps the per-player amount.
                                            team_entry_fee.setText("৳"+String.valueOf(entryfee));

                                            // The button is rebound only when the record's type is
                                            // "Squad". For any other type this callback only
                                            // updates the texts, and the join button keeps its
                                            // previous listener.
                                            if (matchDetails.getMatchtype().equals("Squad")) {
                                                registrationtype.setText("Squad Registration");
                                                // The match is full once the count reaches the
                                                // limit, for example 100 of 100. The button is
                                                // disabled, and no branch in this method enables it
                                                // again if later updates show free spots.
                                                if(allparticipants>=Integer.parseInt(matchDetails.getLimit())){
                                                    join_now_final.setText("SLOTS ARE FULL");
                                                    slotsleft.setText("Slots are full!");
                                                    join_now_final.setEnabled(false);
                                                    lowBalance.setVisibility(View.GONE);
                                                }else if(balance < entryfee && (twowallet < entryfee || allparticipants>Integer.parseInt(matchDetails.getLimit()))){
                                                    lowBalance.setVisibility(View.VISIBLE);
                                                    join_now_final.setText("Add Money");
                                                    // Replaces any earlier click listener on the button.
                                                    // The wallet screen opens and this activity closes.
                                                    join_now_final.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent myWallet=new Intent(Joining_Match.this, MyWallet.class);
                                                            startActivity(myWallet);
                                                            finish();
                                                        }
                                                    });
                                                }else{
                                                    lowBalance.setVisibility(View.GONE);
                                                    join_now_final.setText("JOIN NOW");
                                                    // Anonymous classes can capture only effectively
                                                    // final locals, and entryfee was reassigned when it
                                                    // was multiplied, so the click handlers capture this
                                                    // copy.
                                                    int finalEntryfee = entryfee;
                                                    join_now_final.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // All four names must be non-empty; text made only
                                                            // of spaces passes this check.
                                                            if((!player1.getText().toString().isEmpty()) && (!player2.getText().toString().isEmpty()) && (!player3.getText().toString().isEmpty()) &&  (!player4.getText().toString().isEmpty())){

                                                                // Computed from the spots-left value this callback
                                                                // saw, not from the count the transaction later
                                                                // commits. For example, 40 spots left gives 860,
                                                                // which startJoiningsquad stores as "860", and two
                                                                // squads that saw the same count get the same
                                                                // position.
                                                                int positionplayer=900-updatedslot;
                                                                // Both branches build the same dialog and call the
                                                                // same chain. Which pot pays is decided later,
                                                                // inside payEntryFee, from the wallet as it is then;
                                                                // only this branch also calls finish after the
                                                                // Runnable.
                                                                if (balance >= finalEntryfee) {

                                                                    Dialog dialog=new Dialog(Joining_Match.this);
                                                                    // Inflated with no parent, so the root element's
                                                                    // layout parameters are not applied before
                                                                    // setContentView.
                                                                    View pass_view= LayoutInflater.from(Joining_Match.this).inflate(R.layout.enter_pubg_id_layout,null);
                                                                    Button cancel=(Button)pass_view.findViewById(R.id.join_cancel);
                                                                    Button next=(Button)pass_view.findViewById(R.id.join_next);

                                                                    TextView confirmplayer1=(TextView)pass_view.findViewById(R.id.confirmplayer1);
                                                                    TextView confirmplayer2=(TextView)pass_view.findViewById(R.id.confirmplayer2);
                                                                    TextView confirmplayer3=(TextView)pass_view.findViewById(R.id.confirmplayer3);
                                                                    TextView confirmplayer4=(TextView)pass_view.findViewById(R.id.confirmplayer4);
                                                                    TextView noticeconfirm=(TextView)pass_view.findViewById(R.id.notice_confirm);

                                                                    TextView headertext=(TextView)pass_view.findViewById(R.id.headertext);
                                                                    noticeconfirm.setText("Make sure you have entered real Game UserName Otherwise your reward will not consider");
                                                                    headertext.setText("Confirm your Game Username");
                                                                    confirmplayer1.setVisibility(View.VISIBLE);
                                                                    confirmplayer2.setVisibility(View.VISIBLE);
                                                                    confirmplayer3.setVisibility(View.VISIBLE);
                                                                    confirmplayer4.setVisibility(View.VISIBLE);

                                                                    confirmplayer1.setText(player1.getText().toString());
                                                                    confirmplayer2.setText(player2.getText().toString());
                                                                    confirmplayer3.setText(player3.getText().toString());
                                                                    confirmplayer4.setText(player4.getText().toString());
                                                                    dialog.setContentView(pass_view);
                                                                    // Only outside touches are blocked; the back key
                                                                    // still dismisses the dialog without joining.
                                                                    dialog.setCanceledOnTouchOutside(false);
                                                                    dialog.show();


                                                                    cancel.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });

                                                                    // Dismisses first, then starts the two transactions.
                                                                    // Nothing is written for the join unless both
                                                                    // commit, and if either fails the activity stays
                                                                    // open and shows a toast.
                                                                    next.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            dialog.dismiss();
                                                                            // Four spots are reserved against the record's
                                                                            // limit, captured when this wallet callback fired.
                                                                            joinSpots(4, finalEntryfee, matchDetails.getLimit(), new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // The names are read from the edit fields when the
                                                                                    // Runnable runs, after both transactions commit, so
                                                                                    // any edits made in between are the ones saved.
                                                                                    startJoiningsquad(player1.getText().toString(),player2.getText().toString(),player3.getText().toString(),player4.getText().toString(), finalEntryfee,positionplayer);
                                                                                    updateMyMatches(matchDetails, finalEntryfee);
                                                                                    // Runs after startJoiningsquad has requested finish.
                                                                                    // updatemytransaction uses only database references
                                                                                    // and not views, so its reads and writes still go
                                                                                    // ahead.
                                                                                    updatemytransaction(finalEntryfee);
                                                                                    finish();
                                                                                }
                                                                            });
                                                                        }
                                                                    });

                                                                } else {
                                                                    // The deposit alone is short here. The dialog is the
                                                                    // same, and payEntryFee will take the whole deposit
                                                                    // and the rest from the winnings if together they
                                                                    // cover the fee.
                                                                    Dialog dialog=new Dialog(Joining_Match.this);
                                                                    View pass_view= LayoutInflater.from(Joining_Match.this).inflate(R.layout.enter_pubg_id_layout,null);
                                                                    Button cancel=(Button)pass_view.findViewById(R.id.join_cancel);
                                                                    Button next=(Button)pass_view.findViewById(R.id.join_next);

                                                                    TextView confirmplayer1=(TextView)pass_view.findViewById(R.id.confirmplayer1);
                                                                    TextView confirmplayer2=(TextView)pass_view.findViewById(R.id.confirmplayer2);
                                                                    TextView confirmplayer3=(TextView)pass_view.findViewById(R.id.confirmplayer3);
                                                                    TextView confirmplayer4=(TextView)pass_view.findViewById(R.id.confirmplayer4);
                                                                    TextView noticeconfirm=(TextView)pass_view.findViewById(R.id.notice_confirm);

                                                                    TextView headertext=(TextView)pass_view.findViewById(R.id.headertext);
                                                                    noticeconfirm.setText("Make sure you have entered real Game UserName Otherwise your reward will not consider");
                                                                    headertext.setText("Confirm your Game Username");
                                                                    confirmplayer1.setVisibility(View.VISIBLE);
                                                                    confirmplayer2.setVisibility(View.VISIBLE);
                                                                    confirmplayer3.setVisibility(View.VISIBLE);
                                                                    confirmplayer4.setVisibility(View.VISIBLE);

                                                                    confirmplayer1.setText(player1.getText().toString());
                                                                    confirmplayer2.setText(player2.getText().toString());
                                                                    confirmplayer3.setText(player3.getText().toString());
                                                                    confirmplayer4.setText(player4.getText().toString());
                                                                    dialog.setContentView(pass_view);
                                                                    dialog.setCanceledOnTouchOutside(false);
                                                                    dialog.show();

                                                                    cancel.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });

                                                                    next.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            dialog.dismiss();
                                                                            joinSpots(4, finalEntryfee, matchDetails.getLimit(), new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // Same chain as the branch above but without a
                                                                                    // trailing finish; startJoiningsquad finishes the
                                                                                    // activity itself.
                                                                                    startJoiningsquad(player1.getText().toString(),player2.getText().toString(),player3.getText().toString(),player4.getText().toString(), finalEntryfee,positionplayer);
                                                                                    updateMyMatches(matchDetails, finalEntryfee);
                                                                                    updatemytransaction(finalEntryfee);
                                                                                }
                                                                            });

                                                                        }
                                                                    });

                                                                }
                                                            }else {
                                                                // Shown when any of the four names is empty, and the
                                                                // dialog is not opened.
                                                                Toast.makeText(Joining_Match.this, "You need to fill all the players details", Toast.LENGTH_SHORT).show();
                                                            }

                                                        }
                                                    });
                                                }



                                            }
                                        }catch (Exception e){
                                            // A failed parse in the wallet callback leaves the
                                            // join button in its previous state and with its
                                            // previous listener.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }



    /**
     * Drives duo registration the same way squadMatchDetails drives squads, but for two players.
     * The team fee is twice the per-player fee, the button is rebound for any match type, and JOIN
     * NOW needs the first two names before joinSpots reserves two spots and startJoiningduo writes
     * the records.
     */
    private void duoMatchDetails() {
        if (matchListener != null) matchDetails.removeEventListener(matchListener);
        matchListener = matchDetails.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    //just getting info
                    Match_Class matchDetails = snapshot.getValue(Match_Class.class);
                    // Title and fee are set as soon as the record arrives, before the counter is
                    // read, so they show even if the counter read fails.
                    matchTitle.setText(matchDetails.getMatchtitle());
                    entryfee.setText("৳" + matchDetails.getMatchentryfee());

                    if (joinedListener != null) participantdb.child(matchID).removeEventListener(joinedListener);
                    joinedListener = participantdb.child(matchID).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try{
                                HowManyJoined hmj = snapshot.getValue(HowManyJoined.class);
                                int allparticipants = Integer.parseInt(hmj.getJoined());
                                // The limit comes from the match record, as in the squad path.
                                int slots=Integer.parseInt(matchDetails.getLimit());
                                int updatedslot = slots - allparticipants;
                                updated_slot=updatedslot;

                                // Logs the joined count, not the spots left.
                                Log.d("Slot",String.valueOf(allparticipants));
                                slotsleft.setText(String.valueOf(updatedslot)+" Spots left");

                                if (walletListener != null) userWallet.removeEventListener(walletListener);
                                walletListener = userWallet.addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        try{
                                            //get Data from Firebase
                                            Wallet_Class wallet = snapshot.getValue(Wallet_Class.class);
                                            //COnvert String into Int
                                            int balance = Integer.parseInt(wallet.getBalance());
                                            int winingbalance = Integer.parseInt(wallet.getWithdrawableamount());
                                            int entryfee = Integer.parseInt(matchDetails.getMatchentryfee());
                                            // For example, a per-player fee of 25 gives a team fee
                                            // of 50.
                                            entryfee = entryfee * 2;
                                            int  transaction=Integer.parseInt(wallet.getTransaction());
                                            int totaltransaction=transaction+entryfee;
                                            int twowallet=balance+winingbalance;
                                            //set data to the Textview
                                            available_balance.setText("৳" + String.valueOf(twowallet));
                                            team_entry_fee.setText("৳"+String.valueOf(entryfee));

                                            // Same full test as the squad path, and the button
                                            // stays disabled for the rest of this registration.
                                            if(allparticipants>=Integer.parseInt(matchDetails.getLimit())){
                                                join_now_final.setText("SLOTS ARE FULL");
                                                slotsleft.setText("Slots are full!");
                                                join_now_final.setEnabled(false);
                                                lowBalance.setVisibility(View.GONE);
                                            }else if(balance < entryfee && (twowallet < entryfee || allparticipants>Integer.parseInt(matchDetails.getLimit()))){
                                                lowBalance.setVisibility(View.VISIBLE);
                                                join_now_final.setText("Add Money");
                                                join_now_final.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent myWallet=new Intent(Joining_Match.this, MyWallet.class);
                                                        startActivity(myWallet);
                                                        finish();
                                                    }
                                                });
                                            }else{
                                                lowBalance.setVisibility(View.GONE);
                                                join_now_final.setText("JOIN NOW");
                                                // A copy is needed because entryfee was reassigned
                                                // and anonymous classes capture only effectively
                                                // final locals.
                                                int finalEntryfee = entryfee;
                                                join_now_final.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Only the first two fields are checked; the other
                                                        // two are hidden on this path.
                                                        if((!player1.getText().toString().isEmpty()) && (!player2.getText().toString().isEmpty())){

                                                            // For example, 12 spots left gives position 888.
                                                            int positionplayer=900-updatedslot;
                                                            if (balance >= finalEntryfee){
                                                                Dialog dialog=new Dialog(Joining_Match.this);
                                                                View pass_view= LayoutInflater.from(Joining_Match.this).inflate(R.layout.enter_pubg_id_layout,null);
                                                                Button cancel=(Button)pass_view.findViewById(R.id.join_cancel);
                                                                Button next=(Button)pass_view.findViewById(R.id.join_next);

                                                                TextView confirmplayer1=(TextView)pass_view.findViewById(R.id.confirmplayer1);
                                                                TextView confirmplayer2=(TextView)pass_view.findViewById(R.id.confirmplayer2);
                                                                TextView confirmplayer3=(TextView)pass_view.findViewById(R.id.confirmplayer3);
                                                                TextView confirmplayer4=(TextView)pass_view.findViewById(R.id.confirmplayer4);
                                                                TextView noticeconfirm=(TextView)pass_view.findViewById(R.id.notice_confirm);

                                                                TextView headertext=(TextView)pass_view.findViewById(R.id.headertext);
                                                                noticeconfirm.setText("Make sure you have entered real Game UserName Otherwise your reward will not consider");
                                                                headertext.setText("Confirm your Game Username");
                                                                confirmplayer1.setVisibility(View.VISIBLE);
                                                                confirmplayer2.setVisibility(View.VISIBLE);
                                                                // The branch where the deposit covers the fee hides
                                                                // the third and fourth confirm rows. The other
                                                                // branch leaves those rows as the layout inflates
                                                                // them.
                                                                confirmplayer3.setVisibility(View.GONE);
                                                                confirmplayer4.setVisibility(View.GONE);

                                                                confirmplayer1.setText(player1.getText().toString());
                                                                confirmplayer2.setText(player2.getText().toString());
                                                                dialog.setContentView(pass_view);
                                                                dialog.setCanceledOnTouchOutside(false);
                                                                dialog.show();


                                                                next.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dialog.dismiss();
                                                                        // Two spots are reserved, so a duo counts twice
                                                                        // toward the limit.
                                                                        joinSpots(2, finalEntryfee, matchDetails.getLimit(), new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                startJoiningduo(player1.getText().toString(),player2.getText().toString()  ,finalEntryfee,positionplayer);
                                                                                updateMyMatches(matchDetails, finalEntryfee);
                                                                                updatemytransaction(finalEntryfee);
                                                                                // finish runs after the writes have been issued, not
                                                                                // after they complete.
                                                                                finish();
                                                                            }
                                                                        });

                                                                    }
                                                                });


                                                                cancel.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });

                                                            }else {
                                                                // The deposit alone is short here; payEntryFee
                                                                // decides on the winnings when the transaction runs.
                                                                Dialog dialog=new Dialog(Joining_Match.this);
                                                                View pass_view= LayoutInflater.from(Joining_Match.this).inflate(R.layout.enter_pubg_id_layout,null);
                                                                Button cancel=(Button)pass_view.findViewById(R.id.join_cancel);
                                                                Button next=(Button)pass_view.findViewById(R.id.join_next);

                                                                TextView confirmplayer1=(TextView)pass_view.findViewById(R.id.confirmplayer1);
                                                                TextView confirmplayer2=(TextView)pass_view.findViewById(R.id.confirmplayer2);
                                                                TextView confirmplayer3=(TextView)pass_view.findViewById(R.id.confirmplayer3);
                                                                TextView confirmplayer4=(TextView)pass_view.findViewById(R.id.confirmplayer4);
                                                                TextView noticeconfirm=(TextView)pass_view.findViewById(R.id.notice_confirm);

                                                                TextView headertext=(TextView)pass_view.findViewById(R.id.headertext);
                                                                noticeconfirm.setText("Make sure you have entered real Game UserName Otherwise your reward will not consider");
                                                                headertext.setText("Confirm your Game Username");
                                                                confirmplayer1.setVisibility(View.VISIBLE);
                                                                confirmplayer2.setVisibility(View.VISIBLE);

                                                                confirmplayer1.setText(player1.getText().toString());
                                                                confirmplayer2.setText(player2.getText().toString());
                                                                dialog.setContentView(pass_view);
                                                                dialog.setCanceledOnTouchOutside(false);
                                                                dialog.show();

                                                                cancel.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });

                                                                next.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dialog.dismiss();
                                                                        joinSpots(2, finalEntryfee, matchDetails.getLimit(), new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Same writes as the branch above. The activity is
                                                                                // finished by startJoiningduo, not by this Runnable.
                                                                                startJoiningduo(player1.getText().toString(),player2.getText().toString()  ,finalEntryfee,positionplayer);
                                                                                updateMyMatches(matchDetails, finalEntryfee);
                                                                                updatemytransaction(finalEntryfee);
                                                                            }
                                                                        });

                                                                    }
                                                                });

                                                            }
                                                        }else {
                                                            // Shown when either of the two names is empty, and
                                                            // the dialog is not opened.
                                                            Toast.makeText(Joining_Match.this, "You need to fill all the players details", Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                });
                                            }

                                        }catch (Exception e){
                                            // A parse failure keeps the button's previous text and
                                            // listener.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    /**
     * Drives single-player registration. The chain recomputes spots left from the record's limit,
     * shows "Free" for a zero fee, and picks the button state from the deposit, the combined
     * balance and the count. Two JOIN NOW branches bind the same handler: one when the deposit
     * alone covers the fee, one when deposit plus winnings does. A full match disables the button,
     * a short combined balance offers Add Money, and Next reserves one spot before startJoining
     * writes the record.
     */
    private void checkmatchDetails() {
        if (matchListener != null) matchDetails.removeEventListener(matchListener);
        matchListener = matchDetails.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{
                    //just getting info
                    Match_Class matchDetails = snapshot.getValue(Match_Class.class);

                    // Same replace-then-add pattern as the other paths, so at most one counter
                    // listener from these three methods is active.
                    if (joinedListener != null) participantdb.child(matchID).removeEventListener(joinedListener);
                    joinedListener = participantdb.child(matchID).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            HowManyJoined hmj = snapshot.getValue(HowManyJoined.class);
                            int allparticipants = Integer.parseInt(hmj.getJoined());
                            int slots=Integer.parseInt(matchDetails.getLimit());
                            int updatedslot = slots - allparticipants;
                            // The field is updated here, but startJoining does not read it back;
                            // the slot position it receives is computed in the wallet callback
                            // below.
                            updated_slot=updatedslot;

                            slotsleft.setText(String.valueOf(updatedslot)+" Spots left");

                            matchTitle.setText(matchDetails.getMatchtitle());
                            entryfee.setText("৳"+matchDetails.getMatchentryfee());
                            if (matchDetails.getMatchentryfee().equals("0")){
                                entryfee.setText("Free");
                                entryfee.setTextColor(getResources().getColor(R.color.green_500));
                            }
                            if (walletListener != null) userWallet.removeEventListener(walletListener);
                            walletListener = userWallet.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    try{
                                        //get Data from Firebase
                                        Wallet_Class wallet = snapshot.getValue(Wallet_Class.class);
                                        //COnvert String into Int
                                        int balance = Integer.parseInt(wallet.getBalance());
                                        int winingbalance = Integer.parseInt(wallet.getWithdrawableamount());
                                        int entryfee = Integer.parseInt(matchDetails.getMatchentryfee());
                                        int transaction=Integer.parseInt(wallet.getTransaction());
                                        int totaltransactions=transaction+entryfee;
                                        int twowallet=balance+winingbalance;
                                        //set data to the Textview
                                        available_balance.setText("৳" + String.valueOf(twowallet));

                                        // For example, 63 spots left gives position 837.
                                        int positionofplayer=900-updatedslot;

                                        // Sets only the texts. The button is disabled further
                                        // down, because both JOIN NOW branches need a count below
                                        // the limit and so a full match falls through to the full
                                        // branch.
                                        if(allparticipants>=Integer.parseInt(matchDetails.getLimit())){
                                            join_now_final.setText("SPOTS ARE FULL");
                                            slotsleft.setText("Spots are full!");
                                        }

                                        // For example, a fee of 20 and a deposit of 25 choose this
                                        // branch. A deposit of 10 with winnings of 15 fails here
                                        // because 10 < 20, but the next branch accepts it because
                                        // 25 >= 20.
                                        if (balance >= entryfee && allparticipants<Integer.parseInt(matchDetails.getLimit())) {
                                            lowBalance.setVisibility(View.GONE);
                                            join_now_final.setText("JOIN NOW");
                                            join_now_final.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Only the first name field is checked for solo.
                                                    if(!player1.getText().toString().isEmpty()){

                                                        Dialog dialog=new Dialog(Joining_Match.this);
                                                        View pass_view= LayoutInflater.from(Joining_Match.this).inflate(R.layout.enter_pubg_id_layout,null);
                                                        Button cancel=(Button)pass_view.findViewById(R.id.join_cancel);
                                                        Button next=(Button)pass_view.findViewById(R.id.join_next);

                                                        TextView confirmplayer1=(TextView)pass_view.findViewById(R.id.confirmplayer1);
                                                        TextView confirmplayer2=(TextView)pass_view.findViewById(R.id.confirmplayer2);
                                                        TextView confirmplayer3=(TextView)pass_view.findViewById(R.id.confirmplayer3);
                                                        TextView confirmplayer4=(TextView)pass_view.findViewById(R.id.confirmplayer4);
                                                        TextView noticeconfirm=(TextView)pass_view.findViewById(R.id.notice_confirm);

                                                        TextView headertext=(TextView)pass_view.findViewById(R.id.headertext);
                                                        noticeconfirm.setText("Make sure you have entered real Game UserName Otherwise your reward will not consider");
                                                        headertext.setText("Confirm your Game Username");
                                                        confirmplayer1.setVisibility(View.VISIBLE);

                                                        confirmplayer1.setText(player1.getText().toString());
                                                        dialog.setContentView(pass_view);
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        dialog.show();


                                                        cancel.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                        next.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                                // entryfee is never reassigned in this callback, so
                                                                // it can be captured directly, unlike the copies
                                                                // made in the duo and squad paths.
                                                                joinSpots(1, entryfee, matchDetails.getLimit(), new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Solo records store the full per-player fee, not a
                                                                        // share.
                                                                        startJoining(player1.getText().toString(),entryfee,positionofplayer);
                                                                        updateMyMatches(matchDetails, entryfee);
                                                                        updatemytransaction(entryfee);
                                                                    }
                                                                });
                                                            }
                                                        });

                                                    } else{
                                                        Toast.makeText(Joining_Match.this, "You need to fill all the palyer details", Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });
                                        } else if(twowallet >= entryfee && allparticipants<Integer.parseInt(matchDetails.getLimit())){
                                            lowBalance.setVisibility(View.GONE);
                                            join_now_final.setText("JOIN NOW");
                                            join_now_final.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if(!player1.getText().toString().isEmpty()){

                                                        Dialog dialog=new Dialog(Joining_Match.this);
                                                        View pass_view= LayoutInflater.from(Joining_Match.this).inflate(R.layout.enter_pubg_id_layout,null);
                                                        Button cancel=(Button)pass_view.findViewById(R.id.join_cancel);
                                                        Button next=(Button)pass_view.findViewById(R.id.join_next);

                                                        TextView confirmplayer1=(TextView)pass_view.findViewById(R.id.confirmplayer1);
                                                        TextView confirmplayer2=(TextView)pass_view.findViewById(R.id.confirmplayer2);
                                                        TextView confirmplayer3=(TextView)pass_view.findViewById(R.id.confirmplayer3);
                                                        TextView confirmplayer4=(TextView)pass_view.findViewById(R.id.confirmplayer4);
                                                        TextView noticeconfirm=(TextView)pass_view.findViewById(R.id.notice_confirm);

                                                        TextView headertext=(TextView)pass_view.findViewById(R.id.headertext);
                                                        noticeconfirm.setText("Make sure you have entered real Game UserName Otherwise your reward will not consider");
                                                        headertext.setText("Confirm your Game Username");
                                                        confirmplayer1.setVisibility(View.VISIBLE);

                                                        confirmplayer1.setText(player1.getText().toString());
                                                        dialog.setContentView(pass_view);
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        dialog.show();



                                                        cancel.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                        next.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                                joinSpots(1, entryfee, matchDetails.getLimit(), new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        startJoining(player1.getText().toString(),entryfee,positionofplayer);
                                                                        updateMyMatches(matchDetails, entryfee);
                                                                        updatemytransaction(entryfee);
                                                                    }
                                                                });

                                                            }
                                                        });

                                                    }else{
                                                        Toast.makeText(Joining_Match.this, "You need to fill all the palyer details", Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                        }else if(allparticipants>=Integer.parseInt(matchDetails.getLimit())){
                                            join_now_final.setText("SPOTS ARE FULL");
                                            join_now_final.setEnabled(false);
                                            lowBalance.setVisibility(View.GONE);
                                        }else if(twowallet<entryfee){
                                            lowBalance.setVisibility(View.VISIBLE);
                                            join_now_final.setText("ADD MONEY");
                                            join_now_final.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent myWallet=new Intent(Joining_Match.this, MyWallet.class);
                                                    startActivity(myWallet);
                                                    finish();
                                                }
                                            });
                                        }else {
                                            Toast.makeText(Joining_Match.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (Exception e){
                                        // A parse failure leaves the button in its previous state.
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
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Reserves spots on the joined counter. The Runnable goes on to payEntryFee and runs only if
     * both the reservation and the payment commit. A failed reservation shows "Spots are full!",
     * and nothing else happens.
     */
    private void joinSpots(final int spots, final int finalEntryfee, final String limit, final Runnable join) {
        //the spots are counted from the joined count as it is now, so two players joining at once both count
        participantdb.child(matchID).child("joined").runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // The handler may run several times, first on the locally cached value and again
                // whenever the server holds a different one, so the count is parsed again on every
                // run. The node holds a decimal string, not a number.
                int allparticipants = Integer.parseInt(currentData.getValue(String.class));
                // Only the count before adding is compared. A squad reserving 4 at 98 of 100
                // commits 102, and a count already at 100 aborts for any team size.
                if (allparticipants >= Integer.parseInt(limit)) {
                    return Transaction.abort();
                }
                // Written back as a string: "37" plus a duo's 2 becomes "39".
                currentData.setValue(String.valueOf(allparticipants + spots));
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                if (committed) {
                    // Payment starts only after the reservation has committed on the server, so a
                    // failed payment knows exactly how many spots to give back.
                    payEntryFee(spots, finalEntryfee, join);
                } else {
                    // Also shown when the transaction fails with an error rather than an abort,
                    // since only committed is checked.
                    Toast.makeText(Joining_Match.this, "Spots are full!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Charges the single or team fee. The Runnable runs only on commit; on abort or error the
     * reserved spots are released by a follow-up transaction and "Low balance" is shown.
     */
    private void payEntryFee(final int spots, final int finalEntryfee, final Runnable join) {
        //the fee is taken from the wallet as it is now: from the deposit, else the rest from the winnings
        userWallet.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // Parsed inside the handler from the wallet the transaction sees, so a change made
                // since the screen last showed the balance is taken into account.
                Wallet_Class wallet = currentData.getValue(Wallet_Class.class);
                int balance = Integer.parseInt(wallet.getBalance());
                int winingbalance = Integer.parseInt(wallet.getWithdrawableamount());
                // Deposit alone: a fee of 80 from a deposit of 100 leaves 20, and the transaction
                // total rises by 80.
                if (balance >= finalEntryfee) {
                    int transaction = Integer.parseInt(wallet.getTransaction());
                    currentData.child("balance").setValue(String.valueOf(balance - finalEntryfee));
                    currentData.child("transaction").setValue(String.valueOf(transaction + finalEntryfee));
                } else if (balance + winingbalance >= finalEntryfee) {
                    int rest = finalEntryfee - balance;
                    currentData.child("balance").setValue("0");
                    currentData.child("withdrawableamount").setValue(String.valueOf(winingbalance - rest));
                } else {
                    // Neither pot covers the fee, so nothing is written and onComplete sees
                    // committed false.
                    return Transaction.abort();
                }
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                if (committed) {
                    // Called on the main thread where Firebase delivers onComplete, so the
                    // Runnable can touch views and call finish.
                    join.run();
                    return;
                }
                //the fee can't be paid: the spots are given back
                participantdb.child(matchID).child("joined").runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        // Subtracts the same spot count that was added: "39" minus 2 becomes "37".
                        // The outcome of this transaction is not checked.
                        currentData.setValue(String.valueOf(Integer.parseInt(currentData.getValue(String.class)) - spots));
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

                    }
                });
                // Shown at once, without waiting for the release to commit.
                Toast.makeText(Joining_Match.this, "Low balance", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Adds a referral bonus to the deposit of a wallet as it is now
    private Transaction.Result addBonus(MutableData currentData, int bonus) {
        if (currentData.getValue() == null) {
            //not read yet: the database runs the transaction again with the wallet
            return Transaction.success(currentData);
        }
        // The parse and write are wrapped so a malformed wallet aborts the transaction instead of
        // throwing out of the handler.
        try{
            //get Data from Firebase
            Wallet_Class wallet = currentData.getValue(Wallet_Class.class);
            //COnvert String into Int
            int balance = Integer.parseInt(wallet.getBalance());
            // For example, a deposit of "15" with a bonus of 10 becomes "25"; the value is stored
            // back as a string like the other amounts.
            balance=balance+bonus;
            currentData.child("balance").setValue(String.valueOf(balance));
        }catch(Exception e){
            e.printStackTrace();
            // A non-numeric or missing balance aborts, so the caller's onComplete sees committed
            // false and skips its follow-up writes.
            return Transaction.abort();
        }
        return Transaction.success(currentData);
    }

    /**
     * Records the debit. One read of the player node gives the running serial. A history entry
     * with a new ID, the debited amount, the date and the time is written under that ID, and the
     * serial, raised by one, is stored on both the entry and the player. A second read of the
     * wallet then raises totalplayed by one. These are plain reads followed by writes, not
     * transactions.
     */
    private void updatemytransaction(int finalEntryfee) {

        playerDB.child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                //get Data from Firebase
                User player = snapshot.getValue(User.class);
                // serial is an int on the player model, unlike the string amounts used in the
                // wallet.
                int serial=player.getSerial();


                //get Current Date
                Calendar cal = Calendar.getInstance();
                // Both formats use the device's default locale and time zone, so the month name
                // and the AM/PM marker follow the device language.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                String time = simpleTimeFormat.format(cal.getTime());
                String date = simpleDateFormat.format(cal.getTime());
                //date in string format

                //Generate transaction id
                String transactionId = "KG" + UUID.randomUUID().toString().substring(0, 5).toUpperCase();
                //Move to Transaction History
                TransactionHistory_Class newTransaction = new TransactionHistory_Class();
                // The ID is "KG" followed by the first five characters of a random UUID in upper
                // case, which are hex digits. It also serves as the history key, so an ID that
                // repeats overwrites the earlier entry.
                newTransaction.setTransactionid(transactionId);
                newTransaction.setTransactionStatus("debited");
                // The transaction name is the signed-in user's email.
                newTransaction.setTransactionName(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                newTransaction.setTransactionDate(date);
                newTransaction.setTransactionTime(time);
                // The amount is the full charge: the team fee for duo and squad, the single fee
                // for solo.
                newTransaction.setTransactionamount(String.valueOf(finalEntryfee));


                // For example, serial 7 becomes 8 on both the history entry and the player node.
                int newserial=serial+1;
                newTransaction.setSerial(newserial);
                playerDB.child(FirebaseAuth.getInstance().getUid()).child("serial").setValue(newserial);


                //Push data to Firebase
                historydb.child(transactionId).setValue(newTransaction);

                userWallet.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing wallet node skips the increment, while the history entry above
                        // is still written.
                        if(snapshot.exists()){
                            //get Data from Firebase
                            Wallet_Class wallet = snapshot.getValue(Wallet_Class.class);
                            //COnvert String into Int
                            int totalplayed = Integer.parseInt(wallet.getTotalplayed());

                            //total Played
                            totalplayed = totalplayed + 1;
                            // Stored back as a string, the same form the wallet uses for its other
                            // counts.
                            userWallet.child("totalplayed").setValue(String.valueOf(totalplayed));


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

    }

    /**
     * Writes two per-match entries for the user, both keyed by matchID, so joining the same match
     * again replaces them. One is a copy of the match record in MyMatches with fixed status
     * literals; the other is a statistics entry in MyStatistics under Stat with zero kills and
     * winnings and the fee paid.
     */
    private void updateMyMatches(Match_Class matchDetails, int finalEntryfee) {
        //for Statistics
        DatabaseReference statisticsdb=FirebaseDatabase.getInstance().getReference("MyStatistics").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("Stat");
        // The constructor is positional: the record's fields are copied in order, and the literal
        // strings fill the remaining positions. Any change to the Match_Class constructor's
        // parameter order must be made here too.
        Match_Class mmc = new Match_Class(matchDetails.getMatchtitle(),matchDetails.getMatchdate(),matchDetails.getMatchtime(),matchDetails.getMatchwinprize(),matchDetails.getMatchperkill(),matchDetails.getMatchentryfee(),matchDetails.getMatchtype(),matchDetails.getMatchversion(),matchDetails.getMatchmap(),
                "upcoming","false",matchDetails.getImage(),"false","true",matchDetails.getLivelink(),matchDetails.getGametype(),matchDetails.getLimit(),"","");
        MatchStatistics_Class statistics_class=new MatchStatistics_Class();
        statistics_class.setAmountwon("0");
        statistics_class.setKill("0");
        statistics_class.setMatchdate(matchDetails.getMatchdate());
        statistics_class.setMatchtitle(matchDetails.getMatchtitle());
        // The payment is the full amount charged, so a squad entry shows the team fee.
        statistics_class.setPayment(String.valueOf(finalEntryfee));

        mymatchDB.child(matchID).setValue(mmc);
        statisticsdb.child(matchID).setValue(statistics_class);
    }

    /**
     * Writes one Participants record per squad member under the match. For a paid join it then
     * applies the one-time referral bonus, shows a success toast and finishes. The writes are
     * issued, not awaited, before the toast and finish.
     */
    private void startJoiningsquad( String player1,String player2,String player3,String player4, int finalEntryfee, int slotposition) {

        try{
            // Each record carries the per-player share: a team fee of 80 gives 20.
            int entryfee=finalEntryfee/4;
            String player1_id=FirebaseAuth.getInstance().getUid();
            // Teammate keys are the captain's UID with "2", "3" or "4" appended. All four records
            // carry the captain's UID as owner and the same slot position, so the team is grouped
            // by that UID.
            String player2_id=player1_id+"2";
            String player3_id=player1_id+"3";
            String player4_id=player1_id+"4";

            // "%03d" pads to three digits: 60 becomes "060".
            Participants_Class newparticipant= new Participants_Class(player1,String.valueOf(entryfee),FirebaseAuth.getInstance().getCurrentUser().getUid(),"0","0","90","0","0",
                    String.format("%03d", slotposition),updated_slot);

            Participants_Class newparticipant2= new Participants_Class(player2,String.valueOf(entryfee),FirebaseAuth.getInstance().getCurrentUser().getUid(),"0","0","90","0","0",
                    String.format("%03d", slotposition),updated_slot);

            Participants_Class newparticipant3= new Participants_Class(player3,String.valueOf(entryfee),FirebaseAuth.getInstance().getCurrentUser().getUid(),"0","0","90","0","0",
                    String.format("%03d", slotposition),updated_slot);

            Participants_Class newparticipant4= new Participants_Class(player4,String.valueOf(entryfee),FirebaseAuth.getInstance().getCurrentUser().getUid(),"0","0","90","0","0",
                    String.format("%03d", slotposition),updated_slot);

            // Records go to Participants, a different root from FFParticipants, which holds only
            // the counter.
            DatabaseReference matchDB=FirebaseDatabase.getInstance().getReference("Participants");
            matchDB.child(matchID).child(player1_id).setValue(newparticipant);
            matchDB.child(matchID).child(player2_id).setValue(newparticipant2);
            matchDB.child(matchID).child(player3_id).setValue(newparticipant3);
            matchDB.child(matchID).child(player4_id).setValue(newparticipant4);

            // Bonuses follow only a paid join, so a free team join leaves referstat as it was.
            if(finalEntryfee>0){
                playerDB.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        //get Data from Firebase
                        User playerconfirm = snapshot.getValue(User.class);
                        if(snapshot.exists()){
                            try{
                                // referstat is a string flag, and only the exact text "true"
                                // triggers the bonus. It is set to "false" once the user's own
                                // bonus commits, so the bonus is given once per referred player.
                                if(playerconfirm.getReferstat().equals("true")){
                                    DatabaseReference refWallet=FirebaseDatabase.getInstance().getReference("Wallet");
                                    // referedperson is used both as the referrer's wallet key and
                                    // as the player key for the reference entry.
                                    refWallet.child(playerconfirm.getReferedperson()).runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            //referal person balance 10
                                            return addBonus(currentData, 10);
                                        }

                                        @Override
                                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                                            // Both conditions are needed because addBonus commits
                                            // unchanged data when the wallet node is empty. The
                                            // reference entry under the referrer records the
                                            // amount and status for this user.
                                            if (committed && currentData.exists()) {
                                                playerDB.child(playerconfirm.getReferedperson()).child("reference").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("ref_amount").setValue("10");
                                                playerDB.child(playerconfirm.getReferedperson()).child("reference").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("ref_status").setValue("true");
                                            }
                                        }
                                    });
                                    //current user balance 5
                                    refWallet.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            // The two bonus transactions are independent.
                                            // referstat is cleared only after this one commits,
                                            // whatever happens to the referrer's.
                                            return addBonus(currentData, 5);
                                        }

                                        @Override
                                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                                            if (committed && currentData.exists()) {
                                                playerDB.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("referstat").setValue("false");
                                            }
                                        }
                                    });

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

            // A custom toast view: a green card with a check icon and the message.
            Toast toast=new Toast(getApplicationContext());
            toast.setDuration(toast.LENGTH_LONG);
            View toast_view=getLayoutInflater().inflate(R.layout.toast_icon_text,null);
            TextView tv_message=(TextView)toast_view.findViewById(R.id.message);
            ImageView imageView=(ImageView)toast_view.findViewById(R.id.icon);

            tv_message.setText("Successfully Joined!");
            imageView.setImageResource(R.drawable.ic_done_black_24dp);
            CardView cardView=(CardView)toast_view.findViewById(R.id.parent_view);
            cardView.setCardBackgroundColor(getResources().getColor(R.color.green_500));
            toast.setView(toast_view);
            toast.show();
            // Finishes without waiting for the participant writes or the bonus transactions, which
            // keep running after the activity closes.
            finish();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the single player's record and handles the referral bonus. Unlike the team methods,
     * the referral read starts before the participant write, the fee check sits inside the
     * referstat check, and the record stores the join date and time where the team records store
     * "0".
     */
    private void startJoining(String player1, int finalEntryfee, int slotpostion) {
        try{
            // Date and time are taken when this method runs, after both transactions have
            // committed.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
            String time = simpleTimeFormat.format(cal.getTime());
            String date = simpleDateFormat.format(cal.getTime());


            playerDB.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    //get Data from Firebase
                    User playerconfirm = snapshot.getValue(User.class);
                    if(snapshot.exists()){
                        try{
                            if(playerconfirm.getReferstat().equals("true")){
                                DatabaseReference refWallet=FirebaseDatabase.getInstance().getReference("Wallet");
                                // A free solo join gives no bonus and leaves referstat as "true",
                                // so a later paid join can still trigger it.
                                if (finalEntryfee>0){
                                    refWallet.child(playerconfirm.getReferedperson()).runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            //referal person balance 10
                                            return addBonus(currentData, 10);
                                        }

                                        @Override
                                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                                            // Follow-up writes happen only when the referrer's
                                            // wallet existed and was credited.
                                            if (committed && currentData.exists()) {
                                                //reference details
                                                playerDB.child(playerconfirm.getReferedperson()).child("reference").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("ref_amount").setValue("10");
                                                playerDB.child(playerconfirm.getReferedperson()).child("reference").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("ref_status").setValue("true");
                                            }
                                        }
                                    });
                                    //current user balance 5
                                    refWallet.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            return addBonus(currentData, 5);
                                        }

                                        @Override
                                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                                            if (committed && currentData.exists()) {
                                                // Cleared only after the user's own bonus commits.
                                                playerDB.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("referstat").setValue("false");
                                            }
                                        }
                                    });

                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            // Stores the full fee and the slot position padded to three digits, for example 837 as
            // "837" and 5 as "005".
            Participants_Class newparticipant= new Participants_Class(player1,String.valueOf(finalEntryfee),FirebaseAuth.getInstance().getCurrentUser().getUid(),"0","0","90",date,time,String.format("%03d", slotpostion),updated_slot);
            DatabaseReference matchDB=FirebaseDatabase.getInstance().getReference("Participants");
            // Keyed by the user's UID alone, so a second solo join of the same match overwrites
            // the first record.
            matchDB.child(matchID).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(newparticipant);
            Toast toast=new Toast(getApplicationContext());
            toast.setDuration(toast.LENGTH_LONG);
            View toast_view=getLayoutInflater().inflate(R.layout.toast_icon_text,null);
            TextView tv_message=(TextView)toast_view.findViewById(R.id.message);
            ImageView imageView=(ImageView)toast_view.findViewById(R.id.icon);

            tv_message.setText("Successfully Joined!");
            imageView.setImageResource(R.drawable.ic_done_black_24dp);
            CardView cardView=(CardView)toast_view.findViewById(R.id.parent_view);
            cardView.setCardBackgroundColor(getResources().getColor(R.color.green_500));
            toast.setView(toast_view);
            toast.show();

            // Finishes without waiting for the write or the referral transactions.
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Duo counterpart of startJoiningsquad: two records sharing the captain's UID as owner and one
     * slot position, then a referral bonus for a paid join, a toast and finish.
     */
    private void startJoiningduo(String player1,String player2, int finalEntryfee, int slotposition) {
        try{
            // Each record carries half the team fee: 50 gives 25; integer division drops any odd
            // remainder.
            int entryfee=finalEntryfee/2;
            String player1_id=FirebaseAuth.getInstance().getUid(); //captain
            // The partner's key is the captain's UID with "2" appended, the same pattern the squad
            // path uses.
            String player2_id=player1_id+"2";

            Participants_Class newparticipant= new Participants_Class(player1,String.valueOf(entryfee),FirebaseAuth.getInstance().getCurrentUser().getUid(),"0","0","90","0","0",
                    String.format("%03d", slotposition),updated_slot);

            Participants_Class newparticipant2= new Participants_Class(player2,String.valueOf(entryfee),FirebaseAuth.getInstance().getCurrentUser().getUid(),"0","0","90","0","0",
                    String.format("%03d", slotposition),updated_slot);


            DatabaseReference matchDB=FirebaseDatabase.getInstance().getReference("Participants");
            matchDB.child(matchID).child(player1_id).setValue(newparticipant);
            matchDB.child(matchID).child(player2_id).setValue(newparticipant2);

            // Bonuses follow only a paid join, the same rule as the squad path.
            if(finalEntryfee>0){
                playerDB.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        //get Data from Firebase
                        User playerconfirm = snapshot.getValue(User.class);
                        if(snapshot.exists()){
                            try{
                                // Only the exact string "true" triggers the bonus.
                                if(playerconfirm.getReferstat().equals("true")){
                                    DatabaseReference refWallet=FirebaseDatabase.getInstance().getReference("Wallet");
                                    refWallet.child(playerconfirm.getReferedperson()).runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            //referal person balance 10
                                            return addBonus(currentData, 10);
                                        }

                                        @Override
                                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                                            if (committed && currentData.exists()) {
                                                playerDB.child(playerconfirm.getReferedperson()).child("reference").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("ref_amount").setValue("10");
                                                playerDB.child(playerconfirm.getReferedperson()).child("reference").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("ref_status").setValue("true");
                                            }
                                        }
                                    });
                                    //current user balance 5
                                    refWallet.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            return addBonus(currentData, 5);
                                        }

                                        @Override
                                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                                            if (committed && currentData.exists()) {
                                                playerDB.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("referstat").setValue("false");
                                            }
                                        }
                                    });

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

            Toast toast=new Toast(getApplicationContext());
            toast.setDuration(toast.LENGTH_LONG);
            View toast_view=getLayoutInflater().inflate(R.layout.toast_icon_text,null);
            TextView tv_message=(TextView)toast_view.findViewById(R.id.message);
            ImageView imageView=(ImageView)toast_view.findViewById(R.id.icon);

            tv_message.setText("Successfully Joined!");
            imageView.setImageResource(R.drawable.ic_done_black_24dp);
            CardView cardView=(CardView)toast_view.findViewById(R.id.parent_view);
            cardView.setCardBackgroundColor(getResources().getColor(R.color.green_500));
            toast.setView(toast_view);
            toast.show();
            // Finishes without waiting for the two participant writes.
            finish();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every handle the activity may have registered, so no callback keeps writing to views
     * of a destroyed activity. The counter listeners are removed through a newly built reference
     * to the same path, which Firebase matches by path and listener.
     */
    @Override
    protected void onDestroy() {
        if (matchListener != null) matchDetails.removeEventListener(matchListener);
        if (joinedListener != null) participantdb.child(matchID).removeEventListener(joinedListener);
        if (walletListener != null) userWallet.removeEventListener(walletListener);
        if (detailsListener != null) matchDetails.removeEventListener(detailsListener);
        if (detailsJoinedListener != null) participantdb.child(matchID).removeEventListener(detailsJoinedListener);
        if (detailsWalletListener != null) userWallet.removeEventListener(detailsWalletListener);
        if (deviceListener != null) userdb.removeEventListener(deviceListener);
        super.onDestroy();
    }

    /**
     * The up arrow finishes the activity, and any other item shows its title in a toast; the
     * superclass handler runs in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }else{
            Toast.makeText(getApplicationContext(),item.getTitle(),Toast.LENGTH_SHORT).show(); //alert shows
        }
        return super.onOptionsItemSelected(item);
    }

}
