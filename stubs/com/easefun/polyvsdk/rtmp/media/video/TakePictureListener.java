package com.easefun.polyvsdk.rtmp.media.video;

import android.graphics.Bitmap;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public interface TakePictureListener {
    void onPicture(Bitmap picture);
}
