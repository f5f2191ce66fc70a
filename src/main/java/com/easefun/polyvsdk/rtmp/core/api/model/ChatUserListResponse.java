/*
 * Parses an online-user list reply by reading its "users" array and wrapping each entry's "userId"
 * in a ChatUser, keeping array order. A missing "users" key or an entry without "userId" throws
 * JSONException; an empty array gives an empty list.
 */
package com.easefun.polyvsdk.rtmp.core.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线用户列表接口返回的一页用户：{"users":[{"userId":"..."},...]}
 */
public class ChatUserListResponse {

	private final List<ChatUser> users;

	private ChatUserListResponse(List<ChatUser> users) {
		this.users = users;
	}

	public static ChatUserListResponse parse(String json) throws JSONException {
		JSONArray array = new JSONObject(json).getJSONArray("users");
		List<ChatUser> users = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			users.add(new ChatUser(array.getJSONObject(i).getString("userId")));
		}
		return new ChatUserListResponse(users);
	}

	public List<ChatUser> getUsers() {
		return users;
	}
}
