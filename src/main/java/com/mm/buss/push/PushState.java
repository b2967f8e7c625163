/*
 * Records which part of the push page is open; state picks between the spinner and a row, and
 * position matters only for state 1.
 */
package com.mm.buss.push;

/** What the push page has open: state 0 the type spinner, state 1 the row at position. */
public class PushState {
	private int state, position;

	public PushState(int state, int position) {
		set(state, position);
	}

	public void set(int state, int position) {
		this.state = state;
		this.position = position;
	}

	public int getState() {
		return state;
	}

	public int getPosition() {
		return position;
	}
}
