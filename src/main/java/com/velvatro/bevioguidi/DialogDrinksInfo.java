package com.velvatro.bevioguidi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Information dialog listing drinks from an XML resource. Title is saved and restored, but
 * ShowData never displays it.
 */
public class DialogDrinksInfo extends DialogFragment {
	private String Title;
	private String titleKey = "Title";
	DrinksInfoDialogListener mListener;

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. 
	 */
	public interface DrinksInfoDialogListener {
		void onDrinksInfoDialogClick(DialogFragment dialog);
	}

	  @SuppressLint("InflateParams")
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
		  if(savedInstanceState != null && savedInstanceState.containsKey(titleKey) ){
			  Title = savedInstanceState.getString(titleKey);
		  }
		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		  builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialogdrinks_info, null));	

		  return builder.create();
	}
	  
	@Override
	public void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	      outState.putString(titleKey,Title);
	}
	  
	@Override
	public void onStart()
	{
	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    AlertDialog AlDialog = (AlertDialog)getDialog();
	    if(AlDialog != null)
	    {	    	
			ShowData(AlDialog);
	        Button mButton = (Button) AlDialog.findViewById(R.id.info_confirm_button_drinks);
	        mButton.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	mListener.onDrinksInfoDialogClick(DialogDrinksInfo.this);
	                dismiss();
	            }
	        });

	    }
	}
	  
	// Override the Fragment.onAttach() method to instantiate the DrinksInfoDialogListener
	  @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Verify that the host activity implements the callback interface
	    try {
	      // Instantiate the DrinksInfoDialogListener so we can send events to the host
	      mListener = (DrinksInfoDialogListener) activity;
	    } catch (ClassCastException e) {
	      // The activity doesn't implement the interface, throw exception
	      throw new ClassCastException(activity.toString() + " must implement InfoDialog");
	    }
	  }
	  
	  public void SetData(String ext_Title)
	  {
		  Title = ext_Title;
	  }
	  
	  public void ShowData(AlertDialog AlDialog)
	  {
		  ArrayList<String> name = new ArrayList<String>();
		  ArrayList<String> quantity = new ArrayList<String>();
		  ArrayList<String> percentage = new ArrayList<String>();
		  // Reads R.xml.drinks_info on every onStart, so edits to that resource show up without
		  // any code change.
		  XmlResourceParser _xml = getResources().getXml(R.xml.drinks_info);
		  try
		  {
			  int eventType = _xml.getEventType();
			  while (eventType != XmlPullParser.END_DOCUMENT)
			  {
				  // next() is called before any check, so the START_DOCUMENT event is skipped.
				  eventType = _xml.next();
				  if (eventType == XmlPullParser.START_TAG) 
				  {	  
					  // The text is read only when it comes right after the tag; an empty element
					  // adds nothing, which can leave the three lists with different lengths.
					  if(_xml.getName().equals("name"))
					  {
						  eventType = _xml.next();
						  if(eventType == XmlPullParser.TEXT)
						  {
							  String value = _xml.getText();
							  name.add(value);
						  }
					  }
				  }
				  // The same event is checked again for each tag name because the previous block
				  // may have advanced the parser to TEXT.
				  if (eventType == XmlPullParser.START_TAG) 
				  {	  
					  if(_xml.getName().equals("quantity"))
					  {
						  eventType = _xml.next();
						  if(eventType == XmlPullParser.TEXT)
						  {
							  String value = _xml.getText();
							  // Units are added here, for example "4" becomes "4 cl" and "40"
							  // shows as "40 %".
							  quantity.add(value + " cl");
						  }
					  }
				  }
				  if (eventType == XmlPullParser.START_TAG) 
				  {	  
					  if(_xml.getName().equals("percentage"))
					  {
						  eventType = _xml.next();
						  if(eventType == XmlPullParser.TEXT)
						  {
							  String value = _xml.getText();
							  percentage.add(value + " %");
						  }
					  }
				  }
				  

			  }
		  }
		  catch (XmlPullParserException | IOException | NullPointerException ignored)
		  {
			  
		  } 
		  finally 
		  {
			  // Closes the parser even on a parse error; whatever was read before the error is
			  // still shown.
			  _xml.close();
		  }
		  ListView DrinkInfoList = (ListView) AlDialog.findViewById(R.id.drinksinfodialog_listview); 
		  DrinkInfo_ListView adapter = new DrinkInfo_ListView(AlDialog.getOwnerActivity(), name, quantity, percentage);
		  DrinkInfoList.setOnItemClickListener(null);
		  DrinkInfoList.setAdapter(adapter);
	  }

}
