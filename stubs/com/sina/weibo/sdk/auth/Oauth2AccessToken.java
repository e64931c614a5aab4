package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/*
 * Stand-in for the Weibo SDK's access token: valid while set and not expired.
 */
public class Oauth2AccessToken {
	private String mToken = "";
	private String mUid = "";
	private long mExpiresTime = 0;

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		// A null bundle throws here, while the Weibo SDK returns null, and no refresh token is
		// read.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(bundle.getString("access_token", ""));
		token.setUid(bundle.getString("uid", ""));
		String expiresIn = bundle.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
