/*
 * No-argument callback; LiveActivity uses it to report that the camera opened.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface OnOpenCameraSuccessListener {
    void onOpenCameraSuccess();
}
