// Stand-in for React Native's DeviceEventManagerModule: the emitter prints each event and keeps
// it, as {name, data}, for its caller to read.
package com.facebook.react.modules.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceEventManagerModule {
    public static class RCTDeviceEventEmitter {
        public final List<Object[]> events = new CopyOnWriteArrayList<>();

        public void emit(String eventName, Object data) {
            System.out.println("JS event " + eventName + " " + data);
            events.add(new Object[]{eventName, data});
        }
    }
}
