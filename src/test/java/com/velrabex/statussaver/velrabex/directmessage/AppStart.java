/*
 * Runs the app from its first screen in Robolectric against a local config server and reports
 * where it lands. start points AppConstants.BASE_URL at the server before the splash screen is
 * built. It then idles the main looper until the splash starts another activity or roughly ten
 * seconds pass, and stops the server. Finally it builds the started screen and dumps its texts and
 * a picture, with any open dialog drawn on top.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not part of the normal test run (its name does not end in Test):
 * serves the config file given by -Dconfig (default stubs/config.json) from the config server
 * stand-in, launches SplashActivity, follows it to the screen it opens, prints the texts shown and
 * writes a picture of the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Walks the tree depth-first, children in index order. isShown is true only when the view and
     * all of its ancestors are visible.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        ConfigServer server = new ConfigServer(new File(System.getProperty("config", "stubs/config.json")), 0);
        server.start();
        // Set before the splash is built, so requests the splash makes to BASE_URL go to this
        // server.
        AppConstants.BASE_URL = server.url();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each round sleeps 25 ms so background work can finish, then idles the main looper so
        // posted callbacks run. 400 rounds cap the sleeping at 10 seconds.
        for (int i = 0; i < 400 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // If nothing was started in time, the splash itself is reported. Otherwise the class is
        // loaded by the intent's name and built with that same intent, so it gets the same extras.
        Activity screen = next == null ? splash : Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(dialogView);
            // ARGB colour: black at alpha 0x99, i.e. 153 of 255 or about 60%, dimming the screen
            // behind the dialog.
            canvas.drawColor(0x99000000);
            // Centres the dialog; for example, a 1080-wide screen and a 900-wide dialog give a
            // left offset of 90.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
