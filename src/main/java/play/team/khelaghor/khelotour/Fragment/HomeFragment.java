/*
 * Builds the home screen from fragment_home, wiring every view once in onCreateView. Three cards
 * each launch an activity. A tab strip pages between a Ludo page, an upcoming list and a played
 * list, and a refer fragment is placed into its own container. The pager and the refer container
 * both use the child fragment manager, so their fragments live inside this fragment.
 */
package play.team.khelaghor.khelotour.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import play.team.khelaghor.khelotour.Activity.DailyMatchesActivity;
import play.team.khelaghor.khelotour.Activity.FreeFireDailyMatch;
import play.team.khelaghor.khelotour.Activity.TournamentFreeFire;
import play.team.khelaghor.khelotour.HomFragement.ReferFragment;
import play.team.khelaghor.khelotour.MyContestFragment.PlayedFragment;
import play.team.khelaghor.khelotour.MyContestFragment.UpcomingFragment;
import play.team.khelaghor.khelotour.R;

public class HomeFragment extends Fragment {
    View homeview;
    CardView freefire_card, clashsquad_card, tournament_card;
    TabLayout home_tabs;
    ViewPager home_viewpager;

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        homeview = inflater.inflate(R.layout.fragment_home, container, false);

        freefire_card = (CardView) homeview.findViewById(R.id.freefire_card);
        clashsquad_card = (CardView) homeview.findViewById(R.id.clashsquad_card);
        tournament_card = (CardView) homeview.findViewById(R.id.tournament_card);
        home_tabs = (TabLayout) homeview.findViewById(R.id.home_tabs);
        home_viewpager = (ViewPager) homeview.findViewById(R.id.home_viewpager);

        freefire_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), FreeFireDailyMatch.class));
            }
        });
        clashsquad_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DailyMatchesActivity.class));
            }
        });
        tournament_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only launch here that carries an extra: "Type" set to "TOURNAMENT".
                Intent intent = new Intent(getContext(), TournamentFreeFire.class);
                intent.putExtra("Type", "TOURNAMENT");
                startActivity(intent);
            }
        });

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED;
        // neighbouring pages that the pager keeps created stay STARTED.
        home_viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            final String[] titles = {"Ludo", "Upcoming", "Played"};

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Maps a page index to a fragment in step with titles. 0 gives Ludo and 1 gives
                // Upcoming. Any other index gives Played, and with getCount at 3 that index is 2.
                if (position == 0) {
                    return LudoPlayFragment.newInstance("Ludo", "Ludo");
                } else if (position == 1) {
                    return UpcomingFragment.newInstance();
                }
                return PlayedFragment.newInstance();
            }

            @Override
            public int getCount() {
                // The page count comes from titles, so adding a page means extending both titles
                // and getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Builds one tab per adapter page, labelled from getPageTitle.
        home_tabs.setupWithViewPager(home_viewpager);

        // Puts a fresh ReferFragment into refer_container each time the view is created; replace
        // swaps out any fragment already in that container.
        getChildFragmentManager().beginTransaction().replace(R.id.refer_container, new ReferFragment()).commit();

        return homeview;
    }
}
