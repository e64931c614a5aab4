package com.duoku.platform;

/*
 * Stand-in for the login and payment platform's settings.
 */
public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public enum GameCategory {
		ONLINE_Game,
	}

	GameCategory mGameCategory;
	String mAppid;
	String mAppkey;
	int mOrient;

	public void setGameCategory(GameCategory category) {
		mGameCategory = category;
	}

	public void setmAppid(String appid) {
		mAppid = appid;
	}

	public void setmAppkey(String appkey) {
		mAppkey = appkey;
	}

	public void setmOrient(int orient) {
		mOrient = orient;
	}
}
