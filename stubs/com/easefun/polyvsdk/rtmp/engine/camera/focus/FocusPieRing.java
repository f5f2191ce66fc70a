package com.easefun.polyvsdk.rtmp.engine.camera.focus;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 * The focus ring drawn where the preview is touched.
 */
public class FocusPieRing {
}
