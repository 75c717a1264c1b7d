/*
 * Hosts the signed-in user's main screen. It has a toolbar with a wallet shortcut, a five-tab
 * bottom bar that swaps fragments into one content frame, and several Firebase Realtime Database
 * listeners that can take over the screen. On create it stores the messaging token and this
 * device's id under the user's uid. It then watches the player record for a login from another
 * device or a block flag, and watches the Update branch for maintenance, a version mismatch or a
 * notice. Toolbar views are bound in loadMainfile, which must run before any tab method touches
 * them, and listeners are held in fields so onDestroy can detach them.
 */
package play.team.khelaghor.khelotour;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import play.team.khelaghor.khelotour.Activity.Maintanence;
import play.team.khelaghor.khelotour.Activity.MyWallet;
import play.team.khelaghor.khelotour.Activity.UpdateApp;
import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Fragment.HomeFragment;
import play.team.khelaghor.khelotour.Fragment.ProfileFragment;
import play.team.khelaghor.khelotour.Fragment.ShopFragment;
import play.team.khelaghor.khelotour.Helper.BottomNavigationViewHelper;
import play.team.khelaghor.khelotour.HomFragement.LiveFragment;
import play.team.khelaghor.khelotour.HomFragement.ResultsFragment;
import play.team.khelaghor.khelotour.Model.MaintainanceClass;
import play.team.khelaghor.khelotour.Model.NoticeMessageFirst;
import play.team.khelaghor.khelotour.Model.UpdateClass;
import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.notification.PappuBottomNavigation;
import play.team.khelaghor.khelotour.notification.PappuBottomNavigationItem;

public class MainActivity extends AppCompatActivity {
    /**
     * DecimalFormat uses only the last grouping interval, so this pattern groups by threes:
     * 1234567 formats as 1,234,567.
     */
    DecimalFormat myFormatter = new DecimalFormat("#,##,###");
    ImageView tool_logo;
    private ActionBar actionBar;
    RelativeLayout mainLayout;
    FirebaseDatabase database;
    Dialog dialog;
    Toolbar toolbar;
    TextView tool_name;
    DatabaseReference updatedb,tokendb,noticeboarDB;
    DatabaseReference myContestDB;
    DatabaseReference userdb;
    /**
     * Held so onDestroy can detach each registration from the path it was added to.
     */
    ValueEventListener deviceListener,blockListener,maintenanceListener,updateListener,noticeListener;
    FloatingActionButton fab;
    TextView toolwallet;
    CardView toolbalance;
    BottomNavigationViewHelper bottomNavigationViewHelper;
    BottomNavigationView bottomNavigationView;
    PappuBottomNavigation bottomNavigation;

