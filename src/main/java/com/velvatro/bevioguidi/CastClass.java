/*
 * Holds the app-wide Cast session. onCreate builds a route selector for the receiver app id. When
 * a route is selected, the callback stores the device, and launchReceiver builds and connects a
 * GoogleApiClient. On connection, ConnectionCallbacks launches the receiver app, registers a
 * CustomCastChannel on the configured namespace and sends the instructions string. JSON messages
 * from the receiver are parsed and rebroadcast locally as Intents. sendMessage writes to the same
 * channel, and teardown resets the shared client, channel, session id and flags on route
 * unselection, app disconnect or connection failure.
 */
package com.velvatro.bevioguidi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.widget.Toast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastClass extends Application {

	/**
	 * In sendMessage, ACTION shows the not-connected toast, while LIST keeps that case silent.
	 */
	public enum MESSAGE_TYPE {ACTION, LIST};

	@SuppressWarnings("unused")
	private static final String TAG = MainActivity.class.getSimpleName();
	CastDevice mSelectedDevice;
	GoogleApiClient mApiClient;
	String routeId;
	MediaRouter mMediaRouter;
	MediaRouteSelector mMediaRouteSelector;
	/**
	 * Created in onCreate, but route events reach MyMediaRouterCallback only after it is added to
	 * mMediaRouter together with mMediaRouteSelector, which this class does not do itself.
	 */
	MediaRouter.Callback mMediaRouterCallback;	
	CustomCastChannel mCustomCastChannel;

	/**
	 * Static so getContext can hand the Application to code that has no Context; it stays null
	 * until onCreate runs.
	 */
	private static Context mContext;
	private ConnectionCallbacks mConnectionCallbacks;
	private Cast.Listener mCastListener;
	private ConnectionFailedListener mConnectionFailedListener;
	/**
	 * True only from a successful launchApplication result until teardown, which checks it to
	 * decide whether stopApplication must be called.
	 */
	private boolean mApplicationStarted;
	LocalBroadcastManager broadcaster;

	//region Private Members
	private String mSessionId;
	//endregion	

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so getContext works as soon as the application exists.
		CastClass.mContext = this;

		mMediaRouter = MediaRouter.getInstance(this);
		// Limits routes to Cast devices that can run the receiver whose id is R.string.app_id, the
		// same id launched in onConnected.
		mMediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.app_id)))
				.build();
		mMediaRouterCallback = new MyMediaRouterCallback();
		broadcaster = LocalBroadcastManager.getInstance(this);

	}

	public class MyMediaRouterCallback extends MediaRouter.Callback {

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
		}

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
			// The route extras carry the CastDevice, and it must be stored before launchReceiver
			// because CastOptions.builder reads it.
			mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
			launchReceiver();
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
			// Runs while mApiClient still exists, so teardown can stop the receiver app before
			// disconnecting.
			teardown();
			mSelectedDevice = null;
		}
	}

	//region Static Methods
	public static Context getContext() {
		return mContext;
	}
	//endregion

	//region Private Methods
	private void launchReceiver() {
		try {
			// A fresh listener, callbacks and client are built for each selection, and a
			// receiver-side disconnect ends in the same teardown as unselecting the route.
			mCastListener = new Cast.Listener() {

				@Override
				public void onApplicationDisconnected(int errorCode) {
					teardown();
				}
			};
			mConnectionCallbacks = new ConnectionCallbacks();
			mConnectionFailedListener = new ConnectionFailedListener();
			Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
					.builder(mSelectedDevice, mCastListener);

			mApiClient = new GoogleApiClient.Builder(this)
					.addApi(Cast.API, apiOptionsBuilder.build())
					.addConnectionCallbacks(mConnectionCallbacks)
					.addOnConnectionFailedListener(mConnectionFailedListener)
					.build();

			// connect is asynchronous, and the outcome arrives in ConnectionCallbacks.onConnected
			// or ConnectionFailedListener.onConnectionFailed.
			mApiClient.connect();
		} catch (Exception e) {

		}

	}

	/**
	 * Steps run in order: stop the receiver app, unregister the channel, then disconnect, also
	 * when the receiver app never started. Unregistering after disconnect would need a connected
	 * client, so the order must not change.
	 */
	private void teardown() {
		if (mApiClient != null) {
			if (mApplicationStarted) {
				if (mApiClient.isConnected()) {
					try {
						Cast.CastApi.stopApplication(mApiClient, mSessionId);
						if (mCustomCastChannel != null) {
							Cast.CastApi.removeMessageReceivedCallbacks(
									mApiClient, mCustomCastChannel.getNamespace());
							mCustomCastChannel = null;
						}
					} catch (IOException ignored) {

					}
				}
				mApplicationStarted = false;
			}
			mApiClient.disconnect();
			mApiClient = null;
		}
		mSelectedDevice = null;
		// Cleared so that onConnected on a later client launches the receiver instead of trying to
		// reattach a channel.
		mWaitingForReconnect = false;
		mSessionId = null;
	}
	//endregion

	private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
		@Override
		public void onConnected(Bundle connectionHint) {
			// Ignores a callback that arrives after teardown has already dropped the client.
			if (mApiClient == null) {
				return;
			}

			try {
				// Set by onConnectionSuspended. On reconnect the existing channel is registered
				// again instead of launching a second receiver; with no channel yet, the receiver
				// is launched.
				if (mWaitingForReconnect && mCustomCastChannel != null) {
					mWaitingForReconnect = false;

					// Check if the receiver app is still running
					if ((connectionHint != null)
							&& connectionHint
							.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
						teardown();
					} else {
						// Re-create the custom message channel
						try {
							Cast.CastApi.setMessageReceivedCallbacks(
									mApiClient,
									mCustomCastChannel.getNamespace(),
									mCustomCastChannel);
						} catch (IOException e) {
							teardown();
						}
					}
				} else {
					// Launch the receiver app
					Cast.CastApi
							.launchApplication(mApiClient, getString(R.string.app_id),
									false)
									.setResultCallback(
											new ResultCallback<Cast.ApplicationConnectionResult>() {
												@Override
												public void onResult(
														Cast.ApplicationConnectionResult result) {
													Status status = result.getStatus();
													if (status.isSuccess()) {
														// The session id is kept for stopApplication in
														// teardown. The instructions message goes out only
														// if registering the channel did not throw.
														mSessionId = result.getSessionId();
														mApplicationStarted = true;
														mCustomCastChannel = new CustomCastChannel();
														try {
															Cast.CastApi
																	.setMessageReceivedCallbacks(mApiClient,
																			mCustomCastChannel
																					.getNamespace(),
																					mCustomCastChannel);
														} catch (IOException e) {
															teardown();
															return;
														}
														// Uses the ACTION type, so a failed send is reported
														// by a toast.
														sendMessage(getString(R.string.instructions));
													} else {
														teardown();
													}
												}
											});

				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			// Only sets the flag; the next onConnected decides between reattaching and
			// relaunching.
			mWaitingForReconnect = true;
		}
	}

	class CustomCastChannel implements Cast.MessageReceivedCallback {
		/**
		 * @return custom namespace
		 */
		public String getNamespace() {
			// Read from resources on every call, so registering, removing and sending all use the
			// same string.
			return getString(R.string.namespace);
		}

		/*
		 * Receive message from the receiver app
		 */
		@Override
		public void onMessageReceived(CastDevice castDevice, String namespace,
				String message) {

			ParseMessage(message);

		}

		/**
		 * Each known array key is checked on its own, so one message can trigger several
		 * broadcasts. For example, a message with both the users-list and drinks-list arrays sends
		 * UserList and then DrinkList. A JSONException from bad JSON or a missing field stops
		 * parsing at that point, and broadcasts already sent stay sent.
		 */
		private void ParseMessage(String message) {

			try {
				JSONObject jsonObj = new JSONObject(message);
				if (jsonObj.optJSONArray(getString(R.string.json_usererrortag)) != null) {
					JSONArray userslist = jsonObj.getJSONArray(getString(R.string.json_usererrortag));
					// Only the first element of the array is read.
					JSONObject c = userslist.getJSONObject(0);
					String errormessage = c.getString(getString(R.string.json_username)) + " è già censito.";
					Toast toast = Toast.makeText(getApplicationContext(), errormessage, Toast.LENGTH_SHORT);
					toast.show();
				}
				if (jsonObj.optJSONArray(getString(R.string.json_imgdata)) != null) {
					JSONArray imagelist = jsonObj.getJSONArray(getString(R.string.json_imgdata));
					JSONObject c = imagelist.getJSONObject(0);
					String imagedata = c.getString(getString(R.string.json_imgstring));
					// Keeps the text after the first comma, so "prefix,payload" becomes "payload".
					// With no comma, indexOf gives -1 and the whole string is kept.
					String imageDataBytes = imagedata.substring(imagedata.indexOf(",") + 1);
					Intent intent = new Intent("ImageData");
					if (message != null)
						intent.putExtra("ImageDataString",imageDataBytes);
					broadcaster.sendBroadcast(intent);
				}
				if (jsonObj.optJSONArray(getString(R.string.json_imgdataprev)) != null) {
					JSONArray imagelist = jsonObj.getJSONArray(getString(R.string.json_imgdataprev));
					JSONObject c = imagelist.getJSONObject(0);
					String imagedata = c.getString(getString(R.string.json_imgstring));
					// Same prefix stripping as the image data above, but broadcast under the
					// preview action and extra name.
					String imageDataBytes = imagedata.substring(imagedata.indexOf(",") + 1);
					Intent intent = new Intent("ImageDataPrev");
					if (message != null)
						intent.putExtra("ImageDataStringPrev",imageDataBytes);
					broadcaster.sendBroadcast(intent);
				}
				if (jsonObj.optJSONArray(getString(R.string.json_userslist)) != null) {
					ArrayList<String> users = new ArrayList<String>();
					JSONArray userslist = jsonObj.getJSONArray(getString(R.string.json_userslist));
					// Collects the user names in array order, so receivers see the same order the
					// receiver app sent.
					for(int i = 0; i < userslist.length(); i++){
						JSONObject c = userslist.getJSONObject(i);
						users.add(c.getString(getString(R.string.json_username))); 
					}
					Intent intent = new Intent("UserList");
					if (message != null)
						intent.putStringArrayListExtra("UserListArray",users);
					broadcaster.sendBroadcast(intent);
				}
				if (jsonObj.optJSONArray(getString(R.string.json_drinkslist)) != null) {
					ArrayList<ArrayList<String>> drinks = new ArrayList<ArrayList<String>>();
					JSONArray jsondrinks = jsonObj.getJSONArray(getString(R.string.json_drinkslist));
					for(int i = 0; i < jsondrinks.length(); i++){
						JSONObject c = jsondrinks.getJSONObject(i);
						ArrayList<String> inner = new ArrayList<String>();
						// Each inner list is a two-item pair of drink and no_drink. The nested
						// list travels as a Serializable in a Bundle because Intent has no typed
						// extra for lists of lists.
						inner.add(c.getString(getString(R.string.json_drink)));
						inner.add(c.getString("no_drink"));
						drinks.add(inner);
					}
					Intent intent = new Intent("DrinkList");
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("DrinkListArray",drinks);
					if (message != null)
						intent.putExtras(mBundle);
					broadcaster.sendBroadcast(intent);

				}
				if (jsonObj.optJSONArray(getString(R.string.json_moduserlist)) != null) {
					ArrayList<String> user = new ArrayList<String>();
					JSONArray moduserlist = jsonObj.getJSONArray(getString(R.string.json_moduserlist));
					// Only the first object is used, and its fields are added in the fixed order
					// name, age, sex, weight, food, so receivers index by position.
					JSONObject c = moduserlist.getJSONObject(0);
					user.add(c.getString(getString(R.string.json_username)));
					user.add(c.getString(getString(R.string.json_userage)));
					user.add(c.getString(getString(R.string.json_usersex)));
					user.add(c.getString(getString(R.string.json_userweight)));
					user.add(c.getString(getString(R.string.json_userfood)));
					Intent intent = new Intent("ModUserList");
					if (message != null)
						intent.putStringArrayListExtra("ModUserListArray",user);
					broadcaster.sendBroadcast(intent);
				}
			} catch (JSONException e) {

			}
		}

	};

	private class ConnectionFailedListener implements
	GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			teardown();
		}
	}

	//region Public Methods
	public void sendMessage(String message) {
		sendMessage(message, MESSAGE_TYPE.ACTION);
	}

	public void sendMessage(String message,MESSAGE_TYPE mMessageType) {
		// Both are needed, and the channel is set only after a successful launch and cleared in
		// teardown, so its presence also means the session is ready.
		if (mApiClient != null && mCustomCastChannel != null) {
			try {
				Cast.CastApi
				.sendMessage(mApiClient,
						mCustomCastChannel.getNamespace(), message)
						.setResultCallback(new ResultCallback<Status>() {
							@Override
							public void onResult(Status result) {
								// Failures reported after the send arrive here; exceptions thrown
								// at call time go to the catch below.
								if (!result.isSuccess()) {
									Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.cast_send_error), Toast.LENGTH_SHORT);
									toast.show();
								}
							}
						});
			} catch (Exception e) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.cast_send_exception), Toast.LENGTH_SHORT);
				toast.show();
			}

		}
		else{
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.cast_not_connected), Toast.LENGTH_SHORT);
			// The toast is always built but shown only for ACTION, so LIST sends made while
			// disconnected fail silently.
			if(mMessageType == MESSAGE_TYPE.ACTION)
				toast.show();
		}
	}
	//endregion

	boolean mWaitingForReconnect;
}
