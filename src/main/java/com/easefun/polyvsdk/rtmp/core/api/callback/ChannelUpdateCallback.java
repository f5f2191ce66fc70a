package com.easefun.polyvsdk.rtmp.core.api.callback;

/**
 * 修改直播间名字的回调
 */
public interface ChannelUpdateCallback {
	/**
	 * @param success true表示修改成功
	 */
	void onResult(boolean success);
}
