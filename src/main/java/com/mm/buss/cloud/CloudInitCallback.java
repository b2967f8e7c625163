/*
 * The callback that CloudInitTask invokes on the main thread once it is done.
 */
package com.mm.buss.cloud;

/** The result of a {@link CloudInitTask}: 0 ok, else the error code. */
public interface CloudInitCallback {
	void onResult(int result);
}
