/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): sends a request with HttpURLConnection on a
 * background thread, a POST with the params as a form (the app's GET calls have no params), and reports to the
 * callback on the main thread: onStart(), then onSuccess for a status below 300, else onFailure (code =
 * status, extern string = body, msg = reason phrase; code 0 when the connection failed). When the system
 * property watch.server is set (e.g. http://127.0.0.1:8123), every request goes to that base with the URL's
 * path and query instead of the URL's host.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;
	private static final String CHARSET = "UTF-8";

	/**
	 * Returns nothing, whereas xUtils returns an HttpHandler for cancelling; here a started
	 * request cannot be stopped.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final String form = encodeForm(params);
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					// Tried once only; xUtils retries a failed request a few times before
					// reporting failure.
					result = request(method, url, form, callBack);
				} catch (final Exception e) {
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
						}
					};
				}
				// No onLoading progress comes before this, unlike xUtils.
				handler.post(result);
			}
		}, "HttpUtils " + url);
		thread.setDaemon(true);
		thread.start();
	}

	/** Runs the request on the calling thread; returns what to call back with. */
	private static Runnable request(HttpRequest.HttpMethod method, String url, String form,
			final RequestCallBack<String> callBack) throws IOException {
		// Every GET reaches the server; xUtils 2 can answer a repeated GET from its response
		// cache.
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] body = form.getBytes(CHARSET);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			final int status = conn.getResponseCode();
			final String reason = conn.getResponseMessage() != null ? conn.getResponseMessage() : "";
			InputStream in;
			try {
				in = conn.getInputStream();
			} catch (IOException e) {
				in = conn.getErrorStream();
			}
			final String text = readAll(in);
			if (status < 300) {
				return new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<String>(status, text));
					}
				};
			}
			return new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(new HttpException(status, reason, text), reason);
				}
			};
		} finally {
			conn.disconnect();
		}
	}

	/** The URL itself, or the watch.server base with the URL's path and query. */
	private static String serverUrl(String url) throws IOException {
		String server = System.getProperty("watch.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return server + new URL(url).getFile();
	}

	private static String encodeForm(RequestParams params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params.getBodyParams()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], CHARSET));
				if (p[1] != null) {
					sb.append('=').append(URLEncoder.encode(p[1], CHARSET));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
