/*
 * Checks the channel platform paths through the fake DkPlatform: sign-in with its session string
 * and engine message, a failed or blocked sign-in, pay reaching the charge center, logout turning
 * into an escape event, and the platform info values. The results are read from the log lines that
 * the fakes and the engine bridge write.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.entry.DkBaseUserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlatformTest extends GameTest {
	private void startWithAutoLogin() {
		launch();
		idle();
		// No update: the client may sign in by itself.
		MangHuangJiApp.ChannelUpdateAPK2("", "", false, false, false, 0);
		idle();
	}

	@Test
	public void loginKeepsTheSessionAndTellsTheEngine() {
		startWithAutoLogin();
		MangHuangJiApp.ChannelLogin();
		idle();
		DkBaseUserInfo user = DkPlatform.getInstance().dkGetMyBaseInfo(activity);
		// The session is stored as the session id and uid joined by "@#(".
		assertEquals(user.getSessionId() + "@#(" + user.getUid(), MangHuangJiApp.mSid);
		assertEquals(1, logCount("CrazySpriteView", "engine message 3003"));
	}

	@Test
	public void loginFailsOrWaits() {
		launch();
		idle();
		MangHuangJiApp.ChannelLogin();
		idle();
		// Before the update check allows automatic sign-in, ChannelLogin never calls dkLogin.
		assertEquals(0, logCount("DkPlatform", "dkLogin result 1021"));

		startWithAutoLogin();
		MangHuangJiApp.mSid = "old";
		// Another login result clears the stored session and sends engine message 3009 and not
		// 3003.
		DkPlatform.getInstance().setLoginResult(1106);
		MangHuangJiApp.ChannelLogin();
		idle();
		assertNull(MangHuangJiApp.mSid);
		assertEquals(1, logCount("CrazySpriteView", "engine message 3009"));

		DkPlatform.getInstance().setLoginResult(1021);
		// With no active network, an alert dialog is shown and dkLogin is not called.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MangHuangJiApp.ChannelLogin();
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, logCount("DkPlatform", "dkLogin result 1021"));
	}

	@Test
	public void payReachesTheChargeCenterUnpaid() {
		launch();
		idle();
		MangHuangJiApp.ChannelPay("A1", "x", 42L, 7, 600, 6);
		idle();
		// The log shows the price 600 and the order id, and the extra is the order and the second
		// argument joined by "@#(".
		assertEquals(1, logCount("DkPlatform", "dkUniPayForCoin rate 10 coin 金币 order A1 price 600 extra A1@#(x"));
		assertEquals(1, logCount("DkPlatform", "doOrderCheck false A1"));
	}

	@Test
	public void platformLogoutSendsEscapeToTheEngine() {
		launch();
		idle();
		// The logout callback reaches the engine as handler message 4000 and then as an SG_ON_ESC
		// game event.
		DkPlatform.getInstance().mUserLogoutListener.onUserLogout();
		idle();
		assertEquals(1, logCount("CrazySpriteActivity", "handler message 4000"));
		assertEquals(1, logCount("CrazySpriteLib", "nativeSendGameEvent SG_ON_ESC "));
	}

	@Test
	public void platformInfo() {
		launch();
		idle();
		assertEquals("6", activity.GetPlatformID());
		assertEquals(0, activity.GetPlatformParam1());
		assertEquals(0, activity.GetPlatformParam2());
		assertEquals("", MangHuangJiAppDJ.GetDeviceId());
		assertEquals("", MangHuangJiAppDJ.GetChannelId());
		MangHuangJiApp.ChannelQueryPlatformInfo();
		idle();
		assertEquals(1, logCount("CrazySpriteView", "engine message 3020"));
	}
}
