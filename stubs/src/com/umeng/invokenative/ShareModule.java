// Stand-in for Umeng's React Native share module: no share platform is set up here.
package com.umeng.invokenative;

import android.app.Activity;
import android.util.Log;

public class ShareModule {
    public static void initSocialSDK(Activity activity) {
        Log.d("ShareModule", "initSocialSDK " + activity.getLocalClassName());
    }
}
