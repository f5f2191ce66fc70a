/*
 * Maps a quality profile number to fixed, immutable encoder settings, built only through
 * fromProfile. Each instance holds a video size, a target video bitrate with lower and upper
 * bounds in kbps, a frame rate, and constant audio settings.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.util.Size;

/**
 * 清晰度档位对应的推流参数：1 标清 640x360，2 高清 960x540，3 超清 1280x720
 */
class StreamConfig {
    private final Size resolution;
    /**
     * 视频码率及其上下限(kbps)
     */
    private final int bitrate;
    private final int minBitrate;
    private final int maxBitrate;
    private final int fps;

    private StreamConfig(int width, int height, int bitrate, int minBitrate, int maxBitrate, int fps) {
        this.resolution = new Size(width, height);
        this.bitrate = bitrate;
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
        this.fps = fps;
    }

    /**
     * 未知的档位按标清处理
     */
    static StreamConfig fromProfile(int profile) {
        // Profiles 2 and 3 are matched exactly; any other value, including 0 or a negative, gets
        // 640x360 at 500 kbps (300 to 700) and 15 fps.
        switch (profile) {
            case 2:
                return new StreamConfig(960, 540, 800, 500, 1000, 20);
            case 3:
                return new StreamConfig(1280, 720, 1200, 800, 1500, 20);
            default:
                return new StreamConfig(640, 360, 500, 300, 700, 15);
        }
    }

    Size getResolution() {
        return resolution;
    }

    int getBitrate() {
        return bitrate;
    }

    int getMinBitrate() {
        return minBitrate;
    }

    int getMaxBitrate() {
        return maxBitrate;
    }

    int getFps() {
        return fps;
    }

    /**
     * 音频：44.1kHz 单声道 64kbps(单位bps)
     */
    int getAudioSampleRate() {
        return 44100;
    }

    int getAudioChannels() {
        return 1;
    }

    /**
     * In bits per second, unlike the kbps video values: 64000 is 64 kbps.
     */
    int getAudioBitrate() {
        return 64000;
    }
}
