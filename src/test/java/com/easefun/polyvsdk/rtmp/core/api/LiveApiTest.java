/*
 * Tests for the channel API classes, the chat user poller, HttpRequest and HashUtil. Each API test
 * first runs against the local server from AppStart.startStandIn. It then points the class at
 * ReplyServer through a system property (channel.setting.url, channel.update.url or
 * chat.users.url) to check the exact path, query or signed form body sent. It also checks that
 * replies without a success status become false. Results from callbacks go into a blocking queue,
 * and result waits up to 15 seconds for each.
 */
package com.easefun.polyvsdk.rtmp.core.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.easefun.polyvrtmp.AppStart;
import com.easefun.polyvsdk.rtmp.ReplyServer;
import com.easefun.polyvsdk.rtmp.core.api.http.HashUtil;
import com.easefun.polyvsdk.rtmp.core.api.http.HttpRequest;
import com.easefun.polyvsdk.rtmp.core.api.model.ChatUser;
import com.easefun.polyvsdk.rtmp.standin.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveApiTest {
    /**
     * Callbacks may run on other threads, so results go into a thread-safe queue that result
     * drains in order.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private StandInServer server;
    private ReplyServer reply;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startStandIn();
        reply = new ReplyServer();
    }

    @After
    public void tearDown() {
        server.stop();
        reply.stop();
    }

    private Object result() throws InterruptedException {
        Object result = results.poll(15, TimeUnit.SECONDS);
        assertTrue("no result", result != null);
        return result;
    }

    private static String sign(String content) {
        // Uppercased MD5 of the salt, the content, then the salt again. The content is the signed
        // fields joined without separators, e.g. "authType=pay" + "channelId=100001".
        return HashUtil.md5Hex("YOUR_SIGN_SALT" + content + "YOUR_SIGN_SALT").toUpperCase();
    }

    @Test
    public void channelSettingPostsASignedForm() throws Exception {
        new ChannelSettingApi().setChannelSetting("100001", ChannelSettingApi.AUTH_TYPE_CODE, "1234", 0, results::add);
        assertEquals(true, result());
        new ChannelSettingApi().setChannelSetting("999999", ChannelSettingApi.AUTH_TYPE_NONE, null, 0, results::add);
        assertEquals(false, result());

        System.setProperty("channel.setting.url", reply.url("/v1/channelSetting/"));
        reply.reply(200, "{\"status\":\"success\"}");
        new ChannelSettingApi().setChannelSetting("100001", ChannelSettingApi.AUTH_TYPE_PAY, "", 9.9, results::add);
        assertEquals(true, result());
        assertEquals("/v1/channelSetting/100001", reply.path);
        // Form fields come in the order authType, ptime, price, sign; the signature covers only
        // authType and channelId.
        assertTrue(reply.body.matches("authType=pay&ptime=\\d+&price=9\\.9&sign=" + sign("authType=paychannelId=100001")));
        // a second call made while the first is running is answered too; the password arrives as typed
        Semaphore queued = new Semaphore(0);
        ChannelSettingApi api = new ChannelSettingApi();
        // The semaphore holds this first callback until release runs after the second call, so the
        // second request is issued before the first result can be added.
        api.setChannelSetting("100001", ChannelSettingApi.AUTH_TYPE_NONE, null, 0, ok -> {
            queued.acquireUninterruptibly();
            results.add(ok);
        });
        api.setChannelSetting("100001", ChannelSettingApi.AUTH_TYPE_CODE, "1 2&3+4", 0, results::add);
        queued.release();
        assertEquals(true, result());
        assertEquals(true, result());
        // reply.body is the body of the last request served. The code is percent-encoded with %20
        // for a space, and the sign is checked only for being 32 uppercase hex digits.
        assertTrue(reply.body.matches("authType=code&ptime=\\d+&authCode=1%202%263%2B4&sign=[0-9A-F]{32}"));

        // A status other than success, or a body that is not JSON, gives false.
        reply.reply(200, "{\"status\":\"error\"}");
        new ChannelSettingApi().setChannelSetting("100001", ChannelSettingApi.AUTH_TYPE_NONE, null, 0, results::add);
        assertEquals(false, result());
        reply.reply(200, "busy");
        new ChannelSettingApi().setChannelSetting("100001", ChannelSettingApi.AUTH_TYPE_NONE, null, 0, results::add);
        assertEquals(false, result());
    }

    @Test
    public void updateNamePostsASignedForm() throws Exception {
        Semaphore queued = new Semaphore(0);
        ChannelUpdater updater = new ChannelUpdater();
        // Results must come in call order, true for 100001 then false for 999999, even though the
        // first callback is held until the second call is made.
        updater.updateName("100001", "物理 & 化学=课", ok -> {
            queued.acquireUninterruptibly();
            results.add(ok);
        });
        updater.updateName("999999", "物理课", results::add);
        queued.release();
        assertEquals(true, result());
        assertEquals(false, result());

        System.setProperty("channel.update.url", reply.url("/v1/channels/"));
        reply.reply(200, "{\"status\":\"success\"}");
        new ChannelUpdater().updateName("100002", "chemistry", results::add);
        assertEquals(true, result());
        // The channel id and "/update" are appended to the base from the property.
        assertEquals("/v1/channels/100002/update", reply.path);
        assertTrue(reply.body.matches("ptime=\\d+&name=chemistry&sign=" + sign("channelId=100002name=chemistry")));
        reply.reply(200, "{\"status\":\"fail\"}");
        new ChannelUpdater().updateName("100002", "chemistry", results::add);
        assertEquals(false, result());
    }

    @Test
    public void pollerCountsDistinctUsersUntilStopped() throws Exception {
        // The third and fourth arguments become page and len in the query, as the second run
        // shows; page 2 of size 2 from the AppStart server holds u3 and u4.
        ChatUserPoller poller = new ChatUserPoller("100001", "token", 2, 2);
        poller.startPolling(10000, (response, count) -> {
            List<String> ids = new ArrayList<>();
            for (ChatUser user : response.getUsers()) {
                ids.add(user.getUserId());
            }
            results.add(ids + " " + count);
        });
        assertEquals("[u3, u4] 2", result());
        poller.stopPolling();

        System.setProperty("chat.users.url", reply.url("/front/listUsers?"));
        reply.reply(200, "{\"users\":[{\"userId\":\"a\"},{\"userId\":\"b\"}]}");
        poller = new ChatUserPoller("7", "token", 1, 20);
        // Worked count: the first poll sees a and b, giving count 2. The callback switches the
        // reply to b and c, so the next poll adds c for 3, and the one after adds nothing, so the
        // count stays 3.
        poller.startPolling(50, (response, count) -> {
            results.add(count);
            reply.reply(200, "{\"users\":[{\"userId\":\"b\"},{\"userId\":\"c\"}]}");
        });
        assertEquals(2, result());
        assertEquals(3, result());
        assertEquals(3, result());
        assertEquals("roomId=7&page=1&len=20", reply.query);
        poller.stopPolling();
        results.clear();
        // Had the poller kept running, the wait would span several polls; no result may arrive.
        Thread.sleep(200);
        assertTrue(results.isEmpty());
    }

    @Test
    public void httpRequestFailures() throws Exception {
        reply.reply(500, "");
        // A 500 comes back as the text "response code is 500", which isErrorResponse flags; "{}"
        // is not flagged.
        String result = HttpRequest.create(reply.url("/x"), "GET", 0).execute();
        assertEquals("response code is 500", result);
        assertTrue(HttpRequest.isErrorResponse(result));
        assertFalse(HttpRequest.isErrorResponse("{}"));

        // Binding and then closing gives a port with nothing listening, so connections are
        // refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        // On a refused connection, the five-argument form with false and true yields null, while a
        // POST with a body yields an empty string.
        assertNull(HttpRequest.create(closed, "GET", 0, false, true).execute());
        assertEquals("", HttpRequest.create(closed, "POST", 0).executeWithBody("a=1"));

        // 200 and its headers, then a body that never comes: the read gives up once its retries are spent
        ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Accepts every connection and sends only headers that promise 10 bytes; held keeps a
        // reference to each socket, and nothing closes them.
        Thread answer = new Thread(() -> {
            try {
                while (true) {
                    Socket client = stalled.accept();
                    held.add(client);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n".getBytes());
                }
            } catch (IOException e) {
            }
        });
        answer.setDaemon(true);
        answer.start();
        // Runs on its own thread, so a hung read fails the test after 20 seconds instead of
        // blocking it.
        Future<String> read = Executors.newSingleThreadExecutor().submit(
                () -> HttpRequest.create("http://127.0.0.1:" + stalled.getLocalPort() + "/", "GET", 0).execute());
        assertEquals("", read.get(20, TimeUnit.SECONDS));
        stalled.close();
    }

    @Test
    public void hashUtilHexForms() throws Exception {
        // md5 returns lowercase hex; toHexChars is lowercase by default and uppercase with false,
        // keeping leading zeros such as 0a.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5("abc"));
        assertEquals(HashUtil.md5("abc"), HashUtil.md5Hex("abc"));
        assertArrayEquals(HashUtil.md5Utf8("abc"), HashUtil.md5(new ByteArrayInputStream("abc".getBytes())));
        assertEquals("0aff", new String(HashUtil.toHexChars(new byte[]{0x0a, (byte) 0xff})));
        assertEquals("0AFF", new String(HashUtil.toHexChars(new byte[]{0x0a, (byte) 0xff}, false)));
    }
}
