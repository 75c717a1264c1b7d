// PappuBottomNavigation: the app's own bottom navigation bar, with just the members
// MainActivity uses (items, colours, title state, current item and the two listeners).
package play.team.khelaghor.khelotour.notification;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item becomes an equal-width column with its icon over its title. Three parallel lists hold
 * the items, icons and titles, and refresh recolours every tab from currentItem and the colour
 * fields.
 */
public class PappuBottomNavigation extends LinearLayout {

    /**
     * ALWAYS_SHOW is the only value, so refresh keeps every title VISIBLE.
     */
    public enum TitleState {
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    public interface OnNavigationPositionListener {
        void onPositionChange(int y);
    }

    /**
     * Index i in items, icons and titles refers to the same tab. addItemView appends to all three
     * together, so the lists always have equal length.
     */
    private final List<PappuBottomNavigationItem> items = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();

    /**
     * -1 means no tab is selected, so until setCurrentItem runs every tab uses inactiveColor.
     */
    private int currentItem = -1;
    private int defaultBackgroundColor = Color.WHITE;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;
    private int notificationBackgroundColor = Color.RED;
    private boolean forceTint;
    private boolean colored;
    private boolean behaviorTranslationEnabled = true;
    private boolean translucentNavigationEnabled;
    private TitleState titleState = TitleState.ALWAYS_SHOW;

    private OnTabSelectedListener tabSelectedListener;
    private OnNavigationPositionListener navigationPositionListener;

    public PappuBottomNavigation(Context context) {
        super(context);
        init();
    }

    public PappuBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(defaultBackgroundColor);
    }

    /**
     * Appends tabs after any existing ones, then refreshes once. Positions continue from the
     * current size, so two items added to a bar with three get positions 3 and 4.
     */
    public void addItems(ArrayList<PappuBottomNavigationItem> newItems) {
        for (PappuBottomNavigationItem item : newItems) {
            addItemView(item);
        }
        refresh();
    }

    private void addItemView(PappuBottomNavigationItem item) {
        // Captured before items.add, so it equals this tab's final index, which the click handler
        // reuses.
        final int position = items.size();
        Context context = getContext();

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });

        ImageView icon = new ImageView(context);
        icon.setImageResource(item.getDrawableRes());
        tab.addView(icon);

        TextView title = new TextView(context);
        title.setText(context.getString(item.getTitleRes()));
        title.setGravity(Gravity.CENTER);
        tab.addView(title);

        // Width 0 with weight 1 splits the bar's width equally among all tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        items.add(item);
        icons.add(icon);
        titles.add(title);
    }

    private void refresh() {
        setBackgroundColor(defaultBackgroundColor);
        for (int i = 0; i < items.size(); i++) {
            // The selected index gets accentColor and all others get inactiveColor; with
            // currentItem at -1 no tab matches.
            int color = i == currentItem ? accentColor : inactiveColor;
            TextView title = titles.get(i);
            title.setTextColor(color);
            title.setVisibility(titleState == TitleState.ALWAYS_SHOW ? VISIBLE : GONE);
            // Icons are tinted only when forceTint is set; otherwise any tint is cleared and each
            // drawable shows its own colours.
            if (forceTint) {
                icons.get(i).setColorFilter(color);
            } else {
                icons.get(i).clearColorFilter();
            }
        }
    }

    public void setCurrentItem(int position) {
        // An out-of-range position, including -1 or any index while no items exist, returns
        // without refreshing or notifying.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Reselecting the current tab still refreshes and notifies, with wasSelected true, so the
        // listener can tell a repeat tap from a change.
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refresh();
        // Fires after the state and colours are updated. With no listener set yet, the selection
        // changes silently.
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
    }

    /**
     * Each colour and title setter refreshes at once, so these may be called before or after
     * addItems.
     */
    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        refresh();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    public void setBehaviorTranslationEnabled(boolean enabled) {
        behaviorTranslationEnabled = enabled;
    }

    public void setTranslucentNavigationEnabled(boolean enabled) {
        translucentNavigationEnabled = enabled;
    }

    public void setNotificationBackgroundColor(int color) {
        notificationBackgroundColor = color;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setOnNavigationPositionListener(OnNavigationPositionListener listener) {
        navigationPositionListener = listener;
    }
}
