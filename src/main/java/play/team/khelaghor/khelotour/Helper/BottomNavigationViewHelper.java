/*
 * Turns off the shifting style of a bottom navigation bar by writing private fields through
 * reflection. The menu view's shifting flag is cleared first. Then each item view has shifting
 * switched off and its shift amount set to zero, and its checked state is applied again so it
 * redraws with the new settings.
 */
package play.team.khelaghor.khelotour.Helper;

import android.annotation.SuppressLint;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

/**
 * BottomNavigationViewHelper is used to disable the shifting of BottomNavigationView
 */

public class BottomNavigationViewHelper {

    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view)
    {
        // Assumes the bar's first child is its menu view, and casts each child of that menu to an
        // item view.
        BottomNavigationMenuView menuView =(BottomNavigationMenuView)view.getChildAt(0);

        // If either field name is not found, the exception is swallowed and any items after that
        // point keep their shifting.
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView,false);
            shiftingMode.setAccessible(false);

            for (int i=0;i<menuView.getChildCount();i++)
            {
                BottomNavigationItemView itemView =(BottomNavigationItemView) menuView.getChildAt(i);
                itemView.setShifting(false);

                Field shiftAmount = itemView.getClass().getDeclaredField("mShiftAmount");
                shiftAmount.setAccessible(true);
                shiftAmount.setInt(itemView,0);
                shiftAmount.setAccessible(false);

                itemView.setChecked(itemView.getItemData().isChecked());
            }


        }
        catch (NoSuchFieldException e)
        {

        }
        catch (IllegalAccessException e)
        {

        }



    }
}
