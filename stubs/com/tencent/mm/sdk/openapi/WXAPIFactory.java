package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/*
 * Stand-in for the WeChat SDK's entry: it finds the WeChat client through the package manager and
 * hands requests to it with an intent. Calls are logged.
 */
public class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		Log.i(TAG, "createWXAPI " + appId);
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				return clientInfo() != null;
			}

			public int getWXAppSupportAPI() {
				PackageInfo info = clientInfo();
				return info == null ? 0 : info.versionCode;
			}

			// Sends a plain text share intent, unlike the WeChat SDK, which passes the request to
			// WeChat's own entry activity.
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i(TAG, "sendReq scene " + req.scene + " " + req.transaction + " " + req.message.mediaObject.text);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(WECHAT_PACKAGE);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, req.message.mediaObject.text);
				intent.putExtra("scene", req.scene);
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("appId", appId);
				context.startActivity(intent);
				return true;
			}

			private PackageInfo clientInfo() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}
		};
	}
}
