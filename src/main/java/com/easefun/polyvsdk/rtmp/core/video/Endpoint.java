package com.easefun.polyvsdk.rtmp.core.video;

/**
 * The host, port, path and query are fixed at construction; only the label can change.
 */
class Endpoint {
    private final String host;
    /**
     * Kept as a String and never parsed or range-checked here.
     */
    private final String port;
    private final String path;
    private final String query;

    /**
     * Starts as "", so getLabel returns null only after setLabel(null).
     */
    private String label = "";

    Endpoint(String host, String port, String path, String query) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.query = query;
    }

    void setLabel(String label) {
        this.label = label;
    }

    String getLabel() {
        return label;
    }

    String getHost() {
        return host;
    }

    String getPort() {
        return port;
    }

    String getPath() {
        return path;
    }

    String getQuery() {
        return query;
    }
}
