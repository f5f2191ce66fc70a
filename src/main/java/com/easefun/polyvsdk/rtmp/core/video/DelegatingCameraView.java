/*
 * A FrameLayout that meets CameraControl only by forwarding each call, argument and result to a
 * single delegate CameraControl. The delegate starts null and can only be set through the
 * protected setDelegate, so a subclass must install it before any camera or streaming method is
 * used. The view keeps no camera state of its own; the delegate holds it.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.rtmp.media.audio.AudioDenoiseListener;
import com.easefun.polyvsdk.rtmp.media.camera.CameraData;
import com.easefun.polyvsdk.rtmp.media.camera.CameraOpenListener;
import com.easefun.polyvsdk.rtmp.engine.camera.focus.FocusPieRing;
import com.easefun.polyvsdk.rtmp.media.configuration.AudioConfig;
import com.easefun.polyvsdk.rtmp.media.configuration.CameraConfig;
import com.easefun.polyvsdk.rtmp.media.configuration.VideoConfig;
import com.easefun.polyvsdk.rtmp.media.stream.packer.Packer;
import com.easefun.polyvsdk.rtmp.media.stream.sender.Sender;
import com.easefun.polyvsdk.rtmp.media.live.LivingStart;
import com.easefun.polyvsdk.rtmp.media.video.TakePictureListener;
import com.easefun.polyvsdk.rtmp.media.video.effect.Effect;
import com.easefun.polyvsdk.rtmp.engine.watermark.Watermark;

class DelegatingCameraView extends FrameLayout implements CameraControl {

    public DelegatingCameraView(Context context) {
        super(context);
    }

    public DelegatingCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelegatingCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null until setDelegate is called. Every forwarding method dereferences it without a check,
     * so any earlier call throws NullPointerException.
     */
    private CameraControl delegate = null;

    /**
     * Redirects all later calls to the new target. The previous delegate is neither released nor
     * copied here, and passing null returns the view to the unset state.
     */
    protected void setDelegate(CameraControl delegate) {
        this.delegate = delegate;
    }

    /**
     * Like every method below, this passes its argument straight through, adding no checks,
     * ordering or threading.
     */
    @Override
    public void stopLiving() {
        delegate.stopLiving();
    }

    @Override
    public void setLivingStartListener(LivingStart.Listener livingStartListener) {
        delegate.setLivingStartListener(livingStartListener);
    }

    @Override
    public void setPacker(Packer packer) {
        delegate.setPacker(packer);
    }

    @Override
    public void setSender(Sender sender) {
        delegate.setSender(sender);
    }

    @Override
    public void setVideoConfiguration(VideoConfig videoConfiguration) {
        delegate.setVideoConfiguration(videoConfiguration);
    }

    @Override
    public void setCameraConfiguration(CameraConfig cameraConfiguration) {
        delegate.setCameraConfiguration(cameraConfiguration);
    }

    @Override
    public void setAudioConfiguration(AudioConfig audioConfiguration) {
        delegate.setAudioConfiguration(audioConfiguration);
    }

    @Override
    public void stopPreview() {
        delegate.stopPreview();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void resumeLiving() {
        delegate.resumeLiving();
    }

    @Override
    public void pauseLiving() {
        delegate.pauseLiving();
    }

    @Override
    public void setMute(boolean mute) {
        delegate.setMute(mute);
    }

    /**
     * isRecording, handleKey, getCameraData, handleTouchEvent and setBitrate return the delegate's
     * result unchanged. So the view reports whatever state the delegate holds.
     */
    @Override
    public boolean isRecording() {
        return delegate.isRecording();
    }

    @Override
    public void setOnAudioDenoiseListener(AudioDenoiseListener listener) {
        delegate.setOnAudioDenoiseListener(listener);
    }

    @Override
    public void setEffect(Effect effect) {
        delegate.setEffect(effect);
    }

    @Override
    public void setWatermark(Watermark watermark) {
        delegate.setWatermark(watermark);
    }

    @Override
    public boolean handleKey(int keyCode) {
        return delegate.handleKey(keyCode);
    }

    @Override
    public void setCameraOpenListener(CameraOpenListener cameraOpenListener) {
        delegate.setCameraOpenListener(cameraOpenListener);
    }

    @Override
    public void stopStreaming() {
        delegate.stopStreaming();
    }

    @Override
    public CameraData getCameraData() {
        return delegate.getCameraData();
    }

    @Override
    public void startRecording() {
        delegate.startRecording();
    }

    @Override
    public void takePicture() {
        delegate.takePicture();
    }

    @Override
    public void setFocusPieRing(FocusPieRing focusPieRing) {
        delegate.setFocusPieRing(focusPieRing);
    }

    @Override
    public void setAspectRatio(int mode) {
        delegate.setAspectRatio(mode);
    }

    @Override
    public void switchCamera() {
        delegate.switchCamera();
    }

    @Override
    public void setTakePictureListener(TakePictureListener takePictureListener) {
        delegate.setTakePictureListener(takePictureListener);
    }

    @Override
    public void startLiving() {
        delegate.startLiving();
    }

    /**
     * onTouchEvent is not overridden here, so the FrameLayout's own touch dispatch never reaches
     * the delegate. Only an explicit handleTouchEvent call does.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        return delegate.handleTouchEvent(event);
    }

    @Override
    public boolean setBitrate(int bitrate) {
        return delegate.setBitrate(bitrate);
    }
}
