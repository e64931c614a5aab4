/*
 * Runs a background loop that, on each pass, preloads at most one sound-effect file, plays queued
 * music and effect requests, and pushes pending volume changes to the players, then sleeps 33 ms.
 * Static methods let other threads queue requests and set volumes through the single instance in
 * sme, which the constructor sets and shutdown clears; while sme is null they do nothing. Music
 * requests share one list under its own lock, and effect requests alternate between two lists
 * under the class lock. When the loop sees bInterrupt or its interrupt flag, it exits and shutdown
 * releases the players, lists and preload map.
 */
package com.fenvitra.lib.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.cs.lib.CrazySpriteActivity;

/* 
 * 音频播放线程
 * */
public class FenvitraAudioThread extends Thread{
	
	public static String TAG = "===audio=== ";
	public static final int PLAY_MUSIC_OK = 1001;
	public static final int PLAY_MUSIC_FAIL = 1002;
	public static final int PLAY_SOUND_FAIL = 1003;
	public static String threadname = "audiothread";
	/**
	 * Copied from CrazySpriteActivity.handler in the constructor; sendMsgToMain drops messages
	 * while it is null.
	 */
	public static Handler mainhandler = null;
	
	private Context mContext = null;
	
	//音乐播放列表
	private LinkedList<SoundPlayNode> mMusicList;
	
	//音效播放列表
	ArrayList<LinkedList<SoundPlayNode>> mSoundListArray;

	
	/**
	 * The Cur values are what the players were last given, and musicvolume and soundvolume are
	 * targets written by the setters; each tick pushes a target that differs from its Cur value.
	 */
	private float musicvolumeCur = 0.5f;
	private float soundvolumeCur = 0.5f;
	
	private float musicvolume = 0.5f;
	private float soundvolume = 0.5f;
	
	private boolean mute = false;
	
	private String mediarootpath;
	
	/**
	 * Static entry points act through this instance, so they have no effect before the constructor
	 * runs or after shutdown.
	 */
	public static FenvitraAudioThread sme = null;
	public static FenvitraSound dhsound = null;
	public static FenvitraMusic dhmusic = null;
	public static FenvitraAudioManager dhmusicmg = null;
	
	/**
	 * Once true, _isPreloadSoundSuccess returns at once until ResetPreloadData clears it.
	 */
	private boolean bPreloadSoundSuccess=false;

	/**
	 * filename is appended to mediarootpath when played; a value of 0 plays once and any other
	 * value loops.
	 */
	public static class SoundPlayNode{
		String filename;
		int value;
		public SoundPlayNode(String name, int val){
			filename = name;
			value = val;
		}
	};
	/**
	 * Keys are full file paths. A value of -1 marks a file not yet preloaded, 0 one whose preload
	 * failed, and any other value is the id returned by preloadEffect.
	 */
	private HashMap<String, Integer> mPreloadSoundMap;
	/**
	 * Set by _isPreloadSoundSuccess to the next path still marked -1, and read by run to preload
	 * it.
	 */
	private String mWaitingLoadSoundFile;
	private static boolean bInterrupt = false; 
	/**
	 * -1 except while playSound appends under the class lock, when it holds the index being
	 * written; soundLstRing is the index the loop drains.
	 */
	private static int soundWriteIndex = -1;
	private static int soundLstRing = 0;
	/**
	 * Registers itself as sme and creates the two effect lists at indexes 0 and 1 that playSound
	 * and run pick by the ring value.
	 */
	public FenvitraAudioThread(Context context, String szRootPath){
		sme = this;
		mContext = context;
		
		mediarootpath = szRootPath;
		
		mainhandler = CrazySpriteActivity.handler;
		
		mMusicList = new LinkedList<SoundPlayNode>();
		mSoundListArray = new ArrayList<LinkedList<SoundPlayNode>>();
		mSoundListArray.add(new LinkedList());
		mSoundListArray.add(new LinkedList());
		
		dhsound = new FenvitraSound(mContext);
		dhmusic = new FenvitraMusic(mContext);
		dhmusicmg = new FenvitraAudioManager(mContext);
		mPreloadSoundMap = new HashMap<String, Integer>();
	}

