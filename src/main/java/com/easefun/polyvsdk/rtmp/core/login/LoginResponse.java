/*
 * Holds a login failure's numeric code and a message that stays an empty string until setMessage.
 */
package com.easefun.polyvsdk.rtmp.core.login;

/**
 * 登陆失败的类型及错误信息
 */
public class LoginResponse {
	private final int code;
	private String message = "";

	public LoginResponse(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
