/*
 * No-argument callback; LiveActivity reports it as an interrupted stream push.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface OnPublishFailListener {
    void onPublishFail();
}
