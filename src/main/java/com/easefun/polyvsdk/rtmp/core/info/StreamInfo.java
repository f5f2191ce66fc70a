package com.easefun.polyvsdk.rtmp.core.info;

/**
 * Connection details fixed at construction (url, host, path, stream, ngb, backUrl); the remaining
 * fields are mutable and filled in as streaming proceeds.
 */
public class StreamInfo {
    private final String rtmpUrl;
    private final String host;
    private final String path;
    private final String streamId;
    private final boolean ngbEnabled;
    private final String backUrl;
    private boolean urlProtected;
    private String suffix;
    /**
     * The preview, nickname, avatar, appId, appSecret and maxRate fields start as "", so their
     * getters return empty rather than null until set; suffix starts as null.
     */
    private String preview = "";
    private String nickname = "";
    private String avatar = "";
    private String appId = "";
    private String appSecret = "";
    private String maxRate = "";

    public StreamInfo(String rtmpUrl, String host, String path, String streamId, boolean ngbEnabled, String backUrl) {
        this.rtmpUrl = rtmpUrl;
        this.host = host;
        this.path = path;
        this.streamId = streamId;
        this.ngbEnabled = ngbEnabled;
        this.backUrl = backUrl;
    }

    /**
     * Builds a new array on every call, always in the order preview, nickname, avatar.
     */
    public String[] getUrls() {
        return new String[]{preview, nickname, avatar};
    }

    public boolean isUrlProtected() {
        return urlProtected;
    }

    public void setUrlProtected(boolean urlProtected) {
        this.urlProtected = urlProtected;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String url) {
        // Null and the literal text "null" are ignored, and the previous value is kept.
        if (url != null && !"null".equals(url)) {
            // The "//" test must come before "/", since every "//" value also starts with "/". For
            // example, "//cdn/a.png" only gains the "http:" prefix, while "/img/a.png" gets the
            // fixed asset host prepended. Any other value, including "", is stored unchanged.
            if (url.startsWith("//")) {
                url = String.format("http:%s", url);
            } else if (url.startsWith("/")) {
                url = String.format("http://assets.example%s", url);
            }
            this.avatar = url;
        }
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean isNgbEnabled() {
        return ngbEnabled;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(String maxRate) {
        this.maxRate = maxRate;
    }
}
