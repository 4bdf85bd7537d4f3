// Stand-in for the ad SDK's banner view (ad services are not rebuilt): a solid block naming its
// placement.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, String adPlaceId) {
        super(context);
        setText("Banner " + adPlaceId);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 170, 0));
        setGravity(Gravity.CENTER);
        setPadding(0, 40, 0, 40);
    }
}
