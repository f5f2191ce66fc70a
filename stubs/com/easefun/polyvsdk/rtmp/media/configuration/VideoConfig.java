/*
 * Immutable video settings made by a chained Builder; unset fields keep 640x360, 15 fps, gop 2 and
 * bitrate 500 within 300 to 700.
 */
package com.easefun.polyvsdk.rtmp.media.configuration;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 * Bitrates in kbps; gop in seconds between key frames.
 */
public class VideoConfig {
    public final int width;
    public final int height;
    public final int fps;
    public final int gop;
    public final int bitrate;
    public final int minBitrate;
    public final int maxBitrate;

    private VideoConfig(Builder builder) {
        width = builder.width;
        height = builder.height;
        fps = builder.fps;
        gop = builder.gop;
        bitrate = builder.bitrate;
        minBitrate = builder.minBitrate;
        maxBitrate = builder.maxBitrate;
    }

    public static class Builder {
        private int width = 640;
        private int height = 360;
        private int fps = 15;
        private int gop = 2;
        private int bitrate = 500;
        private int minBitrate = 300;
        private int maxBitrate = 700;

        public Builder setResolution(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBitrate(int bitrate, int minBitrate, int maxBitrate) {
            this.bitrate = bitrate;
            this.minBitrate = minBitrate;
            this.maxBitrate = maxBitrate;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public VideoConfig build() {
            return new VideoConfig(this);
        }
    }
}
