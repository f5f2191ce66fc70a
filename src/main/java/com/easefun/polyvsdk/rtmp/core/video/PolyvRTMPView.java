/*
 * Hosts a camera preview and streams it live over RTMP, wiring a CameraViewBase delegate to a
 * camera, audio and video configuration, an FLV packer and an RtmpSender. The calls run in this
 * order: the constructor and initialize build the executor and effects, setResolution sets the
 * stream profile and installs the listeners, and the first camera open builds the video config and
 * the sender. After that, connect logs in when needed and submits a LiveStartTask that connects
 * the sender. Once live has started, a SessionUrlTask may fetch a session id. Both tasks share one
 * single-thread executor, and they share the sessionInfo, sender and videoConfig fields with
 * UI-thread callbacks. pauseStreaming tears all of this down.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvrtmp.RtmpClient;
import com.easefun.polyvrtmp.audioaec.AudioAEC;
import com.easefun.polyvsdk.rtmp.media.audio.AudioDenoiseListener;
import com.easefun.polyvsdk.rtmp.media.camera.CameraData;
import com.easefun.polyvsdk.rtmp.media.camera.CameraManager;
import com.easefun.polyvsdk.rtmp.media.camera.CameraOpenListener;
import com.easefun.polyvsdk.rtmp.media.configuration.AudioConfig;
import com.easefun.polyvsdk.rtmp.media.configuration.CameraConfig;
import com.easefun.polyvsdk.rtmp.media.configuration.VideoConfig;
import com.easefun.polyvsdk.rtmp.media.stream.packer.Packer;
import com.easefun.polyvsdk.rtmp.media.stream.packer.flv.FlvPacker;
import com.easefun.polyvsdk.rtmp.media.stream.sender.Sender;
import com.easefun.polyvsdk.rtmp.media.stream.sender.rtmp.RtmpSender;
import com.easefun.polyvsdk.rtmp.media.live.LivingStart;
import com.easefun.polyvsdk.rtmp.media.log.RtmpLog;
import com.easefun.polyvsdk.rtmp.media.video.TakePictureListener;
import com.easefun.polyvsdk.rtmp.media.video.effect.Effect;
import com.easefun.polyvsdk.rtmp.media.video.effect.PrimaryEffect;
import com.easefun.polyvsdk.rtmp.media.video.effect.SecondaryEffect;
import com.easefun.polyvsdk.rtmp.core.login.LoginListener;
import com.easefun.polyvsdk.rtmp.core.login.LoginManager;
import com.easefun.polyvsdk.rtmp.core.login.LoginResponse;
import com.easefun.polyvsdk.rtmp.core.util.CodecUtils;
import com.easefun.polyvsdk.rtmp.core.info.StreamInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Takes RTMP control calls and sends them to the base camera view, reaching its setters through
 * super so that the public overrides further down can stay empty.
 */
public class PolyvRTMPView extends CallbackCameraView implements RtmpController {
    private static final String LOG_TAG = PolyvRTMPView.class.getSimpleName();

    private Context context = null;

    /**
     * One worker thread runs both the LiveStartTask and the SessionUrlTask, so the two never
     * overlap and a session fetch queued after a push task waits for it to finish.
     */
    private ExecutorService taskExecutor = null;
    /**
     * Handles kept only so that cancelPushTask and cancelUrlTask can cancel or wait for the task
     * last submitted of each kind.
     */
    private Future pushTask = null;
    private Future urlTask = null;

    /**
     * Set by setResolution, and null before that and after pauseStreaming, which is why the
     * getters fall back to 0.
     */
    private StreamConfig streamConfig = null;
    private View bufferingView = null;
    private AudioAEC audioAec = null;

    //前后置----------
    private CameraConfig.Facing cameraFacing = CameraConfig.Facing.BACK;
    /**
     * Set on the first onOpened callback and never reset in this class, so video and sender
     * configuration happen only on the first camera open and not on later opens.
     */
    private boolean cameraInitialized;
    /**
     * Channel, app credentials, stream id and optional session id for the current push. A
     * LiveStartTask writes it on the worker thread; the connect methods and pauseStreaming clear
     * it.
     */
    private Endpoint sessionInfo = null;

    /**
     * Bound to the looper of the thread that constructs the view, and used to post
     * buffering-indicator changes from worker and callback threads.
     */
    private Handler handler = new Handler();

    //滤镜------
    private PrimaryEffect primaryEffect;
    private SecondaryEffect secondaryEffect;
    /**
     * Tracks whether the effect last applied was a SecondaryEffect, so release2 can toggle to the
     * other effect.
     */
    private boolean isSecondaryEffect;

    public PolyvRTMPView(Context context) {
        this(context, null);
    }

