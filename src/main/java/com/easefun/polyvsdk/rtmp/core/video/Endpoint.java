package com.easefun.polyvsdk.rtmp.core.video;

/**
 * The channel, app and stream are fixed at construction; only the session id can change.
 */
class Endpoint {
    private final String channelId;
    /**
     * The login's appId and appSecret, which sign the notify request.
     */
    private final String appId;
    private final String appSecret;
    private final String streamId;

    /**
     * Starts as "", so getSessionId returns null only after setSessionId(null).
     */
    private String sessionId = "";

    Endpoint(String channelId, String appId, String appSecret, String streamId) {
        this.channelId = channelId;
        this.appId = appId;
        this.appSecret = appSecret;
        this.streamId = streamId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    String getSessionId() {
        return sessionId;
    }

    String getChannelId() {
        return channelId;
    }

    String getAppId() {
        return appId;
    }

    String getAppSecret() {
        return appSecret;
    }

    String getStreamId() {
        return streamId;
    }
}
