package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velrabex.statussaver.velrabex.directmessage.FileProviderRoots;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the cleaner tests: an empty WhatsApp folder, no sticky events, screens closed
 * after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CleanerTestBase {
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void emptyWhatsAppFolder() throws Exception {
        // FileUtils fixes its folders once per run, under the storage of the first test that used
        // it: every test keeps that storage, so FileUtils and FileProvider agree with Environment.
        File whatsApp = new File(FileUtils.databasesDir).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(whatsApp.getParentFile().toPath());
        FileUtils.deleteRecursive(whatsApp);
        FileProviderRoots.forget();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    public static File make(String folder, String name, int bytes) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Runs the main looper until the background scans have reported and done holds. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
