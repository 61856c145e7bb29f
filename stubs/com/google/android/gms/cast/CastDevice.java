/*
 * Stand-in for a Cast device, the TV, which can't be had here. It runs the one receiver
 * application it has (the stand-in com.velvatro.bevioguidi.receiver.Receiver) for that
 * application's id, carries messages between it and the channels registered on it, and can drop
 * the receiver or the connection as a real device may.
 */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.velvatro.bevioguidi.receiver.Receiver;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable here, where the real CastDevice is Parcelable, so getFromBundle and putInBundle go
 * through serialization instead.
 */
public class CastDevice implements Serializable {
	private static final String EXTRA_CAST_DEVICE = "cast_device";
	private static final String RECEIVER_APPLICATION_ID = "7A3C2E91";
	private static final int SUCCESS = 0;
	private static final int FAILED = 1;

	private final Map<String, Cast.MessageReceivedCallback> mChannels =
			new HashMap<String, Cast.MessageReceivedCallback>();
	private GoogleApiClient mClient;
	private Receiver mReceiver;
	private String mSessionId;
	private int mSessions;

	public static CastDevice getFromBundle(Bundle extras) {
		return (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
	}

	public void putInBundle(Bundle extras) {
		extras.putSerializable(EXTRA_CAST_DEVICE, this);
	}

	/** Starts the receiver, or joins it when it runs already. */
	Cast.ApplicationConnectionResult launch(GoogleApiClient client, String applicationId) {
		if (!client.isConnected() || !RECEIVER_APPLICATION_ID.equals(applicationId)) {
			return new Cast.ApplicationConnectionResult(new Status(FAILED), null);
		}
		mClient = client;
		if (mReceiver == null) {
			mReceiver = new Receiver();
			mSessionId = "session-" + ++mSessions;
		}
		return new Cast.ApplicationConnectionResult(new Status(SUCCESS), mSessionId);
	}

	void stop(String sessionId) {
		if (sessionId != null && sessionId.equals(mSessionId)) {
			mReceiver = null;
			mSessionId = null;
		}
	}

	/** Registers the channel's callback for the namespace, or removes it when null. */
	void setChannel(GoogleApiClient client, String namespace, Cast.MessageReceivedCallback callback)
			throws IOException {
		if (!client.isConnected()) {
			throw new IOException("not connected");
		}
		if (callback == null) {
			mChannels.remove(namespace);
		} else {
			mChannels.put(namespace, callback);
		}
	}

	/**
	 * Hands the message to the receiver; its reply, if any, comes back on the namespace's channel
	 * on the main looper.
	 */
	Status send(GoogleApiClient client, final String namespace, final String message) {
		if (mReceiver == null || !client.isConnected()) {
			return new Status(FAILED);
		}
		final Receiver receiver = mReceiver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String reply = receiver.answer(message);
				Cast.MessageReceivedCallback channel = mChannels.get(namespace);
				if (reply != null && channel != null) {
					channel.onMessageReceived(CastDevice.this, namespace, reply);
				}
			}
		});
		return new Status(SUCCESS);
	}

	/** The TV closes the receiver: its data is gone, and the app's listener hears of it. */
	public void dropReceiver(int statusCode) {
		mReceiver = null;
		mSessionId = null;
		mClient.getCastOptions().mListener.onApplicationDisconnected(statusCode);
	}

	/** The connection drops for a moment: the channels go, and the client connects again. */
	public void suspendConnection(int cause) {
		mChannels.clear();
		mClient.suspend(cause);
	}

	/** The connection is lost. */
	public void dropConnection() {
		mChannels.clear();
		mClient.fail();
	}
}
