/*
 * Maps caller keys to SoundPool sound ids when loading and to stream ids when playing, so stop can
 * halt the last stream started for a key.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds, such as the shutter sound of a snapshot, by a key given when loading them.
 */
public class ShutterSoundPlayer
{
	private final Context context;
	private final SoundPool soundPool;
	private final SparseIntArray sounds = new SparseIntArray();
	private final SparseIntArray streams = new SparseIntArray();

	@SuppressWarnings("deprecation")
	public ShutterSoundPlayer(Context context)
	{
		this.context = context;
		// At most two sounds play at once on the music stream.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	}

	public void load(int key, int rawResId)
	{
		// load returns the sound id before decoding finishes, so a play call made right after may
		// be silent.
		sounds.put(key, soundPool.load(context, rawResId, 1));
	}

	public void play(int key)
	{
		int soundId = sounds.get(key, 0);
		if (soundId != 0)
		{
			// Plays at full volume, with no loop and at normal rate; the new stream id replaces
			// the key's previous one.
			streams.put(key, soundPool.play(soundId, 1f, 1f, 1, 0, 1f));
		}
	}

	public void stop(int key)
	{
		// Only the most recent stream of the key is stopped; a key never played, or already
		// stopped, does nothing.
		int streamId = streams.get(key, 0);
		if (streamId != 0)
		{
			soundPool.stop(streamId);
			streams.delete(key);
		}
	}
}
