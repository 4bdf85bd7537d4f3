/*
 * Holds app-wide ad and device state in static fields. The activities, the ad SDK callbacks and
 * the React Native bridge read and write these fields directly, with no locking. The three
 * HANDLER_TYPE constants are the message codes for the shared handler. get() creates one AdManager
 * on its first call and returns that same instance afterwards.
 */
package com.welmenia.xxapp.adlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.baidu.mobads.AdManager;
import com.facebook.react.bridge.ReactContext;

/**
 * State shared by the activities, the ad SDK and the React Native side, which sets adslotid,
 * adtype, adtoken, adlogid, adcontext, oaid and ts.
 */
public class TTAdManagerHolder {
    public static final int HANDLER_TYPE_CONFIG = 1;
    public static final int HANDLER_TYPE_WATCHAD = 2;
    public static final int HANDLER_TYPE_BANNER = 3;
    // 配置服务器地址, appversion is appended
    public static String apiurl = "http://127.0.0.1:8090/config/";
    public static String event_init = "init";
    public static String atadsplashcode = "YOUR_SPLASH_PLACEMENT_ID";

    public static Activity activity;
    public static Context context;
    public static Handler handler;
    public static ReactContext adcontext;

    public static String appversion;
    public static String appname;
    public static int appversioncode;
    public static String imei;
    public static String oaid = "";
    public static double latitude;
    public static double longitude;

    public static String adsconfig;
    public static int verify;
    public static String adsyncpath;

    public static String adslotid;
    public static String adtype;
    public static String adtoken = "";
    public static int adlogid;
    public static boolean isplayvideo = false;
    /**
     * While true, MainActivity opens no splash even when lastSplashTime would allow one.
     */
    public static boolean ts = false;
    /**
     * Time of the last splash in milliseconds; 0 means none has been shown, so the next start may
     * open one.
     */
    public static long lastSplashTime = 0;

    private static AdManager manager;

    public static AdManager get() {
        if (manager == null) manager = new AdManager();
        return manager;
    }
}
