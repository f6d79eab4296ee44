package evrofen.com.redstar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import evrofen.com.redstar.activity.MainActivity;
import evrofen.com.redstar.application.MyApplication;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: opens the app through its launcher under Robolectric, against the
 * stand-in server, with the first seeded user signed in; prints what the first screen shows and
 * writes target/start.png. Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        MyApplication.first = MyApplication.sf.getBoolean("first", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> screen.findViewById(R.id.discount_lv) != null && list(screen, R.id.discount_lv).getCount() > 0);
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        System.out.println("first screen: " + texts(page) + " | " + texts((View) screen.findViewById(R.id.main_tab0).getParent()));
        System.out.println("dialog: " + dialogText());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
