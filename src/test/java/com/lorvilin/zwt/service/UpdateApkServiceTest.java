/*
 * Runs UpdateApkService against a download server reached through Constant.HTTPURL. setUp marks
 * external storage as mounted, fixes the target file in Constant.SDPATH and gives the installed
 * package a known signature. archiveSignedWith then decides what signature the downloaded file
 * will report. start() creates the service and calls onStartCommand directly, and the tests poll
 * until the service stops itself. After that they read notification 0 and the next started
 * activity: an installer intent on success, and "下载失败。" with no activity on any failure.
 */
package com.lorvilin.zwt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.util.constants.Constant;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotification;

public class UpdateApkServiceTest extends AppTestBase {
	/**
	 * An archive the server serves; the path files/none.apk below is one it does not serve.
	 */
	private static final String APK_URL = Constant.HTTPURL + "files/zwt_1.1.apk";

	private File apk;
	private NotificationManager nm;

	@Before
	public void setUp() {
		// Without a mounted state the service would have no external storage to write the archive
		// to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file name comes from the app_name string, which is why the notification text below
		// is 政务通.apk.
		apk = new File(Constant.SDPATH, app().getString(R.string.app_name) + ".apk");
		nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The installed package's signature, which the service compares with the downloaded
		// archive's.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] { new Signature("0a0b") };
	}

	/** Stands in for the device's parse of the downloaded archive. */
	private void archiveSignedWith(String signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = app().getPackageName();
		info.signatures = new Signature[] { new Signature(signature) };
		// Ties the fake archive info to this exact path, so it only applies if the service
		// downloads to apk.
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
	}

	private ServiceController<UpdateApkService> start(String url) {
		Intent intent = new Intent(app(), UpdateApkService.class).putExtra("url", url);
		ServiceController<UpdateApkService> service = Robolectric.buildService(UpdateApkService.class, intent).create();
		service.get().onStartCommand(intent, 0, 1); // startCommand() minus its looper idle, which could run the result early
		return service;
	}

	/**
	 * Notification id 0 is the one the service posts and later updates.
	 */
	private ShadowNotification notification() {
		return shadowOf(shadowOf(nm).getNotification(0));
	}

	/** Progress notification, download, signature check, installer intent and 下载完成. */
	@Test
	public void downloadsAndOpensInstaller() throws Exception {
		archiveSignedWith("0a0b");
		ServiceController<UpdateApkService> service = start(APK_URL);
		// The progress notification is already posted when onStartCommand returns, before any
		// download finishes.
		Notification progress = shadowOf(nm).getNotification(0);
		RemoteViews views = progress.contentView;
		assertEquals(R.layout.update_apk_notification, views.getLayoutId());
		assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// Inflates the RemoteViews to read the file name and the percentage that the service wrote
		// into them.
		View shown = views.apply(app(), new FrameLayout(app()));
		assertEquals("政务通.apk", ((TextView) shown.findViewById(R.id.fileName)).getText().toString());
		assertTrue(((TextView) shown.findViewById(R.id.rate)).getText().toString().endsWith("%"));
		assertTrue(notification().getContentText().toString().startsWith("下载完成"));
		// The final notification no longer uses the progress layout.
		assertNotEquals(R.layout.update_apk_notification, shadowOf(nm).getNotification(0).contentView.getLayoutId());
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 0);
	}

	/** Failures: foreign signature (archive deleted), 404, closed port → 下载失败, no installer. */
	@Test
	public void failuresNotifyAndStop() throws Exception {
		archiveSignedWith("0c0d");
		assertFails(APK_URL);
		// An archive whose signature differs from the installed one is deleted rather than offered
		// for install.
		assertFalse(apk.exists());
		archiveSignedWith("0a0b");
		assertFails(Constant.HTTPURL + "files/none.apk");
		// Port 1 on the loopback address refuses the connection, so this case exercises the
		// network-error path.
		assertFails("http://127.0.0.1:1/zwt.apk");
	}

	private void assertFails(String url) throws Exception {
		ServiceController<UpdateApkService> service = start(url);
		nm.cancelAll(); // the start notification is the same object the handler later fills in
		// Waits until the service has stopped and has reposted notification 0 with text, since
		// cancelAll left it empty.
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf() && shadowOf(nm).getNotification(0) != null
				&& notification().getContentText() != null);
		assertEquals(url, "下载失败。", notification().getContentText().toString());
		assertNull(nextStartedActivity());
	}
}
