/*
 * Callback that receives the Bitmap produced when a picture is taken.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

import android.graphics.Bitmap;

public interface OnTakePictureListener {
    void onTakePicture(Bitmap bitmap);
}
