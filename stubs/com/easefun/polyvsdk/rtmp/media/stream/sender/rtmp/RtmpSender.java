package com.easefun.polyvsdk.rtmp.media.stream.sender.rtmp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import com.easefun.polyvsdk.rtmp.media.stream.sender.Sender;

/**
 * Stand-in for the engine's RTMP sender (not rebuilt here): see README. It opens a TCP connection
 * to the rtmp URL's host and port, and once started writes the URL it publishes to as its first
 * line; it sends no media and gives no bitrate signals of its own.
 */
public class RtmpSender implements Sender {
    public interface Listener {
        void onStart();

        void onConnected();

        void onConnectFail();

        void onPublishFail();

        void onBitrateUp();

        void onBitrateDown();
    }

    private static final int DEFAULT_PORT = 1935;

    private volatile Listener listener;
    private volatile Socket socket;
    private String url;

    public void configureAudio(int channels, int rate, int sampleSize, boolean stereo) {
    }

    public void configureVideo(int width, int height, int bitrate, int fps) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until connected or failed, and reports which.
     */
    public void connect(String url) {
        this.url = url;
        Socket connection = new Socket();
        try {
            URI uri = new URI(url);
            connection.connect(new InetSocketAddress(uri.getHost(),
                    uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort()), 5000);
            socket = connection;
        } catch (Exception e) {
            Listener l = listener;
            if (l != null) {
                l.onConnectFail();
            }
            return;
        }
        Listener l = listener;
        if (l != null) {
            l.onConnected();
        }
    }

    /**
     * Publishes, and reports onPublishFail once the far end closes.
     */
    @Override
    public void start() {
        final Socket connection = socket;
        if (connection == null) {
            return;
        }
        try {
            OutputStream out = connection.getOutputStream();
            out.write((url + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            fail(connection);
            return;
        }
        Listener l = listener;
        if (l != null) {
            l.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = connection.getInputStream();
                    while (in.read() != -1) {
                    }
                } catch (Exception ignore) {
                }
                fail(connection);
            }
        }, "RtmpSender").start();
    }

    private void fail(Socket connection) {
        // a stop() of our own is no failure
        if (socket == connection) {
            stop();
            Listener l = listener;
            if (l != null) {
                l.onPublishFail();
            }
        }
    }

    @Override
    public void stop() {
        Socket connection = socket;
        socket = null;
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ignore) {
            }
        }
    }
}
