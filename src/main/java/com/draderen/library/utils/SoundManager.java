/*
 * Plays short sound resources through one lazily created SoundPool owned by a process-wide
 * instance. The first playSound for a resource starts an asynchronous load, and the load-complete
 * listener plays it; later calls find the cached sample id and play it at once. The
 * resource-to-sample map and the pool are cleared together: unloadSoundsAndRelease empties both,
 * and disabling sound calls it. After that, the next playSound builds a new pool and loads the
 * sound again.
 */
package com.draderen.library.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundManager {
	private static final int MAX_STREAMS = 3;
	private static final int DEFAULT_PRIORITY = 1;
	private static final int LOOP_REPEATS = 0;
	private static final float PLAY_RATE = 1.0f;
	private static final float VOLUME = 1.0f;

	private static final int DEFAULT_QUALITY = 0;
	
	private static SoundManager instance = null;
	
	
	/**
	 * Maps resource id to pool sample id; get returns 0 for a missing key, which playSound reads
	 * as not loaded yet.
	 */
	private final SparseIntArray soundIds = new SparseIntArray();
	
	private SoundPool spool = null;
	
	private boolean soundEnabled = true;
	

	private SoundManager(Context appCtx){
	}
	
	public static SoundManager getInstance(Context context){
		if(instance == null){
			instance = new SoundManager(context.getApplicationContext());
		}
		return instance;
	}
	
	private SoundPool ensureSoundPool(){
		if(spool == null){
			spool = new SoundPool(MAX_STREAMS,
					AudioManager.STREAM_MUSIC,
					DEFAULT_QUALITY);
			spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Status 0 means success; on failure the mapping is dropped so that a later
					// playSound tries the load again.
					if(status == 0){
						playLoadedSound(soundPool, sampleId);
					} else {
						soundIds.removeAt(soundIds.indexOfValue(sampleId));
						DLog.e("could not load sound, status: " + status);
					}
					
				}
			});
		}
		return spool;
	}
	
	private void playLoadedSound(SoundPool pool, int soundId){
		if(soundEnabled){
			int streamId = pool.play(soundId, VOLUME, VOLUME, DEFAULT_PRIORITY, LOOP_REPEATS, PLAY_RATE);
			// play returns 0 when no stream could be started.
			if(streamId == 0){
				DLog.w("error playing sound resource id: " + soundIds.keyAt(soundIds.indexOfValue(soundId)));
			}
		}
	}

	public void playSound(Context c, int resourceSoundId){
		if(soundEnabled){
			SoundPool pool = ensureSoundPool();
			int soundId = soundIds.get(resourceSoundId);
			if(soundId == 0){
				// the sound plays once loading completes
				soundId = pool.load(c, resourceSoundId, DEFAULT_PRIORITY);
				soundIds.put(resourceSoundId, soundId);
			} else {
				playLoadedSound(pool, soundId);
			}
		}
	}
	
	public void unloadSoundsAndRelease(){
		soundIds.clear();
		if(spool != null){
			spool.release();
			spool = null;
		}
	}
	
	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
		if(!soundEnabled){
			unloadSoundsAndRelease();
		}
	}
}
