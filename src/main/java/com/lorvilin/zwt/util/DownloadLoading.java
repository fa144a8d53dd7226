/*
 * Downloads the file at downUrl over HTTP GET on a background thread into the directory returned
 * by Utility.getDiskCacheDirg, then reports the outcome to a DownLoadingInterface on the UI
 * thread. doInBackground returns the final file path on success, or an empty string after any
 * exception. onPostExecute uses that emptiness to choose between the success and error callbacks.
 * The URL and the callback come from the constructor, so the arguments passed to execute are not
 * read.
 */
package com.lorvilin.zwt.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadLoading extends AsyncTask<String, String, String> {
	private String downUrl;
	private Context context;
	private DownLoadingInterface loadingInterface;

	public DownloadLoading(Context context, String downUrl,
			DownLoadingInterface loadingInterface) {
		this.downUrl = downUrl;
		this.context = context;
		this.loadingInterface = loadingInterface;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... paramArgs) {
		HttpURLConnection connection = null;
		FileOutputStream out = null;
		InputStream in = null;
		File temp = null;
		try {
			int count;
			URL url = new URL(downUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			connection.getContentLength();
			// download into a temporary "tmm" file, then rename it to the final name
			String tempName = Utility.getUrlPicName(downUrl) + "tmm";
			String tempFilePath = Utility.getDiskCacheDirg(context)
					+ File.separator + Utility.getUrlPicName(downUrl) + "tmm";
			String fileName = Utility.getDiskCacheDirg(context)
					+ File.separator + Utility.getUrlPicName(downUrl);
			temp = new File(Utility.getDiskCacheDirg(context), tempName);
			out = new FileOutputStream(temp);
			in = connection.getInputStream();
			byte[] buffer = new byte[1024];
			long total = 0;
			// read returns -1 at end of stream, which stops the loop. The body is copied in chunks
			// of at most 1024 bytes.
			while ((count = in.read(buffer)) > 0) {
				total += count;
				out.write(buffer, 0, count);
			}
			// Closed before the rename so that every written byte is flushed to the temporary
			// file. The finally block closes it again.
			out.close();
			File source = new File(tempFilePath);
			File dest = new File(fileName);
			source.renameTo(dest);
			return fileName;
		} catch (Exception e) {
			// a partly written temporary file is not kept
			if (temp != null) {
				temp.delete();
			}
		} finally {
			// the file, the response stream and the connection are released whatever happened
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached only after a caught exception. The empty string makes onPostExecute call the
		// error callback.
		return "";
	}

	@Override
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			loadingInterface.downImageErroListenter();
		} else {
			loadingInterface.downImageSucessListenter(result);
		}
	}

	/**
	 * One of these methods runs on the UI thread for each task that completes without being
	 * cancelled.
	 */
	public interface DownLoadingInterface {
		public void downImageSucessListenter(String imagePath);

		public void downImageErroListenter();
	}
}
