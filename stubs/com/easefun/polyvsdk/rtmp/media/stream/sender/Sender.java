package com.easefun.polyvsdk.rtmp.media.stream.sender;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public interface Sender {
    void start();

    void stop();
}
