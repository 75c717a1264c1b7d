/*
 * Shows and edits the signed-in player's profile stored under Players/<uid> in Firebase Realtime
 * Database, and changes the account password through Firebase Auth. When online, onCreate binds
 * the form, wires the password button and calls loadProfiles. Its persistent listener fills the
 * fields and wires the save button each time the record changes, and onDestroy removes that
 * listener. A password change reauthenticates with the old password before calling updatePassword,
 * and every outcome dismisses a shared progress dialog and shows a custom icon toast. When
 * offline, a non-cancelable dialog offers to relaunch the screen instead.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dmax.dialog.SpotsDialog;

import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.R;

public class MyProfile extends AppCompatActivity {

    Toolbar myprofiletoolbar;
    /**
     * Points at the Players root; the player's own record is reached with child(uid) in
     * loadProfiles, in the save handler and in onDestroy.
     */
    DatabaseReference userdetails;
    Dialog dialog;
    /**
     * Spots progress dialog recreated on each press of the password button; every branch of that
     * handler dismisses it, so any new branch must too or the spinner stays up.
     */
    AlertDialog progressdialog;

    Toast toast;
    TextInputEditText profile_username, profile_first_name, profile_last_name, profile_email, profile_number, profile_old_pass, profile_new_pass, profile_confirm_pass;
    Button saveprofile, changePassword;
    /**
     * Signed-in account captured in onCreate; used for reauthentication, for the password update
     * and to find the reference to detach in onDestroy.
     */
    FirebaseUser user;
    String  useremail;
    /**
     * Handle returned by addValueEventListener, kept so onDestroy can detach the same listener; it
     * stays null when loadProfiles never registered one.
     */
    ValueEventListener profileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);


        myprofiletoolbar=findViewById(R.id.myprofiletoolbar);
        setSupportActionBar(myprofiletoolbar);
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toast = new Toast(getApplicationContext());


        toast.setDuration(Toast.LENGTH_LONG);

        // The whole form is set up only when a connection is present; otherwise none of the views,
        // Firebase references or listeners are assigned and only the no-internet dialog is shown.
        if(Common.isConnectedToINternet(this))
        {
            userdetails= FirebaseDatabase.getInstance().getReference("Players");
            profile_first_name=(TextInputEditText)findViewById(R.id.profile_first_name);
            profile_last_name=(TextInputEditText)findViewById(R.id.profile_last_name);
            profile_number=(TextInputEditText)findViewById(R.id.profile_mobile);
            profile_username=(TextInputEditText)findViewById(R.id.profile_username);
            profile_email=(TextInputEditText)findViewById(R.id.profile_email);
            profile_old_pass=(TextInputEditText)findViewById(R.id.profile_old_pass);
            profile_new_pass=(TextInputEditText)findViewById(R.id.profile_new_pass);
            profile_confirm_pass=(TextInputEditText)findViewById(R.id.profile_confirm_pass) ;
            saveprofile=(Button)findViewById(R.id.saveprofile);
            changePassword=(Button)findViewById(R.id.changePassword);

            // Username and email are display-only; the save handler writes just first name, last
            // name and mobile.
            profile_username.setEnabled(false);
            profile_email.setEnabled(false);

            // Requires a signed-in user: getCurrentUser returns null otherwise, and getEmail would
            // then throw.
            user= FirebaseAuth.getInstance().getCurrentUser();
            useremail=user.getEmail();

            changePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shown before validation so that every outcome, including the early input
                    // checks, goes through a dismiss.
                    progressdialog = new SpotsDialog.Builder()
                            .setContext(MyProfile.this)
                            .setMessage("Please wait...")
                            .build();
                    progressdialog.show();
                    // All three password fields must be non-empty; otherwise the fill-all-details
                    // toast is shown and Firebase is not contacted.
                    if(!profile_old_pass.getText().toString().isEmpty() && !profile_new_pass.getText().toString().isEmpty() && !profile_confirm_pass.getText().toString().isEmpty())
                    {
                        // Exact string comparison, so for example 'abc1' and 'abc1 ' count as a
                        // mismatch.
                        if(profile_new_pass.getText().toString().equals(profile_confirm_pass.getText().toString()))
                        {
                            // Builds an email/password credential from the account email and the
                            // typed old password; if reauthenticate fails with it, the handler
                            // lands in the old-password-incorrect branch.
                            AuthCredential credential= EmailAuthProvider.getCredential(useremail, profile_old_pass.getText().toString());

                            // Firebase can reject password changes for sessions that are not
                            // recent, so reauthentication runs first and updatePassword is called
                            // only from its success callback.
                            user.reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful())
                                    {
                                        // The confirm field is sent; it equals the new-password
                                        // field here because of the equality check above.
                                        user.updatePassword(profile_confirm_pass.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if(task.isSuccessful())
                                                {
                                                    progressdialog.dismiss();
                                                    // Builds a toast around the custom toast_icon_text
                                                    // view; the message, icon and card colour are set
                                                    // per outcome, green with a tick for success and red
                                                    // with a cross for failures.
                                                    Toast toast=new Toast(getApplicationContext());
                                                    toast.setDuration(Toast.LENGTH_LONG);
                                                    View view = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                                                    ((TextView) view.findViewById(R.id.message)).setText("Password Updated Successfully");
                                                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_done_black_24dp);
                                                    ((CardView) view.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.green_500));
                                                    toast.setView(view);
                                                    toast.show();
                                                }
                                                else
                                                {
                                                    // Reached when reauthentication succeeded but the
                                                    // password update itself failed, for example when
                                                    // Firebase rejects the new password as too weak.
                                                    progressdialog.dismiss();
                                                    Toast toast=new Toast(getApplicationContext());
                                                    toast.setDuration(Toast.LENGTH_LONG);
                                                    View view = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                                                    ((TextView) view.findViewById(R.id.message)).setText("Something went wrong!");
                                                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                                                    ((CardView) view.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_400));
                                                    toast.setView(view);
                                                    toast.show();
                                                }
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // Any reauthentication failure, not only a wrong old
                                        // password, shows this message.
                                        progressdialog.dismiss();
                                        Toast toast=new Toast(getApplicationContext());
                                        toast.setDuration(Toast.LENGTH_LONG);
                                        View view = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                                        ((TextView) view.findViewById(R.id.message)).setText("Old password is incorrect!");
                                        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                                        ((CardView) view.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_400));
                                        toast.setView(view);
                                        toast.show();
                                    }
                                }
                            });
                        }
                        else
                        {
                            progressdialog.dismiss();
                            Toast toast=new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_LONG);
                            View view1 = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                            ((TextView) view1.findViewById(R.id.message)).setText("Password mismatch!");
                            ((ImageView) view1.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                            ((CardView) view1.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_400));
                            toast.setView(view1);
                            toast.show();
                        }
                    }
                    else
                    {
                        progressdialog.dismiss();
                        Toast toast=new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_LONG);
                        View view1 = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                        ((TextView) view1.findViewById(R.id.message)).setText("Please fill all the details");
                        ((ImageView) view1.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                        ((CardView) view1.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_400));
                        toast.setView(view1);
                        toast.show();
                    }
                }
            });
            // Called only after the views and userdetails are assigned, since its listener writes
            // into those fields.
            loadProfiles();
        }
        else
        {
            // Non-cancelable, so the user can leave it only through its button.
            dialog=new Dialog(this);
            dialog.setContentView(R.layout.nointernet_dialog);
            dialog.setCancelable(false);
            Button enablewifi=(Button)dialog.findViewById(R.id.enablewifi);
            enablewifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Starts a fresh instance of this activity with the same intent, which re-runs
                    // the connectivity check; the current instance is not finished and stays on
                    // the back stack.
                    startActivity(getIntent());
                }
            });
            dialog.show();
        }

    }

    /**
     * Attaches a persistent value listener to Players/<uid>. It fires once with the current record
     * and again after every change, including the writes made by the save button below.
     */
    private void loadProfiles() {
        try
        {
            // The current user is looked up again rather than read from the user field; the try
            // only covers registering the listener, not exceptions raised later inside the
            // callbacks.
            profileListener = userdetails.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing record leaves the fields empty and the save button without a click
                    // listener.
                    if(snapshot.exists())
                    {
                        // Maps the snapshot onto User by matching child keys such as firstname,
                        // lastname and mobile to its properties.
                        User user=snapshot.getValue(User.class);

                        profile_first_name.setText(user.getFirstname());
                        profile_last_name.setText(user.getLastname());
                        profile_username.setText(user.getUsername());
                        profile_email.setText(user.getEmail());
                        profile_number.setText(user.getMobile());

                        // Re-set on every data change, replacing the previous listener, so the
                        // button has exactly one handler once a record has loaded.
                        saveprofile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Requires non-empty first name, last name and mobile;
                                // whitespace-only input passes because nothing is trimmed.
                                if(!profile_first_name.getText().toString().isEmpty() && !profile_last_name.getText().toString().isEmpty() && !profile_number.getText().toString().isEmpty())
                                {
                                    // The success toast is shown as soon as the writes are issued;
                                    // the three setValue calls have no completion listeners.
                                    Toast toast=new Toast(getApplicationContext());
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    View view1 = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                                    ((TextView) view1.findViewById(R.id.message)).setText("Profile Updated Successfully");
                                    ((ImageView) view1.findViewById(R.id.icon)).setImageResource(R.drawable.ic_done_black_24dp);
                                    ((CardView) view1.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.green_500));
                                    toast.setView(view1);
                                    toast.show();

                                    // Three separate child writes rather than one update, so the
                                    // listener above may fire up to three times and refill the
                                    // form after each.
                                    userdetails.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("firstname").setValue(profile_first_name.getText().toString());
                                    userdetails.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("lastname").setValue(profile_last_name.getText().toString());
                                    userdetails.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("mobile").setValue(profile_number.getText().toString());
                                }
                                else
                                {
                                    Toast toast=new Toast(getApplicationContext());
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    View view1 = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                                    ((TextView) view1.findViewById(R.id.message)).setText("Please fill all the details");
                                    ((ImageView) view1.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                                    ((CardView) view1.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_500));
                                    toast.setView(view1);
                                    toast.show();
                                }
                            }
                        });

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (profileListener != null) {
            // Detaches from the same Players/<uid> reference the listener was added to; without
            // this the callback would keep running and touching views after the activity is gone.
            userdetails.child(user.getUid()).removeEventListener(profileListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and just closes this screen.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        else
            {
                // Any other menu item only echoes its title in a short toast.
                Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            }

        return super.onOptionsItemSelected(item);
    }
}
