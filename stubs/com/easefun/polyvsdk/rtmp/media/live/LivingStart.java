package com.easefun.polyvsdk.rtmp.media.live;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public class LivingStart {
    public interface Listener {
        void onError(int error);

        void onStart();
    }
}
