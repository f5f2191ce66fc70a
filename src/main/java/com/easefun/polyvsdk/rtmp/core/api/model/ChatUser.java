/*
 * Immutable holder for one online chat user's id, fixed at construction.
 */
package com.easefun.polyvsdk.rtmp.core.api.model;

/**
 * 聊天室的一个在线用户
 */
public class ChatUser {

	private final String userId;

	public ChatUser(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
