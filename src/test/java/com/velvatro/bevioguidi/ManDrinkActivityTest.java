/*
 * Covers one user's drinks page: reaching it from the drinks management list, adding and removing
 * drinks with the spinner and its two buttons, row tap and long press, the drinks information
 * dialog, and the two-way mapping between shown drink names and receiver keys. Pages are built
 * either from the intent the previous page started, so the extras are the real ones, or directly
 * with a USERNAME extra. The list content checked is always what the page shows after its
 * DrinkList broadcast.
 */
package com.velvatro.bevioguidi;

import static com.velvatro.bevioguidi.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManDrinkActivityTest {
	private static final String CREATE_ANNA = "{\"createuser\":[{\"username\":\"Anna\",\"age\":\"30\","
			+ "\"sex\":\"Femmina\",\"weight\":\"60\",\"food\":\"false\"}]}";

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String infoText(Dialog dialog) {
		return text(dialog.getWindow().getDecorView(), R.id.text_info_dialog);
	}

	/** The rows of the drinks list, as "name count" each. */
	private static String drinks(Activity page) {
		// Rows are joined with commas as name and count; two wines and one medium beer read Vino
		// 2,Birra media 1.
		ListView list = (ListView) page.findViewById(R.id.maindrinkslist_listview);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(page, R.id.maindrinkslist_listview, i);
			rows.append(i == 0 ? "" : ",").append(text(row, R.id.drink)).append(' ').append(text(row, R.id.quantity));
		}
		return rows.toString();
	}

	/** Picks the drink in the spinner, then taps "Aggiungi" (0) or "Togli" (1). */
	private static void tapDrinkButton(ManDrinkActivity page, String drink, int button) {
		Spinner spinner = (Spinner) page.findViewById(R.id.drinks_spinner);
		// The drink is chosen by its position in the spinner's own adapter, so tests name drinks
		// as the page shows them; the button row is the second child of the page layout.
		spinner.setSelection(((DrinkList_Spinner) spinner.getAdapter()).getPosition(drink));
		((ViewGroup) page(page).getChildAt(1)).getChildAt(button).performClick();
		idle();
	}

	private static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void tapOnAUserOpensItsDrinksPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapCast(main);
		((CastClass) main.getApplication()).sendMessage(CREATE_ANNA);
		idle();
		page(main).getChildAt(1).performClick();
		// Building from the intent the main page started keeps whatever extras that button put in
		// it.
		ManUserToDrinkActivity users = Robolectric.buildActivity(ManUserToDrinkActivity.class, started(main)).setup().get();
		idle();
		tapMenu(users, R.id.help);
		assertEquals(users.getString(R.string.usertodrink_help), infoText(dialog(users, "InfoDialogFragment")));
		tapRow(users, R.id.mainuserlist_listview, 0);

		// Tapping the first user row must start the drinks page with that user's name as title.
		ManDrinkActivity page = Robolectric.buildActivity(ManDrinkActivity.class, started(users)).setup().get();
		assertEquals("Anna", page.getTitle().toString());
	}

	@Test
	public void addRemoveAndInspectDrinks() {
		// The USERNAME extra names the user whose drinks the page shows in its title and manages.
		ManDrinkActivity page = Robolectric.buildActivity(ManDrinkActivity.class,
				new Intent().putExtra("USERNAME", "Anna")).setup().get();
		tapCast(page);
		((CastClass) page.getApplication()).sendMessage(CREATE_ANNA);
		idle();
		ListView list = (ListView) page.findViewById(R.id.maindrinkslist_listview);

		tapDrinkButton(page, "Vino", 0);
		tapDrinkButton(page, "Vino", 0);
		tapDrinkButton(page, "Birra media", 0);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Vino 2,Birra media 1", drinks(page));
		// A DrinkList entry without a count must hide the list instead of showing a partial row;
		// the next removal's reply then refills it with the real counts, 2 - 1 = 1 wine.
		ArrayList<ArrayList<String>> countless = new ArrayList<ArrayList<String>>();
		countless.add(new ArrayList<String>(Arrays.asList("wine")));
		LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("DrinkList").putExtra("DrinkListArray", countless));
		idle();
		assertEquals(View.GONE, list.getVisibility());
		tapDrinkButton(page, "Vino", 1);
		assertEquals("Vino 1,Birra media 1", drinks(page));

		// Tapping a row selects the same drink in the spinner, ready for the add and remove
		// buttons.
		tapRow(page, R.id.maindrinkslist_listview, 1);
		assertEquals("Birra media", ((Spinner) page.findViewById(R.id.drinks_spinner)).getSelectedItem());

		longPressRow(page, R.id.maindrinkslist_listview, 1);
		Dialog context = dialog(page, "ContextDialogFragment");
		// For drinks the context dialog offers only deletion; the modify entry is hidden.
		assertEquals(View.GONE, context.findViewById(R.id.modify_context).getVisibility());
		tap(context, R.id.delete_context);
		// Deleting removes the whole row whatever its count, here the single medium beer.
		assertEquals("Vino 1", drinks(page));
		tapDrinkButton(page, "Vino", 1);
		// Removing the last wine leaves no rows, and an empty list is hidden again.
		assertEquals(View.GONE, list.getVisibility());

		tapMenu(page, R.id.drinks_info);
		ListView info = (ListView) dialog(page, "InfoDialogFragment").findViewById(R.id.drinksinfodialog_listview);
		// populateItems has the list create its rows so getChildAt can return them.
		shadowOf(info).populateItems();
		// Six kinds, one per name in the drinks array.
		assertEquals(6, info.getAdapter().getCount());
		View spirit = info.getChildAt(5);
		assertEquals("Superalcolico 4 cl 40 %", text(spirit, R.id.drink) + " " + text(spirit, R.id.quantity)
				+ " " + text(spirit, R.id.percentage));
		tap(dialog(page, "InfoDialogFragment"), R.id.info_confirm_button_drinks);

		tapMenu(page, R.id.help);
		assertEquals(page.getString(R.string.drink_help), infoText(dialog(page, "InfoDialogFragment")));
	}

	@Test
	public void drinkNamesTranslateBothWays() {
		// Keys are listed in the order of the drinks array; names or keys outside it map to the
		// empty string both ways.
		ManDrinkActivity page = Robolectric.buildActivity(ManDrinkActivity.class).setup().get();
		String[] names = page.getResources().getStringArray(R.array.drinks_list);
		String[] keys = {"beer_small", "beer_medium", "wine", "sparkling", "aperitif", "spirit"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(keys[i], page.traslDrinkName(names[i]));
			assertEquals(names[i], page.retTraslDrinkName(keys[i]));
		}
		assertEquals("", page.traslDrinkName("Acqua"));
		assertEquals("", page.retTraslDrinkName("water"));
	}
}
