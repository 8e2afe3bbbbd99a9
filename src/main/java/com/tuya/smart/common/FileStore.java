package com.tuya.smart.common;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private storage.
 */
public final class FileStore {

    /** Replaces the file's content with text; true on success. */
    public static boolean write(String fileName, String text) {
        try (FileOutputStream out = AppHelper.appContext.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
