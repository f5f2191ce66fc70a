/*
 * Posts a signed form that sets how a live channel is watched (open, password or paid) and reports
 * success through a callback. The body is built on the caller's thread and then sent on a
 * single-thread executor. Requests therefore go out one at a time in order, and the callback runs
 * on that worker thread.
 */
package com.easefun.polyvsdk.rtmp.core.api;

import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.easefun.polyvsdk.rtmp.core.api.callback.ChannelSettingCallback;
import com.easefun.polyvsdk.rtmp.core.api.http.HashUtil;
import com.easefun.polyvsdk.rtmp.core.api.http.HttpRequest;

/**
 * 直播管理api，修改直播间的观看方式，密码或付费
 * 
 */
public class ChannelSettingApi {
	/**
	 * 不需要设置任何信息
	 */
	public static final String AUTH_TYPE_NONE = "none";
	/**
	 * 设置密码时需要传入此值
	 */
	public static final String AUTH_TYPE_CODE = "code";
	/**
	 * 需要收费时需要传入此值
	 */
	public static final String AUTH_TYPE_PAY = "pay";

	private static final String SIGN_SALT = "YOUR_SIGN_SALT";//MD5签名用的盐
	private String baseUrl = System.getProperty("channel.setting.url", "http://live-api.example/v1/channelSetting/");//接口请求的baseUrl

	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * 设置直播间的观看方式
	 * @param channelId 频道号
	 * @param authType 设置类型
	 * @param authCode 密码，不为空时才会提交
	 * @param price 收费金额，大于0时生效
	 * @param callback 回调
	 */
	public void setChannelSetting(final String channelId, final String authType, final String authCode , final double price, final ChannelSettingCallback callback) {
		final String url = baseUrl + channelId;
		final StringBuilder params = new StringBuilder();
		params.append("authType=");
		params.append(authType);
		params.append("&ptime=");
		params.append(System.currentTimeMillis());
		// Only authCode is URI-encoded, while authType goes in raw. A null or empty code is left
		// out of the body.
		if(!TextUtils.isEmpty(authCode)) {
			params.append("&authCode=");
			params.append(Uri.encode(authCode));
		}
		// Zero or negative prices are dropped. A positive double is written by Double.toString, so
		// 10 becomes 10.0.
		if(price > 0) {
			params.append("&price=");
			params.append(price);
		}
		// The sign is the uppercased hex MD5 of the salt, authType, channelId and the salt again.
		// ptime, authCode and price are not part of it.
		String md5Str = HashUtil.md5Hex(SIGN_SALT+"authType="+authType+"channelId="+channelId+SIGN_SALT).toUpperCase();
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
