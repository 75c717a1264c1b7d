package play.team.khelaghor.khelotour.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import play.team.khelaghor.khelotour.HomFragement.ReferFragment;
import play.team.khelaghor.khelotour.R;

public class HomeFragment extends Fragment {
    View homeview;

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        homeview = inflater.inflate(R.layout.fragment_home, container, false);

        getChildFragmentManager().beginTransaction().replace(R.id.refer_container, new ReferFragment()).commit();

        return homeview;
    }
}
