/*
 * startLazyLoading records the latest URL for each ImageView, shows a memory-cached bitmap at once
 * or else a light gray placeholder, and queues a Loader on a pool shared by all instances. The
 * Loader reads the file cache or downloads into it, decodes a downsampled bitmap, stores it in
 * memory and posts it to the main thread, where the URL is checked again before display.
 */
package com.selravo.coder.lazy.loader.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images off the UI thread into ImageViews as thumbnails, with a memory and a file cache.
 * For a reused ImageView only the latest requested URL is shown.
 */
public class LoaderImageAsThumbnail {

	private static final String TAG = "LoaderImageAsThumbnail";
	private static final int THUMB_SIZE = 200;
	private static final int MAX_REDIRECTS = 5;

	/**
	 * Static, so every loader instance shares three worker threads; daemon threads do not keep the
	 * process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "thumbnail-loader");
					t.setDaemon(true);
					return t;
				}
			});

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Capped at an eighth of the heap limit in bytes, as sizeOf measures; a 64 MB limit gives 8
	 * MB.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final File cacheDir;

	public LoaderImageAsThumbnail(Context context) {
		cacheDir = new File(context.getCacheDir(), "thumbs");
		cacheDir.mkdirs();
	}

	public void startLazyLoading(String url, ImageView imageView) {
		// Recorded before the cache check so a pending Loader for an older URL sees the view as
		// reused.
		imageViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
		// A null or empty URL only leaves the placeholder.
		if (url != null && url.length() > 0)
			executor.submit(new Loader(url, imageView));
	}

	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
	}

	private boolean isReused(ImageView imageView, String url) {
		return !url.equals(imageViews.get(imageView));
	}

	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = file.exists() ? decode(file) : null;
		// A cached file that does not decode is fetched again; one still unreadable is deleted so
		// a later call retries.
		if (bitmap == null && download(url, file))
			bitmap = decode(file);
		if (bitmap == null)
			file.delete();
		return bitmap;
	}

	/** Fetches url into file, following redirects itself (also http to https). */
	private boolean download(String url, File file) {
		try {
			URL current = new URL(url);
			// Hops 0 to MAX_REDIRECTS allow five redirects; a sixth response that still redirects
			// ends the loop with false.
			for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
				HttpURLConnection conn = (HttpURLConnection) current.openConnection();
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				int code = conn.getResponseCode();
				// A relative Location is resolved against the current URL.
				if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
					current = new URL(current, conn.getHeaderField("Location"));
					conn.disconnect();
					continue;
				}
				if (code != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return false;
				}
				// written aside first: two rows may load the same url at once
				File part = File.createTempFile("part", null, cacheDir);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				conn.disconnect();
				// Returns false when the finished part file cannot be moved into place.
				return part.renameTo(file);
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot load " + url, e);
		}
		return false;
	}

	/** Decodes file scaled down so that its larger side is at most about THUMB_SIZE. */
	private Bitmap decode(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;
		int scale = 1;
		// Doubles scale until the larger side fits: 1000x600 gives 500, 250, then 125 at scale 8.
		while (Math.max(bounds.outWidth, bounds.outHeight) / scale > THUMB_SIZE)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private class Loader implements Runnable {
		final String url;
		final ImageView imageView;

		Loader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			if (isReused(imageView, url))
				return;
			final Bitmap bitmap = getBitmap(url);
			if (bitmap == null)
				return;
			// Cached even when the view moved on, so a later request for this URL hits memory.
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				public void run() {
					// Checked again on the main thread, since the view may be reassigned during
					// the download.
					if (!isReused(imageView, url))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}
}
