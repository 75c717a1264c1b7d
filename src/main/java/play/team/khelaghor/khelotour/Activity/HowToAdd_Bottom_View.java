/*
 * A bottom sheet that shows HTML payment instructions and two phone numbers, all passed in through
 * its arguments bundle so they survive re-creation. The values are read into fields in onCreate
 * and put into views in onCreateView. The loading shimmer is replaced by the content only when
 * both numbers are non-empty.
 */
package play.team.khelaghor.khelotour.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import play.team.khelaghor.khelotour.R;

public class HowToAdd_Bottom_View extends BottomSheetDialogFragment {

    HtmlTextView payment_ins;
    LinearLayout mainLL, khelaghor_mobile_layout;
    Button button;
    TextView bkashnumber, rocketNumber;

    ShimmerFrameLayout howtoaddShimmer;

    String paymentInstruction = "", bkashNumberText = "", rocketNumberText = "";

    ImageView closeButton;

    // The empty constructor lets the system re-create the sheet; the values live in its arguments
    public HowToAdd_Bottom_View() {
    }

    /**
     * Values go into the arguments bundle rather than fields. The keys here must match the ones
     * read back in onCreate.
     */
    public HowToAdd_Bottom_View(String paymentInstruction, String bkashNumber, String rocketNumber) {
        Bundle args = new Bundle();
        args.putString("paymentInstruction", paymentInstruction);
        args.putString("rocketNumber", rocketNumber);
        args.putString("bkashNumber", bkashNumber);
        setArguments(args);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, so the custom
        // bottom-sheet theme takes effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        // With no arguments, all three fields stay empty strings, so the shimmer keeps showing.
        if (getArguments() != null) {
            paymentInstruction = getArguments().getString("paymentInstruction", "");
            rocketNumberText = getArguments().getString("rocketNumber", "");
            bkashNumberText = getArguments().getString("bkashNumber", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.howtodadd, container, false);

        payment_ins = v.findViewById(R.id.payment_ins);
        mainLL = v.findViewById(R.id.mainLL);
        closeButton = v.findViewById(R.id.closeBtn);
        bkashnumber = v.findViewById(R.id.bkashNumber);
        rocketNumber = v.findViewById(R.id.rocketNumber);


        howtoaddShimmer = v.findViewById(R.id.howtoaddShimmer);
        khelaghor_mobile_layout = v.findViewById(R.id.khelaghor_mobile_layout);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The instructions are rendered as HTML. The image getter loads any images the HTML
        // references into this view.
        payment_ins.setHtml(paymentInstruction,
                new HtmlHttpImageGetter(payment_ins));

        // Set the text for the TextViews
        bkashnumber.setText(bkashNumberText);
        rocketNumber.setText(rocketNumberText);
        // If either number is empty, the shimmer stays up and the instruction and number views
        // keep their layout-defined visibility.
        if (!bkashnumber.getText().toString().isEmpty() &&
                !rocketNumber.getText().toString().isEmpty()) {
            // Both texts are present
            howtoaddShimmer.setVisibility(View.GONE);
            payment_ins.setVisibility(View.VISIBLE);
            khelaghor_mobile_layout.setVisibility(View.VISIBLE);

        }

        return v;

    }


}
