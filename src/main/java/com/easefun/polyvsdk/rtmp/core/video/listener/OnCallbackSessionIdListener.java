/*
 * Callback pair: one receives a session id string, the other takes nothing.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface OnCallbackSessionIdListener {
    void onCallbackSessionId(String sessionId);

    void onSessionIdReady();
}
