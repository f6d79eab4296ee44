/*
 * Robolectric tests of the user's own coupons: the three-tab list of unused, used and expired
 * coupons, the empty placeholder, one coupon's detail with its code, shops and share, and the
 * cover and refund button that follow a coupon's state. Helpers at the bottom are shared with
 * RefundTest: openMyCoupons reaches the list from the launcher, page finds a tab's ListView, row
 * scrolls a row into view before returning it, and loaded builds a screen for one coupon id and
 * waits until a given view has text.
 */
package evrofen.com.redstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import evrofen.com.redstar.activity.CouponDetilsActivity;
import evrofen.com.redstar.activity.DiscountDetilsActivity;
import evrofen.com.redstar.activity.DiscountMore;
import evrofen.com.redstar.activity.MainActivity;
import evrofen.com.redstar.activity.MyDiscountActivity;
import evrofen.com.redstar.adapter.MyMainAdapter;
import evrofen.com.redstar.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyCouponsTest extends AppTest {

    @Test
    public void myCouponsOpenOnTheUnusedTabAndSwitchTabs() {
        MyDiscountActivity screen = openMyCoupons();
        ListView unused = page(screen, 0);
        // The first seeded user has seven unused coupons, counting ones with a refund pending or
        // refused.
        assertEquals(7, unused.getCount());
        String rows = texts(unused);
        // 106 is a rate (立折): 折, not 元, and no "满…使用" line; 105 waits for its refund: no "use now"
        assertTrue(rows, rows.contains("静安店卫浴立享85折 | 8.5 | 折 | 有效期"));
        // Row 2 is the coupon waiting for its refund, so it offers no use button.
        assertFalse(rows, texts(row(unused, 2)).contains("立即"));
        View last = row(unused, 6);
        // The dates are read back from the row itself, so the check holds whatever validity the
        // server sends.
        assertTrue(texts(last), texts(last).endsWith("徐汇店沙发满200减20 | 20 | 元 | 满 | 200 | 使用 | 有效期 | "
                + text(last, R.id.discount_from) + " | - | " + text(last, R.id.discount_to) + " | 立即\n使用"));
        // 107, its refund refused, is usable again, in a row recycled from a refund's
        assertTrue(texts(row(unused, 0)), texts(row(unused, 0)).endsWith(" | 立即\n使用"));

        screen.findViewById(R.id.my_discount_rl2).performClick();
        waitFor(() -> page(screen, 1).getCount() == 3);
        // The chosen tab gets a grey background and red text, and the other tabs fall back to grey
        // text.
        assertEquals(Color.parseColor("#dbdbdb"), ((ColorDrawable) screen.findViewById(R.id.my_discount_rl2).getBackground()).getColor());
        assertEquals(Color.parseColor("#E52E5E"), ((TextView) screen.findViewById(R.id.tv2)).getCurrentTextColor());
        assertEquals(Color.parseColor("#9e9e9e"), ((TextView) screen.findViewById(R.id.tv1)).getCurrentTextColor());
        // 112, refunded, has the refunded badge and no "use now"
        View refunded = row(page(screen, 1), 0);
        // The refunded badge is checked by the drawable resource it was created from.
        assertEquals(R.drawable.q_ytq, shadowOf(refunded.findViewById(R.id.xiabiao).getBackground()).getCreatedFromResId());
        assertFalse(texts(refunded), texts(refunded).contains("立即"));

        screen.findViewById(R.id.my_discount_rl3).performClick();
        waitFor(() -> page(screen, 2).getCount() == 2);
        assertTrue(texts(page(screen, 2)), texts(page(screen, 2)).contains("徐汇店春季满200减25 | 25 | 元")
                && texts(page(screen, 2)).contains(" | 90 | 寓币 | {剩余12张}"));
        // Expired rows colour their shop name with guoqi1.
        assertEquals(screen.getResources().getColor(R.color.guoqi1),
                ((TextView) row(page(screen, 2), 0).findViewById(R.id.discount_shop)).getCurrentTextColor());

        screen.findViewById(R.id.my_discount_detils).performClick();
        // The info button opens a dialog about points; info_close must dismiss it.
        assertTrue(dialogText(), dialogText().contains("寓币可用于兑换优惠券"));
        ShadowDialog.getLatestDialog().findViewById(R.id.info_close).performClick();
        assertEquals("", dialogText());
    }

    @Test
    public void anEmptyTabShowsItsPlaceholder() {
        MyApplication.bean.token = "token-0003";
        // With the empty user, the screen is built directly rather than through the launcher.
        MyDiscountActivity screen = Robolectric.buildActivity(MyDiscountActivity.class).setup().get();
        // getItem(0) is the unused tab's fragment; its view holds the placeholder and the list.
        View unused = ((MyMainAdapter) ((ViewPager) screen.findViewById(R.id.my_discount_viewpager)).getAdapter()).getItem(0).getView();
        waitFor(() -> unused.findViewById(R.id.notuse_text).getVisibility() == View.VISIBLE);
        assertEquals("亲~木有未使用的优惠券咩~", text(unused, R.id.notuse_text));
        assertEquals(View.GONE, unused.findViewById(R.id.notused_lv).getVisibility());

        // a coupon got meanwhile shows when the tab comes back, the placeholder gone
        DiscountDetilsActivity detail = CouponDetailTest.detail("2");
        detail.findViewById(R.id.discount_detils_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.middle_ok).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Leaving for the used tab and coming back makes the unused tab reload and show the new
        // coupon.
        screen.findViewById(R.id.my_discount_rl2).performClick();
        screen.findViewById(R.id.my_discount_rl1).performClick();
        waitFor(() -> page(screen, 0).getCount() == 1);
        assertEquals(View.GONE, unused.findViewById(R.id.notuse_text).getVisibility());
        assertEquals(View.GONE, unused.findViewById(R.id.notuse_pic).getVisibility());
    }

    @Test
    public void myCouponShowsItsCardCodeShopsAndShares() {
        MyDiscountActivity list = openMyCoupons();
        // Row 4 of the unused tab is coupon 103, the lamp coupon.
        CouponDetilsActivity detail = tapRow(list, page(list, 0), 4, CouponDetilsActivity.class);
        View screen = detail.findViewById(R.id.home);
        // The serial and the QR image arrive separately, so the wait lasts until both are set.
        waitFor(() -> text(screen, R.id.dd_serial).length() > 0 && ((ImageView) screen.findViewById(R.id.dd_qrmap)).getDrawable() != null);
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.dd_qrmap)).getDrawable()).getBitmap());
        assertTrue(texts(screen), texts(screen).startsWith("返回 | 分享 | 立减 | 灯具专区 | 徐汇店灯具立减50元 | 50 | 元 | 有效期 | "));
        // The tail pins the remaining count, refundable and unlimited flags, the serial, the first
        // shop with its address and the shop note.
        assertTrue(texts(screen), texts(screen).endsWith(" | 剩余20张 | 可退 | 不限 | 310000000103 | 明亮灯饰 | 上海市徐汇区漕溪北路88号 | 更多门店 | 三家门店均可使用。 | 申请退券"));

        screen.findViewById(R.id.dd_more).performClick();
        DiscountMore more = next(detail, DiscountMore.class);
        // "更多门店" lists the two shops not shown on the card.
        assertEquals(2, ((ListView) more.findViewById(R.id.more_lv)).getCount());

        screen.findViewById(R.id.coupon_detils_share).performClick();
        // Share starts a chooser; the text to share is in the intent the chooser wraps under
        // EXTRA_INTENT.
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("徐汇店灯具立减50元，剩余20张，快来领取吧！", shared.getStringExtra(Intent.EXTRA_TEXT));

        // a detail that could not load: share and more wait for it
        online(false);
        // Coupon 103 built offline never loads its detail.
        CouponDetilsActivity failed = Robolectric.buildActivity(CouponDetilsActivity.class, new Intent().putExtra("id", "103")).setup().get();
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.coupon_detils_share).performClick();
        failed.findViewById(R.id.dd_more).performClick();
        // With no detail, neither share nor more starts anything.
        assertEquals(null, shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void theCoverAndTheRefundButtonFollowTheCoupon() {
        // not refundable: the button that would say "此优惠券不可退券！" is hidden
        View screen = detail("102").findViewById(R.id.home);
        assertEquals("不可退", text(screen, R.id.dd_canrefund));
        assertEquals(View.GONE, screen.findViewById(R.id.dd_return).getVisibility());
        // An expired coupon gets the "已过期" cover and has no refund button.
        screen = detail("110").findViewById(R.id.home);
        assertEquals("已过期", text(screen, R.id.dd_cover));
        assertEquals(View.GONE, screen.findViewById(R.id.dd_return).getVisibility());
        // A used coupon keeps the refund button; tapping it shows a message instead (see
        // RefundTest).
        screen = detail("112").findViewById(R.id.home);
        assertEquals("已使用", text(screen, R.id.dd_cover));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dd_return).getVisibility());
    }

    /** From the launcher: the me tab, then my coupons, its unused tab loaded. */
    static MyDiscountActivity openMyCoupons() {
        MainActivity main = launch();
        main.findViewById(R.id.main_tab2).performClick();
        // Lets the me tab settle before its entry is tapped.
        idle(100);
        main.findViewById(R.id.my_discount_rl).performClick();
        MyDiscountActivity screen = next(main, MyDiscountActivity.class);
        // The unused tab loads by itself on opening, so the wait lasts until it has rows.
        waitFor(() -> page(screen, 0).getCount() > 0);
        return screen;
    }

    /** The list of one tab: 0 unused, 1 used, 2 expired. */
    static ListView page(MyDiscountActivity screen, int tab) {
        View page = ((MyMainAdapter) ((ViewPager) screen.findViewById(R.id.my_discount_viewpager)).getAdapter()).getItem(tab).getView();
        // A tab whose fragment has no view yet gives an empty ListView, so getCount() is 0 and a
        // waitFor on it keeps polling.
        return page == null ? new ListView(screen) : (ListView) page.findViewById(R.id.notused_lv);
    }

    /** The row at position, scrolled into view. */
    static View row(ListView list, int position) {
        // Only visible rows exist as children, so the list scrolls to the position first.
        list.setSelection(position);
        idle(100);
        // Children are indexed from the first visible row: with position 6 and first visible 3,
        // this is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row at position and opens the screen it starts. */
    static <T extends Activity> T tapRow(Activity from, ListView list, int position, Class<T> screen) {
        // Goes through the list's item click listener with the row view, as a tap does; the id
        // passed is 0.
        list.performItemClick(row(list, position), position, 0);
        return next(from, screen);
    }

    /** The detail of the user's coupon id, loaded. */
    static CouponDetilsActivity detail(String id) {
        return loaded(CouponDetilsActivity.class, id, R.id.dd_serial);
    }

    /** Opens screen for the user's coupon id and waits till the view filledId is filled. */
    static <T extends Activity> T loaded(Class<T> screen, String id, int filledId) {
        // The coupon id goes in the "id" extra, as the app's own screens pass it.
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> text(activity.findViewById(android.R.id.content), filledId).length() > 0);
        return activity;
    }
}
