/*
 * Launches the game outside GameTest and then runs the engine's start-up unpacking by hand. It
 * waits up to ten seconds for each unpack thread and runs the main looper. It then prints the view
 * tree, whether a dialog is showing and every file under external storage with its size. It only
 * prints and asserts nothing.
 */
package com.fenvitra.manghuangji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.cs.lib.UnzipAssets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as Android and the engine would, then prints the screen and the data folder.
 * Run it with: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		// Port 9 on loopback, where this class starts no server.
		MangHuangJiApp.mRunOffServerUrl = "http://127.0.0.1:9/Default.aspx";
		MangHuangJiAppDJ activity = Robolectric.buildActivity(MangHuangJiAppDJ.class).create().start().resume().get();

		// The engine's start-up part: unpack the data packs.
		MangHuangJiApp.unzipSplashAsserts();
		MangHuangJiApp.unzipSecondAsserts();
		for (UnzipAssets.UnzipAssetsThread thr : new UnzipAssets.UnzipAssetsThread[] {
				MangHuangJiApp.assertUnzipSplashThr, MangHuangJiApp.assertUnzipLoadingThr }) {
			// A thread that was never started, or that has already cleared its field, is null and
			// is skipped.
			if (thr != null) {
				thr.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== screen");
		// Walks the views depth-first, indenting two spaces for each level.
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("== dialog: " + (dialog != null && dialog.isShowing() ? dialog : "none"));
		System.out.println("== data folder");
		File root = Environment.getExternalStorageDirectory();
		// The extra 1 strips the separator after the root too, so paths print relative to it.
		list(root, root.getPath().length() + 1);
		activity.finish();
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void list(File dir, int prefix) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				list(f, prefix);
			} else {
				System.out.println(f.getPath().substring(prefix) + " (" + f.length() + " bytes)");
			}
		}
	}
}
