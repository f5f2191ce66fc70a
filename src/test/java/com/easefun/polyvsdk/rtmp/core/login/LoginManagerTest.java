/*
 * Tests LoginManager.login against the local server that AppStart.startStandIn starts before each
 * test and stops after it. A blocking helper waits for the asynchronous listener callback. A
 * successful login is checked through LoginManager.getSession, which keeps the channel details of
 * the latest login as static state. A failed login is checked by the code and message of the
 * LoginResponse given to onLoginFailed. The failure test then sends logins to a ReplyServer
 * through the login.url system property, so it can force malformed and unreachable replies.
 */
package com.easefun.polyvsdk.rtmp.core.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.easefun.polyvrtmp.AppStart;
import com.easefun.polyvsdk.rtmp.ReplyServer;
import com.easefun.polyvsdk.rtmp.core.info.StreamInfo;
import com.easefun.polyvsdk.rtmp.standin.StandInServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // startStandIn also copies the server's addresses into system properties and gives the
        // Robolectric device a camera and encoders, so each test starts from a fresh server.
        server = AppStart.startStandIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * @return the urls on success, else the LoginResponse
     */
    static Object login(String account, String password) throws InterruptedException {
        // The one-element array lets the anonymous listener hand back either result type.
        // CountDownLatch.await gives a happens-before edge, so result[0] written before countDown
        // is visible once await returns.
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        LoginManager.login(account, password, new LoginListener() {
            @Override
            public void onLoginFailed(LoginResponse response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onLoginSuccess(String[] urls) {
                result[0] = urls;
                done.countDown();
            }
        }, null);
        // Fails the test after 30 seconds with no callback, instead of hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }

    private static void assertFails(int code, String message, Object result) {
        // The cast throws if the login succeeded and returned the urls array, so an unexpected
        // success also fails the test.
        assertEquals(code, ((LoginResponse) result).getCode());
        assertEquals(message, ((LoginResponse) result).getMessage());
    }

    @Test
    public void loginKeepsTheChannelAsSession() throws Exception {
        Object urls = login("100001", "teacher1");
        assertArrayEquals(new String[]{"", "张老师", "http://img.example/100001.png"}, (String[]) urls);
        StreamInfo session = LoginManager.getSession();
        // The port is matched with \d+ because the server's port is not fixed.
        assertTrue(session.getRtmpUrl().matches("rtmp://127\\.0\\.0\\.1:\\d+/live/"));
        assertEquals(session.getRtmpUrl(), "rtmp://" + session.getHost() + "/live/");
        assertEquals("live", session.getPath());
        assertEquals("s100001", session.getStreamId());
        assertFalse(session.isNgbEnabled());
        assertFalse(session.isUrlProtected());
        assertEquals("app100001", session.getAppId());
        assertEquals("secret100001", session.getAppSecret());
        assertEquals("720p", session.getMaxRate());
    }

    @Test
    public void protectedAndNgbChannels() throws Exception {
        login("100002", "teacher2");
        StreamInfo session = LoginManager.getSession();
        assertTrue(session.getRtmpUrl().matches("rtmp://127\\.0\\.0\\.1:\\d+/live/"));
        assertTrue(session.isUrlProtected());
        assertEquals("?auth_key=k100002", session.getSuffix());
        assertFalse(session.isNgbEnabled());

        login("100003", "teacher3");
        session = LoginManager.getSession();
        assertEquals("rtmp://ngb.example/edge/", session.getRtmpUrl());
        assertEquals("ngb.example", session.getHost());
        assertTrue(session.isNgbEnabled());
        assertTrue(session.getBackUrl().matches("rtmp://127\\.0\\.0\\.1:\\d+/edge/"));
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // All five codes come from the channel data the local server loads: 5 for an empty
        // account, 6 for an empty password, 2 for a wrong password, and 9 and 4 for channels
        // 100004 and 100005.
        assertFails(5, "", login("", "teacher1"));
        assertFails(6, "", login("100001", ""));
        assertFails(2, "账号或密码错误", login("100001", "wrong"));
        assertFails(9, "请使用普通直播场景频道登录", login("100004", "teacher4"));
        assertFails(4, "", login("100005", "teacher5"));

        ReplyServer reply = new ReplyServer();
        // Every later login in this test goes to the ReplyServer, which answers with whatever the
        // most recent reply call set.
        System.setProperty("login.url", reply.url("/login"));
        reply.reply(200, "{}");
        // An empty JSON object gives code 1, and a status other than success gives 4, the same
        // code as channel 100005.
        assertFails(1, "", login("100001", "teacher1"));
        reply.reply(200, "{\"status\":\"pending\"}");
        assertFails(4, "", login("100001", "teacher1"));
        reply.reply(200, "not json");
        // A body that is not JSON gives 8, and so does a stopped server that no longer answers.
        assertFails(8, "", login("100001", "teacher1"));
        reply.stop();
        assertFails(8, "", login("100001", "teacher1"));
    }
}
