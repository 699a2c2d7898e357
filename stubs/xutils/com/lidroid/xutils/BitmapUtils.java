// Stands in for xUtils 2 in this project: loads a picture from an http URL or a file path on a background thread,
// scaled down to the configured size, and shows it in an ImageView on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapSize;

public class BitmapUtils {

	/** The uri each ImageView should show last, so a recycled list row does not get an older picture. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private BitmapSize maxSize;

	public BitmapUtils(Context context) {
		maxSize = BitmapCommonUtils.getScreenSize(context);
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
		maxSize = size;
		return this;
	}

	public void display(final ImageView view, final String uri) {
		synchronized (PENDING) {
			PENDING.put(view, uri);
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		final Bitmap.Config config = bitmapConfig;
		final BitmapSize size = maxSize;
		final int failedImage = loadFailedImage;
		// Each call starts its own thread and decodes the picture again from the network or file,
		// with no memory or disk cache, unlike xUtils, which loads through a thread pool and keeps
		// decoded bitmaps in memory and disk caches.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, config, size);
				main.post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							String current = PENDING.get(view);
							if (current == null ? uri != null : !current.equals(uri)) {
								return;
							}
							PENDING.remove(view);
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (failedImage != 0) {
							view.setImageResource(failedImage);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Decodes the picture at uri (http(s) URL or file path) no larger than size; null when it can't.
	 */
	private static Bitmap load(String uri, Bitmap.Config config, BitmapSize size) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				byte[] data = download(uri);
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				prepare(options, config, size);
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
			BitmapFactory.decodeFile(uri, options);
			prepare(options, config, size);
			return BitmapFactory.decodeFile(uri, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static void prepare(BitmapFactory.Options options, Bitmap.Config config, BitmapSize size) {
		int sample = 1;
		if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
			while (options.outWidth / sample > size.getWidth() || options.outHeight / sample > size.getHeight()) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
	}

	private static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
