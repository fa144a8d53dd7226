/*
 * Settings screen whose choices live in the "zwt" preferences (font size, display_pic, tuisong and
 * the login keys), plus a brightness slider that writes the system setting. onCreate reads the
 * stored values into the widgets and records each toggle's state in its view tag, "1" for on and
 * "2" for off. The click handler flips tag, background and preference together, so the tag must
 * match the stored value. onResume redraws the login row each time the screen shows, tagging it
 * "0" when logged in and "1" otherwise. Clearing data runs through a dialog, a progress dialog, a
 * worker thread and then the handler, which deletes the data and closes the screen.
 */
package com.lorvilin.zwt.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.dbhelper.NewsBanderdb;
import com.lorvilin.zwt.dbhelper.Newsdb;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.util.FileTools;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.widget.MyDialog;

/**
 * @ClassName SettingActivity 设置页面
 * 
 */
public class SettingActivity extends BaseActivity implements BaseActivity.TopOnClickListener {
	private RadioGroup radioGroup;
	private RadioButton fontSmallBtn, fontMiddleBtn, fontBigBtn;
	private Button tuisongBtn, downPicBtn;
	private SeekBar seekBar;
	private RelativeLayout loginBtn, clearBtn, aboutBtn;
	private TextView userNameText, loginOutText, userTag;
	/**
	 * 注销和清除数据的确认对话框
	 */
	private MyDialog myDialog;

