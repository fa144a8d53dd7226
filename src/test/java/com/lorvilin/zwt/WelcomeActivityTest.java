/*
 * Robolectric tests of WelcomeActivity against the stub server. The first launch downloads and
 * records a splash picture and seeds the menu, and the next launch shows the cached picture. Auto
 * login keeps, replaces or clears the stored login, and downBtn saves a picture to the camera
 * folder. Most tests start the activity, and afterFade runs the looper until MainActivity's intent
 * appears. Tests that change a static Constant restore it in finally, because it is shared with
 * later tests.
 */
package com.lorvilin.zwt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import com.lorvilin.zwt.dbhelper.MenuDB;
import com.lorvilin.zwt.entity.MenuEntity;
import com.lorvilin.zwt.ui.MainActivity;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.util.constants.Constant;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTestBase {

	/**
	 * The file the stub's loading answer refers to, under Constant.HTTPURL plus files/.
	 */
	private static final String SPLASH = "splash_20140601.png";

	private static WelcomeActivity start() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** Runs the fade and its 500 ms delay, then returns the activity WelcomeActivity opens. */
	private static Intent afterFade() throws InterruptedException {
		// Advances the looper past the fade and the posted start; waitUntil then covers any
		// request still on a background thread.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
		// One-element array, so the lambda can hand back the intent it read.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static String pref(int key) {
		return PreferenceUtil.getValue(app(), "zwt", app().getString(key), "");
	}

	/**
	 * Writes "old" to the key and nickname so a test can tell whether they were replaced, kept or
	 * cleared.
	 */
	private static void storeLogin(String phone) {
		PreferenceUtil.saveValue(app(), "zwt", app().getString(R.string.access_key), "old");
		PreferenceUtil.saveValue(app(), "zwt", app().getString(R.string._nickName), "old");
		PreferenceUtil.saveValue(app(), "zwt", app().getString(R.string._iphone), phone);
	}

	private static void assertLoginCleared() {
		assertEquals("", pref(R.string.access_key));
		assertEquals("", pref(R.string._nickName));
		assertEquals("", pref(R.string._iphone));
	}

	private static File cameraDir() {
		return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
	}

	/** Empty menu seeded, fade then MainActivity with the menu, splash picture saved and shown at the next launch. */
	@Test
	@SuppressWarnings("unchecked")
	public void launchSeedsMenuOpensMainAndCachesSplash() throws Exception {
		ActivityController<WelcomeActivity> first = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// setup runs the activity up to resumed, yet nothing starts before the fade.
		assertNull(nextStartedActivity());
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.welcomeIcon).getVisibility());
		File pic = new File(Utility.getDiskCacheDirg(app()), SPLASH);
		// The download runs in the background, so the test waits for the file before checking the
		// stored URL.
		waitUntil(pic::exists);
		assertEquals(Constant.HTTPURL + "files/" + SPLASH, PreferenceUtil.getValue(app(), "zwt", "loading_pic_url", ""));

		List<MenuEntity> menu = (List<MenuEntity>) afterFade().getSerializableExtra("menu");
		assertTrue(first.get().isFinishing());
		assertEquals(13, menu.size());
		assertEquals("今日关注", menu.get(0).getTopicName());
		assertEquals("qkxz", menu.get(12).getAbbreviation());
		// The same 13 entries are also stored in MenuDB.
		assertEquals(13, new MenuDB(app()).getAllMessage().size());

		WelcomeActivity second = start();
		// The second launch finds the cached file and URL, hides the icon and uses the 240 px wide
		// picture as background.
		assertEquals(View.GONE, second.findViewById(R.id.welcomeIcon).getVisibility());
		assertEquals(240, ((BitmapDrawable) second.findViewById(R.id.welcomeBg).getBackground()).getBitmap().getWidth());
	}

	/** A non-zero loading code clears the saved URL, so the next launch shows welcome_bg again. */
	@Test
	public void splashNonZeroCodeClearsUrl() throws Exception {
		// A one-byte cached file and a saved URL make this launch treat the splash as cached, so
		// the icon is GONE.
		Files.write(new File(Utility.getDiskCacheDirg(app()), SPLASH).toPath(), new byte[] { 1 });
		PreferenceUtil.saveValue(app(), "zwt", "loading_pic_url", Constant.HTTPURL + "files/" + SPLASH);
		String loading = Constant.LOADING_PIC;
		// the stub's login answers code "1" to a request without a phone
		Constant.LOADING_PIC = Constant.HTTPURL + "login";
		try {
			assertEquals(View.GONE, start().findViewById(R.id.welcomeIcon).getVisibility());
			// The default "x" means an empty result can only come from a cleared URL, not from a
			// missing one.
			waitUntil(() -> PreferenceUtil.getValue(app(), "zwt", "loading_pic_url", "x").isEmpty());
		} finally {
			Constant.LOADING_PIC = loading;
		}
		assertEquals(View.VISIBLE, start().findViewById(R.id.welcomeIcon).getVisibility());
	}

	/** Auto login with a registered stored phone stores key, nickname and phone, then MainActivity opens. */
	@Test
	public void autoLoginStoresKeyAndNickname() throws Exception {
		// auto_check turns on the login request at launch.
		PreferenceUtil.saveValue(app(), "zwt", "auto_check", true);
		storeLogin("13800000001");
		start();
		afterFade();
		String key = pref(R.string.access_key);
		assertTrue(!key.isEmpty() && !key.equals("old"));
		assertEquals("土右网友", pref(R.string._nickName));
		assertEquals("13800000001", pref(R.string._iphone));
	}

	/** auto_check off sends no login; a non-zero code or a network failure clears the login; MainActivity opens each time. */
	@Test
	public void autoLoginOffOrFailingClearsNothingOrAll() throws Exception {
		// auto_check is still unset, so no request is sent and "old" stays.
		storeLogin("13700000000");
		start();
		afterFade();
		assertEquals("old", pref(R.string.access_key));

		// The stub refuses 13700000000, so this launch clears the stored login.
		PreferenceUtil.saveValue(app(), "zwt", "auto_check", true);
		start();
		afterFade();
		assertLoginCleared();

		storeLogin("13800000001");
		String login = Constant.LOGIN;
		// Port 1 on loopback refuses the connection, which gives a network failure.
		Constant.LOGIN = "http://127.0.0.1:1/client/login";
		try {
			start();
			afterFade();
		} finally {
			Constant.LOGIN = login;
		}
		assertLoginCleared();
	}

	/** downBtn copies the cached splash picture unchanged into the camera folder and toasts 成功保存到相册. */
	@Test
	public void downBtnCopiesCachedPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] bytes = { 7, 8, 9 };
		// Three arbitrary bytes that are not an image, so the byte comparison proves the file was
		// copied unchanged.
		Files.write(new File(Utility.getDiskCacheDirg(app()), SPLASH).toPath(), bytes);
		PreferenceUtil.saveValue(app(), "zwt", "loading_pic_url", Constant.HTTPURL + "files/" + SPLASH);
		start().findViewById(R.id.downBtn).performClick();
		assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
		File[] saved = cameraDir().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
	}

	/** Without a cached picture welcome_bg is written as PNG; without storage 没有发现内存卡 and nothing written. */
	@Test
	public void downBtnWritesDefaultPngOrReportsNoCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// No picture is cached, so the button falls back to welcome_bg.
		WelcomeActivity welcome = start();
		welcome.findViewById(R.id.downBtn).performClick();
		assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
		File[] saved = cameraDir().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		byte[] png = Files.readAllBytes(saved[0].toPath());
		// The first four bytes of the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		welcome.findViewById(R.id.downBtn).performClick();
		assertEquals("没有发现内存卡", ShadowToast.getTextOfLatestToast());
		// Still only the one file from the first click.
		assertEquals(1, cameraDir().listFiles().length);
	}
}
