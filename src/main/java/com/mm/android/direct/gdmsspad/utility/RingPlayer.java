/*
 * Maps caller ids to SoundPool sound ids, stream ids and load state in sparse arrays, all under
 * the object's lock. loadSound starts an asynchronous load; playTone either plays at once or parks
 * the loop count in waiting; onLoadComplete marks the sound loaded and replays the parked request
 * through playTone. release undoes the maps for one id, and after the last id the pool itself is
 * released, so the player cannot be used again.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays ring tones loaded under an id. A tone asked for before its sound has finished loading
 * starts when the load completes. Releasing the last id frees the sound pool.
 */
public class RingPlayer implements SoundPool.OnLoadCompleteListener {

    private final Context context;
    private final SoundPool soundPool;
    private final SparseIntArray sounds = new SparseIntArray();
    private final SparseIntArray streams = new SparseIntArray();
    /**
     * Keyed by SoundPool sound id, not caller id; a value of 1 means the load finished, whatever
     * its status.
     */
    private final SparseIntArray loaded = new SparseIntArray();
    /** id -> loop count of a tone waiting for its sound to load. */
    private final SparseIntArray waiting = new SparseIntArray();

    @SuppressWarnings("deprecation")
    public RingPlayer(Context context) {
        this.context = context;
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        soundPool.setOnLoadCompleteListener(this);
    }

    public synchronized void loadSound(int id, int rawRes) {
        sounds.put(id, soundPool.load(context, rawRes, 1));
    }

    /** loop: how many times the tone repeats after the first play (-1 forever). */
    public synchronized void playTone(int id, int loop) {
        // A missing id reads as 0, so a tone that was never loaded, or was released, plays
        // nothing.
        int soundId = sounds.get(id, 0);
        if (soundId == 0) {
            return;
        }
        if (loaded.get(soundId, 0) == 0) {
            // A second request before the load completes replaces the first request's loop count.
            waiting.put(id, loop);
            return;
        }
        // The stream id is kept so that release can stop the tone.
        streams.put(id, soundPool.play(soundId, 1f, 1f, 1, loop, 1f));
    }

    @Override
    public synchronized void onLoadComplete(SoundPool pool, int soundId, int status) {
        // Marked even when the status reports failure, so later playTone calls don't wait again.
        loaded.put(soundId, 1);
        // Reverse lookup of the caller id that owns this sound id; -1 when none does, for example
        // after release.
        int id = sounds.indexOfValue(soundId) < 0 ? -1 : sounds.keyAt(sounds.indexOfValue(soundId));
        if (status == 0 && id >= 0 && waiting.indexOfKey(id) >= 0) {
            int loop = waiting.get(id);
            waiting.delete(id);
            // Reenters playTone under the same lock, since synchronized is reentrant; the sound
            // now counts as loaded, so it plays.
            playTone(id, loop);
        }
    }

    /** Stops and unloads the tone of id. */
    public synchronized void release(int id) {
        // The pending request is dropped first, so a load that completes later cannot start it.
        waiting.delete(id);
        int streamId = streams.get(id, 0);
        if (streamId != 0) {
            soundPool.stop(streamId);
            streams.delete(id);
        }
        int soundId = sounds.get(id, 0);
        if (soundId != 0) {
            soundPool.unload(soundId);
            sounds.delete(id);
            if (sounds.size() == 0) {
                soundPool.release();
            }
        }
    }
}
