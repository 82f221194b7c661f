package com.velrabex.statussaver.velrabex.directmessage;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the storage roots it saw first for the whole run, while each Robolectric test
 * has a storage folder of its own: tests that share files through it forget those roots first.
 */
public class FileProviderRoots {

    public static void forget() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
