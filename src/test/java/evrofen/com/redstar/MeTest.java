/*
 * Robolectric tests of the me tab, the first seeded user signed in (mobile 13800000001, shown as
 * 138****0001, 500 points). They cover the daily sign-in, giving points, favourites, feedback and
 * the update download. Most tests start from launch(), tap the me tab through meTab and then
 * follow the activity it starts; dialogs are read through latest() or dialogText() and closed by
 * tapping their buttons. messageOnSend drives the points form one attempt at a time, so each check
 * starts from a closed message dialog.
 */
package evrofen.com.redstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import evrofen.com.redstar.activity.DiscountDetilsActivity;
import evrofen.com.redstar.activity.MainActivity;
import evrofen.com.redstar.activity.MoneyActivity;
import evrofen.com.redstar.activity.MyDiscountActivity;
import evrofen.com.redstar.activity.MyFavoriteActivity;
import evrofen.com.redstar.activity.SettingActivity;
import evrofen.com.redstar.application.MyApplication;

import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends AppTest {

    @Test
    public void meShowsTheUserAndOpensTheEntries() {
        MainActivity activity = launch();
        View me = meTab(activity);
        // texts joins every visible text with " | ", so this one string pins the masked mobile,
        // the sign-in label, the points and the coupon and favourite counts, all in layout order.
        assertEquals("138****0001 | 签到 | 我的钱包 | 500 | 我的优惠券 | 7 | 我的收藏 | 3 | 设置", texts(me));
        opens(activity, me, R.id.my_setting, SettingActivity.class);
        opens(activity, me, R.id.my_favorite, MyFavoriteActivity.class);
        opens(activity, me, R.id.my_money_rl, MoneyActivity.class);
        opens(activity, me, R.id.my_discount_rl, MyDiscountActivity.class);
    }

    @Test
    public void signingInAddsPointsAndMarksTheDay() {
        View me = meTab(launch());
        me.findViewById(R.id.my_qiandao_false).performClick();
        waitFor(() -> dialogText().contains("签到成功！ | +5"));
        // Signing in gives 5 points: 500 + 5 = 505, and the label turns to "已签到" without reloading
        // the tab.
        assertEquals("138****0001 | 已签到 | 我的钱包 | 505 | 我的优惠券 | 7 | 我的收藏 | 3 | 设置", texts(me));
        // Both values are also written to the shared preferences, as the point string and a sign
        // flag of "1".
        assertEquals("505", MyApplication.sf.getString("point", ""));
        assertEquals("1", MyApplication.sf.getString("sign", ""));
    }

    @Test
    public void aSecondSignInThatDaySaysSoAndKeepsThePoints() throws Exception {
        // signed in today elsewhere: the app still offers the sign-in
        new URL(server.url() + "/a1/user/signin?token=token-0001").openStream().close();
        View me = meTab(launch());
        // The tab reloads the balance on launch, so it shows the server's 505 before the button is
        // tapped.
        waitFor(() -> text(me, R.id.discount_detils_price2).equals("505"));
        me.findViewById(R.id.my_qiandao_false).performClick();
        waitFor(() -> dialogText().contains("今日已签到"));
        // The points stay 505, with no second +5, and the label still switches to signed in.
        assertEquals("138****0001 | 已签到 | 我的钱包 | 505 | 我的优惠券 | 7 | 我的收藏 | 3 | 设置", texts(me));
    }

    @Test
    public void givingPointsChecksThenSends() {
        MainActivity activity = launch();
        meTab(activity).findViewById(R.id.my_money_rl).performClick();
        MoneyActivity money = next(activity, MoneyActivity.class);
        EditText to = (EditText) money.findViewById(R.id.money_et1);
        EditText amount = (EditText) money.findViewById(R.id.money_et2);
        View send = money.findViewById(R.id.money_ok);
        // Send stays disabled until both fields have text; filling only the recipient is not
        // enough.
        assertFalse(send.isEnabled());
        to.setText("13800000002");
        assertFalse(send.isEnabled());
        // A 10-digit number fails the mobile check before the amount is looked at.
        assertEquals("请输入正确的手机号码!", messageOnSend(send, to, "1380000000", amount, "9999"));
        // Sending to the signed-in user's own mobile is refused even though the amount is also too
        // high.
        assertEquals("不能转赠给自已!", messageOnSend(send, to, "13800000001", amount, "9999"));
        // 501 is one more than the 500 held, so the balance check refuses it.
        assertEquals("您的寓币不足!", messageOnSend(send, to, "13800000002", amount, "501"));
        // 12345678901 is above Integer.MAX_VALUE (2147483647), yet it must still be reported as
        // too many points rather than fail.
        assertEquals("您的寓币不足!", messageOnSend(send, to, "13800000002", amount, "12345678901"));

        // A valid attempt shows a confirmation instead of an error; its middle_ok button sends the
        // gift.
        assertEquals("您确认转赠 50寓币给账户13800000002吗？", messageOnSend(send, to, "13800000002", amount, "50"));
        ShadowDialog.getLatestDialog().findViewById(R.id.middle_ok).performClick();
        waitFor(() -> "转赠成功".equals(latest()));
        // 500 - 50 = 450 must show on the screen, in the in-memory user and in the shared
        // preferences alike.
        assertEquals("450", text(money.findViewById(android.R.id.content), R.id.money_mymoney));
        assertEquals("450", MyApplication.bean.point);
        assertEquals("450", MyApplication.sf.getString("point", ""));

        // 13900000000 is well formed but not a known user, so the server refuses it after
        // confirmation.
        messageOnSend(send, to, "13900000000", amount, "10");
        ShadowDialog.getLatestDialog().findViewById(R.id.middle_ok).performClick();
        waitFor(() -> "该用户不存在".equals(latest()));
    }

    @Test
    public void favouritesListAndOpenTheirDetail() {
        MainActivity activity = launch();
        meTab(activity).findViewById(R.id.my_favorite).performClick();
        MyFavoriteActivity favourites = next(activity, MyFavoriteActivity.class);
        ListView list = (ListView) favourites.findViewById(R.id.mf_list);
        waitFor(() -> list.getCount() == 3);
        // The count is right before the rows have their final text, so pending work is run before
        // the rows are read.
        idle(100);
        String rows = texts(list);
        // The first favourite is a spend-threshold coupon: 20 yuan off at 200.
        assertTrue(rows, rows.startsWith("满减 | 全场通用 | 徐汇店沙发满200减20 | 20 | 元 | 满 | 200 | 使用 | 有效期"));
        assertTrue(rows, rows.contains("| 800 | 寓币 | (剩余20张)") && rows.contains("立减 | 灯具专区 | 徐汇店灯具立减50元 | 50 | 元 |"));
        assertEquals(View.GONE, favourites.findViewById(R.id.favorite_text).getVisibility());
        // The second row is the lamp coupon, whose detail must open from the list.
        list.getChildAt(1).performClick();
        View detail = next(favourites, DiscountDetilsActivity.class).findViewById(android.R.id.content);
        waitFor(() -> texts(detail).contains("徐汇店灯具立减50元"));
    }

    @Test
    public void noFavouritesShowTheEmptyPicture() {
        // The seeded user behind token-0003 has no favourites; setting it before launch makes
        // every request use it.
        MyApplication.bean.token = "token-0003";
        MyApplication.bean.mobile = "13800000003";
        MainActivity activity = launch();
        meTab(activity).findViewById(R.id.my_favorite).performClick();
        MyFavoriteActivity favourites = next(activity, MyFavoriteActivity.class);
        waitFor(() -> favourites.findViewById(R.id.favorite_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.favorite_iv).getVisibility());
        // The list is made INVISIBLE, not GONE, while the picture and the text show.
        assertEquals(View.INVISIBLE, favourites.findViewById(R.id.mf_list).getVisibility());
    }

    @Test
    public void feedbackIsSentOrRefusedWhenEmpty() {
        SettingActivity setting = settings();
        // Sending with an empty field is refused locally with a message, no request made.
        setting.findViewById(R.id.setting_feedback_send).performClick();
        waitFor(() -> "反馈内容不能为空".equals(latest()));
        ((EditText) setting.findViewById(R.id.setting_feedback_et)).setText("很好用");
        setting.findViewById(R.id.setting_feedback_send).performClick();
        waitFor(() -> "发送成功，感谢您的支持!".equals(latest()));
        online(false);
        setting.findViewById(R.id.setting_feedback_send).performClick();
        // Offline, the failure shows as a toast, and the "发送中..." progress dialog must already be
        // closed.
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialogText(), dialogText().contains("发送中..."));
    }

    @Test
    public void theUpdateIsDownloadedThenInstalled() {
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_update).performClick();
        waitFor(() -> "正在下载新版本".equals(latest()));
        // The screen stores the download id under "reference"; -1 means it stored none, and the
        // lookup below then fails.
        long reference = MyApplication.sf.getLong("reference", -1);
        DownloadManager downloads = (DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(reference);
        // The file is requested from the server's /download/redstar.apk path.
        assertEquals(Uri.parse(server.url() + "/download/redstar.apk"), shadowOf(request).getUri());
        // done, as the download manager marks it
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        Application app = RuntimeEnvironment.getApplication();
        // A completion for another download (reference + 1) must start nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, reference + 1));
        idle(10);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the stored id leads to the install screen, opened on the downloads content URI of
        // that id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, reference));
        idle(10);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://downloads/all_downloads/" + reference, install.getData().toString());
    }

    /** Taps the me tab and waits for its counts. */
    static View meTab(MainActivity activity) {
        // main_tab2 is the me tab; its counts arrive from the network, so the wait lasts until the
        // favourite number has text.
        activity.findViewById(R.id.main_tab2).performClick();
        waitFor(() -> activity.findViewById(R.id.my_favorite_number) != null
                && text(activity.findViewById(android.R.id.content), R.id.my_favorite_number).length() > 0);
        // Two levels above the username view is a view holding every entry read by the tests, from
        // the mobile down to settings.
        return (View) activity.findViewById(R.id.username).getParent().getParent();
    }

    static void opens(MainActivity activity, View me, int entry, Class<?> screen) {
        me.findViewById(entry).performClick();
        // Checks the class of the activity started by the tap, without running that activity.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens settings from the launcher through the me tab's setting entry.
     */
    SettingActivity settings() {
        MainActivity activity = launch();
        meTab(activity).findViewById(R.id.my_setting).performClick();
        return next(activity, SettingActivity.class);
    }

    /** Fills in the two fields, taps send and closes the message it shows; returns that message. */
    static String messageOnSend(View send, EditText to, String mobile, EditText amount, String points) {
        to.setText(mobile);
        amount.setText(points);
        send.performClick();
        // The message is read before closing, since latest() returns null once the dialog is
        // dismissed.
        String shown = latest();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only error messages have message_close; a confirmation has none and stays open, so the
        // caller can press middle_ok.
        if (dialog.findViewById(R.id.message_close) != null)
            dialog.findViewById(R.id.message_close).performClick();
        return shown;
    }

    /** The text of the dialog opened last, while it shows. */
    static String latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns only the first " | " field, the dialog's message; null when no dialog was opened
        // or the last one is closed.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()).split(" \\| ")[0] : null;
    }
}
