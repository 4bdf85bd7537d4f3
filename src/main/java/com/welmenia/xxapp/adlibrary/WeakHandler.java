/*
 * Declares only IHandler, a one-method callback that receives a Message.
 */
package com.welmenia.xxapp.adlibrary;

import android.os.Message;

public class WeakHandler {
    public interface IHandler {
        void handleMsg(Message msg);
    }
}
