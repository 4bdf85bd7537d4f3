/*
 * Keeps at most one banner AdView over the activity given to init(). showBanner first removes any
 * existing banner, then adds a new one with addContentView. closeBanner detaches the banner from
 * its parent and forgets it. init must run before showBanner, because the activity is read from
 * the static field.
 */
package com.welmenia.xxapp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.AdView;

public class ADUtils {
    private static Activity activity;
    private static AdView bannerView;

    public static void init(Activity activity, Context context) {
        ADUtils.activity = activity;
    }

    /** A width or height of 0 takes the screen's width or the banner's own height; gravity 0 is the bottom. */
    public static void showBanner(int gravity, String placementId, int width, int height) {
        // Two shows in a row leave only the second banner on screen.
        closeBanner();
        bannerView = new AdView(activity, placementId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, gravity == 0 ? Gravity.BOTTOM : gravity);
        activity.addContentView(bannerView, params);
    }

    public static void closeBanner() {
        if (bannerView == null) return;
        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        bannerView = null;
    }
}
