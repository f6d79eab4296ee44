/*
 * Drives the advert tab of the launched app, using AppTest's helpers (launch, waitFor, idle, drag,
 * texts) and CouponListTest.scroll. The tests page the advert list up and reload it down, let an
 * advert's countdown run until it awards points and plays a sound, check that an advert already
 * watched awards nothing, and check that a failed pull lets the next one load. Every test reaches
 * the tab through advertTab, which waits for the first ten rows before any gesture. The local
 * MyApplication.bean.point is overwritten mid-test so a later wait can prove the value was fetched
 * again.
 */
package evrofen.com.redstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import evrofen.com.redstar.activity.AdvertDetilsActivity;
import evrofen.com.redstar.activity.MainActivity;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.control.GetPoint;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

public class AdvertTest extends AppTest {

    @Test
    public void theAdvertListPagesUpAndReloadsDown() {
        MainActivity activity = launch();
        View screen = advertTab(activity);
        // The view with the list's id is the pull-to-refresh container: list() takes its child 1,
        // and the tests read the visibility of child 0 after a pull down and of child 2 after a
        // pull up.
        ViewGroup pull = (ViewGroup) screen.findViewById(R.id.advert_lv);
        ListView list = list(screen, R.id.advert_lv);
        assertEquals("500", text(screen, R.id.advert_mymoney));
        assertTrue(texts(list), texts(list).startsWith("#徐汇店周末家居节# | +5 | #浦东店新品沙发上市# | +8"));
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.advert_iv)).getScaleType() == ImageView.ScaleType.CENTER_CROP);

        // Row 9 is the last row of the first page of ten. A drag with negative dy pulls up and
        // asks for the next page, and the count going from 10 to 12 shows that page holds two
        // rows.
        CouponListTest.scroll(list, 9);
        drag(pull, -300);
        waitFor(() -> list.getCount() == 12);
        // The local point is spoiled to "1" so the wait below can only pass once the reload has
        // put back the "500" from the server.
        MyApplication.bean.point = "1";
        CouponListTest.scroll(list, 0);
        drag(pull, 300);
        // The reload keeps only the first page, so the count falls from 12 back to 10.
        waitFor(() -> list.getCount() == 10 && "500".equals(text(screen, R.id.advert_mymoney)));

        CouponListTest.scroll(list, 9);
        drag(pull, -300);
        waitFor(() -> list.getCount() == 12);
        // Row 11 is the last of the 12 rows; this pull asks for a third page, and the toast is the
        // sign that it came back empty.
        CouponListTest.scroll(list, 11);
        drag(pull, -300);
        waitFor(() -> "已经到最后了".equals(ShadowToast.getTextOfLatestToast()));
        // only pull-down is left
        CouponListTest.scroll(list, 11);
        // No wait here: child 2 is already gone right after the drag, so this pull-up started
        // nothing.
        drag(pull, -300);
        assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
        CouponListTest.scroll(list, 0);
        drag(pull, 300);
        waitFor(() -> list.getCount() == 10);
    }

    @Test
    public void anAdvertCountsDownThenAwardsItsPoints() throws Exception {
        // Each file descriptor becomes a data source named by its offset, so the player's source
        // can be matched to one asset below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "sound at " + offset);
        MainActivity activity = launch();
        list(advertTab(activity), R.id.advert_lv).getChildAt(0).performClick();
        AdvertDetilsActivity advert = next(activity, AdvertDetilsActivity.class);
        View page = advert.findViewById(android.R.id.content);
        WebView web = (WebView) page.findViewById(R.id.advert_detils_wb);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(server.url() + "/advert/1.html", shadowWeb.getLastLoadedUrl());
        // 3 s from gain_time "3"; the timer shows the whole seconds left, rounded down
        String shown = text(page, R.id.ad_countdown);
        // Every non-digit is stripped, so "剩余 2 秒获得积分" gives 2. The pattern allows 3 when no time
        // has passed yet and 2 once any has.
        int left = Integer.parseInt(shown.replaceAll("\\D", ""));
        assertTrue(shown, shown.matches("剩余 [23] 秒获得积分"));
        // Moving the clock one second lowers the shown count by exactly one.
        idle(1000);
        assertEquals("返回 | 剩余 " + (left - 1) + " 秒获得积分 | 500 | 寓币", texts(page));
        // Two more seconds end the three: the countdown leaves the page, 500 + 5 gives 505, and
        // the stored "point" preference agrees.
        idle(2000);
        waitFor(() -> dialogText().contains("观看广告 | +5"));
        assertEquals("返回 | 505 | 寓币", texts(page));
        assertEquals("505", MyApplication.sf.getString("point", ""));
        // The player is a static field, so it is read with get(null); STARTED means the award
        // sound began.
        Field player = AdvertDetilsActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(null)).getState());
        AssetFileDescriptor sound = advert.getAssets().openFd("sounds/receive_gold.mp3");
        sound.close();
        // The asset's start offset must be positive, or the data source comparison below would not
        // single out this file.
        long offset = sound.getStartOffset();
        assertTrue(offset > 0);
        assertEquals(DataSource.toDataSource("sound at " + offset), shadowOf((MediaPlayer) player.get(null)).getDataSource());

        // the arrows are grey until there is history: here the page, then a link followed
        ImageView backward = (ImageView) page.findViewById(R.id.advert_detils_left);
        ImageView forward = (ImageView) page.findViewById(R.id.advert_detils_right);
        // A created-from id of -1 means the back arrow is not yet the turn_left drawable.
        assertEquals(-1, shadowOf(backward.getDrawable()).getCreatedFromResId());
        shadowWeb.pushEntryToHistory(server.url() + "/advert/1.html");
        shadowWeb.pushEntryToHistory(server.url() + "/advert/3.html");
        // Two history entries and the client's history callback give the view a step back but none
        // forward.
        shadowWeb.getWebViewClient().doUpdateVisitedHistory(web, server.url() + "/advert/3.html", false);
        assertEquals(R.drawable.turn_left, shadowOf(backward.getDrawable()).getCreatedFromResId());
        assertEquals(-1, shadowOf(forward.getDrawable()).getCreatedFromResId());

        // Spoiled again, so the wait shows the refresh button fetched 505 from the server.
        MyApplication.bean.point = "1";
        page.findViewById(R.id.advert_detils_turn).performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());
        waitFor(() -> texts(page).equals("返回 | 505 | 寓币") && "505".equals(MyApplication.bean.point));
        // the shown points are let go once set
        Field views = GetPoint.class.getDeclaredField("views");
        views.setAccessible(true);
        assertTrue(((Set<?>) views.get(null)).isEmpty());
    }

    @Test
    public void aWatchedAdvertShowsTheNoticeAndGivesNothing() {
        MainActivity activity = launch();
        // Row 1 is an advert the seeded user has already watched.
        list(advertTab(activity), R.id.advert_lv).getChildAt(1).performClick();
        AdvertDetilsActivity advert = next(activity, AdvertDetilsActivity.class);
        View notice = advert.findViewById(R.id.ad_notice);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        // INVISIBLE, not GONE, so the countdown keeps its room in the layout.
        assertEquals(View.INVISIBLE, advert.findViewById(R.id.ad_countdown).getVisibility());
        // Six seconds is well past a three-second countdown, yet no dialog shows a "+" award and
        // the points stay at 500.
        idle(6000);
        assertFalse(dialogText(), dialogText().contains("+"));
        assertEquals("500", text(advert.findViewById(android.R.id.content), R.id.discount_detils_price2));
    }

    @Test
    public void aFailedPullEndsAndTheNextOneLoads() {
        View screen = advertTab(launch());
        ViewGroup pull = (ViewGroup) screen.findViewById(R.id.advert_lv);
        ListView list = list(screen, R.id.advert_lv);
        // Offline, both pulls below fail; each must still hide its child for the next one to
        // start.
        online(false);
        CouponListTest.scroll(list, 9);
        drag(pull, -300);
        waitFor(() -> pull.getChildAt(2).getVisibility() == View.GONE);
        CouponListTest.scroll(list, 0);
        drag(pull, 300);
        waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // Back online, a pull-up still loads the second page, so the failure did not stop paging.
        online(true);
        CouponListTest.scroll(list, 9);
        drag(pull, -300);
        waitFor(() -> list.getCount() == 12);
    }

    /** Taps the advert tab and waits for its first page. */
    static View advertTab(MainActivity activity) {
        // main_tab1 opens the advert tab; the short idle after ten rows arrive lets queued
        // main-looper work run so rows have their child views.
        activity.findViewById(R.id.main_tab1).performClick();
        View screen = activity.findViewById(android.R.id.content);
        waitFor(() -> list(screen, R.id.advert_lv).getCount() == 10);
        idle(100);
        return screen;
    }
}
