/*
 * Gives the signed-in player a unique refer code to copy or share. checkplayerinformation reads
 * Players/<uid>: when an eligibility child exists, the stored username becomes the code; otherwise
 * the code is cleared and a dialog asks for a name. A chosen name is screened for path characters,
 * looked up under ReferDB, then claimed there by transaction. On commit it becomes the auth
 * display name and is written with the eligibility flag into the profile, and
 * checkplayerinformation runs again to display it. Sharing sends a promotional text only while a
 * code is shown.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import play.team.khelaghor.khelotour.Model.ReferDataClass;
import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.R;

public class ReferAndEarnActivity extends AppCompatActivity {
  /**
   * Displays the refer code; its text is empty until the player has a claimed name, and both click
   * handlers read it back from here.
   */
  TextView invitecode;
  /**
   * playerprofile is Players/<uid>, holding username and the eligibility flag; referdb is ReferDB,
   * whose children are keyed by the claimed names and record the owning uid.
   */
  DatabaseReference referdb,playerprofile;
  ProgressDialog progressDialog;
  Button referbutton;
  Toolbar toolrefer;
  private ClipData clipData;
  private ClipboardManager clipboardManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);
        // The profile path uses the Firebase Auth uid, so a signed-in user is assumed when the
        // screen opens.
        playerprofile = FirebaseDatabase.getInstance().getReference("Players")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        referdb = FirebaseDatabase.getInstance().getReference("ReferDB");
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        invitecode = (TextView)findViewById(R.id.referCode);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Dismissed by checkplayerinformation in either branch of the eligibility check, or when
        // its read is cancelled.
        progressDialog.show();
        toolrefer = (Toolbar)findViewById(R.id.tool_refer);
        setSupportActionBar(toolrefer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

            checkplayerinformation();


        referbutton = (Button)findViewById(R.id.referButton);
        // Tapping the code copies its current text to the clipboard as plain text; an empty code
        // is copied as an empty string.
        invitecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String referUsername = invitecode.getText().toString();
                clipData = ClipData.newPlainText("text",referUsername);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(ReferAndEarnActivity.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });
        referbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // An empty code means no name has been claimed yet, so sharing is refused with a
                  // toast.
                  if(!invitecode.getText().toString().isEmpty()){
                      Intent sendintent = new Intent(Intent.ACTION_SEND);
                      sendintent.setType("text/plain");
                      sendintent.putExtra(Intent.EXTRA_SUBJECT,getApplicationContext()
                                                               .getResources().getString(R.string.app_name));
                      // The message embeds the app name and download link from string resources
                      // and ends with the current code.
                      sendintent.putExtra(Intent.EXTRA_TEXT,"\n"+"Interested to play Free Fire Tounarments? Want to make some cash out of it?? Try out "+
                              getApplicationContext().getResources().getString(R.string.app_name) +", an eSports Platform. Join Daily Free Fire Matches & Get Rewards on Each Kill you Score. Get Huge Prize on Getting Booyah. Just Download the Gamezone Android App & Register and Prove your Skills \n\n"+"Download Link: "+
                              getApplicationContext().getResources().getString(R.string.link)+"\nPromo Code: "+invitecode.getText().toString());
                      startActivity(Intent.createChooser(sendintent,"Share using"));
                  }

                  else{
                      Toast.makeText(ReferAndEarnActivity.this, "Promo is not available", Toast.LENGTH_SHORT).show();
                  }

            }
        });
    }

    /**
     * Reads the profile once and shows either the code or the name prompt; it is called again
     * after a successful claim so the newly set eligibility flag puts the name on screen.
     */
    private void checkplayerinformation() {
        playerprofile.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        User u = dataSnapshot.getValue(User.class);
                    try {
                       // The dialog is built on every pass but shown only in the branch where
                       // eligibility is missing.
                       final Dialog showupdatename = new Dialog(ReferAndEarnActivity.this);
                       showupdatename.setContentView(R.layout.referdialog);
                       WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                       layoutParams.copyFrom(showupdatename.getWindow().getAttributes());

                       // Full width and content height; these attributes are applied after show()
                       // further down.
                       layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                       layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


                       EditText setusernane= (EditText)showupdatename.findViewById(R.id.unique_username);
                       Button cancel = (Button) showupdatename.findViewById(R.id.cancel_setusername);
                       Button done_button = (Button) showupdatename.findViewById(R.id.set_name);
                       // The flag is tested only for presence, so any stored value counts as
                       // eligible.
                       if (dataSnapshot.child("eligibility").exists()){
                          showupdatename.dismiss();
                          // u comes from the same snapshot, so its username is the name written
                          // during the claim.
                          invitecode.setText(u.getUsername());
                          progressDialog.dismiss();
                       }

                       else {
                           invitecode.setText("");
                           progressDialog.dismiss();
                           cancel.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                    showupdatename.dismiss();
                               }
                           });
                           done_button.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                    // An empty field does nothing and leaves the dialog open.
                                    if (!setusernane.getText().toString().isEmpty()){
                                        // The name becomes a database key, so path characters are not allowed
                                        if (setusernane.getText().toString().matches(".*[.#$\\[\\]/].*")){
                                            Toast.makeText(ReferAndEarnActivity.this, "Username contains invalid characters", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // A plain read first rejects names already present in
                                        // ReferDB before any write is attempted.
                                        referdb.child(setusernane.getText().toString())
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()){
                                                            Toast.makeText(ReferAndEarnActivity.this, "Username is already exists", Toast.LENGTH_SHORT).show();
                                                            // The dialog stays on screen so the player can try
                                                            // another name.
                                                            showupdatename.show();
                                                        }

                                                        else {
                                                            // The record stores the owner's uid alongside the
                                                            // name that is also its key.
                                                            ReferDataClass referDataClass = new ReferDataClass();
                                                            referDataClass.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                            referDataClass.setInvitecode(setusernane.getText().toString());
                                                            // The name is claimed in a transaction, so two players can't both take it
                                                            referdb.child(setusernane.getText().toString()).runTransaction(new Transaction.Handler() {
                                                                @NonNull
                                                                @Override
                                                                public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                                    // A non-null value at the key means the name is
                                                                    // taken; aborting leaves it unchanged and reaches
                                                                    // onComplete with committed false.
                                                                    if (currentData.getValue() != null) {
                                                                        return Transaction.abort();
                                                                    }
                                                                    currentData.setValue(referDataClass);
                                                                    return Transaction.success(currentData);
                                                                }

                                                                @Override
                                                                public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                                    // Not committed covers both the abort above and a
                                                                    // failed transaction, and both are reported as a
                                                                    // taken name with the dialog kept open.
                                                                    if (!committed) {
                                                                        Toast.makeText(ReferAndEarnActivity.this, "Username is already exists", Toast.LENGTH_SHORT).show();
                                                                        showupdatename.show();
                                                                        return;
                                                                    }
                                                                    // From here the name belongs to this uid in ReferDB;
                                                                    // the remaining writes mirror it into auth and the
                                                                    // profile.
                                                                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                                                    // The display name doubles as the refer code
                                                                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                                            .setDisplayName(setusernane.getText().toString()).build();
                                                                    // The profile update completes on its own; its
                                                                    // result is only logged and does not hold back the
                                                                    // writes below.
                                                                    user.updateProfile(profileUpdates)
                                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                                    if (task.isSuccessful()) {
                                                                                        Log.d("Sam", "User profile updated.");
                                                                                    }
                                                                                }
                                                                            });
                                                                     playerprofile.child("username").setValue(setusernane.getText().toString());
                                                                     // The re-check below reads this flag to decide
                                                                     // whether the claimed name is shown as the code.
                                                                     playerprofile.child("eligibility").setValue("true");
                                                                    showupdatename.dismiss();
                                                                    progressDialog.dismiss();
                                                                    Toast.makeText(ReferAndEarnActivity.this, "Done", Toast.LENGTH_SHORT).show();
                                                                    // Re-reading the profile now takes the eligible
                                                                    // branch, which puts the claimed name into
                                                                    // invitecode.
                                                                    checkplayerinformation();
                                                                }
                                                            });
                                                        }
                                                    }


                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        // A failed lookup only shows the database message;
                                                        // the dialog stays as it was.
                                                        Toast.makeText(ReferAndEarnActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                    }
                               }
                           });
                           showupdatename.show();
                           showupdatename.getWindow().setAttributes(layoutParams);
                       }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // On a cancelled read, the progress dialog is closed and neither a code nor
                    // the prompt is shown.
                    progressDialog.dismiss();
                    Toast.makeText(ReferAndEarnActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.referalmenu,menu);
        return true;
    }

    /**
     * my_refer opens the referral list, my_terms is consumed without doing anything, and any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.my_refer:
                Intent i = new Intent(ReferAndEarnActivity.this,MyReferrals.class);
                startActivity(i);
                return true;
            case R.id.my_terms:
                 return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the system back button.
        onBackPressed();
        return true;
    }
}
