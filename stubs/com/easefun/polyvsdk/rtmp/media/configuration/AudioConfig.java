/*
 * Immutable audio settings made by a Builder that defaults to 44100 Hz, mono and bitrate 64000.
 */
package com.easefun.polyvsdk.rtmp.media.configuration;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public class AudioConfig {
    public final int sampleRate;
    public final int channelCount;
    public final int bitrate;

    private AudioConfig(Builder builder) {
        sampleRate = builder.sampleRate;
        channelCount = builder.channelCount;
        bitrate = builder.bitrate;
    }

    public static class Builder {
        private int sampleRate = 44100;
        private int channelCount = 1;
        private int bitrate = 64000;

        public Builder setFormat(int sampleRate, int channelCount) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public AudioConfig build() {
            return new AudioConfig(this);
        }
    }
}
