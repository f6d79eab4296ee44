/*
 * Exercises the coupon detail screen and what it leads to: the map, sharing, the favourite heart,
 * exchanging for points, and paying. A detail is reached either by tapping a row of the launched
 * list (open) or by building DiscountDetilsActivity straight from an intent carrying a coupon id
 * (detail); both wait until the shop name is filled, which marks the server's answer as shown. The
 * ids pick seeded coupons of different kinds, as the assertions show: "3" has a cash price, "4" is
 * free, "5" is sold out, "2" costs 150 points with a per-person limit. PaidAlipay replaces
 * PayTask.pay only in the test whose Config lists it, so that test reaches a finished order while
 * payingByAlipayOrWeChatIsToldWhenUnpaid sees an unfinished one.
 */
package evrofen.com.redstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import evrofen.com.redstar.activity.DiscountDetilsActivity;
import evrofen.com.redstar.activity.DiscountMore;
import evrofen.com.redstar.activity.MainActivity;
import evrofen.com.redstar.activity.MapActivity;
import evrofen.com.redstar.activity.MyDiscountActivity;
import evrofen.com.redstar.activity.PayActivity;
import evrofen.com.redstar.activity.ResultsActivity;
import evrofen.com.redstar.application.MyApplication;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponDetailTest extends AppTest {
    /**
     * Four-digit year, two-digit month and day, joined by dots, the form in which the screen shows
     * validity dates.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    @Test
    public void aRowOpensItsDetailWithShopMapAndShare() {
        MainActivity activity = launch();
        DiscountDetilsActivity detail = open(activity, 0);
        // the seed dates this coupon 30 days back to 60 days on
        String from = LocalDate.now().minusDays(30).format(DAY), to = LocalDate.now().plusDays(60).format(DAY);
        // The title bar's back, favourite and share labels come first and are cut off by their
        // length, so the comparison starts at the coupon type.
        assertEquals("满减 | 全场通用 | 徐汇店沙发满200减20 | 20 | 元 | 满 | 200 | 使用 | 有效期 | " + from + " | - | " + to
                + " | 可退 | 不限 | 剩余50张 | 舒适沙发 | 上海市徐汇区漕溪北路88号 | 每单限用一张，不与其他优惠同享。 | 需 | 100 | 寓币 | 立即兑换",
                texts(detail.findViewById(R.id.home)).substring("返回 | 收藏 | 分享 | ".length()));
        // This points coupon has no "more" row; cash coupon 3 below has one that opens a list.
        assertEquals(View.GONE, detail.findViewById(R.id.discount_detils_more).getVisibility());
        detail.findViewById(R.id.shop_name).performClick();
        // The map screen shows the shop's latitude and longitude on two lines, latitude first.
        assertEquals("纬度：31.1945\n经度：121.4370", text(next(detail, MapActivity.class).findViewById(android.R.id.content), R.id.map_place));
        detail.findViewById(R.id.discount_detils_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // A chooser wraps the real share intent in EXTRA_INTENT, and its text carries the title
        // and remaining stock.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("徐汇店沙发满200减20，剩余50张"));
    }

    @Test
    public void theBuyAreaFollowsPointsPriceAndStock() {
        DiscountDetilsActivity cash = detail("3");
        // A cash price is shown with two decimals, here 128.00, beside the buy label.
        assertEquals("立即购买 | 128.00", text(cash.findViewById(R.id.home), R.id.discount_detils_text_send) + " | "
                + text(cash.findViewById(R.id.home), R.id.discount_detils_price2));
        cash.findViewById(R.id.discount_detils_more).performClick();
        // The more button opens DiscountMore listing two rows for coupon 3.
        assertEquals(2, ((ListView) next(cash, DiscountMore.class).findViewById(R.id.more_lv)).getCount());
        DiscountDetilsActivity free = detail("4");
        // The free coupon's price text keeps its leading spaces, and the expected string matches
        // them exactly.
        assertEquals("立即兑换 |   免费", text(free.findViewById(R.id.home), R.id.discount_detils_text_send) + " | "
                + text(free.findViewById(R.id.home), R.id.discount_detils_price2));
        DiscountDetilsActivity soldOut = detail("5");
        assertEquals("已兑完", text(soldOut.findViewById(R.id.home), R.id.discount_detils_text_send));
        // Sold out both relabels the button and disables the tap area.
        assertFalse(soldOut.findViewById(R.id.discount_detils_send).isEnabled());
        // detail("2") is built twice; each call waits for its own load before its text is read.
        assertEquals("每人限购2张 | 8.5", text(detail("2").findViewById(R.id.home), R.id.xiangou) + " | "
                + text(detail("2").findViewById(R.id.home), R.id.discount_discount));
    }

    @Test
    public void theHeartTogglesTheFavouriteAndTheServerKeepsIt() {
        DiscountDetilsActivity detail = detail("1");
        ImageView heart = (ImageView) detail.findViewById(R.id.favorite);
        // Coupon 1 starts as a favourite of the seeded user.
        assertEquals(R.drawable.favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.dd_favorite).performClick();
        waitFor(() -> dialogText().contains("取消收藏成功"));
        assertEquals(R.drawable.unfavorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A freshly built screen shows the heart off, so the state came back from the server, not
        // from the first activity.
        DiscountDetilsActivity again = detail("1");
        ImageView kept = (ImageView) again.findViewById(R.id.favorite);
        assertEquals(R.drawable.unfavorite, shadowOf(kept.getDrawable()).getCreatedFromResId());
        again.findViewById(R.id.dd_favorite).performClick();
        // "收藏成功" is also the end of "取消收藏成功", so the wait excludes the older message; dialogs are
        // joined in opening order, so the newest one ends the text.
        waitFor(() -> dialogText().endsWith("收藏成功 | 关闭") && !dialogText().endsWith("取消收藏成功 | 关闭"));
        assertEquals(R.drawable.favorite, shadowOf(kept.getDrawable()).getCreatedFromResId());
        // a sign-in the server no longer knows: its message shows
        MyApplication.bean.token = "token-gone";
        again.findViewById(R.id.dd_favorite).performClick();
        waitFor(() -> dialogText().contains("登录已失效，请重新登录"));
    }

    @Test
    public void exchangeTakesThePointsAndShowsTheCode() {
        DiscountDetilsActivity detail = detail("2");
        detail.findViewById(R.id.discount_detils_send).performClick();
        assertTrue(dialogText(), dialogText().contains("您确定使用150寓币兑换\n该优惠券吗?"));
        // Confirming sends the exchange; the result screen starts only after the server answers,
        // hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.middle_ok).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ResultsActivity result = next(detail, ResultsActivity.class);
        // The 150-point price is taken locally: 500 − 150 = 350.
        assertEquals("350", MyApplication.bean.point);
        View screen = result.findViewById(android.R.id.content);
        assertEquals("兑换成功", text(screen, R.id.results_ok_tv));
        assertTrue(text(screen, R.id.results_name).matches("\\d{12}"));
        ImageView qr = (ImageView) screen.findViewById(R.id.results_code_iv);
        // The code image is drawn after the screen opens, so the test waits until it holds a
        // bitmap.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null);
        screen.findViewById(R.id.results_look).performClick();
        next(result, MyDiscountActivity.class);

        DiscountDetilsActivity free = detail("4");
        free.findViewById(R.id.discount_detils_send).performClick();
        // A free coupon asks no confirmation: apart from the loading text, no dialog shows.
        assertEquals("", dialogText().replace("正在努力加载", ""));
        waitFor(() -> shadowOf(free).peekNextStartedActivity() != null);
        assertEquals("浦东店新客立享8折", text(next(free, ResultsActivity.class).findViewById(android.R.id.content), R.id.discount_shop));
    }

    @Test
    public void payingByAlipayOrWeChatIsToldWhenUnpaid() {
        MainActivity activity = launch();
        // Row 2 of the list is cash coupon 3, whose send button opens the payment screen.
        DiscountDetilsActivity detail = open(activity, 2);
        detail.findViewById(R.id.discount_detils_send).performClick();
        PayActivity pay = next(detail, PayActivity.class);
        View screen = pay.findViewById(android.R.id.content);
        assertEquals("明亮灯饰 | ￥128.00 | 立减", text(screen, R.id.refund_title) + " | " + text(screen, R.id.refund_price)
                + " | " + text(screen, R.id.tv_zuo));
        // The Alipay row is selected when the screen opens.
        assertEquals(R.drawable.pay_select, shadowOf(((ImageView) screen.findViewById(R.id.pay_zhi_iv)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.pay_ok).performClick();
        waitFor(() -> dialogText().contains("支付未完成"));
        // Dismissed so the second wait can only be met by a new dialog, since dialogText reads
        // only showing dialogs.
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.pay_weixin).performClick();
        assertEquals(R.drawable.pay_select, shadowOf(((ImageView) screen.findViewById(R.id.pay_weixin_iv)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.pay_ok).performClick();
        waitFor(() -> dialogText().contains("支付未完成"));
        // Neither unfinished payment started another screen.
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    /** The billing stand-in set to paid, by the test alone. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        /**
         * Takes effect only where a test registers this shadow and instruments com.alipay.sdk.app,
         * as the test below does.
         */
        @Implementation
        public String pay(String orderInfo) {
            // The same answer for any orderInfo; the test below shows the app treats it as paid.
            return "9000";
        }
    }

    @Test
    @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
    public void aPaidAnswerFinishesTheOrderAndShowsTheCoupon() {
        DiscountDetilsActivity detail = detail("8");
        detail.findViewById(R.id.discount_detils_send).performClick();
        PayActivity pay = next(detail, PayActivity.class);
        // Coupon 8 is a discount coupon, labelled 立折 with 8.5.
        assertEquals("立折 | 8.5", text(pay.findViewById(android.R.id.content), R.id.tv_zuo) + " | "
                + text(pay.findViewById(android.R.id.content), R.id.discount_discount));
        pay.findViewById(R.id.pay_ok).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ResultsActivity result = next(pay, ResultsActivity.class);
        assertEquals("静安店卫浴立享85折", text(result.findViewById(android.R.id.content), R.id.discount_shop));
        // Paying in cash leaves the points at 500.
        assertEquals("500", MyApplication.bean.point);
    }

    @Test
    public void offlineEachLoadingDialogClosesOnTheNetworkError() {
        DiscountDetilsActivity points = detail("2");
        DiscountDetilsActivity cash = detail("3");
        cash.findViewById(R.id.discount_detils_send).performClick();
        // The payment screen is opened while still online, so only its pay request fails below.
        PayActivity pay = next(cash, PayActivity.class);
        online(false);
        points.findViewById(R.id.discount_detils_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.middle_ok).performClick();
        pay.findViewById(R.id.pay_ok).performClick();
        // Loading detail 1 offline is the third failing request, after the exchange and the
        // payment.
        Robolectric.buildActivity(DiscountDetilsActivity.class, new Intent().putExtra("id", "1")).setup();
        // One toast per failed request; the empty dialog text below shows every loading dialog
        // closed.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", dialogText());
        assertEquals(null, shadowOf(points).getNextStartedActivity());
    }

    /** Taps the row of the coupon list and opens the detail it starts. */
    private static DiscountDetilsActivity open(Activity activity, int row) {
        ListView list = list(activity.findViewById(android.R.id.content), R.id.discount_lv);
        // A fresh row view comes from the adapter rather than a laid-out child, so any row index
        // can be tapped.
        list.getAdapter().getView(row, null, list).performClick();
        DiscountDetilsActivity detail = next(activity, DiscountDetilsActivity.class);
        waitFor(() -> !text(detail.findViewById(R.id.home), R.id.discount_shop).isEmpty());
        return detail;
    }

    /**
     * Skips the list and starts the detail straight from an intent with the coupon id.
     */
    static DiscountDetilsActivity detail(String id) {
        Intent intent = new Intent().putExtra("id", id);
        DiscountDetilsActivity detail = Robolectric.buildActivity(DiscountDetilsActivity.class, intent).setup().get();
        waitFor(() -> !text(detail.findViewById(R.id.home), R.id.discount_shop).isEmpty());
        return detail;
    }
}
