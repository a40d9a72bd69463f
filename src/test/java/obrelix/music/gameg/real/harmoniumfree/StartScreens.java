/*
 * Builds each activity with a MAIN intent, gives its main loop three seconds, renders the window's
 * decor view into a bitmap with native graphics and saves it as a PNG, then prints the view tree
 * depth-first. The screen system property picks one class by simple name; left empty, all three
 * run in order.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, not a test: starts each screen in Robolectric as Android starts it, lets it run a
 * moment, writes a screenshot to target/NAME.png and prints its view tree. Run by the README's start
 * command (not picked up by the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)

public class StartScreens
{
    @Test
    public void start() throws Exception
    {
        // An empty default means no filter.
        String only = System.getProperty("screen", "");
        Class<?>[] screens = {ObrelixActivity.class, SettingsActivity.class, ObrelixActivityGenerate.class};
        for (Class<?> screen : screens)
        {
            if (only.isEmpty() || screen.getSimpleName().equals(only))
            {
                show(screen.asSubclass(Activity.class));
            }
        }
    }

    private static void show(Class<? extends Activity> screen) throws Exception
    {
        Activity activity = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // The decor view needs a laid-out size; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist or opening the
        // stream fails.
        String file = "target/" + screen.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getSimpleName() + ": " + file + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        print(root, "");
        activity.finish();
    }

    private static void print(View view, String indent)
    {
        // One line per view, e.g. "FrameLayout 0,0 320x480", with the position relative to its
        // parent and " hidden" when not visible.
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
