/*
 * Declares the stream controller's surface. It covers connecting to a channel; starting, pausing,
 * resuming and stopping the push; reading the video encoding values; choosing the camera; and the
 * session id. Several setters are deprecated while their getters remain, so callers read the
 * current values and change the video size through setResolution.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.support.annotation.NonNull;
import android.view.View;

import com.easefun.polyvrtmp.RtmpClient;

/**
 * 推流控制器
 */
public interface RtmpController {

    void pauseStreaming();

    void resumeStreaming();

    /**
     * 设置缩放因子
     */
    void setRenderScreenSize(int ratio);
    /**启动摄像头
     * @param isBackCamera 是否后置摄像头
     * */
    void setDefaultCamera(boolean isBackCamera);

    /**
     * Has the same signature as CameraControl.stopStreaming, so a class implementing both
     * interfaces satisfies both with one method.
     */
    void stopStreaming();

    /**
     * @deprecated
     */
    @Deprecated
    void setServerUrl(String url);

    void setStreamName(@NonNull String streamName);

    /**
     * Overload without an auth type. The next overload adds authType, and the key-based connect
     * variants below are deprecated.
     */
    void connect(@NonNull String channelId);

    void connect(@NonNull String channelId, int authType);

    /**
     * @deprecated
     */
    @Deprecated
    void connectWithKey(@NonNull String channelId, @NonNull String appId, @NonNull String appSecret);

    /**
     * @deprecated
     */
    @Deprecated
    void connectWithKeyAndPort(@NonNull String channelId, @NonNull String appId, @NonNull String appSecret, int authType);

    boolean isStreaming();

    void release2();

   // 开始画面采集并推流
    void startStreaming();

    /**
     * @deprecated
     */
    @Deprecated
    void setVbitrate_kbps(int vbitrate);

    /**
     * @deprecated
     */
    @Deprecated
    int getVbitrate_kbps();

    /**
     * Reads the video bitrate. The getVbitrate_kbps declared above is deprecated.
     */
    int getVbitrateKBPS();

    /**
     * @deprecated
     */
    @Deprecated
    void setVFPS(int vfps);

    int getVFPS();

    /**
     * @deprecated
     */
    @Deprecated
    void setVGOP(int vgop);

    int getVGOP();

    /**
     * @deprecated
     */
    @Deprecated
    void setVWIDTH(int vwidth);

    int getVWIDTH();

    /**
     * Among the video size and bitrate methods here, setResolution(profile, orientation) is the only
     * setter that is not deprecated.
     */
    void setResolution(int profile, int orientation);

    /**
     * No setter for height is declared in this interface, unlike width, which has the deprecated
     * setVWIDTH.
     */
    int getVHEIGHT();
    /**
     * @deprecated
     */
    @Deprecated
    void setClient(RtmpClient rtmpClient);
    /**
     * Deprecated with no replacement named here. CameraControl declares switchCamera separately.
     */
    @Deprecated
    void switchCamera2();

    /**
     * 返回的sessionId，必须从推流开始到结束的单条数据记录中是唯一的
     *
     * @return sessionId
     */
    String getSessionId();

    /**
     * 设置播放器缓冲布局，这个布局会在播放器缓冲的时候显示，播放器开始的时候消失
     * 这个布局会通过相对布局包裹在播放器的上层，在这个布局中可以通过gravity属性设置显示的位置
     *
     * @param bufferingIndicator 需要显示的布局，不能设置宽高属性，否则会遮挡住视频窗口（宽、高可以使用layout_width，layout_height代替）
     */
    void setPlayerBufferingIndicator(@NonNull View bufferingIndicator);
}
