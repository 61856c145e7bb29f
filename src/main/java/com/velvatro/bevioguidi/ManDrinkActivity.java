/*
 * Lets the user pick a drink from a spinner, then sends add, delete and get-list requests as JSON
 * strings through the application's CastClass. The drink list comes back as a local "DrinkList"
 * broadcast carrying a list of string pairs, which RefreshListDrinks shows in a ListView. Drink
 * names go through the drinks_trasl XML resource before sending and back through drinks_trasl_ret
 * on arrival. The receiver is registered in onStart, which then asks for the list; onResume and
 * onPause add and change the media router callback held on the application.
 */
package com.velvatro.bevioguidi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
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
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ManDrinkActivity extends ActionBarActivity implements DialogContext.ContextDialogListener, DialogInfo.InfoDialogListener, DialogDrinksInfo.DrinksInfoDialogListener {

    /**
     * The tag is taken from MainActivity, so this activity's log lines appear under that class's
     * name.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    Context ActivityContext;
    /**
     * Read from the "USERNAME" extra in onCreate and put into every request; it is null when the
     * extra is absent.
     */
    String Username;

    /**
     * Set in onCreate and set again before each send; onResume, onPause and the menu read its
     * media router fields.
     */
    protected CastClass app;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because LoadInitialData finds the spinner through
		// findViewById.
		setContentView(R.layout.activity_man_drink);

        ActivityContext = this;

        Intent intent = getIntent();
        String message = intent.getStringExtra("USERNAME");

        setTitle(message);

        Username = message;
        LoadInitialData();

        // Must be assigned before onResume and onCreateOptionsMenu, which read app's media router
        // fields.
        app = (CastClass) getApplication();

        // Built here and registered only in onStart, which always runs after onCreate, so
        // registration never sees a null receiver.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<ArrayList<String>> drinks_list = null;

                Bundle extras = intent.getExtras();
                if (extras != null && !extras.isEmpty()) {
                    Serializable Se = intent.getExtras().getSerializable("DrinkListArray");
                    // A list that prints as "[]" is empty, so it skips the try and reaches the
                    // null refresh below.
                    if (Se != null && !Se.toString().equals("[]")) {
                        try {
                            // RefreshListDrinks also runs inside this try, so a bad cast or a
                            // short inner list thrown while drawing is caught here.
                            drinks_list = (ArrayList<ArrayList<String>>) Se;
                            RefreshListDrinks(drinks_list);
                            return;
                        } catch (Exception e) {
                            drinks_list = null;
                            Log.d(TAG, "onBroadcastReceivedError: "+e.getLocalizedMessage());
                        }
                    }
                }

                // Runs only when the try branch did not refresh: with no extras, an empty "[]"
                // payload or a list that fails to draw, this is called with null and the list view
                // is hidden.
                RefreshListDrinks(drinks_list);
            }

        };

	}

    BroadcastReceiver receiver;

    @Override
    protected void onStart() {
        //call super first
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts reach the list only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("DrinkList"));
        // Sent after the receiver is registered, so the reply broadcast has somewhere to arrive.
        GetDrinksList();

    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // While in the foreground the callback asks for an active scan for routes matching the
        // application's selector.
        super.onResume();

        // Make your application the proxy of the system media router.
        app.mMediaRouter.addCallback(app.mMediaRouteSelector,
                app.mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    @Override
    protected void onPause() {
        // The media router callback lives on the application and is shared, so it is removed only
        // when this activity is really ending; on other pauses it stops the active scan.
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
        getMenuInflater().inflate(R.menu.drink_man_menu, menu);

        // Add the Chromecast button to the menu bar.
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The cast requires the menu item to declare a MediaRouteActionProvider; giving it the
        // shared selector limits the cast button to those routes.
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        mediaRouteActionProvider.setRouteSelector(app.mMediaRouteSelector);
        return true;
	}

	@Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();
        // Both handled items still fall through to the superclass call below.
        if (id == R.id.help) {
            showinfo();
        } else if (id == R.id.drinks_info) {
            ShowDrinksInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showinfo(){
        DialogInfo mInfoDialog = new DialogInfo();
        mInfoDialog.SetData(getString(R.string.help_title), getString(R.string.drink_help));
        mInfoDialog.show(getSupportFragmentManager(), "InfoDialogFragment");
    }

    private void ShowDrinksInfo() {
        DialogDrinksInfo mDrinksInfoDialog = new DialogDrinksInfo();
        mDrinksInfoDialog.SetData(getString(R.string.drinks_info_action));
        // Uses the same fragment tag as the help dialog.
        mDrinksInfoDialog.show(getSupportFragmentManager(), "InfoDialogFragment");
    }

    /**
     * Empty bodies satisfy the dialog listener interfaces this class implements; these clicks do
     * nothing here.
     */
    @Override
    public void onInfoDialogClick(DialogFragment dialog) {

    }

    @Override
    public void onDrinksInfoDialogClick(DialogFragment dialog) {

    }

    /**
     * Inflates the activity's own layout without attaching it to the container, leaving that to
     * the fragment manager.
     */
    public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_man_drink,
					container, false);
			return rootView;
		}
	}

    //get the drink list names from XML file and set it into the spinner
    public void LoadInitialData() {
        // The spinner shows the entries of the drinks_list string array; these shown names are
        // what traslDrinkName looks up.
        Spinner spinner = (Spinner) findViewById(R.id.drinks_spinner);
        // Application of the Array to the Spinner
        spinner.setAdapter(new DrinkList_Spinner(this, R.layout.drinks_spinner, Arrays.asList(getResources().getStringArray(R.array.drinks_list))));
    }

    /**
     * The View parameter lets the layout bind this as a click handler; it is not read.
     */
    public void Add_Drink(View view) {
        Spinner spinner_drinks = (Spinner) findViewById(R.id.drinks_spinner);
        String Drink = spinner_drinks.getSelectedItem().toString();

        // Turns the shown name into the value sent; with no match in the resource this is "".
        Drink = traslDrinkName(Drink);

        // A JSONException is only logged, so a failing put still sends whatever was built.
        JSONObject object = new JSONObject();
        try {
            object.put(getString(R.string.json_username), Username);
            object.put(getString(R.string.json_drink), Drink);
        } catch (JSONException e) {
            Log.e(TAG, "Sending message failed", e);
        }

        JSONArray ja = new JSONArray();
        ja.put(object);

        // The message has the shape {addKey: [{userKey: Username, drinkKey: Drink}]}, with every
        // key read from string resources.
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put(getString(R.string.json_add_drink), ja);
        } catch (JSONException e) {
            Log.e(TAG, "Sending message failed", e);
        }

        //sending message
        String JSonMessage = mainObj.toString();

        app = (CastClass) getApplication();
        app.sendMessage(JSonMessage);
        // Requests a fresh list; the result arrives later through the broadcast receiver, not as a
        // return value.
        GetDrinksList(); //update list of drinks

    }

    public void Del_Drink(View view) {
        Spinner spinner_drinks = (Spinner) findViewById(R.id.drinks_spinner);
        String Drink = spinner_drinks.getSelectedItem().toString();

        Del_Drink_Request(Drink);
    }

    /**
     * Takes a shown name; called from Del_Drink and from the context dialog's second button.
     */
    public void Del_Drink_Request(String Drink) {
        Drink = traslDrinkName(Drink);

        JSONObject object = new JSONObject();
        try {
            object.put(getString(R.string.json_username), Username);
            object.put(getString(R.string.json_drink), Drink);
        } catch (JSONException e) {
            Log.e(TAG, "Sending message failed", e);
        }

        JSONArray ja = new JSONArray();
        ja.put(object);

        JSONObject mainObj = new JSONObject();
        try {
            // Same shape as Add_Drink, but under the delete key.
            mainObj.put(getString(R.string.json_del_drink), ja);
        } catch (JSONException e) {
            Log.e(TAG, "Sending message failed", e);
        }

        //sending message
        String JSonMessage = mainObj.toString();

        app = (CastClass) getApplication();
        app.sendMessage(JSonMessage);
        GetDrinksList(); //update list of drinks
    }

    /**
     * Builds {getKey: [{userKey: Username}]} and, unlike add and delete, sends it with the LIST
     * message type.
     */
    public void GetDrinksList() {
        JSONObject object = new JSONObject();
        try {
            object.put(getString(R.string.json_username), Username);
        } catch (JSONException e) {
            Log.e(TAG, "Sending message failed", e);
        }

        JSONArray ja = new JSONArray();
        ja.put(object);

        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put(getString(R.string.json_get_drinks), ja);
        } catch (JSONException e) {
            Log.e(TAG, "Sending message failed", e);
        }

        //sending message
        String JSonMessage = mainObj.toString();

        app = (CastClass) getApplication();
        app.sendMessage(JSonMessage, CastClass.MESSAGE_TYPE.LIST);

    }

    /**
     * Each inner list holds a drink key at index 0 and a second value at index 1; an inner list
     * shorter than two throws. For [["a","2"],["b","1"]] the adapter gets names
     * retTraslDrinkName("a") and retTraslDrinkName("b") with values "2" and "1".
     */
    public void RefreshListDrinks(ArrayList<ArrayList<String>> drinks_list){
        ArrayList<String> drink_array = new ArrayList<>();
        ArrayList<String> no_drink_array = new ArrayList<>();
        final ListView DrinkList = (ListView)findViewById(R.id.maindrinkslist_listview);

        // Null or empty input leaves both arrays empty, so the adapter is empty and the list is
        // hidden.
        if (drinks_list == null || drinks_list.isEmpty()){
        }else{
            for (int j = 0; j < drinks_list.size(); j++){
                    String Drink = drinks_list.get(j).get(0);
                    // A key with no match in drinks_trasl_ret becomes "".
                    Drink = retTraslDrinkName(Drink);
                    drink_array.add(Drink);
                    no_drink_array.add(drinks_list.get(j).get(1));
            }
        }
        DrinkList_ListView adapter = new DrinkList_ListView(this, drink_array, no_drink_array);

        if (adapter.isEmpty()){
            DrinkList.setVisibility(View.GONE);
        }else{
            DrinkList.setVisibility(View.VISIBLE);
        }
        DrinkList.setAdapter(adapter);

        // Listeners are set again on every refresh, replacing the previous ones.
        DrinkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextView DrinkText = (TextView) view.findViewById(R.id.drink);
                // A tap selects the same shown name in the spinner.
                SetSpinnerElement(DrinkText.getText());
            }
        });

        DrinkList.setLongClickable(true);

        DrinkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                 @Override
                                                 public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                                                     // A long press opens DialogContext titled with the
                                                     // shown name; its second button deletes that drink
                                                     // through onContextSecondClick.
                                                     DialogContext mContextDialog = new DialogContext();
                                                     String DrinkName = ((TextView)view.findViewById(R.id.drink)).getText().toString();
                                                     mContextDialog.SetText(DrinkName);
                                                     mContextDialog.SetTitle(DrinkName);

                                                     mContextDialog.show(getSupportFragmentManager(), "ContextDialogFragment");
                                                     mContextDialog.SetFirstButtonVisibilityFalse(true);
                                                     return true;
                                                 }
                                             });
    }

    private void SetSpinnerElement(CharSequence text) {

        Spinner ThisSpinner = (Spinner) findViewById(R.id.drinks_spinner);
        // The raw ArrayAdapter cast requires the adapter set in LoadInitialData to extend
        // ArrayAdapter; getPosition matches the text with equals.
        ThisSpinner.setSelection(((ArrayAdapter) ThisSpinner.getAdapter()).getPosition(text));
    }

    @Override
    public void onContextFirstClick(DialogFragment dialog) {

    }

    @Override
    public void onContextSecondClick(DialogFragment dialog) {
        // The dialog text is the shown name set on long press; Del_Drink_Request translates it
        // before sending.
        DialogContext mContextDialog = (DialogContext) dialog;
        String Drink = mContextDialog.GetText();
        Del_Drink_Request(Drink);
    }

    // Looks up drinkName in the <name> entries; the translated text sits three parser events later
    public String traslDrinkName(String drinkName) {

        Resources res = this.getResources();
        // Stays "" when no name matches.
        String returnName = "";
        XmlResourceParser _xml = res.getXml(R.xml.drinks_trasl);

        try {
            int eventType = _xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // The loop keeps going after a match, so when a name appears twice the last match
                // wins.
                eventType = _xml.next();
                if (eventType == XmlPullParser.START_TAG &&
                        _xml.getName().equals("name")) {

                    eventType = _xml.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String compareName = _xml.getText();

                        if (compareName.equals(drinkName)) {

                            // After the matching TEXT the events are the END_TAG of name, the next
                            // element's START_TAG and its TEXT. For <name>X</name><v>Y</v>, "X"
                            // returns "Y".
                            _xml.next();
                            _xml.next();
                            _xml.next();

                            returnName = _xml.getText();
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException | NullPointerException e) {
        } finally {
            // Closing in finally frees the parser on every path out of the loop.
            _xml.close();
        }
        return returnName;
    }

    // Reverse lookup of traslDrinkName, using the drinks_trasl_ret resource
    public String retTraslDrinkName(String drinkName) {

        Resources res = this.getResources();
        String returnName = "";
        // Same walk as traslDrinkName, but reads drinks_trasl_ret, mapping keys received in the
        // list back to shown names.
        XmlResourceParser _xml = res.getXml(R.xml.drinks_trasl_ret);

        try {
            int eventType = _xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                eventType = _xml.next();
                if (eventType == XmlPullParser.START_TAG &&
                        _xml.getName().equals("name")) {
                    eventType = _xml.next();
                    if (eventType == XmlPullParser.TEXT) {

                        String compareName = _xml.getText();

                        // The same three-event skip takes the text of the element that follows the
                        // matching name.
                        if (compareName.equals(drinkName)) {
                            _xml.next();
                            _xml.next();
                            _xml.next();
                            returnName = _xml.getText();
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException | NullPointerException e) {
        } finally {
            // Closed in finally, as in traslDrinkName.
            _xml.close();
        }
        return returnName;
    }

}
