/*
 * Robolectric tests of refunds: choosing a reason and submitting, refusals for used coupons, and
 * the progress screen whose steps light up by the refund's state. Coupon screens come from
 * MyCouponsTest's helpers; refundFrom taps a loaded detail's refund button and loads the refund
 * screen it starts, and progress loads one coupon's progress screen. Dialogs are answered by
 * tapping their message_close or middle_ok buttons, and each submission ends on the progress
 * screen.
 */
package evrofen.com.redstar;

import static evrofen.com.redstar.MyCouponsTest.detail;
import static evrofen.com.redstar.MyCouponsTest.loaded;
import static evrofen.com.redstar.MyCouponsTest.openMyCoupons;
import static evrofen.com.redstar.MyCouponsTest.page;
import static evrofen.com.redstar.MyCouponsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import evrofen.com.redstar.activity.CouponDetilsActivity;
import evrofen.com.redstar.activity.MyDiscountActivity;
import evrofen.com.redstar.activity.RefundActivity;
import evrofen.com.redstar.activity.RefundDtilsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RefundTest extends AppTest {

    @Test
    @Config(qualifiers = "h800dp") // room for the reasons below the card
    public void aRefundWithAReasonIsSubmittedAndShowsItsProgress() {
        MyDiscountActivity list = openMyCoupons();
        // Row 4 of the unused tab is coupon 103, bought for 128.00 yuan through Alipay.
        CouponDetilsActivity detail = tapRow(list, page(list, 0), 4, CouponDetilsActivity.class);
        waitFor(() -> text(detail.findViewById(R.id.home), R.id.dd_serial).length() > 0);
        RefundActivity refund = refundFrom(detail);
        View screen = refund.findViewById(android.R.id.content);
        assertTrue(texts(screen), texts(screen).contains("徐汇店灯具立减50元 | 50 | 元 | 有效期"));
        assertTrue(texts(screen), texts(screen).contains("购买花费 | 128.00 | 元 | 购买方式 | 支付宝 | 退券原因"));

        // Submitting with no reason chosen only shows a message, closed here before going on.
        screen.findViewById(R.id.refund_out).performClick();
        assertTrue(dialogText(), dialogText().contains("请选择退券原因"));
        ShadowDialog.getLatestDialog().findViewById(R.id.message_close).performClick();

        ((ListView) screen.findViewById(R.id.refund_lv)).getChildAt(2).performClick();
        screen.findViewById(R.id.refund_out).performClick();
        // A chosen reason leads to a warning that submitting cannot be undone; middle_ok confirms
        // it.
        assertTrue(dialogText(), dialogText().contains("退劵申请一旦提交,优惠券将不能恢复!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.middle_ok).performClick();
        waitFor(() -> dialogText().contains("退券申请已提交"));
        // After the success dialog the refund screen opens the progress screen for the same
        // coupon.
        RefundDtilsActivity progress = next(refund, RefundDtilsActivity.class);
        View steps = progress.findViewById(android.R.id.content);
        waitFor(() -> text(steps, R.id.rd_serial).length() > 0);
        assertTrue(texts(steps), texts(steps).contains("310000000103 | 128.00 | 元 | 支付宝 | 1 提交申请 | 20"));
        // A fresh request has only its first step: the review step has no time yet.
        assertEquals("", text(steps, R.id.rd_2_time));
    }

    @Test
    public void pointsShowAsPaidAndAUsedCouponAsksForTheDesk() {
        RefundActivity refund = refundFrom(detail("101"));
        View screen = refund.findViewById(android.R.id.content);
        // Coupon 101 was bought with points, so the price shows in 寓币 and the payment method is
        // points.
        assertTrue(texts(screen), texts(screen).contains("购买花费 | 100 | 寓币 | 购买方式 | 寓币 | 退券原因"));

        CouponDetilsActivity used = detail("112");
        used.findViewById(R.id.dd_return).performClick();
        // A used coupon answers the refund button with a message sending the user to customer
        // service, and opens no refund screen.
        waitFor(() -> dialogText().contains("该优惠券已被使用，如有特殊原因\n要进行退券，请联系客服人员。"));
        assertEquals(null, shadowOf(used).getNextStartedActivity());
    }

    @Test
    public void aRefundFailedShowsWhyAndTheDeskCanBeCalled() {
        MyDiscountActivity list = openMyCoupons();
        // Row 1 is coupon 106, whose refund is under way, so tapping it opens the progress screen
        // rather than the detail.
        RefundDtilsActivity progress = tapRow(list, page(list, 0), 1, RefundDtilsActivity.class);
        View screen = progress.findViewById(android.R.id.content);
        waitFor(() -> text(screen, R.id.rd_serial).length() > 0);
        // Step times are matched only by their leading "20", so the check holds whatever the
        // server's timestamps are.
        assertTrue(texts(screen), texts(screen).matches("返回 \\| 立折 \\| 卫浴专区 \\| 静安店卫浴立享85折 \\| 8.5 \\| 折 \\| 有效期 .*"
                + "\\| 310000000106 \\| 58.00 \\| 元 \\| 微支付 \\| 1 提交申请 \\| 20.* \\| 2 \\| 审核中 \\| 20.* \\| 3 \\| 退券失败 "
                + "\\| 微信退款未成功，请联系客服 \\| 20.* \\| 010-55501000 转 10000 \\| 撤回申请"));
        // The failed third step is coloured button3, as a reached step.
        assertEquals(progress.getResources().getColor(R.color.button3), ((TextView) screen.findViewById(R.id.rd_3_title)).getCurrentTextColor());

        screen.findViewById(R.id.rd_phone).performClick();
        assertTrue(dialogText(), dialogText().contains("您确定要拨打该电话吗?\n010-55501000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.middle_ok).performClick();
        // Confirming the dialog places the call straight away with ACTION_CALL, not a dialer view.
        Intent call = shadowOf(progress).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55501000", call.getDataString());
    }

    @Test
    public void eachStepLightsByTheRefundAndEachPageShowsItsOwnCoupon() {
        View checking = progress("104");
        assertTrue(texts(checking), texts(checking).contains("浦东店地板满1000享5折 | 5 | 折 | 满 | 1000"));
        // A points purchase shows 300 寓币 and the masked mobile in place of a payment method.
        assertTrue(texts(checking), texts(checking).contains("310000000104 | 300 | 寓币 | 138****0001 | 1 提交申请"));
        // Coupon 104 is under review: step 2 is lit and step 3 is still grey, 0xffC2C2C2.
        assertEquals(checking.getResources().getColor(R.color.button3), ((TextView) checking.findViewById(R.id.rd_2_title)).getCurrentTextColor());
        assertEquals(0xffC2C2C2, ((TextView) checking.findViewById(R.id.rd_3_title)).getCurrentTextColor());
        // While the review is pending, the withdraw button is hidden.
        assertEquals(View.GONE, checking.findViewById(R.id.rd_recover).getVisibility());

        View refused = progress("107");
        assertTrue(texts(refused), texts(refused).contains("徐汇店沙发满200减20 | 20 | 元 | 满 | 200"));
        // A refusal from the review shows "申请失败" with its reason, not "退券失败".
        assertTrue(texts(refused), texts(refused).contains("| 3 | 申请失败 | 该券参与的活动不支持退券 | 010"));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void aRefundIsSubmittedEvenWhenItsCardFailedToLoad() {
        CouponDetilsActivity detail = detail("101");
        detail.findViewById(R.id.dd_return).performClick();
        // Waits until the detail has started the refund screen, then rebuilds it from that same
        // intent while offline.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        online(false);
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        online(true);
        View screen = refund.findViewById(android.R.id.content);
        ((ListView) screen.findViewById(R.id.refund_lv)).getChildAt(2).performClick();
        screen.findViewById(R.id.refund_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.middle_ok).performClick();
        waitFor(() -> dialogText().contains("退券申请已提交"));
        // The submit still works, since the coupon id comes from the intent, not from the card
        // that failed to load.
        assertEquals("101", shadowOf(refund).getNextStartedActivity().getStringExtra("id"));
    }

    /** Taps the refund button of a loaded detail and opens the refund screen it starts, loaded. */
    static RefundActivity refundFrom(CouponDetilsActivity detail) {
        detail.findViewById(R.id.dd_return).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The detail finishes itself once it opens the refund screen.
        assertTrue(detail.isFinishing());
        RefundActivity refund = next(detail, RefundActivity.class);
        // The card is filled when its shop name has text.
        waitFor(() -> text(refund.findViewById(android.R.id.content), R.id.discount_shop).length() > 0);
        return refund;
    }

    static View progress(String id) {
        return loaded(RefundDtilsActivity.class, id, R.id.rd_serial).findViewById(android.R.id.content);
    }
}
