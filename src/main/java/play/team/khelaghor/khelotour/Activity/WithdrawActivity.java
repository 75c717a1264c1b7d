/*
 * Lets a signed-in player ask to withdraw winnings to one of three payment methods and records the
 * request in Firebase. On create it builds database references keyed by the current user's uid and
 * starts two live listeners: one shows the withdrawable balance, the other checks this device's ID
 * against the one stored for the player. A submission goes from the button check to a confirmation
 * dialog and then to showPaytmDialog. That method waits, validates the amount against the wallet,
 * takes the amount off in a transaction, saves the request to the shared and per-user nodes, and
 * finally shows the SuccessRequest fragment. The modeoft field is set while the dialog is built
 * and is read by the later asynchronous steps.
 */
package play.team.khelaghor.khelotour.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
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
import java.util.Currency;
import java.util.UUID;

import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.Model.WalletTransferClass;
import play.team.khelaghor.khelotour.Model.Wallet_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.SuccessRequest;

public class WithdrawActivity extends AppCompatActivity {
    Toolbar withdraw_toolbar;
    /**
     * Wallet node of the signed-in user; its withdrawableamount child is stored as a string of
     * whole taka.
     */
    DatabaseReference walletDb;
    /**
     * Per-user copy of each request, written only after the shared request under withdrawReq is
     * saved.
     */
    DatabaseReference withdrawdb;
    /**
     * The second field is the account number for whichever method is picked; the amount must be
     * typed as digits only.
     */
    TextInputEditText w_amount, w_bkashNumber;
    Button w_button;
    /**
     * Holds the method name chosen when the confirmation dialog is built, and stays empty until
     * the first confirmation.
     */
    String modeoft = "";
    MaterialCardView card1, card2, card3;
    Spinner select_payment;
    TextView withdrawbale_amount;
    ProgressBar addprogress_bar;
    /**
     * Shared node holding the requests of all users, keyed by a random id per request.
     */
    DatabaseReference withdrawReq;
    DatabaseReference playerdb;
    DatabaseReference tokendb;
    AlertDialog progressdialog;
    /**
     * A single Toast reused for the custom-view warnings, so a new warning replaces the view of
     * the previous one.
     */
    Toast toast;
    Currency currency;
    TextView bdt;
    String symbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        withdraw_toolbar = findViewById(R.id.withdraw_toolbar);
        setSupportActionBar(withdraw_toolbar);
        getSupportActionBar().setTitle("Withdraw");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getCurrentUser() is dereferenced here, so the screen requires a signed-in user when it
        // is created.
        walletDb = FirebaseDatabase.getInstance().getReference("Wallet")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        withdrawdb = FirebaseDatabase.getInstance().getReference("MyWithdraw").child(FirebaseAuth.getInstance().getUid());
        withdrawReq = FirebaseDatabase.getInstance().getReference("WithdrawRequest");
        playerdb = FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        tokendb = FirebaseDatabase.getInstance().getReference("TokenAdmin").child("token");
        // Keeps the local copy of the admin token node synced even with no listener attached.
        tokendb.keepSynced(true);
        withdrawbale_amount = findViewById(R.id.withdrawbale_amount);
        bdt = findViewById(R.id.bdt);

        bdt.setText("৳");

        w_bkashNumber = findViewById(R.id.w_bkashMobile);
        w_amount = findViewById(R.id.w_amount);

        w_button = findViewById(R.id.withdraw_button);

