/*
 * Defines the public error codes 10001 to 10017 and maps the raw codes of the streaming and camera
 * layers onto them. An ErrorCode instance wraps one int and is what notifyError passes to
 * OnErrorListener. The constructor accepts any int, not only these constants.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 错误码
 *
 */
public class ErrorCode {
    /**
     * The values run in sequence from 10001. So each is unique and none collides with the raw
     * values 1 to 8 that the translators accept.
     */
    public static final int ERROR_RTMP_CONNECT = 10001;
    public static final int ERROR_RTMP_CLOSED = 10002;
    public static final int ERROR_RTMP_TIMEOUT = 10003;
    public static final int ERROR_NETWORK = 10004;
    public static final int ERROR_ENCODE = 10005;
    public static final int ERROR_UNKNOWN = 10006;

    public static final int ERROR_CAMERA_START = 10007;
    public static final int ERROR_CAMERA_FAIL = 10008;
    public static final int ERROR_CAMERA_DISCONNECT = 10009;

    public static final int ERROR_MIC = 10010;
    public static final int ERROR_AUDIO = 10011;
    public static final int ERROR_VIDEO = 10012;
    public static final int ERROR_PREVIEW = 10013;
    public static final int ERROR_ENCODER = 10014;
    public static final int ERROR_SURFACE = 10015;

    public static final int ERROR_RESOURCE = 10016;

    public static final int ERROR_PERMISSION = 10017;


    private final int code;

    public ErrorCode(int code) {
        this.code = code;
    }

    // 将推流模块的原始错误码转换为对外错误码
    static int toRtmpErrorCode(int originError) {
        // For example, raw 1 returns ERROR_NETWORK (10004) and raw 2 returns ERROR_RTMP_CONNECT
        // (10001). Any value without a case, such as 0 or a negative number, returns ERROR_UNKNOWN
        // (10006).
        switch (originError) {
            case 1:
                return ERROR_NETWORK;
            case 2:
                return ERROR_RTMP_CONNECT;
            case 3:
                return ERROR_ENCODE;
            default:
                return ERROR_UNKNOWN;
        }
    }

    // 将摄像头模块的原始错误码转换为对外错误码
    static int toCameraErrorCode(int originError) {
        // A raw value without a case, such as 0, becomes ERROR_UNKNOWN. ERROR_RESOURCE,
        // ERROR_SURFACE and ERROR_PERMISSION are never produced here.
        switch (originError) {
            case 1:
                return ERROR_CAMERA_START;
            case 2:
                return ERROR_CAMERA_FAIL;
            case 3:
                return ERROR_CAMERA_DISCONNECT;
            case 4:
                return ERROR_MIC;
            case 6:
                return ERROR_VIDEO;
            case 7:
                return ERROR_PREVIEW;
            case 8:
                return ERROR_ENCODER;
            // Case order has no effect in a switch. Raw 5 still gives ERROR_AUDIO (10011), so each
            // raw n from 1 to 8 maps to 10006 + n; for example, 7 gives 10013, ERROR_PREVIEW.
            case 5:
                return ERROR_AUDIO;
            default:
                return ERROR_UNKNOWN;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * SOURCE retention keeps this annotation out of compiled classes. It declares no members, so
     * it only marks code for readers and tools and does not restrict values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCodeDef {
    }
}
