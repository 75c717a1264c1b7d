/*
 * Runs a checkout screen where the signed-in user buys an in-game top-up (UC or diamonds) or a
 * gift item and pays from their wallet. onCreate reads the product key and product type from the
 * intent, binds the views and database references, and then calls loadpurchasedetails. That method
 * reads the product record under UCDB, shows its title and price, and wires the pay button to call
 * checkcondition with the price from the record. checkcondition checks the form, reads the wallet
 * once and, if the money suffices, shows a confirmation dialog; confirming charges the wallet
 * through charge inside a database transaction. Only after that transaction commits is the order
 * written under UCRequest and under the user's Orders node, the admin device notified through the
 * FCM client, and the screen closed.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import java.util.UUID;

import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Model.MyResponse;
import play.team.khelaghor.khelotour.Model.Notification;
import play.team.khelaghor.khelotour.Model.Sender;
import play.team.khelaghor.khelotour.Model.TokenID;
import play.team.khelaghor.khelotour.Model.UCModel;
import play.team.khelaghor.khelotour.Model.UC_Order_Class;
import play.team.khelaghor.khelotour.Model.Wallet_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.Remote.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity's state lives in fields that several asynchronous callbacks share. onCreate fills
 * the intent values, views and database references. The loaders then update the views and the pay
 * button. The click and dialog callbacks read the same fields later, when they build and save an
 * order.
 */
public class ConfirmOrder extends AppCompatActivity {

    /**
     * Copied from intent extras in onCreate. orderid is the product key under UCDB/PUBG,
     * UCDB/Diamonds or UCDB/Gift, and type selects which of those three is read. ProductName and
     * SellingPrice are copied into each order record. The amount taken from the wallet is the
     * catalog price, not SellingPrice.
     */
    String orderid = "", SellingPrice = "", ProductName = "", type = "";
    /**
     * The loaders replace this button's label, enabled state, background color and click listener,
     * depending on stock and, for UC, on the wallet balance.
     */
    Button uc_order_btn;
    RelativeLayout confirm_layout;
    /**
     * Shown while the product record loads and dismissed by the loader that fills in the summary.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;
    /**
     * Player ID, repeated player ID and in-game username inputs. checkcondition requires the two
     * ID fields to be equal before it opens the confirmation dialog.
     */
    EditText uc_pubgid, uc_pubgid_confirm, uc_pubgusername;
    /**
     * Labels for those inputs. The diamond branch relabels them and the gift branch hides them
     * together with the inputs.
     */
    TextView pubg_id_view, confirm_pubg_view, pubg_username_textview;
    /**
     * totaluc and totaluc_amount show the product summary and the payable amount once the catalog
     * record has loaded.
     */
    TextView totaluc, totaluc_amount, bkash_number, rocket_number;
    /**
     * Retrofit interface obtained from Common.getFCMClient. Every successful order uses it to send
     * one notification to the admin token.
     */
    ApiService apiService;
    /**
     * ucconfirmdb is the catalog root and ucrequestdata the UCRequest node that receives every
     * order. playerdb is the signed-in user's own Orders node, walletdb the user's wallet node,
     * and tokendb the stored admin token.
     */
    DatabaseReference ucconfirmdb, ucrequestdata, paymentInstruction, playerdb, walletdb, tokendb;


