/*
 * A splash screen that decides where the app goes next, based on two live database nodes. It
 * installs a default font through ViewPump, goes fullscreen, and listens to
 * Update/Maintenance/App. When status is "true", it opens the maintenance screen with the stored
 * message. Otherwise it listens to Update/UpdateApp and compares the stored version with the
 * app_version string resource. A match leads to Login after a short delay, and a difference opens
 * the update screen with the release details. Both listeners stay attached until onDestroy, so
 * later changes to either node re-run this routing.
 */
package play.team.khelaghor.khelotour.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import play.team.khelaghor.khelotour.Login;
import play.team.khelaghor.khelotour.Model.MaintainanceClass;
import play.team.khelaghor.khelotour.Model.UpdateClass;
import play.team.khelaghor.khelotour.R;

public class IntroActivity extends AppCompatActivity {

    /**
     * Delay, in milliseconds, before moving to Login when the app version is current.
     */
    private static int SPLASH_TIME_OUT = 400; // milliseconds

    FirebaseDatabase database;
    DatabaseReference updatedb, bandevicesdb;
    ValueEventListener maintenanceListener, updateListener;

    String currentversion="",deviceID="";


    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context lets ViewPump intercept view inflation, so the font configured
        // in onCreate is applied.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before setContentView, so the layout is inflated with the font interceptor in
        // place.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Arkhip_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);

         currentversion= getApplicationContext().getResources().getString(R.string.app_version);


        database= FirebaseDatabase.getInstance();
        updatedb=FirebaseDatabase.getInstance().getReference("Update");


        checkMaintenanceAndUpdate();


    }

    private void checkMaintenanceAndUpdate() {

        maintenanceListener = updatedb.child("Maintenance").child("App").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // getValue is called before the existence check, but the object is only used
                // inside the exists() branch.
                MaintainanceClass maintainanceClass=snapshot.getValue(MaintainanceClass.class);

                if (snapshot.exists()){

                    // Status is compared as the string "true". Any other value goes on to the
                    // version check.
                    if (maintainanceClass.getStatus().equals("true")){
                        // This activity is not finished here, so its listeners keep running
                        // underneath the maintenance screen.
                        startActivity(new Intent(IntroActivity.this, Maintanence.class).putExtra("Message", maintainanceClass.getMessage()));
                    }else {



                        // A later maintenance change replaces the update listener instead of adding another
                        if (updateListener != null) {
                            updatedb.child("UpdateApp").removeEventListener(updateListener);
                        }
                        updateListener = updatedb.child("UpdateApp").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                UpdateClass updateClass=snapshot.getValue(UpdateClass.class);

                                if (snapshot.exists()){

                                    //check version
                                    if (currentversion.equals(updateClass.getAppversion())){
                                        // The app is up-to-date, proceed to the login screen
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This method will be executed after SPLASH_TIME_OUT milliseconds
                                                Intent intent = new Intent(IntroActivity.this, Login.class);
                                                startActivity(intent);
                                                finish(); // Close the IntroActivity
                                            }
                                        }, SPLASH_TIME_OUT);

                                    }else {

                                        // An update is available, show a message and prompt the user to update the app
                                        Intent intent= new Intent(IntroActivity.this, UpdateApp.class);
                                        intent.putExtra("version", updateClass.getAppversion());
                                        intent.putExtra("changelogs", updateClass.getChangelogs());
                                        intent.putExtra("link", updateClass.getApplink());
                                        intent.putExtra("date", updateClass.getUpdatedate());
                                        startActivity(intent);

                                    }


                                }


                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }

                }else {
                    // With no maintenance node, the app goes straight to Login, without the delay
                    // or the version check.
                    startActivity(new Intent(IntroActivity.this, Login.class));
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



    }

    @Override
    protected void onDestroy() {
        // Both listeners are detached from the same child paths they were added to, so they stop
        // firing after this screen is gone.
        updatedb.child("Maintenance").child("App").removeEventListener(maintenanceListener);
        if (updateListener != null) {
            updatedb.child("UpdateApp").removeEventListener(updateListener);
        }
        super.onDestroy();
    }
}
