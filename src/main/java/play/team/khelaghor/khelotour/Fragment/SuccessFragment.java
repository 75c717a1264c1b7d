/*
 * Shows a dialog confirming a request, filled from the "amount", "date", "time" and "txn" argument
 * strings. The text is set only when amount, date and time are all non-empty. Closing the dialog
 * also finishes the host activity.
 */
package play.team.khelaghor.khelotour.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import play.team.khelaghor.khelotour.R;

public class SuccessFragment extends DialogFragment {

    View root_View;

    TextView request_amount,request_date,request_time;
    TextView request_mobile,request_mode,request_name,bkashTxnID;
    /**
     * amount, date, time and txn are overwritten from the arguments in onCreateView.
     */
    public String amount = "",mobile = "",date ="",time = "";
    public String name = "", ref  = "", txn = "";


    public SuccessFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
                root_View = inflater.inflate(R.layout.fragment_success, container, false);

                request_date = (TextView) root_View.findViewById(R.id.request_date);
                request_time = (TextView) root_View.findViewById(R.id.request_time);

                request_amount = (TextView) root_View.findViewById(R.id.money_amount_success);

                bkashTxnID = (TextView) root_View.findViewById(R.id.bkashTxnID);

                // Each key must be present: getString returns null for a missing key, and the
                // isEmpty checks below would then throw.
                amount = getArguments().getString("amount");
                date = getArguments().getString("date");
                time = getArguments().getString("time");
                txn = getArguments().getString("txn");


                // If any of the three is empty, the layout's default texts stay, including the
                // transaction line.
                if (!amount.isEmpty() && !date.isEmpty() && !time.isEmpty()) {

                    bkashTxnID.setText("TxnID: " + txn);
                    request_amount.setText("৳" + amount);
                    request_date.setText(date);
                    request_time.setText(time);

                }

                FloatingActionButton close_frag = (FloatingActionButton) root_View.findViewById(R.id.fab);
                close_frag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // After dismissing, the host activity is finished too, so closing leaves
                        // that screen entirely.
                        dismiss();
                        getActivity().finish();
                    }
                });


                return root_View;
    }


}
