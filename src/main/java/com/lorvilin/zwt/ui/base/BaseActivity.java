/*
 * Gives every screen shared helpers: filling the included top bar, opening screens with optional
 * extras, short toasts, and a single progress dialog. showProgressDialog stores the dialog it
 * shows in one field and dissProgressDialog dismisses whatever that field holds, so show and
 * dismiss calls are meant to be paired.
 */
package com.lorvilin.zwt.ui.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilin.zwt.R;

/**
 * 所有Activity的基类：顶部栏、页面跳转、Toast和进度框
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Only the most recently shown dialog is kept; a second show replaces the reference, and
	 * dissProgressDialog then reaches only that latest one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 顶部栏左右按钮的点击回调
	 */
	public interface TopOnClickListener {
		public void leftOnClickListener();

		public void rigthOnClickListener();
	}

	/**
	 * 填充布局中include的顶部栏（top.xml）
	 * 
	 * @param title 标题
	 * @param showLeft 是否显示左边按钮
	 * @param showRight 是否显示右边按钮
	 * @param rightBackground 右边按钮的背景资源，0为不设置
	 * @param rightText 右边按钮的文字
	 * @param listener 左右按钮的点击回调
	 */
	protected void showTop(String title, boolean showLeft, boolean showRight, int rightBackground, String rightText, final TopOnClickListener listener) {
		// The current layout must include the top bar with ids top_left, top_title and top_right,
		// otherwise these lookups return null.
		Button leftBtn = (Button) findViewById(R.id.top_left);
		TextView titleView = (TextView) findViewById(R.id.top_title);
		Button rightBtn = (Button) findViewById(R.id.top_right);
		titleView.setText(title);
		// INVISIBLE, not GONE, keeps a hidden button's space in the layout.
		leftBtn.setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
		rightBtn.setVisibility(showRight ? View.VISIBLE : View.INVISIBLE);
		if (rightBackground != 0) {
			rightBtn.setBackgroundResource(rightBackground);
		}
		rightBtn.setText(rightText);
		// listener is called inside both click handlers, so it must be non-null even when a button
		// is hidden.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.leftOnClickListener();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.rigthOnClickListener();
			}
		});
	}

	protected void openActivity(Class<?> pClass) {
		// Passes a null bundle, so the new screen starts with no extras.
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/**
	 * 关闭当前页面
	 */
	protected void defaultFinish() {
		// Calls FragmentActivity.finish directly, so an override of finish in a subclass is
		// skipped.
		super.finish();
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(int pResId) {
		showShortToast(getString(pResId));
	}

	/**
	 * A null or empty message falls back to the loading string, and a null or empty title falls
	 * back to "提示". A null cancelable counts as true. The cancel listener is attached only when
	 * one is given.
	 */
	protected ProgressDialog showProgressDialog(String pTitle, String pMessage, Boolean cancelable, DialogInterface.OnCancelListener pCancelClickListener) {
		String mMessage;
		if (TextUtils.isEmpty(pMessage)) {
			mMessage = getResources().getString(R.string.loading);
		} else {
			mMessage = pMessage;
		}

		String mTitle;
		if (TextUtils.isEmpty(pTitle)) {
			mTitle = "提示";
		} else {
			mTitle = pTitle;
		}

		if (cancelable == null) {
			cancelable = true;
		}

		// The dialog is indeterminate; when cancelable is true the back key cancels it and runs
		// the cancel listener, if one was set.
		progressDialog = ProgressDialog.show(this, mTitle, mMessage, true, cancelable);
		if (pCancelClickListener != null) {
			progressDialog.setOnCancelListener(pCancelClickListener);
		}
		return progressDialog;
	}

	/**
	 * The field is cleared only after a showing dialog is dismissed.
	 */
	protected void dissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
