package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/*
 * Stand-in for Weibo's sign-in, which is not rebuilt: authorizing completes at once with a token
 * it issues, valid for a day, and a uid. Calls are logged.
 */
public class WeiboAuth {
	private static final String TAG = "WeiboAuth";
	private final String mAppKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
	}

	/**
	 * Completes at once, without the Weibo SDK's web sign-in page.
	 */
	public void anthorize(WeiboAuthListener listener) {
		Log.i(TAG, "anthorize " + mAppKey);
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		values.putString("uid", Long.toString(System.currentTimeMillis()));
		listener.onComplete(values);
	}
}
