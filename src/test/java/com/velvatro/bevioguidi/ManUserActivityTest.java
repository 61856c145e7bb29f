/*
 * Exercises the user management page: creating users in the new-user dialog, its input checks,
 * editing from a row tap or the context dialog, the delete confirmation, and keeping typed values
 * across rotation and leaving the page. The before step connects through the Cast button, so every
 * action reaches the receiver and users() can read the names back from the list adapter. After a
 * rotation the dialog is looked up again by its tag, since the recreated page holds a new fragment
 * and a new dialog.
 */
package com.velvatro.bevioguidi;

import static com.velvatro.bevioguidi.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManUserActivityTest {
	/**
	 * Both creating and editing use the dialog under this one tag.
	 */
	private static final String USER_DIALOG = "NewUserDialogFragment";

	private ActivityController<ManUserActivity> controller;
	private ManUserActivity page;

	@Before
	public void connect() {
		controller = Robolectric.buildActivity(ManUserActivity.class).setup();
		page = controller.get();
		tapCast(page);
	}

	/**
	 * Recreating stands for a rotation; the field is reassigned because later lookups must go to
	 * the new activity.
	 */
	private Dialog rotate() {
		controller.recreate();
		idle();
		page = controller.get();
		return dialog(page, USER_DIALOG);
	}

	private String users() {
		ListAdapter adapter = ((ListView) page.findViewById(R.id.userlist_listview)).getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.append(i == 0 ? "" : ",").append(adapter.getItem(i));
		}
		return names.toString();
	}

	/**
	 * The new user button is the first child of the page layout.
	 */
	private Dialog newUser() {
		page(page).getChildAt(0).performClick();
		idle();
		return dialog(page, USER_DIALOG);
	}

	/**
	 * Name and weight are the only fields the dialog requires, so create fills just those, with an
	 * integer weight.
	 */
	private static void fill(Dialog dialog, String name, String weight) {
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		((EditText) dialog.findViewById(R.id.weight)).setText(weight);
	}

	private static String field(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void create(String name) {
		Dialog dialog = newUser();
		fill(dialog, name, "60");
		tap(dialog, R.id.yes_user);
	}

	@Test
	public void createModifyAndHelp() {
		Dialog dialog = newUser();
		fill(dialog, "Anna", "60");
		((EditText) dialog.findViewById(R.id.age)).setText("30");
		dialog.findViewById(R.id.female).performClick();
		dialog.findViewById(R.id.food).performClick();
		tap(dialog, R.id.yes_user);
		assertFalse(dialog.isShowing());
		create("Bruno");
		assertEquals("Anna,Bruno", users());

		// A duplicate name is refused with the already-registered toast and the list stays as it
		// was.
		create("Anna");
		assertEquals("Anna è già censito.", ShadowToast.getTextOfLatestToast());
		assertEquals("Anna,Bruno", users());

		// Tapping a row opens the same dialog filled with every stored field, including the radio
		// button and the checkbox.
		tapRow(page, R.id.userlist_listview, 0);
		dialog = dialog(page, USER_DIALOG);
		assertEquals("Anna", field(dialog, R.id.name));
		assertEquals("30", field(dialog, R.id.age));
		assertTrue(((RadioButton) dialog.findViewById(R.id.female)).isChecked());
		assertEquals("60", field(dialog, R.id.weight));
		assertTrue(((CheckBox) dialog.findViewById(R.id.food)).isChecked());
		// Renaming edits the user in place, so the first row now carries the new name.
		fill(dialog, "Annalisa", "62");
		tap(dialog, R.id.yes_user);
		assertEquals("Annalisa,Bruno", users());

		longPressRow(page, R.id.userlist_listview, 0);
		tap(dialog(page, "ContextDialogFragment"), R.id.modify_context);
		dialog = dialog(page, USER_DIALOG);
		assertEquals("Annalisa", field(dialog, R.id.name));
		assertEquals("62", field(dialog, R.id.weight));
		assertEquals("30", field(dialog, R.id.age));

		tapMenu(page, R.id.help);
		assertEquals(page.getString(R.string.user_help), field(dialog(page, "InfoDialogFragment"), R.id.text_info_dialog));
	}

	@Test
	public void newUserDialogRefusesMissingNameAndWeightAndNonIntegerWeight() {
		Dialog dialog = newUser();
		// Each case fills name and weight, taps confirm and expects its own toast with the dialog
		// still open: empty name, empty weight, then a decimal weight 70.5 refused as not an
		// integer.
		String[][] refused = {
				{"", "60", page.getString(R.string.newuser_nameerror)},
				{"Anna", "", page.getString(R.string.newuser_weighterror)},
				{"Anna", "70.5", page.getString(R.string.newuser_weighterror_numeric)}};
		for (String[] entry : refused) {
			fill(dialog, entry[0], entry[1]);
			tap(dialog, R.id.yes_user);
			assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		fill(dialog, "Anna", "70");
		tap(dialog, R.id.yes_user);
		assertEquals("Anna", users());
	}

	@Test
	public void typedEntriesOutliveLeavingAndRotating() {
		// Values typed but not yet confirmed must survive a rotation.
		fill(newUser(), "Anna", "60");
		Dialog dialog = rotate();
		assertEquals("Anna", field(dialog, R.id.name));
		tap(dialog, R.id.yes_user);
		assertEquals("Anna", users());

		tapRow(page, R.id.userlist_listview, 0);
		fill(dialog(page, USER_DIALOG), "Annalisa", "62");
		// Leaving and returning means pause, stop and save state, then restart and resume; the
		// edit dialog must still hold the changed weight.
		controller.pause().stop().saveInstanceState(new Bundle());
		controller.restart().resume();
		idle();
		assertEquals("62", field(dialog(page, USER_DIALOG), R.id.weight));
		dialog = rotate();
		assertEquals("Annalisa", field(dialog, R.id.name));
		tap(dialog, R.id.yes_user);
		assertEquals("Annalisa", users());
	}

	@Test
	public void deleteAsksFirstAndNoKeepsTheUser() {
		create("Anna");
		create("Bruno");
		// No runs first so the user is still there for the Yes pass; both passes act on the second
		// row.
		for (int button : new int[] {R.id.no_button, R.id.yes_button}) {
			longPressRow(page, R.id.userlist_listview, 1);
			tap(dialog(page, "ContextDialogFragment"), R.id.delete_context);
			Dialog confirm = dialog(page, "NewConfirmDialogFragment");
			// The confirmation names the user about to be deleted.
			assertEquals("Vuoi eliminare l'utente Bruno?", field(confirm, R.id.text_textview));
			tap(confirm, button);
			assertEquals(button == R.id.no_button ? "Anna,Bruno" : "Anna", users());
		}
	}
}
