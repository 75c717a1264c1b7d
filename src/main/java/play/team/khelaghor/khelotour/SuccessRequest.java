/*
 * Dialog that confirms a withdrawal request. Nine text views are filled from string arguments:
 * type, amount, mobile, date, time, name, success text, order ID and registered name. Done
 * dismisses the dialog and finishes the host activity, so the screen behind it closes as well.
 */
package play.team.khelaghor.khelotour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SuccessRequest extends DialogFragment {

    View root_View;
    TextView withdraw_type, withdraw_amount, withdraw_mobile, withdraw_date, withdraw_time, withdraw_name;
    TextView withdraw_successtext, withdraw_orderid, withdraw_regname;

    public SuccessRequest() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_View = inflater.inflate(R.layout.fragment_success_request, container, false);

        withdraw_type = (TextView) root_View.findViewById(R.id.withdraw_type);
        withdraw_amount = (TextView) root_View.findViewById(R.id.withdraw_amount);
        withdraw_mobile = (TextView) root_View.findViewById(R.id.withdraw_mobile);
        withdraw_date = (TextView) root_View.findViewById(R.id.withdraw_date);
        withdraw_time = (TextView) root_View.findViewById(R.id.withdraw_time);
        withdraw_name = (TextView) root_View.findViewById(R.id.withdraw_name);
        withdraw_successtext = (TextView) root_View.findViewById(R.id.withdraw_successtext);
        withdraw_orderid = (TextView) root_View.findViewById(R.id.withdraw_orderid);
        withdraw_regname = (TextView) root_View.findViewById(R.id.withdraw_regname);

        // Arguments are required. Each key read here must be put as a string by whoever shows this
        // dialog; a missing one shows blank, or "null" where a prefix is added.
        withdraw_type.setText(getArguments().getString("typeofwithdraw"));
        // The amount is displayed after a taka sign exactly as given, so "200" becomes "৳200",
        // with no number formatting.
        withdraw_amount.setText("৳" + getArguments().getString("amount"));
        withdraw_mobile.setText(getArguments().getString("mobile"));
        withdraw_date.setText(getArguments().getString("date"));
        withdraw_time.setText(getArguments().getString("time"));
        withdraw_name.setText(getArguments().getString("name"));
        withdraw_successtext.setText(getArguments().getString("successtext"));
        // The order id gets a prefix: "A12" shows as "Order ID: A12".
        withdraw_orderid.setText("Order ID: " + getArguments().getString("orderid"));
        withdraw_regname.setText(getArguments().getString("regname"));

        Button done = (Button) root_View.findViewById(R.id.withdraw_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish also removes the activity this dialog was shown over, so Done returns
                // past that screen.
                dismiss();
                getActivity().finish();
            }
        });

        return root_View;
    }
}
