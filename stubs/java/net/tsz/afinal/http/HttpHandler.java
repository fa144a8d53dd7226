/*
 * Stand-in for net.tsz.afinal.http.HttpHandler (afinal library): a small working replacement
 * written from the app's callers, because no registry serves that library.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.util.concurrent.CancellationException;

/**
 * One running request. Its result is delivered once, on the main thread; after stopString only
 * onFailure(t, 0, "user stop download thread") follows.
 */
public class HttpHandler {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final AjaxCallBack<String> callBack;
	private HttpURLConnection connection;
	private boolean stopped;
	private boolean finished;

	public HttpHandler(AjaxCallBack<String> callBack) {
		this.callBack = callBack;
	}

	public synchronized void setConnection(HttpURLConnection connection) {
		this.connection = connection;
		if (stopped) {
			connection.disconnect();
		}
	}

	/**
	 * Cancels the request unless its result was already delivered.
	 */
	public void stopString() {
		synchronized (this) {
			if (stopped || finished) {
				return;
			}
			stopped = true;
			if (connection != null) {
				connection.disconnect();
			}
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new CancellationException("user stop download thread"), 0, "user stop download thread");
			}
		});
	}

	public void postSuccess(final String body) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (take()) {
					callBack.onSuccess(body);
				}
			}
		});
	}

	public void postFailure(final Throwable t, final int errorNo, final String strMsg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (take()) {
					callBack.onFailure(t, errorNo, strMsg);
				}
			}
		});
	}

	// true for the one delivery that may run: not stopped and not delivered yet
	private synchronized boolean take() {
		if (stopped || finished) {
			return false;
		}
		finished = true;
		return true;
	}
}
