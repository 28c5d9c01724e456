/*
 * Wraps a SoundPool behind caller-chosen integer keys. loadSound maps a key to a SoundInstance
 * holding the loaded sample id. playSound records the returned stream id so that setVolume,
 * stopSound and stopAllSounds act on the latest stream for that key. The enabled flag blocks only
 * playback. A key must be loaded before use, since get returns null for an unknown key.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

public class SoundManager {
	private SoundPool _soundPool;
	private SparseArray<SoundInstance> _soundInstances;
	private Context _context;
	private boolean _isEnabled;

	@SuppressWarnings("deprecation")
	public SoundManager(int maxStreams, Context context) {
		// This SoundPool constructor is deprecated, hence the suppression; the last argument is
		// the sample-rate quality.
		_soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		_context = context;
		_isEnabled = true;
		_soundInstances = new SparseArray<SoundInstance>();
	}

	public void loadSound(int soundKey, int resourceId) {
		SoundInstance instance = new SoundInstance();
		instance.soundId = _soundPool.load(_context, resourceId, 0);
		// Loading a key again replaces its earlier instance in the sparse array.
		_soundInstances.append(soundKey, instance);
	}

	public void playSound(int soundKey, int repeatCount) {
		if (!_isEnabled)
			return;

		SoundInstance sound = _soundInstances.get(soundKey);
		// Full volume on both channels and normal rate; SoundPool treats repeatCount 0 as play
		// once and -1 as loop forever.
		sound.currentChannel = _soundPool.play(sound.soundId, 1, 1, 0,
				repeatCount, 1);
	}

	public void playSound(int soundKey, int repeatCount, int priority) {
		if (!_isEnabled)
			return;

		SoundInstance sound = _soundInstances.get(soundKey);
		sound.currentChannel = _soundPool.play(sound.soundId, 1, 1, priority,
				repeatCount, 1);
	}

	public void setVolume(int soundKey, float volume) {
		SoundInstance sound = _soundInstances.get(soundKey);
		// Only the latest stream started for this key changes; earlier overlapping plays keep
		// their volume.
		_soundPool.setVolume(sound.currentChannel, volume, volume);
	}

	public void stopSound(int soundKey) {
		SoundInstance sound = _soundInstances.get(soundKey);
		_soundPool.stop(sound.currentChannel);
	}

	public void stopAllSounds() {
		// Stops one stream per key, the last one recorded.
		for (int i = 0; i < _soundInstances.size(); i++) {
			SoundInstance sound = _soundInstances.valueAt(i);
			_soundPool.stop(sound.currentChannel);
		}
	}

	public void releaseResources() {
		// After release the pool cannot be used again.
		_soundPool.release();
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this._isEnabled = isEnabled;
	}

}
