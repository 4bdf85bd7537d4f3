// Stand-in for React Native's ReactContext: there is no JS side here, so its one JS module is an
// emitter that prints and keeps what the app sends.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = new DeviceEventManagerModule.RCTDeviceEventEmitter();

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(emitter);
    }
}
