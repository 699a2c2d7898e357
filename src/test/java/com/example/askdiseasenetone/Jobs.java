package com.example.askdiseasenetone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.example.askdiseasenetone.server.StubServer;
import com.lidroid.xutils.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the job tests share: the server's stand-in, the main looper, a logged-in user. */
final class Jobs {
	private static int users;

	private Jobs() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity as its caller does, with the stand-in running. */
	static <T extends Activity> T open(Class<T> screen, String... extras) {
		StubServer.start();
		Intent intent = new Intent(app(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until done holds, as the answers of the stand-in arrive. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next screen that activity started, once it has started one. */
	static Intent started(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static boolean opens(Activity activity, Class<?> screen) {
		Intent next = started(activity);
		return next.getComponent().getClassName().equals(screen.getName());
	}

	static void tap(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/**
	 * Runs with every request of the app sent to the HTTP proxy at port, and no reply cached
	 * before or after; port 9 refuses them all, as with no network.
	 */
	static void proxied(int port, Runnable run) {
		Map<?, ?> cache = ReflectionHelpers.getStaticField(HttpUtils.class, "CACHE");
		cache.clear();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		try {
			run.run();
		} finally {
			cache.clear();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	static void offline(Runnable run) {
		proxied(9, run);
	}

	/**
	 * Runs with every request of the app answered by body, as a server that sends it would; adds
	 * each request's method and address to requests.
	 */
	static void answering(String body, List<String> requests, Runnable run) {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			proxied(server.getAddress().getPort(), run);
		} finally {
			server.stop(0);
		}
	}

	/** Asks the stand-in directly, as a check of what it holds. */
	static JSONObject ask(String... params) {
		StubServer.start();
		try {
			StringBuilder url = new StringBuilder(app().getString(R.string.server_url)).append('?');
			for (int i = 0; i < params.length; i += 2) {
				url.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
			}
			try (InputStream in = new URL(url.toString()).openStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a new user on the stand-in and stores it as UnLoginActivity does; returns the UserID. */
	static String logIn(String password) {
		String name = "user" + System.nanoTime() + "_" + (++users);
		String id = ask("op", "RegisterEmail", "Email", name + "@example.com", "UserName", name,
				"PassWord", password).optString("UserID");
		app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("UserID", id)
				.putString("PassWord", BaseActivity.hashPassword(id, password)).commit();
		return id;
	}

	/** Turns a wheel to index as its scrolling does, so that its listeners hear the change. */
	static void scroll(Object wheel, int index) {
		ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheel, "setValueInternal",
				ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
	}

	/**
	 * For an app of targetSdk 21, Android has the media provider scan a camera's file: output and
	 * hands the camera the content Uri it gives; Robolectric has no media provider.
	 */
	static void mediaStore() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The media provider's scan_file call: notes the file and gives its content Uri. */
	public static class MediaScanner extends ContentProvider {
		static final Uri FOUND = MediaStore.Files.getContentUri("external", 1);
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, FOUND);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
