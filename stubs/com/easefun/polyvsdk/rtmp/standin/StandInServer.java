/*
 * Serves plain HTTP and a raw TCP ingest, both bound to the loopback address only, from JSON read
 * once at construction. One handler at the root picks a route by path in answer(); a thrown
 * exception becomes a 400 carrying the exception text, and a null answer, such as an unknown path
 * or room, becomes a 404. Every route finds its channel by matching the id it is given (account,
 * number, channel id or roomId) against each channel's account field. Channel setting and rename
 * write into that in-memory JSON only, so the changes last until the process ends and never reach
 * the data file. Nothing listens until start(), which accepts ingest connections on a daemon
 * thread and gives each connection its own thread; that thread records the connection's first line
 * in published, then reads until the stream ends.
 */
package com.easefun.polyvsdk.rtmp.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.easefun.polyvsdk.rtmp.core.api.http.HashUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the servers the SDK talks to (not to be had here): see README. On this machine it
 * serves the teacher login, the notify server, the NGB resolver, the channel API and the chat users
 * list from a data file of channels, each answer computed from the request, and an RTMP ingest
 * that prints the URL each connection publishes.
 * <p>
 * Run alone: {@code StandInServer [data file] [http port] [ingest port]}.
 */
public class StandInServer {
    private final JSONObject data;
    private final HttpServer http;
    private final ServerSocket ingest;
    private final List<String> published = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(File dataFile, int httpPort, int ingestPort) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ingest = new ServerSocket(ingestPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                int code = 200;
                try {
                    answer = answer(exchange);
                } catch (Exception e) {
                    code = 400;
                    answer = String.valueOf(e);
                }
                if (answer == null) {
                    code = 404;
                    answer = "not found";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    public void start() {
        http.start();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ingest.isClosed()) {
                    try {
                        receive(ingest.accept());
                    } catch (IOException ignore) {
                    }
                }
            }
        }, "ingest");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        http.stop(0);
        try {
            ingest.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * The address each of the SDK's settings names (shared convention: System.getProperty(NAME, ...)).
     */
    public Map<String, String> addresses() {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        Map<String, String> addresses = new LinkedHashMap<>();
        addresses.put("login.url", base + "/api/v2/teacher_login.json");
        addresses.put("notify.url", base + "/api/v2/sdk_notify.json");
        addresses.put("ngb.url", base + "/ngb");
        addresses.put("channel.setting.url", base + "/v1/channelSetting/");
        addresses.put("channel.update.url", base + "/v1/channels/");
        addresses.put("chat.users.url", base + "/front/listUsers?");
        return addresses;
    }

    /**
     * The URLs published to the ingest so far, in order.
     */
    public List<String> published() {
        return new ArrayList<>(published);
    }

    private void receive(final Socket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String url = reader.readLine();
                    if (url != null) {
                        published.add(url);
                        System.out.println("ingest: publishing " + url);
                    }
                    while (reader.read() != -1) {
                    }
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }, "ingest-connection").start();
    }

    private String answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/v2/teacher_login.json")) {
            return login(form(body(exchange)));
        } else if (path.equals("/api/v2/sdk_notify.json")) {
            return notifySession(query);
        } else if (path.equals("/ngb")) {
            String wsUrl = exchange.getRequestHeaders().getFirst("WS_URL");
            return wsUrl == null ? null : ingestUrl(URI.create(wsUrl).getRawPath());
        } else if (path.startsWith("/v1/channelSetting/")) {
            return channelSetting(path.substring("/v1/channelSetting/".length()), form(body(exchange)));
        } else if (path.startsWith("/v1/channels/") && path.endsWith("/update")) {
            return updateName(path.substring("/v1/channels/".length(), path.length() - "/update".length()), form(body(exchange)));
        } else if (path.equals("/front/listUsers")) {
            return listUsers(query);
        }
        return null;
    }

    private String ingestUrl(String path) {
        return "rtmp://127.0.0.1:" + ingest.getLocalPort() + path;
    }

    private JSONObject channel(String account) throws JSONException {
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("account").equals(account)) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    private static String error(String msg) throws JSONException {
        return new JSONObject().put("status", "error").put("msg", msg).toString();
    }

    /**
     * The password comes as its MD5, signed as md5("api.example" + account + passwd + timestamp).
     */
    private String login(Map<String, String> form) throws JSONException {
        String account = String.valueOf(form.get("account"));
        JSONObject channel = channel(account);
        if (channel == null || !HashUtil.md5Hex(channel.getString("password")).equals(form.get("passwd"))) {
            return error("账号或密码错误");
        }
        if (!HashUtil.md5Hex("api.example" + account + form.get("passwd") + form.get("timestamp")).equals(form.get("sign"))) {
            return error("签名错误");
        }
        String app = channel.getString("app");
        return new JSONObject()
                .put("status", "ok")
                .put("liveScene", channel.getString("liveScene"))
                .put("stream", channel.getString("stream"))
                .put("url", ingestUrl("/" + app + "/"))
                .put("bakUrl", ingestUrl("/" + app + "/"))
                .put("ngbUrl", "rtmp://ngb.example/" + app + "/")
                .put("isNgbEnabled", channel.optString("isNgbEnabled", "N"))
                .put("isUrlProtected", channel.optString("isUrlProtected", "N"))
                .put("suffix", channel.optString("suffix"))
                .put("nickname", channel.optString("nickname"))
                .put("avatar", channel.optString("avatar"))
                .put("maxRate", channel.optString("maxRate"))
                .put("appId", channel.getString("appId"))
                .put("appSecret", channel.getString("appSecret"))
                .toString();
    }

    /**
     * Signed as sha256(appSecret + number + timestamp + appSecret); "0" when the check fails.
     */
    private String notifySession(Map<String, String> query) throws JSONException {
        String number = query.get("number");
        JSONObject channel = channel(String.valueOf(number));
        if (channel == null || !channel.getString("appId").equals(query.get("appId"))
                || !channel.getString("stream").equals(query.get("stream"))) {
            return "0";
        }
        String secret = channel.getString("appSecret");
        String sign = new String(HashUtil.toHexChars(HashUtil.getDigest("SHA-256")
                .digest((secret + number + query.get("timestamp") + secret).getBytes())));
        return sign.equals(query.get("sign")) ? number + "_" + query.get("sessionId") : "0";
    }

    private String channelSign(String content) throws JSONException {
        String salt = data.getString("signSalt");
        return HashUtil.md5Hex(salt + content + salt).toUpperCase();
    }

    private String channelSetting(String channelId, Map<String, String> form) throws JSONException {
        JSONObject channel = channel(channelId);
        String authType = form.get("authType");
        if (channel == null) {
            return error("频道不存在");
        }
        if (!channelSign("authType=" + authType + "channelId=" + channelId).equals(form.get("sign"))) {
            return error("签名错误");
        }
        if ("code".equals(authType) && form.get("authCode") == null || "pay".equals(authType) && form.get("price") == null
                || !"none".equals(authType) && !"code".equals(authType) && !"pay".equals(authType)) {
            return error("观看方式不正确");
        }
        channel.put("authType", authType).put("authCode", form.get("authCode")).put("price", form.get("price"));
        return new JSONObject().put("status", "success").toString();
    }

    private String updateName(String channelId, Map<String, String> form) throws JSONException {
        JSONObject channel = channel(channelId);
        if (channel == null) {
            return error("频道不存在");
        }
        if (!channelSign("channelId=" + channelId + "name=" + form.get("name")).equals(form.get("sign"))) {
            return error("签名错误");
        }
        channel.put("name", form.get("name"));
        return new JSONObject().put("status", "success").toString();
    }

    /**
     * {"users":[{"userId":...},...]}: page (from 1) of len users of the room.
     */
    private String listUsers(Map<String, String> query) throws JSONException {
        JSONObject channel = channel(String.valueOf(query.get("roomId")));
        if (channel == null) {
            return null;
        }
        JSONArray users = channel.getJSONArray("users");
        int len = Integer.parseInt(query.get("len"));
        int from = (Integer.parseInt(query.get("page")) - 1) * len;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + len, users.length()); i++) {
            page.put(new JSONObject().put("userId", users.getString(i)));
        }
        return new JSONObject().put("users", page).toString();
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/standin-server.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? Integer.parseInt(args[2]) : 1935);
        server.start();
        for (Map.Entry<String, String> address : server.addresses().entrySet()) {
            System.out.println("-D" + address.getKey() + "=" + address.getValue());
        }
        System.out.println("ingest: rtmp://127.0.0.1:" + server.ingest.getLocalPort() + "/");
    }
}
