/*
 * Immutable camera settings made by a chained Builder; unset fields keep 1280x720, 15 fps, back
 * facing and portrait.
 */
package com.easefun.polyvsdk.rtmp.media.configuration;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 */
public class CameraConfig {
    public enum Facing {FRONT, BACK}

    public enum Orientation {LANDSCAPE, PORTRAIT}

    public final int width;
    public final int height;
    public final int fps;
    public final Facing facing;
    public final Orientation orientation;

    private CameraConfig(Builder builder) {
        width = builder.width;
        height = builder.height;
        fps = builder.fps;
        facing = builder.facing;
        orientation = builder.orientation;
    }

    public static class Builder {
        private int width = 1280;
        private int height = 720;
        private int fps = 15;
        private Facing facing = Facing.BACK;
        private Orientation orientation = Orientation.PORTRAIT;

        public Builder setPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public CameraConfig build() {
            return new CameraConfig(this);
        }
    }
}
