package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sina.weibo.sdk.exception.WeiboShareException;

/*
 * Stand-in for the Weibo SDK's share entry: it hands a text to the Weibo client, found through the
 * package manager, and reads the client's reply from the intent it sends back. Calls are logged.
 */
public class WeiboShareSDK {
	private static final String TAG = "WeiboShareSDK";
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		Log.i(TAG, "createWeiboAPI " + appKey);
		return new IWeiboShareAPI() {
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
				Log.i(TAG, "registerWeiboDownloadListener");
			}

			// This ignores the flag and never offers a download, unlike the Weibo SDK, which does
			// when the client is missing.
			public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException {
				if (!isWeiboAppInstalled()) {
					throw new WeiboShareException("Weibo client is not installed");
				}
				return true;
			}

			public boolean registerApp() {
				Log.i(TAG, "registerApp " + appKey);
				return isWeiboAppInstalled();
			}

			public boolean sendRequest(SendMessageToWeiboRequest request) {
				Log.i(TAG, "sendRequest " + request.transaction + " " + request.message.mediaObject.text);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(WEIBO_PACKAGE);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, request.message.mediaObject.text);
				intent.putExtra("transaction", request.transaction);
				intent.putExtra("appKey", appKey);
				context.startActivity(intent);
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra("errCode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("errCode", -1);
				resp.errMsg = intent.getStringExtra("errMsg");
				Log.i(TAG, "handleWeiboResponse " + resp.errCode + " " + resp.errMsg);
				response.onResponse(resp);
				return true;
			}
		};
	}
}
