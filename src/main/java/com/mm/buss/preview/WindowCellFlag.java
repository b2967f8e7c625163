/*
 * Holds per-window preview state; the view id stays null until setViewId, whose int parameter
 * can't set it back to null.
 */
package com.mm.buss.preview;

/**
 * What the live preview keeps per window (flag "PREVIEW_WINCELL"): the saved view it was opened
 * from (null outside view mode) and whether the window talks.
 */
public class WindowCellFlag {
	private Integer viewId;
	private boolean talking;

	public Integer getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public boolean isTalking() {
		return talking;
	}

	public void setTalking(boolean talking) {
		this.talking = talking;
	}
}