        addprogress_bar = findViewById(R.id.addprogress_bar);


        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);

        // Starts an asynchronous check, so the cards and button below are wired before any device
        // dialog can appear.
        checkdevicelogin();



        card1 = findViewById(R.id.card_1);
        card2 = findViewById(R.id.card_2);
        card3 = findViewById(R.id.card_3);

        // The three cards act as one choice: a tap flips the tapped card and clears the other two,
        // so at most one is checked, and tapping a checked card leaves none checked.
        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card1.setChecked(!card1.isChecked());
                card2.setChecked(false);
                card3.setChecked(false);

            }
        });
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card2.setChecked(!card2.isChecked());
                card1.setChecked(false);
                card3.setChecked(false);

            }
        });
        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card3.setChecked(!card3.isChecked());
                card2.setChecked(false);
                card1.setChecked(false);

            }
        });



        // Attaches the live balance listener, so the label follows every later change to the
        // wallet, including the deduction made by a withdrawal.
        showYourAmount();


        w_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a checked card the else branch warns, and no dialog is built.
                if(card1.isChecked() || card2.isChecked() || card3.isChecked() ){
                    // This warning fires only when both fields are empty; if just one is empty,
                    // the flow goes on to the dialog and showPaytmDialog answers with "Fill all
                    // the details".
                    if (w_amount.getText().toString().isEmpty() && w_bkashNumber.getText().toString().isEmpty()) {
                        final View toastView = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                        ((TextView) toastView.findViewById(R.id.message)).setText("Fill all the fields!");
                        ((ImageView) toastView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                        ((CardView) toastView.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_500));
                        toast.setView(toastView);
                        toast.show();
                    }else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(WithdrawActivity.this);
                        alert.setTitle("Are You Sure?");
                        // The card checks run in order, and the final else covers the third card,
                        // since one card must be checked to reach this point.
                        if (card1.isChecked()) {
                            modeoft = "bKash";
                            alert.setMessage("✅ Account Number: " + w_bkashNumber.getText().toString() +
                                    "\n✅ Method: bKash" +
                                    "\n✅ Amount: ৳" + w_amount.getText().toString());
                        } else if (card2.isChecked()) {
                            modeoft = "Rocket";
                            alert.setMessage("✅ Account Number: " + w_bkashNumber.getText().toString() +
                                    "\n✅ Method: Rocket" +
                                    "\n✅ Amount: ৳" + w_amount.getText().toString());
                        } else {
                            modeoft = "Nagad";
                            alert.setMessage("✅ Account Number: " + w_bkashNumber.getText().toString() +
                                    "\n✅ Method: Nagad" +
                                    "\n✅ Amount: ৳" + w_amount.getText().toString());
                        }

                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Hiding the button blocks repeat submits while the delayed read
                                // runs; the result paths in showPaytmDialog show it again.
                                addprogress_bar.setVisibility(View.VISIBLE);
                                w_button.setVisibility(View.GONE);
                                showPaytmDialog();
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alert.show();

                    }
                }else {
                    final View toastView = getLayoutInflater().inflate(R.layout.toast_icon_text, null);
                    ((TextView) toastView.findViewById(R.id.message)).setText("Select Payment Method!");
                    ((ImageView) toastView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                    ((CardView) toastView.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_500));
                    toast.setView(toastView);
                    toast.show();
                }

            }
        });

    }

    /**
     * Each time the player node changes, compares this device's ANDROID_ID with the deviceID
     * stored for the player.
     */
    private void checkdevicelogin() {
        String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DatabaseReference userdb = FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getUid());
        // A value listener fires once with the current data and again on every later change, so a
        // login elsewhere that rewrites deviceID triggers the dialog on this screen.
        userdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (snapshot.hasChild("deviceID")) {
                        // deviceID is read through the User model, after hasChild has confirmed
                        // the key is present.
                        String device_id = snapshot.getValue(User.class).getDeviceID();
                        // On a mismatch the user is offered only a logout.
                        if (!device_id.equals(deviceid)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawActivity.this);
                            builder.setMessage("New Device Login!!!");
                            // Not cancelable, so the dialog can leave only through its Logout
                            // button.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FirebaseAuth.getInstance().signOut();
                                }
                            });
                            builder.show();


                        }
                    } else {
                        // The first device to open this screen for a player with no stored
                        // deviceID claims it, and later devices are compared against it.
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
     * Shows the wallet's withdrawableamount with the taka sign, refreshed on every change, and
     * leaves the label unchanged while the wallet node is missing.
     */
    private void showYourAmount() {
        walletDb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Wallet_Class wallet_class = snapshot.getValue(Wallet_Class.class);
                    String amount = wallet_class.getWithdrawableamount();
                    withdrawbale_amount.setText(amount + "৳");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Validates and submits the request in chained callbacks: wallet read, then amount checks,
     * then player read, then a balance transaction, then the request write, and finally the
     * success fragment.
     */
    private void showPaytmDialog() {
        try {
            // Runs the submission 2000 ms later on the main thread, and the progress bar stays
            // visible during the wait.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A one-time read gives the balance used for the first check; the transaction
                    // below checks it again against the server value.
                    walletDb.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The fields are read again after the delay, so edits made during the
                            // wait are what get submitted.
                            if (!w_amount.getText().toString().isEmpty() && !w_bkashNumber.getText().toString().isEmpty()) {
                                int amount, winbalance;
                                String date, time;
                                final Calendar c = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                                // hh with aa gives a 12-hour clock with an AM/PM marker; both
                                // strings use the device's time zone and locale.
                                SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss aa");
                                time = format.format(c.getTime());
                                date = sdf.format(c.getTime());
                                String availablebalance = snapshot.getValue(Wallet_Class.class).getWithdrawableamount();
                                // A non-numeric balance string makes parseInt throw inside this
                                // callback.
                                winbalance = Integer.parseInt(availablebalance);

                                // More digits than a whole number of taka can hold is more than any winnings
                                if (!w_amount.getText().toString().matches("\\d{1,9}")) {
                                    Toast.makeText(WithdrawActivity.this, "Withdrawal amount is not sufficient", Toast.LENGTH_SHORT).show();
                                    addprogress_bar.setVisibility(View.GONE);
                                    w_button.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // The regex above allows at most nine digits, so the largest
                                // value, 999999999, fits in an int and parseInt cannot overflow
                                // here.
                                amount = Integer.parseInt(w_amount.getText().toString());

                                // Both conditions must hold to submit. For example, 50 against a
                                // balance of 500 reaches the minimum message, while 50 against 30
                                // reaches the insufficient message, because the balance branch is
                                // tested first.
                                if (amount >= 100 && winbalance >= amount) {
                                    // The player record supplies the name and serial for the
                                    // request.
                                    playerdb.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            // userAutoId is the key of this request in both
                                            // withdrawReq and withdrawdb, while orderId only feeds
                                            // the short code shown to the user.
                                            String userAutoId = UUID.randomUUID().toString();
                                            String orderId = UUID.randomUUID().toString();
                                            User user = snapshot.getValue(User.class);
                                            int serial = user.getSerial();
                                            // The request gets the stored serial plus one; for
                                            // example, stored 4 gives 5.
                                            serial = serial + 1;

                                            WalletTransferClass walletTransferClass = new WalletTransferClass();
                                            walletTransferClass.setTypeofwithdraw(modeoft);
                                            walletTransferClass.setMobilenumber(w_bkashNumber.getText().toString());
                                            walletTransferClass.setWithdrawamount(w_amount.getText().toString());
                                            walletTransferClass.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                            walletTransferClass.setStatus("pending");
                                            walletTransferClass.setDate(date);
                                            walletTransferClass.setTime(time);
                                            walletTransferClass.setUsername(user.getFirstname() + " " + user.getLastname());
                                            // Takes the first five characters of a random UUID;
                                            // for example, "3f2a9c1e-..." gives "3f2a9", which
                                            // becomes the order id "KG3F2A9".
                                            String randomString = orderId.substring(0, 5);
                                            walletTransferClass.setOrderid("KG" + randomString.toUpperCase());
                                            walletTransferClass.setReg_name(user.getFirstname() + " " + user.getLastname());
                                            walletTransferClass.setSerial(serial);
                                            // The winnings are taken in a transaction on their current value, then the request is recorded
                                            walletDb.child("withdrawableamount").runTransaction(new Transaction.Handler() {
                                                @NonNull
                                                @Override
                                                public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                    String winnings = currentData.getValue(String.class);
                                                    // A missing value or one below the amount aborts, so
                                                    // the balance never goes negative. For example,
                                                    // "500" with an amount of 200 is written back as
                                                    // "300".
                                                    if (winnings == null || Integer.parseInt(winnings) < amount) {
                                                        return Transaction.abort();
                                                    }
                                                    currentData.setValue(String.valueOf(Integer.parseInt(winnings) - amount));
                                                    return Transaction.success(currentData);
                                                }

                                                @Override
                                                public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                    // Not committed covers both an abort and an error;
                                                    // in either case nothing was taken and the button
                                                    // returns.
                                                    if (!committed) {
                                                        Toast.makeText(WithdrawActivity.this, "Withdrawal amount is not sufficient", Toast.LENGTH_SHORT).show();
                                                        addprogress_bar.setVisibility(View.GONE);
                                                        w_button.setVisibility(View.VISIBLE);
                                                        return;
                                                    }
                                                    // The request is saved only after the deduction
                                                    // commits, so no request exists whose amount was not
                                                    // taken.
                                                    withdrawReq.child(userAutoId).setValue(walletTransferClass).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (!task.isSuccessful()) {
                                                                // The request is not recorded, so the winnings are given back
                                                                walletDb.child("withdrawableamount").runTransaction(new Transaction.Handler() {
                                                                    @NonNull
                                                                    @Override
                                                                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                                        String winnings = currentData.getValue(String.class);
                                                                        if (winnings != null) {
                                                                            currentData.setValue(String.valueOf(Integer.parseInt(winnings) + amount));
                                                                        }
                                                                        // Returns success even when the value is missing,
                                                                        // which leaves the node as it is and adds nothing.
                                                                        return Transaction.success(currentData);
                                                                    }

                                                                    @Override
                                                                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                                    }
                                                                });
                                                                // The user is told of the failure right away,
                                                                // without waiting for the refund to complete.
                                                                Toast.makeText(WithdrawActivity.this, "Withdrawal request failed", Toast.LENGTH_SHORT).show();
                                                                addprogress_bar.setVisibility(View.GONE);
                                                                w_button.setVisibility(View.VISIBLE);
                                                                return;
                                                            }
                                                            // The per-user copy is written without waiting for
                                                            // its result, and the success dialog does not depend
                                                            // on it.
                                                            withdrawdb.child(userAutoId).setValue(walletTransferClass);


                                                            // The fragment receives the request that was just
                                                            // saved and the method name from modeoft.
                                                            showDialogPaytmSuccess(walletTransferClass, modeoft, "Within 6-7 hours your money will be transfer");
                                                        }
                                                    });
                                                }
                                            });


                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });

                                } else if (winbalance < amount) {
                                    Toast.makeText(WithdrawActivity.this, "Withdrawal amount is not sufficient", Toast.LENGTH_SHORT).show();
                                    addprogress_bar.setVisibility(View.GONE);
                                    w_button.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(WithdrawActivity.this, "Minimum Amount is 100", Toast.LENGTH_SHORT).show();
                                    addprogress_bar.setVisibility(View.GONE);
                                    w_button.setVisibility(View.VISIBLE);
                                }


                            } else {
                                // Reached when either field is empty after the delay, including
                                // the single-empty case that the button check lets through.
                                Toast.makeText(WithdrawActivity.this, "Fill all the details", Toast.LENGTH_SHORT).show();
                                addprogress_bar.setVisibility(View.GONE);
                                w_button.setVisibility(View.VISIBLE);

                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                }
            }, 2000);

        } catch (Exception ex) {
            // Catches only exceptions thrown while posting the Runnable; code inside run executes
            // later, outside this try.
            ex.printStackTrace();
        }
    }

    /**
     * Passes the saved request's fields to SuccessRequest through a Bundle, then resets the form
     * for another request.
     */
    private void showDialogPaytmSuccess(WalletTransferClass transferClass, String modeoftrans, String success) {
        FragmentManager fm = getSupportFragmentManager();
        SuccessRequest dialogFragment = new SuccessRequest();

        Bundle args = new Bundle();
        args.putString("typeofwithdraw", modeoftrans);
        args.putString("amount", transferClass.getWithdrawamount());
        args.putString("mobile", transferClass.getMobilenumber());
        args.putString("date", transferClass.getDate());
        args.putString("time", transferClass.getTime());
        args.putString("name", transferClass.getUsername());
        args.putString("successtext", success);
        args.putString("orderid", transferClass.getOrderid());
        args.putString("regname", transferClass.getReg_name());

        dialogFragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fragment is added over android.R.id.content with a back stack entry, so Back removes
        // it before leaving the activity.
        ft.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        // The fields are cleared after the arguments are built, so the Bundle already holds their
        // text.
        w_bkashNumber.getText().clear();
        w_amount.getText().clear();

        addprogress_bar.setVisibility(View.GONE);
        w_button.setVisibility(View.VISIBLE);
    }


    //toolbar back button

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen; any other
        // item only shows its title.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // super still runs for every item after the switch.
        return super.onOptionsItemSelected(item);
    }
}
