/*
 * Shows the about screen: a titled top bar whose left button closes the activity, and a text view
 * filled with the app's versionName read through Utility.getAndroidInfo.
 */
package com.lorvilin.zwt.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.util.Utility;

public class AboutActivity extends BaseActivity implements BaseActivity.TopOnClickListener {
	private TextView versionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		showTop("关于", true, false, 0, "", this);
		// The map value is cast to String, so a non-String entry under "versionName" throws a
		// ClassCastException during onCreate.
		String version = (String) Utility.getAndroidInfo(this).get(
				"versionName");
		versionTextView = (TextView) findViewById(R.id.version);
		versionTextView.setText("版本：" + version);
	}

	@Override
	public void leftOnClickListener() {
		defaultFinish();
	}

	@Override
	public void rigthOnClickListener() {

	}
}
