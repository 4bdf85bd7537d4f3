// Stand-in for React Native's ReactActivity: its JS engine needs Android native libraries that
// can't run here, so the screen shows a placeholder naming the component instead.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public abstract class ReactActivity extends Activity {
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("React Native component: " + getMainComponentName());
        setContentView(placeholder);
    }
}
