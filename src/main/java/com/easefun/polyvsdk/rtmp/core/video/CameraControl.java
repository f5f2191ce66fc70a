/*
 * Declares the camera and live-streaming contract the views in this package expose. It covers
 * camera switching, preview and release, capture configuration, recording, effects and watermark,
 * mute and the live lifecycle, the packer and sender for streaming, and key, touch and bitrate
 * handling. DelegatingCameraView meets it by forwarding every call to another CameraControl.
 * CameraViewBase meets it through what it inherits from LiveCameraView, so a CameraViewBase can
 * serve as that delegate.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.view.MotionEvent;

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

/**
 * 摄像头控制接口
 *
 */
interface CameraControl {

    /**
     * 切换前后摄像头
     */
    void switchCamera();

    // /////////////////////////////////////////////////////////////////////////
    // 相机
    // /////////////////////////////////////////////////////////////////////////

    /**
     * 停止相机预览
     */
    void stopPreview();

    /**
     * 释放相机
     */
    void release();

    /**
     * 拍照
     */
    void takePicture();

    /**
     * 设置相机配置类
     *
     * @param cameraConfiguration 相机配置类
     */
    void setCameraConfiguration(CameraConfig cameraConfiguration);

    // /////////////////////////////////////////////////////////////////////////
    // 音视频录制
    // /////////////////////////////////////////////////////////////////////////

    /**
     * 设置音频配置类
     *
     * @param audioConfiguration 音频配置类
     */
    void setAudioConfiguration(AudioConfig audioConfiguration);

    /**
     * 设置视频配置类
     *
     * @param videoConfiguration 视频配置类
     */
    void setVideoConfiguration(VideoConfig videoConfiguration);

    /**
     * 开始录制
     */
    void startRecording();

    /**
     * 是否正在录制
     *
     * @return true，表示正在录制
     */
    boolean isRecording();

    // /////////////////////////////////////////////////////////////////////////
    // 滤镜水印
    // /////////////////////////////////////////////////////////////////////////

    /**
     * 设置滤镜效果
     */
    void setEffect(Effect effect);

    /**
     * Sets the Watermark for the output. This contract defines nothing for null, so what null
     * means is left to the implementation.
     */
    void setWatermark(Watermark watermark);

    // /////////////////////////////////////////////////////////////////////////
    // 降噪
    // /////////////////////////////////////////////////////////////////////////

    /**
     * 设置音频降噪回调
     *
     * @param listener listener
     */
    void setOnAudioDenoiseListener(AudioDenoiseListener listener);

    // /////////////////////////////////////////////////////////////////////////
    // 生命周期
    // /////////////////////////////////////////////////////////////////////////

    /**
     * 设置是否静音
     *
     * @param mute true表示直播时静音
     */
    void setMute(boolean mute);

    /**
     * 开始摄像
     */
    void startLiving();

    /**
     * 停止录制
     */
    void stopLiving();

    /**
     * 继续录制
     */
    void resumeLiving();

    /**
     * 暂停录制
     */
    void pauseLiving();

    // /////////////////////////////////////////////////////////////////////////
    // 推流
    // /////////////////////////////////////////////////////////////////////////

    void setLivingStartListener(LivingStart.Listener livingStartListener);

    /**
     * setPacker and setSender take independent objects. The interface sets no order between them
     * and startLiving.
     */
    void setPacker(Packer packer);

    void setSender(Sender sender);

    /**
     * Declared apart from stopLiving. RtmpController declares its own stopStreaming with the same
     * signature.
     */
    void stopStreaming();

    // /////////////////////////////////////////////////////////////////////////
    // 其他
    // /////////////////////////////////////////////////////////////////////////

    /**
     * 是否处理按键
     *
     * @param keyCode keyCode
     * @return true表示处理了
     */
    boolean handleKey(int keyCode);

    /**
     * 设置{@link CameraOpenListener}
     *
     * @param cameraOpenListener
     */
    void setCameraOpenListener(CameraOpenListener cameraOpenListener);

    /**
     * 处理触摸事件
     */
    boolean handleTouchEvent(MotionEvent event);

    /**
     * Returns the implementation's CameraData. This contract does not say whether it may be null
     * before a camera is open.
     */
    CameraData getCameraData();

    void setFocusPieRing(FocusPieRing focusPieRing);

    /**
     * Takes the media-layer TakePictureListener, a different type from the OnTakePictureListener
     * that ListenerRegistry registers. takePicture returns nothing, so its result can only reach
     * callers through a listener.
     */
    void setTakePictureListener(TakePictureListener takePictureListener);

    /**
     * 设置屏幕展示模式
     */
    void setAspectRatio(int mode);

    /**
     * 直播时调整视频码率
     *
     * @param bitrate 码率(kbps)
     * @return true表示编码器已采用
     */
    boolean setBitrate(int bitrate);
}
