// Stand-in for EasyProtector: real checks, written here, of the Build properties that emulators
// give, of su in the Android system paths, and of the Xposed bridge class.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;

public class EasyProtectorLib {
    private static final String[] EMULATOR_MARKS = {"generic", "emulator", "google_sdk", "sdk_gphone", "goldfish",
            "ranchu", "vbox86", "genymotion", "Android SDK built for"};
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/vendor/bin/su", "/su/bin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su"};

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String[] properties = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.DEVICE,
                Build.PRODUCT, Build.HARDWARE};
        for (String property : properties) {
            for (String mark : EMULATOR_MARKS) {
                if (property != null && property.toLowerCase().contains(mark.toLowerCase())) {
                    if (callback != null) callback.findEmulator(property);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkIsRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /** True when the Xposed bridge is loaded; its hooks are then turned off. */
    public static boolean checkXposedExistAndDisableIt() {
        try {
            Class<?> bridge = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            Field disableHooks = bridge.getDeclaredField("disableHooks");
            disableHooks.setAccessible(true);
            disableHooks.set(null, true);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }
}
