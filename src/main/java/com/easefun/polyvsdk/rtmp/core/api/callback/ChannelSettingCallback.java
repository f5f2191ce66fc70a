package com.easefun.polyvsdk.rtmp.core.api.callback;

/**
 * 修改直播间观看方式的回调
 */
public interface ChannelSettingCallback {
	/**
	 * @param success true表示修改成功
	 */
	void onResult(boolean success);
}
