/*
 * Builds the signed-in user's profile screen from three Firebase Realtime Database nodes keyed by
 * the current uid: the "Players" entry, the "Wallet" entry and the "Stat" list under
 * "MyStatistics". A live listener on the player entry fills the name and swaps the loading layout
 * for the loaded one. A one-time wallet read shows the stored match count or, when there is none,
 * counts the stat entries and writes that count back into the wallet. A second, live wallet
 * listener keeps the balance, kills and winnings up to date. The rest of onCreateView wires menu
 * rows to other activities, sharing and sign-out, and offline it shows only a blocking no-internet
 * dialog.
 */
package play.team.khelaghor.khelotour.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;

import play.team.khelaghor.khelotour.Activity.AboutUs;
import play.team.khelaghor.khelotour.Activity.DeveloperProfile;
import play.team.khelaghor.khelotour.Activity.MO;
import play.team.khelaghor.khelotour.Activity.MyProfile;
import play.team.khelaghor.khelotour.Activity.MyWallet;
import play.team.khelaghor.khelotour.Activity.My_Statistics;
import play.team.khelaghor.khelotour.Activity.ReferAndEarnActivity;
import play.team.khelaghor.khelotour.Activity.SupportActivity;
import play.team.khelaghor.khelotour.Activity.TopPlayers;
import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.Model.Wallet_Class;
import play.team.khelaghor.khelotour.R;

