/*
 * Stand-in for Google Play services' Cast API, with only the members the app calls. Every call
 * goes to the stand-in device (CastDevice) that the client was built for.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Routes each Cast API call to the stub CastDevice held in the client's CastOptions, wrapping
 * results in a PendingResult.
 */
public final class Cast {
	public static final Object API = new Object();
	public static final String EXTRA_APP_NO_LONGER_RUNNING = "app_no_longer_running";

	public static abstract class Listener {
		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public static final class CastOptions {
		final CastDevice mDevice;
		final Listener mListener;

		private CastOptions(CastDevice device, Listener listener) {
			mDevice = device;
			mListener = listener;
		}

		public static Builder builder(CastDevice device, Listener listener) {
			return new Builder(device, listener);
		}

		public static final class Builder {
			private final CastDevice mDevice;
			private final Listener mListener;

			private Builder(CastDevice device, Listener listener) {
				mDevice = device;
				mListener = listener;
			}

			public CastOptions build() {
				return new CastOptions(mDevice, mListener);
			}
		}
	}

	public static final class ApplicationConnectionResult {
		private final Status mStatus;
		private final String mSessionId;

		ApplicationConnectionResult(Status status, String sessionId) {
			mStatus = status;
			mSessionId = sessionId;
		}

		public Status getStatus() {
			return mStatus;
		}

		public String getSessionId() {
			return mSessionId;
		}
	}

	public static final class CastApi {

		/**
		 * relaunchIfRunning is ignored in this stub, so a running receiver is always joined,
		 * unlike Play services, which restarts it when the flag is true.
		 */
		public static PendingResult<ApplicationConnectionResult> launchApplication(
				GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
			return new PendingResult<ApplicationConnectionResult>(client, device(client).launch(client, applicationId));
		}

		public static void stopApplication(GoogleApiClient client, String sessionId) {
			device(client).stop(sessionId);
		}

		public static void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
				MessageReceivedCallback callbacks) throws IOException {
			device(client).setChannel(client, namespace, callbacks);
		}

		public static void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace)
				throws IOException {
			device(client).setChannel(client, namespace, null);
		}

		public static PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
			return new PendingResult<Status>(client, device(client).send(client, namespace, message));
		}

		private static CastDevice device(GoogleApiClient client) {
			return client.getCastOptions().mDevice;
		}
	}
}
