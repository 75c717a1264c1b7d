/*
 * Builds the add-money screen: tapping either gateway card (rocketMaterial or bkashMaterial) opens
 * a full-screen dialog that shows a receiving number from the shared payment-instruction node and
 * collects an amount and a four-character reference. A valid entry goes through a confirmation
 * dialog, then a chain of single reads (the TokenAdmin token, then the player's profile), then a
 * two-second delay before the amount is checked against a minimum of 10. On success the code opens
 * a RequestMoney fragment with the details and stores a "requested" transaction under both the
 * global request list and the player's wallet history through addRequest. It also sends a
 * notification addressed to the id read from the token node through apiService. The dialog widgets
 * live in fragment fields that each dialog rebinds when it opens, so addRequest and the delayed
 * callbacks act on whichever dialog was opened last.
 */
package play.team.khelaghor.khelotour.WalletFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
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

import play.team.khelaghor.khelotour.Activity.HowToAdd_Bottom_View;
import play.team.khelaghor.khelotour.Common.Common;
import play.team.khelaghor.khelotour.Model.MyResponse;
import play.team.khelaghor.khelotour.Model.Notification;
import play.team.khelaghor.khelotour.Model.PaymentInstruction;
import play.team.khelaghor.khelotour.Model.Sender;
import play.team.khelaghor.khelotour.Model.TokenID;
import play.team.khelaghor.khelotour.Model.TransactionHistory_Class;
import play.team.khelaghor.khelotour.Model.User;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.Remote.ApiService;
import play.team.khelaghor.khelotour.RequestMoney;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment whose only entry points are the click listeners wired in onCreateView; all database
 * references and widget fields are set there or when a gateway dialog opens.
 */
