/*
 * On a cache hit with a usable bitmap, getBitmap sets it at once. Otherwise it downloads through
 * load on AsyncTask's thread pool and, back on the main thread, stores and shows the result. The
 * cache is a plain HashMap touched only in getBitmap and onPostExecute, so getBitmap must be
 * called on the main thread.
 */
package com.jalreza.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures from their URLs in the background into this loader's own cache and
 * sets them on the main thread. The screens recycle the cached bitmaps themselves
 * (getImageBuffer), so each loader keeps its own cache.
 */
public class ImageLoader {

	private HashMap<String, Bitmap> mImageBuffer = new HashMap<String, Bitmap>();

	/**
	 * The ProgressBar, when given, is hidden once loaded. A view whose String tag names another
	 * URL by then (a reused row) is left alone. The int and the two flags are not used.
	 */
	public void getBitmap(Context context, final ImageView view, final ProgressBar bar, final String url, int i, boolean b1, boolean b2) {
		if (url == null || url.equals("")) {
			return;
		}
		Bitmap cached = mImageBuffer.get(url);
		// A bitmap the screen has recycled cannot be drawn, so it is fetched again.
		if (cached != null && !cached.isRecycled()) {
			view.setImageBitmap(cached);
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					return load(url);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
				if (bitmap == null) {
					return;
				}
				// The bitmap is cached even when the view now wants another URL, so the next bind
				// of this URL is a cache hit.
				mImageBuffer.put(url, bitmap);
				Object tag = view.getTag();
				// A view with no String tag always takes the result.
				if (!(tag instanceof String) || tag.equals(url)) {
					view.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Downloads and decodes the picture at url, on the calling thread. */
	public static Bitmap load(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect timeout 20 s and read timeout 30 s, in milliseconds. A timeout throws, and
		// getBitmap then ends with no image. decodeStream returns null for data it cannot decode,
		// which also leaves the default image.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(30000);
		InputStream in = conn.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		conn.disconnect();
		return bitmap;
	}

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageBuffer;
	}
}
