package com.velvatro.bevioguidi;

import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * La classe gestisce la pagina di Gestione Utenti.
 * Si ricordi che le pagine dell'applicazione non hanno interfaccia JAVA.
 * Nel caso della pagina "Gestione Utenti" la classe deve, all'avvio, ottenere la lista utenti e mostrarla.
 * Nel caso in cui si prema sul tasto "Nuovo utente" oppure su uno già esistente, deve lanciare il dialog specifico
 * "DialogNewUser".
 * Nel caso in cui si prema a lungo su un utente la classe deve lanciare il dialog "DialogContext".
 * Deve poi interpretare la pressione su Nuovo utente (all'interno del dialog DialogNewUser) che può avere 2
 * valori:
 *  - Crea: invia il comando di creazione utente al ricevitore
 *  - Modifica: invia il comando di modifica utente al ricevitore
 *
* */
public class ManUserActivity extends ActionBarActivity implements
		DialogNewUser.NewUserDialogListener,
		DialogConfirm.ConfirmDialogListener,
		DialogContext.ContextDialogListener,
		DialogInfo.InfoDialogListener{
	/**
	 * The tag is reused as it stands for every log line of this activity.
	 */
	private final static String TAG = MainActivity.class.getSimpleName();
	protected CastClass app;
	/**
	 * Broadcast receiver per la lista utenti
	 */
	BroadcastReceiver receiver;
	/**
	 * Broadcast receiver per la configurazione di un utente (usato nella modifica utente)
	 */
	BroadcastReceiver moduserreceiver;

	/**
	 * Both receivers are built here but only registered between onStart and onStop, so list and
	 * user-data replies reach the page only while it is visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_user);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra "UserListArray" carries the user names, which replace the whole list
				// content.
				ArrayList<String> users = intent.getExtras().getStringArrayList("UserListArray");
			RefreshListUserPage(users);
		}
	};

		app = (CastClass) getApplication();

		// Answers a SendModifyRequest. The user's data is expected in the order
		// DialogNewUser.SetData takes it. An empty or absent list opens no dialog.
		moduserreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ArrayList<String> modusers = intent.getExtras().getStringArrayList("ModUserListArray");
				if (modusers != null && !modusers.isEmpty()) {
					LaunchModifyUser(modusers);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Route discovery runs while the page is in the foreground. The callback belongs to the
		// shared application object, so it is removed only when this activity is finishing.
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


	/**
	 * The receivers are registered before the list is requested, so the reply to GetUserList has a
	 * receiver waiting.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
			new IntentFilter("UserList"));
		LocalBroadcastManager.getInstance(this).registerReceiver(moduserreceiver,
				new IntentFilter("ModUserList"));


		//Richiedo la lista utenti
		GetUserList();
	}
	/**
	 * Unregistering here matches the registration in onStart, so no broadcast reaches a stopped
	 * page.
	 */
	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(moduserreceiver);
		super.onStop();
	}
	/**
	 * The cast button takes its route selector from the application, so every page filters the
	 * same devices.
	 */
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
				getString(R.string.user_help));
		mInfoDialog.show(getSupportFragmentManager(), "InfoDialogFragment");

	}

	/** Chiamato sulla pressione del bottone New User.
	 * Lancia il DialogNewUser
	 */
	public void new_user(View view)
	{
		DialogNewUser nud = new DialogNewUser();
		nud.SetLaunchType(DialogNewUser.LAUNCH_TYPE.CREATE);

		nud.show(getSupportFragmentManager(), "NewUserDialogFragment");
	}
	/**
	 * Chiamato sulla pressione del tasto "Crea/Modifica" all'interno del dialog.
	 *
	 *
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		final Dialog dialogView = dialog.getDialog();
		DialogNewUser nud = (DialogNewUser) dialog;
		EditText NameET = (EditText)dialogView.findViewById(R.id.name);
		EditText AgeET = (EditText)dialogView.findViewById(R.id.age);
		RadioGroup SexRG = (RadioGroup)dialogView.findViewById(R.id.sex);
		int selectedId = SexRG.getCheckedRadioButtonId();
		EditText WeightET = (EditText)dialogView.findViewById(R.id.weight);
		CheckBox FoodCB = (CheckBox)dialogView.findViewById(R.id.food);
		String name = NameET.getText().toString();
		String age = AgeET.getText().toString();
		String sex;
		if(selectedId == R.id.male)
		{
			//TODO: decidere risorsa codice
			sex = "Maschio";
		}
		else
		{
			//TODO: decidere risorsa codice
			sex = "Femmina";
		}
		String weight = WeightET.getText().toString();
		String food = Boolean.toString(FoodCB.isChecked());
		// In UPDATE mode the old name travels alongside the new one, so the receiver can find the
		// record even when the name is changed.
		switch(nud.GetLaunchType())
		{
			case CREATE:
				CreateUser(name,age,sex,weight,food);
				break;
			case UPDATE:
				ModifyUser(name,nud.GetOldName(),age,sex,weight,food);
				break;
		}
		// Asks for the list again so the page shows the result of the creation or change.
		GetUserList();



	}
	@Override
	public void onConfirmDialogPositiveClick(DialogFragment dialog) {
		TextView TxtHolder = (TextView)dialog.getDialog().findViewById(R.id.textholder_textview);
		String username = TxtHolder.getText().toString();
		JSONObject object = new JSONObject();
		try{
			object.put(getString(R.string.json_username),username);
		}
		catch(JSONException e) {
			// A JSONException is only logged, and the message is still sent, possibly without this
			// field.
			Log.e(TAG, "Sending message failed", e);
		}
		JSONArray ja = new JSONArray();
		ja.put(object);
		JSONObject mainObj = new JSONObject();
		try {
			mainObj.put(getString(R.string.json_deleteuser), ja);
		}
		catch(JSONException e) {
			Log.e(TAG, "Sending message failed", e);
		}

		final String JSonMessage = mainObj.toString();
		app = (CastClass) getApplication();
		app.sendMessage(JSonMessage);

		// The list is requested again so the deleted user disappears.
		GetUserList();
	}

	@Override
	public void onContextFirstClick(DialogFragment dialog) {
		//Chiamo il dialog modify user
		DialogContext mContextDialog = (DialogContext) dialog;
		// The position was recorded at long click time. It is looked up in the list as it is shown
		// when the choice is made.
		int pos = mContextDialog.GetData();
		ListView UserList = (ListView)findViewById(R.id.userlist_listview);
		String username = UserList.getItemAtPosition(pos).toString();
		SendModifyRequest(username);

	}

	@Override
	public void onContextSecondClick(DialogFragment dialog) {
		//Chiamo il dialog confirm
		DialogContext mContextDialog = (DialogContext) dialog;
		int pos = mContextDialog.GetData();
		ListView UserList = (ListView)findViewById(R.id.userlist_listview);
		String username = UserList.getItemAtPosition(pos).toString();
		//Lancio il dialog
		DialogConfirm CFD = new DialogConfirm();
		//TODO: decidere le risorse
		CFD.SetData(getString(R.string.deleteuser_title),getString(R.string.deleteuser_question)
				+username+getString(R.string.questionmark),username);
		CFD.show(getSupportFragmentManager(), "NewConfirmDialogFragment");
	}


	/**
	 * Richesta lista utenti
	 *
	 */
	public void GetUserList()
	{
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
	/**
	 * Creazione utente
	 *
	 */
	public void CreateUser(String name,String age,String sex,String weight,String food)
	{
		// All five fields go in one object, wrapped in a one-element array under the create key,
		// for example {createKey: [{name, age, sex, weight, food}]}.
		JSONObject object = new JSONObject();
		try {
			object.put(getString(R.string.json_username),name);
			object.put(getString(R.string.json_userage),age);
			object.put(getString(R.string.json_usersex),sex);
			object.put(getString(R.string.json_userweight),weight);
			object.put(getString(R.string.json_userfood),food);
		}
		catch(JSONException e) {
			Log.e(TAG, "Sending message failed", e);
		}
		JSONArray ja = new JSONArray();
		ja.put(object);
		JSONObject mainObj = new JSONObject();
		try {
			mainObj.put(getString(R.string.json_createuser), ja);
		}
		catch(JSONException e) {
			Log.e(TAG, "Sending message failed", e);
		}

		final String JSonMessage = mainObj.toString();
		app = (CastClass) getApplication();
		app.sendMessage(JSonMessage);
	}
	/**
	 * Modifica utente
	 *
	 */
	public void ModifyUser(String name,String oldname,String age,String sex,String weight,String food)
	{
		// Same shape as CreateUser, plus the old username so the stored record can be matched.
		JSONObject object = new JSONObject();
		try {
			object.put(getString(R.string.json_username),name);
			object.put(getString(R.string.json_oldusername),oldname);
			object.put(getString(R.string.json_userage),age);
			object.put(getString(R.string.json_usersex),sex);
			object.put(getString(R.string.json_userweight),weight);
			object.put(getString(R.string.json_userfood),food);
		}
		catch(JSONException e) {
			Log.e(TAG, "Sending message failed", e);
		}
		JSONArray ja = new JSONArray();
		ja.put(object);
		JSONObject mainObj = new JSONObject();
		try {
			mainObj.put(getString(R.string.json_modifyuser), ja);
		}
		catch(JSONException e) {
			Log.e(TAG, "Sending message failed", e);
		}

		final String JSonMessage = mainObj.toString();
		app = (CastClass) getApplication();
		app.sendMessage(JSonMessage);
	}
	/**
	 * Visualizzazione della lista utenti.
	 *
	 */
	public void RefreshListUserPage(List<String> users)
	{
		// Each refresh installs a new adapter and new listeners. A null list gives ArrayAdapter
		// nothing to show.
		ListView UserList = (ListView)findViewById(R.id.userlist_listview);
		UserList.setAdapter(new ArrayAdapter<String>(ManUserActivity.this,R.layout.users_listview,R.id.userel_list,users));
		UserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// argomenti:
			// adapterView = AdapterView in cui è stata effettuata la selezione
			// view = View in questione
			// position = indice
			// id = ID
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Ottengo il nome utente
				TextView TV = (TextView)view.findViewById(R.id.userel_list);
				// A short tap asks the receiver for this user's data. The edit dialog opens only
				// when the "ModUserList" reply arrives.
				String username = TV.getText().toString();

				SendModifyRequest(username);
			}
		});
		UserList.setLongClickable(true);
		UserList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long id) {
				//Lancio il dialog con le scelte da fare sulla lista
				DialogContext mContextDialog = new DialogContext();
				mContextDialog.SetData(pos);
				mContextDialog.show(getSupportFragmentManager(), "ContextDialogFragment");
				// Returning true consumes the long press, so no short-tap click follows it.
				return true;
			}
		});
	}

	/**
	 * Richiesta modifica utente
	 *
	 */
	private void SendModifyRequest(String name)
	{
		JSONObject object = new JSONObject();
		try {
			object.put(getString(R.string.json_username), name);
		}
		catch(JSONException e) {
			Log.e(TAG, "Sending message failed", e);
		}
		JSONArray ja = new JSONArray();
		ja.put(object);
		JSONObject mainObj = new JSONObject();
		try {
			mainObj.put(getString(R.string.json_getmoduserdata), ja);
		}
		catch(JSONException e) {
			Log.e(TAG, "Sending message failed", e);
		}

		final String JSonMessage = mainObj.toString();
		app = (CastClass) getApplication();
		app.sendMessage(JSonMessage);

	}
	/**
 	* Lancio la finestra di modifica utente con i dati ricevuti.
	*
	*/
	public void LaunchModifyUser(ArrayList<String> userdata)
	{
		//Lancio il dialog new user in modalità modifica utente
		DialogNewUser nud = new DialogNewUser();
		nud.SetLaunchType(DialogNewUser.LAUNCH_TYPE.UPDATE);
		nud.SetData(userdata.get(0),userdata.get(1),userdata.get(2),userdata.get(3),userdata.get(4));
		nud.show(getSupportFragmentManager(), "NewUserDialogFragment");


	}

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
															 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_man_user, container, false);
			return rootView;
		}
	}
}
