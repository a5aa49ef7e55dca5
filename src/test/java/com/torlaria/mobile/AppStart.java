/*
 * Runs the app from its splash screen against the shared stub backend and follows each activity
 * the app starts, building it from the started intent. It stops once no new screen has appeared
 * for a while. It then writes the visible texts of the last screen to the console and to
 * target/start-screen.txt, and renders its window into target/start-screen.png.
 */
package com.torlaria.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * The README's start command, not a test (the normal test run leaves it out): starts the stub
 * backend, launches the app's launcher under Robolectric, the app's host here, follows the screens
 * it opens, then prints what the last one shows and saves a picture of it in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.shared();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first screen change gets up to 20 seconds; each later screen resets the deadline to
        // 3 seconds (see below), so the loop ends 3 seconds after the last screen opens.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            TestSupport.waitUntil(() -> true);
            // Takes the oldest intent the app has started and not yet handled here; null when
            // there is none, so the current screen stays.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Building from the intent itself hands its extras to the new screen; asSubclass
                // throws if the named class is not an Activity.
                screen = Robolectric.buildActivity(type, next).setup().get();
                end = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(100);
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder text = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        collect(root, text);
        System.out.print(text);
        try (PrintWriter out = new PrintWriter("target/start-screen.txt", StandardCharsets.UTF_8)) {
            out.print(text);
        }
        // Needs a laid-out window: createBitmap throws on a zero width or height. Native graphics
        // mode is what lets the draw below paint real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    /**
     * Depth-first, in child order, appending each non-empty text indented by two spaces; a view
     * that is not VISIBLE is skipped together with its whole subtree, since the walk never
     * descends into it.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
