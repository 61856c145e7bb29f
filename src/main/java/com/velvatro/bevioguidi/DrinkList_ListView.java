package com.velvatro.bevioguidi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Two-column list adapter; the row count follows the drink list and the second list must be at
 * least as long.
 */
public class DrinkList_ListView extends ArrayAdapter<String> {
	// Attributi globali
	private final Activity context;
	private final ArrayList<String> drink;
	private final ArrayList<String> quantity;

	// Costruttore
	public DrinkList_ListView(Activity context, ArrayList<String> drink_array, ArrayList<String> no_drink_array)
	{
		// Inizializzazione array adapter
		super(context, R.layout.drinks_listview, drink_array);
		
		// Passo il contesto
		this.context = context;
		
		// Passo tutte le informazioni dell'elenco
		this.drink = drink_array;
		// Kept by reference, so ClearData also empties the caller's list.
		this.quantity = no_drink_array;

	};

	// Override di getView
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Carico la struttura della riga
		LayoutInflater inflater = context.getLayoutInflater();
		// Each row is inflated again; the convertView passed in is never reused.
		View rowView = inflater.inflate(R.layout.drinks_listview, null, true);

		// Creo le view che dovranno essere riempite
		TextView drink_txt = (TextView) rowView.findViewById(R.id.drink);
		TextView quantity_txt = (TextView) rowView.findViewById(R.id.quantity);

		// Imposto i testi
		drink_txt.setText(drink.get(position));
		quantity_txt.setText(quantity.get(position));

		// Ritorno la view completata
		return rowView;
	};
	
	/**
	 * Empties both shared lists without notifying the adapter.
	 */
	public void ClearData()
	{
		// Pulisce i dati dell'elenco
		drink.clear();
		quantity.clear();
	}
}
