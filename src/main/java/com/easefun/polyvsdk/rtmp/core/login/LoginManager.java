/*
 * Runs logins one at a time on a single background thread and remembers the last account and
 * password, so the one-argument login retries with them. A wrapping listener stores each
 * successful StreamInfo in the volatile session before passing it on, forwards failures, and
 * accepts a null caller listener.
 */
package com.easefun.polyvsdk.rtmp.core.login;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.easefun.polyvsdk.rtmp.core.info.StreamInfo;

/**
 * 老师登陆管理：在后台线程登陆，保存登陆信息
 */
public class LoginManager {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static String account, password;
	private static volatile StreamInfo session;

	/**
	 * @return 最近一次登陆成功的直播信息，未登陆时为null
	 */
	public static StreamInfo getSession() {
		return session;
	}

	/**
	 * 登陆，结果在后台线程回调
	 */
	public static void login(String account, String password, LoginListener listener, Context context) {
		LoginManager.account = account;
		LoginManager.password = password;
		login(listener, context);
	}

	/**
	 * 用保存的账号和密码重新登陆
	 */
	public static void login(final LoginListener listener, Context context) {
		executor.execute(new LoginTask(account, password, new LoginListener() {
			@Override
			public void onLoginFailed(LoginResponse response) {
				if (listener != null)
					listener.onResult(response);
			}

			@Override
			public void onLoginSuccess(String[] urls) {
			}

			@Override
			void onResult(StreamInfo info) {
				session = info;
				if (listener != null)
					listener.onResult(info);
			}
		}));
	}
}
