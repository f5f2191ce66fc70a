/*
 * Renames a live channel with a signed POST and reports the outcome to a callback. The request
 * runs on a single-thread executor, so calls go out in submission order and the callback fires on
 * that worker thread.
 */
package com.easefun.polyvsdk.rtmp.core.api;

import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.easefun.polyvsdk.rtmp.core.api.callback.ChannelUpdateCallback;
import com.easefun.polyvsdk.rtmp.core.api.http.HashUtil;
import com.easefun.polyvsdk.rtmp.core.api.http.HttpRequest;

/**
 * 直播管理api，修改直播间的参数，修改直播间的名字
 * 
 */
public class ChannelUpdater {


	private static final String SIGN_SALT = "YOUR_SIGN_SALT";//MD5签名用的盐
	private String baseUrl = System.getProperty("channel.update.url", "http://live-api.example/v1/channels/");//接口请求的baseUrl
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * 修改直播间名字
	 * @param channelId 频道号
	 * @param channelName 新的频道名
	 */
	public void updateName(final String channelId, final String channelName, final ChannelUpdateCallback callback) {
		final String url = baseUrl + channelId + "/update";
		final StringBuilder params = new StringBuilder();
		// The sign is built from the raw channel name, while the body sends the name URI-encoded.
		// ptime is not signed.
		String md5Str = HashUtil.md5Hex(SIGN_SALT+"channelId="+channelId+"name="+channelName+SIGN_SALT).toUpperCase();
		params.append("ptime=");
		params.append(System.currentTimeMillis());
		params.append("&name=");
		params.append(Uri.encode(channelName));
		params.append("&sign=");
		params.append(md5Str);
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				//创建并调用一个post请求
				HttpRequest request = HttpRequest.create(url, "POST", 1, false, false);
				String result = request.executeWithBody(params.toString());
				if (callback != null) {
					try {
						//接口返回的结果是一个json对象，我们只需要获取status字段拿到请求成功或者失败就可以了
						JSONObject json = new JSONObject(result);
						// optString returns an empty string when status is missing, so any reply
						// without status success counts as failure.
						if (json.optString("status").equals("success")) {
							callback.onResult(true);
						} else {
							//接口返回失败
							callback.onResult(false);
						}
					} catch (JSONException e) {
						//解析json异常
						callback.onResult(false);
					}
				}
			}
		});
	}
}