    /**
     * Sets up the toolbar, extras, database references and views, shows the progress dialog, and
     * then starts the product load. The order of these steps matters because the loader's
     * callbacks touch everything assigned before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        // All setup, including the loader call, sits inside this check. Without an intent, the
        // fields keep their defaults and nothing is loaded.
        if (getIntent() != null) {
            toolbar = (Toolbar) findViewById(R.id.uctoolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar returns the bar built from the toolbar that was installed on the
            // line above, so setSupportActionBar must come first.
            getSupportActionBar().setTitle("Checkout");
            // The up arrow this enables reaches onOptionsItemSelected as android.R.id.home, which
            // closes the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // getStringExtra returns null for a missing extra. type in particular must be present,
            // because loadpurchasedetails and checkcondition call type.equals on it.
            orderid = getIntent().getStringExtra("ORDERID");
            SellingPrice = getIntent().getStringExtra("SellingPrice");
            ProductName = getIntent().getStringExtra("ProductName");
            type = getIntent().getStringExtra("type");

            ucconfirmdb = FirebaseDatabase.getInstance().getReference("UCDB");
            ucrequestdata = FirebaseDatabase.getInstance().getReference("UCRequest");
            // The per-user Orders and Wallet references use the current user's UID.
            // FirebaseAuth.getCurrentUser returns null when nobody is signed in, so this screen
            // expects a signed-in user.
            playerdb = FirebaseDatabase.getInstance().getReference("Orders").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            // Points at a fixed child of PaymentInstruction and keeps the reference in a field.
            paymentInstruction = FirebaseDatabase.getInstance().getReference("PaymentInstruction").child("02");
            // The loader and checkcondition both read this wallet node, and charge runs its
            // transaction on it. Its balance and withdrawableamount values are strings holding
            // whole numbers.
            walletdb = FirebaseDatabase.getInstance().getReference("Wallet").child(FirebaseAuth.getInstance().getCurrentUser().getUid());


            // Root layout of the checkout form, bound here with the other views.
            confirm_layout = (RelativeLayout) findViewById(R.id.confirm_layout);

            uc_pubgid = (EditText) findViewById(R.id.uc_pubgid);
            uc_pubgid_confirm = (EditText) findViewById(R.id.uc_confirm_pubg_id);
            uc_pubgusername = (EditText) findViewById(R.id.uc_pubg_username);
            uc_order_btn = (Button) findViewById(R.id.confrim_order_uc);
            totaluc = (TextView) findViewById(R.id.totaluc);
            totaluc_amount = (TextView) findViewById(R.id.total_uc_amount);
            bkash_number = (TextView) findViewById(R.id.bkashNumber);
            rocket_number = (TextView) findViewById(R.id.rocketNumber);

            // Created and shown before any database read starts, so the user sees a waiting state
            // until a loader has filled the summary.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            // Outside touches do not close the dialog, so it stays over the form until a loader
            // dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            pubg_id_view = (TextView) findViewById(R.id.pubg_id_text_view);
            confirm_pubg_view = (TextView) findViewById(R.id.confirm_pubg_id_view);
            pubg_username_textview = (TextView) findViewById(R.id.pubg_username_view);

            //firebase cloud messaging
            apiService = Common.getFCMClient();
            // A fixed node that holds the admin device token. Each successful order reads it once,
            // after the order has been written.
            tokendb = FirebaseDatabase.getInstance().getReference("TokenAdmin").child("token1");
            // keepSynced keeps a synced local copy of the token node, so the read after an order
            // can be answered from the device cache.
            tokendb.keepSynced(true);
            // Called last, after every view and reference above is assigned, because its callbacks
            // write to those views and its click listeners use those references.
            loadpurchasedetails();
        }


    }

    /**
     * Reads the record for orderid under the catalog branch that matches type: PUBG for "UC",
     * Diamonds for "diamond", Gift for "gift". When the record's stock field is the string "true",
     * it fills the summary and wires the pay button to checkcondition with uc_selling parsed as an
     * int. Otherwise it greys out and disables the button and labels it out of stock. A type other
     * than those three strings matches no branch and loads nothing.
     */
    private void loadpurchasedetails() {
        if (type.equals("UC")) {
            // A single read, so later catalog changes do not update this screen. The diamond and
            // gift branches below keep their listeners attached instead.
            ucconfirmdb.child("PUBG").child(orderid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        // getValue returns null when no record exists under the key. The getter
                        // call that follows then throws, and the catch prints the stack trace and
                        // leaves the screen unchanged.
                        UCModel ucModel = snapshot.getValue(UCModel.class);
                        // Stock is stored as text, and only the exact string "true" counts as in
                        // stock. Any other text takes the out-of-stock branch, and a null value
                        // throws into the catch.
                        if (ucModel.getUc_stock().equals("true")) {
                            totaluc.setText("Total UC: " + ucModel.getUc_title());
                            totaluc_amount.setText("Payable amount: ৳" + ucModel.getUc_selling());
                            uc_order_btn.setText("Pay ৳" + ucModel.getUc_selling());


                            // A second single read, of the wallet, decides how the button looks
                            // before anything is clicked. It completes after this callback
                            // returns, so it runs after the checkcondition listener set further
                            // down.
                            walletdb.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    // The wallet node is mapped onto Wallet_Class, whose two
                                    // string fields are parsed just below.
                                    Wallet_Class walletClass = snapshot.getValue(Wallet_Class.class);
                                    int totalbalance;

                                    // The two wallet parts are summed because charge can split a
                                    // price across them. For example, a balance of "40" and a
                                    // withdrawableamount of "70" give 110, which covers a price of
                                    // 100 although neither part does on its own.
                                    totalbalance = Integer.parseInt(walletClass.getBalance())
                                            + Integer.parseInt(walletClass.getWithdrawableamount());

                                    // Enough money: the button is enabled, the checkcondition
                                    // listener set below stays in place, and the progress dialog
                                    // closes.
                                    if (totalbalance >= Integer.parseInt(ucModel.getUc_selling())) {
                                        uc_order_btn.setEnabled(true);
                                        progressDialog.dismiss();
                                    } else if (totalbalance < Integer.parseInt(ucModel.getUc_selling())) {
                                        // Low balance turns the pay button into a red shortcut to
                                        // the wallet screen.
                                        uc_order_btn.setText("Low Balance Add Money");
                                        uc_order_btn.setBackgroundColor(getResources().getColor(R.color.red_600));
                                        progressDialog.dismiss();
                                        // This listener replaces the checkcondition one. The
                                        // wallet callback fires after that listener was attached,
                                        // so with a low balance a click opens MyWallet instead of
                                        // starting checkout.
                                        uc_order_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Opens MyWallet on top of this screen. The checkout
                                                // stays on the back stack, but its button keeps this
                                                // listener until the screen is created again.
                                                Intent mIntent = new Intent(ConfirmOrder.this, MyWallet.class);
                                                startActivity(mIntent);
                                            }
                                        });
                                    }

                                }

