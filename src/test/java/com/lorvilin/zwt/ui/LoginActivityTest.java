/*
 * Tests LoginActivity and RegisterActivity. login() builds the activity and fills in the phone
 * number. The results are read from toasts, from the "zwt" SharedPreferences and from the intents
 * the activity starts. A registered number finishes the activity, and it saves the key, nickname
 * and phone only while the auto-save box is checked. An unregistered number shows a MyDialog whose
 * left button opens the SMS composer, the same intent that RegisterActivity's button starts.
 */
package com.lorvilin.zwt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.widget.MyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	private static LoginActivity login(String phone) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.inputEdit)).setText(phone);
		return a;
	}

	/**
	 * The preference file that LoginActivity writes and that CommentActivity reads the access key
	 * from.
	 */
	private static SharedPreferences prefs() {
		return app().getSharedPreferences("zwt", Context.MODE_PRIVATE);
	}

	/**
	 * The SMS target and body that both registration paths must produce.
	 */
	private static void assertSms(Intent i) {
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("smsto:1065000000", i.getDataString());
		assertEquals("77", i.getStringExtra("sms_body"));
	}

	/** An empty phone toasts 请输入手机号码 and sends nothing. */
	@Test
	public void emptyPhoneToasts() {
		LoginActivity a = login("");
		a.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// The empty phone is caught on the device before any request, so no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Success stores key, nickname and phone with auto-save checked (and prefills it next time). */
	@Test
	public void successStoresUserWhenAutoSaveChecked() throws Exception {
		LoginActivity a = login("13800000001");
		// Auto-save starts checked.
		assertTrue(((CheckBox) a.findViewById(R.id.aoutoBtn)).isChecked());
		a.findViewById(R.id.loginBtn).performClick();
		waitUntil(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getString(a.getString(R.string.access_key), "").isEmpty());
		assertEquals("土右网友", prefs().getString(a.getString(R.string._nickName), ""));
		assertEquals("13800000001", prefs().getString(a.getString(R.string._iphone), ""));
		// A new LoginActivity reads the saved phone back into the input field.
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", ((TextView) b.findViewById(R.id.inputEdit)).getText().toString());
	}

	/** With auto-save unchecked the login succeeds but stores nothing. */
	@Test
	public void successStoresNothingWhenUnchecked() throws Exception {
		LoginActivity a = login("13800000002");
		((CheckBox) a.findViewById(R.id.aoutoBtn)).setChecked(false);
		a.findViewById(R.id.loginBtn).performClick();
		waitUntil(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Unchecking the box is itself saved as auto_check false, even though the key and phone
		// are not saved.
		assertFalse(prefs().getBoolean("auto_check", true));
		assertFalse(prefs().contains(a.getString(R.string.access_key)));
		assertFalse(prefs().contains(a.getString(R.string._iphone)));
	}

	/** An unregistered phone gets the server's desc in a dialog whose 是 opens the SMS composer. */
	@Test
	public void failureOffersSmsRegistration() throws Exception {
		LoginActivity a = login("13700000000");
		a.findViewById(R.id.loginBtn).performClick();
		// The server's failure reply arrives asynchronously, so the test waits for the dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("该手机号码尚未注册，是否发送短信注册？", ((TextView) d.findViewById(R.id.message)).getText().toString());
		assertFalse(a.isFinishing());
		assertFalse(prefs().contains(a.getString(R.string.access_key)));
		// The left button is the 是 choice: it closes the dialog and starts the SMS intent.
		d.findViewById(R.id.left).performClick();
		assertFalse(d.isShowing());
		assertSms(nextStartedActivity());
	}

	/** 注册 opens RegisterActivity, whose button opens the SMS composer to 1065000000 with 77. */
	@Test
	public void registerSendsSms() {
		// Registration needs no phone number.
		LoginActivity a = login("");
		a.findViewById(R.id.registerBtn).performClick();
		Intent i = nextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		r.findViewById(R.id.registerBtn).performClick();
		assertSms(nextStartedActivity());
	}
}