    public PolyvRTMPView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvRTMPView(
            Context context,
            AttributeSet attrs,
            int defStyle
    ) {
        super(context, attrs, defStyle);

        // The child camera view is created and initialized before it is added and handed to
        // initialize, which installs it as the delegate for the base class.
        CameraViewBase cameraView = new CameraViewBase(context, attrs, defStyle);
        cameraView.initialize();
        addView(cameraView);
        initialize(context, cameraView);
    }

    /**
     * Builds state that lives per instance and is not tied to a profile: the delegate, the task
     * executor, the echo and noise processor and the two filter effects. pauseStreaming shuts the
     * executor down and nulls the context, so this must run again before the view can stream
     * another time.
     */
    public void initialize(
            Context context,
            CameraControl cameraControl
    ) {
        this.context = context;
        setDelegate(cameraControl);
        taskExecutor = Executors.newSingleThreadExecutor();
        audioAec = new AudioAEC();

        //滤镜------
        primaryEffect = new PrimaryEffect(this.context);
        secondaryEffect = new SecondaryEffect(this.context);
    }

    /**
     * Exact, case-sensitive match on the build manufacturer. It picks the branches below that skip
     * the preview size and use fixed video sizes.
     */
    private boolean isHuawei() {
        return "HUAWEI".equals(Build.MANUFACTURER);
    }

    //前后置----------
    @Override
    public void setDefaultCamera(boolean isBackCamera) {
        // Only read when setResolution builds the camera config, so it must be called before
        // setResolution to take effect.
        cameraFacing = isBackCamera ? CameraConfig.Facing.BACK : CameraConfig.Facing.FRONT;
    }

    @Deprecated
    @Override
    public void setAspectRatio(int mode) {
        setRenderScreenSize(mode);
    }


    @Override
    public void setVbitrate_kbps(int vbitrate_kbps) {
        // ToDo nothing
    }

    @Override
    public void setStreamName(String streamName) {
        // ToDo nothing
    }

    @Override
    public void setVWIDTH(int VWIDTH) {
        // ToDo nothing
    }

    @Override
    public void setVFPS(int VFPS) {
        // ToDo nothing
    }

    @Override
    public void setVGOP(int VGOP) {
        // ToDo nothing
    }

    /**
     * @return current video bitrate
     * @see PolyvRTMPView#getVbitrateKBPS()
     */
    @Override
    public int getVbitrate_kbps() {
        return getVbitrateKBPS();
    }

    @Override
    public int getVbitrateKBPS() {
        // Bitrate and fps come from the stream profile, while GOP and size come from videoConfig,
        // which exists only after the first camera open.
        if (null == streamConfig) {
            return 0;
        }
        return streamConfig.getBitrate();
    }

    @Override
    public int getVFPS() {
        if (null == streamConfig) {
            return 0;
        }
        return streamConfig.getFps();
    }

    @Override
    public int getVGOP() {
        if (null == videoConfig) {
            return 0;
        }
        return videoConfig.gop;
    }

    @Override
    public int getVWIDTH() {
        if (null == videoConfig) {
            return 0;
        }
        return videoConfig.width;
    }

    @Override
    public int getVHEIGHT() {
        if (null == videoConfig) {
            return 0;
        }
        return videoConfig.height;
    }

    @Override
    public String getSessionId() {
        // Gives an empty string rather than null while no endpoint exists, and also gives whatever
        // session id the endpoint holds, which may itself be unset.
        return null == sessionInfo ? "" : sessionInfo.getSessionId();
    }

