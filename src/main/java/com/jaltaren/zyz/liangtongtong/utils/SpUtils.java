/*
 * Stores and reads strings in the private preferences file "config"; apply() writes in the
 * background, and getString returns defValue when the key is absent.
 */
package com.jaltaren.zyz.liangtongtong.utils;

import android.content.Context;

public class SpUtils {
    private static final String NAME = "config";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
