package com.easefun.polyvsdk.rtmp.media.log;

import android.util.Log;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public class RtmpLog {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        RtmpLog.enabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
