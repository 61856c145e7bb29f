package com.velvatro.bevioguidi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Non-clickable list adapter with three parallel lists; index i of each list belongs to the same
 * row.
 */
public class DrinkInfo_ListView extends ArrayAdapter<String> {
	
	// Attributi globali
	private final Activity context;
	private final ArrayList<String> drink;
	private final ArrayList<String> quantity;
	private final ArrayList<String> percentage;

	// Costruttore
	public DrinkInfo_ListView(Activity context, ArrayList<String> drink_array, ArrayList<String> quantity_ext, ArrayList<String> percentage_ext)
	{
		// Inizializzazione array adapter
		super(context, R.layout.drinks_listview, drink_array);
		
		// Passo il contesto
		this.context = context;
		
		// Passo tutte le informazioni dell'elenco
		this.drink = drink_array;
		// The lists are stored by reference; the caller and ClearData both change the same objects
		// the adapter shows.
		this.quantity = quantity_ext;
		this.percentage = percentage_ext;
		
	};

	// Override di getView
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Carico la struttura della riga
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call and the recycled view is ignored.
		View rowView = inflater.inflate(R.layout.drinksinfo_listview, null, true);

		// Creo le view che dovranno essere riempite
		TextView drink_txt = (TextView) rowView.findViewById(R.id.drink);
		TextView quantity_txt = (TextView) rowView.findViewById(R.id.quantity);
		TextView percentage_txt = (TextView) rowView.findViewById(R.id.percentage);

		// Imposto i testi
		drink_txt.setText(drink.get(position));
		// quantity and percentage must be at least as long as drink, since the row count comes
		// from drink alone.
		quantity_txt.setText(quantity.get(position));
		percentage_txt.setText(percentage.get(position));

		// Ritorno la view completata
		return rowView;
	};

	/**
	 * Returning false for every row makes the whole list unclickable.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		// Disabilita il controllo dei click
		return false;
	}

	/**
	 * Clears the shared lists; notifyDataSetChanged is not called here, so the caller must refresh
	 * the view.
	 */
	public void ClearData()
	{
		// Pulisce i dati dell'elenco
		drink.clear();
		quantity.clear();
		percentage.clear();
	}
}
