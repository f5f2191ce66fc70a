/*
 * No-argument callback; LiveActivity's goLive waits for it as well as for login.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface OnPreparedListener {
    void onPrepared();
}
