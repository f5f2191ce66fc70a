package com.easefun.polyvsdk.rtmp.core.login;

import com.easefun.polyvsdk.rtmp.core.info.StreamInfo;

/**
 * 登陆结果回调
 */
public abstract class LoginListener {

	/**
	 * @param response 失败类型及错误信息
	 */
	public abstract void onLoginFailed(LoginResponse response);

	/**
	 * @param urls 登陆返回的地址，依次为预览、昵称、头像
	 */
	public abstract void onLoginSuccess(String[] urls);

	/**
	 * LoginTask reports through these two.
	 */
	void onResult(LoginResponse response) {
		onLoginFailed(response);
	}

	void onResult(StreamInfo info) {
		onLoginSuccess(info.getUrls());
	}
}
