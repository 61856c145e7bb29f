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
 * Two-action dialog for the item at _pos; the host reads the position back through GetData in its
 * callbacks.
 */
public class DialogContext extends DialogFragment {
	// Use this instance of the interface to deliver action events
	ContextDialogListener mListener;
	/**
	 * Initialised to "" because onStart calls _mTitle.equals; a null passed to SetTitle or a null
	 * restored from state would throw there.
	 */
	private String _mText = "", _mTitle = "";
	private int _pos;
	private boolean _FirstButtonGone = false;
	private String posKey = "_pos";
	private String mTextKey = "_mText";
	private String mTitleKey = "_mTitle";
	private String FirstButtonGoneKey = "_FirstButtonGone";

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. 
	 */
	public interface ContextDialogListener {
		void onContextFirstClick(DialogFragment dialog);
		void onContextSecondClick(DialogFragment dialog);
	}

	  @SuppressLint("InflateParams")
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
		  // The text key marks a saved state bundle; all four fields are restored together from
		  // it.
		  if(savedInstanceState != null && savedInstanceState.containsKey(mTextKey) ){
			  _mText = savedInstanceState.getString(mTextKey);
			  _pos = savedInstanceState.getInt(posKey);
			  _mTitle = savedInstanceState.getString(mTitleKey);
			  _FirstButtonGone = savedInstanceState.getBoolean(FirstButtonGoneKey);
		  }
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_context, null));	

	    return builder.create();
	  }
	  
	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	      outState.putString(mTextKey,_mText);
	      outState.putInt(posKey, _pos);
	      outState.putString(mTitleKey,_mTitle);
	      outState.putBoolean(FirstButtonGoneKey, _FirstButtonGone);
	  }
	  
	@Override
	public void onStart()
	{
	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    AlertDialog AlDialog = (AlertDialog)getDialog();
	    if(AlDialog != null)
	    {	
	    	TextView Title = (TextView) AlDialog.findViewById(R.id.title_context);
	    	// An empty title hides the title view completely instead of leaving a blank row.
	    	if(_mTitle.equals(""))
	    		Title.setVisibility(View.GONE);
	    	else
	    		Title.setText(_mTitle);
	    	// Hiding the first button only changes its visibility; its listener is still attached
	    	// below.
	    	if(_FirstButtonGone)
	    	{
	    		Button FirstButton = (Button) AlDialog.findViewById(R.id.modify_context);

	    		FirstButton.setVisibility(View.GONE);
	    	}
	        Button mButton = (Button) AlDialog.findViewById(R.id.modify_context);
	        mButton.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	mListener.onContextFirstClick(DialogContext.this);
	                dismiss();
	            }
	        });
	        Button mButton2 = (Button) AlDialog.findViewById(R.id.delete_context);
	        mButton2.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	mListener.onContextSecondClick(DialogContext.this);
	                dismiss();
	            }
	        });

	    }
	}
	  
	// Override the Fragment.onAttach() method to instantiate the ContextDialogListener
	  @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Verify that the host activity implements the callback interface
	    try {
	      // Instantiate the ContextDialogListener so we can send events to the host
	      mListener = (ContextDialogListener) activity;
	    } catch (ClassCastException e) {
	      // The activity doesn't implement the interface, throw exception
	      throw new ClassCastException(activity.toString() + " must implement ContextDialogListener");
	    }
	  }
	  
	  /**
	   * Keeps the list position so that the host knows which item the chosen action applies to.
	   */
	  public void SetData(int pos)
	  {
		  _pos = pos;
	  }
	  
	  public int GetData()
	  {
		  return _pos;
	  }
	  
	  public void SetText(String mText)
	  {
		  _mText = mText;
	  }
	  
	  public String GetText()
	  {
		  return _mText;
	  }
	  
	  /**
	   * Passing true hides the first (modify) button when the dialog starts.
	   */
	  public void SetFirstButtonVisibilityFalse(boolean Gone)
	  {
		  _FirstButtonGone = Gone;
	  }
	  
	  public void SetTitle(String mTitle)
	  {
		  _mTitle = mTitle;
	  }
	  
}
