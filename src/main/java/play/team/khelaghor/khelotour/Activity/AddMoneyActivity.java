/*
 * Lets a signed-in player file a request to add money to their wallet through one of three payment
 * methods. onCreate wires the views, makes the three method cards act as a single choice, and
 * attaches Firebase listeners that show or hide each method, fill in the receiving numbers and
 * seed the wallet's isVerified flag. The submit button passes the checked card's label to
 * createbkashmethod, which validates the form, asks for confirmation, then reads the admin token
 * and the player's profile in nested one-shot reads. After a two second delay it opens the
 * RequestMoney fragment with the form data and calls addRequest, which writes the request record
 * to two database paths and advances the player's serial.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Model.MoneyAcountStatusClass;
import play.team.khelaghor.khelotour.Model.PaymentInstruction;
import play.team.khelaghor.khelotour.Model.TokenID;
import play.team.khelaghor.khelotour.Model.TransactionHistory_Class;
import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.Model.Wallet_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.Remote.ApiService;
import play.team.khelaghor.khelotour.RequestMoney;

public class AddMoneyActivity extends AppCompatActivity {

    /**
     * The click listeners in onCreate keep at most one of these cards checked, and the submit
     * button picks the method from whichever one is.
     */
    MaterialCardView bkash_method, nagad_method, rocket_method;
    /**
     * Each layout is shown or hidden together with its matching card by the status listener on
     * child "03".
     */
    LinearLayout bkashlayout, nagadlayout, rocketlayout;
    ProgressDialog mProgressdiag;
    Button verifyButton;
    ProgressBar addprogress_bar;
    Toolbar mywallet_toolbar;
    /**
     * Filled once in onCreate, so every request sent from this screen carries the date and time at
     * which the activity was created, not the moment of submission.
     */
    SimpleDateFormat dateformat, time;
    Calendar c;
    String datetime, timeformat;
    ApiService apiService;
    /**
     * Reused for the red error view in createbkashmethod; setView replaces its content on each
     * failed check.
     */
    Toast toast;
    TextView bkash_number, nagad_number, rocket_number;
    /**
     * Holds the amount parsed inside the delayed check; a value below 10 stops the request.
     */
    int minamount;

    /**
     * walletdb, playerinfo and historydb point at the current user's own node, while
     * amountRequestDb and paymentInstruction are shared by all users.
     */
    DatabaseReference tokendb, paymentInstruction, playerinfo, amountRequestDb, walletdb, historydb;

    /**
     * Both inputs are cleared by addRequest once a request has been written.
     */
    public TextInputEditText amount_to_add, sender_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);


        mywallet_toolbar = findViewById(R.id.add_money_toolbar);
        setSupportActionBar(mywallet_toolbar);
        getSupportActionBar().setTitle("My Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bkash_number = findViewById(R.id.bkash_number);
        nagad_number = findViewById(R.id.nagad_number);
        rocket_number = findViewById(R.id.rocket_number);

        verifyButton = findViewById(R.id.add_money_button);
        addprogress_bar = findViewById(R.id.addprogress_bar);


        bkash_method = findViewById(R.id.add_card_1);
        rocket_method = findViewById(R.id.add_card_2);
        nagad_method = findViewById(R.id.add_card_3);


        bkashlayout = findViewById(R.id.bkash_layout);
        nagadlayout = findViewById(R.id.nagad_layout);
        rocketlayout = findViewById(R.id.rocket_layout);


        // The dialog cannot be cancelled by the user; in this class it is dismissed only by the
        // "01" listener when that node exists.
        mProgressdiag = new ProgressDialog(this);
        mProgressdiag.setMessage("Please Wait...");
        mProgressdiag.setCanceledOnTouchOutside(false);
        mProgressdiag.setCancelable(false);
        mProgressdiag.show();

        // Each card toggles itself and unchecks the other two, so tapping a checked card clears
        // the selection entirely.
        bkash_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bkash_method.setChecked(!bkash_method.isChecked());
                rocket_method.setChecked(false);
                nagad_method.setChecked(false);
            }
        });

        rocket_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rocket_method.setChecked(!rocket_method.isChecked());
                bkash_method.setChecked(false);
                nagad_method.setChecked(false);
            }
        });

        nagad_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nagad_method.setChecked(!nagad_method.isChecked());
                rocket_method.setChecked(false);
                bkash_method.setChecked(false);
            }
        });

        apiService = Common.getFCMClient();
        toast = new Toast(this);
        // keepSynced keeps this node cached locally, so the later one-shot read of the token can
        // be answered from the local copy.
        tokendb = FirebaseDatabase.getInstance().getReference("TokenAdmin").child("token");
        tokendb.keepSynced(true);
        paymentInstruction = FirebaseDatabase.getInstance().getReference("PaymentInstruction");
        // getCurrentUser() is dereferenced directly, so this screen needs a signed-in user; with
        // none, onCreate throws here.
        playerinfo = FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        amountRequestDb = FirebaseDatabase.getInstance().getReference("AmountRequest");
        walletdb = FirebaseDatabase.getInstance().getReference("Wallet").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        historydb = FirebaseDatabase.getInstance().getReference("MyHistory").child(FirebaseAuth.getInstance().getUid());


        c = Calendar.getInstance();
        // dd-MMM-yyyy gives day, short month name and four-digit year; hh:mm:ss aa gives a 12-hour
        // clock with an AM/PM marker.
        dateformat = new SimpleDateFormat("dd-MMM-yyyy");
        time = new SimpleDateFormat("hh:mm:ss aa");
        timeformat = time.format(c.getTime());
        datetime = dateformat.format(c.getTime());


        amount_to_add = findViewById(R.id.moneyamount);
        sender_mobile = findViewById(R.id.bkashRef);

        // A persistent listener, so changing a status flag under child "03" shows or hides that
        // method live; any value other than the exact string "active" hides it.
        paymentInstruction.child("03").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    MoneyAcountStatusClass moneyAcountStatusClass = snapshot.getValue(MoneyAcountStatusClass.class);
                    if (moneyAcountStatusClass.getBkashstatus().equals("active")) {
                        bkashlayout.setVisibility(View.VISIBLE);
                        bkash_method.setVisibility(View.VISIBLE);
                    } else {
                        bkashlayout.setVisibility(View.GONE);
                        bkash_method.setVisibility(View.GONE);
                    }
                    if (moneyAcountStatusClass.getRocketstatus().equals("active")) {
                        rocketlayout.setVisibility(View.VISIBLE);
                        rocket_method.setVisibility(View.VISIBLE);
                    } else {
                        rocketlayout.setVisibility(View.GONE);
                        rocket_method.setVisibility(View.GONE);
                    }
                    if (moneyAcountStatusClass.getNagadstatus().equals("active")) {
                        nagadlayout.setVisibility(View.VISIBLE);
                        nagad_method.setVisibility(View.VISIBLE);
                    } else {
                        nagadlayout.setVisibility(View.GONE);
                        nagad_method.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // Fills in the receiving number for each method; this is also where the loading dialog
        // closes, so it stays up until child "01" exists.
        paymentInstruction.child("01").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    PaymentInstruction paymentInstruction = snapshot.getValue(PaymentInstruction.class);
                    bkash_number.setText(paymentInstruction.getBkashnumber());
                    rocket_number.setText(paymentInstruction.getRocketnumber());
                    nagad_number.setText(paymentInstruction.getNagadnumber());

                    mProgressdiag.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Seeds isVerified with "false" when the wallet lacks it; the listener stays attached and
        // fires on every wallet change but only writes while the child is missing. addRequest
        // later sets it to "true".
        walletdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.hasChild("isVerified")) {
                    walletdb.child("isVerified").setValue("false");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The label passed on is stored as the request's method; with no card checked only a toast
        // is shown.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bkash_method.isChecked()) {
                    createbkashmethod("bKash");
                } else if (rocket_method.isChecked()) {
                    createbkashmethod("Rocket");
                } else if (nagad_method.isChecked()) {
                    createbkashmethod("Nagad");
                } else {
                    Toast.makeText(AddMoneyActivity.this, "দয়া করে আপনার পেমেন্ট মেথড সিলেক্ট করুন", Toast.LENGTH_SHORT).show();
                }


            }
        });


    }


    /**
     * All checks run inside a one-shot read of the wallet node, so nothing on screen reacts until
     * that read returns.
     */
    private void createbkashmethod(String methodotransfer) {
        try {
            walletdb.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Wallet_Class wallet_class = snapshot.getValue(Wallet_Class.class);
                    // Rejects an empty amount or mobile, and any mobile whose length is not
                    // exactly 11 characters; a 10-digit entry shows the red error toast and no
                    // dialog.
                    if (sender_mobile.getText().toString().isEmpty() || amount_to_add.getText().toString().isEmpty() || sender_mobile.getText().toString().length() != 11) {
                        View view1 = getLayoutInflater().inflate(R.layout.toast_icon_text, null);

                        TextView message = (TextView) view1.findViewById(R.id.message);
                        message.setText("Please Check Mobile Number or Amount");

                        ImageView icon = (ImageView) view1.findViewById(R.id.icon);
                        icon.setImageResource(R.drawable.ic_close_black_24dp);

                        CardView card = (CardView) view1.findViewById(R.id.parent_view);
                        card.setCardBackgroundColor(getResources().getColor(R.color.red_500));
                        toast.setView(view1);
                        toast.show();
                    } else {

                        Log.d("Tomas", "Working");

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddMoneyActivity.this);
                        builder.setMessage("Are you sure?");


                        // Only Yes starts the network reads: the token first, then the profile
                        // inside its callback, so the profile is read only after the token
                        // arrives.
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        TokenID tokenID = snapshot.getValue(TokenID.class);
                                        String token = tokenID.getId();

                                        playerinfo.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {


                                                User user = snapshot.getValue(User.class);
                                                // The display name joins first and last name with
                                                // one space, so firstname X and lastname Y give "X
                                                // Y".
                                                String bkashName = user.getFirstname() + " " + user.getLastname();
                                                String bkashMobile = user.getMobile();
                                                // The stored serial is read here, and addRequest
                                                // writes serial + 1 back to the player.
                                                int order_serial = user.getSerial();

                                                // The button stays hidden during the two second
                                                // wait, so it cannot be pressed again; each branch
                                                // of the Runnable shows it again.
                                                verifyButton.setVisibility(View.GONE);
                                                addprogress_bar.setVisibility(View.VISIBLE);
                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // The fields are checked again because they can
                                                        // still be edited while the dialog and delay run.
                                                        if (amount_to_add.getText().toString().isEmpty() || sender_mobile.getText().toString().isEmpty()) {
                                                            Toast.makeText(AddMoneyActivity.this, "Amount can't be empty", Toast.LENGTH_SHORT).show();
                                                            addprogress_bar.setVisibility(View.GONE);
                                                            verifyButton.setVisibility(View.VISIBLE);
                                                        } else {
                                                            // parseInt accepts only an optional sign and digits;
                                                            // input such as "10.5" throws here, and since this
                                                            // runs later on the main looper, the try in
                                                            // createbkashmethod does not surround it.
                                                            minamount = Integer.parseInt(amount_to_add.getText().toString());

                                                            // Amounts under 10 end the attempt with no message:
                                                            // 9 only restores the button, while 10 goes on to
                                                            // the request.
                                                            if (minamount < 10) {
                                                                addprogress_bar.setVisibility(View.GONE);
                                                                verifyButton.setVisibility(View.VISIBLE);
                                                            } else {

                                                                FragmentManager mFragmentManager = getSupportFragmentManager();
                                                                RequestMoney requestMoney = new RequestMoney();
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("amount", amount_to_add.getText().toString());
                                                                bundle.putString("ref", sender_mobile.getText().toString());
                                                                bundle.putString("name", bkashName);
                                                                bundle.putString("mobile", bkashMobile);
                                                                bundle.putString("date", datetime);
                                                                bundle.putString("time", timeformat);
                                                                bundle.putString("method", methodotransfer);
                                                                requestMoney.setArguments(bundle);
                                                                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                                                                mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                                // Added over android.R.id.content so it covers the
                                                                // whole activity, and put on the back stack so Back
                                                                // removes it and returns to this form.
                                                                mFragmentTransaction.add(android.R.id.content, requestMoney).addToBackStack(null).commit();
                                                                addprogress_bar.setVisibility(View.GONE);
                                                                verifyButton.setVisibility(View.VISIBLE);
                                                                // The bundle already holds String copies of the
                                                                // inputs, so clearing them in addRequest leaves the
                                                                // fragment's arguments unchanged.
                                                                addRequest(amount_to_add.getText().toString(), sender_mobile.getText().toString(), bkashName, bkashMobile, datetime, timeformat, methodotransfer, order_serial);

                                                            }
                                                        }
                                                    }
                                                }, 2000);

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
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception e) {
            // The try covers only attaching the listener; exceptions thrown later inside the
            // callbacks do not reach this catch.
            e.printStackTrace();
        }
    }

    /**
     * Builds one record and writes it under the same random key both in AmountRequest and in the
     * user's MyHistory, so the two entries can be matched by key; its status starts as
     * "requested".
     */
    private void addRequest(String tranaction_amount, String last_mobile_no, String name, String mobile, String date, String time, String method, int order_serial) {
        String key = UUID.randomUUID().toString();
        TransactionHistory_Class history_class = new TransactionHistory_Class();

        history_class.setTransactionamount(tranaction_amount);
        history_class.setTransactionDate(date);
        history_class.setTransactionTime(time);
        // UUID strings start with eight hex digits, so this is "KG" plus five upper-case hex
        // characters; a key beginning "3fa9c1e2-" gives "KG3FA9C".
        history_class.setTransactionid("KG" + key.substring(0, 5).toUpperCase());
        history_class.setTransactionMobile(mobile);
        history_class.setTransactionName(name);
        history_class.setTransactionStatus("requested");
        history_class.setLastMobileNo(last_mobile_no);
        history_class.setMethod(method);
        history_class.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // A stored serial of 4 gives 5, saved both on the record and back on the player.
        int serialt = order_serial + 1;
        history_class.setSerial(serialt);



        sender_mobile.getText().clear();
        amount_to_add.getText().clear();

        // The four writes have no completion listeners, so success or failure is never reported
        // back to this screen.
        amountRequestDb.child(key).setValue(history_class);
        historydb.child(key).setValue(history_class);
        walletdb.child("isVerified").setValue("true");
        playerinfo.child("serial").setValue(serialt);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Home is the toolbar up arrow enabled in onCreate and closes the activity; any other item
        // only toasts its title, and both paths still pass to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

}
