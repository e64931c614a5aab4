/*
 * Plays short sound effects from file paths through one SoundPool, loading each path once and
 * reusing its sound id. Every successful play records its stream id under the path. Volume changes
 * reach those streams, and unloading a path stops its streams before freeing the sound. A failed
 * play is reported to the main thread through FenvitraAudioThread.
 */
package com.fenvitra.lib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 音效播放
 * */
public class FenvitraSound {
	SoundPool mSoundPool;
	private HashMap<String, Integer> mPathSoundIdMap = new HashMap<String, Integer>();
	private HashMap<String, ArrayList<Integer>> mPathStreamIdsMap = new HashMap<String, ArrayList<Integer>>();
	private float mVolume = 0.5f;

	public FenvitraSound(Context context) {
		// At most eight effects sound at the same time.
		mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Loads the file once and returns its id, or -1 when it can't.
	 */
	public int preloadEffect(String path) {
		Integer id = mPathSoundIdMap.get(path);
		if (id != null) {
			return id;
		}
		int soundId = 0;
		// A path that is not a regular file never reaches load, and load returns 0 on failure;
		// both end as -1 and nothing is cached, so a later call tries again.
		if (new File(path).isFile()) {
			soundId = mSoundPool.load(path, 1);
		}
		if (soundId == 0) {
			return -1;
		}
		mPathSoundIdMap.put(path, soundId);
		return soundId;
	}

	public void playEffect(String path, boolean loop) {
		int soundId = preloadEffect(path);
		int streamId = 0;
		if (soundId != -1) {
			// A loop count of -1 repeats until stopped, and 0 plays once.
			streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, loop ? -1 : 0, 1.0f);
		}
		if (streamId == 0) {
			FenvitraAudioThread.sendMsgToMain(FenvitraAudioThread.PLAY_SOUND_FAIL, path);
			return;
		}
		if (!mPathStreamIdsMap.containsKey(path)) {
			mPathStreamIdsMap.put(path, new ArrayList<Integer>());
		}
		mPathStreamIdsMap.get(path).add(streamId);
	}

	public void pauseAllEffects() {
		mSoundPool.autoPause();
	}

	public void resumeAllEffects() {
		mSoundPool.autoResume();
	}

	public void setEffectsVolume(float volume) {
		mVolume = volume;
		// Stream ids stay listed until unloadEffect or end, so streams that already finished get
		// the call too.
		for (ArrayList<Integer> streamIds : mPathStreamIdsMap.values()) {
			for (int streamId : streamIds) {
				mSoundPool.setVolume(streamId, volume, volume);
			}
		}
	}

	public void unloadEffect(String path) {
		ArrayList<Integer> streamIds = mPathStreamIdsMap.remove(path);
		if (streamIds != null) {
			for (int streamId : streamIds) {
				mSoundPool.stop(streamId);
			}
		}
		Integer soundId = mPathSoundIdMap.remove(path);
		if (soundId != null) {
			mSoundPool.unload(soundId);
		}
	}

	public void end() {
		mSoundPool.release();
		mPathSoundIdMap.clear();
		mPathStreamIdsMap.clear();
	}
}
