package com.sina.weibo.sdk.api.share;

/*
 * Stand-in for the Weibo SDK's listener for the client download prompt.
 */
public interface IWeiboDownloadListener {
	void onCancel();
}
