package com.easefun.polyvsdk.rtmp.engine.watermark;

/**
 * Stand-in for the streaming engine (a device and a renderer, not rebuilt here): see README.
 * A picture laid over the pushed video.
 */
public class Watermark {
}
