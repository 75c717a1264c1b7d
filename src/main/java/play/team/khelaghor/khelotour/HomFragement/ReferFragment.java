/*
 * Shows the refer tab and opens the refer-and-earn screen when its card is tapped; it holds no
 * data or state beyond its inflated view.
 */
package play.team.khelaghor.khelotour.HomFragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import play.team.khelaghor.khelotour.Activity.ReferAndEarnActivity;
import play.team.khelaghor.khelotour.R;

public class ReferFragment extends Fragment {
    View referview;
    LinearLayout referandearncard;

    public ReferFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated without attaching to container, because the fragment manager adds
        // the returned view itself.
        referview = inflater.inflate(R.layout.fragment_refer, container, false);

        referandearncard = (LinearLayout) referview.findViewById(R.id.referandearncard);

        // The card is the only interactive view here; each tap starts a new ReferAndEarnActivity
        // without extras.
        referandearncard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ReferAndEarnActivity.class);
                startActivity(intent);

            }
        });

        return referview;
    }
}
