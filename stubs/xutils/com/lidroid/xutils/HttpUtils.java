// Stands in for xUtils 2 in this project: runs HTTP requests on a background thread with HttpURLConnection and
// reports to a RequestCallBack on the main thread. GET replies are kept in a cache shared by all instances.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static class CacheEntry {
		final String body;
		final long time;

		CacheEntry(String body, long time) {
			this.body = body;
			this.time = time;
		}
	}

	/** GET url -> reply body and the time it arrived. */
	private static final Map<String, CacheEntry> CACHE = new HashMap<String, CacheEntry>();

	/**
	 * This starts at 0 in this stub, so no GET reply is served from the cache until
	 * configCurrentHttpCacheExpiry sets a positive value; xUtils starts with a default expiry of
	 * one minute.
	 */
	private long cacheExpiry;

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
		return this;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * This send returns nothing, so a started request cannot be cancelled, unlike xUtils, whose
	 * send returns an HttpHandler that can cancel it.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final long expiry = cacheExpiry;
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(main, method, url, params, expiry, callBack);
			}
		}).start();
	}

	private static void request(Handler main, HttpMethod method, String url, RequestParams params, long expiry,
			final RequestCallBack<String> callBack) {
		if (method == HttpMethod.GET && expiry > 0) {
			CacheEntry entry;
			synchronized (CACHE) {
				entry = CACHE.get(url);
			}
			if (entry != null && System.currentTimeMillis() - entry.time < expiry) {
				postSuccess(main, callBack, entry.body);
				return;
			}
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				connection.setDoOutput(true);
				String boundary = "----xutils" + Long.toHexString(System.nanoTime());
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (params != null) {
					params.writeMultipart(body, boundary);
				} else {
					body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				}
				connection.setFixedLengthStreamingMode(body.size());
				OutputStream out = connection.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
			}
			final int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				final String message = connection.getResponseMessage();
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(new HttpException(code, message), message);
					}
				});
				return;
			}
			final long total = connection.getContentLength();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
					final long current = bytes.size();
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, current, false);
						}
					});
				}
			} finally {
				in.close();
			}
			String body = new String(bytes.toByteArray(), "UTF-8");
			if (method == HttpMethod.GET) {
				synchronized (CACHE) {
					CACHE.put(url, new CacheEntry(body, System.currentTimeMillis()));
				}
			}
			postSuccess(main, callBack, body);
		} catch (final IOException e) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(new HttpException(e), e.getMessage());
				}
			});
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void postSuccess(Handler main, final RequestCallBack<String> callBack, final String body) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<String>(body));
			}
		});
	}
}
