/*
 * Shows remote images in ImageViews. DisplayImage records which url each view now wants, uses the
 * cached bitmap when there is one, and otherwise downloads it on one of three shared worker
 * threads. The bitmap is cached by url and posted to the main thread, and it is set only if the
 * view still maps to that url.
 */
package com.sydator.smartagent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread, keeps them in memory, and sets each on its view only if the
 * view still wants that url when it arrives.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	/**
	 * Static and shared by every loader; bitmaps stay for the life of the process.
	 */
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views be collected; each value is the last url asked for that view.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler uiHandler;

	public ImageLoader(Context context) {
		uiHandler = new Handler(Looper.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded first, so a later call for the same view overrides this call's pending result.
		imageViews.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download leaves the view as it was and caches nothing, so the next call
				// tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "Cannot load " + url + ": " + e);
			return null;
		}
	}
}
