/*
 * Launches the chosen activity and loops over screens: it lets three seconds pass, draws the
 * window's decor view into a bitmap saved as a numbered PNG, prints every visible non-empty text,
 * then opens the next screen the app asked for. The loop ends when the app asks for no further
 * screen.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on Robolectric: launches ui.MainActivity, or the activity named by
 * -Dactivity=..., follows each screen it opens, and for each writes target/screens/N.png and
 * prints the texts shown. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Host host = new Host();
        // The activity system property picks the first screen; without it the launcher activity is
        // used.
        String name = System.getProperty("activity", "com.jx.bledemo.ui.MainActivity");
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = host.launch(type, new Intent(host.app, type));
        File folder = new File("target/screens");
        folder.mkdirs();
        for (int screen = 1; activity != null; screen++) {
            host.idleFor(3000);
            View root = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size; the NATIVE graphics mode makes drawing produce
            // real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(folder, screen + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + activity.getClass().getName() + " -> " + file);
            printTexts(root);
            // Takes the next started-activity intent, so a screen that opens nothing gives null
            // and ends the loop.
            activity = host.follow();
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the recursion stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
