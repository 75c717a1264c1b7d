/*
 * Shows the signed-in player's wallet and links out to deposit, withdrawal, transaction history,
 * referral and tutorial screens. onCreate first checks connectivity. When offline it shows only a
 * non-cancelable dialog whose button relaunches this screen's own intent, so no database reference
 * or listener is created. When online it binds the views and fills in missing totalplayed and
 * bonus fields on the Wallet node from the count of the player's match statistics. It then
 * attaches a live listener that redraws the three amounts on every wallet change, which onDestroy
 * detaches again.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;

import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Model.Wallet_Class;
import play.team.khelaghor.khelotour.Model.YoutubeChannelLinkClass;
import play.team.khelaghor.khelotour.R;

public class MyWallet extends AppCompatActivity {
    /**
     * References into the Realtime Database: mywallet points at Wallet/<uid> and is shared by the
     * one-off initialisation read, the live balance listener and onDestroy. mymatches is only
     * assigned when the wallet lacks totalplayed.
     */
    DatabaseReference mywallet,mymatches,rulesdb;
    /**
     * Handle returned by addValueEventListener, kept so onDestroy can detach that same listener;
     * it stays null when the device was offline in onCreate.
     */
    ValueEventListener walletListener;
    TextView currentamount,w_deposited,w_winning,bonush_text;
    /**
     * Formats whole taka amounts with grouping separators, for example 1350 becomes 1,350; the
     * currency sign is prepended separately.
     */
    DecimalFormat myFormatter = new DecimalFormat("#,##,###");
    LinearLayout add_more,send_message,withdraw_new_button,check_transaction,join_tutorial,room_tutorial,watch_tutorial,refer_and_earn;
    Toolbar mywallet_toolbar;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // Everything that touches Firebase sits behind this check, so the offline path leaves
        // mywallet and walletListener null.
        if (Common.isConnectedToINternet(this)) {
            mywallet_toolbar = (Toolbar) findViewById(R.id.my_wallet_appbar);
            setSupportActionBar(mywallet_toolbar);
            getSupportActionBar().setTitle("My Wallet");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The wallet node is keyed by the Firebase Auth uid, so a signed-in user is assumed
            // when this screen opens.
            mywallet = FirebaseDatabase.getInstance().getReference("Wallet")
                       .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            rulesdb = FirebaseDatabase.getInstance().getReference("Rules");
            currentamount = (TextView)findViewById(R.id.current_amount);
            w_deposited = (TextView)findViewById(R.id.w_deposited);
            w_winning = (TextView)findViewById(R.id.w_winning);
            bonush_text = (TextView)findViewById(R.id.bonush_text);
            add_more = (LinearLayout)findViewById(R.id.add_more);
            withdraw_new_button = (LinearLayout)findViewById(R.id.withdraw_new_button);
            refer_and_earn = (LinearLayout)findViewById(R.id.refer_and_earn);
            watch_tutorial = (LinearLayout)findViewById(R.id.add_watch_tutorial);
            room_tutorial = (LinearLayout)findViewById(R.id.room_watch_tutorial);
            join_tutorial = (LinearLayout) findViewById(R.id.watch_tutorial);
            send_message = (LinearLayout)findViewById(R.id.send_message);
            // Opens a fixed support address through ACTION_VIEW, letting the system choose an app
            // that handles the URL.
            send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://t.me/examplesupport"));
                    startActivity(i);
                }
            });

            watch_tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tutorial button reads its link from the Rules node at click time rather
                    // than caching it; this one uses child 04, and the room and join buttons use
                    // 05 and 06 with identical handling.
                    rulesdb.child("04").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // The snapshot is mapped onto YoutubeChannelLinkClass and its link
                            // becomes the intent data; CATEGORY_BROWSABLE restricts the match to
                            // activities that accept browsable links.
                            YoutubeChannelLinkClass yclc = dataSnapshot.getValue(YoutubeChannelLinkClass.class);
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse(yclc.getYoutubelink()));
                            startActivity(i);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }
            });
            room_tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rulesdb.child("05").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            YoutubeChannelLinkClass yclc = dataSnapshot.getValue(YoutubeChannelLinkClass.class);
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse(yclc.getYoutubelink()));
                            startActivity(i);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            });
            join_tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rulesdb.child("06").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            YoutubeChannelLinkClass yclc = dataSnapshot.getValue(YoutubeChannelLinkClass.class);
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse(yclc.getYoutubelink()));
                            startActivity(i);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            });
            refer_and_earn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MyWallet.this,ReferAndEarnActivity.class);
                    startActivity(i);
                }
            });
            // Initialise the played count and bonus for wallets that don't have them yet
            mywallet.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Wallet_Class w = dataSnapshot.getValue(Wallet_Class.class);
                    // The empty branch leaves wallets that already have totalplayed untouched;
                    // only wallets without it get both fields written below.
                    if (dataSnapshot.hasChild("totalplayed")){

                    }
                    else{
                        // Stat under MyStatistics/<uid> holds one child per played match, so its
                        // child count is taken as the played total.
                        mymatches = FirebaseDatabase.getInstance().getReference("MyStatistics")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("Stat");
                        mymatches.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                try {
                                    // For example, a Stat node with 7 children writes totalplayed
                                    // "7" and bonus "0"; both are stored as strings, like the
                                    // amounts read back below.
                                    int playeds = (int) dataSnapshot.getChildrenCount();
                                    mywallet.child("totalplayed").setValue(String.valueOf(playeds));
                                    mywallet.child("bonus").setValue("0");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Unlike the one-off reads above, this listener stays attached and fires with the
            // current value and again after every change, including the writes made by the
            // initialisation read.
            walletListener = mywallet.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing wallet node leaves the three labels at their layout defaults.
                    if (dataSnapshot.exists()){
                        Wallet_Class w = dataSnapshot.getValue(Wallet_Class.class);
                        // Both fields are stored as strings and must hold plain decimal integers,
                        // since Integer.parseInt throws on anything else. Example:
                        // withdrawableamount "150" and balance "1200" show current ৳1,350,
                        // deposited ৳1,200 and winning ৳150.
                        int winnig = Integer.parseInt(w.getWithdrawableamount());
                        int balance = Integer.parseInt(w.getBalance());
                        currentamount.setText("৳"+myFormatter.format(winnig+balance));
                        w_deposited.setText("৳"+myFormatter.format(balance));
                        w_winning.setText("৳"+myFormatter.format(winnig));
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            check_transaction = (LinearLayout)findViewById(R.id.check_transaction);
            check_transaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MyWallet.this, AllTransaction.class);
                    startActivity(i);
                }
            });

            add_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MyWallet.this, AddMoneyActivity.class);
                    startActivity(i);
                }
            });

            withdraw_new_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        Intent i = new Intent(MyWallet.this,WithdrawActivity.class);
                        startActivity(i);
                }
            });
        }
        else{
            // Offline branch: the dialog cannot be closed by back or outside taps, so its button
            // is the only way out.
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.nointernet_dialog);
            dialog.setCancelable(false);

            Button enablewifi = (Button)dialog.findViewById(R.id.enablewifi);
            enablewifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Starting getIntent() again creates a fresh instance that repeats the
                    // connectivity check.
                    startActivity(getIntent());
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The guard covers the offline path, where neither the listener nor mywallet was ever set.
        if (walletListener != null) {
            mywallet.removeEventListener(walletListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; any other item just shows its
        // title, and every case still passes to the superclass.
        if (item.getItemId()==android.R.id.home) {
            finish();
        } else
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        return super.onOptionsItemSelected(item);
    }
}
