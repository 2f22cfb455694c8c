/*
 * Starts the app inside a test, waits about 1.5 seconds of wall-clock time, then prints the server
 * URL, the title, the slide count and every visible non-empty text. It then saves a PNG of the
 * whole window to target/home.png. print walks the view tree depth first and skips a hidden view
 * along with all of its children.
 */
package mn.ddish;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** README's start command: launches MainActivity against stubs/, prints the home screen and draws it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + server.url());
        ViewPager pager = slides();
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("title: " + act.getTitle() + ", slides: " + pager.getAdapter().getCount());
        print(act.getWindow().getDecorView());
        View root = act.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The class's NATIVE graphics mode is
        // what makes Robolectric draw real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/home.png");
    }

    private void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
