/*
 * Offers two buttons, each opening the SMS composer addressed to one fixed number and prefilled
 * with a different fixed body. The top bar's left button closes the screen.
 */
package com.lorvilin.zwt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.ui.base.BaseActivity;

public class CustomizedActivity extends BaseActivity implements
		BaseActivity.TopOnClickListener {
	private Button smsBtn;
	private Button mmsBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized);
		showTop("业务推荐", true, false, 0, "", this);
		smsBtn = (Button) findViewById(R.id.smsBtn);
		mmsBtn = (Button) findViewById(R.id.mmsBtn);
		smsBtn.setOnClickListener(clickListener);
		mmsBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int what = v.getId();
			// Both buttons share one smsto: intent built before the switch; only the sms_body
			// extra differs.
			Uri smsToUri = Uri.parse("smsto:1065000000");
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			// The clicked view's id picks the body; any other id builds the intent but starts
			// nothing.
			switch (what) {
			case R.id.smsBtn:
				mIntent.putExtra("sms_body", "66");
				startActivity(mIntent);
				break;
			case R.id.mmsBtn:
				mIntent.putExtra("sms_body", "88");
				startActivity(mIntent);
			default:
				break;
			}
		}

	};

	@Override
	public void leftOnClickListener() {
		defaultFinish();
	}

	@Override
	public void rigthOnClickListener() {
	}
}
