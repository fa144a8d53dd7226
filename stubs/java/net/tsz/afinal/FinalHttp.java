/*
 * Stand-in for net.tsz.afinal.FinalHttp (afinal library): a small working replacement written
 * from the app's callers, because no registry serves that library.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GET requests run on background threads; the UTF-8 body or the failure is handed to the
 * callback on the main thread.
 */
public class FinalHttp {
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * url?k=v&... with the values URL-encoded; the url alone when params is null.
	 */
	public static String getUrlWithQueryString(String url, AjaxParams params) {
		if (params != null) {
			url += "?" + params.getParamString();
		}
		return url;
	}

	/**
	 * Never calls an onStart callback before the request, as afinal's FinalHttp does; only
	 * onSuccess or onFailure follows.
	 */
	public HttpHandler get(final String url, AjaxCallBack<String> callBack) {
		final HttpHandler handler = new HttpHandler(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					handler.setConnection(conn);
					int status = conn.getResponseCode();
					if (status < 200 || status >= 300) {
						handler.postFailure(new IOException("HTTP " + status), status, conn.getResponseMessage());
						return;
					}
					String body = new String(readAll(conn.getInputStream()), "UTF-8");
					handler.postSuccess(body);
				} catch (Exception e) {
					// after stopString the failure caused by the disconnect is dropped by the handler
					handler.postFailure(e, 0, e.getMessage());
				}
			}
		});
		return handler;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
