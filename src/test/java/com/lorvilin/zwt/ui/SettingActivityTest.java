/*
 * Tests SettingActivity and the screens it opens, using the app's "zwt" SharedPreferences directly
 * to arrange and check state. login() writes an access key, a phone number and a nickname.
 * clickDialogLeft() presses the left button of the newest dialog, which confirms both the logout
 * and the clear-data prompts here. Other checks go through JPushInterface, the two news tables,
 * the two cache directories and the started intents.
 */
package com.lorvilin.zwt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.dbhelper.NewsBanderdb;
import com.lorvilin.zwt.dbhelper.Newsdb;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.util.Utility;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingActivityTest extends AppTestBase {

	private static SharedPreferences prefs() {
		// This is the same preferences file PreferenceUtil.saveValue writes under "zwt" in the
		// other tests.
		return app().getSharedPreferences("zwt", Context.MODE_PRIVATE);
	}

	private static void login() {
		prefs().edit().putString("access_key", "k1").putString("iphone", "13800000001").putString("nickName", "土右网友")
				.commit();
	}

	private static void clickDialogLeft() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The assertion fails the test at once if no dialog is showing, rather than letting
		// findViewById run on a closed dialog.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.left).performClick();
	}

	/** Saved settings are restored; font size, push (JPush stop/resume), no-picture mode, brightness are stored. */
	@Test
	public void storesSettings() {
		// A saved font_size of 1 is restored as fontSmallBtn being checked.
		prefs().edit().putInt("font_size", 1).putBoolean("display_pic", true).putBoolean("tuisong", false).commit();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.fontSmallBtn)).isChecked());

		// The big font button stores 3, the value NewPagerActivityTest maps to TextSize.LARGER.
		activity.findViewById(R.id.fontBigBtn).performClick();
		assertEquals(3, prefs().getInt("font_size", 0));
		activity.findViewById(R.id.downPicBtn).performClick();
		assertFalse(prefs().getBoolean("display_pic", true));
		// tuisong toggles: true resumes JPush, and the second click stores false and stops it
		// again.
		activity.findViewById(R.id.tuisongBtn).performClick();
		assertTrue(prefs().getBoolean("tuisong", false));
		assertFalse(JPushInterface.isPushStopped(activity));
		activity.findViewById(R.id.tuisongBtn).performClick();
		assertFalse(prefs().getBoolean("tuisong", true));
		assertTrue(JPushInterface.isPushStopped(activity));

		SeekBar seekBar = activity.findViewById(R.id.setting_view_bright_seekbar);
		// setProgress alone stores nothing. The value is saved in the listener's
		// onStopTrackingTouch, so the test calls it by hand.
		seekBar.setProgress(51);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals(51, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		// The window brightness is the progress scaled to 0..1: 51 / 255 = 0.2.
		assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** The login row opens LoginActivity when logged out, and offers logout (clearing the login) when logged in. */
	@Test
	public void loginRow() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity activity = controller.get();
		assertEquals("请登录", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
		activity.findViewById(R.id.loginBtn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		login();
		// pause and resume make the activity read the login again, which is when the label
		// switches to the phone number.
		controller.pause().resume();
		assertEquals("13800000001", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
		activity.findViewById(R.id.loginBtn).performClick();
		// When logged in, the row shows the logout dialog instead of starting an activity.
		assertNull(nextStartedActivity());
		clickDialogLeft();
		assertFalse(Utility.isLogin(activity));
		// Logout leaves iphone as an empty string; it does not remove the key.
		assertEquals("", prefs().getString("iphone", null));
		assertEquals("请登录", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
	}

	/** Clear data deletes both caches, all prefs and both news tables, resumes push and finishes. */
	@Test
	public void clearsData() throws Exception {
		// External storage is marked mounted so the disk cache directory is usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File disk = new File(Utility.getDiskCacheDirg(app()), "a.png");
		File phone = new File(Utility.getPhoneCacheDirg(app()), "b.png");
		// Both files must be newly created; the && stops at the first failure.
		assertTrue(disk.createNewFile() && phone.createNewFile());
		NewsInfo info = new NewsInfo();
		info.setTitle("t");
		NewsEntity entity = new NewsEntity();
		entity.getList().add(info);
		entity.getHead().add(info);
		// The entity carries the same item in both list and head, and each table gets one row for
		// column jrgz.
		new Newsdb(app()).insertHeadline(entity, "jrgz");
		new NewsBanderdb(app()).insertHeadline(entity, "jrgz");
		assertEquals(1, new Newsdb(app()).getAllHeadlinesEntity().size());
		assertEquals(1, new NewsBanderdb(app()).getAllHeadlinesEntity().size());
		login();
		// Push is stopped first so that its resumption after clearing can be seen.
		JPushInterface.stopPush(app());

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.clearBtn).performClick();
		clickDialogLeft();
		// The clearing finishes the activity when it is done, so isFinishing marks that the
		// deletions have run.
		waitUntil(activity::isFinishing);
		assertFalse(disk.exists());
		assertFalse(phone.exists());
		// Every preference is removed, including the login written above.
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(new Newsdb(app()).getAllHeadlinesEntity().isEmpty());
		assertTrue(new NewsBanderdb(app()).getAllHeadlinesEntity().isEmpty());
		assertFalse(JPushInterface.isPushStopped(app()));
	}

	/** About opens AboutActivity showing 版本：1.0; 业务推荐 opens CustomizedActivity. */
	@Test
	public void aboutAndOffersLinks() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.aboutBtn).performClick();
		Intent about = nextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// The intent SettingActivity started is reused to build AboutActivity, which shows version
		// 1.0.
		Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("版本：1.0", ((TextView) aboutActivity.findViewById(R.id.version)).getText().toString());

		TextView offers = activity.findViewById(R.id.top_right);
		assertEquals("业务推荐", offers.getText().toString());
		offers.performClick();
		assertEquals(CustomizedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	/** Both buttons open the SMS composer to 1065000000, with body 66 and 88. */
	@Test
	public void offersComposeSms() {
		Activity activity = Robolectric.buildActivity(CustomizedActivity.class).setup().get();
		int[] buttons = { R.id.smsBtn, R.id.mmsBtn };
		String[] bodies = { "66", "88" };
		for (int i = 0; i < 2; i++) {
			activity.findViewById(buttons[i]).performClick();
			// Each click is followed by reading its own intent, so the two SMS intents are checked
			// one at a time.
			Intent sms = nextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals(Uri.parse("smsto:1065000000"), sms.getData());
			assertEquals(bodies[i], sms.getStringExtra("sms_body"));
		}
	}
}
