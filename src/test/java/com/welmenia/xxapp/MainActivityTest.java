/*
 * Checks MainActivity's start-up and message paths under Robolectric against a real local HTTP
 * server. serve() starts that server once per class. setUp() prepares the device with
 * AppStart.host() and resets the TTAdManagerHolder statics that earlier tests change. Each test
 * launches fresh activities and reads back the holder, shadows, toasts, dialogs, logs or React
 * Native events. Because the holder is static, skipping that reset would let one test's state leak
 * into the next.
 */
package com.welmenia.xxapp;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.sun.net.httpserver.HttpServer;
import com.welmenia.xxapp.activity.SplashAdShowActivity;
import com.welmenia.xxapp.adlibrary.TTAdManagerHolder;
import com.welmenia.xxapp.manager.ScreenListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static HttpServer server;
    private static String base;
    /**
     * The server's handler thread appends while tests read, hence the copy-on-write list.
     */
    private static final List<String> posts = new CopyOnWriteArrayList<>();

    /** Serves /ok/1.0.0 and a malformed /bad/1.0.0 (404 else), and keeps each /watchad post with its token. */
    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system pick a free port, and base records the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The ok body's data.adconfig, verify and webapi are expected back as adsconfig,
            // verify and adsyncpath.
            String body = path.equals("/ok/1.0.0") ? "{\"data\":{\"adconfig\":\"cfg\",\"verify\":2,\"webapi\":\"api\"}}"
                    : path.equals("/bad/1.0.0") ? "{oops" : null;
            // Checked after the config paths so /watchad replaces the null body and answers 200.
            if (path.equals("/watchad")) {
                posts.add(exchange.getRequestHeaders().getFirst("token") + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = "{\"received\":1}";
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer that no body follows, so a null body gives a bodiless
            // 404, which HttpUtils turns into an IOException.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from AppStart's device, which has a dialer and granted permissions.
        AppStart.host();
        TTAdManagerHolder.apiurl = base + "/ok/";
        // Zero lets the next start open a splash; a time left over from another test would
        // suppress it.
        TTAdManagerHolder.lastSplashTime = 0;
        TTAdManagerHolder.ts = false;
        TTAdManagerHolder.oaid = "";
        TTAdManagerHolder.imei = null;
        TTAdManagerHolder.adsconfig = null;
        TTAdManagerHolder.adtype = null;
        // Seven is the adlogid expected inside every emitted ad event.
        TTAdManagerHolder.adlogid = 7;
    }

    private MainActivity start() {
        // Each call creates a new activity, which becomes TTAdManagerHolder.activity.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs posted main-thread work, such as handler messages, right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSetsUpTheHolderAndShowsTheComponent() {
        MainActivity activity = start();
        assertSame(activity, TTAdManagerHolder.activity);
        assertSame(activity.handler, TTAdManagerHolder.handler);
        assertEquals("1.0.0", TTAdManagerHolder.appversion);
        assertEquals("xxapp", TTAdManagerHolder.appname);
        assertEquals(1, TTAdManagerHolder.appversioncode);
        // Exactly one ShareModule log line is expected after one start.
        assertEquals(1, ShadowLog.getLogsForTag("ShareModule").size());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of the content frame is the React Native root, which shows this text.
        assertEquals("React Native component: xxapp", ((TextView) content.getChildAt(0)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noDialerOrAnEmulatorShowsTheDialogAndFinishes() throws Exception {
        // Removing the dialer alone must fail start-up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(
                new android.content.ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"));
        assertTrue(start().isFinishing());
        assertEquals("检测模拟器", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Clears the first dialog and restores the dialer, so the second start fails on the
        // fingerprint alone.
        ShadowAlertDialog.reset();
        AppStart.host();
        // A fingerprint beginning with "generic" must also fail start-up.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(start().isFinishing());
        assertEquals("检测模拟器", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Delivers a READ_PHONE_STATE result for request code 1024, the code the activity is seen
     * asking with.
     */
    private static void permissionResult(MainActivity activity, int result) {
        // as the system delivers it: the request is over before its result arrives
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(1024, new String[]{READ_PHONE_STATE}, new int[]{result});
    }

    @Test
    public void missingPermissionIsAskedForAndDenialShowsTheBlockingDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
        MainActivity activity = start();
        // A denied permission at first start is asked for at once, and imei stays unset.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(TTAdManagerHolder.imei);
        Object asked = shadowOf(activity).getLastRequestedPermission();
        permissionResult(activity, PackageManager.PERMISSION_DENIED); // "don't ask again": no new prompt
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // Once a rationale should be shown, a denial both asks again and opens the blocking
        // dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        permissionResult(activity, PackageManager.PERMISSION_DENIED);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle());
        assertNull(TTAdManagerHolder.imei);
        // The positive button closes the app: after idling, the activity is finishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // A later grant still works on the same activity, and the device id then becomes
        // ANDROID_ID.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        permissionResult(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(AppStart.ANDROID_ID, TTAdManagerHolder.imei);
    }

    @Test
    public void configFromTheServerFillsTheHolder() throws Exception {
        start();
        // The fetch runs on a worker thread, so its results appear only after awaitConfig.
        AppStart.awaitConfig();
        assertEquals("cfg", TTAdManagerHolder.adsconfig);
        assertEquals(2, TTAdManagerHolder.verify);
        assertEquals("api", TTAdManagerHolder.adsyncpath);
    }

    @Test
    public void failedConfigChangesNothingAndMalformedConfigIsToasted() throws Exception {
        // This path answers 404, so the fetch fails quietly: adsconfig stays null and no toast
        // appears.
        TTAdManagerHolder.apiurl = base + "/missing/";
        start();
        AppStart.awaitConfig();
        assertNull(TTAdManagerHolder.adsconfig);
        assertNull(ShadowToast.getLatestToast());
        // A malformed body instead shows a toast that contains the raw text.
        TTAdManagerHolder.apiurl = base + "/bad/";
        start();
        AppStart.awaitConfig();
        assertNull(TTAdManagerHolder.adsconfig);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("{oops"));
    }

    @Test
    public void deviceIdIsOaidElseAndroidId() {
        MainActivity activity = start();
        assertEquals(AppStart.ANDROID_ID, TTAdManagerHolder.imei);
        // A non-empty oaid wins over ANDROID_ID when getimei is called.
        TTAdManagerHolder.oaid = "oaid-1";
        assertEquals("oaid-1", activity.getimei());
    }

    @Test
    public void locationIsCopiedIntoTheHolder() {
        start();
        // Copied from AppStart.host's simulated GPS fix, to within 1e-9.
        assertEquals(31.2304, TTAdManagerHolder.latitude, 1e-9);
        assertEquals(121.4737, TTAdManagerHolder.longitude, 1e-9);
    }

    /** Starts MainActivity, whose handler takes ad results, with a React Native side to emit them to. */
    private ReactContext startWithJs() {
        start();
        TTAdManagerHolder.adcontext = new ReactContext(RuntimeEnvironment.getApplication());
        return TTAdManagerHolder.adcontext;
    }

    /**
     * Plays one reward video with the given adtype and optional completion and click. It then
     * closes the video and returns the first React Native event as its name and params.
     */
    private String reward(String adtype, boolean complete, boolean click) throws InterruptedException {
        ReactContext reactContext = startWithJs();
        TTAdManagerHolder.adslotid = "slot-1";
        TTAdManagerHolder.adtype = adtype;
        BRewardVideoActivity video = Robolectric.buildActivity(BRewardVideoActivity.class).setup().get();
        ViewGroup content = video.findViewById(android.R.id.content);
        assertEquals("Reward video slot-1", ((TextView) content.getChildAt(0)).getText().toString());
        // Without playCompletion the result is an error event with adstate 0.
        if (complete) video.playCompletion();
        if (click) video.onAdClick();
        video.onAdClose(1f);
        assertTrue(video.isFinishing());
        return awaitEvent(reactContext);
    }

    private static String awaitEvent(ReactContext reactContext) throws InterruptedException {
        idle();
        List<Object[]> events = reactContext.getJSModule(RCTDeviceEventEmitter.class).events;
        // Polls up to 100 times at 50 ms intervals, about 5 seconds, because the event may come
        // from another thread. events.get(0) fails if none arrived.
        for (int i = 0; i < 100 && events.isEmpty(); i++) Thread.sleep(50);
        return events.get(0)[0] + " " + events.get(0)[1];
    }

    @Test
    public void rewardVideoResultReachesJs() throws Exception {
        // A null adtype gives adcomplete or aderror, while adtype "60" gives adphonecomplete or
        // adphoneerror. isclick and adstate follow click and completion.
        assertEquals("adcomplete {isclick=1, adstate=1, adlogid=7}", reward(null, true, true));
        assertEquals("aderror {isclick=0, adstate=0, adlogid=7}", reward(null, false, false));
        assertEquals("adphonecomplete {isclick=0, adstate=1, adlogid=7}", reward("60", true, false));
        assertEquals("adphoneerror {isclick=0, adstate=0, adlogid=7}", reward("60", false, false));
    }

    @Test
    public void rewardVideoFailureReportsTheErrorAndToasts() throws Exception {
        ReactContext reactContext = startWithJs();
        BRewardVideoActivity video = Robolectric.buildActivity(BRewardVideoActivity.class).setup().get();
        video.onAdFailed("no fill"); // on the main thread, which has its looper
        assertEquals("onAdFailedno fill", ShadowToast.getTextOfLatestToast());
        assertEquals("aderror {isclick=0, adstate=0, adlogid=7}", awaitEvent(reactContext));
        reactContext.getJSModule(RCTDeviceEventEmitter.class).events.clear();
        // A failure on a non-main thread must still emit the error and show the toast. The thread
        // must also finish within 5 seconds.
        Thread sdkThread = new Thread(() -> video.onAdFailed("timeout"), "sdk");
        // Daemon, so a blocked callback cannot keep the JVM alive.
        sdkThread.setDaemon(true);
        sdkThread.start();
        sdkThread.join(5000);
        assertFalse(sdkThread.isAlive());
        assertEquals("aderror {isclick=0, adstate=0, adlogid=7}", awaitEvent(reactContext));
        assertEquals("onAdFailedtimeout", ShadowToast.getTextOfLatestToast());
    }

    private static void banner(String type) {
        // Sends a HANDLER_TYPE_BANNER message with a "type" of show or close and delivers it at
        // once by idling.
        Message msg = Message.obtain(TTAdManagerHolder.handler, TTAdManagerHolder.HANDLER_TYPE_BANNER);
        Bundle data = new Bundle();
        data.putString("type", type);
        msg.setData(data);
        msg.sendToTarget();
        idle();
    }

    @Test
    public void bannerShowsAndCloses() {
        ViewGroup content = start().findViewById(android.R.id.content);
        banner("show");
        // The banner is added after the React Native root, so it is child 1.
        assertEquals("Banner YOUR_BANNER_PLACEMENT_ID", ((AdView) content.getChildAt(1)).getText().toString());
        banner("close");
        // Close removes the banner and leaves only the root.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void syncadserverPostsTheResultWithTheToken() {
        TTAdManagerHolder.adtype = "60";
        TTAdManagerHolder.adtoken = "tok-1";
        // The server records only /watchad posts. With arguments 1 and 0, the posted JSON carries
        // state 1, isclick 0 and adtype as type, and adtoken goes in the token header.
        start().syncadserver(base, 1, 0);
        assertEquals("tok-1 {\"isclick\":0,\"type\":\"60\",\"state\":1}", posts.get(posts.size() - 1));
    }

    @Test
    public void splashOpensOnceIn3MinutesAndNeverWhileTsIsSet() {
        // The first start opens the splash with the holder's splash placement as unitId.
        Intent splash = shadowOf(start()).getNextStartedActivity();
        assertEquals("YOUR_SPLASH_PLACEMENT_ID", splash.getStringExtra("unitId"));
        // A second start right away opens none because lastSplashTime is recent. Clearing that
        // time while ts is set still opens none.
        assertNull(shadowOf(start()).getNextStartedActivity());
        TTAdManagerHolder.lastSplashTime = 0;
        TTAdManagerHolder.ts = true;
        assertNull(shadowOf(start()).getNextStartedActivity());

        // Shows the splash from the captured intent. Its ad is dismissed after 3 seconds of looper
        // time, which finishes the activity.
        SplashAdShowActivity shown = Robolectric.buildActivity(SplashAdShowActivity.class, splash).setup().get();
        assertFalse(shown.isFinishing());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shown.isFinishing());
        // With no unitId extra the ad fails at once, so the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(SplashAdShowActivity.class).setup().get().isFinishing());
    }

    @Test
    public void resumeLocksPortraitUnlessLandscapeWasAsked() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Start-up requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A pause and resume cycle keeps a landscape request instead of forcing portrait again.
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
    }

    @Test
    public void activityResultsGoOnToTheShareSdk() {
        // The result is forwarded with its request and result codes, as the share SDK's log line
        // shows.
        start().onActivityResult(5, -1, null);
        assertEquals("onActivityResult 5 -1", ShadowLog.getLogsForTag("UMShareAPI").get(0).msg);
    }

    @Test
    public void screenListenerReportsEachBroadcast() {
        List<String> seen = new ArrayList<>();
        new ScreenListener(RuntimeEnvironment.getApplication()).begin(new ScreenListener.ScreenStateListener() {
            public void onScreenOn() {
                seen.add("on");
            }

            public void onScreenOff() {
                seen.add("off");
            }

            public void onUserPresent() {
                seen.add("present");
            }
        });
        // Sent in order on the application context. Receivers run on the main looper, hence idle()
        // before the check.
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        }
        idle();
        assertEquals(List.of("on", "off", "present"), seen);
    }
}