    /**
     * 设置分辨率
     */
    @Override
    public void setResolution(int liveResolution, int modeHorizontal) {
        // Check camera hardware availability.
        if (!context.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            // Both hardware checks report through notifyError, which also hides the buffering
            // view, and they return before any configuration, leaving streamConfig as it was.
            notifyError(new ErrorCode(10001));
            return;
        }
        // Check codec availability.
        if (!CodecUtils.checkSupport(context)) {
            notifyError(new ErrorCode(10002));
            return;
        }

        // The profile chosen by liveResolution drives all later audio, camera, packer and sender
        // settings, so this must run before the camera opens and before connect.
        streamConfig = StreamConfig.fromProfile(liveResolution);
        // The first argument is derived by integer division: an audio bitrate of 44100 gives 44100
        // / 100 * 2 = 882, while 99 or less gives 0.
        audioAec.InitAudioDeNose(streamConfig.getAudioBitrate() / 100 * 2, streamConfig.getAudioBitrate(), 1);

        // Logger start.
        RtmpLog.setEnabled(true);

        // Calls the base stopLiving directly, because this class's own stopLiving override does
        // nothing.
        super.stopLiving();

        // Configure camera.
        CameraConfig.Builder cameraBuilder = new CameraConfig.Builder();
        // modeHorizontal 0 selects landscape and 1 selects portrait. Any other value leaves the
        // builder's default orientation.
        switch (modeHorizontal) {
            case 0: {
                cameraBuilder.setOrientation(CameraConfig.Orientation.LANDSCAPE);
                break;
            }
            case 1: {
                cameraBuilder.setOrientation(CameraConfig.Orientation.PORTRAIT);
                break;
            }
        }
        // For the matched manufacturer the preview size is left to the builder's default, and the
        // output size is fixed later in onOpened.
        if (!isHuawei()) {
            cameraBuilder.setPreviewSize(streamConfig.getResolution().getWidth(), streamConfig.getResolution().getHeight());
        }


        //前后置----------
        cameraBuilder.setFacing(cameraFacing);//默认后置

        cameraBuilder.setFps(streamConfig.getFps());
        super.setCameraConfiguration(cameraBuilder.build());

        // Configure audio.
        AudioConfig.Builder audioBuilder = new AudioConfig.Builder();
        audioBuilder.setFormat(streamConfig.getAudioSampleRate(), streamConfig.getAudioChannels());
        audioBuilder.setBitrate(streamConfig.getAudioBitrate());
        super.setAudioConfiguration(audioBuilder.build());

        // Set camera open listener.
        super.setCameraOpenListener(new CameraOpenListener() {
            @Override
            public void onOpened() {
                // Reads the real camera frame size, then swaps its width and height when the
                // camera reports that it is not rotated.
                if (!cameraInitialized) {
                    cameraInitialized = true;
                    if (CameraManager.getInstance().getCameraInfo() != null) {
                        int frameWidth = CameraManager.getInstance().getCameraInfo().cameraWidth;
                        int frameHeight = CameraManager.getInstance().getCameraInfo().cameraHeight;
                        if (!CameraManager.getInstance().isRotated()) {
                            frameWidth = CameraManager.getInstance().getCameraInfo().cameraHeight;
                            frameHeight = CameraManager.getInstance().getCameraInfo().cameraWidth;
                        }

                        // Swap the profile resolution when the camera is not rotated.
                        int videoWidth = streamConfig.getResolution().getWidth();
                        int videoHeight = streamConfig.getResolution().getHeight();
                        // The profile size is swapped in the same way; a 1280x720 profile on an
                        // unrotated camera becomes a 720x1280 video.
                        if (!CameraManager.getInstance().isRotated()) {
                            videoWidth = streamConfig.getResolution().getHeight();
                            videoHeight = streamConfig.getResolution().getWidth();
                        }

                        // Configure video.
                        VideoConfig.Builder videoBuilder = new VideoConfig.Builder();
                        // For the matched manufacturer the size is fixed rather than derived:
                        // landscape with liveResolution 3 uses 1120x630, other landscape profiles
                        // use the profile size unswapped, and portrait uses 360x640. Other modes
                        // set no resolution.
                        if (!isHuawei()) {
                            videoBuilder.setResolution(videoWidth, videoHeight);
                        } else {
                            switch (modeHorizontal) {
                                case 0: {
                                    if (liveResolution == 3) {
                                        videoBuilder.setResolution(1120, 630);//华为手机 直播模式设置1120*630
                                    } else {
                                        videoBuilder.setResolution(streamConfig.getResolution().getWidth(), streamConfig.getResolution().getHeight());
                                    }
                                    break;
                                }
                                case 1: {
                                    videoBuilder.setResolution(360, 640);//华为手机 直播模式设置360*640
                                    break;
                                }
                            }
                        }

                        // videoConfig stored here is what the getters and the bitrate-adaptation
                        // listener read, and its bitrate bounds limit the steps made in
                        // onBitrateUp and onBitrateDown.
                        videoBuilder.setBitrate(streamConfig.getBitrate(), streamConfig.getMinBitrate(), streamConfig.getMaxBitrate());
                        videoBuilder.setFps(streamConfig.getFps());
                        videoConfig = videoBuilder.build();
                        PolyvRTMPView.super.setVideoConfiguration(videoConfig);


                        // Configure rtmp sender.
                        sender = new RtmpSender();
                        // The sender's audio side takes its channel count and bitrate from the
                        // profile. Its video size below repeats the choice made for the video
                        // builder, so the two stay in agreement.
                        sender.configureAudio(
                                streamConfig.getAudioChannels(),
                                streamConfig.getAudioBitrate(),
                                16,
                                false
                        );
                        if (!isHuawei()) {
                            sender.configureVideo(
                                    videoWidth,
                                    videoHeight,
                                    streamConfig.getBitrate(),
                                    streamConfig.getFps()
                            );
                        } else {
                            switch (modeHorizontal) {
                                case 0: {
                                    if (liveResolution == 3) {
                                        sender.configureVideo(
                                                1120,
                                                630,
                                                streamConfig.getBitrate(),
                                                streamConfig.getFps()
                                        );//华为手机 直播模式设置1120*630
                                    } else {
                                        sender.configureVideo(
                                                streamConfig.getResolution().getWidth(),
                                                streamConfig.getResolution().getHeight(),
                                                streamConfig.getBitrate(),
                                                streamConfig.getFps()
                                        );
                                    }
                                    break;
                                }
                                case 1: {
                                    sender.configureVideo(
                                            360,
                                            640,
                                            streamConfig.getBitrate(),
                                            streamConfig.getFps()
                                    );//华为手机 直播模式设置360*640
                                    break;
                                }
                            }
                        }

                        // 流传输回调.
                        sender.setListener(streamListener);
                        // The sender is only created here, so LiveStartTask depends on the camera
                        // having opened at least once before connect runs its task.
                        PolyvRTMPView.super.setSender(sender);
                    }

                    // Open completion.
                    notifyOpenCamera();
                    // Listeners hear of the open and the prepared state only on the first open,
                    // even when the camera info was null and no sender was built.
                    notifyPrepared();
                }
            }

            @Override
            public void onError(int cameraError) {
                // Camera-side error codes are translated to the RTMP error range before reporting.
                notifyError(new ErrorCode(ErrorCode.toRtmpErrorCode(cameraError)));
            }

            @Override
            public void onCameraSwitched() {
                notifyCameraChange();
            }
        });


        //触摸屏----------
        gestureDetector = new GestureDetector(context, new FlingGestureListener());
        // Returning false lets the touch event continue to other handlers after the gesture
        // detector has seen it.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Configure packer.
        FlvPacker packer = new FlvPacker();
        // The packer gets the same audio bitrate and the same two trailing arguments as the
        // sender's audio setup.
        packer.configureAudio(
                streamConfig.getAudioBitrate(),
                16,
                false
        );
        super.setPacker(packer);

        // Start listening.
        super.setLivingStartListener(new LivingStart.Listener() {
            @Override
            public void onError(int error) {
                // A failed live start releases the base view and cancels both pending tasks before
                // the error is reported.
                release();
                notifyError(new ErrorCode(ErrorCode.toCameraErrorCode(error)));
            }

            @Override
            public void onStart() {
                setPlayerBufferingViewVisibility(View.GONE);
                notifyLivingStart();
                // If the push already fetched a session id, it is reported at once. Otherwise any
                // running session task is cancelled or awaited, and a new one is queued behind the
                // current push task.
                if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getSessionId())) {
                    notifySessionId(sessionInfo.getSessionId());
                } else {
                    cancelUrlTask();
                    if (taskExecutor != null) {
                        urlTask = taskExecutor.submit(new SessionUrlTask());
                    }
                }
            }
        });

        // Audio denoise listener.
        super.setOnAudioDenoiseListener(new AudioDenoiseListener() {
            @Override
            public byte[] denoise(byte[] data) {
                // The samples are copied first, so the buffer the caller passed in is not changed
                // by this method, and the processed copy is returned.
                int length = data.length;
                byte[] dat = new byte[length];
                System.arraycopy(data, 0, dat, 0, length);
                audioAec.AudioDeNose44KL(dat);
                return dat;
            }
        });

        // Pictures taken by the base view are sent on through this class's notifier. The public
        // setTakePictureListener override is empty and cannot replace this.
        super.setTakePictureListener(new TakePictureListener() {
            @Override
            public void onPicture(Bitmap pic) {
                notifyTakePicture(pic);
            }
        });
    }

    @Override
    public void startStreaming() {
        startLiving();
    }

    @Override
    public void stopStreaming() {
        super.stopStreaming();
    }

    @Override
    public boolean isStreaming() {
        // Reads camera state from the base class, because this class's getCameraData override
        // returns null.
        return super.getCameraData().state == CameraData.STATE_LIVING;
    }

    @Deprecated
    @Override
    public void setServerUrl(String urls) {
        switchCamera2();
    }

    @Deprecated
    @Override
    public void switchCamera2() {
        // Passes empty credentials with authType 1, which passes the credential check in
        // connectWithKeyAndPort. The push then runs only if a login session already exists or a
        // new login succeeds.
        connectWithKeyAndPort("", "", "", 1);
    }

    @Deprecated
    @Override
    public void connectWithKey(
            @NonNull final String channelId,
            @NonNull final String appId,
            @NonNull final String appSecret
    ) {
        connectWithKeyAndPort(channelId, appId, appSecret, 1);
    }

    @Deprecated
    @Override
    public void connectWithKeyAndPort(
            @NonNull final String channelId,
            @NonNull final String appId,
            @NonNull final String appSecret,
            final int authType
    ) {
        // Because && binds tighter than ||, only authType 2 needs all three credentials. For
        // example, authType 1 with empty strings proceeds, while authType 2 with an empty
        // appSecret reports 10017.
        if (authType != 2 || !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
            sessionInfo = null;
            setPlayerBufferingViewVisibility(View.VISIBLE);
            // Get stream.
            if (null == LoginManager.getSession()) {
                // When no session exists, a successful login re-submits using the app credentials
                // of the fresh session instead of those passed in, keeping the caller's channelId.
                LoginManager.login(new LoginListener() {
                    @Override
                    public void onLoginFailed(LoginResponse response) {
                        String msg = String.format("重新登陆失败，失败类型:%d，错误信息:%s", response.getCode(), response.getMessage());
                        Log.e(LOG_TAG, msg);
                        setPlayerBufferingViewVisibility(View.GONE);
                        notifyError(new ErrorCode(10016));
                    }

                    @Override
                    public void onLoginSuccess(String[] strings) {
                        submitLiveTask(channelId, LoginManager.getSession().getAppId(), LoginManager.getSession().getAppSecret(), authType);
                    }
                }, context);
            } else {
                // The caller's appId and appSecret are used here, and they are only needed for the
                // session-id request in authType 2.
                submitLiveTask(channelId, appId, appSecret, authType);
            }
        } else {
            notifyError(new ErrorCode(10017));
        }
    }

    @Override
    public void connect(@NonNull final String channelId) {
        connect(channelId, 1);
    }

    @Override
    public void connect(@NonNull final String channelId, final int authType) {
        // An empty channel id is rejected here with the same 10017 code used by
        // connectWithKeyAndPort.
        if (TextUtils.isEmpty(channelId)) {
            notifyError(new ErrorCode(10017));
            return;
        }

        String appId = "";
        String appSecret = "";
        // Credentials are taken from the current login session when one exists; otherwise empty
        // strings pass through, which only authType 2 rejects.
        StreamInfo session = LoginManager.getSession();
        if (session != null) {
            appId = session.getAppId();
            appSecret = session.getAppSecret();
        }
        connectWithKeyAndPort(channelId, appId, appSecret, authType);
    }

    private void submitLiveTask(final @NonNull String channelId, final @NonNull String appId, final @NonNull String appSecret, final int authType) {
        final StreamInfo session = LoginManager.getSession();

        // Checked again because a login callback or a prior pauseStreaming can leave no session.
        // Without one there is no RTMP url or stream id to push to.
        if (session == null) {
            setPlayerBufferingViewVisibility(View.GONE);
            notifyError(new ErrorCode(10015));
            return;
        }

        // Any earlier push task is stopped or awaited first, so at most one push task is pending
        // on the executor.
        cancelPushTask();
        pushTask = taskExecutor.submit(new LiveStartTask(channelId, appId, appSecret, authType, session));
    }

    /**
     * Cancels with interruption. If cancel reports failure, get() blocks until the task's outcome
     * is known, and any exception is ignored, so the caller waits for the task to finish.
     */
    private void cancelPushTask() {
        if (pushTask != null && !pushTask.isDone()) {
            if (!pushTask.cancel(true)) {
                try {
                    pushTask.get();
                } catch (Exception e) {
                }
            }
        }
    }

    private void cancelUrlTask() {
        if (urlTask != null && !urlTask.isDone()) {
            if (!urlTask.cancel(true)) {
                try {
                    urlTask.get();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
    }


    @Override
    public void startLiving() {
        super.startLiving();
    }

    @Deprecated
    @Override
    public void stopLiving() {
        // ToDo nothing
    }

    /**
     * Tears the view down fully: tasks are cancelled, streaming stops, listeners are cleared, the
     * executor is shut down, and the configs, sender and endpoint are nulled. initialize and
     * setResolution must run again before another connect.
     */
    @Override
    public void pauseStreaming() {
        release();
        stopStreaming();

        clearListeners();
        context = null;
        pushTask = null;
        urlTask = null;

        if (taskExecutor != null) {
            taskExecutor.shutdown();
            taskExecutor = null;
        }

        sessionInfo = null;
        streamConfig = null;
        bufferingView = null;
        videoConfig = null;
        gestureDetector = null;
        sender = null;

        // The noise processor is closed last, after streaming has stopped, so the denoise listener
        // should not be called on it afterwards.
        audioAec.ExitAudioDeNose();
    }

    @Override
    public void resumeStreaming() {
        resumeLiving();
    }

    @Override
    public void release() {
        // The base release runs first, then both pending tasks are cancelled or awaited, so no
        // task connects after release returns.
        super.release();

        cancelPushTask();
        cancelUrlTask();
    }

    @Override
    public void setClient(RtmpClient client) {
        // ToDo nothing
    }

    @Override
    public void setPlayerBufferingIndicator(final @NonNull View bufferingIndicator) {
        bufferingView = bufferingIndicator;
    }

    @Deprecated
    @Override
    public void setTakePictureListener(TakePictureListener takePictureListener) {
    }

    @Override
    public void setRenderScreenSize(int screenSize) {
        super.setAspectRatio(screenSize);
    }


    //滤镜------
    @Override
    public void setEffect(Effect effect) {
        super.setEffect(effect);

        // Records which kind of effect was applied so release2 knows which effect to switch to
        // next.
        if (effect instanceof SecondaryEffect) {
            isSecondaryEffect = true;
        } else {
            isSecondaryEffect = false;
        }
    }

    @Override
    public void release2() {
        // Switches to the other effect and flips the flag. Starting from a SecondaryEffect, one
        // call applies primaryEffect and the next applies secondaryEffect again.
        if (isSecondaryEffect) {
            super.setEffect(primaryEffect);
        } else {
            super.setEffect(secondaryEffect);
        }

        isSecondaryEffect = !isSecondaryEffect;
    }

    private void setPlayerBufferingViewVisibility(final int visibility) {
        if (bufferingView == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        // Posted so worker-thread callers can change the view safely. bufferingView is checked
        // again inside the runnable because pauseStreaming may null it before the post runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bufferingView != null) {
                    bufferingView.setVisibility(visibility);
                }
            }
        });
    }


    private @NonNull
    String fetchSessionId(
            final @NonNull String channelId,
            final @NonNull String appId,
            final @NonNull String appSecret,
            final @NonNull String streamId
    ) {
        // Any missing id or secret returns an empty string at once, with no request made.
        if (TextUtils.isEmpty(channelId) ||
                TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(appSecret) ||
                TextUtils.isEmpty(streamId)
        ) {
            return "";
        }

        // One host, taken from the notify.url system property or its built-in default, gets up to
        // 3 attempts, and the first non-empty answer wins. Three empty replies give an empty
        // string.
        int t = 3;
        final ArrayList<String> hosts = new ArrayList<>(1);
        hosts.add(System.getProperty("notify.url", "https://live.vendor.example/api/v2/sdk_notify.json"));

        String sessionId = "";
        for (String host : hosts) {
            for (int i = 0; i < t; ++i) {
                sessionId = requestSessionId(host, channelId, appId, appSecret, streamId);
                if (!TextUtils.isEmpty(sessionId)) {
                    return sessionId;
                }
            }
        }

        return "";
    }

    private @NonNull
    String requestSessionId(
            final @NonNull String host,
            final @NonNull String channelId,
            final @NonNull String appId,
            final @NonNull String appSecret,
            final String streamId
    ) {
        Random random = new Random();
        long timestamp = System.currentTimeMillis();
        // Combines a remainder of the random draw modulo 1000 with the timestamp times 1000. For
        // example, timestamp 5 and draw 1234 give (1234 + 1000) % 1000 + 5000 = 5234, which is
        // sent in base 36 as the sessionId parameter.
        long rnd64 = (random.nextInt(Integer.MAX_VALUE) + 1000) % 1000 + timestamp * 1000;

        StringBuilder builder = new StringBuilder();
        // The sign parameter hashes the app secret wrapped around the channel id and timestamp,
        // and the same timestamp is also sent, so both sides can sign the same input.
        builder.append(host)
                .append("?")
                .append("number=").append(channelId)
                .append("&").append("stream=").append(streamId)
                .append("&").append("timestamp=").append(timestamp)
                .append("&").append("sign=").append(HashUtils.sha256(appSecret + channelId + timestamp + appSecret))
                .append("&").append("logoPc=alone")
                .append("&").append("sessionId=").append(Long.toString(rnd64, 36))
                .append("&").append("appId=").append(appId);

        String requestUrl = builder.toString();
        // Uses 5000 ms timeouts. The reply is stripped of newlines and tabs before checking, so a
        // body of "0\n" becomes "0".
        String response = CodecUtils.httpGet(requestUrl, 5000, 5000, null, null);
        if (!TextUtils.isEmpty(response)) {
            response = response.replace("\n", "");
            response = response.replace("\t", "");
        }

        // A reply of exactly "0" counts as no session id, which makes fetchSessionId try again.
        if ("0".equals(response)) {
            response = "";
        }

        return response;
    }

    private class SessionUrlTask implements Runnable {
        @Override
        public void run() {
            // sessionInfo is checked again after the network call because pauseStreaming or a new
            // connect on another thread may have cleared it meanwhile.
            if (sessionInfo != null) {
                String sessionId = fetchSessionId(
                        sessionInfo.getChannelId(),
                        sessionInfo.getAppId(),
                        sessionInfo.getAppSecret(),
                        sessionInfo.getStreamId()
                );

                if (TextUtils.isEmpty(sessionId)) {
                    notifySessionIdReady();
                } else if (sessionInfo != null) {
                    sessionInfo.setSessionId(sessionId);
                    notifySessionId(sessionId);
                }
            }
        }
    }

    private class LiveStartTask implements Runnable {
        private final String channelId;

        private final String appId;

        private final String appSecret;

        private final int authType;

        private final StreamInfo session;


        private LiveStartTask(
                final @NonNull String channelId,
                final @NonNull String appId,
                final @NonNull String appSecret,
                final int authType,
                final @NonNull StreamInfo session
        ) {
            this.channelId = channelId;
            this.appId = appId;
            this.appSecret = appSecret;
            this.authType = authType;
            this.session = session;
        }


        @Override
        public void run() {
            // The endpoint is published before any network call, so onStart and SessionUrlTask can
            // see the channel and stream while this task is still running.
            sessionInfo = new Endpoint(
                    channelId,
                    appId,
                    appSecret,
                    session.getStreamId()
            );

            String sessionId = "";
            // For authType 2 the push is aborted when no session id can be fetched: the indicator
            // is hidden, the session-ready notice is sent, and the sender is never connected.
            if (authType == 2) {
                sessionId = fetchSessionId(
                        channelId,
                        appId,
                        appSecret,
                        session.getStreamId()
                );

                if (TextUtils.isEmpty(sessionId)) {
                    setPlayerBufferingViewVisibility(View.GONE);
                    notifySessionIdReady();
                    return;
                } else {
                    sessionInfo.setSessionId(sessionId);
                }
            }

            String connectUrl = session.getRtmpUrl() + session.getStreamId();
            if (!session.isNgbEnabled()) {

                if (session.isUrlProtected()) {
                    sender.connect(String.format("%s%s", connectUrl, session.getSuffix()));
                    sender.start();
                } else {
                    sender.connect(connectUrl);
                    sender.start();
                }
                isPublishing = true;
            } else {

                String ngbUrl = "";
                // When NGB is enabled, the edge lookup is tried up to 3 times and the first
                // non-empty url is used. If all three fail, error 10003 is reported and no
                // connection is made.
                for (int t = 0; t < 3; ++t) {
                    ngbUrl = fetchNgbUrl(connectUrl);
                    if (!TextUtils.isEmpty(ngbUrl)) {
                        break;
                    }
                }

                if (TextUtils.isEmpty(ngbUrl)) {
                    setPlayerBufferingViewVisibility(View.GONE);
                    notifyError(new ErrorCode(10003));
                } else {
                    sender.connect(ngbUrl);
                    sender.start();
                    isPublishing = true;

                    Log.d(LOG_TAG, String.format("NGB url=%s", ngbUrl));
                }
            }
        }

        private String fetchNgbUrl(String url) {
            ReadableByteChannel src = null;
            WritableByteChannel dst = null;
            InputStream stream = null;
            ByteArrayOutputStream arrayStream = null;
            HttpURLConnection connection = null;

            try {
                // Create connection.
                String prefix = System.getProperty("ngb.url", "http://sdkoptedge.chinanetcenter.com");
                // The host comes from the ngb.url system property or a built-in default. The real
                // push url goes in the WS_URL header, along with a limit of one returned address
                // and a type value of 3.
                String limit = "1";
                connection = (HttpURLConnection)
                        new URL(prefix)
                                .openConnection();

                connection.setRequestProperty("WS_URL", url);
                connection.setRequestProperty("WS_RETIP_NUM", limit);
                connection.setRequestProperty("WS_URL_TYPE", "3");

                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);

                connection.connect();

                // Response
                int code = connection.getResponseCode();
                // Only an HTTP 200 reply is read; any other code is logged and falls through to
                // the empty-string return.
                if (HttpURLConnection.HTTP_OK == code) {
                    stream = connection.getInputStream();
                    src = Channels.newChannel(stream);
                    arrayStream = new ByteArrayOutputStream();
                    dst = Channels.newChannel(arrayStream);

                    // Copies the body in 1 KB chunks. flip prepares each chunk for writing and
                    // clear resets the buffer for the next read, until read returns -1 at end of
                    // stream.
                    ByteBuffer buf = ByteBuffer.allocate(1024);
                    while (src.read(buf) != -1) {
                        buf.flip();
                        dst.write(buf);
                        buf.clear();
                    }
                    buf.clear();

                    // The body decoded as text, with newlines and tabs removed, becomes the url
                    // handed to the sender.
                    url = arrayStream.toString();
                    url = url.replace("\n", "");
                    url = url.replace("\t", "");

                    return url;
                } else {
                    Log.e(LOG_TAG, "get ngb push url response code = " + code);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, CodecUtils.formatException(e, -1));
            } finally {
                // Each resource is closed on its own, and close errors are only logged, so one
                // failure does not stop the rest or change the returned value.
                if (dst != null) {
                    try {
                        dst.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, CodecUtils.formatException(e, -1));
                    }
                }
                if (arrayStream != null) {
                    try {
                        arrayStream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, CodecUtils.formatException(e, -1));
                    }
                }
                if (src != null) {
                    try {
                        src.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, CodecUtils.formatException(e, -1));
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, CodecUtils.formatException(e, -1));
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return "";
        }
    }

    @Override
    protected void notifyError(ErrorCode errorCode) {
        // Every error report also hides the buffering indicator, including the login and hardware
        // failures.
        super.notifyError(errorCode);
        setPlayerBufferingViewVisibility(View.GONE);
    }

    private RtmpSender sender;
    private VideoConfig videoConfig;
    private int currentBps;
    private boolean isPublishing;
    /**
     * Receives the sender's callbacks. It adapts the encoder bitrate in fixed steps within the
     * bounds of the video config, or of the profile when no video config exists.
     */
    private RtmpSender.Listener streamListener = new RtmpSender.Listener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onConnected() {
            // The starting point for adaptation is read once per connection from videoConfig,
            // falling back to the profile.
            currentBps = currentBitrate();
        }

        @Override
        public void onConnectFail() {
            setPlayerBufferingViewVisibility(View.GONE);
            Log.e(LOG_TAG, "fail to live");
            // A connection failure releases the base view and cancels both tasks. A publish
            // failure, handled below, only clears the publishing flag.
            release();
            isPublishing = false;
            notifyDisconnection();
        }

        @Override
        public void onPublishFail() {
            setPlayerBufferingViewVisibility(View.GONE);
            Log.e(LOG_TAG, "fail to publish stream");
            isPublishing = false;
            notifyPublishFail();
        }

        @Override
        public void onBitrateUp() {
            // 提升码率.
            if (currentBps + 50 <= maxBitrate()) {
                RtmpLog.d(LOG_TAG, "BPS_CHANGE good up 50");

                // Steps up by 50 only while the result stays at or under the maximum, so with
                // current 600 and max 800 it moves to 650. currentBps changes only if the base
                // view accepts the new rate.
                int newBps = currentBps + 50;
                if (PolyvRTMPView.super.setBitrate(newBps)) {
                    currentBps = newBps;
                }
            } else {
                RtmpLog.d(LOG_TAG, "BPS_CHANGE good good good");
            }
            RtmpLog.d(LOG_TAG, "Current Bps: " + currentBps);
        }

        @Override
        public void onBitrateDown() {
            // Steps down by 100 only while the result stays at or above the minimum, so with
            // current 400 and min 300 it moves to 300, and at 350 it stays put.
            if (currentBps - 100 >= minBitrate()) {
                RtmpLog.d(LOG_TAG, "BPS_CHANGE bad down 100");
                int newBps = currentBps - 100;

                if (PolyvRTMPView.super.setBitrate(newBps)) {
                    currentBps = newBps;
                }
            } else {
                RtmpLog.d(LOG_TAG, "BPS_CHANGE bad down 100");
            }
            RtmpLog.d(LOG_TAG, "Current Bps: " + currentBps);
        }

        private int currentBitrate() {

            // A videoConfig from the first camera open takes priority. Before that, the profile is
            // used, and with neither the value is 0.
            if (videoConfig != null) {
                return videoConfig.bitrate;
            } else if (streamConfig != null) {
                return streamConfig.getBitrate();
            }

            return 0;
        }

        private int maxBitrate() {

            if (videoConfig != null) {
                return videoConfig.maxBitrate;
            } else if (streamConfig != null) {
                return streamConfig.getMaxBitrate();
            }

            return 0;
        }

        private int minBitrate() {

            if (videoConfig != null) {
                return videoConfig.minBitrate;
            } else if (streamConfig != null) {
                return streamConfig.getMinBitrate();
            }

            return 0;
        }
    };

    public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A swipe counts as horizontal when either start-to-end distance along x exceeds 100
            // pixels and the x speed exceeds 200.
            if ((e1.getX() - e2.getX() > 100) && Math.abs(velocityX) > 200
                    || (e2.getX() - e1.getX() > 100) && Math.abs(velocityX) > 200) {
                // Horizontal swipes are detected but not acted upon.
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private GestureDetector gestureDetector;

    //下面的方法已经废弃
    @Deprecated
    @Override
    public void setLivingStartListener(LivingStart.Listener livingStartListener) {
    }

    /**
     * These public overrides are empty so that outside callers cannot replace the packer, sender,
     * configs or listeners that this class installs through super in setResolution.
     */
    @Deprecated
    @Override
    public void setPacker(Packer packer) {
    }

    @Deprecated
    @Override
    public void setSender(Sender sender) {
    }

    @Deprecated
    @Override
    public void setVideoConfiguration(VideoConfig videoConfig) {
    }

    @Deprecated
    @Override
    public void setCameraConfiguration(CameraConfig cameraConfig) {
    }

    @Deprecated
    @Override
    public void setAudioConfiguration(AudioConfig audioConfig) {
    }

    @Deprecated
    @Override
    public void setCameraOpenListener(CameraOpenListener cameraOpenListener) {
    }

    @Deprecated
    @Override
    public void setOnAudioDenoiseListener(AudioDenoiseListener audioDenoiseListener) {
    }

    @Deprecated
    @Override
    public CameraData getCameraData() {
        // Returns null to callers of this class, while this class itself reads camera state
        // through super.getCameraData.
        return null;
    }

}
