/*
 * Base for the game tests. Before each test it starts a loopback HTTP server that records POST
 * bodies and answers every request with the APK bytes. It also points the run-off URL at that
 * server and resets the game's static state. Launching records the audio thread, and teardown
 * interrupts and joins every such thread and stops the server. The helpers run the main looper,
 * wait on conditions, write media files and count exact log lines.
 */
package com.fenvitra.manghuangji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.duoku.platform.DkPlatform;
import com.fenvitra.lib.audio.FenvitraAudioThread;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the game as Android does, with the run-off server and the update file served on
 * loopback, and stops the threads each launch started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * The body of every response, whatever the path or method.
	 */
	public static final byte[] APK = "new client apk".getBytes();
	protected ActivityController<MangHuangJiAppDJ> controller;
	protected MangHuangJiAppDJ activity;
	/**
	 * Bodies of POST requests, in the order they arrived.
	 */
	protected final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
	/**
	 * One audio thread per launch; a test that launches twice adds two.
	 */
	private final List<Thread> threads = new ArrayList<Thread>();
	private HttpServer server;

	@Before
	public void setUpGame() throws IOException {
		// Port 0 makes the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			if ("POST".equals(exchange.getRequestMethod())) {
				posts.add(body.toString("UTF-8"));
			}
			exchange.sendResponseHeaders(200, APK.length);
			exchange.getResponseBody().write(APK);
			exchange.close();
		});
		server.start();
		// Static fields keep their values between launches, so they are set to known values here
		// and not left from an earlier test.
		MangHuangJiApp.mRunOffServerUrl = url("/Default.aspx");
		FenvitraAudioThread.SetInterrupt(false);
		MangHuangJiApp.mEnableAutoLogin = false;
		MangHuangJiApp.mWaitNetDialog = null;
		MangHuangJiApp.mRunoffMsg = null;
		MangHuangJiApp.mErrno = 110000;
		MangHuangJiApp.mSid = null;
		DkPlatform.getInstance().setLoginResult(1021);
		// Robolectric leaves the install times at 0, where Android sets them when it installs the app.
		installedInfo().firstInstallTime = System.currentTimeMillis();
		installedInfo().lastUpdateTime = installedInfo().firstInstallTime;
	}

	protected static PackageInfo installedInfo() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
	}

	@After
	public void tearDownGame() throws InterruptedException {
		// The interrupt flag is set first so that the audio threads end. Each join then waits at
		// most five seconds.
		FenvitraAudioThread.SetInterrupt(true);
		for (Thread thread : threads) {
			thread.join(5000);
		}
		server.stop(0);
	}

	protected String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Starts the activity as Android does (create, start, resume); the main looper has not run yet. */
	protected MangHuangJiAppDJ launch() {
		controller = Robolectric.buildActivity(MangHuangJiAppDJ.class).create().start().resume();
		activity = controller.get();
		// Read after resume, once the launch has started the audio thread.
		threads.add(MangHuangJiApp.audiothr);
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds of 10 ms, so about ten seconds. Each round runs the main looper,
		// which lets messages posted by other threads reach the code that the condition checks.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Checked once more after the loop, so a condition that turns true on the last round still
		// passes.
		if (!condition.call()) {
			throw new AssertionError("condition not met in time");
		}
	}

	protected static File mediaDir() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.fenvitra.manghuangji/CrazySprite/Media");
	}

	protected static File writeMedia(String name) throws IOException {
		File file = new File(mediaDir(), name);
		// Creates any missing folders, then writes 64 zero bytes, enough for a file to exist.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[64]);
		out.close();
		return file;
	}

	protected static String read(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Counts only messages equal to the text in full, under the given tag.
	 */
	protected static int logCount(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(text)) {
				count++;
			}
		}
		return count;
	}
}
