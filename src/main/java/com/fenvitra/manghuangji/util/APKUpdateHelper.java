/*
 * Copies a file from a URL to a local path on a new background thread, and the caller gets control
 * back at once. Back on the UI thread it then either shows a toast on failure or opens the saved
 * file with the package installer. Nothing else reports that the download finished.
 */
package com.fenvitra.manghuangji.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*
 * Downloads a new client APK off the main thread and hands it to the package installer.
 */
public class APKUpdateHelper {
	private static final String TAG = APKUpdateHelper.class.getCanonicalName();

	public static void DownloadAPK(final Activity activity, final String url, final String savePath) {
		new Thread(new Runnable() {
			public void run() {
				final File apk = new File(savePath);
				// Try-with-resources closes both streams even when a read or write throws; bytes
				// already written stay in the file.
				try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
					byte[] buf = new byte[64 * 1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} catch (IOException e) {
					DJLog.e(TAG, "download " + url + " failed", e);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, "下载更新失败，请检查网络连接。", Toast.LENGTH_LONG).show();
						}
					});
					// Returning here keeps the installer from being opened on a failed download.
					return;
				}
				DJLog.d(TAG, "downloaded " + url + " to " + savePath);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// NEW_TASK starts the installer as a task of its own.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				});
			}
		}).start();
	}
}
