package com.easefun.polyvsdk.rtmp.media.camera;

import com.easefun.polyvsdk.rtmp.media.configuration.CameraConfig;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 * The one camera of the device, opened with the preview size, facing and orientation asked for.
 */
public class CameraManager {
    private static final CameraManager instance = new CameraManager();

    private CameraData cameraInfo;
    private boolean rotated;

    public static CameraManager getInstance() {
        return instance;
    }

    public synchronized CameraData openCamera(CameraConfig config) {
        cameraInfo = new CameraData();
        cameraInfo.cameraWidth = config.width;
        cameraInfo.cameraHeight = config.height;
        cameraInfo.cameraFacing = config.facing;
        cameraInfo.state = CameraData.STATE_PREVIEW;
        // a landscape picture is the sensor's own, taken as it is
        rotated = config.orientation == CameraConfig.Orientation.LANDSCAPE;
        return cameraInfo;
    }

    public synchronized void release() {
        if (cameraInfo != null) {
            cameraInfo.state = CameraData.STATE_IDLE;
            cameraInfo = null;
        }
    }

    /**
     * @return the opened camera, or null
     */
    public synchronized CameraData getCameraInfo() {
        return cameraInfo;
    }

    public synchronized boolean isRotated() {
        return rotated;
    }
}