public class Add_Money extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the fragment framework; the gateway cards
     * and the how-to button are looked up from it.
     */
    View addView;
    /**
     * amountRequestDb points at the global "AmountRequest" node, and walletdb at the current
     * player's node under "Wallet"; addRequest writes the same record under both.
     */
    DatabaseReference amountRequestDb, walletdb;
    /**
     * Current player's profile under "Players", read once per confirmed request to fill in the
     * name and mobile.
     */
    DatabaseReference playerinfo;
    /**
     * "TokenAdmin/token" node whose id field becomes the recipient of the request notification.
     */
    DatabaseReference tokendb;
    /**
     * "PaymentInstruction/01" node holding the instruction text and both receiving numbers; the
     * how-to sheet and both dialogs read it.
     */
    DatabaseReference paymentInstruction;
    /**
     * Number label inside the currently open dialog; the live listener on paymentInstruction
     * writes the receiving number into it.
     */
    TextView addbkashNumber;
    TextView bkashNumber;
    TextView rocketNumber;
    /**
     * Amount parsed from the amount field in the latest delayed check; it is only compared against
     * 10 and is not passed on, since the text itself is what gets stored.
     */
    int minamount;
    /**
     * Submit button of the currently open dialog; it is hidden while the progress bar runs and
     * shown again on every exit path of the delayed check.
     */
    Button  add_money_button;
    Button howto;
    /**
     * Amount and reference fields are public and are reassigned each time a dialog opens, so they
     * always refer to the most recently opened dialog.
     */
    public TextInputEditText addMoney;
    public TextInputEditText bkashRef;
    public TextInputEditText bkashName;
    public TextInputEditText bkashMobile;
    TextView bdt;
    LinearLayout khelaghor_mobile_layout;
    ImageView clearButton;
    ImageView gateway_image;
    /**
     * One Toast shared by every custom message; its view is replaced before each show, so a new
     * message takes the place of the one on screen.
     */
    Toast toast;
    /**
     * Progress indicator of the open dialog, swapped with add_money_button while a request is
     * pending.
     */
    ProgressBar progressBar;
    MaterialRippleLayout bkashMaterial,rocketMaterial;
    ShimmerFrameLayout howtoaddShimmer;
    /**
     * Hint that is revealed only when the parsed amount is below 10.
     */
    TextView minimum_textView;
    /**
     * Client obtained from Common.getFCMClient(); its sendNotification call is enqueued after each
     * stored request.
     */
    ApiService apiService;

    Spinner select_payment;


    /**
     * Returns a fragment with an empty arguments Bundle; nothing in this class reads arguments, so
     * every instance behaves the same.
     */
    public static Add_Money newInstance() {

        Bundle args = new Bundle();

        Add_Money fragment = new Add_Money();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Inflates the layout, creates the database references, and wires the how-to button and the
     * two gateway cards; no request is sent until the user confirms inside a gateway dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        addView = inflater.inflate(R.layout.fragment_add__money, container, false);

        // keepSynced(true) keeps a local copy of the token node current, so the single-value read
        // made on each confirmation can be answered without waiting on a fresh fetch.
        tokendb = FirebaseDatabase.getInstance().getReference("TokenAdmin").child("token");
        tokendb.keepSynced(true);

        bkashMaterial = addView.findViewById(R.id.bkashMaterial);
        rocketMaterial = addView.findViewById(R.id.rocketMaterial);

        apiService = Common.getFCMClient();

        paymentInstruction = FirebaseDatabase.getInstance().getReference("PaymentInstruction").child("01");
        // Needs a signed-in user: getCurrentUser() returns null when nobody is signed in, and the
        // getUid() call here would then throw before the view is returned.
        playerinfo = FirebaseDatabase.getInstance().getReference("Players").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        howto = addView.findViewById(R.id.howto);

        // Each tap reads the instruction node once and opens a bottom sheet with the instruction
        // text and both numbers; if the node does not exist, the tap shows nothing.
        howto.setOnClickListener(view -> paymentInstruction.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){

                    PaymentInstruction paymentInstruction = dataSnapshot.getValue(PaymentInstruction.class);

                    // The local paymentInstruction model shadows the DatabaseReference field of
                    // the same name inside this callback.
                    HowToAdd_Bottom_View howToAdd_bottom_view = new HowToAdd_Bottom_View(paymentInstruction.getInstruction(), paymentInstruction.getBkashnumber(), paymentInstruction.getRocketnumber());
                    howToAdd_bottom_view.show(getActivity().getSupportFragmentManager(),"exampleBottomSheet");

                }
            }

            // A cancelled read is dropped silently, so the button gives no feedback on a database
            // error.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));

        amountRequestDb = FirebaseDatabase.getInstance().getReference("AmountRequest");
        walletdb = FirebaseDatabase.getInstance().getReference("Wallet").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Both formatters are built once per view and captured by the delayed callbacks of both
        // dialogs: one gives a day-monthname-year date, the other a 12-hour time with an AM/PM
        // marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");

        // Created with the fragment's context and given a long duration; the callers below supply
        // its view each time.
        toast = new Toast(getContext());
        toast.setDuration(Toast.LENGTH_LONG);

        // Opens the gateway dialog for the rocketMaterial card; the flow matches the bkashMaterial
        // card below except for the image, the number getter and the method string "Rocket".
        rocketMaterial.setOnClickListener(v -> {

            // A full-screen themed Dialog without a title, cancelable by back or outside touch,
            // which also fires the dismiss listener set below.
            final Dialog bkashdialog = new Dialog(getContext(),android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
            bkashdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bkashdialog.setCancelable(true);
            bkashdialog.setContentView(R.layout.addmoney_layout);

            // These lookups rebind the shared fragment fields to this new dialog's widgets,
            // replacing any binding left by an earlier dialog.
            add_money_button = bkashdialog.findViewById(R.id.add_money_button);
            addMoney = bkashdialog.findViewById(R.id.moneyamount);
            bkashRef = bkashdialog.findViewById(R.id.bkashRef);
            minimum_textView = bkashdialog.findViewById(R.id.minimum_value);
            bdt = bkashdialog.findViewById(R.id.bdt);
            progressBar = bkashdialog.findViewById(R.id.addprogress_bar);
            gateway_image = bkashdialog.findViewById(R.id.gateway_image);
            gateway_image.setImageResource(R.drawable.rocket);
            addbkashNumber  = bkashdialog.findViewById(R.id.addbkashNumber);
            clearButton = bkashdialog.findViewById(R.id.clearbutton);
            // The clear icon only dismisses the dialog; nothing entered is saved.
            clearButton.setOnClickListener(v1 -> bkashdialog.dismiss());

            bdt.setText("৳");

            // Match-parent width and height, applied after show() so the dialog window fills the
            // screen.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            // A continuous listener keeps the displayed number in step with the database while the
            // dialog is open; addValueEventListener returns the listener so it can be removed
            // later.
            final ValueEventListener numberListener = paymentInstruction.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()){

                        PaymentInstruction paymentInstruction = dataSnapshot.getValue(PaymentInstruction.class);

                        addbkashNumber.setText(paymentInstruction.getRocketnumber());

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // Removing the listener on dismiss stops updates from writing into the label of a
            // closed dialog and keeps listeners from piling up each time the card is tapped.
            bkashdialog.setOnDismissListener(d -> paymentInstruction.removeEventListener(numberListener));



            // Submit handler: checks the fields, asks for confirmation, then runs the database
            // reads and the delayed check; any exception in the synchronous part is caught and
            // only printed.
            add_money_button.setOnClickListener(view -> {

                try {

                    // Requires a non-empty amount and a reference of exactly four characters; for
                    // example "1234" passes, while "123" or "12345" falls through to the "Fill all
                    // the fields!" toast.
                    if (!bkashRef.getText().toString().isEmpty() && !addMoney.getText().toString().isEmpty() && bkashRef.getText().toString().length() == 4) {

                        // Confirmation dialog; only "Yes" starts the token read, and "No" just
                        // closes it.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        // Setting Dialog Message
                        alertDialog.setMessage("Are you sure?");
                        // Setting Positive "Yes" Button
                        alertDialog.setPositiveButton("Yes",
                                (dialog, which) ->  tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        // The token snapshot is mapped to TokenID, and its id is
                                        // kept as the notification recipient for the rest of the
                                        // chain.
                                        TokenID tokenID = dataSnapshot.getValue(TokenID.class);
                                        String notifiid = tokenID.getId();

                                        // The profile read is nested inside the token callback, so
                                        // the player's data is fetched only after the recipient id
                                        // is known.
                                        playerinfo.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {

                                                User user = dataSnapshot1.getValue(User.class);

                                                // These locals shadow the public bkashName and
                                                // bkashMobile fields; the name is joined as first
                                                // name, a space, and last name.
                                                String bkashName = user.getFirstname()+" "+user.getLastname();
                                                String bkashMobile = user.getMobile();
                                                // The button is hidden before the delay, so it
                                                // cannot be pressed again until one of the exit
                                                // paths below restores it.
                                                add_money_button.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.VISIBLE);
                                                // Runs the final check on the main thread two
                                                // seconds later, while the progress bar is shown.
                                                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                                                    // The fields are read again after the delay, so
                                                    // edits made during the confirmation or the wait are
                                                    // what get validated and stored.
                                                    if (!addMoney.getText().toString().isEmpty() && !bkashRef.getText().toString().isEmpty()){

                                                        try {
                                                            // Integer.parseInt accepts only whole numbers in int
                                                            // range: "50" gives 50, while "99999999999" or
                                                            // "12.5" throws and shows the "Amount is too large"
                                                            // toast with the button restored.
                                                            minamount = Integer.parseInt(addMoney.getText().toString());
                                                        } catch (NumberFormatException e) {
                                                            Toast.makeText(getContext(), "Amount is too large", Toast.LENGTH_SHORT).show();
                                                            progressBar.setVisibility(View.GONE);
                                                            add_money_button.setVisibility(View.VISIBLE);
                                                            return;
                                                        }

                                                        // Ten is the minimum: "10" proceeds, and "9" reveals
                                                        // the minimum hint and restores the button without
                                                        // storing anything.
                                                        if (minamount >= 10) {
                                                            // One Calendar snapshot feeds both the time and the
                                                            // date strings, so the two always describe the same
                                                            // moment.
                                                            Calendar calendar = Calendar.getInstance();
                                                            final String timeformat = sdf.format(calendar.getTime());
                                                            final String datetime = simpleDateFormat.format(calendar.getTime());
                                                            FragmentManager addmoneyF = getActivity().getSupportFragmentManager();
                                                            RequestMoney addbkashf = new RequestMoney();
                                                            // The Bundle carries every detail the RequestMoney
                                                            // fragment receives, under the keys amount, ref,
                                                            // name, mobile, date, time and method.
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("amount", addMoney.getText().toString());
                                                            bundle.putString("ref", bkashRef.getText().toString());
                                                            bundle.putString("name", bkashName);
                                                            bundle.putString("mobile", bkashMobile);
                                                            bundle.putString("date", datetime);
                                                            bundle.putString("time", timeformat);
                                                            bundle.putString("method", "Rocket");
                                                            // The amount and reference are copied here because
                                                            // addRequest clears both fields before the
                                                            // notification text is built from them.
                                                            final String amount = addMoney.getText().toString();
                                                            final String lastno = bkashRef.getText().toString();

                                                            addbkashf.setArguments(bundle);

                                                            // RequestMoney is added over android.R.id.content
                                                            // and put on the back stack, so it covers the
                                                            // activity's content and the back button removes it.
                                                            FragmentTransaction transactionss = addmoneyF.beginTransaction();
                                                            transactionss.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                            transactionss.add(android.R.id.content, addbkashf).addToBackStack(null).commit();

                                                            // The button is restored before the dialog is
                                                            // dismissed, leaving the widgets in their idle
                                                            // state.
                                                            progressBar.setVisibility(View.GONE);
                                                            add_money_button.setVisibility(View.VISIBLE);

                                                            // The arguments are evaluated before the call runs,
                                                            // so the field text is read before addRequest clears
                                                            // it.
                                                            addRequest(addMoney.getText().toString(), bkashRef.getText().toString(), bkashName, bkashMobile, datetime, timeformat, "Rocket");

                                                            // Title names the requester and the amount, and the
                                                            // body carries the four-character reference, both
                                                            // taken from the copies made above.
                                                            final Notification notification = new Notification(bkashName + " has requested add money of ৳"+amount,"TxnID:"+lastno);

                                                            // The notification is addressed to the id read from
                                                            // the token node at the start of the chain.
                                                            final Sender sender = new Sender(notification,notifiid);

                                                            // The send is enqueued asynchronously, so the dialog
                                                            // is dismissed without waiting for the reply.
                                                            apiService.sendNotification(sender)
                                                                    .enqueue(new Callback<MyResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                            // The success toast appears only for a non-null body
                                                                            // whose success field equals 1; any other reply, and
                                                                            // onFailure, show nothing.
                                                                            if (response.body() != null && response.body().success == 1) {

                                                                                // The custom toast view is inflated here, and its
                                                                                // text, icon and green card colour are set before it
                                                                                // is shown.
                                                                                View toastView = getLayoutInflater().inflate(R.layout.toast_icon_text, null);

                                                                                ((TextView) toastView.findViewById(R.id.message)).setText("Successfully Requested");
                                                                                ((ImageView) toastView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_done_black_24dp);
                                                                                ((CardView) toastView.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.green_500));

                                                                                toast.setView(toastView);
                                                                                toast.show();

                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<MyResponse> call, Throwable t) {
                                                                        }
                                                                    });


                                                            // Dismissing also triggers the dismiss listener,
                                                            // which removes numberListener from the instruction
                                                            // node.
                                                            bkashdialog.dismiss();

                                                        } else {

                                                            // Below-minimum path: the hint becomes visible and
                                                            // the dialog stays open so the amount can be
                                                            // corrected.
                                                            minimum_textView.setVisibility(View.VISIBLE);
                                                            progressBar.setVisibility(View.GONE);
                                                            add_money_button.setVisibility(View.VISIBLE);

                                                        }

                                                    } else {

                                                            // Reached when either field was emptied during the
                                                            // delay, even though the earlier check saw both
                                                            // fields filled.
                                                            Toast.makeText(getContext(), "Amount can't be empty", Toast.LENGTH_SHORT).show();
                                                            progressBar.setVisibility(View.GONE);
                                                            add_money_button.setVisibility(View.VISIBLE);

                                                    }

                                                }, 2000);

                                            }

                                            // A cancelled profile read leaves the button as it
                                            // was, because it is hidden only after the read
                                            // succeeds.
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                    }

                                    // A cancelled token read ends the chain silently, and no
                                    // request is stored.
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                }));
                        // Setting Negative "NO" Button
                        alertDialog.setNegativeButton("No",
                                (dialog, which) -> dialog.dismiss());
                        // Showing Alert Message
                        alertDialog.show();

                    } else {
                        // Error toast with a close icon on a red card, built on the shared Toast
                        // instance.
                        View toastView = getLayoutInflater().inflate(R.layout.toast_icon_text, null);

                        ((TextView) toastView.findViewById(R.id.message)).setText("Fill all the fields!");
                        ((ImageView) toastView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                        ((CardView) toastView.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_500));

                        toast.setView(toastView);
                        toast.show();
                    }

                } catch (Exception e){
                    // Only the stack trace is printed; the user sees no message for an exception
                    // raised here.
                    e.printStackTrace();
                }
            });

            // show() comes before setAttributes, so the full-screen size is applied to the window
            // of a dialog that is already shown.
            bkashdialog.show();
            bkashdialog.getWindow().setAttributes(layoutParams);

        });

        // Same flow as the rocketMaterial card, with the bkash image, getBkashnumber(), the method
        // string "bKash", and try blocks around the notification send instead of a null check.
        bkashMaterial.setOnClickListener(v -> {
            final Dialog bkashdialog = new Dialog(getContext(),android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
            bkashdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bkashdialog.setCancelable(true);
            bkashdialog.setContentView(R.layout.addmoney_layout);

            add_money_button = bkashdialog.findViewById(R.id.add_money_button);
            addMoney = bkashdialog.findViewById(R.id.moneyamount);
            bkashRef = bkashdialog.findViewById(R.id.bkashRef);
            minimum_textView = bkashdialog.findViewById(R.id.minimum_value);
            bdt = bkashdialog.findViewById(R.id.bdt);
            progressBar = bkashdialog.findViewById(R.id.addprogress_bar);
            gateway_image = bkashdialog.findViewById(R.id.gateway_image);
            gateway_image.setImageResource(R.drawable.bkash);
            addbkashNumber  = bkashdialog.findViewById(R.id.addbkashNumber);
            clearButton = bkashdialog.findViewById(R.id.clearbutton);
            clearButton.setOnClickListener(v12 -> bkashdialog.dismiss());

            bdt.setText("৳");

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            // Live listener that writes getBkashnumber() into the label; it follows every change
            // of the instruction node until the dialog closes.
            final ValueEventListener numberListener = paymentInstruction.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()){

                        PaymentInstruction paymentInstruction = dataSnapshot.getValue(PaymentInstruction.class);

                        addbkashNumber.setText(paymentInstruction.getBkashnumber());

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // Detaches this dialog's listener when the dialog closes, whether through the clear
            // icon, the back button or a completed request.
            bkashdialog.setOnDismissListener(d -> paymentInstruction.removeEventListener(numberListener));



            // Submit handler for this dialog; its field checks, confirmation, reads and two-second
            // delay work the same way as in the other card's handler.
            add_money_button.setOnClickListener(view -> {

                try {

                    // Same rule as the other dialog: a non-empty amount and a reference of exactly
                    // four characters.
                    if (!bkashRef.getText().toString().isEmpty() && !addMoney.getText().toString().isEmpty() && bkashRef.getText().toString().length() == 4) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        // Setting Dialog Message
                        alertDialog.setMessage("Are you sure?");
                        // Setting Positive "Yes" Button
                        alertDialog.setPositiveButton("Yes",
                                (dialog, which) ->  tokendb.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        TokenID tokenID = dataSnapshot.getValue(TokenID.class);
                                        // Recipient id for this dialog's notification, taken from
                                        // the token snapshot.
                                        String notifiid = tokenID.getId();

                                        playerinfo.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {

                                                User user = dataSnapshot1.getValue(User.class);

                                                // Display name built as first name, a space, and
                                                // last name, taken from the Players record.
                                                String bkashName = user.getFirstname()+" "+user.getLastname();
                                                String bkashMobile = user.getMobile();
                                                add_money_button.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.VISIBLE);
                                                // Two-second delay on the main looper before the
                                                // amount is parsed and compared.
                                                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                                                    if (!addMoney.getText().toString().isEmpty() && !bkashRef.getText().toString().isEmpty()){

                                                        try {
                                                            // Integer.parseInt accepts only whole numbers in int
                                                            // range: "250" gives 250, while "99999999999" or
                                                            // "12.5" throws and shows the "Amount is too large"
                                                            // toast with the button restored.
                                                            minamount = Integer.parseInt(addMoney.getText().toString());
                                                        } catch (NumberFormatException e) {
                                                            Toast.makeText(getContext(), "Amount is too large", Toast.LENGTH_SHORT).show();
                                                            progressBar.setVisibility(View.GONE);
                                                            add_money_button.setVisibility(View.VISIBLE);
                                                            return;
                                                        }

                                                        // Minimum of 10: "10" proceeds, and "5" reveals the
                                                        // minimum hint.
                                                        if (minamount >= 10) {
                                                            Calendar calendar = Calendar.getInstance();
                                                            final String timeformat = sdf.format(calendar.getTime());
                                                            final String datetime = simpleDateFormat.format(calendar.getTime());
                                                            FragmentManager addmoneyF = getActivity().getSupportFragmentManager();
                                                            RequestMoney addbkashf = new RequestMoney();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("amount", addMoney.getText().toString());
                                                            bundle.putString("ref", bkashRef.getText().toString());
                                                            // The name and mobile in the Bundle come from the
                                                            // Players record, not from the dialog fields.
                                                            bundle.putString("name", bkashName);
                                                            bundle.putString("mobile", bkashMobile);
                                                            bundle.putString("date", datetime);
                                                            bundle.putString("time", timeformat);
                                                            // The method string stored with the request and
                                                            // passed to RequestMoney is "bKash" in this dialog.
                                                            bundle.putString("method", "bKash");
                                                            // Copied before addRequest clears the fields, so the
                                                            // notification text still has the amount and the
                                                            // reference.
                                                            final String amount = addMoney.getText().toString();
                                                            final String lastno = bkashRef.getText().toString();

                                                            addbkashf.setArguments(bundle);

                                                            FragmentTransaction transactionss = addmoneyF.beginTransaction();
                                                            transactionss.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                            // Adds RequestMoney over the activity content with a
                                                            // back-stack entry, as in the other dialog.
                                                            transactionss.add(android.R.id.content, addbkashf).addToBackStack(null).commit();

                                                            progressBar.setVisibility(View.GONE);
                                                            add_money_button.setVisibility(View.VISIBLE);

                                                            // Stores the request under the generated key in both
                                                            // nodes, then clears the amount and reference
                                                            // fields.
                                                            addRequest(addMoney.getText().toString(), bkashRef.getText().toString(), bkashName, bkashMobile, datetime, timeformat, "bKash");

                                                            // Any exception thrown while building or enqueuing
                                                            // the notification is printed, and the dialog is
                                                            // still dismissed after the block.
                                                            try {

                                                                final Notification notification = new Notification(bkashName + " has requested add money of ৳"+amount,"TxnID:"+lastno);

                                                                final Sender sender = new Sender(notification,notifiid);

                                                                apiService.sendNotification(sender)
                                                                        .enqueue(new Callback<MyResponse>() {
                                                                            @Override
                                                                            public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                                                                try {
                                                                                    // A null body throws here and is caught by the
                                                                                    // surrounding try, so only a body with success equal
                                                                                    // to 1 shows the toast.
                                                                                    if (response.body().success == 1) {

                                                                                        View toastView = getLayoutInflater().inflate(R.layout.toast_icon_text, null);

                                                                                        ((TextView) toastView.findViewById(R.id.message)).setText("Successfully Requested");
                                                                                        ((ImageView) toastView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_done_black_24dp);
                                                                                        ((CardView) toastView.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.green_500));

                                                                                        // The shared Toast gets this view, which replaces
                                                                                        // whatever view it showed before.
                                                                                        toast.setView(toastView);
                                                                                        toast.show();

                                                                                    }
                                                                                } catch (Exception e){
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }

                                                                            // A failed send shows nothing; the request record
                                                                            // has already been written.
                                                                            @Override
                                                                            public void onFailure(Call<MyResponse> call, Throwable t) {
                                                                            }
                                                                        });
                                                            } catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                            // Closes the dialog after a stored request; the
                                                            // dismiss listener then detaches numberListener.
                                                            bkashdialog.dismiss();

                                                        } else {

                                                            // The dialog stays open with the minimum hint
                                                            // visible and the button usable again.
                                                            minimum_textView.setVisibility(View.VISIBLE);
                                                            progressBar.setVisibility(View.GONE);
                                                            add_money_button.setVisibility(View.VISIBLE);

                                                        }

                                                    } else {

                                                        // Empty-field path after the delay; the button comes
                                                        // back so the user can try again.
                                                        Toast.makeText(getContext(), "Amount can't be empty", Toast.LENGTH_SHORT).show();
                                                        progressBar.setVisibility(View.GONE);
                                                        add_money_button.setVisibility(View.VISIBLE);

                                                    }

                                                }, 2000);

                                            }

                                            // Profile read errors are dropped, and the button
                                            // stays visible because it had not been hidden yet.
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                    }

                                    // Token read errors end the chain without a message.
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                }));
                        // Setting Negative "NO" Button
                        alertDialog.setNegativeButton("No",
                                (dialog, which) -> dialog.dismiss());
                        // Showing Alert Message
                        alertDialog.show();

                    } else {
                        // Shown when the reference is not exactly four characters or the amount is
                        // empty.
                        View toastView = getLayoutInflater().inflate(R.layout.toast_icon_text, null);

                        ((TextView) toastView.findViewById(R.id.message)).setText("Fill all the fields!");
                        ((ImageView) toastView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
                        ((CardView) toastView.findViewById(R.id.parent_view)).setCardBackgroundColor(getResources().getColor(R.color.red_500));

                        toast.setView(toastView);
                        toast.show();
                    }

                } catch (Exception e){
                    // Exceptions from the synchronous part of the handler are printed only.
                    e.printStackTrace();
                }
            });

            // The dialog is shown first and then resized to fill the screen with the match-parent
            // attributes.
            bkashdialog.show();
            bkashdialog.getWindow().setAttributes(layoutParams);
        });

        return addView;
    }

    /**
     * Builds one TransactionHistory_Class record with status "requested" and writes it under the
     * same random key in the global request list and in the player's wallet history, then clears
     * the dialog fields; callers must read the field text before calling, because the clearing
     * happens before the writes.
     */
    private void addRequest(String amount, String ref, String name, String mobile, String date, String time, String method) {
        // One UUID serves as the key in both nodes, so the two copies of a request can be matched
        // by key.
        final String key = UUID.randomUUID().toString();
        TransactionHistory_Class thc = new TransactionHistory_Class();
        thc.setTransactionamount(amount);
        thc.setTransactionDate(date);
        thc.setTransactionTime(time);
        // Short display id made of "KG" and the first five UUID characters in upper case; a key
        // starting "3f2a9c1e-" gives "KG3F2A9", and since only five characters are kept, two
        // requests can end up with the same display id.
        thc.setTransactionid("KG"+key.substring(0,5).toUpperCase());
        thc.setTransactionMobile(mobile);
        thc.setTransactionName(name);
        // Every new request is stored with the status "requested".
        thc.setTransactionStatus("requested");
        // The four-character reference goes into the lastMobileNo property of the record.
        thc.setLastMobileNo(ref);
        thc.setMethod(method);
        // Reads the current user again; like the profile reference, this needs a signed-in user.
        thc.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // Clears the fields bound to the most recently opened dialog, which is the dialog that
        // made the call.
        bkashRef.getText().clear();
        addMoney.getText().clear();


        // Two separate setValue calls with no completion listener, so neither write reports
        // success or failure here.
        amountRequestDb.child(key).setValue(thc);
        walletdb.child("history").child(key).setValue(thc);
    }
}
