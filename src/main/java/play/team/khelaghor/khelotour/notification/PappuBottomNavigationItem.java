// PappuBottomNavigationItem: one tab of the app's own bottom bar (PappuBottomNavigation),
// holding the title string, icon drawable and colour resource ids that MainActivity passes in.
package play.team.khelaghor.khelotour.notification;

public class PappuBottomNavigationItem {

    private final int titleRes;
    private final int drawableRes;
    private final int colorRes;

    public PappuBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    int getTitleRes() {
        return titleRes;
    }

    int getDrawableRes() {
        return drawableRes;
    }

    int getColorRes() {
        return colorRes;
    }
}
