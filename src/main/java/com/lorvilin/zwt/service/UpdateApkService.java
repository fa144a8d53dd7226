/*
 * Downloads an updated APK in the background, shows progress in a notification and opens the
 * system installer once the file checks out. onStart reads the "url" extra, picks the target file
 * under Constant.SDPATH, posts an ongoing notification and starts updateRunnable on a new thread.
 * That thread streams the file through downloadUpdateFile, verifies it with hasSameSignature and
 * posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler, which rewrites the notification for
 * the outcome and, on success, launches the installer.
 */
package com.lorvilin.zwt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.util.constants.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateApkService extends Service
{
	/**
	 * This class only ever clears the flag, in onDestroy and once a download returns; being
	 * static, it can be read without an instance.
	 */
	public static boolean isrun = false;
	
	/**
	 * Written by onStart on the main thread and read later by the download thread.
	 */
	public String newApkurl = "";
	
	/**
	 * One fixed ID is used for every notify call, so progress, success and failure all replace the
	 * same notification entry.
	 */
	private int notificationId = 0;
	
	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;
	
	// 下载更新文件保存地址
	private File updateDir = null;
	private File updateFile = null;
	
	private Intent updateIntent = null;
	private Notification updateNotification = null;
	private NotificationManager updateNotificationManager = null;
	private PendingIntent updatePendingIntent = null;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		isrun = false;
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		// A restarted service can be handed a null intent; there is then no URL, so nothing is
		// downloaded.
		if (intent == null)
		{
			super.onStart(intent, startId);
			return;
		}
		newApkurl = intent.getStringExtra("url");
		// sd是否存在
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
		{
			updateDir = new File(Constant.SDPATH);
			updateFile = new File(updateDir.getPath(), getResources().getString(R.string.app_name) + ".apk");
		}
		
		// 创建通知
		updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification(R.drawable.ic_launcher, "开始下载", System.currentTimeMillis());
		// FLAG_ONGOING_EVENT keeps the progress notification from being swiped away until the
		// handler replaces it with FLAG_AUTO_CANCEL.
		updateNotification.flags = Notification.FLAG_ONGOING_EVENT;
		
		RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.update_apk_notification);
		contentView.setTextViewText(R.id.fileName, getResources().getString(R.string.app_name) + ".apk");
		updateNotification.contentView = contentView;
		
		// 通知栏跳转Intent
		Intent contentIntentTarget = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, contentIntentTarget, PendingIntent.FLAG_UPDATE_CURRENT);
		updateNotification.contentIntent = contentIntent;
		updateNotificationManager.notify(notificationId, updateNotification);
		
		// 开启一个新的线程下载，如果使用Service同步下载，会导致ANR问题，Service本身也会阻塞
		new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
		super.onStart(intent, startId);
	}
	
	/**
	 * The message is obtained when the runnable is built in onStart and then reused; its what
	 * field starts as DOWNLOAD_COMPLETE and is switched to DOWNLOAD_FAIL if anything throws.
	 */
	class updateRunnable implements Runnable
	{
		Message message = updateHandler.obtainMessage();
		
		@Override
		public void run()
		{
			message.what = DOWNLOAD_COMPLETE;
			try
			{
				if (!updateDir.exists())
				{
					updateDir.mkdirs();
				}
				if (!updateFile.exists())
				{
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(newApkurl, updateFile);
				isrun = false;
				// The signature check runs only on a non-empty file; a file that fails it is
				// deleted so the installer cannot be offered it, and the thrown exception routes
				// control to the failure message.
				if (downloadSize > 0 && !hasSameSignature(updateFile))
				{
					updateFile.delete();
					throw new Exception("fail!");
				}
				// A zero-byte download is reported as a failure.
				if (downloadSize > 0)
				{
					// 下载成功
					updateHandler.sendMessage(message);
				}
				else
				{
					throw new Exception("fail!");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
				// The failure path stops the service here, while the success path stops it from
				// the handler after launching the installer.
				UpdateApkService.this.stopSelf();
			}
		}
	}
	
	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed app's element by element in the
	 * same order; any missing piece returns false.
	 */
	private boolean hasSameSignature(File apk) throws Exception
	{
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName))
		{
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		return Arrays.equals(installed.signatures, archive.signatures);
	}
	
	/**
	 * Streams the response body into file in 1 KB chunks and returns the number of bytes written,
	 * so an empty body returns 0. Only a 404 status aborts; the body of any other status is
	 * written. Both streams are closed in finally even when reading throws, and the exception
	 * still reaches the caller.
	 */
	public long downloadUpdateFile(String down_url, File file) throws Exception
	{
		int down_step = 1;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已通知的次数
		long updateCount = 0;// 已经下载的文件大小
		long alllength = 0;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		
		try
		{
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			
			// 定义HttpParams
			HttpParams params = new BasicHttpParams();
			// 设置连接超时的时间 10秒
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			// 请求超时 20秒
			HttpConnectionParams.setSoTimeout(params, 20000);
			httpGet.setParams(params);
			
			httpGet.setURI(new URI(down_url));
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
			{
				throw new Exception("fail!");
			}
			HttpEntity entity = response.getEntity();
			// getContentLength returns -1 when the length is unknown, which turns off the
			// percentage updates below.
			totalSize = (int) entity.getContentLength();
			inputStream = entity.getContent();
			outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
			byte buf[] = new byte[1024];
			int readsize = 0;
			
			RemoteViews contentView = updateNotification.contentView;
			
			while ((readsize = inputStream.read(buf)) > 0)
			{
				outputStream.write(buf, 0, readsize);
				alllength += readsize;
				// 写入文件
				updateCount += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比超过已通知次数加1时才通知一次
				// An unknown length (-1, a chunked reply) gives no percentage.
				if (totalSize > 0 && (downloadCount == 0 || (int) (updateCount * 100 / totalSize) - down_step > downloadCount))
				{
					// With down_step 1, the first chunk always repaints; after that a repaint
					// needs rate - 1 > downloadCount. For a 100000-byte file: at 3072 bytes, rate
					// 3 gives 2 > 1 and the count becomes 2; at 4096 bytes, 3 > 2 and the count
					// becomes 3, so roughly one repaint per percent.
					downloadCount++;
					int rate = (int) (updateCount * 100 / totalSize);
					contentView.setTextViewText(R.id.rate, rate + "%");
					contentView.setProgressBar(R.id.progress, 100, rate, false);
					// Changes to a RemoteViews reach the screen only when the notification is
					// posted again.
					updateNotificationManager.notify(notificationId, updateNotification);
				}
			}
		}
		finally
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
			if (outputStream != null)
			{
				outputStream.close();
			}
		}
		return updateCount;
	}
	
	/**
	 * Built in a field initializer while the service is created on the main thread, so messages
	 * sent from the download thread are handled there.
	 */
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			PendingIntent updateFailPendingIntent;
			Uri uri;
			String type = "application/vnd.android.package-archive";
			Intent installIntent;
			switch (what)
			{
				case DOWNLOAD_COMPLETE:
					// 点击安装PendingIntent
					uri = Uri.fromFile(updateFile);
					installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri, type);
					
					updatePendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, installIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					
					// Clearing the custom view lets setLatestEventInfo's standard title, text and
					// tap intent show, and FLAG_AUTO_CANCEL replaces the ongoing flag so a tap
					// dismisses the notification.
					updateNotification.contentView = null;
					updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
					updateNotification.defaults |= Notification.DEFAULT_SOUND;
					updateNotification.defaults |= Notification.DEFAULT_VIBRATE;
					updateNotification.icon = R.drawable.ic_launcher;
					updateNotification.setLatestEventInfo(UpdateApkService.this,
							getResources().getString(R.string.app_name), "下载完成,点击安装。", updatePendingIntent);
					updateNotificationManager.notify(notificationId, updateNotification);
					
					// 安装APP
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
					// 停止Service
					UpdateApkService.this.stopSelf();
					break;
				case DOWNLOAD_FAIL:
					// 下载失败
					updateFailPendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, new Intent(), 0);
					
					updateNotification.contentView = null;
					updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
					updateNotification.defaults |= Notification.DEFAULT_SOUND;
					updateNotification.defaults |= Notification.DEFAULT_VIBRATE;
					updateNotification.icon = R.drawable.ic_launcher;
					updateNotification.setLatestEventInfo(UpdateApkService.this,
							getResources().getString(R.string.app_name), "下载失败。", updateFailPendingIntent);
					updateNotificationManager.notify(notificationId, updateNotification);
					break;
				default:
					break;
			}
		}
	};
}
