package com.mm.uc;

/**
 * Stand-in for the player component's window listener: gestures and layout events of PlayWindow. Methods that
 * return boolean return true to consume the gesture (the window then skips its own reaction).
 */
public interface IWindowListener {
	enum Direction { Left, Right, Up, Down, Left_up, Left_down, Right_up, Right_down, Unkown_Value }

	enum ControlType { Control_Open, Control_Reflash, Control_Replay, Control_Help }

	enum EventType { Event_Remove_All_Camera }

	enum ZoomType { ZoomIn, ZoomOut }

	void onWindowSelected(int winIndex);

	void onWindowUnSelected(int winIndex);

	/** Double tap; false maximises or restores the window. */
	boolean onWindowDBClick(int winIndex, int x);

	boolean onWindowLongPressBegin(int winIndex, Direction dir);

	boolean onWindowLongPressing(int winIndex, Direction dir);

	boolean onWindowLongPressEnd(int winIndex, Direction dir);

	/** Long press; false starts dragging the window (onMoveWindowBegin), true a press-and-hold (onWindowLongPress*). */
	boolean onWindowLongPressed(int winIndex);

	void onMoveWindowBegin(int winIndex);

	/** Raw screen coordinates. */
	void onMovingWindow(int winIndex, float x, float y);

	/** Raw screen coordinates; false swaps the window with the one under the point (onSwapCell). */
	boolean onMoveWindowEnd(int winIndex, float x, float y);

	void onEZoomBegin(int winIndex);

	void onEZooming(int winIndex, float scale);

	void onEZoomEnd(int winIndex);

	boolean onEvent(EventType eventType, String param1, String param2);

	/** (new page, previous page, cells per page). */
	void onPageChange(int newPage, int oldPage, int cellsPerPage);

	/** true: no page after the last, false: none before the first. */
	void onNoMorePage(boolean atEnd);

	/** After the swap: the dragged window and the one it changed places with. */
	void onSwapCell(int srcIndex, int dstIndex);

	void onSurfaceCreated(CellWindow window, int winIndex);

	void onSurfaceChanged(CellWindow window, int winIndex);

	void onPTZZoomBegin(int winIndex);

	void onPTZZooming(int winIndex, float scale);

	void onPTZZoomEnd(int winIndex, ZoomType zoomType);

	void onSlippingBegin(Direction dir);

	void onSlippingEnd(Direction dir);

	boolean onTranslateBegin(int winIndex);

	void onTranslate(int winIndex, float translateX, float translateY);

	boolean onTranslateEnd(int winIndex);

	/** (window, width, height). */
	void onMaximineWindowSize(int winIndex, int width, int height);

	/** (cells per page, page, window). */
	void onResumeWindowSize(int cellsPerPage, int page, int winIndex);

	void onControlClick(int winIndex, ControlType type);

	/** (cells per page, page, previous cells per page, previous page). */
	void onSplitNumber(int split, int page, int lastSplit, int lastPage);

	/** (newly selected window, previously selected window). */
	void onSelectWinIndexChange(int newIndex, int oldIndex);

	boolean onDirectionEvent(Direction dir);
}
