package org.cs.lib;

import android.util.Log;

/*
 * Stand-in for the game engine's crash handler (org.cs.lib): it keeps where the engine's log goes.
 */
public class CrazySpriteCrashHandler {
	public static String logCatPath;

	public static void setLogCatPath(String dir, String fileName) {
		logCatPath = dir + fileName;
		Log.i("CrazySpriteCrashHandler", "setLogCatPath " + logCatPath);
	}
}
