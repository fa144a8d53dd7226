/*
 * Stand-in for net.tsz.afinal.http.AjaxCallBack (afinal library): a small working replacement
 * written from the app's callers, because no registry serves that library.
 */
package net.tsz.afinal.http;

/**
 * Result of one request, called on the main thread: onSuccess with the body, or onFailure with
 * the cause, the HTTP status (0 when there is none) and a message.
 */
public abstract class AjaxCallBack<T> {

	/**
	 * This stub has no onStart or onLoading, unlike afinal's AjaxCallBack.
	 */
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
