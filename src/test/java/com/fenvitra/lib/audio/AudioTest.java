/*
 * Drives FenvitraAudioThread's static calls from the test thread. It then waits for the audio
 * thread's results through its log lines and through the state of the Robolectric media shadows.
 * Names passed in are relative to mediaDir with a leading slash, while the log lines carry the
 * full path. Each test launches the game first, so the audio thread and its preloading are
 * running.
 */
package com.fenvitra.lib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.fenvitra.manghuangji.GameTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

public class AudioTest extends GameTest {
	private static final String TAG = FenvitraAudioThread.TAG;

	/**
	 * Writes a dummy file and gives ShadowMediaPlayer a 1000 ms duration for it, so that prepare
	 * and start succeed on it.
	 */
	private static String music(String name) throws Exception {
		String path = writeMedia(name).getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return path;
	}

	private static MediaPlayer player() {
		// The player held by the audio thread's music object; it is null after end().
		return FenvitraAudioThread.dhmusic.mBackgroundMediaPlayer;
	}

	private static MediaPlayer playMusic(String name, int loop) throws Exception {
		// The old player is kept, because a new track always gets a new player. Waiting for a
		// different instance that is playing keeps this from returning the previous track.
		MediaPlayer before = player();
		FenvitraAudioThread.playBackgroundMusic(name, loop);
		waitFor(() -> player() != null && player() != before && player().isPlaying());
		return player();
	}

	@Test
	public void musicPlaysLoopsPausesAndResumes() throws Exception {
		String path = music("Music/bg.mp3");
		launch();
		idle();
		// A loop argument of 1 must become setLooping(true).
		assertTrue(playMusic("/Music/bg.mp3", 1).isLooping());
		waitFor(() -> logCount(TAG, TAG + "music play succ:" + path) == 1);

		// Pausing the activity pauses the music, and resuming starts it again.
		controller.pause();
		assertFalse(player().isPlaying());
		controller.resume();
		assertTrue(player().isPlaying());

		// Playing the same file again with loop 0 gives a fresh player that does not loop.
		assertFalse(playMusic("/Music/bg.mp3", 0).isLooping());
		FenvitraAudioThread.stopBackgroundMusic("/Music/bg.mp3", 0);
		assertFalse(player().isPlaying());

		// A missing file is reported with its full path in the fail log line.
		String missing = new File(mediaDir(), "Music/none.mp3").getPath();
		FenvitraAudioThread.playBackgroundMusic("/Music/none.mp3", 0);
		waitFor(() -> logCount(TAG, TAG + "music play fail:" + missing) == 1);
	}

	@Test
	public void soundsArePreloadedPlayedAndUnloaded() throws Exception {
		String click = writeMedia("Music/click.wav").getPath();
		String hit = writeMedia("SkillSound/hit.wav").getPath();
		launch();
		idle();
		waitFor(() -> logCount(TAG, TAG + " preload sound:" + click + " success") == 1
				&& logCount(TAG, TAG + " preload sound:" + hit + " success") == 1);
		// The pool belongs to the audio thread's sound object, so its shadow records every play.
		ShadowSoundPool pool = shadowOf(FenvitraAudioThread.dhsound.mSoundPool);

		FenvitraAudioThread.playSound("/SkillSound/hit.wav", 0);
		waitFor(() -> pool.wasPathPlayed(hit));
		ShadowSoundPool.Playback once = pool.getPathPlaybacks(hit).get(0);
		assertEquals(0, once.loop);
		// Effects start at the default volume of 0.5.
		assertEquals(0.5f, once.leftVolume, 0f);
		FenvitraAudioThread.playSound("/Music/click.wav", 1);
		waitFor(() -> pool.wasPathPlayed(click));
		// A loop argument of 1 becomes SoundPool's -1, which repeats until stopped.
		assertEquals(-1, pool.getPathPlaybacks(click).get(0).loop);

		// An unloaded sound is loaded anew when it plays again.
		FenvitraAudioThread.unloadSound("/SkillSound/hit.wav");
		FenvitraAudioThread.playSound("/SkillSound/hit.wav", 0);
		waitFor(() -> pool.getPathPlaybacks(hit).size() == 2);
		// The second play gets a new sound id, showing that the path was loaded again and not
		// served from the cache.
		assertNotEquals(once.soundId, pool.getPathPlaybacks(hit).get(1).soundId);

		String missing = new File(mediaDir(), "SkillSound/none.wav").getPath();
		FenvitraAudioThread.playSound("/SkillSound/none.wav", 0);
		waitFor(() -> logCount(TAG, TAG + "sound play fail:" + missing) == 1);
	}

	@Test
	public void aSoundThatFailsToPreloadDoesNotHoldUpTheOthers() throws Exception {
		String hit = writeMedia("SkillSound/hit.wav").getPath();
		launch();
		idle();
		// Only hit.wav exists here, yet preloading finishes and logs its summary line; the failure
		// line for click.wav has no space before "fail".
		waitFor(() -> logCount(TAG, TAG + " preload sound: success") == 1);
		assertEquals(1, logCount(TAG, TAG + " preload sound:" + hit + " success"));
		assertEquals(1, logCount(TAG, TAG + " preload sound:" + mediaDir() + "/Music/click.wavfail"));
	}

	@Test
	public void volumeKeysStepTheMusicStreamWithinItsRange() throws Exception {
		launch();
		idle();
		// Each key press moves the music stream one step and stops at its ends: max-1 goes to max
		// and stays there, and 1 goes to 0 and stays there.
		AudioManager audio = activity.getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void threadRules() throws Exception {
		music("Music/bg.mp3");
		launch();
		idle();
		// No SkillSound folder: preloading is marked done without loading click.wav.
		waitFor(() -> logCount(TAG, TAG + " preload sound: not file" + mediaDir() + "/SkillSound/") == 1);
		ShadowMediaPlayer shadow = shadowOf(playMusic("/Music/bg.mp3", 1));

		// Volumes outside 0..1 are clamped: 1.5 plays at 1.0 and -0.2 plays at 0.0.
		FenvitraAudioThread.setMusicVolume(1.5f);
		waitFor(() -> shadow.getLeftVolume() == 1.0f);
		FenvitraAudioThread.setMusicVolume(-0.2f);
		waitFor(() -> shadow.getLeftVolume() == 0.0f);
		// InitMusicVolume leaves the playing track alone: 200 ms later it is still at 0.
		FenvitraAudioThread.InitMusicVolume(0.3f);
		Thread.sleep(200);
		assertEquals(0.0f, shadow.getLeftVolume(), 0f);

		// Mute keeps playing, and only keeps a resume from restarting the music.
		FenvitraAudioThread.setMute(1);
		assertTrue(player().isPlaying());
		controller.pause();
		controller.resume();
		assertFalse(player().isPlaying());
		FenvitraAudioThread.setMute(0);
		controller.pause();
		controller.resume();
		assertTrue(player().isPlaying());
		// Without the SkillSound folder, click.wav is never preloaded.
		assertEquals(0, logCount(TAG, TAG + " preload sound:" + mediaDir() + "/Music/click.wav success"));
	}
}
