package com.duoku.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.duoku.platform.entry.DkBaseUserInfo;

import java.util.UUID;

/*
 * Stand-in for the login and payment platform's SDK; sign-in and billing are not rebuilt. It
 * signs in one local user and its charge center answers unpaid. Each call it receives is logged.
 */
public class DkPlatform {
	private static final String TAG = "DkPlatform";
	private static DkPlatform sInstance;
	public DkProCallbackListener.OnUserLogoutLister mUserLogoutListener;
	private DkBaseUserInfo mUser;
	private int mLoginResult = 1021;

	public static synchronized DkPlatform getInstance() {
		if (sInstance == null) {
			sInstance = new DkPlatform();
		}
		return sInstance;
	}

	public void init(Context context, DkPlatformSettings settings) {
		Log.i(TAG, "init appid " + settings.mAppid + " category " + settings.mGameCategory
				+ " appkey " + settings.mAppkey + " orient " + settings.mOrient);
	}

	public void dkSetScreenOrientation(int orientation) {
		Log.i(TAG, "dkSetScreenOrientation " + orientation);
	}

	public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
		Log.i(TAG, "dkSetOnUserLogoutListener");
		mUserLogoutListener = listener;
	}

	/** Only a test calls this, to have the next sign-in report another result code. */
	public void setLoginResult(int resultCode) {
		mLoginResult = resultCode;
	}

	public void dkLogin(Activity activity, DkProCallbackListener.OnLoginProcessListener listener) {
		if (mLoginResult == 1021) {
			if (mUser == null) {
				mUser = new DkBaseUserInfo(Long.toString(System.currentTimeMillis()));
			}
			mUser.mSessionId = UUID.randomUUID().toString();
		}
		Log.i(TAG, "dkLogin result " + mLoginResult);
		listener.onLoginProcess(mLoginResult);
	}

	public DkBaseUserInfo dkGetMyBaseInfo(Context context) {
		Log.i(TAG, "dkGetMyBaseInfo");
		return mUser;
	}

	public void dkUniPayForCoin(Activity activity, int rate, String coinName, String orderId,
			int price, String extra, DkProCallbackListener.OnExitChargeCenterListener listener) {
		Log.i(TAG, "dkUniPayForCoin rate " + rate + " coin " + coinName + " order " + orderId
				+ " price " + price + " extra " + extra);
		Log.i(TAG, "doOrderCheck false " + orderId);
		listener.doOrderCheck(false, orderId);
	}

	public void dkReleaseResource(Context context) {
		Log.i(TAG, "dkReleaseResource");
	}
}
