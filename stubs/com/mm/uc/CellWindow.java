package com.mm.uc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.company.NetSDK.StandInDevice;

/**
 * Stand-in for the player component's cell: one window of a PlayWindow. It draws the frame of its window's
 * player (zoomed), a toolbar strip with flashing buttons and images, the open / refresh / replay control in the
 * middle, the help mark in the corner, and a wait progress. Its tag is "deviceId&&channel&&deviceType" of the
 * last camera opened in it.
 */
public class CellWindow extends FrameLayout {
	final PlayWindow owner;
	final int winIndex;
	private final ProgressBar progress;
	boolean openBtn = true, refreshBtn, replayBtn, helpBack;
	private volatile String text;

	CellWindow(Context context, PlayWindow owner, int winIndex) {
		super(context);
		this.owner = owner;
		this.winIndex = winIndex;
		setWillNotDraw(false);
		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void showWaitProgress() {
		setProgress(View.VISIBLE);
	}

	public void hideWaitProgress() {
		setProgress(View.GONE);
	}

	private void setProgress(final int visibility) {
		if (Thread.currentThread() == getContext().getMainLooper().getThread()) {
			progress.setVisibility(visibility);
		} else {
			post(new Runnable() {
				public void run() {
					progress.setVisibility(visibility);
				}
			});
		}
	}

	public boolean isWaitProgressVisibility() {
		return progress.getVisibility() == View.VISIBLE;
	}

	public void showOpenBtn() {
		openBtn = true;
		postInvalidate();
	}

	public void hideOpenBtn() {
		openBtn = false;
		postInvalidate();
	}

	public void showReplayBtn() {
		replayBtn = true;
		postInvalidate();
	}

	public void hideReplayBtn() {
		replayBtn = false;
		postInvalidate();
	}

	public void showRefreshBtn() {
		refreshBtn = true;
		postInvalidate();
	}

	public void hideRefreshBtn() {
		refreshBtn = false;
		postInvalidate();
	}

	public void showHelpBack() {
		helpBack = true;
		postInvalidate();
	}

	public void hideHelpBack() {
		helpBack = false;
		postInvalidate();
	}

	public boolean isHelpBackVisiable() {
		return helpBack;
	}

	/** A line of text at the top of the cell (the channel, or why it stopped); null or "" for none. */
	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	/** The control shown in the middle of the cell, or null. */
	IWindowListener.ControlType control() {
		if (owner.getCamera(winIndex) == null) {
			return openBtn ? IWindowListener.ControlType.Control_Open : null;
		}
		return refreshBtn ? IWindowListener.ControlType.Control_Reflash : replayBtn ? IWindowListener.ControlType.Control_Replay : null;
	}

	RectF controlRect() {
		float s = Math.min(getWidth(), getHeight()) / 3f;
		return new RectF((getWidth() - s) / 2, (getHeight() - s) / 2, (getWidth() + s) / 2, (getHeight() + s) / 2);
	}

	RectF helpRect() {
		float s = Math.min(getWidth(), getHeight()) / 5f;
		return new RectF(getWidth() - s, getHeight() - s, getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (owner.windowListener != null && w > 0 && h > 0) {
			owner.windowListener.onSurfaceChanged(this, winIndex);
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		int w = getWidth(), h = getHeight();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Player player = owner.active(winIndex);
		String[] frame = player == null ? null : player.frame;
		if (frame != null && (player.status == 0 || player.status == 2)) {
			c.save();
			c.translate(player.panX, player.panY);
			c.scale(player.scale, player.scale, w / 2f, h / 2f);
			StandInDevice.paint(c, w, h, frame);
			c.restore();
			p.setColor(Color.RED);
			p.setTextSize(Math.max(10, h / 14f));
			String marks = (player.recordFile != null ? "REC " : "") + (player.audio ? "AUDIO " : "")
					+ (player.status == 2 ? "PAUSED " : "") + (player.ptz != null ? "PTZ " + player.ptz : "");
			c.drawText(marks, w / 20f, h - h / 10f, p);
		} else {
			c.drawColor(Color.rgb(24, 24, 24));
		}
		owner.drawToolbar(c, this, p);
		if (text != null && text.length() > 0) {
			p.setColor(Color.WHITE);
			p.setTextSize(Math.max(10, h / 16f));
			c.drawText(text, w / 20f, h / 5f, p);
		}
		IWindowListener.ControlType control = control();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(3);
		if (control != null) {
			RectF r = controlRect();
			c.drawOval(r, p);
			p.setStyle(Paint.Style.FILL);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(r.height() / 2);
			c.drawText(control == IWindowListener.ControlType.Control_Open ? "+" : control == IWindowListener.ControlType.Control_Reflash
					? "\u21bb" : "\u25b6", r.centerX(), r.centerY() + r.height() / 6, p);
		}
		if (helpBack) {
			RectF r = helpRect();
			p.setStyle(Paint.Style.FILL);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(r.height() / 2);
			c.drawText("?", r.centerX(), r.centerY() + r.height() / 6, p);
		}
		p.setStyle(Paint.Style.STROKE);
		p.setColor(owner.swapTarget == winIndex ? Color.GREEN : owner.getSelectedWindowIndex() == winIndex ? Color.YELLOW : Color.DKGRAY);
		c.drawRect(1, 1, w - 1, h - 1, p);
	}

	void drawImage(Canvas c, Drawable d, int left, int size) {
		d.setBounds(left, 0, left + size, size);
		d.draw(c);
	}
}
