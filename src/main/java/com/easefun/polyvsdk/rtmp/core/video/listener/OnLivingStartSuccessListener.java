/*
 * No-argument callback; LiveActivity uses it to announce that the broadcast started.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface OnLivingStartSuccessListener {
    void onLivingStartSuccess();
}
