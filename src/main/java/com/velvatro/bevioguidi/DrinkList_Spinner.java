package com.velvatro.bevioguidi;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter dello spinner delle bevande: una riga di testo per ogni nome dell'elenco.
 */
public class DrinkList_Spinner extends ArrayAdapter<String> {

	// Costruttore
	public DrinkList_Spinner(Activity context, int resource, List<String> list)
	{
		// The layout resource must be a single TextView, since no text field id is passed.
		super(context, resource, list);
	};
}
