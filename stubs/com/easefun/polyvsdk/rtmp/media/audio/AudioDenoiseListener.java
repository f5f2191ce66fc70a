package com.easefun.polyvsdk.rtmp.media.audio;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public interface AudioDenoiseListener {
    byte[] denoise(byte[] data);
}
