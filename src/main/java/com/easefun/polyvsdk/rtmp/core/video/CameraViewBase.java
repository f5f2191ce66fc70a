/*
 * Adapts LiveCameraView to CameraControl without adding members. Because the class is concrete,
 * LiveCameraView must supply every CameraControl method, and the constructors only pass through.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.rtmp.engine.ui.LiveCameraView;

class CameraViewBase extends LiveCameraView implements CameraControl {

    public CameraViewBase(Context context) {
        super(context);
    }

    public CameraViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
