// Stand-in for the ad SDK's reward video (ad services are not rebuilt): load() reports the video
// downloaded, show() shows a placeholder and reports it shown. Completion, click and close are
// the user's: they reach the listener when the user does them.
package com.baidu.mobads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class RewardVideoAd {
    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        ready = true;
        listener.onVideoDownloadSuccess();
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        TextView placeholder = new TextView(context);
        placeholder.setText("Reward video " + adPlaceId);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(20, 40, 120));
        placeholder.setGravity(Gravity.CENTER);
        ((Activity) context).setContentView(placeholder);
        listener.onAdShow();
    }

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }
}
