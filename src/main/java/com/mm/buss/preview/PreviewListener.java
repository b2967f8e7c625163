/*
 * Screen-side callbacks with empty default bodies, so a screen overrides only what it shows and an
 * engine needs nothing beyond a null check of its listener. BasePreviewManager sends
 * onSoundChanged and onFishEyeChanged on toolbar updates. Recording sends onRecordResult,
 * onRecordStopped and onFileChanged, a snapshot sends onSnapshotResult followed by onFileChanged,
 * and a dropped device arrives as onDeviceDisconnected.
 */
package com.mm.buss.preview;

/**
 * What the preview and playback engines tell their screen, on the main thread. Every method does
 * nothing by default: each screen takes the ones it shows (live preview, playback, motion-area
 * preview).
 */
public interface PreviewListener {
	/** Before channels are opened: the split they need and whether they come from a saved view. */
	default void onBeforePreview(int split, boolean isView) {
	}

	/** Channels were opened in windowCount cells; isView: they come from a saved view. */
	default void onWindowsOpened(int windowCount, boolean isView) {
	}

	default void onPreviewReady() {
	}

	/** Every window was closed. */
	default void onCloseAll() {
	}

	/** Instant playback started (true) or ended in the window at position. */
	default void onPlaybackStateChanged(boolean isPlayback, int position) {
	}

	default void onPlaybackChanged(boolean isPlayback) {
	}

	/** A device dropped its connection: its address, the error and its id. */
	default void onDeviceDisconnected(String name, int errorCode, int deviceId) {
	}

	/** A local recording began (path) or could not begin (result false, path is the reason). */
	default void onRecordResult(int windowIndex, boolean result, String path) {
	}

	/** A local recording ended: 0 normally, else the storage failed. */
	default void onRecordStopped(int windowIndex, int reason) {
	}

	default void onRecordSizeChanged(long size) {
	}

	default void onRecordTimeChanged(long time) {
	}

	/** A snapshot was written (path) or not (result false, path is the reason). */
	default void onSnapshotResult(boolean result, String path) {
	}

	/** A local file was written: a picture (pic) or a recording. */
	default void onFileChanged(boolean pic, String filePath) {
	}

	/** The sound of the selected window is on or off. */
	default void onSoundChanged(boolean isSound) {
	}

	/**
	 * Sent on every toolbar update as well as on entering and leaving fish-eye; the flag belongs
	 * to the engine, not to one window.
	 */
	default void onFishEyeChanged(boolean isFishEye) {
	}

	default void onCellRefresh(int tag) {
	}

	default void onCellReset(int tag) {
	}

	/** A device login of a playback failed: header "login", the error and the device. */
	default void onLoginResult(String header, int code, int deviceId) {
	}

	/** Door station: the call was hung up, a call came in, a call was cancelled. */
	default void onCallHangUp() {
	}

	default void onDoorCall(long loginId) {
	}

	default void onDoorCallCancel(long loginId) {
	}

	/**
	 * onPlayFinished and onPlayFinish are separate methods, so a screen that overrides one gets
	 * nothing from calls to the other.
	 */
	default void onPlayFinished() {
	}

	default void onPlayFinish() {
	}

	default void onPlayStarted() {
	}

	default void onWindowStateChanged(int windowIndex, boolean state) {
	}

	/**
	 * The two onPlayStateChanged overloads are chosen by their arguments, and each must be
	 * overridden on its own.
	 */
	default void onPlayStateChanged(boolean isPlaying) {
	}

	default void onPlayStateChanged(int windowIndex, boolean isPlaying) {
	}

	default void onRecordStateChanged(boolean isRecording) {
	}

	default void onTalkStateChanged(boolean isTalking) {
	}

	default void onRecordInfo(String recordId, int totalTime, int type) {
	}

	default void onPlayTimeChanged(long time) {
	}

	default void onStreamUrlChanged(boolean isPlaying, String url) {
	}

	default void onPlayModeChanged(boolean isPlaying, int mode) {
	}

	default void onPlayProgress(int length, int position) {
	}

	default void onOperationResult(int windowIndex, boolean isSuccess, String message) {
	}

	default void onResult(String name, int windowIndex, int result) {
	}

	default void onPageTurned(boolean isNextPage) {
	}

	default void onStatusChanged(boolean status, String message) {
	}

	default void onCalibrated(boolean firstCalibrated) {
	}

	default void onTriggered(boolean isTrigger) {
	}

	/**
	 * Like onVolumeChanged below, this is a separate method with its own default.
	 */
	default void onAudioVolumeChanged(int windowIndex, int volume) {
	}

	default void onVolumeChanged(int windowIndex, int volume) {
	}
}
