package com.easefun.polyvrtmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import com.easefun.polyvsdk.rtmp.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The app's start on this machine: LiveActivity run under Robolectric, its host here, against the
 * stand-in server, on a device given a camera and the H.264 and AAC encoders. It prints what the
 * app reports, then saves a screenshot of the window as target/live.png (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Starts the stand-in server, points the SDK's addresses at it, and makes a device with a
     * camera and the encoders the stream needs.
     */
    public static StandInServer startStandIn() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/standin-server.json"), 0, 0);
        server.start();
        for (Map.Entry<String, String> address : server.addresses().entrySet()) {
            System.setProperty(address.getKey(), address.getValue());
        }
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        for (String type : new String[]{"video/avc", "audio/mp4a-latm"}) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, type);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName("encoder." + type).setIsEncoder(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(format).setIsEncoder(true)
                            .setColorFormats(type.startsWith("video") ? new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface} : null).build())
                    .build());
        }
        return server;
    }

    /**
     * Starts LiveActivity as the launcher does, with the account and password.
     */
    public static ActivityController<LiveActivity> launch(String account, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra(LiveActivity.EXTRA_ACCOUNT, account)
                .putExtra(LiveActivity.EXTRA_PASSWORD, password);
        return Robolectric.buildActivity(LiveActivity.class, intent).setup();
    }

    @Test
    public void start() throws Exception {
        StandInServer server = startStandIn();
        ActivityController<LiveActivity> controller = launch(System.getProperty("account", "100001"),
                System.getProperty("password", "teacher1"));
        // the app's main thread, run for a while; each report printed as it comes
        int printed = 0;
        for (long end = System.currentTimeMillis() + Long.getLong("millis", 5000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("LiveActivity");
            for (; printed < reports.size(); printed++) {
                System.out.println("app: " + reports.get(printed).msg);
            }
            Thread.sleep(20);
        }

        View window = controller.get().getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        FileOutputStream out = new FileOutputStream("target/live.png");
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/live.png");

        controller.pause().stop().destroy();
        server.stop();
    }
}
