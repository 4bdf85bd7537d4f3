// Stand-in for the ad SDK's splash (ad services are not rebuilt): a solid block naming its
// placement, dismissed after 3 seconds or on a tap; with no placement id it fails.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String adPlaceId) {
        if (adPlaceId == null || adPlaceId.isEmpty()) {
            listener.onAdFailed("no placement id");
            return;
        }
        TextView placeholder = new TextView(context);
        placeholder.setText("Splash " + adPlaceId + "\n(tap to skip)");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0, 120, 60));
        placeholder.setGravity(Gravity.CENTER);
        container.addView(placeholder);
        listener.onAdPresent();
        Runnable dismiss = () -> {
            if (placeholder.getParent() == null) return;
            container.removeView(placeholder);
            listener.onAdDismissed();
        };
        placeholder.setOnClickListener(v -> dismiss.run());
        placeholder.postDelayed(dismiss, 3000);
    }

    public interface SplashAdListener {
        void onAdPresent();

        void onAdDismissed();

        void onAdFailed(String reason);
    }
}
