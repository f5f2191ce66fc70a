package com.easefun.polyvsdk.rtmp.media.stream.packer;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public interface Packer {
}
