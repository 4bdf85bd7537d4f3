/*
 * Reads the app's own versionCode from the package manager and returns 0 if the package lookup
 * fails.
 */
package com.welmenia.xxapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ToolUtils {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
