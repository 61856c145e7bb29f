/*
 * Stand-in for Google Play services' GoogleApiClient, with the Cast API only: connect() returns
 * at once and onConnected follows on the main looper; disconnect() cancels a connect or a result
 * still pending. The stand-in device (CastDevice) tells it when the connection is suspended or
 * lost.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Object api, Cast.CastOptions options) {
			// The api argument is ignored, and a second call replaces the options instead of
			// adding another API.
			mClient.mCastOptions = options;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private Cast.CastOptions mCastOptions;
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private boolean mConnected;
	/** Counts the disconnects: what was pending before one is cancelled. */
	int mDisconnects;

	public Cast.CastOptions getCastOptions() {
		return mCastOptions;
	}

	public void connect() {
		final int disconnects = mDisconnects;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (disconnects != mDisconnects) {
					return;
				}
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		mDisconnects++;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** The connection drops for a moment; the client connects again on its own. */
	public void suspend(int cause) {
		mConnected = false;
		mCallbacks.onConnectionSuspended(cause);
		connect();
	}

	/** The connection is lost. */
	public void fail() {
		mConnected = false;
		mFailedListener.onConnectionFailed(new ConnectionResult());
	}
}
