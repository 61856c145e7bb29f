/*
 * Acts on pages as a person would: tap the Cast button or a menu item, tap or long-press a list
 * row, or tap a view in a dialog, each action followed by an idle of the main looper so the work
 * it queued has run.
 */
package com.velvatro.bevioguidi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;

/** What a person does on a page, for the tests. */
final class TestSupport {

	/**
	 * Runs the tasks queued on the main looper, including any they queue in turn.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The menu shown in the page's action bar. */
	static Menu menu(Activity activity) {
		// The action bar's menu is reached by searching the window's view tree for its
		// ActionMenuView.
		return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
	}

	static void tapCast(Activity activity) {
		menu(activity).findItem(R.id.media_route_menu_item).getActionView().performClick();
		idle();
	}

	static void tapMenu(Activity activity, int id) {
		menu(activity).performIdentifierAction(id, 0);
		idle();
	}

	/**
	 * Depth-first: returns the view itself when it matches, otherwise the first match among its
	 * descendants in child order, or null.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The page's own layout, under the action bar. */
	static ViewGroup page(Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Has the list create its rows, so the position indexes its children directly.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	static void tapRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Calls the list's item click listener with the row view, its position, and the position
		// again as id.
		list.performItemClick(row(activity, listId, position), position, position);
		idle();
	}

	static void longPressRow(Activity activity, int listId, int position) {
		row(activity, listId, position).performLongClick();
		idle();
	}

	static Dialog dialog(FragmentActivity activity, String tag) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		// Null when no fragment with that tag has been added.
		return fragment == null ? null : fragment.getDialog();
	}

	static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}
}
