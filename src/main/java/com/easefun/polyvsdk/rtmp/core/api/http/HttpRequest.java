/*
 * Runs one GET or POST over HttpURLConnection, retrying after IO errors, and returns the response
 * body as a string. execute stores the body and optional output stream. connectAndRespond then
 * opens the connection, writes the body and checks for HTTP 200, and readResponse drains the input
 * stream. Both steps share the connection, result and attempts fields, so one object should not
 * run two requests at once. A non-200 reply returns text of the form response code is N. Most
 * other failures return an empty string, or null when nullOnFailure is set.
 */
package com.easefun.polyvsdk.rtmp.core.api.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.util.Locale;

/**
 * 封装http请求
 * 
 */
public class HttpRequest {

	private static final String TAG = HttpRequest.class.getSimpleName();
	private static final String RESPONSE_CODE_PREFIX = "response code is ";
	private static final String METHOD_POST = "POST";
	private static final String METHOD_GET = "GET";
    private static final int DEFAULT_RETRIES = 5; // 默认的尝试次数
    /**
     * This value is the connect timeout, the read timeout and the pause before each retry, all in
     * milliseconds.
     */
    private static final int DEFAULT_TIMEOUT = 5000; // 默认超时
    private static final int CONNECT_TIMEOUT = DEFAULT_TIMEOUT;
    private static final int READ_TIMEOUT = DEFAULT_TIMEOUT;
	private static final int BUFFER_SIZE = 5 * 1024;

	/**
	 * openConnection sets this, and both the connect and read steps share it. connectAndRespond
	 * nulls it when retries run out, so readResponse takes its fallback path.
	 */
	private HttpURLConnection connection;
	private String url;
	private String method;
	private String body;
	private boolean jsonBody;
	/**
	 * This holds response code is N after a non-200 reply. execute returns it instead of the empty
	 * fallback.
	 */
	private String result;
	private boolean nullOnFailure;
	private OutputStream outputStream;
    private int maxRetries;
	/**
	 * This counts retries across connecting and reading together. execute resets it, so the limit
	 * applies per call.
	 */
	private int attempts;

	/**
	 * 创建一个get方式的HttpRequest
	 * @param url 请求地址
	 * @return 返回一个get方式的HttpRequest对象
	 */
	public static HttpRequest get(final String url) {
		return create(url, HttpRequest.METHOD_GET);
	}

	/**
	 * 创建指定方式的HttpRequest
	 * @param url 请求地址
	 * @param method 请求的方式
	 * @return 返回一个指定方式的HttpRequest对象
	 */
	public static HttpRequest create(final String url, final String method) {
		return create(url, method, DEFAULT_RETRIES);
	}

    /**
     * 创建指定方式的HttpRequest
     * @param url 请求地址
     * @param method 请求的方式
     * @param maxRetries 超时重试的最大次数
     * @return 返回一个指定方式的HttpRequest对象
     */
    public static HttpRequest create(final String url, final String method, final int maxRetries) {
        return create(url, method, maxRetries, false, false);
    }

	/**
	 * 创建一个指定参数的get方式的HttpRequest对象
	 * @param url 请求地址
	 * @param nullOnFailure 在请求失败时返回null值还是返回空字符串
	 * @return 返回一个get方式的HttpRequest对象
	 */
	public static HttpRequest get(final String url, final boolean nullOnFailure) {
		return create(url, HttpRequest.METHOD_GET, DEFAULT_RETRIES, false, nullOnFailure);
	}

	/**
	 * 创建一个指定参数的指定方式的HttpRequest对象
	 * @param url 请求地址
	 * @param method 请求的方式
	 * @param jsonBody 是否是json请求
	 * @return 返回一个指定方式的HttpRequest对象
	 */
	public static HttpRequest create(final String url, final String method,
									 final boolean jsonBody) {
		return create(url, method, DEFAULT_RETRIES, jsonBody, false);
	}

	/**
	 * 创建一个指定参数的指定方式的HttpRequest对象
	 * @param url 请求地址
	 * @param method 请求的方式
	 * @param maxRetries 超时重试的最大次数
	 * @param jsonBody 是否是json请求
	 * @param nullOnFailure 在请求失败时返回null值还是返回空字符串
	 * @return 返回一个指定参数的指定方式的HttpRequest对象
	 */
	public static HttpRequest create(final String url, final String method, final int maxRetries,
									 final boolean jsonBody, final boolean nullOnFailure) {
		return new HttpRequest(url, method, maxRetries, jsonBody, nullOnFailure);
	}

	/**
	 * The constructor is private, so every instance comes from a create overload. The shorter
	 * overloads default to 5 retries, no JSON header and an empty string on failure.
	 */
	private HttpRequest(final String url, final String method, final int maxRetries,
						final boolean jsonBody, final boolean nullOnFailure) {
		this.url = url;
		this.method = method;
        this.maxRetries = maxRetries;
		this.jsonBody = jsonBody;
		this.nullOnFailure = nullOnFailure;
	}

	/**
	 * 执行请求
	 * @return 返回执行请求之后的结果，是字符串形式
	 */
	public String execute() {
		return executeWithBody(null);
	}

	/**
	 * 执行请求
	 * @param body 请求所附带的数据
	 * @return 返回执行请求之后的结果，是字符串形式
	 */
	public String executeWithBody(final String body) {
		return execute(body, null);
	}

    /**
     * 执行请求
     * @param body 请求所附带的数据
     * @param outputStream 如果不为null，将返回的数据写入这个流
     * @return 返回执行请求之后的结果，是字符串形式
     */
    public String execute(final String body, final OutputStream outputStream) {
        this.body = body;
        this.outputStream = outputStream;
        attempts = 0;
        boolean status = connectAndRespond();
        if (!status) {
            if (result != null)
                return result;
            // This is reached on a non-200 reply, which returns its stored message. It is also
            // reached on a connect error when maxRetries is 0, which returns the fallback.
            return nullOnFailure ? null : "";
        }
        return readResponse();
    }

