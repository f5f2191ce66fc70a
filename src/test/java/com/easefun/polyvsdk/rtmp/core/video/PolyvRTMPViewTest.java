/*
 * Drives PolyvRTMPView inside a Robolectric activity against the local server. Each listener
 * callback is recorded as a string, so a test can wait for events and compare their order. The
 * helpers follow the usual call order: login fills LoginManager's static session, prepare sets the
 * resolution and waits for prepared, connect publishes to an address the server records, and
 * startStreaming begins living. Private fields of the view, its camera child and LoginManager are
 * read or reset through reflection. Several tests point SDK addresses at ReplyServer instances
 * through system properties to reach the error, NGB and notify paths.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import static com.easefun.polyvsdk.rtmp.ReplyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.easefun.polyvrtmp.AppStart;
import com.easefun.polyvsdk.rtmp.ReplyServer;
import com.easefun.polyvsdk.rtmp.core.login.LoginListener;
import com.easefun.polyvsdk.rtmp.core.login.LoginManager;
import com.easefun.polyvsdk.rtmp.core.login.LoginResponse;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnCallbackSessionIdListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnTakePictureListener;
import com.easefun.polyvsdk.rtmp.media.stream.sender.rtmp.RtmpSender;
import com.easefun.polyvsdk.rtmp.media.video.effect.PrimaryEffect;
import com.easefun.polyvsdk.rtmp.media.video.effect.SecondaryEffect;
import com.easefun.polyvsdk.rtmp.standin.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class PolyvRTMPViewTest {
    /**
     * A copy-on-write list, so that callbacks arriving on other threads can append while the test
     * thread polls it through await.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private Activity activity;
    private PolyvRTMPView view;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PolyvRTMPView(activity);
        activity.setContentView(view);
        view.setOnPreparedListener(() -> events.add("prepared"));
        view.setOnOpenCameraSuccessListener(() -> events.add("open"));
        view.setOnErrorListener(error -> events.add("error:" + error.getCode()));
        view.setOnCameraChangeListener(() -> events.add("change"));
        view.setOnLivingStartSuccessListener(() -> events.add("start"));
        view.setOnDisconnectionListener(() -> events.add("disconnection"));
        view.setOnTakePictureListener(new OnTakePictureListener() {
            @Override
            public void onTakePicture(Bitmap bitmap) {
                events.add("picture:" + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        view.setOnCallbackSessionIdListener(new OnCallbackSessionIdListener() {
            @Override
            public void onCallbackSessionId(String sessionId) {
                events.add("sessionId:" + sessionId);
            }

            @Override
            public void onSessionIdReady() {
                events.add("sessionIdReady");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Setting the static session to null makes the following await see only the new login's
     * session, not one left by an earlier login or test.
     */
    private static void clearSession() throws Exception {
        Field session = LoginManager.class.getDeclaredField("session");
        session.setAccessible(true);
        session.set(null, null);
    }

    private void login(String account, String password) throws Exception {
        clearSession();
        // No listener is given, so the result is seen only through getSession becoming non-null.
        LoginManager.login(account, password, null, activity);
        await(() -> LoginManager.getSession() != null);
    }

    private void prepare(int orientation) throws Exception {
        // Profile 1 is used throughout; orientation 0 is landscape and 1 is portrait, as the size
        // tests show.
        view.setResolution(1, orientation);
        await(() -> events.contains("prepared"));
    }

    /**
     * count is 1-based: published(2) waits until the server has recorded two publish addresses and
     * returns the second.
     */
    private String published(int count) throws Exception {
        await(() -> server.published().size() >= count);
        return server.published().get(count - 1);
    }

    /**
     * 100001 logs in, publishes with the given authType and starts: open, prepared, start, session id.
     */
    private void goLive(int authType) throws Exception {
        login("100001", "teacher1");
        prepare(0);
        view.connect("100001", authType);
        published(1);
        view.startStreaming();
        // The four events are open, prepared, start and either sessionId or sessionIdReady, so the
        // caller may index events.get(3).
        await(() -> events.size() == 4);
    }

    @Test
    public void setResolutionNeedsCameraAndEncoders() throws Exception {
        // With no camera feature the view reports 10001. With a camera but an emptied codec list,
        // so no encoders, it reports 10002. The assertion fixes that order.
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera", false);
        view.setResolution(1, 0);
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        ShadowMediaCodecList.reset();
        view.setResolution(1, 0);
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("error:10001", "error:10002"), events);
    }

    @Test
    public void cameraOpensWithTheProfilesSettings() throws Exception {
        prepare(0);
        assertEquals(Arrays.asList("open", "prepared"), events);
        // Profile 1 in landscape opens 640x360 at 500 kbps, 15 fps, with a GOP of 2.
        assertEquals(Arrays.asList(640, 360, 500, 15, 2),
                Arrays.asList(view.getVWIDTH(), view.getVHEIGHT(), view.getVbitrateKBPS(), view.getVFPS(), view.getVGOP()));

        view.switchCamera();
        view.takePicture();
        await(() -> events.size() == 4);
        // The picture has the camera's size, so it matches the 640x360 video.
        assertEquals(Arrays.asList("change", "picture:640x360"), events.subList(2, 4));
    }

    @Test
    public void portraitSwapsTheVideoSize() throws Exception {
        prepare(1);
        // Portrait only swaps width and height, 640x360 becoming 360x640.
        assertEquals(360, view.getVWIDTH());
        assertEquals(640, view.getVHEIGHT());
    }

    @Test
    public void goesLiveToTheLoginsAddress() throws Exception {
        login("100001", "teacher1");
        prepare(0);
        View indicator = new View(activity);
        view.setPlayerBufferingIndicator(indicator);
        view.connect("100001", 1);
        // The published address is the session's rtmp url followed by the stream id s100001.
        assertTrue(published(1).matches("rtmp://127\\.0\\.0\\.1:\\d+/live/s100001"));
        // The buffering indicator shows while connected but not yet streaming, and is GONE once
        // start arrives.
        await(() -> indicator.getVisibility() == View.VISIBLE);
        assertFalse(view.isStreaming());

        view.startStreaming();
        await(() -> events.size() == 4);
        assertEquals("start", events.get(2));
        // The session id is the channel number, an underscore, then lowercase letters and digits;
        // getSessionId returns the same value.
        assertTrue(events.get(3).matches("sessionId:100001_[0-9a-z]+"));
        assertEquals(View.GONE, indicator.getVisibility());
        assertTrue(view.isStreaming());
        assertEquals(events.get(3).substring("sessionId:".length()), view.getSessionId());

        view.stopStreaming();
        assertFalse(view.isStreaming());
    }

    @Test
    public void protectedAndNgbAddresses() throws Exception {
        // Here prepare runs before login, and connect still publishes with the newer session.
        prepare(0);
        login("100002", "teacher2");
        view.connect("100002", 1);
        // A protected channel appends its suffix ?auth_key=k100002 to the stream address.
        assertTrue(published(1).matches("rtmp://127\\.0\\.0\\.1:\\d+/live/s100002\\?auth_key=k100002"));

        login("100003", "teacher3");
        view.connect("100003", 1);
        assertTrue(published(2).matches("rtmp://127\\.0\\.0\\.1:\\d+/edge/s100003"));

        // With ngb.url answering 404 the view reports 10003. wsUrl shows the view sent the NGB
        // rtmp url plus the stream id.
        ReplyServer ngb = new ReplyServer().reply(404, "");
        System.setProperty("ngb.url", ngb.url("/"));
        view.connect("100003", 1);
        await(() -> events.contains("error:10003"));
        assertEquals("rtmp://ngb.example/edge/s100003", ngb.wsUrl);
        ngb.stop();
    }

    @Test
    public void authType2AsksTheNotifyServerFirst() throws Exception {
        goLive(2);
        assertTrue(events.get(3).matches("sessionId:100001_[0-9a-z]+"));

        // The notify server answers 0 to every query; the query must carry a 64-hex-digit sign and
        // the session's appId.
        ReplyServer notify = new ReplyServer().reply(200, "0");
        System.setProperty("notify.url", notify.url("/notify"));
        view.connect("100001", 2);
        await(() -> events.contains("sessionIdReady"));
        assertTrue(notify.query.matches("number=100001&stream=s100001&timestamp=\\d+&sign=[0-9a-f]{64}&logoPc=alone&sessionId=[0-9a-z]+&appId=app100001"));
        // Connecting with authType 2 here only asks the notify server, so the count of publishes
        // stays at 1.
        assertEquals(1, server.published().size());

        events.clear();
        view.connect("100001", 1);
        published(2);
        view.startStreaming();
        await(() -> events.size() == 2);
        // After clearing, a connect with authType 1 publishes again, and starting gives start then
        // sessionIdReady, with no second sessionId event.
        assertEquals(Arrays.asList("start", "sessionIdReady"), events);
        notify.stop();
    }

    @Test
    public void connectFailures() throws Exception {
        prepare(0);
        // An empty channel id gives error 10017.
        view.connect("", 1);
        await(() -> events.contains("error:10017"));

        login("100001", "teacher1");
        // Even with LoginManager's session cleared after login, connect still publishes to that
        // login's address.
        clearSession();
        view.connect("100001", 1);
        assertTrue(published(1).matches("rtmp://127\\.0\\.0\\.1:\\d+/live/s100001"));

        // A loopback port is bound and closed again so that nothing is expected to listen on it.
        // The NGB reply points the stream there, and the failed connection is reported as
        // disconnection.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        ReplyServer ngb = new ReplyServer().reply(200, "rtmp://127.0.0.1:" + closed.getLocalPort() + "/edge/s100003");
        System.setProperty("ngb.url", ngb.url("/"));
        login("100003", "teacher3");
        view.connect("100003", 1);
        await(() -> events.contains("disconnection"));
        ngb.stop();
    }

    @Test
    public void bitrateMovesByStepsWithinTheProfile() throws Exception {
        prepare(0);
        // The view's RtmpSender.Listener is taken by reflection, so the test can play the sender's
        // callbacks directly.
        RtmpSender.Listener sender = (RtmpSender.Listener) field(view, PolyvRTMPView.class, "streamListener");
        sender.onConnected();
        // Before startStreaming, onBitrateUp leaves currentBps at the profile's 500.
        sender.onBitrateUp();
        assertEquals(500, field(view, PolyvRTMPView.class, "currentBps"));

        view.startStreaming();
        // Once streaming, each up adds 50 up to 700 and each down takes 100 down to 300: 500 to
        // 550, 600, 650, 700, stays 700, then 600, 500, 400, 300, and stays 300.
        int[] expected = {550, 600, 650, 700, 700, 600, 500, 400, 300, 300};
        for (int i = 0; i < expected.length; i++) {
            if (i < 5) {
                sender.onBitrateUp();
            } else {
                sender.onBitrateDown();
            }
            assertEquals(expected[i], field(view, PolyvRTMPView.class, "currentBps"));
        }
    }

    @Test
    public void release2TogglesTheEffects() throws Exception {
        // The effect field is read from the superclass of the view's first child, where it is
        // declared. Two release2 calls give SecondaryEffect and then PrimaryEffect.
        Object camera = view.getChildAt(0);
        view.release2();
        assertTrue(field(camera, camera.getClass().getSuperclass(), "effect") instanceof SecondaryEffect);
        view.release2();
        assertTrue(field(camera, camera.getClass().getSuperclass(), "effect") instanceof PrimaryEffect);
    }

    @Test
    public void resumeKeepsLivingAndTeardownCallsNoListener() throws Exception {
        goLive(1);
        view.resumeStreaming();
        assertTrue(view.isStreaming());
        events.clear();
        view.pauseStreaming();
        // Idling the main looper runs any callback that was posted, so the empty events list shows
        // that pausing calls no listener.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList(), events);
        assertFalse(view.isStreaming());

        // the teardown stops the engine and starts nothing again
        List<String> calls = new ArrayList<>();
        PolyvRTMPView recorded = new PolyvRTMPView(activity);
        // The proxy CameraControl records each method name and returns null, so the list shows
        // exactly which camera calls pauseStreaming makes and in what order.
        recorded.initialize(activity, (CameraControl) Proxy.newProxyInstance(CameraControl.class.getClassLoader(),
                new Class<?>[]{CameraControl.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        recorded.pauseStreaming();
        assertEquals(Arrays.asList("release", "stopStreaming"), calls);
    }
}
