/*
 * Plays one background track at a time through a single MediaPlayer, and remembers the volume and
 * whether it paused the track itself, so later calls act on that player. Starting a track always
 * releases the previous player first. Success or failure goes back to the main thread as a
 * FenvitraAudioThread message.
 */
package com.fenvitra.lib.audio;

import android.content.Context;
import android.media.MediaPlayer;

/*
 * 背景音乐播放
 * */
public class FenvitraMusic {
	MediaPlayer mBackgroundMediaPlayer = null;
	private float mVolume = 0.5f;
	private boolean mPaused = false;

	public FenvitraMusic(Context context) {
	}

	/**
	 * Replaces what played before, and reports the start to the main thread as PLAY_MUSIC_OK or
	 * PLAY_MUSIC_FAIL.
	 */
	public void playBackgroundMusic(String path, boolean loop) {
		end();
		try {
			MediaPlayer player = new MediaPlayer();
			// Stored before setDataSource so that, if any later step throws, end() in the catch
			// releases this player too.
			mBackgroundMediaPlayer = player;
			player.setDataSource(path);
			player.prepare();
			player.setLooping(loop);
			// The remembered level is applied, so a volume set while nothing played still takes
			// effect here.
			player.setVolume(mVolume, mVolume);
			player.start();
			mPaused = false;
			FenvitraAudioThread.sendMsgToMain(FenvitraAudioThread.PLAY_MUSIC_OK, path);
		} catch (Exception e) {
			end();
			FenvitraAudioThread.sendMsgToMain(FenvitraAudioThread.PLAY_MUSIC_FAIL, path);
		}
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		// Only a pause made by this class is undone, so a track that was never paused is not
		// started again.
		if (mBackgroundMediaPlayer != null && mPaused) {
			mBackgroundMediaPlayer.start();
			mPaused = false;
		}
	}

	public void setBackgroundVolume(float volume) {
		mVolume = volume;
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(volume, volume);
		}
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
			mBackgroundMediaPlayer = null;
		}
	}
}
