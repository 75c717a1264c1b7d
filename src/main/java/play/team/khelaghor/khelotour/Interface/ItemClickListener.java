/*
 * Callback for an item click: view, position and long-press flag.
 */
package play.team.khelaghor.khelotour.Interface;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongcClick);
}
