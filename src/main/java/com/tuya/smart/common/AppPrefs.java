/*
 * Reads and writes small settings in SharedPreferences files: the mesh account goes in the "mesh"
 * file, while the user account, custom color and breath strings, and the guide and upgrade flags
 * go in the "user" file. Every method is static but uses the context stored by the constructor, so
 * an AppPrefs must be constructed before any call, or appContext is null. Each save uses apply(),
 * so the disk write is asynchronous, while later reads in the same process already see the new
 * value.
 */
package com.tuya.smart.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * Shared by all static methods; each new instance replaces it, so the context passed last is
     * the one used.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public AppPrefs(Context context) {
        appContext = context;
    }

    /**
     * A key that was never written reads as true.
     */
    public static Boolean getPreferenceBoolean(String sharedName, String key) {
        SharedPreferences reader = appContext.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        return reader.getBoolean(key, true);
    }

    public static void saveMeshAccount(String account) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE).edit();
        editor.putString("account", account);
        editor.apply();
    }

    /**
     * Falls back to "HomeMesh" when no mesh account has been saved.
     */
    public static String getMeshAccount() {
        SharedPreferences reader = appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE);
        return reader.getString("account", "HomeMesh");
    }

    public static void saveUserAccount(String account) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("account", account);
        editor.apply();
    }

    /**
     * Gives an empty string when no account is saved; MeshTableManager then builds table names
     * with an empty account segment.
     */
    public static String getUserAccount() {
        SharedPreferences reader = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        String emptyAccount = "";
        return reader.getString("account", emptyAccount);
    }


    public static void saveCustomColor(String value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("custom_color", value);
        editor.apply();
    }

    /**
     * Gives an empty string when unset, which CustomColorCache treats as no saved colors.
     */
    public static String getCustomColor() {
        SharedPreferences reader = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        return reader.getString("custom_color", "");
    }

    public static void saveReadUpgrade(boolean isRead) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putBoolean("read_upgrade", isRead);
        editor.apply();
    }

    public static void saveCustomBreath(String value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("custom_breath", value);
        editor.apply();
    }

    public static String getCustomBreath() {
        SharedPreferences reader = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        return reader.getString("custom_breath", "");
    }


    public static void saveUseGuide(boolean isTouch) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putBoolean("use_guide", isTouch);
        editor.apply();
    }

    /**
     * Returns true until saveUseGuide stores a value.
     */
    public static boolean isUseGuide() {
        SharedPreferences reader = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        return reader.getBoolean("use_guide", true);
    }
}
