/*
 * Builds SplashActivity, takes the intent it started, and builds the activity that intent names,
 * passing the intent on. The main looper is then idled and the decor view is walked and drawn.
 * Native graphics mode makes Robolectric draw real pixels, so the PNG shows the screen and is not
 * blank.
 */
package za.co.cyvivik.kauai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import za.co.cyvivik.kauai.activities.SplashActivity;

/**
 * The start command (see README): runs the launcher activity under Robolectric, the app's host
 * here, follows it to the first screen, prints that screen's visible texts and writes a
 * screenshot. Not a test: Surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.install();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the started intent but does not launch it, so the next activity is
        // built here from the class name in the intent's component. If the splash started nothing,
        // next is null and the following line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Runs work posted during creation, so the printed texts and the screenshot show the
        // screen after that work.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[start] first screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);

        // The bitmap is the decor's laid-out size. createBitmap throws if the width or the height
        // is zero.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The "start.shot" property can override the output path. The parent folder is created
        // because target may not exist yet.
        File out = new File(System.getProperty("start.shot", "target/start.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("[start] screenshot: " + out.getAbsolutePath());
    }

    /**
     * Hidden views are skipped together with their children. A TextView prints its text, or its
     * hint when the text is empty. Any other view prints its content description, if it has one.
     * Buttons are TextViews, so a button with a label prints as text.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("[start] text: " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[start] field: " + text.getHint());
            }
        } else if (view.getContentDescription() != null) {
            System.out.println("[start] button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
