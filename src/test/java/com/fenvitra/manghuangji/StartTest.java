/*
 * Checks what a launch sets up before and after the main looper runs. Before idling there are the
 * wait dialog, the user file, the version file, the first-install time and the platform init line.
 * After idling there are the game's edit text and view. Finishing the activity must end the audio
 * thread. It also checks that a blocked data folder still gives a first install that can unpack.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;

import com.fenvitra.lib.audio.FenvitraAudioThread;

import java.io.File;

import org.cs.lib.CrazySpriteEditText;
import org.cs.lib.CrazySpriteView;
import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void startShowsGameAndFinishStopsAudio() throws Exception {
		launch();
		// The dialog is still up here because the main looper has not run since launch.
		assertTrue(MangHuangJiApp.mWaitNetDialog.isShowing());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Fenvitra/com.fenvitra.manghuangji/user.xml").isFile());
		assertEquals("<version value=\"1\"/>\n", read(new File(mediaDir(), "rVersion.xml")));
		long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
		// The value stored under FIRST must equal the package's firstInstallTime that GameTest
		// set.
		assertEquals(installed, activity.getSharedPreferences("FITST_INSTALL", Context.MODE_PRIVATE).getLong("FIRST", -1));
		assertEquals(1, logCount("DkPlatform", "init appid YOUR_DUOKU_APP_ID category ONLINE_Game appkey YOUR_DUOKU_APP_KEY orient 0"));
		FenvitraAudioThread audio = MangHuangJiApp.audiothr;
		assertTrue(audio.isAlive());

		idle();
		// Running the looper closes the wait dialog and clears the field.
		assertNull(MangHuangJiApp.mWaitNetDialog);
		ViewGroup game = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(game.getChildAt(0) instanceof CrazySpriteEditText);
		assertTrue(game.getChildAt(1) instanceof CrazySpriteView);

		activity.finish();
		// Finishing the activity must end the audio thread within five seconds.
		audio.join(5000);
		assertFalse(audio.isAlive());
	}

	@Test
	public void startWithoutAUserFileStillKnowsWhatToUnpack() throws Exception {
		// A plain file takes the place of the Fenvitra folder, so the user file cannot be written
		// there.
		new File(Environment.getExternalStorageDirectory(), "Fenvitra").createNewFile();
		launch();
		idle();
		// The launch still resolves to FristInstall, so the second pack can be unpacked.
		assertEquals(MangHuangJiApp.PackMark.MarkType.FristInstall, MangHuangJiApp.packmark.GetMarkType());
		MangHuangJiApp.unzipSecondAsserts();
		MangHuangJiApp.assertUnzipLoadingThr.join(10000);
	}
}
