package evrofen.com.redstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import evrofen.com.redstar.activity.MainActivity;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.control.GetPoint;
import evrofen.com.redstar.fragment.DiscountFragment;
import evrofen.com.redstar.util.BaseAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.ShopServer;

/**
 * Runs each test against a fresh stand-in server, with the first seeded user signed in and the
 * first-run tutorial already seen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty(BaseAsyncTask.SERVER, server.url());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        MyApplication.first = true;
        MyApplication.cityId = "2";
        MyApplication.cityName = "上海";
        DiscountFragment.cid = MyApplication.cityId;
        // a request cut off by the end of an earlier test leaves this flag behind in the sandbox
        Field loading = GetPoint.class.getDeclaredField("loading");
        loading.setAccessible(true);
        loading.set(null, false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Cuts the app off from the server, or joins it again. */
    protected void online(boolean up) {
        System.setProperty(BaseAsyncTask.SERVER, up ? server.url() : "http://127.0.0.1:1");
    }

    /** Saves the first seeded user as sign-in would. */
    public static void signIn() {
        MyApplication.bean.token = "token-0001";
        MyApplication.bean.mobile = "13800000001";
        MyApplication.bean.point = "500";
        MyApplication.bean.sign = "0";
        MyApplication.saveUser();
    }

    /** Runs the main looper until done, for ten seconds at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The list inside a pull-to-refresh list. */
    public static ListView list(View root, int id) {
        return (ListView) ((ViewGroup) root.findViewById(id)).getChildAt(1);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, in order, joined by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The texts of the dialogs that show, in the order they opened. */
    public static String dialogText() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                out.append(out.length() > 0 ? " || " : "").append(texts(dialog.getWindow().getDecorView()));
        return out.toString();
    }

    /** Opens the app through its launcher and waits for the first page of coupons. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.discount_lv) != null && list(activity.findViewById(android.R.id.content), R.id.discount_lv).getCount() > 0);
        return activity;
    }

    /** Follows the screen that from started last, and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Drags a view by dy pixels, down for dy > 0. */
    public static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Runs what is due on the main looper, the clock moved on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
