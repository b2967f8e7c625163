package com.mm.uc;

import com.mm.Api.Camera;
import com.mm.Api.Time;

import java.util.Map;

/**
 * Stand-in for the player component's window interface (implemented by PlayWindow). Windows are numbered 0..max-1
 * and sit at positions (cells of the pages) that swapping changes. Synchronous play calls return 1 on success;
 * the asynchronous ones report through IPlayerEventListener.onPlayerResult.
 */
public interface IWindowComponent {
	enum FlashMode { Normal }

	void init(int maxWindows, int cellsPerPage, int mode);

	void setToolbarHeight(int px);

	void setWindowPolicy(WindowPolicy policy);

	void setCellSelected(int winIndex);

	void setWindowListener(IWindowListener listener);

	void setPlayerEventListener(IPlayerEventListener listener);

	/** Kept only: (event, result) -> message. */
	void addStrategy(int event, int result, int msg);

	/** true: no paging or dragging. */
	void setFreezeMode(boolean freeze);

	/** false: long press does not drag windows. */
	void setCellMoveFlag(boolean move);

	void addCamera(int winIndex, Camera camera);

	/** The camera of the window's active player (the brother's after switchPlayer(win, true)). */
	Camera getCamera(int winIndex);

	void removeCamera(int winIndex);

	void clearCameras();

	Map<Integer, Camera> getAllCameras();

	boolean isCameraExist(int winIndex);

	boolean isCameraMapEmpty();

	/** A second player of the window (id = window + brotherId), e.g. playback inside a live window. */
	void addBrotherCamera(int winIndex, int brotherId, Camera camera);

	Camera getBrotherCamera(int winIndex);

	/** Shows the brother player (true) or the main one; the one left is stopped. */
	void switchPlayer(int winIndex, boolean toBrother);

	void playAsync(int winIndex);

	int play(int winIndex);

	void stopAsync(int winIndex);

	int stop(int winIndex);

	void pauseAsync(int winIndex);

	int pause(int winIndex);

	void resumeAsync(int winIndex);

	int resume(int winIndex);

	void seekAsync(int winIndex, Time time);

	int seek(int winIndex, Time time);

	void playCurPageAsync();

	void stopCurPageAsync();

	void playAudio(int winIndex);

	void stopAudio(int winIndex);

	void setPlaySpeed(int winIndex, float speed);

	float getPlaySpeed(int winIndex);

	void playNextFrame(int winIndex);

	void playContinuousFrame(int winIndex);

	/** 0 playing, 1 stopped or finished, 2 paused, 3 opening, 4 failed, -1 idle. */
	int getPlayerStatus(int winIndex);

	boolean isStreamPlayed(int winIndex);

	/** Writes the window's current picture as a PNG file. */
	boolean snapShot(int winIndex, String filePath);

	/** Records the window's stream into a file that a FileCamera plays back. */
	boolean startRecord(int winIndex, String filePath);

	boolean stopRecord(int winIndex);

	boolean isRecording(int winIndex);

	/** The time of the window's stream, epoch seconds. */
	long getCurTime(int winIndex);

	int getWinIndexByPlayHandle(long playHandle);

	int getSelectedWindowIndex();

	int getPageCellNumber();

	/** Cells shown: 1 while a window is maximised. */
	int getSplitNumber();

	int getCurrentPage();

	int getPageCount();

	void setSplitMode(int cellsPerPage);

	int getWinIndex(int position);

	int getWinPosition(int winIndex);

	boolean isWindowMaximized();

	void maximizeWindow(int winIndex);

	Object getFlag(int winIndex, String key);

	void addFlag(int winIndex, String key, Object value);

	void startToolbarBtnFlash(int winIndex, int buttonId, FlashMode mode);

	void stopToolbarBtnFlash(int winIndex, int buttonId, FlashMode mode);

	void setToolbarImageVisible(int winIndex, int toolId, int visibility);

	void setToolbarImage(String key, int resId);

	void showToolbarImage(int winIndex, int toolId, String key);

	void enableEZoom(int winIndex);

	float getScale(int winIndex);

	void setIdentity(int winIndex);

	void notifyPTZEvent(int winIndex, IWindowListener.Direction direction);

	CellWindow getWindow(int winIndex);

	void showPlayRander(int winIndex);
}
