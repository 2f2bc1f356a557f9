package com.veltalin.free.voluteonfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the stand-in servers, runs the launcher named by
 * -Dstart=<activity class> in Robolectric, lets its requests finish, prints the texts on screen and
 * saves the window as a PNG (-Dpng=..., default target/start.png). Surefire runs it only when named
 * with -Dtest=StartScreen (its name is outside the test patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StartScreen {
    static {
        TestServer.base();
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", MainActivity.class.getName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
        if (name.contains(".PhoneVideoList.")) {
            // The phone app: a phone's screen, and a user who allows the accounts permission it asks for.
            RuntimeEnvironment.setQualifiers("w360dp-h640dp-normal-port");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        }
        Activity activity = Robolectric.buildActivity(launcher).setup().get();

        // Let the requests finish: run the main looper until the servers have been quiet for 2 s (at most 30 s).
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            // A screen that hands over to the next one and closes (the phone's splash) is followed.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (activity.isFinishing() && next != null && next.getComponent() != null) {
                shadowOf(activity).getNextStartedActivity();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(nextClass, next).setup().get();
                name = nextClass.getName();
            }
            int now = TestServer.requests(false).length();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + ": texts on screen ===");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== window saved to " + png.getAbsolutePath() + " ===");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
