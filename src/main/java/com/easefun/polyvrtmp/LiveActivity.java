/*
 * Live broadcast screen for a teacher. onCreate adds a DanmakuFragment overlay, registers RTMP
 * view callbacks that each pass a status line to report, and starts a login through LoginManager;
 * report logs the line and shows it as a danmaku. Two independent events gate the broadcast: the
 * view's onPrepared and the login success. Each sets its own flag and calls goLive, which connects
 * and starts streaming only once both flags are true, so the two events may arrive in either
 * order. Back press asks for confirmation before stopping the stream and finishing, and onDestroy
 * pauses streaming.
 */
package com.easefun.polyvrtmp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.easefun.polyvrtmp.ZEX.R;
import com.easefun.polyvrtmp.fragment.ConfirmDialogFragment;
import com.easefun.polyvrtmp.fragment.DanmakuFragment;
import com.easefun.polyvsdk.rtmp.core.login.LoginListener;
import com.easefun.polyvsdk.rtmp.core.login.LoginManager;
import com.easefun.polyvsdk.rtmp.core.login.LoginResponse;
import com.easefun.polyvsdk.rtmp.core.video.ErrorCode;
import com.easefun.polyvsdk.rtmp.core.video.PolyvRTMPView;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnCallbackSessionIdListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnDisconnectionListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnErrorListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnLivingStartSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnOpenCameraSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnPreparedListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.OnPublishFailListener;

/**
 * 直播页：老师登陆频道后，打开摄像头推流；弹幕显示直播的状态，返回键确认后结束直播
 */
public class LiveActivity extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate; whoever starts this activity must put the account and
     * password under them.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_PASSWORD = "password";
    /**
     * Resolves to "LiveActivity"; LiveActivityTest reads the reports back by that log tag, so
     * renaming the class changes what the test sees.
     */
    private static final String TAG = LiveActivity.class.getSimpleName();

    private PolyvRTMPView rtmpView;
    private DanmakuFragment danmakuFragment;
    private String account;
    /**
     * Readiness flags that goLive checks together; each is only ever set to true and never reset.
     */
    private boolean loggedIn, prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polyv_rtmp_activity_live);
        // Assigned before any listener is registered, so report never finds the field null.
        danmakuFragment = new DanmakuFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_danmaku, danmakuFragment).commit();

        rtmpView = (PolyvRTMPView) findViewById(R.id.rv_live);
        rtmpView.setPlayerBufferingIndicator(findViewById(R.id.pb_buffering));
        rtmpView.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(ErrorCode errorCode) {
                report("出错了，错误码:" + errorCode.getCode());
            }
        });
        rtmpView.setOnOpenCameraSuccessListener(new OnOpenCameraSuccessListener() {
            @Override
            public void onOpenCameraSuccess() {
                report("摄像头已打开");
            }
        });
        rtmpView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                prepared = true;
                goLive();
            }
        });
        rtmpView.setOnLivingStartSuccessListener(new OnLivingStartSuccessListener() {
            @Override
            public void onLivingStartSuccess() {
                report("直播已开始");
            }
        });
        rtmpView.setOnCallbackSessionIdListener(new OnCallbackSessionIdListener() {
            @Override
            public void onCallbackSessionId(String sessionId) {
                report("sessionId:" + sessionId);
            }

            @Override
            public void onSessionIdReady() {
                report("未获取到sessionId");
            }
        });
        rtmpView.setOnDisconnectionListener(new OnDisconnectionListener() {
            @Override
            public void onDisconnection() {
                report("推流连接失败");
            }
        });
        rtmpView.setOnPublishFailListener(new OnPublishFailListener() {
            @Override
            public void onPublishFail() {
                report("推流中断");
            }
        });
        rtmpView.setResolution(1, 0);

        // Kept in a field because goLive passes it to connect later; the password is read from the
        // intent only for the login call.
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        LoginManager.login(account, getIntent().getStringExtra(EXTRA_PASSWORD), new LoginListener() {
            @Override
            public void onLoginFailed(final LoginResponse response) {
                // LoginManager runs the login task on its own background thread, so both results
                // hop to the UI thread before touching the overlay and the flags.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        report("登陆失败(" + response.getCode() + ") " + response.getMessage());
                    }
                });
            }

            @Override
            public void onLoginSuccess(String[] urls) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        report("登陆成功");
                        // Set before goLive: if the view is already prepared, this call goes live;
                        // otherwise the later onPrepared does.
                        loggedIn = true;
                        goLive();
                    }
                });
            }
        }, this);
    }

    /**
     * 登陆成功且摄像头准备好后，连接频道并开始推流
     */
    private void goLive() {
        // E.g. login succeeds first: loggedIn is true and prepared is false, so nothing happens;
        // when onPrepared fires, both are true and the stream starts.
        if (loggedIn && prepared) {
            rtmpView.connect(account, 1);
            rtmpView.startStreaming();
        }
    }

    private void report(String message) {
        Log.i(TAG, message);
        danmakuFragment.showDanmaku(message);
    }

    @Override
    public void onBackPressed() {
        new ConfirmDialogFragment().showConfirm(getSupportFragmentManager(), "confirm",
                new ConfirmDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Streaming is stopped on confirmation, before the activity finishes.
                        rtmpView.stopStreaming();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including after a confirmed stop, and before the superclass
        // teardown.
        rtmpView.pauseStreaming();
        super.onDestroy();
    }
}
