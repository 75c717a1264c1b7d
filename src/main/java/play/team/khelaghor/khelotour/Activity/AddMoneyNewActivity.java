/*
 * Lets a signed-in user claim a mobile-money payment they have already sent: they pick one of
 * three methods, copy the receiving number read from the database, then enter the transaction id
 * and amount. Verifying waits 1 or 2 seconds, reads Payments/<method>/<txnId>, and goes on only
 * when the stored amount equals the typed one and the payment is unclaimed. It then flips that
 * payment's claimed flag to 1 inside a database transaction. Only when that commits is a pending
 * record written under MyHistory/<uid>/<txnId> and AmountRequest/<txnId>, and a SuccessFragment is
 * laid over the screen. The date, time and serial used by every claim are taken once in onCreate
 * and shared through fields.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import play.team.khelaghor.khelotour.Fragment.SuccessFragment;
import play.team.khelaghor.khelotour.Model.PaymentClass;
import play.team.khelaghor.khelotour.Model.PaymentInstruction;
import play.team.khelaghor.khelotour.Model.TransactionHistory_Class;
import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.R;

/**
 * The three payment methods share one layout; each has a card to select it, a panel with its own
 * id and amount inputs, a verify button, a receiving-number text and a copy button.
 */
public class AddMoneyNewActivity extends AppCompatActivity {
    FirebaseDatabase database;
    /**
     * paymentdb is the root of all methods' payments and requestdb is shared by all users, while
     * walletdb and historybd are scoped to the signed-in user's uid.
     */
    DatabaseReference paymentdb,walletdb,historybd,requestdb,paymentnumberdb;
    TextInputEditText bkashtxn,bkashamount,nagadtxn,nagadamount,rockettxn,rocketamount;
    MaterialCardView bkash_method,rocket_method,nagad_method;
    LinearLayout bkashlayout,nagadlayout,rocketlayout;
    CardView bkash_verify,nagad_verify,rocket_verify,copy_bkash,copy_nagad,copy_rocket;

    TextView bkashpaymentnumber,nagadpaymentnumber,rocketpaymentnumber;

    /**
     * Both formats are applied once in onCreate: the date as day, short month name and year joined
     * by dashes, and the time on a 12-hour clock with seconds and an AM/PM marker.
     */
    SimpleDateFormat dateformat, time;                   // Ata Transaction Details er jonno transaction request table e eder data lagbe

    private ClipData clipData;
    private ClipboardManager clipboardManager;

    Calendar c;
    /**
     * Filled once in onCreate from the same Calendar, so every claim made while this screen stays
     * open carries the moment the screen was created, not the moment of the claim.
     */
    String datetime, timeformat;

    Toolbar addmoneynewtoolbar;
    /**
     * Non-cancelable, so the user cannot dismiss it; each branch of startTrasaction that ends in a
     * toast also dismisses it.
     */
    public ProgressDialog myProgressAdd;

    /**
     * Stays 0 until serialupdate's read returns; each saved record takes order_serial + 1, so a
     * claim finished before that read lands gets serial 1.
     */
    int order_serial=0;