public class ProfileFragment extends Fragment {
    //Formats the wallet balance with grouping separators
    DecimalFormat myFormatter = new DecimalFormat("#,##,###");
    /**
     * All three are set at the start of onCreateView from the current user's uid.
     */
    DatabaseReference playerDatabse, walletbalance, statisticsdb;
    LinearLayout logout,appdevelopment,wallet_balance,my_statistics,myprofile,myorder,share,top_players,refernearn,supportfab,about_us;
    TextView profileName,wallet_bal,totalkill,wonamount,matchplayed,version_app;
    LinearLayout profile_beforeload, profile_afterload;
    ProgressBar refresh_bar;
    View mView;
    /**
     * Read from the app_version string resource and shown as "Version: V" plus that value.
     */
    String appversion = "";
    Dialog dialog;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static ProfileFragment newInstance() {
        Bundle bundle = new Bundle();
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A signed-in user must exist before this view is created, since the uid is read from
        // getCurrentUser() without a check.
        playerDatabse = FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        walletbalance = FirebaseDatabase.getInstance().getReference("Wallet").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        statisticsdb = FirebaseDatabase.getInstance().getReference("MyStatistics").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("Stat");
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        appversion = getContext().getResources().getString(R.string.app_version);
        refresh_bar = mView.findViewById(R.id.refresh_progress);
        version_app = mView.findViewById(R.id.version_app);
        profile_beforeload = mView.findViewById(R.id.profile_beforeload);
        profile_afterload = mView.findViewById(R.id.profile_afterload);
        version_app.setText("Version: V" + appversion);
        if (Common.isConnectedToINternet(getContext())) {

        //Fetching data from DATABASE
        try {
            // This listener stays attached and sets the name again on each change to the player
            // entry.
            playerDatabse.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The value is null when the node is missing, but it is only used inside the
                    // exists() branch.
                    User user = snapshot.getValue(User.class);

                    if (snapshot.exists()) {
                        try {
                            profileName = mView.findViewById(R.id.profilename);
                            profileName.setText(user.getFirstname()+" "+user.getLastname());
                            // The loaded layout appears only after a player entry is found, so
                            // without one the loading layout stays visible.
                            profile_beforeload.setVisibility(View.GONE);
                            profile_afterload.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            wallet_bal = mView.findViewById(R.id.wallet_bal);
            wonamount = (TextView) mView.findViewById(R.id.amountwon);
            totalkill = (TextView) mView.findViewById(R.id.totalkill);
            matchplayed = (TextView) mView.findViewById(R.id.match_played);

            // The played count is hidden behind the progress bar until one of the two paths below
            // supplies it.
            matchplayed.setVisibility(View.GONE);
            refresh_bar.setVisibility(View.VISIBLE);

            walletbalance.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Wallet_Class walletdb = snapshot.getValue(Wallet_Class.class);
                    // A stored "totalplayed" child is shown as-is. Without it, the count is worked
                    // out once from the statistics list.
                    if(snapshot.hasChild("totalplayed")){
                        matchplayed.setText(walletdb.getTotalplayed());
                        matchplayed.setVisibility(View.VISIBLE);
                        refresh_bar.setVisibility(View.GONE);
                    }else{
                        // No stored count yet: count the statistics entries and store the result
                        statisticsdb.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                try {
                                    // The number of direct children of Stat is the played count.
                                    // For example, 12 stat entries show "12" and store "12".
                                    int playedcount = (int) snapshot.getChildrenCount();
                                    matchplayed.setText(String.valueOf(playedcount));
                                    matchplayed.setVisibility(View.VISIBLE);
                                    refresh_bar.setVisibility(View.GONE);
                                    // Both values are stored as strings so that later reads take
                                    // the hasChild("totalplayed") branch.
                                    walletbalance.child("totalplayed").setValue(String.valueOf(playedcount));
                                    // Writes bonus as the string "0" alongside the count.
                                    walletbalance.child("bonus").setValue("0");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // These writes change the wallet node, so this live listener also fires again after
            // them.
            walletbalance.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Wallet_Class walletdb = snapshot.getValue(Wallet_Class.class);
                    try {
                        if(snapshot.exists()){
                            // The shown balance is the sum of the two string fields parsed as
                            // ints. For example, "150" and "1200" give 1350, shown as "৳1,350". A
                            // non-numeric or missing field throws and is caught below, leaving the
                            // earlier text.
                            int balance = Integer.parseInt(walletdb.getBalance())+Integer.parseInt(walletdb.getWithdrawableamount());
                            wallet_bal.setText("৳"+myFormatter.format(balance));
                            totalkill.setText(walletdb.getKill());
                            wonamount.setText("৳"+walletdb.getAmountwon());
                        }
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
        logout = (LinearLayout) mView.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only signs out of Firebase Auth; no navigation happens in this handler.
                FirebaseAuth.getInstance().signOut();
            }
        });

        appdevelopment = (LinearLayout) mView.findViewById(R.id.appdevelopment);
        appdevelopment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent developer = new Intent(getContext(), DeveloperProfile.class);
                startActivity(developer);
            }
        });

        wallet_balance = (LinearLayout) mView.findViewById(R.id.mywallet);
        wallet_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent walletbalance = new Intent(getContext(), MyWallet.class);
                startActivity(walletbalance);
                // Fade animations replace the default transition into the wallet screen.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        my_statistics = (LinearLayout) mView.findViewById(R.id.mystatistics);
        my_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent my_statistics = new Intent(getContext(), My_Statistics.class);
                startActivity(my_statistics);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        myprofile = (LinearLayout) mView.findViewById(R.id.myprofile);
        myprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myprofile = new Intent(getContext(), MyProfile.class);
                startActivity(myprofile);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        supportfab = (LinearLayout) mView.findViewById(R.id.supportfab);
        supportfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent supportintent = new Intent(getContext(), SupportActivity.class);
                startActivity(supportintent);

            }
        });


        myorder = (LinearLayout) mView.findViewById(R.id.myorder);
        myorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myorder = new Intent(getContext(), MO.class);
                startActivity(myorder);

            }
        });

        about_us = (LinearLayout) mView.findViewById(R.id.about_us);
        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AboutUs.class));
            }
        });

        share = (LinearLayout) mView.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A plain-text ACTION_SEND carries a fixed subject and the promotional body
                    // followed by the link string resource.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String bodyText = "Dream Winner";
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, bodyText);
                    String shareBody = "\nAddicted to FreeFire ? Want to make some cash out of it?? Try out " + getContext().getResources().getString(R.string.app_name) + ", an eSports Platform. " +
                            "Join Daily FreeFire  Matches & Get Rewards on Each Kill you Score. Get Huge Prize on Getting Booyah. Just Download the Android App & Register "
                            + "\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "Download Link:\n" + getContext().getResources().getString(R.string.link));
                    // A chooser is always shown, even when a default share app exists; any
                    // exception while building or starting it is ignored.
                    startActivity(Intent.createChooser(shareIntent, "Choose One"));
                } catch (Exception e) {

                }
            }
        });

        top_players = (LinearLayout) mView.findViewById(R.id.top_players);
        top_players.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent top = new Intent(getContext(), TopPlayers.class);
                startActivity(top);

            }
        });

        refernearn = (LinearLayout) mView.findViewById(R.id.refernearn);
        refernearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent refer = new Intent(getContext(), ReferAndEarnActivity.class);
                startActivity(refer);
            }
        });
        }else{
            // Offline, none of the listeners or menu handlers above are set up. A dialog that
            // cannot be cancelled offers one button that dismisses it and starts the host activity
            // again with its original intent.
            dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.nointernet_dialog);
            dialog.setCancelable(false);
            Button enable_wifi = dialog.findViewById(R.id.enablewifi);
            enable_wifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startActivity(getActivity().getIntent());
                }
            });
            dialog.show();
        }
        return mView;
    }

}
