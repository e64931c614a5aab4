/*
 * Checks sharing to Weibo and WeChat by installing fake client packages and reading the intents
 * that the game then starts. Weibo authorizes once and keeps its token across launches. The WeChat
 * scene depends on the client's version code. Missing clients produce toasts, and WeChat results
 * arriving as new intents produce toasts as well.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sina.weibo.sdk.dj.AccessTokenKeeper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends GameTest {
	/**
	 * Only the package name and version code are set, enough for the share code to find the
	 * client.
	 */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private Intent shared() {
		// Takes the next started intent off the shadow's list, so each call returns a new one or
		// null.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void weiboAuthorizesOnceAndHandsTheTextToTheClient() {
		launch();
		idle();
		install("com.sina.weibo", 1);
		MangHuangJiApp.ChannelCustomFunction(MangHuangJiAppDJ.SHARE_WEIBO, "hello");
		idle();
		Intent sent = shared();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
		// After the first share the token is saved and still valid.
		assertTrue(AccessTokenKeeper.readAccessToken(activity).isSessionValid());

		launch();
		idle();
		MangHuangJiApp.ChannelCustomFunction(MangHuangJiAppDJ.SHARE_WEIBO, "again");
		idle();
		assertEquals("again", shared().getStringExtra(Intent.EXTRA_TEXT));
		// The second launch reads the saved token, so the authorize line is logged only once in
		// total.
		assertEquals(1, logCount("WeiboAuth", "anthorize YOUR_WEIBO_APP_KEY"));
	}

	@Test
	public void weixinSendsTheTextToTheTimeline() {
		launch();
		idle();
		// With this version code the text goes to scene 1.
		install("com.tencent.mm", 0x21020001);
		MangHuangJiApp.ChannelCustomFunction(MangHuangJiAppDJ.SHARE_WEIXIN, "hi");
		idle();
		Intent sent = shared();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, sent.getIntExtra("scene", -1));
	}

	@Test
	public void shareBranches() {
		launch();
		idle();
		MangHuangJiApp.ChannelCustomFunction(MangHuangJiAppDJ.SHARE_WEIBO, "t");
		idle();
		assertEquals("Weibo client is not installed", ShadowToast.getTextOfLatestToast());
		MangHuangJiApp.ChannelCustomFunction(MangHuangJiAppDJ.SHARE_WEIXIN, "t");
		idle();
		assertEquals("您没有安装微信客户端。", ShadowToast.getTextOfLatestToast());
		assertNull(shared());

		// One version step lower, the same text goes to scene 0.
		install("com.tencent.mm", 0x21020000);
		MangHuangJiApp.ChannelCustomFunction(MangHuangJiAppDJ.SHARE_WEIXIN, "t");
		idle();
		assertEquals(0, shared().getIntExtra("scene", -1));

		// The errCode of an incoming intent chooses the toast: 0 success, 1 cancelled, any other
		// value a failure that includes errMsg.
		controller.newIntent(new Intent().putExtra("errCode", 0));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		controller.newIntent(new Intent().putExtra("errCode", 1));
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		controller.newIntent(new Intent().putExtra("errCode", 2).putExtra("errMsg", "busy"));
		assertEquals("分享失败，Error Message: busy", ShadowToast.getTextOfLatestToast());
	}
}