    /**
     * 判断请求执行的结果
     * @param result 返回的数据
     * @return 返回true表示数据是错误的，请求失败了
     */
    public static boolean isErrorResponse(String result) {
		// result must not be null. This is true only for the message stored on a non-200 reply,
		// such as response code is 404.
		return result.startsWith(RESPONSE_CODE_PREFIX);
	}


    /**
     * 读取http请求的结果
     * @return 返回的是请求返回的数据，以字符串形式表示
     */
	private String readResponse() {
		// Null here means connectAndRespond used up its retries.
		if (connection == null){
			if (result != null)
				return result;
			return nullOnFailure ? null : "";
		}
		ReadableByteChannel inputChannel = null;
		ByteArrayOutputStream outputBytes = null;
		try {
			inputChannel = Channels.newChannel(connection.getInputStream());
			outputBytes = new ByteArrayOutputStream();
			final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
			while (true) {
				final int read = inputChannel.read(buffer);
				if (read == -1) {
					break;
				}
				// flip makes the bytes just read readable from position 0, and clear below readies
				// the buffer for the next read.
				buffer.flip();
				// The buffer may not be full, so allocate a new buffer that is exact
				// in size.
				final byte[] bytes = new byte[read];
				buffer.get(bytes, 0, read);
				outputBytes.write(bytes);
				buffer.clear();
			}
			// The whole body is buffered first and copied to the caller's stream only after a
			// complete read. That caller's stream is closed in finally.
			if (outputStream != null) {
				outputBytes.writeTo(outputStream);
			}
			// This decodes with the platform default charset.
			return outputBytes.toString();
		} catch (final ClosedByInterruptException e) {
			// The thread was interrupted and the channel closed. Abort.
			return nullOnFailure ? null : "";
		} catch (final IOException e) {// 连接超时、读取超时时重新尝试连接.
			// A read failure uses the same attempts counter as connecting, then reconnects and
			// reads again recursively.
			connection.disconnect();
			if (++attempts > maxRetries) {//超过最大重试次数，不再重试
				return nullOnFailure ? null : "";
			}
			boolean status = connectAndRespond();// 重试连接
			if (!status) {
				if (result != null)
					return result;
				return nullOnFailure ? null : "";
			}
			return readResponse();
		} finally {// 关闭资源
			if (connection != null) {
				connection.disconnect();
			}
			closeQuietly(inputChannel);
			closeQuietly(outputStream);
			closeQuietly(outputBytes);
		}
	}

	/**
	 * 连接http服务并获取返回结果
	 * @return 返回true表示可以读取结果
	 */
	private boolean connectAndRespond() {
		final HttpURLConnection connection = openConnection();
		if (connection != null) {
			int responseCode;
			PrintWriter pw = null;
			try {
				// The body is written only when it is non-empty. getResponseCode below is what
				// sends the request.
				if (!TextUtils.isEmpty(body)) {
					pw = new PrintWriter(connection.getOutputStream());
					pw.print(body);
					pw.flush();
				}
				responseCode = connection.getResponseCode();
				// Only 200 counts as success, so 201 or 204 go to the error path.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					return true;
				} else {
					final String message = RESPONSE_CODE_PREFIX + responseCode;
					result = message;
					connection.disconnect();
					return false;
				}
			} catch (final IOException e) { // 连接超时、读取超时时重新尝试连接
				// With maxRetries 0, the error falls through to return false.
				if (maxRetries > 0) {
					connection.disconnect();
					try {
						// This waits 5 seconds before each retry, and an interrupt pushes attempts
						// past the limit so this pass is the last. With maxRetries 1, a second
						// failure makes attempts 2, which stops retrying.
						Thread.sleep(DEFAULT_TIMEOUT);
					} catch (InterruptedException e1) {
						attempts = maxRetries + 1;
					}
					attempts++;
					if(attempts > maxRetries){//超过最大重试次数，不再进行递归重试
                        Log.w(TAG, "connectAndResponse:" + stackTraceOf(e));
                        this.connection = null;
                        // This returns true with a null connection, so readResponse yields result
                        // or the empty fallback instead of retrying.
                        return true;
					}
					return connectAndRespond();
				}
			} finally {
				closeQuietly(pw);
			}
		}
		return false;
	}

	/**
	 * 设置连接信息
	 * @return 返回HttpURLConnection
	 */
	private HttpURLConnection openConnection(){
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The method is compared case-insensitively, and any method other than POST is sent as
			// GET.
			if (method.toUpperCase(Locale.getDefault()).equals(METHOD_POST)) {
				connection.setRequestMethod(METHOD_POST);
				// doOutput must be set before connectAndRespond can write the body.
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				if (jsonBody) {
					connection.setRequestProperty("Content-Type",
							"application/json");
				}
			} else {
				connection.setRequestMethod(METHOD_GET);
			}

			// 设置连接参数
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
		} catch (final IOException e) {
			Log.w(TAG, "setConnectInfo:" + stackTraceOf(e));
		}
		return connection;
	}

	private String stackTraceOf(final Throwable throwable) {
		PrintWriter writer = null;
		try {
			StringWriter stringWriter = new StringWriter();
			writer = new PrintWriter(stringWriter);
			throwable.printStackTrace(writer);
			return stringWriter.toString();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Close errors are ignored, so cleanup in finally never masks the value being returned.
	 */
	private void closeQuietly(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final IOException e) {

			}
		}
	}


}
