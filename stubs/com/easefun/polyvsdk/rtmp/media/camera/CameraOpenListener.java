package com.easefun.polyvsdk.rtmp.media.camera;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public interface CameraOpenListener {
    void onOpened();

    void onError(int cameraError);

    void onCameraSwitched();
}
