package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.StandInDevice;
import com.mm.Api.Camera;
import com.mm.Api.Time;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the player component's play window: a grid of CellWindows, cellsPerPage at a time, over pages of
 * windows. Gestures: tap selects (and clicks a cell's control), double tap maximises or restores, long press drags
 * a window onto another (swap) or holds it, a horizontal fling pages, a pinch zooms (e-zoom where enabled, else
 * PTZ zoom events), dragging a zoomed window moves it. Players run on one player thread; their events go to the
 * IPlayerEventListener from that thread, window events to the IWindowListener from the UI thread.
 */
public class PlayWindow extends ViewGroup implements IWindowComponent {
	/** Set by the door screens before inflating; kept only (door windows are drawn like the others). */
	public static boolean isDoorMode;
	private static Thread playerThread;
	private static final ScheduledExecutorService THREAD = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			playerThread = new Thread(r, "StandInPlayer");
			playerThread.setDaemon(true);
			return playerThread;
		}
	});

	private int maxWindows, split = 1, page, selected, maxWin = -1;
	private int[] positions = new int[0];
	private CellWindow[] cells = new CellWindow[0];
	private Player[][] players = new Player[0][2];
	private boolean[] brotherOn = new boolean[0];
	private final Map<Integer, Map<String, Object>> flags = new HashMap<Integer, Map<String, Object>>();
	private final Map<Integer, Set<Integer>> flashing = new HashMap<Integer, Set<Integer>>();
	private final Map<String, Integer> images = new HashMap<String, Integer>();
	private final Map<Integer, Map<Integer, String>> shownImages = new HashMap<Integer, Map<Integer, String>>();
	private final Set<Integer> eZoom = new LinkedHashSet<Integer>();
	private final Map<String, Integer> strategies = new HashMap<String, Integer>();
	private boolean freeze, cellMove = true;
	private int toolbarHeight;
	int swapTarget = -1;
	private WindowPolicy policy;
	volatile IWindowListener windowListener;
	volatile IPlayerEventListener eventListener;
	private ScheduledFuture<?> ticker;

	private final GestureDetector gestures;
	private final ScaleGestureDetector scaler;
	private int dragWin = -1, holdWin = -1, zoomWin = -1, moveWin = -1;
	private IWindowListener.Direction holdDir, slipDir;
	private float ptzScale;

	public PlayWindow(Context context) {
		this(context, null);
	}

	public PlayWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		gestures = new GestureDetector(context, new Gestures());
		scaler = new ScaleGestureDetector(context, new Zoom());
		init(1, 1, 0);
	}

	// ---- setup --------------------------------------------------------------------------------------------

	public void init(int maxWindows, int cellsPerPage, int mode) {
		clearCameras();
		synchronized (this) {
			this.maxWindows = Math.max(1, maxWindows);
			split = Math.max(1, Math.min(cellsPerPage, this.maxWindows));
			page = 0;
			selected = 0;
			maxWin = -1;
			positions = new int[this.maxWindows];
			cells = new CellWindow[this.maxWindows];
			players = new Player[this.maxWindows][2];
			brotherOn = new boolean[this.maxWindows];
			removeAllViews();
			for (int i = 0; i < this.maxWindows; i++) {
				positions[i] = i;
				cells[i] = new CellWindow(getContext(), this, i);
				addView(cells[i]);
			}
		}
		for (CellWindow c : cells) {
			if (windowListener != null) {
				windowListener.onSurfaceCreated(c, c.winIndex);
			}
		}
		relayout();
	}

	public void setToolbarHeight(int px) {
		toolbarHeight = px;
	}

	public void setWindowPolicy(WindowPolicy policy) {
		this.policy = policy;
	}

	public void setCellSelected(int winIndex) {
		if (valid(winIndex)) {
			selected = winIndex;
			relayout();
		}
	}

	public void setWindowListener(IWindowListener listener) {
		windowListener = listener;
	}

	public void setPlayerEventListener(IPlayerEventListener listener) {
		eventListener = listener;
	}

	public void addStrategy(int event, int result, int msg) {
		strategies.put(event + "/" + result, msg);
	}

	public void setFreezeMode(boolean freeze) {
		this.freeze = freeze;
	}

	public void setCellMoveFlag(boolean move) {
		cellMove = move;
	}

	// ---- cameras ------------------------------------------------------------------------------------------

	private boolean valid(int win) {
		return win >= 0 && win < maxWindows;
	}

	CellWindow cell(int win) {
		return cells[win];
	}

	synchronized Player active(int win) {
		return valid(win) ? players[win][brotherOn[win] ? 1 : 0] : null;
	}

	private synchronized Player put(int win, int which, Player p) {
		Player old = players[win][which];
		players[win][which] = p;
		return old;
	}

	/** Stops a player that left its window (on the player thread). */
	private void drop(final Player p) {
		if (p != null) {
			THREAD.execute(new Runnable() {
				public void run() {
					p.close();
				}
			});
		}
	}

	public void addCamera(int winIndex, Camera camera) {
		if (valid(winIndex)) {
			drop(put(winIndex, 0, new Player(this, winIndex, winIndex, camera)));
			relayout();
		}
	}

	public Camera getCamera(int winIndex) {
		Player p = active(winIndex);
		return p == null ? null : p.camera;
	}

	public void removeCamera(int winIndex) {
		if (valid(winIndex)) {
			drop(put(winIndex, 0, null));
			drop(put(winIndex, 1, null));
			synchronized (this) {
				brotherOn[winIndex] = false;
				flags.remove(winIndex);
			}
			relayout();
		}
	}

	public void clearCameras() {
		for (int i = 0; i < maxWindows; i++) {
			removeCamera(i);
		}
		if (windowListener != null && maxWindows > 0) {
			windowListener.onEvent(IWindowListener.EventType.Event_Remove_All_Camera, null, null);
		}
	}

	public synchronized Map<Integer, Camera> getAllCameras() {
		Map<Integer, Camera> all = new LinkedHashMap<Integer, Camera>();
		for (int i = 0; i < maxWindows; i++) {
			if (players[i][0] != null) {
				all.put(i, players[i][0].camera);
			}
		}
		return all;
	}

	public boolean isCameraExist(int winIndex) {
		return getCamera(winIndex) != null;
	}

	public boolean isCameraMapEmpty() {
		return getAllCameras().isEmpty();
	}

	public void addBrotherCamera(int winIndex, int brotherId, Camera camera) {
		if (valid(winIndex)) {
			drop(put(winIndex, 1, new Player(this, winIndex, winIndex + brotherId, camera)));
		}
	}

	public synchronized Camera getBrotherCamera(int winIndex) {
		return valid(winIndex) && players[winIndex][1] != null ? players[winIndex][1].camera : null;
	}

	public void switchPlayer(int winIndex, boolean toBrother) {
		Player left = null;
		synchronized (this) {
			if (valid(winIndex) && brotherOn[winIndex] != toBrother) {
				left = players[winIndex][toBrother ? 0 : 1];
				brotherOn[winIndex] = toBrother;
			}
		}
		drop(left);
		relayout();
	}

	// ---- playing ------------------------------------------------------------------------------------------

	private static final int PLAY = 0, STOP = 1, PAUSE = 2, RESUME = 3, SEEK = 4;

	/** Runs an operation on the window's active player, on the player thread; 1 = done, else an error. */
	private int run(int win, int op, Object arg, boolean report) {
		Player p = active(win);
		if (p == null) {
			return -1;
		}
		IPlayerEventListener l = eventListener;
		int r;
		if (op == PLAY) {
			if (l != null) {
				l.onStreamStartRequest(p.id);
			}
			r = p.open();
			if (r == 1) {
				startTicker();
			}
		} else if (op == STOP) {
			p.close();
			r = 1;
		} else if (op == SEEK) {
			r = p.seek(((Time) arg).toSeconds());
		} else {
			r = p.pause(op == PAUSE);
		}
		if (report && l != null) {
			l.onPlayerResult(p.id, r, op);
		}
		if (op == PLAY && r == 1) {
			p.played = true;
			if (l != null) {
				l.onStreamPlayed(p.id);
			}
		}
		cells[win].postInvalidate();
		return r;
	}

	private void async(final int win, final int op, final Object arg) {
		THREAD.execute(new Runnable() {
			public void run() {
				PlayWindow.this.run(win, op, arg, true);
			}
		});
	}

	private <T> T sync(Callable<T> c) {
		try {
			return Thread.currentThread() == playerThread ? c.call() : THREAD.submit(c).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private int sync(final int win, final int op, final Object arg) {
		return sync(new Callable<Integer>() {
			public Integer call() {
				return run(win, op, arg, false);
			}
		});
	}

	public void playAsync(int winIndex) {
		async(winIndex, PLAY, null);
	}

	public int play(int winIndex) {
		return sync(winIndex, PLAY, null);
	}

	public void stopAsync(int winIndex) {
		async(winIndex, STOP, null);
	}

	public int stop(int winIndex) {
		return sync(winIndex, STOP, null);
	}

	public void pauseAsync(int winIndex) {
		async(winIndex, PAUSE, null);
	}

	public int pause(int winIndex) {
		return sync(winIndex, PAUSE, null);
	}

	public void resumeAsync(int winIndex) {
		async(winIndex, RESUME, null);
	}

	public int resume(int winIndex) {
		return sync(winIndex, RESUME, null);
	}

	public void seekAsync(int winIndex, Time time) {
		async(winIndex, SEEK, time);
	}

	public int seek(int winIndex, Time time) {
		return sync(winIndex, SEEK, time);
	}

	public void playCurPageAsync() {
		for (int w : pageWindows()) {
			if (isCameraExist(w)) {
				playAsync(w);
			}
		}
	}

	public void stopCurPageAsync() {
		for (int w : pageWindows()) {
			if (isCameraExist(w)) {
				stopAsync(w);
			}
		}
	}

	public void playAudio(int winIndex) {
		Player p = active(winIndex);
		if (p != null) {
			p.audio = true;
			cells[winIndex].postInvalidate();
		}
	}

	public void stopAudio(int winIndex) {
		Player p = active(winIndex);
		if (p != null) {
			p.audio = false;
			cells[winIndex].postInvalidate();
		}
	}

	public void setPlaySpeed(int winIndex, float speed) {
		Player p = active(winIndex);
		if (p != null) {
			p.speed = speed;
		}
	}

	public float getPlaySpeed(int winIndex) {
		Player p = active(winIndex);
		return p == null ? 1 : p.speed;
	}

	public void playNextFrame(final int winIndex) {
		THREAD.execute(new Runnable() {
			public void run() {
				Player p = active(winIndex);
				if (p != null) {
					p.nextFrame();
				}
			}
		});
	}

	public void playContinuousFrame(final int winIndex) {
		THREAD.execute(new Runnable() {
			public void run() {
				Player p = active(winIndex);
				if (p != null) {
					p.continuous();
				}
			}
		});
	}

	private synchronized void startTicker() {
		if (ticker == null) {
			ticker = THREAD.scheduleAtFixedRate(new Runnable() {
				public void run() {
					tick();
				}
			}, 1000, 1000, TimeUnit.MILLISECONDS);
		}
	}

	private void tick() {
		long now = System.currentTimeMillis();
		boolean any = false;
		for (int w = 0; w < maxWindows; w++) {
			for (int i = 0; i < 2; i++) {
				Player p;
				synchronized (this) {
					p = w < players.length ? players[w][i] : null;
				}
				if (p != null && (p.status == 0 || p.status == 2)) {
					any = true;
					p.tick(now);
				}
			}
		}
		synchronized (this) {
			if (!any && ticker != null) {
				ticker.cancel(false);
				ticker = null;
			}
		}
	}

	public int getPlayerStatus(int winIndex) {
		Player p = active(winIndex);
		return p == null ? -1 : p.status;
	}

	public boolean isStreamPlayed(int winIndex) {
		Player p = active(winIndex);
		return p != null && p.played && (p.status == 0 || p.status == 2);
	}

	public boolean snapShot(int winIndex, String filePath) {
		Player p = active(winIndex);
		String[] frame = p == null ? null : p.frame;
		if (frame == null || (p.status != 0 && p.status != 2)) {
			return false;
		}
		Bitmap b = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		StandInDevice.paint(new Canvas(b), 640, 360, frame);
		return StandInDevice.writePng(b, filePath);
	}

	public boolean startRecord(final int winIndex, final String filePath) {
		return sync(new Callable<Boolean>() {
			public Boolean call() {
				Player p = active(winIndex);
				return p != null && p.startRecord(filePath);
			}
		});
	}

	public boolean stopRecord(final int winIndex) {
		return sync(new Callable<Boolean>() {
			public Boolean call() {
				Player p = active(winIndex);
				return p != null && p.endRecording(false);
			}
		});
	}

	public boolean isRecording(int winIndex) {
		Player p = active(winIndex);
		return p != null && p.recordFile != null;
	}

	public long getCurTime(int winIndex) {
		Player p = active(winIndex);
		return p == null || p.status < 0 ? System.currentTimeMillis() / 1000 : (long) p.position;
	}

	public synchronized int getWinIndexByPlayHandle(long playHandle) {
		for (int w = 0; playHandle != 0 && w < maxWindows; w++) {
			for (Player p : players[w]) {
				if (p != null && p.playHandle.get() == playHandle) {
					return w;
				}
			}
		}
		return -1;
	}

	// ---- pages and layout ---------------------------------------------------------------------------------

	public int getSelectedWindowIndex() {
		return selected;
	}

	public int getPageCellNumber() {
		return split;
	}

	public int getSplitNumber() {
		return maxWin >= 0 ? 1 : split;
	}

	public int getCurrentPage() {
		return page;
	}

	public int getPageCount() {
		return (maxWindows + split - 1) / split;
	}

	public void setSplitMode(int cellsPerPage) {
		int lastSplit = split, lastPage = page;
		split = Math.max(1, Math.min(cellsPerPage, maxWindows));
		maxWin = -1;
		page = getWinPosition(selected) / split;
		relayout();
		if (windowListener != null) {
			windowListener.onSplitNumber(split, page, lastSplit, lastPage);
		}
	}

	public synchronized int getWinIndex(int position) {
		return position >= 0 && position < positions.length ? positions[position] : -1;
	}

	public synchronized int getWinPosition(int winIndex) {
		for (int i = 0; i < positions.length; i++) {
			if (positions[i] == winIndex) {
				return i;
			}
		}
		return -1;
	}

	public boolean isWindowMaximized() {
		return maxWin >= 0;
	}

	public void maximizeWindow(int winIndex) {
		if (valid(winIndex)) {
			maxWin = winIndex;
			page = getWinPosition(winIndex) / split;
			relayout();
		}
	}

	/** The windows shown now. */
	private synchronized int[] pageWindows() {
		if (maxWin >= 0) {
			return new int[] { maxWin };
		}
		int n = Math.max(0, Math.min(split, maxWindows - page * split));
		int[] w = new int[n];
		for (int i = 0; i < n; i++) {
			w[i] = positions[page * split + i];
		}
		return w;
	}

	private void relayout() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
			invalidateCells();
		} else {
			post(new Runnable() {
				public void run() {
					requestLayout();
					invalidateCells();
				}
			});
		}
	}

	private void invalidateCells() {
		for (CellWindow c : cells) {
			c.invalidate();
		}
	}

	private static int columns(int n) {
		return (int) Math.ceil(Math.sqrt(n));
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec), h = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
		setMeasuredDimension(w, h);
		int[] shown = pageWindows();
		int cols = columns(Math.max(1, getSplitNumber())), rows = (Math.max(1, getSplitNumber()) + cols - 1) / cols;
		for (CellWindow c : cells) {
			c.measure(MeasureSpec.makeMeasureSpec(w / cols, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h / rows, MeasureSpec.EXACTLY));
		}
		for (CellWindow c : cells) {
			c.setVisibility(indexOf(shown, c.winIndex) >= 0 ? View.VISIBLE : View.GONE);
		}
	}

	private static int indexOf(int[] a, int v) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == v) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int[] shown = pageWindows();
		int cols = columns(Math.max(1, getSplitNumber())), rows = (Math.max(1, getSplitNumber()) + cols - 1) / cols;
		int cw = (r - l) / cols, ch = (b - t) / rows;
		for (int i = 0; i < shown.length; i++) {
			cells[shown[i]].layout(i % cols * cw, i / cols * ch, i % cols * cw + cw, i / cols * ch + ch);
		}
	}

	/** The window whose cell holds the point (view coordinates), or -1. */
	private int windowAt(float x, float y) {
		for (int w : pageWindows()) {
			CellWindow c = cells[w];
			if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
				return w;
			}
		}
		return -1;
	}

	// ---- per-window data, toolbar, zoom -------------------------------------------------------------------

	public synchronized Object getFlag(int winIndex, String key) {
		Map<String, Object> m = flags.get(winIndex);
		return m == null ? null : m.get(key);
	}

	public synchronized void addFlag(int winIndex, String key, Object value) {
		if (!flags.containsKey(winIndex)) {
			flags.put(winIndex, new HashMap<String, Object>());
		}
		flags.get(winIndex).put(key, value);
	}

	public synchronized void startToolbarBtnFlash(int winIndex, int buttonId, FlashMode mode) {
		if (!flashing.containsKey(winIndex)) {
			flashing.put(winIndex, new LinkedHashSet<Integer>());
		}
		flashing.get(winIndex).add(buttonId);
		relayout();
	}

	public synchronized void stopToolbarBtnFlash(int winIndex, int buttonId, FlashMode mode) {
		if (flashing.containsKey(winIndex)) {
			flashing.get(winIndex).remove(buttonId);
		}
		relayout();
	}

	public synchronized void setToolbarImageVisible(int winIndex, int toolId, int visibility) {
		if (visibility != View.VISIBLE && shownImages.containsKey(winIndex)) {
			shownImages.get(winIndex).remove(toolId);
		}
		relayout();
	}

	public synchronized void setToolbarImage(String key, int resId) {
		images.put(key, resId);
	}

	public synchronized void showToolbarImage(int winIndex, int toolId, String key) {
		if (!shownImages.containsKey(winIndex)) {
			shownImages.put(winIndex, new LinkedHashMap<Integer, String>());
		}
		shownImages.get(winIndex).put(toolId, key);
		relayout();
	}

	/** The toolbar strip of a cell: a red dot per flashing button, then the images shown. */
	synchronized void drawToolbar(Canvas c, CellWindow cell, Paint p) {
		Set<Integer> flash = flashing.get(cell.winIndex);
		Map<Integer, String> shown = shownImages.get(cell.winIndex);
		int h = toolbarHeight > 0 ? toolbarHeight : cell.getHeight() / 8, x = 0;
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.RED);
		for (int i = 0; flash != null && i < flash.size(); i++, x += h) {
			c.drawCircle(x + h / 2f, h / 2f, h / 4f, p);
		}
		for (String key : shown == null ? new java.util.ArrayList<String>() : shown.values()) {
			try {
				Drawable d = getResources().getDrawable(images.get(key));
				cell.drawImage(c, d, x, h);
				x += h;
			} catch (RuntimeException e) {
				// an image that is not a drawable is left out
			}
		}
	}

	public synchronized void enableEZoom(int winIndex) {
		eZoom.add(winIndex);
	}

	public float getScale(int winIndex) {
		Player p = active(winIndex);
		return p == null ? 1 : p.scale;
	}

	public void setIdentity(int winIndex) {
		Player p = active(winIndex);
		if (p != null) {
			p.scale = 1;
			p.panX = 0;
			p.panY = 0;
			cells[winIndex].postInvalidate();
		}
	}

	public void notifyPTZEvent(int winIndex, IWindowListener.Direction direction) {
		Player p = active(winIndex);
		if (p != null) {
			p.ptz = direction == IWindowListener.Direction.Unkown_Value ? null : direction.name();
			cells[winIndex].postInvalidate();
		}
	}

	public CellWindow getWindow(int winIndex) {
		return valid(winIndex) ? cells[winIndex] : null;
	}

	/** Draws the cell's surface again (this stand-in never hides it). */
	public void showPlayRander(int winIndex) {
		relayout();
	}

	// ---- gestures -----------------------------------------------------------------------------------------

	private void select(int win) {
		int old = selected;
		selected = win;
		relayout();
		IWindowListener l = windowListener;
		if (l != null) {
			if (old != win) {
				l.onWindowUnSelected(old);
				l.onWindowSelected(win);
			}
			l.onSelectWinIndexChange(win, old);
		}
	}

	private void turnPage(int step) {
		IWindowListener l = windowListener;
		int to = page + step;
		if (to < 0 || to >= getPageCount()) {
			if (l != null) {
				l.onNoMorePage(step > 0);
			}
			return;
		}
		int old = page;
		page = to;
		selected = positions[page * split];
		relayout();
		if (l != null) {
			l.onPageChange(page, old, split);
		}
	}

	private static IWindowListener.Direction direction(float dx, float dy) {
		double a = Math.toDegrees(Math.atan2(-dy, dx));
		IWindowListener.Direction[] d = { IWindowListener.Direction.Right, IWindowListener.Direction.Right_up, IWindowListener.Direction.Up,
				IWindowListener.Direction.Left_up, IWindowListener.Direction.Left, IWindowListener.Direction.Left_down,
				IWindowListener.Direction.Down, IWindowListener.Direction.Right_down };
		return d[(int) Math.round((a + 360) % 360 / 45) % 8];
	}

	private IWindowListener.Direction direction(int win, MotionEvent e) {
		CellWindow c = cells[win];
		return direction(e.getX() - (c.getLeft() + c.getRight()) / 2f, e.getY() - (c.getTop() + c.getBottom()) / 2f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		scaler.onTouchEvent(e);
		gestures.onTouchEvent(e);
		IWindowListener l = windowListener;
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			if (dragWin >= 0 && l != null) {
				l.onMovingWindow(dragWin, e.getRawX(), e.getRawY());
				int t = windowAt(e.getX(), e.getY());
				swapTarget = policy != null && policy.isShowSwapWindowColor() && t != dragWin ? t : -1;
				invalidateCells();
			} else if (holdWin >= 0 && l != null && direction(holdWin, e) != holdDir) {
				holdDir = direction(holdWin, e);
				l.onWindowLongPressing(holdWin, holdDir);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (dragWin >= 0) {
				int target = windowAt(e.getX(), e.getY());
				if ((l == null || !l.onMoveWindowEnd(dragWin, e.getRawX(), e.getRawY())) && target >= 0 && target != dragWin) {
					synchronized (this) {
						int a = getWinPosition(dragWin), b = getWinPosition(target);
						positions[a] = target;
						positions[b] = dragWin;
					}
					relayout();
					if (l != null) {
						l.onSwapCell(dragWin, target);
					}
				}
				dragWin = -1;
				swapTarget = -1;
				invalidateCells();
			}
			if (holdWin >= 0 && l != null) {
				l.onWindowLongPressEnd(holdWin, holdDir);
			}
			if (moveWin >= 0 && l != null) {
				l.onTranslateEnd(moveWin);
			}
			if (slipDir != null && l != null) {
				l.onSlippingEnd(slipDir);
			}
			holdWin = -1;
			moveWin = -1;
			slipDir = null;
		}
		return true;
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int win = windowAt(e.getX(), e.getY());
			if (win < 0) {
				return false;
			}
			select(win);
			CellWindow c = cells[win];
			float x = e.getX() - c.getLeft(), y = e.getY() - c.getTop();
			IWindowListener.ControlType control = c.control();
			IWindowListener l = windowListener;
			if (l != null && control != null && c.controlRect().contains(x, y)) {
				l.onControlClick(win, control);
			} else if (l != null && c.helpBack && c.helpRect().contains(x, y)) {
				l.onControlClick(win, IWindowListener.ControlType.Control_Help);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			int win = windowAt(e.getX(), e.getY());
			IWindowListener l = windowListener;
			if (win < 0 || (l != null && l.onWindowDBClick(win, (int) e.getX()))) {
				return true;
			}
			if (maxWin < 0) {
				maximizeWindow(win);
				selected = win;
				if (l != null) {
					l.onMaximineWindowSize(win, getWidth(), getHeight());
				}
			} else {
				maxWin = -1;
				relayout();
				if (l != null) {
					l.onResumeWindowSize(split, page, win);
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int win = windowAt(e.getX(), e.getY());
			IWindowListener l = windowListener;
			if (win < 0 || scaler.isInProgress()) {
				return;
			}
			if (l != null && l.onWindowLongPressed(win)) {
				holdWin = win;
				holdDir = direction(win, e);
				l.onWindowLongPressBegin(win, holdDir);
			} else if (cellMove && !freeze && maxWin < 0 && isCameraExist(win)) {
				dragWin = win;
				if (l != null) {
					l.onMoveWindowBegin(win);
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			IWindowListener l = windowListener;
			if (e1 == null || dragWin >= 0 || holdWin >= 0 || scaler.isInProgress() || l == null) {
				return false;
			}
			int win = windowAt(e1.getX(), e1.getY());
			Player p = active(win);
			if (p != null && p.scale > 1) {
				if (moveWin < 0) {
					moveWin = win;
					if (l.onTranslateBegin(win)) {
						return true;
					}
				}
				p.panX -= dx;
				p.panY -= dy;
				l.onTranslate(win, -dx, -dy);
				cells[win].invalidate();
			} else if (maxWin >= 0 || getPageCount() == 1) {
				IWindowListener.Direction d = direction(e2.getX() - e1.getX(), e2.getY() - e1.getY());
				if (slipDir == null) {
					l.onSlippingBegin(d);
				}
				if (d != slipDir) {
					l.onDirectionEvent(d);
				}
				slipDir = d;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			if (e1 == null || freeze || maxWin >= 0 || dragWin >= 0 || moveWin >= 0 || Math.abs(vx) < Math.abs(vy)) {
				return false;
			}
			turnPage(vx < 0 ? 1 : -1);
			return true;
		}
	}

	private class Zoom extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector d) {
			int win = windowAt(d.getFocusX(), d.getFocusY());
			Player p = active(win);
			IWindowListener l = windowListener;
			if (p == null || (p.status != 0 && p.status != 2) || l == null) {
				return false;
			}
			zoomWin = win;
			ptzScale = 1;
			if (eZoom.contains(win)) {
				l.onEZoomBegin(win);
			} else {
				l.onPTZZoomBegin(win);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector d) {
			Player p = active(zoomWin);
			IWindowListener l = windowListener;
			if (p == null || l == null) {
				return false;
			}
			if (eZoom.contains(zoomWin)) {
				p.scale = Math.max(1, Math.min(8, p.scale * d.getScaleFactor()));
				l.onEZooming(zoomWin, p.scale);
				cells[zoomWin].invalidate();
			} else {
				ptzScale *= d.getScaleFactor();
				l.onPTZZooming(zoomWin, ptzScale);
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector d) {
			IWindowListener l = windowListener;
			if (l != null && zoomWin >= 0) {
				if (eZoom.contains(zoomWin)) {
					l.onEZoomEnd(zoomWin);
				} else {
					l.onPTZZoomEnd(zoomWin, ptzScale >= 1 ? IWindowListener.ZoomType.ZoomIn : IWindowListener.ZoomType.ZoomOut);
				}
			}
			zoomWin = -1;
		}
	}
}
