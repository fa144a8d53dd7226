/*
 * Runs only BaseActivity's creation step and sets no layout or views of its own.
 */
package com.lorvilin.zwt.ui;

import android.os.Bundle;

import com.lorvilin.zwt.ui.base.BaseActivity;

public class MenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