                                // A cancelled wallet read leaves the button with its
                                // checkcondition listener and the progress dialog still showing.
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                            // Attached synchronously inside the catalog callback, before the
                            // wallet callback above can arrive. The balance check may therefore
                            // still replace it.
                            uc_order_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    // The price is parsed from the loaded record on every click. A
                                    // non-numeric uc_selling throws at click time, outside the
                                    // catch around the loader.
                                    checkcondition(Integer.parseInt(ucModel.getUc_selling()));
                                }
                            });


                        } else {
                            // Out of stock: the button is disabled and greyed, so no click
                            // listener is needed in this branch.
                            uc_order_btn.setText("Out of Stock");
                            uc_order_btn.setEnabled(false);
                            uc_order_btn.setBackgroundColor(getResources().getColor(R.color.grey_60));
                        }
                    } catch (Exception e) {
                        // Catches exceptions from the synchronous part of this callback only, such
                        // as a null record or null stock value. Exceptions inside click listeners
                        // or the nested wallet callback are not caught here.
                        e.printStackTrace();
                    }
                }

                // A cancelled catalog read changes nothing on screen.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        } else if (type.equals("diamond")) {
            // Diamond orders reuse the same three inputs and labels, relabelled for FreeFire.
            // checkcondition's diamond branch then reads them exactly like the UC fields.
            pubg_id_view.setText("Enter FreeFire ID");
            uc_pubgid.setHint("FreeFire ID");

            confirm_pubg_view.setText("Confirm FreeFire ID");
            uc_pubgid_confirm.setHint("Confirm FreeFire ID");

            pubg_username_textview.setText("FreeFire Username");
            uc_pubgusername.setHint("FreeFire Username");

            // addValueEventListener stays attached, so every change to this record runs the
            // callback again. The summary is refreshed, the click listener is replaced with one
            // that uses the new price, and a switch to out of stock disables the button.
            ucconfirmdb.child("Diamonds").child(orderid).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        // As in the UC branch, a missing record yields null and the getter call
                        // below throws into the catch.
                        UCModel ucModel = snapshot.getValue(UCModel.class);
                        // The same string test for stock as in the UC branch: only "true" shows
                        // the pay button.
                        if (ucModel.getUc_stock().equals("true")) {
                            totaluc.setText("Total Diamond: " + ucModel.getUc_title());
                            totaluc_amount.setText("Payable amount: ৳" + ucModel.getUc_selling());
                            uc_order_btn.setText("Pay ৳" + ucModel.getUc_selling());
                            // No wallet read happens here. The button stays enabled whatever the
                            // balance, and checkcondition performs the money test when it is
                            // clicked.
                            progressDialog.dismiss();

                            uc_order_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Parsed at click time from the record captured in this
                                    // callback run. After a catalog update the newer listener
                                    // replaces this one, so the latest price is used.
                                    checkcondition(Integer.parseInt(ucModel.getUc_selling()));
                                }
                            });
                        } else {
                            // Disables the button when the listed item goes out of stock. Because
                            // the listener stays attached, a later change back to "true" runs the
                            // in-stock branch again and installs a new click listener, but the
                            // button itself is not re-enabled.
                            uc_order_btn.setText("Out of Stock");
                            uc_order_btn.setEnabled(false);
                            uc_order_btn.setBackgroundColor(getResources().getColor(R.color.grey_60));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        } else if (type.equals("gift")) {
            // Gift orders need no player details, so all six input and label views are hidden.
            // checkcondition's gift branch skips the empty-field test to match.
            pubg_username_textview.setVisibility(View.GONE);
            pubg_id_view.setVisibility(View.GONE);
            uc_pubgusername.setVisibility(View.GONE);
            confirm_pubg_view.setVisibility(View.GONE);
            uc_pubgid_confirm.setVisibility(View.GONE);
            uc_pubgid.setVisibility(View.GONE);


            // A persistent listener, as in the diamond branch, so catalog edits to this gift
            // record refresh the summary and the click listener.
            ucconfirmdb.child("Gift").child(orderid).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    try {
                        UCModel ucModel = snapshot.getValue(UCModel.class);
                        if (ucModel.getUc_stock().equals("true")) {

                            // The gift title is shown without a prefix, and the pay button keeps
                            // the label it has in the layout.
                            totaluc.setText(ucModel.getUc_title());
                            totaluc_amount.setText("Payable amount: ৳" + ucModel.getUc_selling());
                            // No wallet read happens on load for gifts either. The balance test
                            // runs in checkcondition on click.
                            progressDialog.dismiss();

                            // Replaced on each catalog update, so the click always uses the price
                            // from the most recent record.
                            uc_order_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    // A non-numeric uc_selling throws when the user clicks, since
                                    // this runs outside the loader's try block.
                                    checkcondition(Integer.parseInt(ucModel.getUc_selling()));


                                }
                            });
                        } else {
                            // Out-of-stock display, the same as in the other two branches.
                            uc_order_btn.setText("Out of Stock");
                            uc_order_btn.setEnabled(false);
                            uc_order_btn.setBackgroundColor(getResources().getColor(R.color.grey_60));
                        }
                    } catch (Exception e) {
                        // Prints failures from the synchronous part of this callback, such as a
                        // missing record.
                        e.printStackTrace();
                    }
                }

                // A cancelled catalog read leaves the form and the progress dialog as they were.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }

    }

    /**
     * Runs on each pay click with the catalog price. For UC and diamond it first requires all
     * three fields to be filled. It then reads the wallet once and, if balance and
     * withdrawableamount together cover price and the two ID fields match, opens a confirmation
     * dialog. The three balance branches differ only in the test that let them through. charge,
     * run inside the transaction, chooses afresh which wallet part pays.
     */
    private void checkcondition(int price) {

        // Read once when the click arrives. The wallet callback and the dialog use these captured
        // values, so edits made after the click do not change the order.
        String pubgid = uc_pubgid.getText().toString();
        String confirmpubgid = uc_pubgid_confirm.getText().toString();
        String pubgusername = uc_pubgusername.getText().toString();

        // Compares the type extra exactly. The lowercase "diamond" and "gift" below must match the
        // values the caller passes.
        if (type.equals("UC")) {
            // isEmpty does not trim, so a field holding only spaces counts as filled.
            if (pubgid.isEmpty() || confirmpubgid.isEmpty() || pubgusername.isEmpty()) {
                Toast.makeText(this, "Please fill all the details", Toast.LENGTH_SHORT).show();
            } else {
                // A single read: the decision to show the dialog uses the balance as it is now,
                // and charge checks it again when the order is confirmed.
                walletdb.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The wallet node mapped onto Wallet_Class, as in the loader.
                        Wallet_Class walletClass = snapshot.getValue(Wallet_Class.class);
                        int totalbalance, depbalance, winbalance;

                        // Both parts are stored as strings and parsed here, so a null or
                        // non-numeric value throws NumberFormatException.
                        depbalance = Integer.parseInt(walletClass.getBalance());
                        winbalance = Integer.parseInt(walletClass.getWithdrawableamount());
                        totalbalance = depbalance + winbalance;

                        // With non-negative parts, the total is at least as large as each part, so
                        // this test holds exactly when the total is below price. For example, 30
                        // and 50 against a price of 100 give 80 and end here with a message.
                        if (depbalance < price && winbalance < price && totalbalance < price) {

                            Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();

                        } else if (depbalance >= price) {

                            // Reached when the deposit alone covers the price, for example a
                            // balance of 150 against 100. The ID match is checked only after the
                            // balance test, so the mismatch message appears only to users who can
                            // pay.
                            if (pubgid.equals(confirmpubgid)) {

                                // The dialog cannot be cancelled, so the user must pick one of its
                                // two buttons to leave it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                                builder.setCancelable(false);
                                builder.setTitle("Confirm Order");
                                builder.setMessage("Do you want to place Order");
                                // Everything that builds and saves an order runs inside this
                                // button. Nothing is read or written before the user confirms.
                                builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        // A random UUID string becomes the database key under both
                                        // UCRequest and Orders/<uid>, so both copies of one order
                                        // share the same key.
                                        String key = UUID.randomUUID().toString();
                                        // The visible order id is a prefix plus the first five
                                        // UUID characters in upper case. For example, a key
                                        // starting "3f2a9c" gives "UC3F2A9". Five hex characters
                                        // allow 16^5 = 1,048,576 distinct ids.
                                        String id = "UC" + key.substring(0, 5).toUpperCase();
                                        // A single Calendar reading feeds both formatters, so the
                                        // date and time describe the same instant in the device's
                                        // default time zone.
                                        Calendar calendar = Calendar.getInstance();
                                        // The date is formatted as a two-digit day, an abbreviated
                                        // month name in the default locale, and a four-digit year,
                                        // joined by hyphens.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                        // A 12-hour clock with seconds, followed by the AM/PM
                                        // marker.
                                        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                        String time = simpleTimeFormat.format(calendar.getTime());
                                        String date = simpleDateFormat.format(calendar.getTime());


                                        // One record object is built before the charge and written
                                        // to both order nodes if the charge commits.
                                        UC_Order_Class ucoc = new UC_Order_Class();
                                        ucoc.setDate(date);
                                        ucoc.setTime(time);
                                        // The confirmed ID field is stored. By this point it
                                        // equals the first field, because the dialog only opens
                                        // when the two match.
                                        ucoc.setPubgid(confirmpubgid);
                                        ucoc.setPubgusername(pubgusername);
                                        ucoc.setStatus("Ordered");
                                        ucoc.setOrderid(id);
                                        // ProductName and SellingPrice come from the intent, not
                                        // from the catalog record, so the amount recorded as paid
                                        // can differ from the price that is charged.
                                        ucoc.setProductname(ProductName);
                                        ucoc.setAmountpaid(SellingPrice);
                                        ucoc.setGiftcode("");
                                        ucoc.setType("UC");
                                        // Stamps the record with the current user's UID, the same
                                        // UID used for playerdb and walletdb.
                                        ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                        // The wallet is charged in a transaction on its current value, then the order is placed
                                        walletdb.runTransaction(new Transaction.Handler() {
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                // The database may call doTransaction several times,
                                                // each time with the latest wallet value. charge
                                                // must therefore only change currentData and have no
                                                // other effects.
                                                return charge(currentData, price);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                // An aborted charge, when there is too little money,
                                                // arrives with committed false. A wallet missing on
                                                // the server commits an empty node, so exists() is
                                                // false. In both cases no order is written and the
                                                // screen stays open.
                                                if (!committed || !currentData.exists()) {
                                                    Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // The order is written to both nodes only after the
                                                // money has been taken, so a charge that did not
                                                // commit never creates an order. The two setValue
                                                // calls are separate writes with no completion
                                                // listener.
                                                ucrequestdata.child(key).setValue(ucoc);
                                                playerdb.child(key).setValue(ucoc);

                                                // Shown as soon as both writes have been issued,
                                                // without waiting for the server to confirm them.
                                                Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                                // Reads the admin token once to address the
                                                // notification. This read completes after finish()
                                                // below has been called, and its callback uses no
                                                // views.
                                                tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        // The token node is mapped onto TokenID, and its id
                                                        // becomes the target of the notification.
                                                        TokenID token = snapshot.getValue(TokenID.class);
                                                        String usertoken = token.getId();

                                                        try {
                                                            // The notification has a fixed title and a body that
                                                            // names the product. Sender pairs it with the admin
                                                            // token.
                                                            Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                            Sender content = new Sender(notification1, usertoken);
                                                            // enqueue sends the request on Retrofit's background
                                                            // thread and returns at once. The result only
                                                            // reaches the callbacks below.
                                                            apiService.sendNotification(content)
                                                                    .enqueue(new Callback<MyResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                            try {
                                                                                // Reads the success field of the response body
                                                                                // inside a try. A non-2xx response has a null
                                                                                // body(), so it only prints a stack trace.
                                                                                int success = response.body().success;

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }

                                                                        // A network failure of the notification is dropped
                                                                        // silently. The order is already saved by this
                                                                        // point.
                                                                        @Override
                                                                        public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // A cancelled token read means no notification is
                                                    // sent. The order itself is unaffected.
                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                                // Closes the checkout right after the writes and the
                                                // token read have been issued. The pending callbacks
                                                // still run after the activity finishes.
                                                finish();
                                            }
                                        });


                                    }
                                });
                                // Closes the dialog and does nothing else, since nothing has been
                                // charged or written yet.
                                builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // Shows the confirmation dialog. The flow continues in the Place
                                // Order callback.
                                builder.show();


                            } else {
                                // The two ID fields differ. The comparison is exact and
                                // case-sensitive, so "Abc" and "abc" do not match.
                                Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                            }


                        } else if (winbalance >= price) {

                            // Reached when the deposit alone falls short but the winnings cover
                            // the price, for example a balance of 20 and a withdrawableamount of
                            // 120 against 100. The order built below is identical to the one in
                            // the deposit branch.
                            if (pubgid.equals(confirmpubgid)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                                builder.setCancelable(false);
                                builder.setTitle("Confirm Order");
                                builder.setMessage("Do you want to place Order");
                                builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        // A new random key, generated on confirmation, so a second
                                        // confirmed order gets its own node.
                                        String key = UUID.randomUUID().toString();
                                        // Same "UC" prefix and five-character id scheme as in the
                                        // deposit branch.
                                        String id = "UC" + key.substring(0, 5).toUpperCase();
                                        Calendar calendar = Calendar.getInstance();
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                        String time = simpleTimeFormat.format(calendar.getTime());
                                        String date = simpleDateFormat.format(calendar.getTime());


                                        // Same record fields as in the deposit branch. The wallet
                                        // part that pays is not stored in the order.
                                        UC_Order_Class ucoc = new UC_Order_Class();
                                        ucoc.setDate(date);
                                        ucoc.setTime(time);
                                        ucoc.setPubgid(confirmpubgid);
                                        ucoc.setPubgusername(pubgusername);
                                        ucoc.setStatus("Ordered");
                                        ucoc.setOrderid(id);
                                        ucoc.setProductname(ProductName);
                                        ucoc.setAmountpaid(SellingPrice);
                                        ucoc.setGiftcode("");
                                        ucoc.setType("UC");
                                        ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                        // The wallet is charged in a transaction on its current value, then the order is placed
                                        walletdb.runTransaction(new Transaction.Handler() {
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                // charge reads the live wallet. If the deposit has
                                                // grown enough since the pre-check, for example to
                                                // 150 against 100, the price comes from the deposit
                                                // instead of the winnings.
                                                return charge(currentData, price);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                // As before, an abort or a missing wallet stops here
                                                // without writing an order.
                                                if (!committed || !currentData.exists()) {
                                                    Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // The same key is used for both writes, so the
                                                // shared queue entry and the user's own entry stay
                                                // paired.
                                                ucrequestdata.child(key).setValue(ucoc);
                                                playerdb.child(key).setValue(ucoc);

                                                Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                                // A one-time read of the admin token for the
                                                // notification, the same as in the deposit branch.
                                                tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        TokenID token = snapshot.getValue(TokenID.class);
                                                        String usertoken = token.getId();

                                                        try {
                                                            Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                            Sender content = new Sender(notification1, usertoken);
                                                            apiService.sendNotification(content)
                                                                    .enqueue(new Callback<MyResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                            try {
                                                                                // An empty or error response only prints a stack
                                                                                // trace. It does not affect the saved order.
                                                                                int success = response.body().success;

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                                // The checkout closes without waiting for the token
                                                // read or the notification to finish.
                                                finish();
                                            }
                                        });


                                    }
                                });
                                builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // Shows the confirmation dialog for the winnings branch.
                                builder.show();


                            } else {
                                // The ID mismatch message for the winnings branch. Nothing has
                                // been charged at this point.
                                Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                            }


                        } else if (totalbalance >= price) {

                            // Reached only when neither part alone covers the price but the sum
                            // does, for example 50 and 80 against 100. charge then empties the
                            // deposit and takes the remaining 50 from the winnings, leaving 30.
                            if (pubgid.equals(confirmpubgid)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                                builder.setCancelable(false);
                                builder.setTitle("Confirm Order");
                                builder.setMessage("Do you want to place Order");
                                builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        String key = UUID.randomUUID().toString();
                                        // Same "UC" id scheme. The key and id are generated fresh
                                        // on each confirmation.
                                        String id = "UC" + key.substring(0, 5).toUpperCase();
                                        Calendar calendar = Calendar.getInstance();
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                        String time = simpleTimeFormat.format(calendar.getTime());
                                        String date = simpleDateFormat.format(calendar.getTime());


                                        UC_Order_Class ucoc = new UC_Order_Class();
                                        ucoc.setDate(date);
                                        ucoc.setTime(time);
                                        ucoc.setPubgid(confirmpubgid);
                                        ucoc.setPubgusername(pubgusername);
                                        ucoc.setStatus("Ordered");
                                        ucoc.setOrderid(id);
                                        ucoc.setProductname(ProductName);
                                        ucoc.setAmountpaid(SellingPrice);
                                        ucoc.setGiftcode("");
                                        ucoc.setType("UC");
                                        ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());


                                        // The wallet is charged in a transaction on its current value, then the order is placed
                                        walletdb.runTransaction(new Transaction.Handler() {
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                // In the split case the wallet transaction writes
                                                // both children at once, so a committed charge never
                                                // changes just one of the two parts.
                                                return charge(currentData, price);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                // If another purchase shrank the wallet after the
                                                // pre-check, charge aborts here and the user sees
                                                // the low-money message.
                                                if (!committed || !currentData.exists()) {
                                                    Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // The writes happen only after a committed charge,
                                                // the same as in the other two branches.
                                                ucrequestdata.child(key).setValue(ucoc);
                                                playerdb.child(key).setValue(ucoc);

                                                Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                                // The admin token read and the notification, the
                                                // same as in the other branches.
                                                tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        TokenID token = snapshot.getValue(TokenID.class);
                                                        String usertoken = token.getId();

                                                        try {
                                                            Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                            Sender content = new Sender(notification1, usertoken);
                                                            apiService.sendNotification(content)
                                                                    .enqueue(new Callback<MyResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                            try {
                                                                                // The success value is read but no decision depends
                                                                                // on it. Only exceptions are printed.
                                                                                int success = response.body().success;

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }

                                                                        // A failed notification request is ignored.
                                                                        @Override
                                                                        public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                                // Closes the screen once the order has been saved
                                                // and the notification started.
                                                finish();
                                            }
                                        });


                                    }
                                });
                                builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();


                            } else {
                                // The ID mismatch message for the combined-balance branch.
                                Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                            }


                        }
                    }

                    // A cancelled wallet read ends the click with no dialog and no order.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        } else if (type.equals("diamond")) {
            // The same three-field test as in the UC branch. Here the fields hold the FreeFire
            // details under the relabelled hints.
            if (pubgid.isEmpty() || confirmpubgid.isEmpty() || pubgusername.isEmpty()) {
                Toast.makeText(this, "Please fill all the details", Toast.LENGTH_SHORT).show();
            } else {
                // A single wallet read for the diamond pre-check, with the same parsing and branch
                // tests as in UC.
                walletdb.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Wallet_Class walletClass = snapshot.getValue(Wallet_Class.class);
                        int totalbalance, depbalance, winbalance;

                        depbalance = Integer.parseInt(walletClass.getBalance());
                        winbalance = Integer.parseInt(walletClass.getWithdrawableamount());
                        totalbalance = depbalance + winbalance;

                        // Holds exactly when the total is below the price, for example 10 and 60
                        // against 100.
                        if (depbalance < price && winbalance < price && totalbalance < price) {

                            Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();

                        } else if (depbalance >= price) {

                            // The deposit covers the price, for example a balance of 120 against a
                            // catalog price of 100.
                            if (pubgid.equals(confirmpubgid)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                                builder.setCancelable(false);
                                builder.setTitle("Confirm Order");
                                builder.setMessage("Do you want to place Order");
                                builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        String key = UUID.randomUUID().toString();
                                        // Diamond order ids use the "DM" prefix with the same
                                        // five-character UUID slice, for example "DM3F2A9".
                                        String id = "DM" + key.substring(0, 5).toUpperCase();
                                        Calendar calendar = Calendar.getInstance();
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                        String time = simpleTimeFormat.format(calendar.getTime());
                                        String date = simpleDateFormat.format(calendar.getTime());


                                        UC_Order_Class ucoc = new UC_Order_Class();
                                        ucoc.setDate(date);
                                        ucoc.setTime(time);
                                        ucoc.setPubgid(confirmpubgid);
                                        ucoc.setPubgusername(pubgusername);
                                        ucoc.setStatus("Ordered");
                                        ucoc.setOrderid(id);
                                        ucoc.setProductname(ProductName);
                                        ucoc.setAmountpaid(SellingPrice);
                                        ucoc.setGiftcode("");
                                        // The type stored in the order is "Diamond" with a capital
                                        // letter, while the intent extra this branch matches is
                                        // the lowercase "diamond".
                                        ucoc.setType("Diamond");
                                        ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                        // The wallet is charged in a transaction on its current value, then the order is placed
                                        walletdb.runTransaction(new Transaction.Handler() {
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                // Charges the catalog price through the same wallet
                                                // transaction as UC orders.
                                                return charge(currentData, price);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                // A charge that did not commit, or a missing wallet,
                                                // leaves no order behind.
                                                if (!committed || !currentData.exists()) {
                                                    Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Diamond orders go to the same UCRequest node and
                                                // user Orders node as UC orders. They are told apart
                                                // by their type field and id prefix.
                                                ucrequestdata.child(key).setValue(ucoc);
                                                playerdb.child(key).setValue(ucoc);

                                                Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                                // The admin notification path is the same for every
                                                // product type.
                                                tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        TokenID token = snapshot.getValue(TokenID.class);
                                                        String usertoken = token.getId();

                                                        try {
                                                            Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                            Sender content = new Sender(notification1, usertoken);
                                                            apiService.sendNotification(content)
                                                                    .enqueue(new Callback<MyResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                            try {
                                                                                int success = response.body().success;

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                                // Closes the checkout once the diamond order has
                                                // been issued.
                                                finish();
                                            }
                                        });


                                    }
                                });
                                builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();


                            } else {
                                // The same exact comparison as in the UC branch, applied to the
                                // relabelled ID fields.
                                Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                            }


                        } else if (winbalance >= price) {

                            // Winnings cover the price while the deposit does not, for example 30
                            // and 110 against 100.
                            if (pubgid.equals(confirmpubgid)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                                builder.setCancelable(false);
                                builder.setTitle("Confirm Order");
                                builder.setMessage("Do you want to place Order");
                                builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        String key = UUID.randomUUID().toString();
                                        // "DM" id, freshly generated for this confirmation.
                                        String id = "DM" + key.substring(0, 5).toUpperCase();
                                        Calendar calendar = Calendar.getInstance();
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                        String time = simpleTimeFormat.format(calendar.getTime());
                                        String date = simpleDateFormat.format(calendar.getTime());


                                        UC_Order_Class ucoc = new UC_Order_Class();
                                        ucoc.setDate(date);
                                        ucoc.setTime(time);
                                        ucoc.setPubgid(confirmpubgid);
                                        ucoc.setPubgusername(pubgusername);
                                        ucoc.setStatus("Ordered");
                                        ucoc.setOrderid(id);
                                        ucoc.setProductname(ProductName);
                                        ucoc.setAmountpaid(SellingPrice);
                                        ucoc.setGiftcode("");
                                        // Same type value as the other diamond branches, so all
                                        // three produce identical records.
                                        ucoc.setType("Diamond");
                                        ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                        // The wallet is charged in a transaction on its current value, then the order is placed
                                        walletdb.runTransaction(new Transaction.Handler() {
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                // The live wallet decides the source. With 30 and
                                                // 110 against 100, withdrawableamount becomes "10"
                                                // and the balance stays "30".
                                                return charge(currentData, price);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                // Stops without writing an order when the charge is
                                                // aborted or the wallet is missing.
                                                if (!committed || !currentData.exists()) {
                                                    Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                ucrequestdata.child(key).setValue(ucoc);
                                                playerdb.child(key).setValue(ucoc);

                                                Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                                tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        TokenID token = snapshot.getValue(TokenID.class);
                                                        String usertoken = token.getId();

                                                        try {
                                                            Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                            Sender content = new Sender(notification1, usertoken);
                                                            apiService.sendNotification(content)
                                                                    .enqueue(new Callback<MyResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                            try {
                                                                                int success = response.body().success;

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                                // Finishes the activity. The token read and the
                                                // notification continue in their callbacks.
                                                finish();
                                            }
                                        });


                                    }
                                });
                                builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();


                            } else {
                                Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                            }


                        } else if (totalbalance >= price) {

                            // Only the sum covers the price, for example 40 and 70 against 100.
                            if (pubgid.equals(confirmpubgid)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                                builder.setCancelable(false);
                                builder.setTitle("Confirm Order");
                                builder.setMessage("Do you want to place Order");
                                builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        String key = UUID.randomUUID().toString();
                                        // Same "DM" id scheme as the other diamond branches.
                                        String id = "DM" + key.substring(0, 5).toUpperCase();
                                        Calendar calendar = Calendar.getInstance();
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                        String time = simpleTimeFormat.format(calendar.getTime());
                                        String date = simpleDateFormat.format(calendar.getTime());


                                        UC_Order_Class ucoc = new UC_Order_Class();
                                        ucoc.setDate(date);
                                        ucoc.setTime(time);
                                        ucoc.setPubgid(confirmpubgid);
                                        ucoc.setPubgusername(pubgusername);
                                        ucoc.setStatus("Ordered");
                                        ucoc.setOrderid(id);
                                        ucoc.setProductname(ProductName);
                                        ucoc.setAmountpaid(SellingPrice);
                                        ucoc.setGiftcode("");
                                        ucoc.setType("Diamond");
                                        ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());


                                        // The wallet is charged in a transaction on its current value, then the order is placed
                                        walletdb.runTransaction(new Transaction.Handler() {
                                            @NonNull
                                            @Override
                                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                // With 40 and 70 against 100, charge sets the
                                                // balance to "0" and withdrawableamount to 70 - (100
                                                // - 40) = 10.
                                                return charge(currentData, price);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                // The check that guards both order writes.
                                                if (!committed || !currentData.exists()) {
                                                    Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Writes the diamond order under the shared key in
                                                // both nodes.
                                                ucrequestdata.child(key).setValue(ucoc);
                                                playerdb.child(key).setValue(ucoc);

                                                Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                                tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        TokenID token = snapshot.getValue(TokenID.class);
                                                        String usertoken = token.getId();

                                                        try {
                                                            Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                            Sender content = new Sender(notification1, usertoken);
                                                            apiService.sendNotification(content)
                                                                    .enqueue(new Callback<MyResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                            try {
                                                                                int success = response.body().success;

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                                // Closes the checkout after the diamond order.
                                                finish();
                                            }
                                        });


                                    }
                                });
                                builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();


                            } else {
                                Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                            }


                        }
                    }

                    // A cancelled wallet read ends the diamond click with no dialog.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        } else if (type.equals("gift")) {
            // The gift branch reads the wallet directly, with no empty-field test, because the
            // player inputs are hidden.
            walletdb.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The same wallet mapping and parsing as in the UC and diamond branches.
                    Wallet_Class walletClass = snapshot.getValue(Wallet_Class.class);
                    int totalbalance, depbalance, winbalance;

                    depbalance = Integer.parseInt(walletClass.getBalance());
                    winbalance = Integer.parseInt(walletClass.getWithdrawableamount());
                    totalbalance = depbalance + winbalance;

                    // Holds exactly when the combined wallet is below the gift price.
                    if (depbalance < price && winbalance < price && totalbalance < price) {

                        Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();

                    } else if (depbalance >= price) {
                        // pubgid and confirmpubgid come from the hidden inputs. When both are
                        // empty, "".equals("") is true, so the dialog opens.
                        if (pubgid.equals(confirmpubgid)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                            builder.setCancelable(false);
                            builder.setTitle("Confirm Order");
                            builder.setMessage("Do you want to place Order");
                            builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    String key = UUID.randomUUID().toString();
                                    // Gift order ids use the "GC" prefix with the same
                                    // five-character UUID slice.
                                    String id = "GC" + key.substring(0, 5).toUpperCase();
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                    String time = simpleTimeFormat.format(calendar.getTime());
                                    String date = simpleDateFormat.format(calendar.getTime());


                                    UC_Order_Class ucoc = new UC_Order_Class();
                                    ucoc.setDate(date);
                                    ucoc.setTime(time);
                                    ucoc.setDate(date);
                                    ucoc.setTime(time);
                                    // The player ID and username are stored as empty strings for
                                    // gift orders.
                                    ucoc.setPubgid("");
                                    ucoc.setPubgusername("");
                                    ucoc.setStatus("Ordered");
                                    ucoc.setOrderid(id);
                                    ucoc.setProductname(ProductName);
                                    ucoc.setAmountpaid(SellingPrice);
                                    ucoc.setGiftcode("");
                                    // The stored type is "Gift", capitalised, unlike the "gift"
                                    // intent extra.
                                    ucoc.setType("Gift");
                                    ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                    // The wallet is charged in a transaction on its current value, then the order is placed
                                    walletdb.runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            // Gift purchases are charged through the same wallet
                                            // transaction as the other types.
                                            return charge(currentData, price);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                            // Guards the order writes against a charge that did
                                            // not commit or a missing wallet.
                                            if (!committed || !currentData.exists()) {
                                                Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Gift orders share the UCRequest and user Orders
                                            // nodes with the other types.
                                            ucrequestdata.child(key).setValue(ucoc);
                                            playerdb.child(key).setValue(ucoc);

                                            Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                            // Notifies the admin the same way as for the other
                                            // order types.
                                            tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    TokenID token = snapshot.getValue(TokenID.class);
                                                    String usertoken = token.getId();

                                                    try {
                                                        Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                        Sender content = new Sender(notification1, usertoken);
                                                        apiService.sendNotification(content)
                                                                .enqueue(new Callback<MyResponse>() {
                                                                    @Override
                                                                    public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                        try {
                                                                            int success = response.body().success;

                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                    }
                                                                });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });

                                            // Closes the checkout after the gift order.
                                            finish();
                                        }
                                    });


                                }
                            });
                            builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();


                        } else {
                            Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                        }


                    } else if (winbalance >= price) {

                        // Winnings cover the gift price while the deposit does not, for example 0
                        // and 200 against 150.
                        if (pubgid.equals(confirmpubgid)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                            builder.setCancelable(false);
                            builder.setTitle("Confirm Order");
                            builder.setMessage("Do you want to place Order");
                            builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    String key = UUID.randomUUID().toString();
                                    // A fresh "GC" id for this confirmation.
                                    String id = "GC" + key.substring(0, 5).toUpperCase();
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                    String time = simpleTimeFormat.format(calendar.getTime());
                                    String date = simpleDateFormat.format(calendar.getTime());


                                    UC_Order_Class ucoc = new UC_Order_Class();
                                    ucoc.setDate(date);
                                    ucoc.setTime(time);
                                    ucoc.setDate(date);
                                    ucoc.setTime(time);
                                    ucoc.setPubgid("");
                                    ucoc.setPubgusername("");
                                    ucoc.setStatus("Ordered");
                                    ucoc.setOrderid(id);
                                    ucoc.setProductname(ProductName);
                                    ucoc.setAmountpaid(SellingPrice);
                                    ucoc.setGiftcode("");
                                    ucoc.setType("Gift");
                                    ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                    // The wallet is charged in a transaction on its current value, then the order is placed
                                    walletdb.runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            // With 0 and 200 against 150, withdrawableamount
                                            // becomes "50".
                                            return charge(currentData, price);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                            // No order is written unless the charge committed and
                                            // the wallet exists.
                                            if (!committed || !currentData.exists()) {
                                                Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Writes the gift order under the shared key in both
                                            // nodes.
                                            ucrequestdata.child(key).setValue(ucoc);
                                            playerdb.child(key).setValue(ucoc);

                                            Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                            tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    TokenID token = snapshot.getValue(TokenID.class);
                                                    String usertoken = token.getId();

                                                    try {
                                                        Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                        Sender content = new Sender(notification1, usertoken);
                                                        apiService.sendNotification(content)
                                                                .enqueue(new Callback<MyResponse>() {
                                                                    @Override
                                                                    public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                        try {
                                                                            int success = response.body().success;

                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                    }
                                                                });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });

                                            // Closes the checkout after the gift order.
                                            finish();
                                        }
                                    });


                                }
                            });
                            builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();


                        } else {
                            Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                        }


                    } else if (totalbalance >= price) {

                        // Only the combined wallet covers the gift price, for example 90 and 90
                        // against 150.
                        if (pubgid.equals(confirmpubgid)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                            builder.setCancelable(false);
                            builder.setTitle("Confirm Order");
                            builder.setMessage("Do you want to place Order");
                            builder.setPositiveButton("Place Order", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    String key = UUID.randomUUID().toString();
                                    // Same "GC" id scheme as the other gift branches.
                                    String id = "GC" + key.substring(0, 5).toUpperCase();
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss aa");
                                    String time = simpleTimeFormat.format(calendar.getTime());
                                    String date = simpleDateFormat.format(calendar.getTime());


                                    UC_Order_Class ucoc = new UC_Order_Class();
                                    ucoc.setDate(date);
                                    ucoc.setTime(time);
                                    ucoc.setDate(date);
                                    ucoc.setTime(time);
                                    ucoc.setPubgid("");
                                    ucoc.setPubgusername("");
                                    ucoc.setStatus("Ordered");
                                    ucoc.setOrderid(id);
                                    ucoc.setProductname(ProductName);
                                    ucoc.setAmountpaid(SellingPrice);
                                    ucoc.setGiftcode("");
                                    ucoc.setType("Gift");
                                    ucoc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());


                                    // The wallet is charged in a transaction on its current value, then the order is placed
                                    walletdb.runTransaction(new Transaction.Handler() {
                                        @NonNull
                                        @Override
                                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                            // With 90 and 90 against 150, the balance becomes "0"
                                            // and withdrawableamount becomes 90 - (150 - 90) = 30.
                                            return charge(currentData, price);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                            // The same commit check that guards the order writes
                                            // in every branch.
                                            if (!committed || !currentData.exists()) {
                                                Toast.makeText(ConfirmOrder.this, "You Don't have enough Money", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Writes the gift order to both nodes.
                                            ucrequestdata.child(key).setValue(ucoc);
                                            playerdb.child(key).setValue(ucoc);

                                            Toast.makeText(ConfirmOrder.this, "Order Placed Successfully", Toast.LENGTH_SHORT).show();


                                            tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    TokenID token = snapshot.getValue(TokenID.class);
                                                    String usertoken = token.getId();

                                                    try {
                                                        Notification notification1 = new Notification("Order Received", "You have received " + ProductName + " order");
                                                        Sender content = new Sender(notification1, usertoken);
                                                        apiService.sendNotification(content)
                                                                .enqueue(new Callback<MyResponse>() {
                                                                    @Override
                                                                    public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                        try {
                                                                            int success = response.body().success;

                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                    }
                                                                });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });

                                            // Closes the checkout after the gift order.
                                            finish();
                                        }
                                    });


                                }
                            });
                            builder.setNegativeButton("Let Me Think", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();


                        } else {
                            Toast.makeText(ConfirmOrder.this, "PUBG ID is not matched", Toast.LENGTH_SHORT).show();
                        }


                    }
                }

                // A cancelled wallet read ends the gift click with no dialog.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }


    }


    // Takes the price from the wallet as it is now: from the deposit, else the winnings, else the deposit and the
    // rest from the winnings; with too little money, or no wallet, nothing is taken.
    private Transaction.Result charge(MutableData currentData, int price) {
        // currentData holds the wallet value the database has at this moment. The first call may
        // use the device's cached copy.
        Wallet_Class walletClass = currentData.getValue(Wallet_Class.class);
        // If no wallet exists anywhere, the empty value commits, and onComplete then sees a
        // snapshot that does not exist and writes no order.
        if (walletClass == null) {
            //not read yet: the database runs the transaction again with the wallet
            return Transaction.success(currentData);
        }
        // Parsed from the stored strings. These are the same two parts the pre-check read, but
        // possibly newer.
        int depbalance = Integer.parseInt(walletClass.getBalance());
        int winbalance = Integer.parseInt(walletClass.getWithdrawableamount());
        // The deposit pays first when it can. For example, a balance of 150 and a price of 100
        // leave "50", and the winnings are untouched.
        if (depbalance >= price) {
            currentData.child("balance").setValue(String.valueOf(depbalance - price));
        } else if (winbalance >= price) {
            // The winnings pay when the deposit is short. For example, a withdrawableamount of 120
            // pays 100 and leaves "20", while the deposit keeps its value.
            currentData.child("withdrawableamount").setValue(String.valueOf(winbalance - price));
        } else if (depbalance + winbalance >= price) {
            // Split payment: the whole deposit is used and the rest comes from the winnings. With
            // 50 and 80 and a price of 100, the balance becomes "0" and withdrawableamount becomes
            // 80 - (100 - 50) = 30.
            currentData.child("balance").setValue("0");
            currentData.child("withdrawableamount").setValue(String.valueOf(winbalance - (price - depbalance)));
        } else {
            // abort leaves the wallet unchanged, and onComplete receives committed as false.
            return Transaction.abort();
        }
        // Commits the changed children. The values are written back as strings, the same form the
        // parsers above expect.
        return Transaction.success(currentData);
    }

    /**
     * Handles toolbar menu items. The up arrow closes the checkout, and any other item shows its
     * title in a toast.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The item id is compared against the framework id of the up arrow.
        int id = item.getItemId();
        // android.R.id.home is the id of the up arrow enabled in onCreate. Pressing it closes the
        // checkout without placing an order.
        if (id == android.R.id.home) {
            finish();
        } else {
            //Display a toast
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // The super call runs for every item, including home, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
