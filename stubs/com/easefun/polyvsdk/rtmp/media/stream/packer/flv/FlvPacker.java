package com.easefun.polyvsdk.rtmp.media.stream.packer.flv;

import com.easefun.polyvsdk.rtmp.media.stream.packer.Packer;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 * Packs nothing: the stand-in has no encoded frames.
 */
public class FlvPacker implements Packer {
    public void configureAudio(int sampleRate, int sampleSize, boolean stereo) {
    }
}
