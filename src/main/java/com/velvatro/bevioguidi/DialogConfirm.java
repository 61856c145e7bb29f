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

/**
 * Yes/no confirmation dialog. The host activity must implement ConfirmDialogListener, and only the
 * yes button notifies it.
 */
public class DialogConfirm extends DialogFragment {
	private String Message,Title,TextHolder;
	private String messageKey = "Message";
	private String titleKey = "Title";
	private String textHolderKey = "TextHolder";
	ConfirmDialogListener mListener;

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. 
	 */
	public interface ConfirmDialogListener {
		void onConfirmDialogPositiveClick(DialogFragment dialog);
	}

	  @SuppressLint("InflateParams")
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
		  // State is restored only when a saved bundle holds the message key. Otherwise the values
		  // given to SetData before showing are kept.
		  if(savedInstanceState != null && savedInstanceState.containsKey(messageKey) ){
			  Message = savedInstanceState.getString(messageKey);
			  Title = savedInstanceState.getString(titleKey);
			  TextHolder = savedInstanceState.getString(textHolderKey);
		  }
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null));	
	    return builder.create();
	  }
	  
	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	      // Saves the texts so that a recreated fragment can show them again after a configuration
	      // change.
	      outState.putString(messageKey,Message);
	      outState.putString(titleKey,Title);
	      outState.putString(textHolderKey,TextHolder);
	  }
	  
	@Override
	public void onStart()
	{
	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    AlertDialog AlDialog = (AlertDialog)getDialog();
	    if(AlDialog != null)
	    {	
			// Must run after super.onStart(), once the dialog exists and its inflated views can be
			// found.
			ShowData();
	        Button mButton = (Button) AlDialog.findViewById(R.id.yes_button);
	        mButton.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	// The listener is called before dismiss, so the host can still read the
	            	// dialog's data.
	            	mListener.onConfirmDialogPositiveClick(DialogConfirm.this);
	                dismiss();
	            }
	        });
	        Button mButton2 = (Button) AlDialog.findViewById(R.id.no_button);
	        mButton2.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	dismiss();
	            }
	        });
	    }
	}
	  
	// Override the Fragment.onAttach() method to instantiate the ConfirmDialogListener
	  @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Verify that the host activity implements the callback interface
	    try {
	      // Instantiate the ConfirmDialogListener so we can send events to the host
	      mListener = (ConfirmDialogListener) activity;
	    } catch (ClassCastException e) {
	      // The activity doesn't implement the interface, throw exception
	      throw new ClassCastException(activity.toString() + " must implement NewUserDialogListener");
	    }
	  }
	  
	  /**
	   * Must be called before the dialog is shown; otherwise the title and the texts are null.
	   */
	  public void SetData(String ext_Title,String ext_Message,String ext_TextHolder)
	  {
		  Message = ext_Message;
		  Title = ext_Title;
		  TextHolder = ext_TextHolder;
	  }
	  
	  public void ShowData()
	  {
		  Dialog dialogView = getDialog();
		  dialogView.setTitle(Title);
		  
		  TextView MSG = (TextView)dialogView.findViewById(R.id.text_textview);
		  MSG.setText(Message);
		  
		  TextView TxtHolder = (TextView) dialogView.findViewById(R.id.textholder_textview);
		  TxtHolder.setText(TextHolder);
	  }
}
