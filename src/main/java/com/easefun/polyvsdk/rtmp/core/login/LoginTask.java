/*
 * Logs a teacher in and turns the server's reply into publishing details, run as a Runnable. run
 * checks the credentials, then requestLogin signs them and posts them through postForm, trying up
 * to three times until a reply parses as JSON. run then checks the status and scene fields, picks
 * a push URL from one of three reply layouts, splits it into host and app, and reports to the
 * listener. When a listener is set, each path through run ends in exactly one onResult call: a
 * StreamInfo on success, or a LoginResponse carrying a numeric code.
 */
package com.easefun.polyvsdk.rtmp.core.login;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.easefun.polyvsdk.rtmp.core.util.CodecUtils;
import com.easefun.polyvsdk.rtmp.core.info.StreamInfo;

/**
 * 老师主播登陆直播类
 */
class LoginTask implements Runnable {
	private static final String TAG = LoginTask.class.getSimpleName();
	/**
	 * Both are fixed when the task is built, so one task always sends the same credentials on
	 * every attempt.
	 */
	private final String account, password;
	/**
	 * May be null, and then every outcome is dropped without notice.
	 */
	private final LoginListener listener;

	LoginTask(String account, String password, LoginListener listener) {
		this.account = account;
		this.password = password;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(account)) {
			notifyError(5);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			notifyError(6);
			return;
		}
		// No error list is passed, so the messages collected in requestLogin and postForm are not
		// kept here.
		JSONObject object = requestLogin(account, password, null);
		// Null means none of the three attempts gave a non-empty body that parsed as JSON.
		if (object == null) {
			notifyError(8);
			return;
		}
		String status = object.optString("status", "");
		if (TextUtils.isEmpty(status)) {
			notifyError(1);
			return;
		}
		// An "error" status forwards the server's own msg text with code 2, rather than using a
		// fixed code.
		if ("error".equals(status)) {
			if (listener != null) {
				LoginResponse response = new LoginResponse(2);
				response.setMessage(object.optString("msg", ""));
				listener.onResult(response);
			}
			return;
		}
		if (!"ok".equals(status)) {
			notifyError(4);
			return;
		}
		// A reply with no liveScene field counts as "alone" and is accepted.
		String liveScene = object.optString("liveScene", "alone");
		if (!"alone".equals(liveScene) && !"topclass".equals(liveScene)) {
			if (listener != null) {
				LoginResponse response = new LoginResponse(9);
				response.setMessage("请使用普通直播场景频道登录");
				listener.onResult(response);
			}
			return;
		}
		String url = "";
		String streamId = object.optString("stream", "");
		String urlProtectedFlag = object.optString("isUrlProtected", "NO");
		boolean ngbEnabled = true, urlProtected = false;
		String backUrl = "", suffix = "";
		// The NGB layout wins over URL protection when both flags are "Y". Only this branch keeps
		// a backup URL, and only the protected branch keeps a suffix.
		if ("Y".equals(object.optString("isNgbEnabled", "NO"))) {
			url = object.optString("ngbUrl", "");
			backUrl = object.optString("bakUrl", "");
		} else if ("Y".equals(urlProtectedFlag)) {
			url = object.optString("bakUrl", "");
			urlProtected = true;
			suffix = object.optString("suffix", "");
			ngbEnabled = false;
		} else {
			url = object.optString("url", "");
			ngbEnabled = false;
		}
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(streamId)) {
			notifyError(4);
			return;
		}
		String host, app;
		try {
			// the full url is kept for the stream info, only the part after the scheme is split
			String path = url;
			if (path.contains("rtmp://")) {
				path = path.substring("rtmp://".length());
			}
			host = path.substring(0, path.indexOf("/"));
			app = path.substring(path.indexOf("/") + 1, path.lastIndexOf("/"));
		} catch (Exception e) {
			Log.e(TAG, CodecUtils.formatException(e, -1));
			notifyError(4);
			return;
		}
		StreamInfo liveInfo = new StreamInfo(url, host, app, streamId, ngbEnabled, backUrl);
		liveInfo.setSuffix(suffix);
		liveInfo.setUrlProtected(urlProtected);

		// optString with no fallback gives an empty string for absent fields, never null.
		liveInfo.setPreview(object.optString("preview"));
		liveInfo.setNickname(object.optString("nickname"));
		liveInfo.setAvatar(object.optString("avatar"));
		liveInfo.setAppId(object.optString("appId"));
		liveInfo.setAppSecret(object.optString("appSecret"));
		liveInfo.setMaxRate(object.optString("maxRate"));
		notifySuccess(liveInfo);
	}

	private JSONObject requestLogin(String account, String password, ArrayList<String> errors) {
		StringBuilder sb = new StringBuilder();
		JSONObject object = null;
		// A fresh timestamp and signature are built on each attempt, so a retry never resends an
		// old timestamp.
		for (int i = 0; i < 3; ++i) {
			long time = System.currentTimeMillis();
			String passwd = CodecUtils.digest(password);
			// The signature hashes a fixed prefix joined with the account, the already-hashed
			// password and the timestamp. The plain password never enters the form.
			String sign = CodecUtils.digest(String.format("api.example%s%s%s", account, passwd, time));
			// The builder is reused across attempts, so it is emptied before each new form body.
			sb.delete(0, sb.length());
			sb.append("number=").append(account)
					.append("&account=").append(account)
					.append("&passwd=").append(passwd)
					.append("&sign=").append(sign)
					.append("&timestamp=").append(time);
			String json = postForm(sb.toString(), errors);
			// An empty body, from a failed or non-200 request, skips parsing and moves on to the
			// next attempt.
			if (!TextUtils.isEmpty(json)) {
				try {
					object = new JSONObject(json);
				} catch (JSONException e) {
					if (errors != null)
						errors.add(CodecUtils.formatException(e));
				}
				if (object != null) {
					break;
				}
			}
		}
		return object;
	}

	private String postForm(String content, ArrayList<String> errors) {
		String result = "";
		OutputStreamWriter writer = null;
		WritableByteChannel bc = null;
		ByteArrayOutputStream os = null;
		ReadableByteChannel rc = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// The endpoint can be replaced through the login.url system property. The timeouts
			// below cap the connect and the read at ten seconds each per attempt.
			conn = (HttpURLConnection) new URL(System.getProperty("login.url", "https://api.example/api/v2/teacher_login.json")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			writer.write(content);
			writer.flush();
			int code = conn.getResponseCode();
			// Any status other than 200 leaves result empty, which requestLogin treats as a failed
			// attempt.
			if (code == 200) {
				is = conn.getInputStream();
				rc = Channels.newChannel(is);
				os = new ByteArrayOutputStream();
				bc = Channels.newChannel(os);
				ByteBuffer bb = ByteBuffer.allocate(1024);
				// flip makes the bytes just read readable for the write, and clear resets the
				// buffer for the next read, 1024 bytes at a time until end of stream.
				while (rc.read(bb) != -1) {
					bb.flip();
					bc.write(bb);
					bb.clear();
				}
				bb.clear();
				result = new String(os.toByteArray(), "UTF-8");
			} else {
				if (errors != null)
					errors.add("response code error " + code);
				Log.d(TAG, String.valueOf(code));
			}
		} catch (Exception e) {
			Log.e(TAG, CodecUtils.formatException(e, -1));
			if (errors != null)
				errors.add(CodecUtils.formatException(e));
		} finally {
			// Each resource is closed in its own try, so one failed close does not stop the rest
			// from closing. The connection is released last.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, CodecUtils.formatException(e, -1));
				}
			}
			if (bc != null) {
				try {
					bc.close();
				} catch (IOException e) {
					Log.e(TAG, CodecUtils.formatException(e, -1));
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.e(TAG, CodecUtils.formatException(e, -1));
				}
			}
			if (rc != null) {
				try {
					rc.close();
				} catch (IOException e) {
					Log.e(TAG, CodecUtils.formatException(e, -1));
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, CodecUtils.formatException(e, -1));
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private void notifyError(int code) {
		if (listener != null)
			listener.onResult(new LoginResponse(code));
	}

	private void notifySuccess(StreamInfo info) {
		if (listener != null)
			listener.onResult(info);
	}
}
