/*
 * Signs a user in with email and password, or creates an account and seeds that user's player
 * profile and wallet, optionally crediting a referrer found through a promo code. Users already
 * signed in skip straight to MainActivity. The two forms share one screen and are toggled by the
 * goto links; sign-up validates the fields, optionally does a single lookup of the promo in
 * ReferDB, then calls createAccount, which writes to the database only after the auth account
 * exists and ends in openMain.
 */
package play.team.khelaghor.khelotour;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import play.team.khelaghor.khelotour.Model.ReferDataClass;
import play.team.khelaghor.khelotour.Model.ReferalClass;

public class Login extends AppCompatActivity {

    FirebaseAuth mAuth;
    /**
     * Roots of the Players, Wallet and ReferDB nodes; createAccount writes under the new user's
     * uid in the first two and, for a referral, under the referrer's uid in Players.
     */
    DatabaseReference playerdb, walletdb, referdb;
    LinearLayout login_layout, signup_layout;
    TextInputEditText login_email, login_password;
    TextInputEditText signup_firstname, signup_lastname, signup_mobile, signup_email, signup_password, signup_promo;
    Button login_button, signup_button;
    TextView goto_signup, goto_login;
    ProgressBar login_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        // Returning before setContentView means none of the views or listeners below are set up on
        // this path.
        if (mAuth.getCurrentUser() != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);

        playerdb = FirebaseDatabase.getInstance().getReference("Players");
        walletdb = FirebaseDatabase.getInstance().getReference("Wallet");
        referdb = FirebaseDatabase.getInstance().getReference("ReferDB");

        login_layout = (LinearLayout) findViewById(R.id.login_layout);
        signup_layout = (LinearLayout) findViewById(R.id.signup_layout);
        login_email = (TextInputEditText) findViewById(R.id.login_email);
        login_password = (TextInputEditText) findViewById(R.id.login_password);
        signup_firstname = (TextInputEditText) findViewById(R.id.signup_firstname);
        signup_lastname = (TextInputEditText) findViewById(R.id.signup_lastname);
        signup_mobile = (TextInputEditText) findViewById(R.id.signup_mobile);
        signup_email = (TextInputEditText) findViewById(R.id.signup_email);
        signup_password = (TextInputEditText) findViewById(R.id.signup_password);
        signup_promo = (TextInputEditText) findViewById(R.id.signup_promo);
        login_button = (Button) findViewById(R.id.login_button);
        signup_button = (Button) findViewById(R.id.signup_button);
        goto_signup = (TextView) findViewById(R.id.goto_signup);
        goto_login = (TextView) findViewById(R.id.goto_login);
        login_progress = (ProgressBar) findViewById(R.id.login_progress);

        goto_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_layout.setVisibility(View.GONE);
                signup_layout.setVisibility(View.VISIBLE);
            }
        });
        goto_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup_layout.setVisibility(View.GONE);
                login_layout.setVisibility(View.VISIBLE);
            }
        });

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = login_email.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces are part of it.
                String password = login_password.getText().toString();
                // Empty fields are caught here, so no auth request is made for them.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(Login.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress bar is hidden again in the completion callback whether sign-in
                // worked or not.
                login_progress.setVisibility(View.VISIBLE);
                mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        login_progress.setVisibility(View.GONE);
                        if (task.isSuccessful()) {
                            openMain();
                        } else {
                            // On failure the auth error text is shown as is and the user stays on
                            // this screen.
                            Toast.makeText(Login.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String firstname = signup_firstname.getText().toString().trim();
                final String lastname = signup_lastname.getText().toString().trim();
                final String mobile = signup_mobile.getText().toString().trim();
                final String email = signup_email.getText().toString().trim();
                final String password = signup_password.getText().toString();
                final String promo = signup_promo.getText().toString().trim();
                if (firstname.isEmpty() || lastname.isEmpty() || mobile.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(Login.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A blank promo skips the referral lookup entirely and creates the account with no
                // referrer.
                if (promo.isEmpty()) {
                    createAccount(firstname, lastname, mobile, email, password, null);
                    return;
                }
                // Realtime Database keys cannot hold '.', '#', '$', '[' or ']', and '/' would be
                // read as a path separator, so such a code cannot name a single ReferDB entry; it
                // is reported just like an unknown code instead of being looked up.
                if (promo.matches(".*[./#$\\[\\]].*")) {
                    Toast.makeText(Login.this, "Promo code not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A one-time read: the ReferDB entry keyed by the code is expected to hold its
                // owner's uid, which becomes the referrer.
                referdb.child(promo).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            ReferDataClass referDataClass = snapshot.getValue(ReferDataClass.class);
                            createAccount(firstname, lastname, mobile, email, password, referDataClass.getUid());
                        } else {
                            // An unknown code blocks sign-up and no account is created; the user
                            // must clear or correct the code.
                            Toast.makeText(Login.this, "Promo code not found", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(Login.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Creates the auth account, then writes the profile and wallet for the new uid. referrer is
     * the uid of the code's owner, or null when there is no referral. The progress bar covers only
     * the auth call; openMain runs right after the database writes are issued, without waiting for
     * them.
     */
    private void createAccount(final String firstname, final String lastname, final String mobile, String email, String password, final String referrer) {
        login_progress.setVisibility(View.VISIBLE);
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                login_progress.setVisibility(View.GONE);
                if (!task.isSuccessful()) {
                    Toast.makeText(Login.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The uid comes from the created account, so every node written below is keyed by
                // it.
                String uid = task.getResult().getUser().getUid();
                DatabaseReference player = playerdb.child(uid);
                player.child("firstname").setValue(firstname);
                player.child("lastname").setValue(lastname);
                player.child("mobile").setValue(mobile);
                // The email is taken from the auth account rather than from the typed field.
                player.child("email").setValue(task.getResult().getUser().getEmail());

                DatabaseReference wallet = walletdb.child(uid);
                // Wallet counters start as the string "0", not a number; e.g. balance is stored as
                // "0".
                wallet.child("balance").setValue("0");
                wallet.child("withdrawableamount").setValue("0");
                wallet.child("transaction").setValue("0");
                wallet.child("kill").setValue("0");
                wallet.child("amountwon").setValue("0");
                wallet.child("totalplayed").setValue("0");

                // The referral is recorded both ways: the new player stores who referred them, and
                // the referrer gets an entry under reference/<new uid>.
                if (referrer != null) {
                    player.child("referedperson").setValue(referrer);
                    player.child("referstat").setValue("true");
                    // The date is formatted as day, short month name and four-digit year, in the
                    // device's default locale.
                    String date = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
                    // The new entry holds the sign-up date, the full name and two starting values,
                    // "false" and "0".
                    playerdb.child(referrer).child("reference").child(uid)
                            .setValue(new ReferalClass(date, firstname + " " + lastname, "false", "0"));
                }
                openMain();
            }
        });
    }

    private void openMain() {
        // finish() removes the login screen, so Back from MainActivity does not return here.
        startActivity(new Intent(Login.this, MainActivity.class));
        finish();
    }
}
