/*
 * Stand-in for net.tsz.afinal.FinalBitmap (afinal library): a small working replacement written
 * from the app's callers, because no registry serves that library.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures from URLs into ImageViews: the loading image first, then the decoded picture, or
 * the fail image when it can't be fetched or decoded.
 */
public class FinalBitmap {
	private final Handler main = new Handler(Looper.getMainLooper());
	// the URL each view was last asked to show, so a late answer for an older URL is dropped
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	/**
	 * Fetches the picture anew on every call, with no memory or disk cache and no scaling to the
	 * view, whereas afinal's FinalBitmap caches the bitmaps it loads.
	 */
	public void display(final ImageView imageView, final String uri) {
		imageView.setImageResource(loadingImage);
		pending.put(imageView, uri);
		FinalHttp.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					byte[] bytes = FinalHttp.readAll(conn.getInputStream());
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(pending.get(imageView))) {
							return;
						}
						pending.remove(imageView);
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(loadfailImage);
						}
					}
				});
			}
		});
	}
}
