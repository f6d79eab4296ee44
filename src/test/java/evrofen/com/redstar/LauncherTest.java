/*
 * Robolectric tests of the app's start: one launches MainActivity and checks the coupon tab's
 * city, its ten rows and one known coupon; the other starts with the network off and expects an
 * error toast for each of the three startup loads.
 */
package evrofen.com.redstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import evrofen.com.redstar.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends AppTest {

    @Test
    public void theLauncherOpensOnTheCouponTab() {
        MainActivity activity = launch();
        View screen = activity.findViewById(android.R.id.content);
        assertEquals("上海", text(screen, R.id.discount_address));
        assertEquals(10, list(screen, R.id.discount_lv).getCount());
        assertTrue(texts(screen), texts(screen).contains("徐汇店沙发满200减20"));
    }

    @Test
    public void offlineTheStartSaysSoAndLeavesNoLoadingDialog() {
        online(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // the coupons, the adverts and the malls
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // An empty dialog text means no dialog is showing, so each failed load must have closed
        // its loading dialog.
        assertEquals("", dialogText());
    }
}
