// Stand-in for the ad SDK's manager (ad services are not rebuilt). The app asks for its own
// permissions, so this one asks for none.
package com.baidu.mobads;

import android.content.Context;
import android.util.Log;

public class AdManager {
    public void requestPermissionIfNecessary(Context context) {
        Log.d("AdManager", "requestPermissionIfNecessary: left to the app");
    }
}
