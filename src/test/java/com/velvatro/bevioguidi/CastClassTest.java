/*
 * Drives the Cast connection through the Cast button on the user management page and checks what
 * the connection turns into: a local broadcast for each kind of receiver reply, or a toast.
 * openPage records every broadcast of the five actions into one shared list, so each test reads
 * them in arrival order. assertNotConnectedToast is the shared closing check that a connection is
 * really gone, since a send after teardown must only toast. Tests idle the main looper before
 * asserting, because broadcasts and replies arrive as queued main-thread tasks.
 */
package com.velvatro.bevioguidi;

import static com.velvatro.bevioguidi.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CastClassTest {
	/**
	 * Reused as the outgoing request in the not-connected checks, so the toast they read comes
	 * from sendMessage alone.
	 */
	private static final String GET_USERS = "{\"getusers\":\"true\"}";

	private ManUserActivity page;
	private CastClass app;
	/**
	 * Filled by the recorder registered in openPage; tests clear it before the step they check, so
	 * its indices count from that step.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void openPage() {
		// setup brings the page to the resumed state a user would see; the application behind it
		// is the CastClass whose connection fields the tests inspect.
		page = Robolectric.buildActivity(ManUserActivity.class).setup().get();
		app = (CastClass) page.getApplication();
		BroadcastReceiver recorder = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		};
		// One receiver for all five actions keeps their relative order in a single list, which the
		// reply test relies on.
		for (String action : new String[] {"UserList", "ModUserList", "DrinkList", "ImageData", "ImageDataPrev"}) {
			LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter(action));
		}
		// Runs whatever setup queued on the main looper, so no startup task lands in a test's
		// assertions.
		idle();
	}

	/**
	 * Clearing earlier toasts first means the assertion sees only the toast raised by this send.
	 */
	private void assertNotConnectedToast() {
		ShadowToast.reset();
		app.sendMessage(GET_USERS);
		assertEquals(app.getString(R.string.cast_not_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void castButtonConnectsFillsThePageAndDisconnects() {
		ListView users = (ListView) page.findViewById(R.id.userlist_listview);
		// Before connecting the list has no adapter at all; after the first tap it gets an empty
		// one, from a UserList broadcast with no users.
		assertNull(users.getAdapter());

		tapCast(page);
		assertNotNull(app.mCustomCastChannel);
		assertEquals(0, users.getAdapter().getCount());
		assertEquals("UserList", broadcasts.get(0).getAction());

		// A second tap unselects the route, which must clear the API client.
		tapCast(page);
		assertNull(app.mApiClient);
		assertNotConnectedToast();
	}

	@Test
	public void unselectingBeforeTheReceiverStartsDisconnects() {
		// Clicks Cast without idling, then runs just one queued task, so the client is connected
		// while the remaining queued steps have not run yet.
		menu(page).findItem(R.id.media_route_menu_item).getActionView().performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Kept in a local because teardown may clear the field, yet its isConnected must still be
		// checked afterwards.
		GoogleApiClient client = app.mApiClient;
		assertTrue(client.isConnected());
		tapCast(page);
		assertFalse(client.isConnected());
		assertNotConnectedToast();
	}

	@Test
	public void beforeConnectingActionsToastAndListsStaySilent() {
		// A LIST send before connecting stays silent: no toast and no broadcast, unlike a plain
		// send.
		app.sendMessage(GET_USERS, CastClass.MESSAGE_TYPE.LIST);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(broadcasts.isEmpty());
		assertNotConnectedToast();
	}

	@Test
	public void repliesBecomeBroadcastsOrToastsAndMalformedOnesNothing() {
		tapCast(page);
		broadcasts.clear();
		CastClass.CustomCastChannel channel = app.mCustomCastChannel;
		// One reply with six keys: five become broadcasts and usererror becomes the
		// already-registered toast. The broadcasts come out in a different order from the keys in
		// the text, so the assertions follow the order the channel emits.
		channel.onMessageReceived(app.mSelectedDevice, channel.getNamespace(), "{"
				+ "\"userslist\":[{\"username\":\"Anna\"},{\"username\":\"Bruno\"}],"
				+ "\"moduserlist\":[{\"username\":\"Anna\",\"age\":\"30\",\"sex\":\"Femmina\",\"weight\":\"60\",\"food\":\"true\"}],"
				+ "\"drinkslist\":[{\"drink\":\"wine\",\"no_drink\":\"2\"}],"
				+ "\"imgdata\":[{\"imgstring\":\"data:image/png;base64,AAA\"}],"
				+ "\"imgdataprev\":[{\"imgstring\":\"BBB\"}],"
				+ "\"usererror\":[{\"username\":\"Carla\"}]}");
		idle();
		assertEquals("Carla è già censito.", ShadowToast.getTextOfLatestToast());
		assertEquals(5, broadcasts.size());
		// The data URL prefix is stripped from the image string, while the preview string passes
		// through unchanged.
		assertEquals("AAA", broadcasts.get(0).getStringExtra("ImageDataString"));
		assertEquals("BBB", broadcasts.get(1).getStringExtra("ImageDataStringPrev"));
		assertEquals("[Anna, Bruno]", broadcasts.get(2).getStringArrayListExtra("UserListArray").toString());
		// The drinks list travels as a serializable list of pairs, each a drink key and its count.
		assertEquals("[[wine, 2]]", broadcasts.get(3).getSerializableExtra("DrinkListArray").toString());
		assertEquals("[Anna, 30, Femmina, 60, true]",
				broadcasts.get(4).getStringArrayListExtra("ModUserListArray").toString());

		broadcasts.clear();
		// Text that is not JSON, and a user entry without the username field, must both produce no
		// broadcast at all rather than a partial one.
		channel.onMessageReceived(app.mSelectedDevice, channel.getNamespace(), "not json");
		channel.onMessageReceived(app.mSelectedDevice, channel.getNamespace(), "{\"userslist\":[{\"name\":\"Anna\"}]}");
		idle();
		assertTrue(broadcasts.isEmpty());
	}

	@Test
	public void droppedReceiverTearsDown() {
		tapCast(page);
		// The receiver dropping away must tear down just as an unselect does: client cleared and
		// later sends only toast.
		app.mSelectedDevice.dropReceiver(0);
		idle();
		assertNull(app.mApiClient);
		assertNotConnectedToast();
	}

	@Test
	public void failedConnectionTearsDown() {
		tapCast(page);
		app.mSelectedDevice.dropConnection();
		idle();
		assertNull(app.mApiClient);
		assertNotConnectedToast();
	}

	@Test
	public void suspendedConnectionRegistersTheChannelAgain() {
		tapCast(page);
		// While waiting for reconnection a send fails with the send-error toast and clears the
		// flag; the following LIST send then yields exactly one broadcast and no toast, showing
		// the channel works again.
		app.mSelectedDevice.suspendConnection(1);
		assertTrue(app.mWaitingForReconnect);
		app.sendMessage(GET_USERS);
		idle();
		assertEquals(app.getString(R.string.cast_send_error), ShadowToast.getTextOfLatestToast());
		assertFalse(app.mWaitingForReconnect);
		broadcasts.clear();
		ShadowToast.reset();
		app.sendMessage(GET_USERS, CastClass.MESSAGE_TYPE.LIST);
		idle();
		assertEquals(1, broadcasts.size());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
