/*
 * Robolectric tests that launch LiveActivity through AppStart against the local server from
 * AppStart.startStandIn. They read the activity's status reports back from the log under the
 * "LiveActivity" tag. The happy path waits for four reports, checks the session id and the first
 * RTMP URL the server records as published, then confirms the back-press dialog and waits for the
 * activity to finish. With a wrong password, the server's code and message must be shown and
 * nothing published.
 */
package com.easefun.polyvrtmp;

import static com.easefun.polyvsdk.rtmp.ReplyServer.await;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.easefun.polyvsdk.rtmp.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startStandIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LiveActivity")) {
            reports.add(item.msg);
        }
        return reports;
    }

    @Test
    public void startGoesLiveAndBackEndsIt() throws Exception {
        ActivityController<LiveActivity> controller = AppStart.launch("100001", "teacher1");
        // Three status lines may arrive in any order, but the session id must come fourth.
        await(() -> reports().size() == 4);
        assertTrue(reports().containsAll(Arrays.asList("登陆成功", "摄像头已打开", "直播已开始")));
        assertTrue(reports().get(3).matches("sessionId:100001_[0-9a-z]+"));
        await(() -> !server.published().isEmpty());
        assertTrue(server.published().get(0).matches("rtmp://127\\.0\\.0\\.1:\\d+/live/s100001"));

        controller.get().onBackPressed();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> controller.get().isFinishing());
        // Runs the rest of the lifecycle so that onDestroy's pauseStreaming is exercised.
        controller.pause().stop().destroy();
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AppStart.launch("100001", "wrong");
        await(() -> reports().contains("登陆失败(2) 账号或密码错误"));
        assertTrue(server.published().isEmpty());
    }
}
