/*
 * An immutable row of the policies table: the row id, the device serial and its strategy, built
 * only from within its package.
 */
package com.mm.policy;

/** A device policy (strategy) by serial; state 2 = reset. */
public class PolicyEntry {

	private final int id;
	private final String sn;
	private final int strategy;

	PolicyEntry(int id, String sn, int strategy) {
		this.id = id;
		this.sn = sn;
		this.strategy = strategy;
	}

	public int getId() {
		return id;
	}

	public String getSn() {
		return sn;
	}

	public int getStrategy() {
		return strategy;
	}
}
