/*
 * Built on the JDK's HttpServer and bound to an ephemeral loopback port. The handler runs on a
 * server thread, so the reply settings and recorded fields are volatile, letting the test thread
 * see them. Tests set a reply, trigger a request, then read the recorded fields after they have
 * awaited its result.
 */
package com.easefun.polyvsdk.rtmp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * A local HTTP server for tests: answers every request with the code and body set, and keeps the
 * last request's path, query, body and WS_URL header.
 */
public class ReplyServer {
    private final HttpServer server;
    private volatile int code = 200;
    private volatile byte[] reply = new byte[0];
    public volatile String path, query, body, wsUrl;

    public ReplyServer() throws IOException {
        // Port 0 lets the system choose a free port; url reads the real one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            wsUrl = exchange.getRequestHeaders().getFirst("WS_URL");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
            body = bytes.toString("UTF-8");
            // An empty reply is sent with length -1, which means no body; 0 would mean a chunked
            // body of any length.
            exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public ReplyServer reply(int code, byte[] reply) {
        this.code = code;
        this.reply = reply;
        return this;
    }

    public ReplyServer reply(int code, String reply) {
        return reply(code, reply.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round fails the test once ten seconds have passed, idles the looper, then sleeps 10
        // ms before checking again.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs callbacks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
