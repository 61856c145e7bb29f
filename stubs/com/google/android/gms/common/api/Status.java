/*
 * Stand-in for Google Play services' Status: the outcome of a call, success when its code is 0.
 */
package com.google.android.gms.common.api;

public final class Status {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public boolean isSuccess() {
		// Only 0 counts as success here, where the real Status also takes negative codes as
		// success.
		return mStatusCode == 0;
	}
}
