/*
 * Tests the coupon list on the main screen: paging up and reloading down, network failure and the
 * end of the data, the mall filter popup, the city picker, search, and the first-run tutorial.
 * Each test starts from AppTest.launch, which waits for the first page, then drives gestures with
 * drag and reads the screen with texts. The static helpers scroll, pullDown, popup, search and
 * cities serve the tests here, and AdvertTest also uses scroll. A chosen city is checked to carry
 * over to pulls, to the page rebuilt after a tab switch, and to search.
 */
package evrofen.com.redstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ListView;

import evrofen.com.redstar.activity.LocationActivity;
import evrofen.com.redstar.activity.MainActivity;
import evrofen.com.redstar.activity.SearchInputActivity;
import evrofen.com.redstar.activity.SearchResultActivity;

import evrofen.com.redstar.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponListTest extends AppTest {

    @Test
    public void theListPagesUpAndReloadsDown() {
        View screen = launch().findViewById(android.R.id.content);
        ViewGroup pull = (ViewGroup) screen.findViewById(R.id.discount_lv);
        ListView list = list(screen, R.id.discount_lv);
        String rows = texts(list);
        // The first page holds both a full-reduction row with its threshold and a discount row
        // showing 8.5 and its remaining stock.
        assertTrue(rows, rows.contains("满减 | 全场通用 | 徐汇店沙发满200减20 | 20 | 元 | 满 | 200 | 使用 | 有效期"));
        assertTrue(rows, rows.contains("满折") && rows.contains("| 8.5 | 折 |") && rows.contains("(剩余30张)"));

        // From the last row a pull-up loads page 2, bringing the count from 10 to 12.
        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        waitFor(() -> list.getCount() == 12);

        // Spoiled locally so the reload below is seen to fetch 500 again.
        MyApplication.bean.point = "1";
        scroll(list, 0);
        drag(pull, 300);
        waitFor(() -> list.getCount() == 10 && "500".equals(text(screen, R.id.discount_money)));

        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        waitFor(() -> list.getCount() == 12);
        // Page 3 is empty, so the footer, child 2, hides for good.
        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        waitFor(() -> pull.getChildAt(2).getVisibility() == View.GONE);
        // the empty page leaves only pull-down: pulling up asks for nothing more
        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
        // A pull-down still starts: the header, child 0, shows right after the drag.
        scroll(list, 0);
        drag(pull, 300);
        assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
    }

    @Test
    public void aFailedPullEndsAndAPullDuringALoadIsLetGo() {
        MainActivity activity = launch();
        View screen = activity.findViewById(android.R.id.content);
        ViewGroup pull = (ViewGroup) screen.findViewById(R.id.discount_lv);
        ListView list = list(screen, R.id.discount_lv);
        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        waitFor(() -> list.getCount() == 12);
        online(false);
        // The failed reload leaves the 12 rows in place and says so in a toast.
        pullDown(screen);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getCount());
        // the filter opens empty, and closing it lifts the dimming
        screen.findViewById(R.id.discount_select).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        popup().dismiss();
        // Alpha 1 with no tolerance means the window is fully undimmed.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
        online(true);
        // pull-up goes on from page 2: page 3 is empty
        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        waitFor(() -> pull.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(12, list.getCount());
        pullDown(screen);
        waitFor(() -> list.getCount() == 10);

        // Confirming the filter starts a load; the pull-down dragged during it starts nothing, so
        // the header stays gone.
        screen.findViewById(R.id.discount_select).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.select_ok).performClick();
        drag(pull, 300);
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
    }

    /**
     * Moves the row into view, then idles 100 ms so the list settles before a drag reads its
     * position.
     */
    static void scroll(ListView list, int row) {
        list.setSelection(row);
        idle(100);
    }

    @Test
    public void theMallFilterShowsOnlyTheChosenMallsCoupons() {
        MainActivity activity = launch();
        View screen = activity.findViewById(android.R.id.content);
        screen.findViewById(R.id.discount_select).performClick();
        // The popup is the app's latest popup window, so the test waits until one exists and
        // shows.
        waitFor(() -> popup() != null
                && popup().isShowing());
        View filter = popup().getContentView();
        ListView malls = (ListView) filter.findViewById(R.id.select_lv);
        idle(100);
        assertEquals("全部商场 | 上海徐汇店 | 上海浦东店 | 上海静安店", texts(malls));
        // Row 3 is the Jing'an mall; the filter applies only when select_ok is tapped.
        malls.performItemClick(malls.getChildAt(3), 3, 3);
        filter.findViewById(R.id.select_ok).performClick();
        waitFor(() -> list(screen, R.id.discount_lv).getCount() == 4);
        // The pattern allows no Xuhui or Pudong coupon anywhere among the four rows.
        assertTrue(texts(list(screen, R.id.discount_lv)).matches("[^徐浦]*静安店窗帘立减10元[^徐浦]*"));
        // another city drops the filter, for the later pulls too
        cities(activity, 2, screen);
        waitFor(() -> list(screen, R.id.discount_lv).getCount() == 2);
        pullDown(screen);
        assertEquals(2, list(screen, R.id.discount_lv).getCount());
    }

    /**
     * Scrolls to the top, drags down 300 px and waits for the header to hide, which happens
     * whether the reload succeeds or fails.
     */
    static void pullDown(View screen) {
        ViewGroup pull = (ViewGroup) screen.findViewById(R.id.discount_lv);
        scroll(list(screen, R.id.discount_lv), 0);
        drag(pull, 300);
        waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE);
    }

    @Test
    public void anotherCityReloadsTheListAndTheSameChangesNothing() {
        MainActivity activity = launch();
        View screen = activity.findViewById(android.R.id.content);
        // The picker lists three cities in this order, and row 2 is 广州.
        assertEquals(List.of("北京", "上海", "广州"), cities(activity, 2, screen));
        waitFor(() -> list(screen, R.id.discount_lv).getCount() == 2);
        assertEquals("广州", text(screen, R.id.discount_address));
        assertTrue(texts(list(screen, R.id.discount_lv)).contains("天河店吊灯满200减30"));
        // Choosing the same city again reloads nothing: after 500 ms the address and the two rows
        // are unchanged.
        cities(activity, 2, screen);
        idle(500);
        assertEquals("广州", text(screen, R.id.discount_address));
        assertEquals(2, list(screen, R.id.discount_lv).getCount());
        // "all malls" keeps to the chosen city
        screen.findViewById(R.id.discount_select).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        View filter = popup().getContentView();
        // The filter lists only the malls of the chosen city.
        assertEquals("全部商场 | 广州天河店 | 广州海珠店", texts(filter.findViewById(R.id.select_lv)));
        ((ListView) filter.findViewById(R.id.select_lv)).performItemClick(null, 0, 0);
        filter.findViewById(R.id.select_ok).performClick();
        idle(500);
        waitFor(() -> !dialogText().contains("正在努力加载"));
        assertEquals("广州", text(screen, R.id.discount_address));
        assertEquals(2, list(screen, R.id.discount_lv).getCount());
        // the city holds app-wide: the page rebuilt after a tab switch, its pulls, and search
        activity.findViewById(R.id.main_tab2).performClick();
        activity.findViewById(R.id.main_tab0).performClick();
        View rebuilt = activity.findViewById(android.R.id.content);
        waitFor(() -> list(rebuilt, R.id.discount_lv).getCount() == 2);
        assertEquals("广州", text(rebuilt, R.id.discount_address));
        pullDown(rebuilt);
        assertTrue(texts(list(rebuilt, R.id.discount_lv)).contains("天河店吊灯满200减30"));
        assertTrue(search(activity, "天河").contains("天河店吊灯满200减30"));
        // Search is kept to the city as well: a Shanghai mall's name finds nothing.
        assertEquals("没有找到相关优惠券", search(activity, "静安"));
    }

    /** Searches the word from the coupon page and gives what the answer shows. */
    private static String search(MainActivity activity, String word) {
        activity.findViewById(R.id.discount_search).performClick();
        SearchInputActivity input = next(activity, SearchInputActivity.class);
        ((EditText) input.findViewById(R.id.search_et)).setText(word);
        input.findViewById(R.id.search_ok).performClick();
        SearchResultActivity result = next(input, SearchResultActivity.class);
        ListView found = (ListView) result.findViewById(R.id.sr_list);
        // Waits for either rows or the empty notice; texts skips invisible views, so an empty
        // search returns only the notice's text.
        waitFor(() -> found.getCount() > 0 || result.findViewById(R.id.sr_nothing).getVisibility() == View.VISIBLE);
        idle(100);
        return texts((View) found.getParent());
    }

    /** Opens the city picker from the address, chooses the row and hands the answer back. */
    private static List<String> cities(MainActivity activity, int row, View screen) {
        screen.findViewById(R.id.discount_address_rl).performClick();
        // Peeked, not taken, so the same intent can be handed to receiveResult after next() has
        // taken it.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        LocationActivity picker = next(activity, LocationActivity.class);
        ListView lv = (ListView) picker.findViewById(R.id.location_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++)
            names.add((String) lv.getItemAtPosition(i));
        // Tapping a row finishes the picker with a result, and receiveResult delivers it to the
        // main activity.
        lv.performItemClick(null, row, row);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return names;
    }

    @Test
    public void theTutorialShowsOnTheFirstStartOnly() {
        // false means the tutorial has not been seen yet; AppTest sets it to true for every other
        // test.
        MyApplication.first = false;
        launch();
        assertTrue(dialogText(), dialogText().contains("500"));
        Dialog tutorial = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get();
        // Tapping the tutorial closes it and stores "first" as true, so the second launch shows no
        // tutorial.
        tutorial.findViewById(R.id.tutorial).performClick();
        assertFalse(tutorial.isShowing());
        assertTrue(MyApplication.sf.getBoolean("first", false));
        launch();
        assertFalse(dialogText(), dialogText().contains("知道了"));
    }

    @Test
    public void searchShowsTheMatchesAndFiltersAndLeaves() {
        MainActivity activity = launch();
        // The result screen's mall filter is used below, so the mall list must have arrived first.
        waitFor(() -> MyApplication.mallList != null);
        activity.findViewById(R.id.discount_search).performClick();
        SearchInputActivity input = next(activity, SearchInputActivity.class);
        ((EditText) input.findViewById(R.id.search_et)).setText("静安");
        input.findViewById(R.id.search_ok).performClick();
        Intent started = shadowOf(input).peekNextStartedActivity();
        SearchResultActivity result = next(input, SearchResultActivity.class);
        ListView found = (ListView) result.findViewById(R.id.sr_list);
        // "静安" matches four coupons; the header shows the keyword and the wallet's 500 points.
        waitFor(() -> found.getCount() == 4);
        assertEquals("静安 | 我的钱包：500", text(result.findViewById(R.id.home), R.id.sr_keyword) + " | " + text(result.findViewById(R.id.home), R.id.discount_money));

        result.findViewById(R.id.sr_select).performClick();
        View filter = popup().getContentView();
        ListView malls = (ListView) filter.findViewById(R.id.select_lv);
        // Row 1 is a mall other than Jing'an, so nothing matches: the list turns INVISIBLE and the
        // empty notice shows.
        malls.performItemClick(null, 1, 1);
        filter.findViewById(R.id.select_ok).performClick();
        waitFor(() -> found.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.sr_nothing).getVisibility());

        result.findViewById(R.id.sr_keyword).performClick();
        // The result returned from the keyword tap leaves the input screen open, while the one
        // from the back button below finishes it too.
        shadowOf(input).receiveResult(started, shadowOf(result).getResultCode(), null);
        assertFalse(input.isFinishing());
        input.findViewById(R.id.search_ok).performClick();
        SearchResultActivity again = next(input, SearchResultActivity.class);
        again.findViewById(R.id.discount_detils_back).performClick();
        shadowOf(input).receiveResult(started, shadowOf(again).getResultCode(), null);
        assertTrue(input.isFinishing());
    }

    /**
     * The latest popup window shown anywhere in the app, or null if none has been.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
