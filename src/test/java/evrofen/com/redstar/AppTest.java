package evrofen.com.redstar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.control.GetPoint;
import evrofen.com.redstar.fragment.DiscountFragment;
import evrofen.com.redstar.util.BaseAsyncTask;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
            shadowOf(Looper.getMainLooper()).idle();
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

    /** The texts of the dialog shown last, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }
}
