/*
 * Dialog that shows the details of a money request: amount, sender reference, name, mobile, date,
 * time and method, each taken as a string from the fragment's arguments. Its Done button closes
 * the dialog and finishes the host activity.
 */
package play.team.khelaghor.khelotour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class RequestMoney extends DialogFragment {

    View root_View;
    TextView request_amount, request_ref, request_name, request_mobile, request_date, request_time, request_method;

    public RequestMoney() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_View = inflater.inflate(R.layout.fragment_request_money, container, false);

        request_amount = (TextView) root_View.findViewById(R.id.request_amount);
        request_ref = (TextView) root_View.findViewById(R.id.request_ref);
        request_name = (TextView) root_View.findViewById(R.id.request_name);
        request_mobile = (TextView) root_View.findViewById(R.id.request_mobile);
        request_date = (TextView) root_View.findViewById(R.id.request_date);
        request_time = (TextView) root_View.findViewById(R.id.request_time);
        request_method = (TextView) root_View.findViewById(R.id.request_method);

        // Arguments must be set before the dialog is shown, or getArguments returns null and this
        // throws. The amount is shown as given after a taka sign, so "50" becomes "৳50". A missing
        // key shows as "null" after any prefix.
        request_amount.setText("৳" + getArguments().getString("amount"));
        request_ref.setText("Sender: " + getArguments().getString("ref"));
        // Keys without a prefix give null when missing, which TextView shows as empty text.
        request_name.setText(getArguments().getString("name"));
        request_mobile.setText(getArguments().getString("mobile"));
        request_date.setText(getArguments().getString("date"));
        request_time.setText(getArguments().getString("time"));
        request_method.setText(getArguments().getString("method"));

        Button done = (Button) root_View.findViewById(R.id.request_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs first, then finish closes the activity hosting the dialog, so Done
                // leaves that screen too. getActivity is null if the fragment has already been
                // detached.
                dismiss();
                getActivity().finish();
            }
        });

        return root_View;
    }
}
