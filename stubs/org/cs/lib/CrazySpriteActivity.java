package org.cs.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/*
 * Stand-in for the game engine's activity (org.cs.lib); the engine itself is not rebuilt.
 * It holds only what the project's activity uses and logs what it receives.
 */
public class CrazySpriteActivity extends Activity {
	private static final String TAG = "CrazySpriteActivity";
	public static Handler handler;
	private static CrazySpriteActivity sActivity;

	protected CrazySpriteView mView;
	protected int mVersionCode;
	protected String mModel;
	protected String mIMEI = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		try {
			mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no package info", e);
		}
		mModel = Build.MODEL;
		Log.i(TAG, "onCreate version " + mVersionCode + " model " + mModel);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void alertNewworkDisconnect() {
		Log.i(TAG, "alertNewworkDisconnect");
		new AlertDialog.Builder(this).setMessage("网络连接不可用，请检查网络设置。")
				.setPositiveButton("确定", null).show();
	}

	/** Ends the game's activity; the process is left running for its host. */
	public static void ExitGame() {
		Log.i(TAG, "ExitGame");
		if (sActivity != null) {
			sActivity.finish();
		}
	}

	public static class ShowDialogHandler extends Handler {
		public ShowDialogHandler(CrazySpriteActivity activity) {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handler message " + msg.what);
		}
	}
}
