/*
 * Checks ImageLoader's display path. A first request shows a ColorDrawable placeholder, and the
 * picture arrives later. A repeat request is served at once from memory. A view reused for two
 * URLs ends up with the later one. clearCache empties the thumbs folder under the cache dir and
 * forces a new download. The second test reaches LoaderImageAsThumbnail's static executor by
 * reflection and fills it with blocked tasks, so that a queued request can be held back and then
 * awaited.
 */
package com.selravo.coder.lazy.loader.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import br.com.obnelia.carnauol.AppTest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J32: ImageLoader over LoaderImageAsThumbnail with Graph pictures (http /picture redirects to https). */
public class ImageLoaderTest extends AppTest {
	private static final String BRUNO = "http://graph.facebook.com/1002/picture?type=large";
	private static final String CARLA = "http://graph.facebook.com/1003/picture?type=large";

	private static ImageView view() {
		return new ImageView(RuntimeEnvironment.getApplication());
	}

	/**
	 * Gives null while the view shows anything but a bitmap, such as the placeholder, so waitUntil
	 * can wait on it.
	 */
	private static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	private static File thumbs() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumbs");
	}

	@Test
	public void pictureLoadsInTheBackgroundBehindAPlaceholder() {
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		ImageView v = view();
		loader.DisplayImage(BRUNO, v);
		assertTrue(v.getDrawable() instanceof ColorDrawable);
		waitUntil("picture", () -> shown(v) != null);
		assertEquals(100, shown(v).getWidth());
	}

	@Test
	public void cacheServesRepeatsAndARecycledViewShowsItsLatestUrl() throws Exception {
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		ImageView first = view();
		loader.DisplayImage(BRUNO, first);
		waitUntil("picture", () -> shown(first) != null);
		// from the cache: shown at once, on the calling thread
		ImageView again = view();
		loader.DisplayImage(BRUNO, again);
		// assertSame shows that the very same Bitmap object came back, not a second decode.
		assertSame(shown(first), shown(again));

		// a recycled row asks for Carla, then for Bruno: Bruno stays. The loader's three threads are held busy
		// meanwhile, so that Carla's request waits in its queue and can be awaited.
		Field f = LoaderImageAsThumbnail.class.getDeclaredField("executor");
		f.setAccessible(true);
		// get(null) is used because the field is static. The cast lets the test read the pool's
		// queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		CountDownLatch busy = new CountDownLatch(3);
		CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < 3; i++) {
			pool.execute(() -> {
				busy.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		// All three blockers must be running before the next request; otherwise that request could
		// start at once instead of waiting in the queue.
		assertTrue(busy.await(15, TimeUnit.SECONDS));
		ImageView row = view();
		loader.DisplayImage(CARLA, row);
		// With every thread busy, the request just made is at the head of the queue. It is read as
		// a Future so the test can wait for that load to end.
		Future<?> carla = (Future<?>) pool.getQueue().peek();
		loader.DisplayImage(BRUNO, row);
		release.countDown();
		// The test waits for the earlier URL's load to end, then idles the main looper so anything
		// that load posted runs. The view must still show the later URL's bitmap, the cached one.
		carla.get(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown(first), shown(row));

		// clearCache empties both caches: the placeholder again, then a fresh download
		loader.clearCache();
		// Zero entries are expected. The folder must still exist, because list() on a missing
		// folder gives null and this line would then throw.
		assertEquals(0, thumbs().list().length);
		ImageView after = view();
		loader.DisplayImage(BRUNO, after);
		assertTrue(after.getDrawable() instanceof ColorDrawable);
		waitUntil("picture again", () -> shown(after) != null);
	}
}
