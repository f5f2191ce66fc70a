package com.easefun.polyvsdk.rtmp.media.camera;

import com.easefun.polyvsdk.rtmp.media.configuration.CameraConfig;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 * An opened camera: its frame size, facing and state.
 */
public class CameraData {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREVIEW = 1;
    public static final int STATE_LIVING = 2;

    public int cameraWidth;
    public int cameraHeight;
    public CameraConfig.Facing cameraFacing = CameraConfig.Facing.BACK;
    public int state = STATE_IDLE;
}
