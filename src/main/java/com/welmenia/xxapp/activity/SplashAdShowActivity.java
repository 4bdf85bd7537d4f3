/*
 * Shows a splash ad full-screen. It gives SplashAd a bare FrameLayout as the whole content, this
 * activity as listener and the intent's "unitId" extra as placement. The listener callbacks then
 * decide when the activity ends.
 */
package com.welmenia.xxapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.mobads.SplashAd;

/** Shows the splash ad for the "unitId" extra, then finishes back to the main screen. */
public class SplashAdShowActivity extends Activity implements SplashAd.SplashAdListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        new SplashAd(this, container, this, getIntent().getStringExtra("unitId"));
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onAdDismissed() {
        finish();
    }

    @Override
    public void onAdFailed(String reason) {
        // Failure finishes too, so an ad that cannot show does not leave an empty screen behind.
        finish();
    }
}
