/*
 * Polls a chat room's user list on a fixed delay and reports each parsed page with a running count
 * of distinct user ids. The constructor fixes the query URL and creates the timer. startPolling
 * schedules a task that fetches the list, parses it, merges the ids into a set and calls back on
 * the timer thread, and stopPolling cancels the timer. The id set is never cleared, so the count
 * carries over when polling is restarted.
 */
package com.easefun.polyvsdk.rtmp.core.api;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import com.easefun.polyvsdk.rtmp.core.api.callback.ChatUserCallback;
import com.easefun.polyvsdk.rtmp.core.api.http.HttpRequest;
import com.easefun.polyvsdk.rtmp.core.api.model.ChatUser;
import com.easefun.polyvsdk.rtmp.core.api.model.ChatUserListResponse;

/**
 * 轮询获取用户参与状态
 * Usage:
 * 创建对象，传入直播间的id，token等信息，调用startPolling开启轮询，调用stopPolling关闭轮询
 */
public class ChatUserPoller {

    private Timer timer;
    /**
     * This starts as the base address from a system property. The constructor overwrites it with
     * the full query, so every poll requests the same page.
     */
    private String url = System.getProperty("chat.users.url", "http://chat-api.example/front/listUsers?");//聊天室api请求baseUrl
    private String token;
    private Set<String> userIds;

    /**
     * 创建一个轮询器，在开启轮询后，按给定的间隔时间调用一次接口
     * 开启后调用的接口地址为{baseUrl}roomId={roomId}&page={page}&len={len}
     * @param roomId 聊天室id
     * @param token token
     * @param page 获取在线用户列表的起始页码
     * @param len 获取在线用户列表页的大小
     */
    public ChatUserPoller(String roomId, String token, int page, int len) {

        this.token = token;

        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("roomId=");
        builder.append(roomId);
        builder.append("&page=");
        builder.append(page);
        builder.append("&len=");
        builder.append(len);
        url = builder.toString();

        // This is a daemon timer, so a running poll does not keep the process alive.
        timer = new Timer(true);

        userIds = new HashSet<>();
    }

    /**
     * 开启定时器，定时调用接口获取在线人数列表
     * @param duration 轮询的间隔时间，单位ms
     * @param callback 回调，将接口返回的结果通过回调返回
     */
    public void startPolling(long duration, final ChatUserCallback callback) {
        if (timer == null) {
            timer = new Timer(true);
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This is a GET with no retries. On failure the result is an empty string or a
                // response code message. A JSONException from parsing is swallowed, which skips
                // the callback for that tick.
                HttpRequest request = HttpRequest.create(url, "GET", 0);//创建get方式、不重试的HttpRequest对象
                String result = request.execute();//执行接口请求
                //result是接口返回的json字符串，这里解析成java对象方便使用
                try {
                    if (callback != null) {
                    	ChatUserListResponse userResponse = ChatUserListResponse.parse(result);
                        //对userResponse进行一些处理，比如提取在线人数列表
                    	List<ChatUser> list = userResponse.getUsers();
                    	// The set keeps distinct ids across ticks: pages [a, b] then [b, c] report
                    	// 2, then 3.
                    	if(list.size() > 0){
	                    	for(int i = 0; i< list.size(); i++ ){
	                    		String userId = list.get(i).getUserId();
	                    		userIds.add(userId);
	                    	}
                    	}
                        callback.onResult(userResponse, userIds.size());
                    }
                } catch (JSONException e) {
                }
            }
        };
        // This is a fixed-delay schedule that starts immediately. duration must be positive or
        // Timer throws, and each call adds another task to the same timer.
        timer.schedule(task, 0, duration);//立即开始，之后按给定间隔时间重复执行task
    }

    /**
     * 停止定时器
     */
    public void stopPolling() {
        // A cancelled Timer cannot schedule again, so it is dropped and startPolling builds a new
        // one.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

}
