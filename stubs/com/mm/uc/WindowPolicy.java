package com.mm.uc;

/** Stand-in for the player component's window policy. */
public abstract class WindowPolicy {
	/** true: the cell under a dragged window is highlighted. */
	public abstract boolean isShowSwapWindowColor();
}
