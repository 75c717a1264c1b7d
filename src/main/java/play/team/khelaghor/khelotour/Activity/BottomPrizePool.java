/*
 * Bottom sheet that shows a heading, title and body text passed in by the caller, with a close
 * button that dismisses it. The values travel through the fragment arguments bundle, which the
 * framework keeps when it recreates the fragment through the empty constructor, and they are read
 * back each time the view is built.
 */
package play.team.khelaghor.khelotour.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import play.team.khelaghor.khelotour.R;

public class BottomPrizePool extends BottomSheetDialogFragment {

    TextView prize_heading, prize_title, prize_text;
    ImageView closeButton;

    /**
     * Empty defaults, used as they are when no arguments were set.
     */
    String title = "", text = "", heading = "";

    public BottomPrizePool() {
    }

    public BottomPrizePool(String title, String text, String heading) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("heading", heading);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created so the custom bottom-sheet theme applies.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bottom_prize_pool, container, false);

        // Reading the arguments here rather than in the constructor picks them up again after the
        // fragment is recreated.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            text = getArguments().getString("text");
            heading = getArguments().getString("heading");
        }

        prize_heading = v.findViewById(R.id.prize_heading);
        prize_title = v.findViewById(R.id.prize_title);
        prize_text = v.findViewById(R.id.prize_text);
        closeButton = v.findViewById(R.id.prize_close);

        prize_heading.setText(heading);
        prize_title.setText(title);
        prize_text.setText(text);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