	/**
	 * Clears the done flag and the map, so the next tick rebuilds the preload list from disk.
	 */
	public void ResetPreloadData(){
		bPreloadSoundSuccess = false;
		if (mPreloadSoundMap != null) {
			mPreloadSoundMap.clear();
		}
		else {
			mPreloadSoundMap = new HashMap<String, Integer>();
		}
		mWaitingLoadSoundFile = null;
	}
	
	/**
	 * With an empty map, fills it with click.wav and every plain file under SkillSound, each
	 * marked -1; each call then returns false with the first -1 entry in mWaitingLoadSoundFile, or
	 * true once none is left. For example, two SkillSound files give three entries, three ticks
	 * preload one each, and the fourth reports success; HashMap order decides which comes next.
	 */
	private boolean _isPreloadSoundSuccess(){
		if (bPreloadSoundSuccess) {
			return true;
		}
		mWaitingLoadSoundFile=null;
		if (mPreloadSoundMap!=null) {	
			if (mPreloadSoundMap.isEmpty()) {
				// 预加载点击音效， 
				mPreloadSoundMap.put(mediarootpath+"/Music/click.wav", -1);
				String SoundPath=mediarootpath+"/SkillSound/";
				File SoundDir= new File(SoundPath);
				// A missing SkillSound folder marks preloading done at once, so click.wav is not
				// preloaded here.
				if(!SoundDir.exists()||  !SoundDir.isDirectory()){
					log(" preload sound: not file" + SoundPath);
					bPreloadSoundSuccess=true;
					return true;
				}else{
					File[] tempList = SoundDir.listFiles();
					if (tempList != null) {
						for (int i = 0; i < tempList.length; i++) {
							if (tempList[i].isFile()) {
								mPreloadSoundMap.put(tempList[i].getAbsolutePath(), -1);
								log(" preload sound: push:" + tempList[i].getAbsolutePath());
							}
						}
					}
				}
			}
		}else{
			log(" preload sound: success");
			bPreloadSoundSuccess = true;
			return true;
		}
		
		Iterator<Map.Entry<String,Integer>> iter = mPreloadSoundMap.entrySet().iterator();		 
		while (iter.hasNext()) {
			Map.Entry<String,Integer> entry = iter.next(); 
		    String key = entry.getKey(); 
		    int id = entry.getValue();
		    if (id == -1) {
		    	// 如果没有读取到 
		    	mWaitingLoadSoundFile = key;
		    	return false;
		    }
		}
		log(" preload sound: success");
		bPreloadSoundSuccess = true;
		return true;
	}

	public void onPause(){
		if(dhmusic != null){
			dhmusic.pauseBackgroundMusic();
		}
		if( dhsound != null){
			dhsound.pauseAllEffects();
		}
	}
	
	public void onResume(){
		if (!mute) {
			if(dhmusic != null){
				dhmusic.resumeBackgroundMusic();
			}
			if( dhsound != null){
				dhsound.resumeAllEffects();
			}
		}
	}
	
