/*
 * Stand-in for Google Play services' PendingResult: the result reaches its callback on the main
 * looper, after the call that made it has returned, unless the client disconnects first.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	private final GoogleApiClient mClient;
	private final int mDisconnects;
	private final R mResult;

	public PendingResult(GoogleApiClient client, R result) {
		mClient = client;
		mDisconnects = client.mDisconnects;
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mDisconnects == mClient.mDisconnects) {
					callback.onResult(mResult);
				}
			}
		});
	}
}
