/*
 * Holds the app's custom broadcast permission name as a constant.
 */
package com.welmenia.xxapp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String KW_SDK_BROADCAST="com.welmenia.xxapp.permission.KW_SDK_BROADCAST";
    }
}
