package com.alsator.template.globals;

import android.content.Context;

/**
 * The app's texts, by string resource id.
 */
public final class Dictionaries {
    private static Context _context;

    public static void initialize(Context context) {
        _context = context;
    }

    public static String get(int resourceId) {
        return _context.getString(resourceId);
    }
}
