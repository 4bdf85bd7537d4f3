// Stand-in for Umeng's share SDK: no share platform is reachable here, so a result handed on is
// only logged.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "onActivityResult " + requestCode + " " + resultCode);
    }
}
