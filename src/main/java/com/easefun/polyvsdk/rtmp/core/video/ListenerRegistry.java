/*
 * Declares one setter for each camera or streaming event. CallbackCameraView implements each
 * setter by storing the listener in a field that the matching notify method later posts through
 * its executor. There a setter replaces rather than adds, so each kind of event has at most one
 * listener, and null removes it.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import com.easefun.polyvsdk.rtmp.core.video.listener.OnCallbackSessionIdListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnCameraChangeListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnDisconnectionListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnErrorListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnLivingStartSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnOpenCameraSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnPreparedListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnPublishFailListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnTakePictureListener;

/**
 * 监听器注册中心
 *
 */

public interface ListenerRegistry {

    /**
     * In CallbackCameraView, onPrepared takes no arguments and fires only when notifyPrepared is
     * called.
     */
    void setOnPreparedListener(OnPreparedListener preparedListener);

    /**
     * 错误的回调
     */
    void setOnErrorListener(OnErrorListener errorListener);

    void setOnOpenCameraSuccessListener(OnOpenCameraSuccessListener openCameraListener);

    void setOnCameraChangeListener(OnCameraChangeListener cameraChangeListener);

    void setOnLivingStartSuccessListener(OnLivingStartSuccessListener livingStartListener);

    void setOnDisconnectionListener(OnDisconnectionListener disconnectionListener);

    void setOnPublishFailListener(OnPublishFailListener publishFailListener);

    /**
     * Receives the Bitmap passed to notifyTakePicture. This is separate from CameraControl's
     * setTakePictureListener, which takes a different listener type.
     */
    void setOnTakePictureListener(OnTakePictureListener takePictureListener);

    /**
     * 此回调会通知sessionId
     *
     * @param callbackSessionIdListener 回调接口，请从此处获取sessionId
     */
    void setOnCallbackSessionIdListener(OnCallbackSessionIdListener callbackSessionIdListener);

}
