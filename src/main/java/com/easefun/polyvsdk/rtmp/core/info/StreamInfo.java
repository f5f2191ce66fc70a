package com.easefun.polyvsdk.rtmp.core.info;

/**
 * Connection details fixed at construction (app, host, path, query, secure, region); the remaining
 * fields are mutable and filled in as streaming proceeds.
 */
public class StreamInfo {
    private final String appName;
    private final String host;
    private final String path;
    private final String query;
    private final boolean secure;
    private final String region;
    private boolean reconnecting;
    private String sessionId;
    /**
     * The URL, token, player and resolution fields start as "", so their getters return empty
     * rather than null until set; sessionId starts as null.
     */
    private String primaryUrl = "";
    private String backupUrl = "";
    private String fallbackUrl = "";
    private String token = "";
    private String playerId = "";
    private String resolution = "";

    public StreamInfo(String appName, String host, String path, String query, boolean secure, String region) {
        this.appName = appName;
        this.host = host;
        this.path = path;
        this.query = query;
        this.secure = secure;
        this.region = region;
    }

    /**
     * Builds a new array on every call, always in the order primary, backup, fallback.
     */
    public String[] getUrls() {
        return new String[]{primaryUrl, backupUrl, fallbackUrl};
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public void setPrimaryUrl(String primaryUrl) {
        this.primaryUrl = primaryUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String url) {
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
            this.fallbackUrl = url;
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getRegion() {
        return region;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
