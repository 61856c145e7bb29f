package com.velvatro.bevioguidi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * La classe è la gestione dell'activity che permette di selezionare l'utente per il quale
 * si vuole configurare la bevuta.
 * In questa activity possiamo vedere una lista di utenti e con il tocco dovremo lanciare la pagina
 * di configurazione della bevuta per l'utente selezionato.
 *
 */
public class ManUserToDrinkActivity extends ActionBarActivity 
	implements DialogInfo.InfoDialogListener{

	/**
	 * The tag is reused as it stands for every log line of this activity.
	 */
	private final static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Broadcast receiver per la lista utenti
	 */
	BroadcastReceiver receiver;
	protected CastClass app;
	/**
	 * Contesto di default
	 */
	Context ActivityContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_usertodrink);

		// The activity is kept as a field because, inside the click listener, this refers to the
		// listener and not to a Context.
		ActivityContext = this;
		app = (CastClass) getApplication();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra "UserListArray" carries the user names, which replace the whole list
				// content.
				ArrayList<String> users = intent.getExtras().getStringArrayList("UserListArray");
				RefreshListUserPage(users);
			}
		};
		//Richiedo la lista utenti
		GetUserList();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registration lasts from onStart to onStop, so list replies are handled only while the
		// page is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("UserList"));


	}
	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Route discovery runs only while in the foreground. The shared callback is removed only
		// when this activity is finishing.
		app.mMediaRouter.addCallback(app.mMediaRouteSelector,
				app.mMediaRouterCallback,
				MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	}

	@Override
	protected void onPause() {
		if (isFinishing()) {
			app.mMediaRouter.removeCallback(app.mMediaRouterCallback);
		} else {
			// Kept for the route's events, without the active scan
			app.mMediaRouter.removeCallback(app.mMediaRouterCallback);
			app.mMediaRouter.addCallback(app.mMediaRouteSelector, app.mMediaRouterCallback, 0);
		}
		super.onPause();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
		mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MediaRouteActionProvider mediaRouteActionProvider =
				(MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
		mediaRouteActionProvider.setRouteSelector(app.mMediaRouteSelector);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.help)
		{
			showinfo();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onInfoDialogClick(DialogFragment dialog) {

	}

	/**
	 * Mostra il dialog informativo.
	 * */
	public void showinfo()
	{
		DialogInfo mInfoDialog = new DialogInfo();
		mInfoDialog.SetData(getString(R.string.help_title),
				getString(R.string.usertodrink_help));
		mInfoDialog.show(getSupportFragmentManager(), "InfoDialogFragment");

	}

	/**
	 * Visualizzazione della lista utenti.
	 *
	 */
	public void RefreshListUserPage(List<String> users)
	{
		ListView UserList = (ListView)findViewById(R.id.mainuserlist_listview);
		// Each refresh replaces the adapter and the click listener.
		UserList.setAdapter(new ArrayAdapter<String>(ManUserToDrinkActivity.this,R.layout.users_listview,R.id.userel_list,users));
		UserList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				//Mi prendo il nome utente dell'item selezionato
				TextView TV = (TextView)view.findViewById(R.id.userel_list);
				// The name shown in the row is the key passed on, so ManDrinkActivity receives it
				// under the extra "USERNAME".
				String username = TV.getText().toString();
				//Chiamo l'activity passando come valore extra lo username
				Intent intent = new Intent(ActivityContext, ManDrinkActivity.class);
				intent.putExtra("USERNAME", username);
				startActivity(intent);
			}
		});
		registerForContextMenu(UserList);	
	}

	/**
	 * Richesta lista utenti
	 *
	 */
	public void GetUserList()
	{
		// The request is {getusersKey: "true"} with the LIST type. A JSONException is only logged,
		// and the message is still sent.
		JSONObject object = new JSONObject();
		try{
			object.put(getString(R.string.json_getusers),"true");
		}
		catch(JSONException e) {
			Log.e(TAG, "Sending message failed", e);
		}
		final String JSonMessage = object.toString();
		app = (CastClass) getApplication();
		app.sendMessage(JSonMessage, CastClass.MESSAGE_TYPE.LIST);


	}

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_man_usertodrink, container, false);
			return rootView;
		}
	}
}
