/*
 * Covers the shop's buy-diamonds button. It opens the link stored under Update/Diamond in a view
 * intent, or shows a maintenance toast when no link is stored. In both cases the loading dialog it
 * shows is closed.
 */
package play.team.khelaghor.khelotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void buyDiamondsOpensTheDiamondShopLink() {
        // The stored link is the text field of the Update/Diamond node.
        TestData.put("Update/Diamond", TestData.map("text", "https://shop.example.com/diamonds"));

        MainActivity main = openShop();
        main.findViewById(R.id.checkshoplink).performClick();
        TestData.idle();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example.com/diamonds", opened.getDataString());
        // The dialog shown while the link loads is dismissed once it is handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buyDiamondsWithoutALinkSaysTheServiceIsUnderMaintenance() {
        // Nothing is stored under Update/Diamond here, so the lookup finds no link.
        MainActivity main = openShop();
        main.findViewById(R.id.checkshoplink).performClick();
        TestData.idle();

        assertEquals("Service Under Maintenance", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Seeds the settings the main screen needs and a signed-in account, then switches to the shop
     * tab and idles so its lists load.
     */
    private static MainActivity openShop() {
        TestData.appIsUp();
        TestData.signUp("rahim@example.com", "Rahim", "100", "0");
        MainActivity main = TestData.start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        TestData.idle();
        return main;
    }
}
