/*
 * Declares playback operations a player can offer: play, pause, mute, seek, stop, release and
 * showing controls.
 */
package com.mm.android.direct.gdmsspad.door;

public interface PlaybackControl {
    void play(int deviceId,int streamType);
    void setPaused(boolean toPause);
    void setMuted(int channelId, boolean muted);
    void seek(long recordTime);
    void release();
    void showControls(int tag);
    void stop(int windows);
}
