package org.cs.lib;

import android.os.Message;
import android.util.Log;

/*
 * Stand-in for the game engine's native calls (org.cs.lib): each logs what it is given.
 * Like the engine, it sends message 2001 to the activity once both packs report 100.
 */
public class CrazySpriteLib {
	private static final String TAG = "CrazySpriteLib";
	private static final int[] unzipProgress = new int[2];

	public static void nativeSetUserPath(String path) {
		Log.i(TAG, "nativeSetUserPath " + path);
	}

	public static void nativeSetDefaultPath(String path) {
		Log.i(TAG, "nativeSetDefaultPath " + path);
	}

	public static void nativeSetDefaultAssetPath(String apkPath, String assetDir) {
		Log.i(TAG, "nativeSetDefaultAssetPath " + apkPath + " " + assetDir);
	}

	public static void nativeDumpConfig() {
		Log.i(TAG, "nativeDumpConfig");
	}

	public static void nativeSetUnzipPackProgress(int loadId, int percent) {
		Log.i(TAG, "nativeSetUnzipPackProgress " + loadId + " " + percent);
		synchronized (unzipProgress) {
			unzipProgress[loadId] = percent;
			if (unzipProgress[0] < 100 || unzipProgress[1] < 100) {
				return;
			}
			unzipProgress[0] = 0;
			unzipProgress[1] = 0;
		}
		Message msg = new Message();
		msg.what = 2001;
		CrazySpriteActivity.handler.sendMessage(msg);
	}

	public static void nativeSendGameEvent(String event, String arg) {
		Log.i(TAG, "nativeSendGameEvent " + event + " " + arg);
	}
}
