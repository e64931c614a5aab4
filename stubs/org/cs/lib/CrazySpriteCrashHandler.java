package org.cs.lib;

import android.util.Log;

/*
 * Stand-in for the game engine's crash handler (org.cs.lib): it logs where the engine's log goes.
 */
public class CrazySpriteCrashHandler {
	public static void setLogCatPath(String dir, String fileName) {
		Log.i("CrazySpriteCrashHandler", "setLogCatPath " + dir + fileName);
	}
}