    /**
     * Filled once in onCreate; the order of additions fixes the positions 0 to 4 that the tab
     * listener handles.
     */
    private ArrayList<PappuBottomNavigationItem> bottomNavigationItems = new ArrayList<>();

    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener mAuthListener;
    MaterialRippleLayout mybalanceripple;
    String convertCount;
    /**
     * Compared with the remote version by plain string equality, so any difference, not only a
     * newer version, opens UpdateApp.
     */
    String currentversion="";
    /**
     * This device's ANDROID_ID. It is written to the player record and later compared with the
     * stored value to detect a login on another device.
     */
    String deviceid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentversion=getApplicationContext().getResources().getString(R.string.app_version);
        tokendb= FirebaseDatabase.getInstance().getReference("Token");
        // Keeps the local cache of the Token branch synced even while no listener is attached.
        tokendb.keepSynced(true);
        String token =String.valueOf(FirebaseMessaging.getInstance().getToken());
        // The token arrives asynchronously and is written to Token/<uid>/id only on success, so a
        // failed fetch leaves the stored token unchanged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener( new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }else{
                            String token=task.getResult().toString();
                            Log.d("AppDebug",token);
                            // This and the uid lookups below key every path by the current user,
                            // so the activity expects to be opened only after sign-in.
                            tokendb.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("id").setValue(token);
                        }
                    }
                });
        Log.d("Token",token);
        deviceid= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        database=FirebaseDatabase.getInstance();
        noticeboarDB=FirebaseDatabase.getInstance().getReference("Update").child("MyNotice");
        // Kept synced so this user's matches stay in the local database cache.
        myContestDB=database.getReference("MyMatches").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        myContestDB.keepSynced(true);
        loadMyNotice();
        userdb=FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getUid());
        // Written before checkDeviceLogind attaches its listener, so the first snapshot carries
        // this device's id and raises no alert. A later write from another device changes the
        // value and triggers the alert.
        userdb.child("deviceID").setValue(deviceid);
        checkDeviceLogind();
        fab=findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://t.me/example_support"));
                startActivity(intent);
            }
        });
        updatedb=database.getReference("Update");
        mainLayout=findViewById(R.id.mainLayout);
        // Non-cancellable no-internet dialog. Only the offline branch below shows it; loadMainfile
        // and the online branch dismiss it.
        dialog=new Dialog(this);
        dialog.setContentView(R.layout.nointernet_dialog);
        dialog.setCancelable(false);
        Button enable_data=dialog.findViewById(R.id.enablewifi);
        enable_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starts a fresh copy of this activity from its launch intent, which reruns
                // onCreate and its connectivity check.
                startActivity(getIntent());

            }
        });
        // The online path registers the maintenance, block and tab logic. The offline path only
        // binds the toolbar and shows the retry dialog, so no tabs or player listeners are set up.
        if (Common.isConnectedToINternet(MainActivity.this)){
            checkMaintenanceAndUpdate();
            loadBlockthings();
            // Must run before homeFragment and the toolbalance call below, because both use the
            // toolbar views it binds.
            loadMainfile();
            try {
                bottomNavigation = findViewById(R.id.bottom_navigation);
                bottomNavigation.setCurrentItem(1);
                homeFragment();
            }catch (Exception e){
                e.printStackTrace();
            }

            PappuBottomNavigationItem item1 = new PappuBottomNavigationItem(R.string.tab_1, R.drawable.ic_shop, R.color.colorPrimary);
            PappuBottomNavigationItem item2= new PappuBottomNavigationItem(R.string.tab_2,R.drawable.ongoing,R.color.colorPrimary);
            PappuBottomNavigationItem item3 = new PappuBottomNavigationItem(R.string.tab_3, R.drawable.ic_game, R.color.colorPrimary);
            PappuBottomNavigationItem item4 = new PappuBottomNavigationItem(R.string.tab_4, R.drawable.new_result, R.color.colorPrimary);
            PappuBottomNavigationItem item5 = new PappuBottomNavigationItem(R.string.tab_5, R.drawable.ic_me, R.color.colorPrimary);
            // The order of additions maps positions to 0 shop, 1 live, 2 home, 3 results and 4
            // profile, matching the listener below.
            bottomNavigationItems.add(item1);
            bottomNavigationItems.add(item2);
            bottomNavigationItems.add(item3);
            bottomNavigationItems.add(item4);
            bottomNavigationItems.add(item5);
            bottomNavigation.addItems(bottomNavigationItems);
            bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));
            bottomNavigation.setBehaviorTranslationEnabled(false);
            bottomNavigation.setAccentColor(Color.parseColor("#F63D2B"));
            bottomNavigation.setInactiveColor(Color.parseColor("#747474"));
            bottomNavigation.setForceTint(true);
            bottomNavigation.setTranslucentNavigationEnabled(true);
            toolbalance.setVisibility(View.VISIBLE);
            bottomNavigation.setTitleState(PappuBottomNavigation.TitleState.ALWAYS_SHOW);
            bottomNavigation.setColored(true);
            // Selects the middle tab, which matches the home screen that homeFragment already
            // loaded.
            bottomNavigation.setCurrentItem(2);
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));
            bottomNavigation.setOnTabSelectedListener(new PappuBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    // Each handled position replaces the content frame. Other positions change
                    // nothing, yet true is still returned, so the selection is accepted.
                    if (position==0){
                        contestFragment();
                    }
                    else if (position==1){
                        liveFragment();
                    }else if (position==2){
                        homeFragment();
                    }else if (position==3){
                        resultFragment();
                    }else if (position==4){
                        profileFragment();
                    }
                    return true;
                }
            });
            bottomNavigation.setOnNavigationPositionListener(new PappuBottomNavigation.OnNavigationPositionListener() {
                @Override public void onPositionChange(int y) {
                }
            });
            dialog.dismiss();
        }else {
            loadMainfile();
            dialog.show();
        }

    }

    /**
     * Watches the whole player record for as long as the activity lives. Every change re-runs the
     * device comparison, not only changes to deviceID.
     */
    private void checkDeviceLogind() {
        deviceListener = userdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    if (snapshot.hasChild("deviceID")){
                        // A mismatch means another device wrote its ANDROID_ID after this one. The
                        // dialog cannot be cancelled and only offers sign-out, which the auth
                        // listener turns into a move to Login while the activity is started.
                        if (!snapshot.child("deviceID").getValue().equals(deviceid)){
                            AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("New Device Login!!!");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FirebaseAuth.getInstance().signOut();
                                }
                            });
                            builder.show();
                        }
                    }else{
                        // The record exists but has no device id, so this device claims it. That
                        // write fires this listener again with matching ids.
                        userdb.child("deviceID").setValue(deviceid);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Registers a lasting block watch and a one-time serial check on the same player record.
     */
    private void loadBlockthings() {
        final DatabaseReference playerinformation=FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        blockListener = playerinformation.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                User user=snapshot.getValue(User.class);
                if (snapshot.hasChild("block")){
                    Dialog block_dialog=new Dialog(MainActivity.this);
                    block_dialog.setContentView(R.layout.userblock);
                    block_dialog.setCancelable(false);
                    block_dialog.setCanceledOnTouchOutside(false);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // Only the exact string "true" blocks. The dialog cannot be dismissed, and its
                    // button closes every activity of the task and then ends the process.
                    if (user.getBlock().equals("true")){
                        TextView person_name=block_dialog.findViewById(R.id.person_name);
                        Button gotit=block_dialog.findViewById(R.id.gotit);
                        person_name.setText("Dear, " +user.getFirstname()+" "+user.getLastname());
                        gotit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.finishAffinity(MainActivity.this);
                                System.exit(0);
                            }
                        });
                        block_dialog.show();
                        // The width and height attributes are applied after show, once the dialog
                        // has a window to size.
                        block_dialog.getWindow().setAttributes(lp);
                    }else{
                        block_dialog.dismiss();
                    }
                }else{
                    // A missing flag is seeded as "false", which fires this listener again with
                    // the flag present and unblocked.
                    playerinformation.child("block").setValue("false");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // One-time read that seeds serial with 0 when it is absent; an existing value is left
        // untouched.
        playerinformation.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.hasChild("serial")){
                    playerinformation.child("serial").setValue(0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Shows the results tab with the toolbar logo, name and balance visible. Unlike the other
     * tabs, the swap has no transition animation. An exception is printed and the current fragment
     * stays in place.
     */
    private void resultFragment() {
        try{
            tool_logo.setVisibility(View.VISIBLE);
            tool_name.setVisibility(View.VISIBLE);
            toolbalance.setVisibility(View.VISIBLE);
            ResultsFragment fragment=new ResultsFragment();
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.replace(R.id.content_frame,fragment,"Result");
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes the toolbar items visible, then replaces content_frame with a new LiveFragment tagged
     * "Live" that fades in.
     */
    private void liveFragment() {
        try{
            tool_logo.setVisibility(View.VISIBLE);
            tool_name.setVisibility(View.VISIBLE);
            toolbalance.setVisibility(View.VISIBLE);
            LiveFragment fragment=new LiveFragment();
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.content_frame,fragment,"Live");
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Watches Update/Maintenance/App. The update check is registered only while maintenance is
     * off, so maintenance takes priority over prompting an update.
     */
    private void checkMaintenanceAndUpdate() {
        maintenanceListener = updatedb.child("Maintenance").child("App").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                MaintainanceClass maintainanceClass = snapshot.getValue(MaintainanceClass.class);
                // A missing maintenance node sends the user to Login instead of running any update
                // check.
                if (snapshot.exists()) {
                    if (maintainanceClass.getStatus().equals("true")) {
                        startActivity(new Intent(MainActivity.this, Maintanence.class).putExtra("Message", maintainanceClass.getMessage()));
                    } else {
                        // Each non-maintenance snapshot registers the update listener again, so
                        // the previous one is removed first to keep a single listener on
                        // UpdateApp.
                        if (updateListener != null) updatedb.child("UpdateApp").removeEventListener(updateListener);
                        updateListener = updatedb.child("UpdateApp").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                UpdateClass updateClass = snapshot.getValue(UpdateClass.class);
                                // Example: a local app_version of "1.2" against a remote "1.3" or
                                // "1.1" differs either way and opens UpdateApp with the version,
                                // changelogs, link and date. Equal strings do nothing.
                                if (snapshot.exists() && !currentversion.equals(updateClass.getAppversion())) {
                                    Intent intent = new Intent(MainActivity.this, UpdateApp.class);
                                    intent.putExtra("version", updateClass.getAppversion());
                                    intent.putExtra("changelogs", updateClass.getChangelogs());
                                    intent.putExtra("link", updateClass.getApplink());
                                    intent.putExtra("date", updateClass.getUpdatedate());
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                } else {
                    startActivity(new Intent(MainActivity.this, Login.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Binds the toolbar and its wallet shortcut and builds the auth-state listener. Both onCreate
     * branches call it, which guarantees that mAuth is set before onStart and onStop use it.
     */
    private void loadMainfile() {
        // Also runs on the offline path, where onCreate shows the dialog again right after this
        // call.
        dialog.dismiss();
        toolbar=findViewById(R.id.my_wallet_appbar);
        setSupportActionBar(toolbar);

        toolwallet=(TextView) toolbar.findViewById(R.id.toolwallet);
        tool_logo=(ImageView) toolbar.findViewById(R.id.tool_logo);
        toolbalance=(CardView)toolbar.findViewById(R.id.toolbalance);
        tool_name=(TextView)toolbar.findViewById(R.id.tool_name);
        mybalanceripple=(MaterialRippleLayout)toolbar.findViewById(R.id.mybalanceripple);
        mybalanceripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(MainActivity.this, MyWallet.class);
                startActivity(myintent);
            }
        });
        mAuth= FirebaseAuth.getInstance();
        // Only built here. onStart registers it when online and onStop removes it, so a sign-out
        // redirects to Login only while the activity is started.
        mAuthListener=new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    Intent intent = new Intent(MainActivity.this, Login.class);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Loads the default tab, a new HomeFragment tagged "Home", with the toolbar items shown.
     * onCreate calls it first and the middle tab calls it again.
     */
    private void homeFragment() {
        try {
            tool_logo.setVisibility(View.VISIBLE);
            tool_name.setVisibility(View.VISIBLE);
            toolbalance.setVisibility(View.VISIBLE);
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.content_frame, homeFragment, "Home");
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Position 0 loads a new ShopFragment tagged "Shop" with the toolbar items visible.
     */
    private void contestFragment() {
        try {
            tool_logo.setVisibility(View.VISIBLE);
            tool_name.setVisibility(View.VISIBLE);
            toolbalance.setVisibility(View.VISIBLE);
            ShopFragment shopFragment=new ShopFragment();
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.content_frame,shopFragment,"Shop");
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The only tab that hides the toolbar logo, name and balance card. Every other tab method sets
     * them visible again.
     */
    private void profileFragment() {
        try {
            tool_logo.setVisibility(View.GONE);
            tool_name.setVisibility(View.GONE);
            toolbalance.setVisibility(View.GONE);
            ProfileFragment profileFragment = new ProfileFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.content_frame, profileFragment, "Profile");
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Watches Update/MyNotice and shows its HTML text in a dialog each time the node exists or
     * changes.
     */
    private void loadMyNotice() {
        noticeListener = noticeboarDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                     Log.d("AppDebug","Found");
                     NoticeMessageFirst messageFirst=snapshot.getValue(NoticeMessageFirst.class);
                     // A new dialog is created for each snapshot, so every change to the notice
                     // shows another one. This local dialog shadows the no-internet field, and its
                     // button closes only the notice.
                     Dialog dialog=new Dialog(MainActivity.this);
                     View view= LayoutInflater.from(MainActivity.this).inflate(R.layout.alerthomeview,null);
                     HtmlTextView message=(HtmlTextView)view.findViewById(R.id.first_noticeid);
                     Button dismiss_button=(Button) view.findViewById(R.id.dismiss_button);

                     // Renders the notice as HTML and loads the images it references from the
                     // app's assets.
                     message.setHtml(messageFirst.getMynotice(),new HtmlAssetsImageGetter(message));

                     dismiss_button.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             dialog.dismiss();
                         }
                     });
                     dialog.setContentView(view);
                     dialog.setCanceledOnTouchOutside(false);
                     dialog.show();
                }else{
                    Log.d("AppDebug","Not found");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Static, so the time of the last back press is shared across instances in the process. It
     * starts at 0, so the first press shows the toast.
     */
    private static long back_pressed;

    @Override
    protected void onStart() {
        // Registered only when online; onStop removes it whether or not it was added.
        if (Common.isConnectedToINternet(MainActivity.this)){
            mAuth.addAuthStateListener(mAuthListener);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        mAuth.removeAuthStateListener(mAuthListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // deviceListener and noticeListener are set on both onCreate paths. The other three are
        // set only online, hence the null checks.
        userdb.removeEventListener(deviceListener);
        noticeboarDB.removeEventListener(noticeListener);
        if (blockListener != null) userdb.removeEventListener(blockListener);
        if (maintenanceListener != null) updatedb.child("Maintenance").child("App").removeEventListener(maintenanceListener);
        if (updateListener != null) updatedb.child("UpdateApp").removeEventListener(updateListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Exiting needs two presses within 2000 ms. A press at 10,000 ms stores that time, and a
        // second press at 11,500 ms exits because 12,000 > 11,500. A press after 12,000 ms shows
        // the toast again and restarts the window.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
            ActivityCompat.finishAffinity(this);
            // After every activity in the task is finished, the process itself is ended.
            System.exit(0);
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }
}
