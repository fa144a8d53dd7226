/*
 * Logs in with a phone number alone. The number is sent to the login endpoint with an empty
 * password and the SIM's IMSI, and JsonController turns the reply into a LoginEntity. On success,
 * the key, nickname and phone go to "zwt" preferences only when the auto-login box is checked, and
 * the screen closes. The box saves its own state on every toggle. A failure reply that has a
 * description opens a yes/no dialog whose yes button opens the SMS composer. A saved phone number
 * prefills the input.
 */
package com.lorvilin.zwt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.entity.LoginEntity;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.util.LogUtil;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.widget.MyDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends BaseActivity implements BaseActivity.TopOnClickListener {
	private EditText inputEdit;
	private CheckBox aoutoBtn;
	private Button loginBtn;
	private Button registerBtn;
	private MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		showTop("登录", true, false, 0, "", this);
		inputEdit = (EditText) findViewById(R.id.inputEdit);
		aoutoBtn = (CheckBox) findViewById(R.id.aoutoBtn);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		loginBtn.setOnClickListener(clickListener);
		registerBtn.setOnClickListener(clickListener);
		aoutoBtn.setOnCheckedChangeListener(checkedChangeListener);
		// Auto-login defaults to checked when nothing was saved.
		boolean isAuoto = PreferenceUtil.getValue(LoginActivity.this,
				"zwt", "auto_check", true);
		// The preference key is the text of the _iphone string resource, the same key the success
		// path writes.
		String userName = PreferenceUtil.getValue(LoginActivity.this,
				"zwt", getText(R.string._iphone).toString(), "");
		if (!TextUtils.isEmpty(userName)) {
			inputEdit.setText(userName);
		}
		// This runs after the listener is attached, so if it changes the box's state, the listener
		// saves the same value back.
		aoutoBtn.setChecked(isAuoto);
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PreferenceUtil.saveValue(LoginActivity.this, "zwt",
					"auto_check", isChecked);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int what = v.getId();
			switch (what) {
			case R.id.loginBtn:
				final String phone = inputEdit.getText().toString();
				if (TextUtils.isEmpty(phone))
					showShortToast("请输入手机号码");
				else
					LoginData(phone);
				break;
			case R.id.registerBtn:
				openActivity(RegisterActivity.class);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 方法：登录
	 */
	private void LoginData(final String phone) {
		showProgressDialog(null, null, null, null);
		AjaxParams params = new AjaxParams();
		// The phone is sent wrapped in single quotes; for example, 123 becomes '123'.
		params.put("terminalid", "'" + phone + "'");
		params.put("passwd", "");
		params.put("simid", Utility.getIMSI(LoginActivity.this));
		String url = FinalHttp.getUrlWithQueryString(Constant.LOGIN, params);
		LogUtil.e("url", url);
		MyApplication.getInstance().getFinalHttp()
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						dissProgressDialog();
						Object object = JsonController.getInstance().getLogin(
								LoginActivity.this, t);
						if (object != null) {
							try {
								LoginEntity entity = (LoginEntity) object;
								String code = entity.getCode();
								String key = entity.getKey();
								// Success needs code "0" and a non-empty key; a null code throws
								// into the catch and counts as a failure.
								if (code.equals("0") && !TextUtils.isEmpty(key)) {
									String nickName = entity.getNickname();
									// Unchecked, the login still closes the screen, but nothing
									// from this reply is saved.
									if (aoutoBtn.isChecked()) {
										PreferenceUtil.saveValue(
												LoginActivity.this,
												"zwt", getText(
														R.string.access_key)
														.toString(), key);
										PreferenceUtil.saveValue(
												LoginActivity.this,
												"zwt", getText(
														R.string._nickName)
														.toString(), nickName);
										PreferenceUtil.saveValue(
												LoginActivity.this,
												"zwt", getText(
														R.string._iphone)
														.toString(), phone);
									}
									showShortToast("登录成功");
									defaultFinish();
								} else {
									String desc = entity.getDesc();
									if (!TextUtils.isEmpty(desc)) {
										// A failure with a description asks the user through the
										// dialog instead of showing a toast.
										sendMsm(desc);
									} else
										showShortToast("登录失败");
								}
							} catch (Exception e) {
								showShortToast("登录失败");
							}
						} else {
							// A null object means JsonController produced no entity from the
							// reply.
							showShortToast("登录失败");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast(R.string.network_wrong);
						dissProgressDialog();
					}
				});
	}
	/**
	 * Shows a yes/no dialog with the given message. Yes dismisses it and opens the SMS composer to
	 * a fixed number with a fixed body; no only dismisses it. The dialog is kept in the myDialog
	 * field so both listeners can dismiss it when clicked later.
	 */
	private void sendMsm(String str) {
		myDialog = new MyDialog(this, new MyDialog.OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				myDialog.dismiss();
				Uri smsToUri = Uri.parse("smsto:1065000000");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
						smsToUri);
				mIntent.putExtra("sms_body", "77");
				startActivity(mIntent);
			}
			
		}, new MyDialog.OnRigthClickListener() {
			@Override
			public void onRigthClick() {
				myDialog.dismiss();
			}
		});
		// Null or empty text is shown as an empty message.
		myDialog.setMessage(TextUtils.isEmpty(str) ? "" : str);
		myDialog.setLeftMessage("是");
		myDialog.setRigthMessage("否");
		myDialog.show();
	}

	@Override
	public void leftOnClickListener() {
		defaultFinish();
	}

	@Override
	public void rigthOnClickListener() {
	}
}
