/*
 * No-argument callback; LiveActivity reports it as a failed push connection.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface OnDisconnectionListener {
    void onDisconnection();
}