    /**
     * Created in onCreate on the main thread, so the delayed verify runnables run on the UI thread
     * and may touch views directly.
     */
    private Handler handler;
    /**
     * Seeded with the instanceId extra, so the same extra gives the same sequence of 1-second and
     * 2-second verify delays.
     */
    private Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_new);
        checkingInternet();
        // Built before any listener that shows it; its title and message are fixed for all three
        // methods.
        myProgressAdd = new ProgressDialog(this);
        myProgressAdd.setTitle("Please Wait");
        myProgressAdd.setMessage("Verifying Your Transaction");
        myProgressAdd.setCancelable(false);
        myProgressAdd.setCanceledOnTouchOutside(false);


        addmoneynewtoolbar = (Toolbar)findViewById(R.id.addmoneynewtoolbar);
        setSupportActionBar(addmoneynewtoolbar);
        // getSupportActionBar() is only non-null once setSupportActionBar has run on the line
        // above.
        getSupportActionBar().setTitle("Add Money");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        //database init
        database = FirebaseDatabase.getInstance();
        paymentdb = database.getReference("Payments");
        // keepSynced keeps the local copy of the whole Payments tree current, so the single-value
        // reads in startTrasaction can be answered from fresh local data.
        paymentdb.keepSynced(true);

        // Uses the current uid as the child key, so a user must already be signed in when this
        // screen opens.
        walletdb = database.getReference("Wallet").child(FirebaseAuth.getInstance().getUid());
        walletdb.keepSynced(true);

        historybd = database.getReference("MyHistory").child(FirebaseAuth.getInstance().getUid());
        historybd.keepSynced(true);

        requestdb = database.getReference("AmountRequest");
        requestdb.keepSynced(true);

        // One node holding the receiving number for each method, read by loadPaymentNumber.
        paymentnumberdb = database.getReference("PaymentInstruction/01");

        //view init
        bkashtxn = (TextInputEditText)findViewById(R.id.bkash_txn_id);
        bkashamount = (TextInputEditText)findViewById(R.id.bkash_amount_new);

        nagadtxn = (TextInputEditText)findViewById(R.id.nagad_txn_id);
        nagadamount = (TextInputEditText)findViewById(R.id.nagad_amount_new);

        rockettxn = (TextInputEditText)findViewById(R.id.rocket_txn_id);
        rocketamount = (TextInputEditText)findViewById(R.id.rocket_amount_new);

        //Card find ID init
        bkash_method = findViewById(R.id.add_card_1);
        rocket_method = findViewById(R.id.add_card_2);
        nagad_method = findViewById(R.id.add_card_3);

        //secondary layout

        bkashlayout = findViewById(R.id.bkash_pay);
        nagadlayout = findViewById(R.id.nagad_pay);
        rocketlayout = findViewById(R.id.rocket_pay);

        //verify button
        bkash_verify = findViewById(R.id.verify_bkash);
        nagad_verify = findViewById(R.id.verify_nagad);
        rocket_verify = findViewById(R.id.verify_rocket);

        //payment number

        bkashpaymentnumber = findViewById(R.id.bkash_payment_number);
        nagadpaymentnumber = findViewById(R.id.nagad_payment_number);
        rocketpaymentnumber = findViewById(R.id.rocket_payment_Number);

        //copy number

        copy_bkash = findViewById(R.id.copy_bkash);
        copy_nagad = findViewById(R.id.copy_nagad);
        copy_rocket = findViewById(R.id.copy_rocket);

        // Falls back to 2 when the launching intent carries no such extra.
        final int instanceId = getIntent().getIntExtra("instanceId", 2);
        handler = new Handler();
        random = new Random(instanceId);


        // Each copy button puts whatever text its number view holds at that moment on the
        // clipboard; before loadPaymentNumber's first callback that is the layout's initial text.
        copy_bkash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = bkashpaymentnumber.getText().toString();
                clipData = ClipData.newPlainText("text",text);
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(AddMoneyNewActivity.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });

        copy_nagad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = nagadpaymentnumber.getText().toString();
                clipData = ClipData.newPlainText("text",text);
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(AddMoneyNewActivity.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });

        copy_rocket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = rocketpaymentnumber.getText().toString();
                clipData = ClipData.newPlainText("text",text);
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(AddMoneyNewActivity.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });

        //request details

        c = Calendar.getInstance();
        dateformat = new SimpleDateFormat("dd-MMM-yyyy");               //formating Date
        time = new SimpleDateFormat("hh:mm:ss aa");

        timeformat= time.format(c.getTime());

        datetime = dateformat.format(c.getTime());                  //date of the request


        // Both reads are asynchronous: the payment numbers keep updating while the listener is
        // attached, and the serial is fetched only once.
        loadPaymentNumber();
        serialupdate();

        bkash_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown at once, so the user sees progress during the artificial
                // delay too.
                myProgressAdd.show();
                // Disabling the button stops further taps from posting more runnables during the
                // wait.
                bkash_verify.setEnabled(false);
                // nextInt(2) yields 0 or 1, so the delay is (0+1)*1000 = 1000 ms or (1+1)*1000 =
                // 2000 ms.
                final int delay = (((random.nextInt(2))+1)*1000);                     //delay of 1 or 2 seconds before verifying
                Log.d("AddMoneyTag", String.valueOf(delay));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTrasaction("Bkash");
                        // Re-enabled as soon as startTrasaction returns, which happens before the
                        // database callbacks run, because those are delivered later.
                        bkash_verify.setEnabled(true);
                    }
                },delay);
            }
        });

        // Same delayed flow as the bKash button, passing the "Nagad" key so startTrasaction reads
        // the Nagad fields.
        nagad_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myProgressAdd.show();
                nagad_verify.setEnabled(false);
                final int delay = (((random.nextInt(2))+1)*1000);                     //delay of 1 or 2 seconds before verifying
                Log.d("AddMoneyTag", String.valueOf(delay));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTrasaction("Nagad");
                        nagad_verify.setEnabled(true);
                    }
                },delay);
            }
        });

        // Same delayed flow again with the "Rocket" key.
        rocket_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myProgressAdd.show();
                rocket_verify.setEnabled(false);
                final int delay = (((random.nextInt(2))+1)*1000);                     //delay of 1 or 2 seconds before verifying
                Log.d("AddMoneyTag", String.valueOf(delay));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTrasaction("Rocket");
                        rocket_verify.setEnabled(true);
                    }
                },delay);
            }
        });


        // Each card toggles its own checked state and clears the other two, but it always shows
        // its own panel; tapping the bKash card twice leaves it unchecked with the bKash panel
        // still visible.
        bkash_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                bkash_method.setChecked(!bkash_method.isChecked());
                rocket_method.setChecked(false);                      //Other
                nagad_method.setChecked(false);
                rocketlayout.setVisibility(View.GONE);
                nagadlayout.setVisibility(View.GONE);
                bkashlayout.setVisibility(View.VISIBLE);

            }
        });

        rocket_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rocket_method.setChecked(!rocket_method.isChecked());
                bkash_method.setChecked(false);                      //Other
                nagad_method.setChecked(false);
                rocketlayout.setVisibility(View.VISIBLE);
                nagadlayout.setVisibility(View.GONE);
                bkashlayout.setVisibility(View.GONE);

            }
        });

        nagad_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nagad_method.setChecked(!nagad_method.isChecked());
                rocket_method.setChecked(false);                      //Other
                bkash_method.setChecked(false);
                rocketlayout.setVisibility(View.GONE);
                nagadlayout.setVisibility(View.VISIBLE);
                bkashlayout.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Reads Players/<uid> once and copies the user's serial into order_serial for the claim
     * records.
     */
    private void serialupdate() {

        FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the node is missing, order_serial keeps its value of 0.
                if (snapshot.exists()){
                    User user = snapshot.getValue(User.class);
                    order_serial = user.getSerial();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //All method here

    private void startNewTrancstaion(final String methode){

        if (methode.equals("Bkash")){
            if (!bkashtxn.getText().toString().isEmpty() && !bkashamount.getText().toString().isEmpty()){
                String txnId = bkashtxn.getText().toString();
                Integer amount = Integer.parseInt(bkashamount.getText().toString());
            }
        }
    }

    /**
     * The three branches follow identical steps and differ only in the input fields they read and
     * the Payments child key; verify buttons pass only "Bkash", "Nagad" or "Rocket".
     */
    private void startTrasaction(final String methode) {


        if (methode.equals("Bkash")){
            // Both the id and the amount must be non-empty; otherwise the else branch at the end
            // asks the user to fill them and closes the dialog.
            if (!bkashtxn.getText().toString().isEmpty() && !bkashamount.getText().toString().isEmpty()){
                final String txnId = bkashtxn.getText().toString();
                // The id becomes a database key and the amount a whole number of taka
                if (txnId.matches(".*[.#$\\[\\]/].*") || !bkashamount.getText().toString().matches("\\d{1,9}")){
                    // Example: the id "AB.12" is rejected because of the dot, and the amount
                    // "1000000000" fails at ten digits; so parseInt below only sees values up to
                    // 999999999, which fit in an int, and never sees a sign, blank or decimal
                    // point.
                    myProgressAdd.dismiss();
                    Toast.makeText(this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Leading zeros are allowed by the pattern, so "0500" parses to 500.
                final int amount = Integer.parseInt(bkashamount.getText().toString());



                //look up the submitted transaction
                paymentdb.child("Bkash").child(txnId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // A payment with no node under this method and id gets the same message as
                        // a wrong amount.
                        if (snapshot.exists()){
                            Log.d("AddMoneyTag","Data is Available");
                            try {
                                // The snapshot is mapped onto PaymentClass, and its amount and
                                // claimed fields drive every check below.
                                PaymentClass paymentClass = snapshot.getValue(PaymentClass.class);
                                // A payment already marked 1 is turned away before its amount is
                                // compared.
                                if (paymentClass.getClaimed() == 1){
                                    myProgressAdd.dismiss();
                                    Toast.makeText(AddMoneyNewActivity.this, "আপনার টাকাটা ভেরিফিকেশন এর জন্য অপেক্ষামান অথবা আগেই অ্যাড হয়ে গেছে", Toast.LENGTH_SHORT).show();
                                }else{
                                    // The stored amount is used for the comparison and for the
                                    // record written later.
                                    final Integer playeramount = paymentClass.getAmount();
                                    final Integer claimed = paymentClass.getClaimed();

                                    // playeramount is an Integer and amount an int, so == unboxes
                                    // and compares values: a stored 500 matches a typed "500" or
                                    // "0500". A claimed value other than 0 or 1 also falls to the
                                    // wrong-details message.
                                    if ( playeramount==amount && claimed == 0 ){                    //Chechling for the first time ase ki na
                                        Log.d("AddMoneyTag","True");
                                        // Claimed in a transaction, so two requests for one payment can't both pass
                                        paymentdb.child("Bkash").child(txnId).child("claimed").runTransaction(new Transaction.Handler() {
                                            // The read above is only a snapshot, so claim()
                                            // re-checks the flag against the value the server
                                            // holds and sets it to 1 only if it is still 0.
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                return claim(currentData);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                if (committed && currentData.exists()){                      //move the transaction details in the history and requesthistory

                                                    // The record is built only after the claim is
                                                    // committed, so a payment never gets history or
                                                    // request entries without its flag set to 1.
                                                    final TransactionHistory_Class transactionHistory_class = new TransactionHistory_Class();
                                                    transactionHistory_class.setTransactionamount(String.valueOf(playeramount));
                                                    transactionHistory_class.setTransactionDate(datetime);
                                                    transactionHistory_class.setTransactionTime(timeformat);
                                                    transactionHistory_class.setTransactionid(txnId);
                                                    transactionHistory_class.setTransactionStatus("pending");
                                                    // The uid is read again here rather than reusing the
                                                    // one captured for historybd; both come from the
                                                    // same signed-in user.
                                                    transactionHistory_class.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                    transactionHistory_class.setSerial(order_serial+1);

                                                    // Both writes are keyed by txnId, and neither is
                                                    // awaited before the success screen appears.
                                                    historybd.child(txnId).setValue(transactionHistory_class);
                                                    requestdb.child(txnId).setValue(transactionHistory_class);

                                                    // The success screen is added on top of
                                                    // android.R.id.content, the activity's root view,
                                                    // and pushed on the back stack, so Back removes it
                                                    // instead of closing the activity.
                                                    FragmentManager fragmentManager=getSupportFragmentManager();
                                                    SuccessFragment successFragment=new SuccessFragment();
                                                    Bundle bundle=new Bundle();

                                                    // The fragment receives the stored amount, the
                                                    // shared date and time strings and the id under the
                                                    // keys amount, date, time and txn.
                                                    bundle.putString("amount", String.valueOf(playeramount));
                                                    bundle.putString("date", datetime);
                                                    bundle.putString("time", timeformat);
                                                    bundle.putString("txn", txnId);
                                                    successFragment.setArguments(bundle);
                                                    FragmentTransaction transaction=fragmentManager.beginTransaction();
                                                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                    transaction.add(android.R.id.content,successFragment).addToBackStack(null).commit();


                                                    // Shown with the success screen, then the dialog
                                                    // closes.
                                                    Toast.makeText(AddMoneyNewActivity.this, "৫ মিনিট অপেক্ষা করুন", Toast.LENGTH_SHORT).show();
                                                    myProgressAdd.dismiss();

                                                }else{
                                                    // Reached when claim() aborted because the flag was
                                                    // already nonzero on the server, for example when
                                                    // another request claimed the same payment between
                                                    // the read and the transaction.
                                                    myProgressAdd.dismiss();
                                                    Toast.makeText(AddMoneyNewActivity.this, "আপনার টাকাটা ভেরিফিকেশন এর জন্য অপেক্ষামান অথবা আগেই অ্যাড হয়ে গেছে", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }else{
                                        // The stored amount differs from the typed one, so the
                                        // payment stays unclaimed and can be tried again.
                                        myProgressAdd.dismiss();
                                        Toast.makeText(AddMoneyNewActivity.this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();
                                    }


                                }
                            }catch (Exception exception){

                            }

                        }
                        else {
                            myProgressAdd.dismiss();
                            // Same message as a wrong amount, so the user cannot tell a missing id
                            // from a mismatched amount.
                            Toast.makeText(AddMoneyNewActivity.this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }else{
                Toast.makeText(this, "Fill all the details", Toast.LENGTH_SHORT).show();
                myProgressAdd.dismiss();
            }
        }else if (methode.equals("Nagad")){


            // Mirrors the "Bkash" branch step by step, reading the Nagad inputs and the
            // Payments/Nagad subtree.
            if (!nagadtxn.getText().toString().isEmpty() && !nagadamount.getText().toString().isEmpty()){
                final String txnId = nagadtxn.getText().toString();
                // The id becomes a database key and the amount a whole number of taka
                if (txnId.matches(".*[.#$\\[\\]/].*") || !nagadamount.getText().toString().matches("\\d{1,9}")){
                    // Same key-character and 1–9 digit checks as the bKash branch, applied to the
                    // Nagad fields.
                    myProgressAdd.dismiss();
                    Toast.makeText(this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();
                    return;
                }
                final int amount = Integer.parseInt(nagadamount.getText().toString());

                //look up the submitted transaction
                paymentdb.child("Nagad").child(txnId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()){
                            try {
                                PaymentClass paymentClass = snapshot.getValue(PaymentClass.class);
                                if (paymentClass.getClaimed() == 1){
                                    myProgressAdd.dismiss();
                                    Toast.makeText(AddMoneyNewActivity.this, "আপনার টাকাটা ভেরিফিকেশন এর জন্য অপেক্ষামান অথবা আগেই অ্যাড হয়ে গেছে", Toast.LENGTH_SHORT).show();
                                }else{
                                    final Integer playeramount = paymentClass.getAmount();
                                    final Integer claimed = paymentClass.getClaimed();

                                    // Compared by value through unboxing, exactly as in the bKash
                                    // branch.
                                    if ( playeramount==amount && claimed == 0 ){                    //Chechling for the first time ase ki na

                                        // Claimed in a transaction, so two requests for one payment can't both pass
                                        paymentdb.child("Nagad").child(txnId).child("claimed").runTransaction(new Transaction.Handler() {
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                return claim(currentData);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                // Only a committed claim writes the pending record
                                                // and opens the success screen.
                                                if (committed && currentData.exists()){                      //move the transaction details in the history and requesthistory

                                                    final TransactionHistory_Class transactionHistory_class = new TransactionHistory_Class();
                                                    transactionHistory_class.setTransactionamount(String.valueOf(playeramount));
                                                    transactionHistory_class.setTransactionDate(datetime);
                                                    transactionHistory_class.setTransactionTime(timeformat);
                                                    transactionHistory_class.setTransactionid(txnId);
                                                    transactionHistory_class.setTransactionStatus("pending");
                                                    transactionHistory_class.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                    // Serial is order_serial + 1, or 1 if the Players
                                                    // read has not returned yet.
                                                    transactionHistory_class.setSerial(order_serial+1);

                                                    historybd.child(txnId).setValue(transactionHistory_class);
                                                    requestdb.child(txnId).setValue(transactionHistory_class);

                                                    FragmentManager fragmentManager=getSupportFragmentManager();
                                                    SuccessFragment successFragment=new SuccessFragment();
                                                    Bundle bundle=new Bundle();

                                                    bundle.putString("amount", String.valueOf(playeramount));
                                                    bundle.putString("date", datetime);
                                                    bundle.putString("time", timeformat);
                                                    bundle.putString("txn", txnId);
                                                    successFragment.setArguments(bundle);
                                                    FragmentTransaction transaction=fragmentManager.beginTransaction();
                                                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                    // Added over the root view and put on the back
                                                    // stack, as in the other branches.
                                                    transaction.add(android.R.id.content,successFragment).addToBackStack(null).commit();


                                                    Toast.makeText(AddMoneyNewActivity.this, "৫ মিনিট অপেক্ষা করুন", Toast.LENGTH_SHORT).show();
                                                    myProgressAdd.dismiss();

                                                }else{
                                                    // Covers a claim that aborted because the flag was
                                                    // no longer 0 on the server.
                                                    myProgressAdd.dismiss();
                                                    Toast.makeText(AddMoneyNewActivity.this, "আপনার টাকাটা ভেরিফিকেশন এর জন্য অপেক্ষামান অথবা আগেই অ্যাড হয়ে গেছে", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }else{
                                        myProgressAdd.dismiss();
                                        Toast.makeText(AddMoneyNewActivity.this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();
                                    }


                                }
                            }catch (Exception exception){

                            }

                        }
                        else {
                            myProgressAdd.dismiss();
                            Toast.makeText(AddMoneyNewActivity.this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }else{
                Toast.makeText(this, "Fill all the details", Toast.LENGTH_SHORT).show();
                myProgressAdd.dismiss();
            }

        }else if (methode.equals("Rocket")){


            // Mirrors the "Bkash" branch again, reading the Rocket inputs and the Payments/Rocket
            // subtree.
            if (!rockettxn.getText().toString().isEmpty() && !rocketamount.getText().toString().isEmpty()){
                final String txnId = rockettxn.getText().toString();
                // The id becomes a database key and the amount a whole number of taka
                if (txnId.matches(".*[.#$\\[\\]/].*") || !rocketamount.getText().toString().matches("\\d{1,9}")){
                    // Same key-character and digit-count checks, applied to the Rocket fields.
                    myProgressAdd.dismiss();
                    Toast.makeText(this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();
                    return;
                }
                final int amount = Integer.parseInt(rocketamount.getText().toString());

                //look up the submitted transaction
                paymentdb.child("Rocket").child(txnId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()){
                            try {
                                PaymentClass paymentClass = snapshot.getValue(PaymentClass.class);
                                if (paymentClass.getClaimed() == 1){
                                    myProgressAdd.dismiss();
                                    Toast.makeText(AddMoneyNewActivity.this, "আপনার টাকাটা ভেরিফিকেশন এর জন্য অপেক্ষামান অথবা আগেই অ্যাড হয়ে গেছে", Toast.LENGTH_SHORT).show();
                                }else{
                                    final Integer playeramount = paymentClass.getAmount();
                                    final Integer claimed = paymentClass.getClaimed();

                                    // A stored 300 matches a typed "300" and fails against "30".
                                    if ( playeramount==amount && claimed == 0 ){                    //Chechling for the first time ase ki na

                                        // Claimed in a transaction, so two requests for one payment can't both pass
                                        paymentdb.child("Rocket").child(txnId).child("claimed").runTransaction(new Transaction.Handler() {
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                return claim(currentData);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                // Commit means claim() changed this payment's flag
                                                // from 0 to 1 on the server.
                                                if (committed && currentData.exists()){                      //move the transaction details in the history and requesthistory

                                                    final TransactionHistory_Class transactionHistory_class = new TransactionHistory_Class();
                                                    transactionHistory_class.setTransactionamount(String.valueOf(playeramount));
                                                    transactionHistory_class.setTransactionDate(datetime);
                                                    transactionHistory_class.setTransactionTime(timeformat);
                                                    transactionHistory_class.setTransactionid(txnId);
                                                    transactionHistory_class.setTransactionStatus("pending");
                                                    transactionHistory_class.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                    transactionHistory_class.setSerial(order_serial+1);

                                                    historybd.child(txnId).setValue(transactionHistory_class);
                                                    // The request copy under AmountRequest has the same
                                                    // content and key as the user's history copy.
                                                    requestdb.child(txnId).setValue(transactionHistory_class);

                                                    FragmentManager fragmentManager=getSupportFragmentManager();
                                                    SuccessFragment successFragment=new SuccessFragment();
                                                    Bundle bundle=new Bundle();

                                                    bundle.putString("amount", String.valueOf(playeramount));
                                                    bundle.putString("date", datetime);
                                                    bundle.putString("time", timeformat);
                                                    bundle.putString("txn", txnId);
                                                    successFragment.setArguments(bundle);
                                                    FragmentTransaction transaction=fragmentManager.beginTransaction();
                                                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                    // Back removes this fragment and returns to the
                                                    // input panels.
                                                    transaction.add(android.R.id.content,successFragment).addToBackStack(null).commit();


                                                    Toast.makeText(AddMoneyNewActivity.this, "৫ মিনিট অপেক্ষা করুন", Toast.LENGTH_SHORT).show();
                                                    myProgressAdd.dismiss();

                                                }else{
                                                    myProgressAdd.dismiss();
                                                    // Same message as an already-claimed payment found
                                                    // by the first read.
                                                    Toast.makeText(AddMoneyNewActivity.this, "আপনার টাকাটা ভেরিফিকেশন এর জন্য অপেক্ষামান অথবা আগেই অ্যাড হয়ে গেছে", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }else{
                                        myProgressAdd.dismiss();
                                        Toast.makeText(AddMoneyNewActivity.this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();
                                    }


                                }
                            }catch (Exception exception){

                            }

                        }
                        else {
                            myProgressAdd.dismiss();
                            Toast.makeText(AddMoneyNewActivity.this, "ভুল ট্রানজেকশন নাম্বার অথবা টাকার পরিমাণ দিয়েছেন ", Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }else{
                Toast.makeText(this, "Fill all the details", Toast.LENGTH_SHORT).show();
                myProgressAdd.dismiss();
            }

        }

    }


    // Marks a payment claimed if nobody has claimed it yet
    private Transaction.Result claim(MutableData currentData) {
        // Null when no value is available locally yet, whether or not the server holds one.
        Integer claimedNow = currentData.getValue(Integer.class);
        if (claimedNow == null) {
            //not read yet: the database runs the transaction again with the payment
            return Transaction.success(currentData);
        }
        // Any nonzero value aborts, so a payment already at 1 is never claimed twice.
        if (claimedNow != 0) {
            return Transaction.abort();
        }
        // The server keeps this only if its current value matched what this run saw; if not, the
        // database runs the handler again with the server value.
        currentData.setValue(1);
        return Transaction.success(currentData);
    }

    private void checkingInternet() {
    }


    /**
     * A persistent listener, so each change to PaymentInstruction/01 re-sets all three receiving
     * numbers while it is attached; a missing node leaves the texts as they are.
     */
    private void loadPaymentNumber() {
        paymentnumberdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                   if (snapshot.exists()){
                       // Each method's number is copied into its text view, which the matching
                       // copy button reads.
                       PaymentInstruction paymentInstruction = snapshot.getValue(PaymentInstruction.class);

                       bkashpaymentnumber.setText(paymentInstruction.getBkashnumber());
                       rocketpaymentnumber.setText(paymentInstruction.getRocketnumber());
                       nagadpaymentnumber.setText(paymentInstruction.getNagadnumber());
                   }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    /**
     * Runs on every start, including a return from another screen, so the bKash card's checked
     * state flips each time: checked after the first start, unchecked after the next, while the
     * bKash panel is shown and the other two are hidden both times.
     */
    @Override
    protected void onStart() {

        bkash_method.setChecked(!bkash_method.isChecked());
        rocket_method.setChecked(false);                      //Other
        nagad_method.setChecked(false);
        rocketlayout.setVisibility(View.GONE);
        nagadlayout.setVisibility(View.GONE);
        bkashlayout.setVisibility(View.VISIBLE);

        // The card and panel state is set before the superclass start runs.
        super.onStart();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; tapping it finishes this screen.
        if (item.getItemId()==android.R.id.home){
            finish();
        }else{
            // Any other menu item just shows its title in a toast; both branches then pass on to
            // the superclass.
            Toast.makeText(getApplicationContext(),item.getTitle(),Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
