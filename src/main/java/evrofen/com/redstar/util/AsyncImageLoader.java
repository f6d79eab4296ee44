/*
 * Images are cached by url in static maps shared by every loader. A cache hit is returned at once.
 * A miss returns null and starts one download thread. The decoded bitmap is handed back on the
 * main thread, where the two maps are updated before the callback runs.
 */
package evrofen.com.redstar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads images by url: a cached bitmap at once, else null and a download whose bitmap (null when
 * it fails) reaches the callback on the main thread.
 */
public class AsyncImageLoader {
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * Urls being downloaded. A second request for the same url returns null without a new
	 * download, and only the loader that started it gets the callback.
	 */
	private static HashSet<String> loading = new HashSet<String>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Callback callback;

	public AsyncImageLoader(Context context, Callback callback) {
		this.callback = callback;
	}

	public Bitmap loadBitmap(final String url) {
		Bitmap bitmap = cache.get(url);
		// add returns false if the url is already in flight, which stops a duplicate download.
		if (bitmap != null || !loading.add(url)) {
			return bitmap;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					InputStream in = new URL(url).openStream();
					loaded = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					ContentUtil.makeLog("AsyncImageLoader", url + ": " + e);
				}
				final Bitmap result = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Removed even on failure, and failures are not cached, so a later request
						// tries again.
						loading.remove(url);
						if (result != null) {
							cache.put(url, result);
						}
						// Called with null when the download or decode failed, so the callback
						// must handle null.
						callback.imageLoaded(url, result);
					}
				});
			}
		}.start();
		return null;
	}

	public interface Callback {
		void imageLoaded(String url, Bitmap bitmap);
	}
}
