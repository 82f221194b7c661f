/*
 * Builds Robolectric test fixtures for the status saver. It creates the WhatsApp and WhatsApp
 * Business status folders on emulated external storage and writes files into them with chosen
 * modification times. It empties the status lists in AppConstants and starts MainActivity. Tests
 * call reset, write their files, and then call open. Robolectric runs main-looper work only when
 * told to, so idle and await drive posted results forward, and grid waits until a tab's background
 * load has given its grid an adapter. The static screen field holds the controller that open
 * creates, and leaveAndReturn uses it.
 */
package com.velrabex.statussaver.velrabex.directmessage.savedlist;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Emulated storage with WhatsApp status folders, and the status saver opened on it. */
public class StatusTestSupport {
    /** The screen that open() started last, for pausing and resuming it. */
    public static ActivityController<MainActivity> screen;

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    public static File statuses(boolean business) {
        // The flag selects the Business folder. mkdirs makes an empty folder exist before any file
        // is written and has no effect when the folder is already there.
        File dir = new File(root(), business ? "WhatsApp Business/Media/.Statuses" : "WhatsApp/Media/.Statuses");
        dir.mkdirs();
        return dir;
    }

    /**
     * Each file holds its own name's bytes, so it is non-empty; for example, file(dir, "x.mp4",
     * 1000) writes 5 bytes and dates the file 1000 ms after the epoch.
     */
    public static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        // The time is set after the stream has closed, so the write does not leave the current
        // clock on the file; the tests rely on these times to fix the listing order.
        f.setLastModified(modified);
        return f;
    }

    /** Mounted storage, shared lists emptied. */
    public static void reset(boolean grant) throws Exception {
        // The lists are static and outlive a single test, so fresh lists keep one test's statuses
        // from carrying over into the next; with grant false, write permission stays ungranted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConstants.IMAGE_LIST = new ArrayList<>();
        AppConstants.STATUS_LIST = new ArrayList<>();
        AppConstants.SAVED_LIST = new ArrayList<>();
        if (grant) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static MainActivity open() {
        // setup() drives the activity through create, start and resume, and idle then runs the
        // work those callbacks posted; screen keeps the controller for leaveAndReturn.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return screen.get();
    }

    /** WhatsApp installed with a launcher screen, so the tabs' open-WhatsApp steps start it. */
    public static void installWhatsApp() throws Exception {
        // Both the activity and its MAIN/LAUNCHER filter must be registered before the package
        // manager can resolve a launch of the package.
        ComponentName home = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, launcher);
    }

    /** Measures and lays out the view again, as the next frame would. */
    public static void layOut(View view) {
        // A fixed 480 by 800 pixel frame keeps the results independent of the emulated display.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Leaves the status saver and comes back to it. */
    public static void leaveAndReturn() {
        // The callbacks run in the order the system uses when another app covers the screen and is
        // then left; idle delivers what onResume and the other callbacks post.
        screen.pause().stop().restart().start().resume();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background loads post their results). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds are tried, so the loop gives up after about 2 s of real time and 2 s of
        // Robolectric clock time.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            // SystemClock.sleep moves Robolectric's clock forward so delayed posts come due, and
            // Thread.sleep gives real background threads time to finish.
            SystemClock.sleep(10);
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (T) f;
            }
        }
        return null;
    }

    /** The tab's grid once its background load has set an adapter. */
    public static GridView grid(MainActivity activity, Class<? extends Fragment> type, int gridId) throws Exception {
        // The tab is checked for null before its view is read, because the page may not exist on
        // the first rounds.
        await(() -> tab(activity, type) != null
                && ((GridView) tab(activity, type).getView().findViewById(gridId)).getAdapter() != null);
        GridView grid = tab(activity, type).getView().findViewById(gridId);
        // This runs whatever setting the adapter posted before the caller inspects the grid.
        idle();
        return grid;
    }
}
