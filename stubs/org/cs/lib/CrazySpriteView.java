package org.cs.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

/*
 * Stand-in for the game engine's GL view (org.cs.lib): a plain View. Its handler is where the
 * engine receives the app's messages; it logs each one.
 */
public class CrazySpriteView extends View {
	private static final String TAG = "CrazySpriteView";
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "engine message " + msg.what);
		}
	};

	public CrazySpriteView(Context context) {
		super(context);
	}

	public void setInputPointSingle(boolean single) {
		Log.i(TAG, "setInputPointSingle " + single);
	}

	public void setTextField(CrazySpriteEditText editText) {
		Log.i(TAG, "setTextField");
	}
}
