/*
 * Static wrappers that read and write typed values in a single SharedPreferences file, opened
 * again from the passed Context on every call; writes go through commit, so each one has finished
 * when the method returns.
 */
package com.seldato.book.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SP(键值对工具)
 */
public class PreferenceUtil {

    /**
     * 0 equals Context.MODE_PRIVATE.
     */
    private static int prefMode = 0;
    /**
     * Every method uses this one file name, so keys from all callers share a single namespace.
     */
    private static String prefName = "YYNOTEREFERENCE";

    /**
     * 更新键对应的值
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, prefMode).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its success flag is discarded.
        editor.commit();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, prefMode).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 更新键对应的值
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, prefMode).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取String
     */
    public static String loadString(Context context, String key) {
        // A missing key yields an empty string, which can't be told apart from a stored empty
        // value.
        return context.getSharedPreferences(prefName, prefMode).getString(key, "");
    }

    /**
     * 获取String
     */
    public static String loadStringOr(Context context, String key, String defValue) {
        return context.getSharedPreferences(prefName, prefMode).getString(key, defValue);
    }

    public static int loadIntOr(Context context, String key, int defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value that is not an int.
        return context.getSharedPreferences(prefName, prefMode).getInt(key, defValue);
    }

    /**
     * 获取Boolean
     */
    public static boolean loadBooleanOr(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(prefName, prefMode).getBoolean(key, defValue);
    }

    /**
     * Remove key value pairs
     */
    public static void removeValue(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, prefMode).edit();
        // Removing a key that is absent changes nothing.
        editor.remove(key);
        editor.commit();
    }

}
