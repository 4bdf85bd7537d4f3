/*
 * Runs the real MainActivity under Robolectric as a device would. host() prepares the emulated
 * device so the start-up checks pass, and setup() launches the activity. awaitConfig() then waits
 * for the config fetch and drains the main looper so its result lands in TTAdManagerHolder. The
 * test prints the holder's fields, the latest dialog title and any started splash intent instead
 * of asserting. MainActivityTest reuses host() and awaitConfig().
 */
package com.welmenia.xxapp;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.welmenia.xxapp.adlibrary.TTAdManagerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app's start, run by the README's start command (plain `mvn test` leaves it out): does the
 * host's part, starts MainActivity, lets the config arrive and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * host() writes this as the ANDROID_ID, and the tests compare the app's device id against it.
     */
    static final String ANDROID_ID = "9774d56d682e549c";

    /** The device's part: a dialer, the four permissions granted, a last known location, an ANDROID_ID. */
    static void host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // The dialer must answer ACTION_DIAL for tel: URIs; MainActivityTest shows that removing
        // it brings up the start-up dialog and finishes the activity.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        packageManager.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        packageManager.addIntentFilterForActivity(dialer, filter);
        // Granted up front so start-up does not stop at a permission prompt.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        location.setTime(System.currentTimeMillis());
        // Sets the GPS last known location, and its current timestamp makes it the newest fix
        // among providers.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /** Waits for the app's worker threads (the config fetch), then hands their messages to the handler. */
    static void awaitConfig() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins only plain Thread objects with default names, which skips named threads such
            // as the main thread. Each join waits at most 10 seconds.
            if (thread.getClass() == Thread.class && thread.getName().startsWith("Thread-")) thread.join(10000);
        }
        // Robolectric's main looper runs queued work only when told to, so idle() delivers what
        // the joined threads posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        host();
        // setup() drives create, start and resume, so the whole start-up runs here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitConfig();
        System.out.println("appversion=" + TTAdManagerHolder.appversion + " appname=" + TTAdManagerHolder.appname
                + " appversioncode=" + TTAdManagerHolder.appversioncode + " imei=" + TTAdManagerHolder.imei);
        System.out.println("latitude=" + TTAdManagerHolder.latitude + " longitude=" + TTAdManagerHolder.longitude);
        System.out.println("adsconfig=" + TTAdManagerHolder.adsconfig + " verify=" + TTAdManagerHolder.verify
                + " adsyncpath=" + TTAdManagerHolder.adsyncpath);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
        // Null when start-up opened no splash, for example when lastSplashTime is recent or ts is
        // set.
        Intent splash = shadowOf(activity).getNextStartedActivity();
        System.out.println("splash: " + (splash == null ? "none"
                : splash.getComponent().getClassName() + " unitId=" + splash.getStringExtra("unitId")));
    }
}
