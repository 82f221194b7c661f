package com.velrabex.statussaver.velrabex.directmessage.savedlist;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Emulated storage with WhatsApp status folders, and the status saver opened on it. */
public class StatusTestSupport {

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    public static File statuses(boolean business) {
        File dir = new File(root(), business ? "WhatsApp Business/Media/.Statuses" : "WhatsApp/Media/.Statuses");
        dir.mkdirs();
        return dir;
    }

    public static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        f.setLastModified(modified);
        return f;
    }

    /** Mounted storage, shared lists emptied, the Saved tab's reload flag cleared. */
    public static void reset(boolean grant) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConstants.IMAGE_LIST = new ArrayList<>();
        AppConstants.STATUS_LIST = new ArrayList<>();
        AppConstants.SAVED_LIST = new ArrayList<>();
        java.lang.reflect.Field f = SavedListFragment.class.getDeclaredField("needsReload");
        f.setAccessible(true);
        f.set(null, false);
        if (grant) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background loads post their results). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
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
        await(() -> tab(activity, type) != null
                && ((GridView) tab(activity, type).getView().findViewById(gridId)).getAdapter() != null);
        GridView grid = tab(activity, type).getView().findViewById(gridId);
        idle();
        return grid;
    }
}
