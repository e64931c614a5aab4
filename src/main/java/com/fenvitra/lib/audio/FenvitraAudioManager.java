/*
 * Wraps the system AudioManager so callers can read the music stream's current and maximum volume
 * and set it directly, always on STREAM_MUSIC.
 */
package com.fenvitra.lib.audio;

import android.content.Context;
import android.media.AudioManager;

/*
 * 音乐音量
 * */
public class FenvitraAudioManager {
	private AudioManager mAudioManager;

	public FenvitraAudioManager(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public int getMusicVol() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public int getMusicMaxVol() {
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void setMusicVol(int vol) {
		// Flags 0 changes the level without showing the system volume panel or playing a sound.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
	}
}