	/**
	 * Created on the main thread, so all of this deletion runs on the UI thread; the worker thread
	 * started by the clearBtn handler only posts the message. The message's what value is not checked.
	 */
	private Handler handler = new Handler() {
		// Deletes both cache folders, every "zwt" preference (font, image, push and login values
		// alike) and all rows from both news tables, then closes the progress dialog and the
		// screen.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String diskCacheDirgPath = Utility
					.getDiskCacheDirg(SettingActivity.this);
			String phoneCacheDirgPath = Utility
					.getPhoneCacheDirg(SettingActivity.this);
			FileTools.deletefile(diskCacheDirgPath);
			FileTools.deletefile(phoneCacheDirgPath);
			PreferenceUtil.clearAll(SettingActivity.this, "zwt");
			NewsBanderdb pNewsBanderdb = new NewsBanderdb(SettingActivity.this);
			pNewsBanderdb.deleteAllHeadline();
			Newsdb pNewsdb = new Newsdb(SettingActivity.this);
			pNewsdb.deleteAllHeadline();
			// With the preferences cleared, tuisong reads as its default of true, so push is
			// resumed to match.
			JPushInterface.resumePush(SettingActivity.this);
			dissProgressDialog();
			defaultFinish();
		};
	};
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The progress ranges from 0 to 255 because onCreate sets that maximum, which is the
			// system brightness range.
			int brightness = seekBar.getProgress();
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			// The value is read back from the system, or -1 when the setting can't be found.
			brightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, -1);
			WindowManager.LayoutParams wl = getWindow().getAttributes();
			// For example, 128 gives 128/255 ≈ 0.50. A value of 0 or -1 fails the range check, so
			// the window keeps its earlier brightness even though the system value was still
			// written.
			float brightnessRatio = (float) brightness / 255;
			if (brightnessRatio > 0 && brightnessRatio <= 1) {
				wl.screenBrightness = brightnessRatio;
			}
			// Applies the brightness to this window at once.
			getWindow().setAttributes(wl);

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int what = v.getId();
			switch (what) {
			case R.id.loginBtn:
				// A tag of "0" means logged in, so the dialog offers logout; any other non-empty
				// tag opens LoginActivity.
				String loginTag = loginBtn.getTag().toString();
				if (!TextUtils.isEmpty(loginTag)) {
					if (loginTag.equals("0")) {
						myDialog = new MyDialog(SettingActivity.this,
								new MyDialog.OnLeftClickListener() {

									@Override
									public void onLeftClick() {
										// Logout blanks the access key, nickname and phone
										// preferences and redraws the row as onResume's logged-out
										// branch does. It tags the row "1", so the next click
										// opens login.
										myDialog.dismiss();
										loginBtn.setTag("1");
										userTag.setText("");
										userNameText.setText("请登录");
										loginOutText.setText("");
										PreferenceUtil.saveValue(
												SettingActivity.this,
												"zwt",
												getText(R.string.access_key)
														.toString(), "");
										PreferenceUtil
												.saveValue(
														SettingActivity.this,
														"zwt",
														getText(
																R.string._nickName)
																.toString(), "");
										PreferenceUtil.saveValue(
												SettingActivity.this, "zwt",
												getText(R.string._iphone)
														.toString(), "");
									}
								}, new MyDialog.OnRigthClickListener() {

									@Override
									public void onRigthClick() {
										myDialog.dismiss();
									}
								});
						myDialog.setMessage("是否退出当前账号");
						myDialog.setLeftMessage("是");
						myDialog.setRigthMessage("否");
						myDialog.show();
					}else{
						openActivity(LoginActivity.class);
					}
				
				}

				break;
			case R.id.tuisongBtn:
				// Concatenation turns a null tag into "null", so equals can't throw; a tag other
				// than "1" or "2" does nothing.
				String pushTag = "" + tuisongBtn.getTag();
				if (pushTag.equals("1")) {
					tuisongBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.buttom_off));
					tuisongBtn.setTag("2");
					PreferenceUtil.saveValue(SettingActivity.this, "zwt",
							"tuisong", false);
					// Turning push off both stores false and stops JPush; the "2" branch reverses
					// both.
					JPushInterface.stopPush(SettingActivity.this);
				} else if (pushTag.equals("2")) {
					tuisongBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.buttom_onpng));
					tuisongBtn.setTag("1");
					PreferenceUtil.saveValue(SettingActivity.this, "zwt",
							"tuisong", true);
					JPushInterface.resumePush(SettingActivity.this);
				}
				break;
			case R.id.downPicBtn:
				// Same two-state toggle for display_pic, which the article screen reads: when
				// true, its first image loads only when Utility.getAPNType returns 2.
				String tag = "" + downPicBtn.getTag();
				if (tag.equals("1")) {
					downPicBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.buttom_off));
					downPicBtn.setTag("2");
					PreferenceUtil.saveValue(SettingActivity.this, "zwt",
							"display_pic", false);
				} else if (tag.equals("2")) {
					downPicBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.buttom_onpng));
					downPicBtn.setTag("1");
					PreferenceUtil.saveValue(SettingActivity.this, "zwt",
							"display_pic", true);
				}
				break;
			case R.id.clearBtn:
				myDialog = new MyDialog(SettingActivity.this,
						new MyDialog.OnLeftClickListener() {

							@Override
							public void onLeftClick() {
								myDialog.dismiss();
								// The progress dialog stays up until the handler dismisses it.
								showProgressDialog(null, null, null, null);
								new Thread(new Runnable() {

									@Override
									public void run() {
										handler.sendEmptyMessage(1);
									}
								}).start();
							}
						}, new MyDialog.OnRigthClickListener() {

							@Override
							public void onRigthClick() {
								myDialog.dismiss();
							}
						});
				myDialog.setMessage("是否清除数据");
				myDialog.setLeftMessage("是");
				myDialog.setRigthMessage("否");
				myDialog.show();
				break;
			case R.id.aboutBtn:
				openActivity(AboutActivity.class);
				break;
			default:
				break;
			}
		}
	};
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Stores the checked button's tag as an int, so each font button's tag must parse as
			// an integer. The listener is set before onCreate checks a button, so opening the
			// screen with nothing stored (0) checks the middle button and saves its tag over the
			// 0.
			RadioButton rb = (RadioButton) findViewById(checkedId);
			int tag = Integer.parseInt("" + rb.getTag());
			PreferenceUtil.saveValue(SettingActivity.this, "zwt", "font_size",
					tag);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seeting);
		// The right top button, labelled "业务推荐", opens CustomizedActivity.
		showTop("设置", true, true, 0, "业务推荐", this);
		radioGroup = (RadioGroup) findViewById(R.id.fontGroup);
		radioGroup.setOnCheckedChangeListener(changeListener);
		fontSmallBtn = (RadioButton) findViewById(R.id.fontSmallBtn);
		fontMiddleBtn = (RadioButton) findViewById(R.id.fontMiddleBtn);
		fontBigBtn = (RadioButton) findViewById(R.id.fontBigBtn);
		tuisongBtn = (Button) findViewById(R.id.tuisongBtn);
		downPicBtn = (Button) findViewById(R.id.downPicBtn);
		seekBar = (SeekBar) findViewById(R.id.setting_view_bright_seekbar);
		seekBar.setMax(255);
		// Starts the slider at the current brightness reported by Utility.
		seekBar.setProgress(Utility.getScreenBrightness(this));
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		loginBtn = (RelativeLayout) findViewById(R.id.loginBtn);
		clearBtn = (RelativeLayout) findViewById(R.id.clearBtn);
		aboutBtn = (RelativeLayout) findViewById(R.id.aboutBtn);
		userNameText = (TextView) findViewById(R.id.userName);
		loginOutText = (TextView) findViewById(R.id.loginOutText);
		userTag = (TextView) findViewById(R.id.userTag);
		tuisongBtn.setOnClickListener(clickListener);
		downPicBtn.setOnClickListener(clickListener);
		loginBtn.setOnClickListener(clickListener);
		clearBtn.setOnClickListener(clickListener);
		aboutBtn.setOnClickListener(clickListener);
		// Uses the same mapping as the article screen's WebView text: 0 or 2 is middle, 1 is small
		// and 3 is big; any other value checks no button.
		int fontSize = PreferenceUtil.getValue(this, "zwt", "font_size", 0);
		switch (fontSize) {
		case 0:
		case 2:
			fontMiddleBtn.setChecked(true);
			break;
		case 1:
			fontSmallBtn.setChecked(true);
			break;
		case 3:
			fontBigBtn.setChecked(true);
			break;
		default:
			break;
		}
		// display_pic defaults to off and tuisong below defaults to on; the tags set here are what
		// the click handler tests.
		boolean isDisplayPic = PreferenceUtil.getValue(this, "zwt",
				"display_pic", false);
		if (isDisplayPic) {
			downPicBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.buttom_onpng));
			downPicBtn.setTag("1");
		} else {
			downPicBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.buttom_off));
			downPicBtn.setTag("2");
		}
		boolean isTuiSong = PreferenceUtil
				.getValue(this, "zwt", "tuisong", true);
		if (isTuiSong) {
			tuisongBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.buttom_onpng));
			tuisongBtn.setTag("1");
		} else {
			tuisongBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.buttom_off));
			tuisongBtn.setTag("2");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs in onResume, not onCreate, so the row is current after returning from
		// LoginActivity.
		if (Utility.isLogin(this)) {
			// The stored phone value is shown as the user name.
			String userName = PreferenceUtil.getValue(this, "zwt",
					getText(R.string._iphone).toString(), "");
			loginBtn.setTag("0");
			userTag.setText("用户登录");
			userNameText.setText(userName);
			loginOutText.setText("注销");
		} else {
			loginBtn.setTag("1");
			userTag.setText("");
			userNameText.setText("请登录");
			loginOutText.setText("");
		}
	}

	@Override
	public void leftOnClickListener() {
		defaultFinish();
	}

	@Override
	public void rigthOnClickListener() {
		openActivity(CustomizedActivity.class);
	}
}
