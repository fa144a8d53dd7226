/*
 * Registration screen whose single button opens a messaging app with an SMS prefilled to a fixed
 * number with body "77"; the user sends it from there.
 */
package com.lorvilin.zwt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.ui.base.BaseActivity;

/**
 * @ClassName RegisterActivity 注册页
 * 
 */
public class RegisterActivity extends BaseActivity implements BaseActivity.TopOnClickListener {
	private Button registerBtn;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int what = v.getId();
			switch (what) {
			case R.id.registerBtn:
				// The smsto scheme with ACTION_SENDTO targets messaging apps, and the sms_body
				// extra prefills the message text.
				Uri smsToUri = Uri.parse("smsto:1065000000");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", "77");
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		// Titles the top bar "注册"; its left button finishes the screen and the right handler does
		// nothing.
		showTop("注册", true, false, 0, "", this);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(clickListener);
	}

	@Override
	public void leftOnClickListener() {
		defaultFinish();
	}

	@Override
	public void rigthOnClickListener() {
	}
}
