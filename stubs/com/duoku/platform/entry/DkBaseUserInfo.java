package com.duoku.platform.entry;

/*
 * Stand-in for the login and payment platform's signed-in user.
 */
public class DkBaseUserInfo {
	private final String mUid;
	public String mSessionId;

	public DkBaseUserInfo(String uid) {
		mUid = uid;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public String getUid() {
		return mUid;
	}
}
