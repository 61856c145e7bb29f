/*
 * Shows a title and a message in an AlertDialog with one confirm button, which calls back the host
 * activity and then closes the dialog. onAttach requires the activity to implement
 * InfoDialogListener. SetData stores the two strings before the dialog is shown.
 * onSaveInstanceState writes them to the bundle and onCreateDialog reads them back after a
 * restart. onStart then pushes them into the views through ShowData on every start.
 */
package com.velvatro.bevioguidi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogInfo extends DialogFragment {
	
	public interface InfoDialogListener {
        public void onInfoDialogClick(DialogFragment dialog);
    }

	InfoDialogListener mListener;
	//Stringa Titolo
	private String Title;
	// Message
	private String Message;
	
	private String messageKey = "Message";
	private String titleKey = "Title";
    
    @SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	// Variabili passate per il riavvio dell'activity
		if (savedInstanceState != null)
		{
			// Only the message key is tested because onSaveInstanceState always writes both keys
			// together.
			if (savedInstanceState.containsKey(messageKey))
			{
				Message = savedInstanceState.getString(messageKey);
				Title = savedInstanceState.getString(titleKey);
			}
		}
    	
    	// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null));

    	// Create the AlertDialog object and return it
        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	outState.putString(messageKey, Message);
    	outState.putString(titleKey, Title);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        AlertDialog AlDialog = (AlertDialog) getDialog();
		if (AlDialog != null)
		{
			// ShowData calls getDialog without a null check, so it runs only inside this guard.
			// Running it on each start puts the text back after a restart.
			ShowData();
			
			Button buttonYes = (Button) AlDialog.findViewById(R.id.info_confirm_button);
	        // The click listener is set again on every start and replaces the earlier one, so
	        // repeated starts never stack callbacks.
	        buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                	// Chiamata della callback
                	mListener.onInfoDialogClick(DialogInfo.this);
                    dismiss();
                }
            });
		}
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Dichiara che può essere chiamata la callback
        try {
            mListener = (InfoDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InfoDialog");
        }
    }
    
    /**
     * Values take effect only when ShowData runs, which happens in onStart. They must therefore be
     * set before the dialog starts, or they show only on the next start.
     */
    public void SetData(String ext_Title, String ext_Message)
    {
    	Message = ext_Message;
    	Title = ext_Title;
    }
    
    public void ShowData()
    {
    	// Recupero la view della Dialog
    	Dialog dialogView = getDialog();
    	
    	// Titolo
		dialogView.setTitle(Title);
		
		// Messaggio
		TextView MSG = (TextView) dialogView.findViewById(R.id.text_info_dialog);
		MSG.setText(Message);
    }
}
