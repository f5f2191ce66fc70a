/*
 * Callback receiving an ErrorCode; LiveActivity shows its numeric code on screen.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

import com.easefun.polyvsdk.rtmp.core.video.ErrorCode;

public interface OnErrorListener {
    void onError(ErrorCode errorCode);
}
