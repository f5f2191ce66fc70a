/*
 * Turns camera and streaming events into listener callbacks. Each kind of event has one listener,
 * stored through the ListenerRegistry setters. The protected notify methods wrap each callback in
 * a Runnable and hand it to a private CallbackExecutor. Camera and streaming operations come from
 * DelegatingCameraView, which forwards them to a delegate. The listener fields are the state
 * shared by the setters, the notify methods and clearListeners. Each notify method reads its field
 * both when it posts the Runnable and again when the Runnable runs.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.easefun.polyvsdk.rtmp.core.video.listener.OnCallbackSessionIdListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnCameraChangeListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnDisconnectionListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnErrorListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnLivingStartSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnOpenCameraSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnPreparedListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnPublishFailListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnTakePictureListener;
import com.easefun.polyvsdk.rtmp.engine.util.CallbackExecutor;

class CallbackCameraView extends DelegatingCameraView implements ListenerRegistry {
    public CallbackCameraView(Context context) {
        super(context);
    }

    public CallbackCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallbackCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each field holds at most one listener, and a setter replaces the previous one. Setting null
     * stops later callbacks of that kind, including ones already posted but not yet run.
     */
    protected OnPreparedListener preparedListener = null;
    protected OnErrorListener errorListener = null;
    protected OnOpenCameraSuccessListener openCameraListener = null;
    protected OnCameraChangeListener cameraChangeListener = null;
    protected OnLivingStartSuccessListener livingStartListener = null;
    protected OnDisconnectionListener disconnectionListener = null;
    protected OnPublishFailListener publishFailListener = null;
    protected OnTakePictureListener takePictureListener = null;
    protected OnCallbackSessionIdListener sessionIdListener = null;

    /**
     * There is one executor per view, and every notify method posts through it. So when and on
     * which thread a callback runs is decided by CallbackExecutor, not by the code that called
     * notify.
     */
    private CallbackExecutor executor = new CallbackExecutor();

    @Override
    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnOpenCameraSuccessListener(OnOpenCameraSuccessListener openCameraListener) {
        this.openCameraListener = openCameraListener;
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener cameraChangeListener) {
        this.cameraChangeListener = cameraChangeListener;
    }

    @Override
    public void setOnLivingStartSuccessListener(OnLivingStartSuccessListener livingStartListener) {
        this.livingStartListener = livingStartListener;
    }

    @Override
    public void setOnDisconnectionListener(OnDisconnectionListener disconnectionListener) {
        this.disconnectionListener = disconnectionListener;
    }

    @Override
    public void setOnPublishFailListener(OnPublishFailListener publishFailListener) {
        this.publishFailListener = publishFailListener;
    }

    @Override
    public void setOnTakePictureListener(OnTakePictureListener takePictureListener) {
        this.takePictureListener = takePictureListener;
    }

    @Override
    public void setOnCallbackSessionIdListener(OnCallbackSessionIdListener callbackSessionIdListener) {
        this.sessionIdListener = callbackSessionIdListener;
    }

    /**
     * The outer check skips posting when no listener is set. The inner check repeats it because
     * the Runnable reads the field when it runs, not when it is posted. So a listener cleared in
     * between is not called, and one swapped in between receives the event instead of the old one.
     */
    protected void notifyPrepared() {
        if (preparedListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                }
            });
        }
    }

    /**
     * The ErrorCode is captured as a final value at call time and passed on unchanged. Only the
     * listener is looked up late.
     */
    protected void notifyError(final ErrorCode error) {
        if (errorListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(error);
                    }
                }
            });
        }
    }

    protected void notifyOpenCamera() {
        if (openCameraListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (openCameraListener != null) {
                        openCameraListener.onOpenCameraSuccess();
                    }
                }
            });
        }
    }

    protected void notifyCameraChange() {
        if (cameraChangeListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange();
                    }
                }
            });
        }
    }

    protected void notifyLivingStart() {
        if (livingStartListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (livingStartListener != null) {
                        livingStartListener.onLivingStartSuccess();
                    }
                }
            });
        }
    }

    protected void notifyDisconnection() {
        if (disconnectionListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (disconnectionListener != null) {
                        disconnectionListener.onDisconnection();
                    }
                }
            });
        }
    }

    protected void notifyPublishFail() {
        if (publishFailListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (publishFailListener != null) {
                        publishFailListener.onPublishFail();
                    }
                }
            });
        }
    }

    /**
     * The bitmap reference is captured when notify is called and handed to the listener as
     * received.
     */
    protected void notifyTakePicture(final Bitmap bitmap) {
        if (takePictureListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (takePictureListener != null) {
                        takePictureListener.onTakePicture(bitmap);
                    }
                }
            });
        }
    }

    /**
     * This method and notifySessionIdReady both go to the same sessionIdListener.
     * onCallbackSessionId carries the id, while onSessionIdReady carries no argument.
     */
    protected void notifySessionId(final String sId) {
        if (sessionIdListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (sessionIdListener != null) {
                        sessionIdListener.onCallbackSessionId(sId);
                    }
                }
            });
        }
    }
    protected void notifySessionIdReady() {
        if (sessionIdListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (sessionIdListener != null) {
                        sessionIdListener.onSessionIdReady();
                    }
                }
            });
        }
    }
    /**
     * Nulls all nine listener fields. Callbacks already queued on the executor then find null when
     * they run and do nothing.
     */
    protected void clearListeners() {
        preparedListener = null;
        errorListener = null;
        openCameraListener = null;
        cameraChangeListener = null;
        livingStartListener = null;
        disconnectionListener = null;
        publishFailListener = null;
        takePictureListener = null;
        sessionIdListener = null;
    }
}
