/*
 * Drives MangHuangJiApp's update and run-off code in a launched activity under Robolectric, then
 * checks the dialogs, install intent and statics that result, plus the form bodies read from
 * posts. Every call into the app is followed by idle() before its effect is read. Dialog checks
 * always look at the latest AlertDialog. Bodies are taken from posts one at a time, in the order
 * they arrive.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cs.lib.CrazySpriteActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateRunOffTest extends GameTest {
	/**
	 * Waits up to ten seconds for the next body and decodes its fields, so "code=110009&msg=login"
	 * gives code 110009 and msg login; a null body makes the split throw, which fails the test.
	 */
	private Map<String, String> nextPost() throws Exception {
		String body = posts.poll(10, TimeUnit.SECONDS);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			// The limit of 2 keeps any later '=' inside the value.
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return form;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String button(int which) {
		return dialog().getButton(which).getText().toString();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void updateNowDownloadsAndStartsTheInstaller() throws Exception {
		launch();
		idle();
		MangHuangJiApp.ChannelUpdateAPK2(url("/mhj.apk"), "notes", true, false, false, 0);
		idle();
		// The install intent is awaited with waitFor rather than checked at once, because it may
		// start some time after the click.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "mhjupdate.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// This byte-for-byte check fails on a partial or altered download.
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void stopPostsTheRunOff() throws Exception {
		launch();
		idle();
		MangHuangJiApp.SetRunOffErrno("login", 3);
		idle();
		// The run-off post is expected only once the activity has been paused and stopped.
		controller.pause().stop();
		Map<String, String> form = nextPost();
		assertEquals("1", form.get("version"));
		assertEquals("6", form.get("platform"));
		assertEquals(Build.MODEL, form.get("model"));
		assertEquals("0", form.get("imei"));
		assertEquals("0", form.get("sid"));
		assertEquals("0", form.get("uid"));
		assertEquals("110009", form.get("code"));
		assertEquals("login", form.get("msg"));
	}

	@Test
	public void sdkInitFailureUploadsAndEndsTheGame() throws Exception {
		launch();
		idle();
		CrazySpriteActivity.handler.sendEmptyMessage(MangHuangJiApp.CHANNEL_SDK_INIT_FAILED);
		idle();
		assertEquals("SDK初始化失败，请检查网络连接并重新启动。", message());
		// Confirming the dialog must both post code 110009 and finish the activity.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("110009", nextPost().get("code"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void runOffErrnoRules() throws Exception {
		launch();
		idle();
		// The calls share state and run in order, and each must leave mErrno as listed: 5 gives
		// 110005, 100000 gives 100005 and 0 gives 5.
		int[] errnos = { 5, 100000, 0, 7, -1 };
		int[] expected = { 110005, 100005, 5, 7, -1 };
		for (int i = 0; i < errnos.length; i++) {
			MangHuangJiApp.SetRunOffErrno("m" + i, errnos[i]);
			idle();
			assertEquals(expected[i], MangHuangJiApp.mErrno);
		}
		// Each message is appended with "->" in call order.
		assertEquals("m0->m1->m2->m3->m4", MangHuangJiApp.mRunoffMsg);
		controller.pause().stop();
		// Unlike stopPostsTheRunOff, stopping here must post nothing within one second.
		assertNull(posts.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void updateDialogs() throws Exception {
		launch();
		idle();
		MangHuangJiApp.ChannelCheckAPKUpdate(0);
		idle();
		assertEquals("正在检查版本更新...", shadowOf(MangHuangJiApp.mWaitNetDialog).getMessage().toString());
		// This call must close the wait dialog, show the update error and post code 000004.
		MangHuangJiApp.ChannelUpdateAPK2(url("/mhj.apk"), "n", false, false, true, 0);
		idle();
		assertNull(MangHuangJiApp.mWaitNetDialog);
		assertEquals("检查客户端更新时发生错误。请检查网络连接并稍后重试。", message());
		assertEquals("000004", nextPost().get("code"));

		MangHuangJiApp.ChannelCheckAPKUpdate(1);
		idle();
		assertEquals("正在连接登录服务器...", shadowOf(MangHuangJiApp.mWaitNetDialog).getMessage().toString());
		// These flags must give update-now and exit-game buttons; the next call differs only in
		// its fourth argument and must give continue-game instead.
		MangHuangJiApp.ChannelUpdateAPK2(url("/mhj.apk"), "n", true, true, false, 0);
		idle();
		assertEquals("立即更新", button(DialogInterface.BUTTON_POSITIVE));
		assertEquals("退出游戏", button(DialogInterface.BUTTON_NEGATIVE));

		MangHuangJiApp.ChannelUpdateAPK2(url("/mhj.apk"), "n", true, false, false, 0);
		idle();
		assertEquals("继续游戏", button(DialogInterface.BUTTON_NEGATIVE));
		// Choosing to continue must turn on mEnableAutoLogin, after which a check with 0 shows no
		// wait dialog.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(MangHuangJiApp.mEnableAutoLogin);
		MangHuangJiApp.ChannelCheckAPKUpdate(0);
		idle();
		assertNull(MangHuangJiApp.mWaitNetDialog);

		// It is cleared first, so the assertion below proves that this call sets it again.
		MangHuangJiApp.mEnableAutoLogin = false;
		MangHuangJiApp.ChannelUpdateAPK2(url("/mhj.apk"), "n", false, false, false, 0);
		idle();
		assertTrue(MangHuangJiApp.mEnableAutoLogin);
		// The latest dialog must not be showing, so this call leaves no prompt open.
		assertFalse(dialog().isShowing());
	}
}
