/*
 * Tracks a camera state that goes from idle to preview when the posted openCamera task finds both
 * a configuration and a window, then to living when startLiving finds the camera open and the
 * packer, sender and video configuration set. stopStreaming returns it to preview, and release
 * returns it to idle with a fresh CameraData. Attaching and setting the configuration both post
 * that task, so the camera opens once both have happened, in either order. switchCamera and
 * takePicture act only once the camera is open, and setBitrate only while living.
 */
package com.easefun.polyvsdk.rtmp.engine.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvsdk.rtmp.engine.camera.focus.FocusPieRing;
import com.easefun.polyvsdk.rtmp.engine.watermark.Watermark;
import com.easefun.polyvsdk.rtmp.media.audio.AudioDenoiseListener;
import com.easefun.polyvsdk.rtmp.media.camera.CameraData;
import com.easefun.polyvsdk.rtmp.media.camera.CameraManager;
import com.easefun.polyvsdk.rtmp.media.camera.CameraOpenListener;
import com.easefun.polyvsdk.rtmp.media.configuration.AudioConfig;
import com.easefun.polyvsdk.rtmp.media.configuration.CameraConfig;
import com.easefun.polyvsdk.rtmp.media.configuration.VideoConfig;
import com.easefun.polyvsdk.rtmp.media.live.LivingStart;
import com.easefun.polyvsdk.rtmp.media.stream.packer.Packer;
import com.easefun.polyvsdk.rtmp.media.stream.sender.Sender;
import com.easefun.polyvsdk.rtmp.media.video.TakePictureListener;
import com.easefun.polyvsdk.rtmp.media.video.effect.Effect;

/**
 * Stand-in for the engine's camera view (camera, GL renderer, encoders: a device and a renderer,
 * not rebuilt here): see README. It keeps what it is handed, opens the stand-in camera once it is
 * attached and configured, and draws a solid colour where the preview would be.
 */
public class LiveCameraView extends View {
    /**
     * The camera error code given to LivingStart.Listener.onError.
     */
    private static final int ERROR_NOT_CONFIGURED = 8;

    private CameraConfig cameraConfig;
    private AudioConfig audioConfig;
    private VideoConfig videoConfig;
    private Packer packer;
    private Sender sender;
    private Effect effect;
    private Watermark watermark;
    private FocusPieRing focusPieRing;
    private int aspectRatio;
    private LivingStart.Listener livingStartListener;
    private CameraOpenListener cameraOpenListener;
    private AudioDenoiseListener audioDenoiseListener;
    private TakePictureListener takePictureListener;
    private CameraData cameraData = new CameraData();
    private boolean mute, paused, recording;
    private int bitrate;

    public LiveCameraView(Context context) {
        super(context);
    }

    public LiveCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The engine sets up its renderer here; the stand-in has none.
     */
    public void initialize() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(openCamera);
    }

    private final Runnable openCamera = new Runnable() {
        @Override
        public void run() {
            if (cameraConfig == null || !isAttachedToWindow()) {
                return;
            }
            cameraData = CameraManager.getInstance().openCamera(cameraConfig);
            invalidate();
            if (cameraOpenListener != null) {
                cameraOpenListener.onOpened();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraData.state == CameraData.STATE_IDLE) {
            canvas.drawColor(Color.BLACK);
        } else {
            canvas.drawColor(previewColor());
        }
    }

    private int previewColor() {
        return cameraData.cameraFacing == CameraConfig.Facing.BACK ? Color.rgb(40, 90, 140) : Color.rgb(140, 90, 40);
    }

    public void setCameraConfiguration(CameraConfig cameraConfiguration) {
        cameraConfig = cameraConfiguration;
        post(openCamera);
    }

    public void setAudioConfiguration(AudioConfig audioConfiguration) {
        audioConfig = audioConfiguration;
    }

    public void setVideoConfiguration(VideoConfig videoConfiguration) {
        videoConfig = videoConfiguration;
        bitrate = videoConfiguration.bitrate;
    }

    public void setCameraOpenListener(CameraOpenListener cameraOpenListener) {
        this.cameraOpenListener = cameraOpenListener;
    }

    public void switchCamera() {
        if (cameraData.state == CameraData.STATE_IDLE) {
            return;
        }
        cameraData.cameraFacing = cameraData.cameraFacing == CameraConfig.Facing.BACK
                ? CameraConfig.Facing.FRONT : CameraConfig.Facing.BACK;
        invalidate();
        if (cameraOpenListener != null) {
            cameraOpenListener.onCameraSwitched();
        }
    }

    /**
     * The stand-in camera has no preview stream to stop.
     */
    public void stopPreview() {
    }

    public void release() {
        stopLiving();
        CameraManager.getInstance().release();
        cameraData = new CameraData();
        postInvalidate();
    }

    public void takePicture() {
        if (cameraData.state != CameraData.STATE_IDLE && takePictureListener != null) {
            Bitmap picture = Bitmap.createBitmap(cameraData.cameraWidth, cameraData.cameraHeight, Bitmap.Config.ARGB_8888);
            picture.eraseColor(previewColor());
            takePictureListener.onPicture(picture);
        }
    }

    public void startRecording() {
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    public void setOnAudioDenoiseListener(AudioDenoiseListener listener) {
        audioDenoiseListener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Reports onStart once the camera is open and the packer, sender and video configuration are set,
     * else onError.
     */
    public void startLiving() {
        if (livingStartListener == null) {
            return;
        }
        if (cameraData.state == CameraData.STATE_IDLE || packer == null || sender == null || videoConfig == null) {
            livingStartListener.onError(ERROR_NOT_CONFIGURED);
        } else {
            cameraData.state = CameraData.STATE_LIVING;
            livingStartListener.onStart();
        }
    }

    public void stopLiving() {
        stopStreaming();
    }

    public void resumeLiving() {
        paused = false;
    }

    public void pauseLiving() {
        paused = true;
    }

    public void setLivingStartListener(LivingStart.Listener livingStartListener) {
        this.livingStartListener = livingStartListener;
    }

    public void setPacker(Packer packer) {
        this.packer = packer;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public void stopStreaming() {
        if (sender != null) {
            sender.stop();
        }
        if (cameraData.state == CameraData.STATE_LIVING) {
            cameraData.state = CameraData.STATE_PREVIEW;
        }
    }

    /**
     * Applies while living.
     *
     * @return whether the encoder took it
     */
    public boolean setBitrate(int bitrate) {
        if (cameraData.state != CameraData.STATE_LIVING) {
            return false;
        }
        this.bitrate = bitrate;
        return true;
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    public CameraData getCameraData() {
        return cameraData;
    }

    public void setFocusPieRing(FocusPieRing focusPieRing) {
        this.focusPieRing = focusPieRing;
    }

    public void setTakePictureListener(TakePictureListener takePictureListener) {
        this.takePictureListener = takePictureListener;
    }

    public void setAspectRatio(int mode) {
        aspectRatio = mode;
    }
}
