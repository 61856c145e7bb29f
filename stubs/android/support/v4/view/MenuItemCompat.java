/*
 * Stand-in for the newer support-v4 MenuItemCompat: support-v4 r7 lacks getActionProvider, and
 * this class wins over r7's.
 */
package android.support.v4.view;

import android.view.ActionProvider;
import android.view.MenuItem;

public class MenuItemCompat {

	public static ActionProvider getActionProvider(MenuItem item) {
		return item.getActionProvider();
	}
}
