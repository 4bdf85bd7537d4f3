/*
 * Hosts the React Native component "xxapp". onCreate registers the activity in TTAdManagerHolder's
 * static fields, starts the ad, analytics and share SDKs, and runs device checks; a failed check
 * shows a blocking dialog and clears checkrun, so the activity finishes. buildHandler must run
 * before anything posts to TTAdManagerHolder.handler, and buildInitInfo must run before
 * checkconfig, whose URL ends with the app version. Once all four permissions are held,
 * initadcheck stores the device id and location and fetches config on a worker thread. The
 * main-thread handler parses the reply into TTAdManagerHolder, relays ad-watch events to
 * JavaScript and shows or closes the banner.
 */
package com.welmenia.xxapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;
import com.welmenia.xxapp.activity.SplashAdShowActivity;
import com.welmenia.xxapp.adlibrary.TTAdManagerHolder;
import com.welmenia.xxapp.adlibrary.WeakHandler;
import com.welmenia.xxapp.manager.ScreenListener;
import com.welmenia.xxapp.utils.ADUtils;
import com.welmenia.xxapp.utils.HttpUtils;
import com.welmenia.xxapp.utils.LocationUtils;
import com.welmenia.xxapp.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.invokenative.ShareModule;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ReactActivity implements WeakHandler.IHandler{
    //设备环境检测结果
    public boolean checkrun=false;
    public static final int REQUEST_PHONE_STATE = 166;
    /**
     * Becomes true only inside initadcheck, once the permission flow has reached setup.
     */
    public boolean checkpermissions=false;
    private static final int REQUEST_CODE_REWARD=111;
    /**
     * Main-thread handler built by buildHandler and also published as TTAdManagerHolder.handler,
     * which background work posts to.
     */
    public Handler handler = null;
    private ViewGroup vg;
    private ScreenListener screenListener;
    private FrameLayout bannerContainer;
    /**
     * Created lazily on the first showpermissionscheck call and then reused, so repeated denials
     * never stack permission dialogs.
     */
    private AlertDialog checkPermissionsDialog = null;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both holder fields point at this activity and must be set before the SDK init below,
        // which is passed exactly these fields.
        TTAdManagerHolder.activity=MainActivity.this;
        TTAdManagerHolder.context=MainActivity.this;
        // 初始化广告SDK
        ADUtils.init(TTAdManagerHolder.activity, TTAdManagerHolder.context);
        TTAdManagerHolder.get().requestPermissionIfNecessary(MainActivity.this);
        // Umeng counts a return to the app within 40000 ms (40 s) of leaving it as the same
        // session.
        MobclickAgent.setSessionContinueMillis(40000);
        MobclickAgent.onEvent(this, TTAdManagerHolder.event_init);
        ShareModule.initSocialSDK(this);
        vg = findViewById(android.R.id.content);
        // Starts true and each failed check below clears it; the finish at the end of onCreate
        // depends on this value.
        checkrun=true;
        // Only the returned boolean is used; the callback discards the emulator details it
        // receives.
        boolean isEmulator = EasyProtectorLib.checkIsRunningInEmulator(this, new EmulatorCheckCallback() {
            @Override
            public void findEmulator(String emulatorInfo) {
            }
        });
        // If no installed activity resolves this dial intent for a "tel:" URI, the device is
        // treated as an emulator.
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:" + "10086"));
        intent.setAction(Intent.ACTION_DIAL);
        boolean isIntentSafe = intent.resolveActivity(getPackageManager()) != null;
        if (!isIntentSafe) { //检测设备能否处理拨号
            checkrun=false;
            errorexit("检测模拟器","系统检测到您正在使用模拟器打开应用，将会导致账号存在风险，请退出应用并使用真实设备打开。");
        }
        if(isEmulator){
            checkrun=false;
            errorexit("检测模拟器","系统检测到您正在使用模拟器打开应用，将会导致账号存在风险，请退出应用并使用真实设备打开。");
        }
        // Each failed check opens its own dialog through errorexit, so several failures stack
        // several dialogs; confirming any one of them finishes the activity.
        if (EasyProtectorLib.checkIsRoot()) {
            checkrun=false;
            errorexit("检测系统异常","检测到您系统存在异常，将会导致账号存在风险，请退出并使用正常设备打开。");
        }
        if (EasyProtectorLib.checkXposedExistAndDisableIt()) { //检测Xposed
            checkrun=false;
            errorexit("检测系统异常","检测到您系统存在异常，将会导致账号存在风险，请退出并使用正常设备打开。");
        }
        // The handler comes first so TTAdManagerHolder.handler exists before checkconfig's thread
        // posts to it. Init info comes next because the config URL uses appversion.
        buildHandler();
        buildInitInfo();
        // From API 23 permissions are granted at runtime. Setup runs here only if all four are
        // already held; otherwise it is triggered from the permission-result callback. Older
        // versions run setup directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkAndRequestPermission(true)){
                initadcheck();
            }
        }else{
            initadcheck();
        }
        //加载开屏广告
        long nowtime=System.currentTimeMillis();
        // The splash starts only when more than 180000 ms (3 minutes) have passed since the stored
        // time. That time is static, so it spans activity instances: a restart 2 minutes later
        // skips the splash. The time is updated even when ts suppresses the load.
        if((nowtime-TTAdManagerHolder.lastSplashTime)>180000){
            TTAdManagerHolder.lastSplashTime=nowtime;
            if(!TTAdManagerHolder.ts) loadSplashAd();
        }
        initScreenListener();
        // Closes the activity when any check failed, independently of the error dialogs' own
        // finish buttons.
        if(!checkrun) this.finish();
    }

    /**
     * Fetches remote config on a new thread and hands the raw text to the main thread as a
     * HANDLER_TYPE_CONFIG message. An IOException leaves the text null, and the handler ignores
     * null text.
     */
    private void checkconfig(){
        new Thread(new Runnable() {
            public void run() {
                try{
                    String apiurl=TTAdManagerHolder.apiurl+TTAdManagerHolder.appversion;
                    String configstring=null;
                    try {
                        configstring=HttpUtils.get(apiurl);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println("======================================> configstring "+apiurl+" \r\n "+configstring);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("config", configstring);
                    msg.setData(data);
                    msg.what=TTAdManagerHolder.HANDLER_TYPE_CONFIG;
                    TTAdManagerHolder.handler.sendMessage(msg);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts {isclick, type, state} as JSON to value with "/watchad" appended directly, passing
     * TTAdManagerHolder.adtoken to HttpUtils.post. It runs on the caller's thread, and JSON or IO
     * failures are only printed.
     */
    public void syncadserver(String value,int adstate,int isclick){
        String url=value+"/watchad";
        JSONObject params = new JSONObject();
        try {
            params.put("isclick", isclick);
            params.put("type", TTAdManagerHolder.adtype);
            params.put("state", adstate);
            try {
                HttpUtils.post(url,params.toString(),TTAdManagerHolder.adtoken);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //显示权限
    private void showpermissionscheck(boolean flag){
        // With flag true, shows the single shared dialog if it is hidden; with flag false, hides
        // it if it is showing. hide keeps the instance so it can be reused.
        if (checkPermissionsDialog == null){
            checkPermissionsDialog = new AlertDialog.Builder(this).setTitle("温馨提示").setCancelable(false).setMessage("当前应用需要用户授权相应的权限才能正常运行，请重新打开应用并授权").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                    MainActivity.this.finish();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                    // Consuming the search key, together with setCancelable(false), leaves the
                    // button as the only way out.
                    return (keyCode == KeyEvent.KEYCODE_SEARCH);
                }
            }).create();
        } 
        if (flag) {
            if (!checkPermissionsDialog.isShowing())
                checkPermissionsDialog.show();
            return;
        } 
        if (checkPermissionsDialog.isShowing())
            checkPermissionsDialog.hide();
    }
    /**
     * Builds a new non-cancelable dialog on each call. Its only exit is the confirm button, which
     * finishes the activity.
     */
    public void errorexit(String title,String value){
        new AlertDialog.Builder(this).setTitle(title).setCancelable(false).setMessage(value).setPositiveButton("确认", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface action, int which){
            MainActivity.this.finish();
          }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
            return (keyCode == KeyEvent.KEYCODE_SEARCH);
          }
        }).create().show();
    }

    /**
     * Copies the package's version name, label and version code into TTAdManagerHolder. It reads
     * TTAdManagerHolder.context, so it must run after onCreate assigns that field.
     */
    public void buildInitInfo(){
        Context context=TTAdManagerHolder.context;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TTAdManagerHolder.appversion=packageInfo.versionName;
        TTAdManagerHolder.appname = (String) packageInfo.applicationInfo.loadLabel(packageManager);
        TTAdManagerHolder.appversioncode=ToolUtils.getVersionCode(this);
    }

    /**
     * Dispatches on msg.what to one of three cases: config parsing, ad-watch relay or banner
     * control. Any other value is ignored.
     */
    private void buildHandler(){
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (msg.what == TTAdManagerHolder.HANDLER_TYPE_CONFIG) {
                    try {
                        String configstring=bundle.getString("config");
                        System.out.println("======================================> "+configstring);
                        // Null covers a failed HTTP fetch. On null or empty text the previously
                        // stored holder config stays unchanged.
                        if((configstring==null)||(configstring.equals(""))) return;
                        //对json数据进行处理
                        JSONObject jsonObject = new JSONObject(configstring);
                        // A missing "data", "adconfig", "verify" or "webapi" key throws
                        // JSONException. It is caught below, and its message is shown as a toast.
                        JSONObject jsonconfig = jsonObject.getJSONObject("data");
                        if(jsonconfig!=null){
                            TTAdManagerHolder.adsconfig=jsonconfig.getString("adconfig");
                            TTAdManagerHolder.verify=jsonconfig.getInt("verify");
                            TTAdManagerHolder.adsyncpath=jsonconfig.getString("webapi");
                        }
                    } catch (Exception e) {
                        //异常情况
                        showToast(e.getMessage());
                        e.printStackTrace();
                    }
                }else if (msg.what == TTAdManagerHolder.HANDLER_TYPE_WATCHAD) {
                    // Watch-ad messages carry the JavaScript event name under "event" and are
                    // forwarded through syncadclient.
                    String syncpath=bundle.getString("event");
                    int adstate=bundle.getInt("adstate");
                    int isclick=bundle.getInt("isclick");
                    syncadclient(syncpath,adstate,isclick);
                }else if (msg.what == TTAdManagerHolder.HANDLER_TYPE_BANNER) {
                    // "show" displays the banner and "close" removes it; any other value does
                    // nothing.
                    String showtype=bundle.getString("type");
                    if(showtype.equals("show")){
                        ADUtils.showBanner(0, "YOUR_BANNER_PLACEMENT_ID", 0, 0);
                    }else if(showtype.equals("close")){
                        ADUtils.closeBanner();
                    }
                }
            }
        };
        // Publishing the handler lets other classes post work to the main thread.
        TTAdManagerHolder.handler=handler;
    }

    //事件同步
    public void syncadclient(String event,int adstate,int isclick){
        // Emits on a new thread after a 300 ms pause. adlogid is read at emit time, not when the
        // message arrived. Nothing is sent if TTAdManagerHolder.adcontext is null or returns no
        // emitter.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                    WritableMap params = Arguments.createMap();
                    params.putInt("isclick",isclick);
                    params.putInt("adstate", adstate);
                    params.putInt("adlogid", TTAdManagerHolder.adlogid);
                    if(TTAdManagerHolder.adcontext!=null){
                        DeviceEventManagerModule.RCTDeviceEventEmitter emitter=TTAdManagerHolder.adcontext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                        if(emitter!=null) emitter.emit(event, params);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so Umeng share flows started from this activity receive their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        //非横屏时锁定为竖屏
        // Any requested orientation other than landscape is forced to portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //友盟统计
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so Umeng can time the session.
        MobclickAgent.onPause(this);
    }

    @SuppressLint("MissingPermission")
    public String getimei(){
        // Up to API 28 this returns the telephony device id. Later versions use
        // TTAdManagerHolder.oaid, falling back to ANDROID_ID when oaid is the empty string.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.P){
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        }else{
            String oaid=TTAdManagerHolder.oaid;
            if(oaid.equals("")){
                oaid=Settings.System.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
            }
            return oaid;
        }
    }

    public void setLocation(){
        // The coordinates are copied right after initLocation, so they reflect whatever
        // LocationUtils holds at that moment.
        LocationUtils.initLocation(this);
        TTAdManagerHolder.latitude=LocationUtils.latitude;
        TTAdManagerHolder.longitude=LocationUtils.longitude;
    }

    public void initadcheck(){
        // Hides the permission dialog that an earlier denial may have shown. The device id and
        // location are stored before the config fetch starts.
        showpermissionscheck(false);
        checkpermissions=true;
        TTAdManagerHolder.imei=getimei();
        setLocation();
        checkconfig();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1024 is the request code passed in checkAndRequestPermission. It checks again without
        // prompting, runs setup if all four are held, and otherwise prompts again unless a denied
        // one may no longer be asked for.
        if (requestCode == 1024) {
            // Passing false only checks and does not prompt; setup runs when nothing is missing.
            if(checkAndRequestPermission(false)){
                TTAdManagerHolder.imei=getimei();
                initadcheck();
            }else if(canAskAgain(permissions, grantResults)){
                checkAndRequestPermission(true);
            }
            // The dialog is shown whenever this result contains a denial, even right after a new
            // request. A later successful pass hides it through initadcheck.
            if(!hasAllPermissionsGranted(grantResults)){
                showpermissionscheck(true);
            }
        }
    }
    /**
     * Returns false as soon as a denied permission can no longer show a rationale. For example,
     * results [GRANTED, DENIED] with no rationale for the second give false. Empty arrays give
     * true.
     */
    private boolean canAskAgain(String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[i])) {
                return false;
            }
        }
        return true;
    }
    /**
     * An empty results array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    //加载开屏广告
    private void loadSplashAd() {
        // Starts the splash activity with the placement code under "unitId"; this activity stays
        // underneath it.
        Intent intentSplash = new Intent(MainActivity.this, SplashAdShowActivity.class);
        intentSplash.putExtra("unitId", TTAdManagerHolder.atadsplashcode);
        startActivity(intentSplash);
    }
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Collects each of the four permissions not yet granted and returns true if none is missing.
     * Otherwise it requests them with code 1024 when flag is set and returns false. For example,
     * if only location is missing, it requests two entries.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkAndRequestPermission(boolean flag) {
        List<String> lackedPermission = new ArrayList<>();
        if (!(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 缺少读取手机硬件信息的权限
        if (!(checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        // 缺少定位
        if (!(checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // 缺少粗略位置
        if (!(checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // 权限都已经有了
        if (lackedPermission.size() == 0 ) {
            return true;
        }
        // 请求权限方法
        String[] requestPermissions = new String[lackedPermission.size()];
        lackedPermission.toArray(requestPermissions);
        // 这个触发下面onRequestPermissionsResult这个回调
        if(flag) requestPermissions(requestPermissions, 1024);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected String getMainComponentName() {
        return "xxapp";
    }

    /**
     * Required by WeakHandler.IHandler; messages arriving here are ignored.
     */
    @Override
    public void handleMsg(Message msg) {
    }

    private void initScreenListener(){
        // All three callbacks are empty, so screen events trigger no action in this class.
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }
            @Override
            public void onScreenOff() {
            }

            @Override
            public void onUserPresent() {
            }
        });
    }

}