	@Override
	public void run() {
		while(true){
			if(Thread.currentThread().isInterrupted() || bInterrupt){
				break;
			}
			
			if(sme != null && mSoundListArray != null){

				// At most one file is preloaded per tick, so the work spreads over several passes.
				if (!_isPreloadSoundSuccess() && mWaitingLoadSoundFile !=null ){
					int id = dhsound.preloadEffect(mWaitingLoadSoundFile);
					// A failed preload stores 0, so the next tick moves on to the other files; the
					// file is tried again when it is played.
					mPreloadSoundMap.put(mWaitingLoadSoundFile, id == -1 ? 0 : id);
					if (id == -1) {
						log(" preload sound:"+mWaitingLoadSoundFile+"fail");
					}
					else{
						log(" preload sound:"+mWaitingLoadSoundFile+" success");
					}
				}
				
				//播放音乐
				int num;
				// The size test runs outside the lock; the count to drain is read again inside it.
				if (mMusicList != null && mMusicList.size() != 0) {
					// Callers add and look up requests under the list's lock, so they wait while
					// it is drained.
					synchronized (mMusicList) {
						num = mMusicList.size();

						for(int i = 0; i < num; i++){
							SoundPlayNode snode = mMusicList.removeFirst();
							if(snode != null){
								_playMusic(snode.filename, snode.value);
							}
						}
					}
				}
				
				// With no write in progress the index alternates, and during a write the reader
				// takes the list not being written. For example, with ring 0, playSound appends to
				// list 1; the next tick sets ring to 1 and drains list 1, after which playSound
				// appends to list 0. playSound and this choice hold the class lock, so a write
				// never lands on the list being drained.
				synchronized (FenvitraAudioThread.class) {
					if (soundWriteIndex==-1) {
						soundLstRing=(soundLstRing+1)%2;
					}else {
						soundLstRing=(soundWriteIndex+1)%2;
					}
				}
				
				LinkedList<SoundPlayNode> soundlst = mSoundListArray.get(soundLstRing);
				
				//播放音效
				if (soundlst != null && soundlst.size() != 0) {
					int num1 = soundlst.size();
					
					for(int i = 0; i < num1; i++){
						SoundPlayNode snode = soundlst.removeFirst();
						if(snode != null){
							_playSound(snode.filename, snode.value);
						}
					}
				}
				

				

				// For example, setMusicVolume(0.8) with musicvolumeCur at 0.5 makes this tick push
				// 0.8 and store it in musicvolumeCur, so later ticks skip the call until the
				// target changes.
				if(musicvolumeCur != this.musicvolume){
					if( dhmusic != null){
						log(" set music volume : " + Float.toString(musicvolume));
						musicvolumeCur = musicvolume;
						dhmusic.setBackgroundVolume(musicvolumeCur);						
					}
				}
				if(soundvolumeCur != this.soundvolume){
					if( dhsound != null){
						log(" set sound volume : " + Float.toString(soundvolume));
						soundvolumeCur = soundvolume;
						dhsound.setEffectsVolume(soundvolumeCur);						
					}
				}

			}
			
			try {
				// sleep clears the interrupted flag when it throws, so an interrupt caught here
				// does not end the loop; bInterrupt or an interrupt arriving between sleeps does.
				Thread.sleep(33);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		shutdown();
	}
	
	/**
	 * Ends both players and clears the static player fields before setting sme to null last, after
	 * which every static call that checks sme does nothing.
	 */
	public void shutdown(){
		if(mMusicList != null){
			
			mMusicList.clear();
			mMusicList = null;
		}
		if(mSoundListArray != null){
			
			mSoundListArray.get(0).clear();
			mSoundListArray.get(1).clear();
			mSoundListArray.clear();
			mSoundListArray = null;
		}
		
		if(dhsound != null){
			
			dhsound.end();
			dhsound = null;
		}

		
		if(dhmusic != null){
			
			dhmusic.end();
			dhmusic = null;
		}
		
		if (dhmusicmg != null) {
			dhmusicmg = null;
		}
		
		if(mPreloadSoundMap != null){
			
			mPreloadSoundMap.clear();
			mPreloadSoundMap = null;
		}
	
		sme = null;
	}
	
	/**
	 * The code goes in what and the file name in obj.
	 */
	public static void sendMsgToMain(int ecode, String filename){
		
		Message msg = new Message();
		
		msg.what = ecode;
		msg.obj = filename;
		
		if(mainhandler != null){
			mainhandler.sendMessage(msg);
			log(" send to main: " + msg.obj);
		}		
	}
	
	/**
	 * Queued requests are played in the order added on the loop's next tick.
	 */
	public static void playBackgroundMusic(String filename, int value){
		if(sme != null){
			synchronized (sme.mMusicList) {
				sme.mMusicList.add(new SoundPlayNode(filename, value));
			}
			log("##function playBackgroundMusic:" + filename);
		}
	}
	
	/**
	 * Holds the class lock, the same one run takes to pick its drain index, and appends to the
	 * list other than soundLstRing.
	 */
	public static synchronized void playSound(String filename, int value){
		
		if (sme != null) {
			soundWriteIndex=(soundLstRing+1)%2;
			sme.mSoundListArray.get(soundWriteIndex).add(new SoundPlayNode(filename, value));
			soundWriteIndex=-1;
		}
	}
	/**
	 * Returns without pausing when a request for the same name (null matching null) is still
	 * queued; otherwise pauses the current background music under the list's lock.
	 */
	public static void stopBackgroundMusic(String filename, int value){
		if(sme != null){
			log("##function stopBackgroundMusic:" + filename);
			synchronized (sme.mMusicList) {
				for (int i = 0; i < sme.mMusicList.size(); i++) {
					SoundPlayNode snode = sme.mMusicList.get(i);
					if(snode != null){
						if (snode.filename == null ? filename == null : snode.filename.equals(filename)) {
							return;
						}					
					}	
				}
				dhmusic.pauseBackgroundMusic();
			}
		}
	}
	public static void log(String log){
		Log.i(TAG, TAG + log);		
	}
	
	/**
	 * The name is appended to mediarootpath with no separator added. Playback starts at the target
	 * volume and the player is then set back to musicvolumeCur, so target 0.8 with current 0.5
	 * plays at 0.8, drops to 0.5, and returns to 0.8 at the volume check later in the same tick.
	 */
	private void _playMusic(String filename, int value){
		if (dhmusic != null) {
			log("##function playMusic:" + filename);
			String path = mediarootpath + filename;
			dhmusic.setBackgroundVolume(musicvolume);
			if(value == 0){
				dhmusic.playBackgroundMusic(path, false);
			}else {
				dhmusic.playBackgroundMusic(path, true);
			}
			dhmusic.setBackgroundVolume(sme.musicvolumeCur);
		}
		
	}
	
	/**
	 * Builds the path and sets volumes the same way as _playMusic, on the effects player.
	 */
	private void _playSound(String key, int value){
		if( dhsound != null){
			log("##function _playSound:" + key);
			String path = mediarootpath + key;
			dhsound.setEffectsVolume(soundvolume);
			if (value == 0) {
				dhsound.playEffect(path, false);				
			}else {
				dhsound.playEffect(path, true);
			}
			dhsound.setEffectsVolume(sme.soundvolumeCur);
		}
	}

	
	/**
	 * The target is clamped to 0..1 and applied on the next tick; 1.5 becomes 1.0 and -0.2 becomes
	 * 0.0.
	 */
	public static void setMusicVolume(float vol){
		if(sme != null){
			if( vol < 0.0f){
				sme.musicvolume = 0.0f;
			}else {
				if(vol > 1.0f){
					sme.musicvolume = 1.0f;
				}else {
					sme.musicvolume = vol;
				}
			}			
			
		}
	}
	
	public static void setSoundVolume(float vol){
		if( sme != null){
			
			if( vol < 0.0f){
				sme.soundvolume = 0.0f;
			}else {
				if(vol > 1.0f){
					sme.soundvolume = 1.0f;
				}else {
					sme.soundvolume = vol;
				}
			}			
		
		} 
	}
	
	/**
	 * The path is built as in playback, so the name must match the one given to playSound.
	 */
	public static void unloadSound(String filename){
		if( sme != null){
			log("##function _playSound:" + filename);
			String path = sme.mediarootpath + filename;
			dhsound.unloadEffect(path);
		}
	}
	
	/**
	 * bInterrupt is static and the loop never resets it, so while it is true any later thread of
	 * this class exits on its first check.
	 */
	public static void SetInterrupt(boolean b){
		bInterrupt = b;
	}
	
	/**
	 * Setting current and target to one value leaves no difference for the loop, so nothing is
	 * pushed until a setter changes a target.
	 */
	public static void InitMusicVolume(float vol){
		if(sme != null){
			sme.musicvolumeCur = vol;
			sme.soundvolumeCur = vol;
			sme.musicvolume = vol;
			sme.soundvolume = vol;
		}
	}
	
	/**
	 * 1 mutes; any other value unmutes, and mute only affects onResume.
	 */
	public static void setMute(int mute){
		if(sme != null){
			if (mute == 1) {
				
				sme.mute = true;
			}else {
				sme.mute = false;
			}
		}
	}
	
}
