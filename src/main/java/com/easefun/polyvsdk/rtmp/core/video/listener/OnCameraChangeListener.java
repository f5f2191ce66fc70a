/*
 * Single no-argument callback for a camera change, carrying no data.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface OnCameraChangeListener {
    void onCameraChange();
}
