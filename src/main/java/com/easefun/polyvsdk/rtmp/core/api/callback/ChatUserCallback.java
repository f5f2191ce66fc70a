package com.easefun.polyvsdk.rtmp.core.api.callback;

import com.easefun.polyvsdk.rtmp.core.api.model.ChatUserListResponse;

/**
 * 在线用户轮询的回调
 */
public interface ChatUserCallback {
	/**
	 * @param response 本次请求返回的在线用户列表
	 * @param userCount 轮询开始以来参与过的不同用户数
	 */
	void onResult(ChatUserListResponse response, int userCount);
}
