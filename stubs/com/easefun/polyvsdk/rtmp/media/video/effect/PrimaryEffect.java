package com.easefun.polyvsdk.rtmp.media.video.effect;

import android.content.Context;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public class PrimaryEffect extends Effect {
    public PrimaryEffect(Context context) {
        super(context);
    }
}
