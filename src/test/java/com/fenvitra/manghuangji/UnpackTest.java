/*
 * Checks how the mark files in mediaDir decide what each launch copies and unpacks. It covers the
 * first install, a later start of the same version, marks of another version, a missing success
 * mark and a newer APK, and also a version file that could not be copied.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class UnpackTest extends GameTest {
	/**
	 * Starts both unpacks, waits up to ten seconds for each thread that is still set, then runs
	 * the main looper so the results posted to it are handled.
	 */
	private void unpack() throws Exception {
		MangHuangJiApp.unzipSplashAsserts();
		MangHuangJiApp.unzipSecondAsserts();
		for (Thread thr : new Thread[] { MangHuangJiApp.assertUnzipSplashThr, MangHuangJiApp.assertUnzipLoadingThr }) {
			if (thr != null) {
				thr.join(10000);
			}
		}
		idle();
	}

	private static void write(String name, String text) throws IOException {
		// FileWriter replaces the file's contents.
		FileWriter writer = new FileWriter(new File(mediaDir(), name));
		writer.write(text);
		writer.close();
	}

	@Test
	public void firstInstallUnpacksBothPacks() throws Exception {
		launch();
		idle();
		assertEquals(MangHuangJiApp.PackMark.MarkType.FristInstall, MangHuangJiApp.packmark.GetMarkType());
		unpack();
		assertTrue(new File(mediaDir(), "Music/click.wav").isFile());
		assertTrue(new File(mediaDir(), "SkillSound/skill1.wav").isFile());
		// A finished step writes "1\n" to its mark file.
		assertEquals("1\n", read(new File(mediaDir(), "_sgxx_log_init_pack1.txt")));
		assertEquals("1\n", read(new File(mediaDir(), "_sgxx_log_init_pack2.txt")));
		assertEquals("1\n", read(new File(mediaDir(), "_sgxx_log_init_success.txt")));
		assertEquals("1\n", read(new File(mediaDir(), "_sgxx_log_hapk_success.txt")));
		// Both fields are cleared once their unpack has finished.
		assertNull(MangHuangJiApp.assertUnzipSplashThr);
		assertNull(MangHuangJiApp.assertUnzipLoadingThr);
	}

	@Test
	public void markFilesDecideWhatIsUnpacked() throws Exception {
		launch();
		idle();
		unpack();
		File click = new File(mediaDir(), "Music/click.wav");
		File version = new File(mediaDir(), "rVersion.xml");

		// A later start of the same version unpacks nothing and reports 100 at once.
		click.delete();
		// The version file is changed so the test can see whether this launch copies it again.
		write("rVersion.xml", "changed");
		launch();
		idle();
		assertEquals(MangHuangJiApp.PackMark.MarkType.Update, MangHuangJiApp.packmark.GetMarkType());
		// The launch left the changed file as it was, so it did not copy the version file again.
		assertEquals("changed", read(version));
		MangHuangJiApp.unzipSplashAsserts();
		assertNull(MangHuangJiApp.assertUnzipSplashThr);
		assertEquals(2, logCount("CrazySpriteLib", "nativeSetUnzipPackProgress 0 100"));
		// click.wav stays deleted, so nothing was unpacked again.
		assertFalse(click.exists());

		// Mark files of another version: pack0 is copied again and the packs unpack again.
		write("_sgxx_log_init_pack0.txt", "0\n");
		write("_sgxx_log_hapk_success.txt", "0\n");
		launch();
		idle();
		assertEquals(MangHuangJiApp.PackMark.MarkType.APKHighVersionCopy, MangHuangJiApp.packmark.GetMarkType());
		assertEquals("<version value=\"1\"/>\n", read(version));
		unpack();
		assertTrue(click.isFile());

		// Without the install success mark, the next start is a first install again.
		new File(mediaDir(), "_sgxx_log_init_success.txt").delete();
		launch();
		assertEquals(MangHuangJiApp.PackMark.MarkType.FristInstall, MangHuangJiApp.packmark.GetMarkType());

		// A new version of the APK deletes the marks, so it is a first install too.
		unpack();
		// A newer update time makes the launch see a new APK.
		installedInfo().lastUpdateTime++;
		launch();
		assertEquals(MangHuangJiApp.PackMark.MarkType.FristInstall, MangHuangJiApp.packmark.GetMarkType());
	}

	@Test
	public void aFailedPack0CopyIsCopiedAgainOnTheNextStart() throws Exception {
		File version = new File(mediaDir(), "rVersion.xml");
		// A folder inside the path makes rVersion.xml a directory, so the copy fails and the pack0
		// mark is left empty.
		new File(version, "blocked").mkdirs();
		launch();
		assertEquals("", read(new File(mediaDir(), "_sgxx_log_init_pack0.txt")));

		new File(version, "blocked").delete();
		// With the obstacle removed, the next launch copies the version file and writes the mark.
		version.delete();
		launch();
		assertEquals("<version value=\"1\"/>\n", read(version));
		assertEquals("1\n", read(new File(mediaDir(), "_sgxx_log_init_pack0.txt")));
	}
}
