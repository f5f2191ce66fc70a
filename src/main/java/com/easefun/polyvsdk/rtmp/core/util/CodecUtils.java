/*
 * Static helpers for the streaming code: an MD5 digest delegated to HashUtil, stack-trace text
 * optionally cut to a line count, a check that the device offers both an H.264 and an AAC encoder,
 * and a blocking HTTP GET. The GET reports every failure as an empty string plus an optional note.
 * None of the helpers keep state between calls.
 */
package com.easefun.polyvsdk.rtmp.core.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import com.easefun.polyvsdk.rtmp.core.api.http.HashUtil;

/**
 * 编码、签名、异常文本和简单请求的工具
 */
public class CodecUtils {

    /**
     * @return 32位小写的MD5
     */
    public static String digest(String text) {
        return HashUtil.md5Hex(text);
    }

    public static String formatException(Throwable e) {
        return formatException(e, -1);
    }

    /**
     * @param maxLines 最多保留的行数，-1表示全部
     */
    public static String formatException(Throwable e, int maxLines) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String text = writer.toString();
        if (maxLines < 0) {
            return text;
        }
        // end moves past one newline per kept line. E.g. maxLines 2 on "a\nb\nc" ends at 4 and
        // returns "a\nb\n"; maxLines 0 returns "", and asking for more lines than exist returns
        // the whole text.
        int end = 0;
        for (int i = 0; i < maxLines && end < text.length(); i++) {
            int next = text.indexOf('\n', end);
            end = next < 0 ? text.length() : next + 1;
        }
        return text.substring(0, end);
    }

    /**
     * 设备是否有推流需要的H.264和AAC编码器
     */
    public static boolean checkSupport(Context context) {
        boolean avc = false, aac = false;
        // Only encoders count, and the flags are ORed across all of them, so the two formats may
        // come from different codecs.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                avc |= "video/avc".equalsIgnoreCase(type);
                aac |= "audio/mp4a-latm".equalsIgnoreCase(type);
            }
        }
        return avc && aac;
    }

    /**
     * GET请求
     *
     * @param headers 附加的请求头，可为null
     * @param errors  失败时记录原因，可为null
     * @return 返回的内容，失败时返回""
     */
    public static String httpGet(String url, int connectTimeout, int readTimeout,
                                 Map<String, String> headers, List<String> errors) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // getResponseCode sends the request; any status other than 200, including other 2xx
            // codes, is treated as a failure.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                if (errors != null)
                    errors.add("response code error " + code);
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Buffers the whole body in memory in 1 KB reads, then decodes it as UTF-8 whatever
            // charset the server declares.
            for (int n; (n = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
            is.close();
            return new String(os.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // Any exception, including timeouts and malformed URLs, is recorded with its full
            // stack trace.
            if (errors != null)
                errors.add(formatException(e));
            return "";
        } finally {
            // Runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
