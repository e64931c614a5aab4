package org.cs.lib;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * Stand-in for the game engine's asset unpacker (org.cs.lib): it unpacks a zip from the app's
 * assets, reports progress to the engine and writes the pack's mark file when done.
 */
public class UnzipAssets {
	public static class UnzipAssetsThread extends Thread {
		private static final String TAG = "UnzipAssets";
		private final Context mContext;
		private final String mZipName;
		private final String mDestDir;
		private final int mLoadId;
		private int mVersion;
		private String mMarkFile;
		private int mEntries;
		private ZipInputStream mZip;
		private volatile boolean mInterrupt = false;

		public UnzipAssetsThread(Context context, String assetZipName, String destDir, int loadId) {
			mContext = context;
			mZipName = assetZipName;
			mDestDir = destDir;
			mLoadId = loadId;
		}

		public void setPackMarkFileData(int version, String markFile) {
			mVersion = version;
			mMarkFile = markFile;
		}

		public boolean init() {
			try {
				mZip = new ZipInputStream(mContext.getAssets().open(mZipName));
				while (mZip.getNextEntry() != null) {
					mEntries++;
				}
				mZip.close();
				mZip = new ZipInputStream(mContext.getAssets().open(mZipName));
				return true;
			} catch (IOException e) {
				Log.e(TAG, "cannot open " + mZipName, e);
				return false;
			}
		}

		@Override
		public void run() {
			byte[] buf = new byte[64 * 1024];
			int done = 0;
			try {
				ZipEntry entry;
				while (!mInterrupt && (entry = mZip.getNextEntry()) != null) {
					File out = new File(mDestDir, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
					} else {
						out.getParentFile().mkdirs();
						FileOutputStream os = new FileOutputStream(out);
						int len;
						while ((len = mZip.read(buf)) > 0) {
							os.write(buf, 0, len);
						}
						os.close();
					}
					if (++done < mEntries) {
						CrazySpriteLib.nativeSetUnzipPackProgress(mLoadId, done * 100 / mEntries);
					}
				}
				if (mInterrupt) {
					Log.i(TAG, mZipName + " interrupted");
					return;
				}
				FileWriter writer = new FileWriter(mMarkFile);
				writer.write(mVersion + "\n");
				writer.close();
				Log.i(TAG, mZipName + " unpacked to " + mDestDir);
				CrazySpriteLib.nativeSetUnzipPackProgress(mLoadId, 100);
			} catch (IOException e) {
				Log.e(TAG, "unpacking " + mZipName + " failed", e);
			}
		}

		public void SetInterrupt(boolean interrupt) {
			mInterrupt = interrupt;
		}

		public void shutdown() {
			try {
				mZip.close();
			} catch (IOException e) {
				Log.e(TAG, "close " + mZipName, e);
			}
		}
	}
}
