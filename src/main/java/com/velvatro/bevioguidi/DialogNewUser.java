/*
 * Collects a user's name, age class, sex, weight and a food flag, in one dialog used both to
 * create a user and to update one, as chosen by LAUNCH_TYPE. The caller sets the mode with
 * SetLaunchType and, for UPDATE, the prefill values with SetData, which also keeps the incoming
 * name for GetOldName. onStart fills the views once in UPDATE mode and wires the two buttons.
 * Confirm checks the name and weight before calling the host's NewUserDialogListener. onResume
 * raises the soft keyboard on the name field and onDismiss posts a request to hide it. The stored
 * fields travel through the instance-state bundle across restarts.
 */
package com.velvatro.bevioguidi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

public class DialogNewUser extends DialogFragment {
	
	public interface NewUserDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
    }

    NewUserDialogListener mListener;	// IF dialog
    private String LaunchKey = "LaunchKey";
    private String OldNameKey = "OldNameKey";
    private String NameKey = "NameKey";
    private String AgeKey = "AgeKey";
    private String SexKey = "SexKey";
    private String WeightKey = "WeightKey";
    private String FoodKey = "FoodKey";
    
    public enum LAUNCH_TYPE
    {
    	UPDATE,
    	CREATE
    };
    private LAUNCH_TYPE Launch;
    private String OldName;		// Vecchio nome
    private String Name;		// Nome utente
    private String Age;			// Classe di età
    private String Sex;			// Sesso
    private String Weight;		// Peso utente
    private String Food;		// Cibo utente
    /**
     * Shown is true when the dialog has been restored from a bundle, or has already started once;
     * it stops a later start from overwriting the user's edits with the stored values.
     */
    private boolean Shown;		// Campi già popolati
    
    @SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	//Variabili passate per il riavvio dell'activity
    	// A restored dialog gets its fields back with its own saved view state
    	Shown = savedInstanceState != null;
    	if (savedInstanceState != null)
    	{
    		// All seven keys are written together in onSaveInstanceState, so checking the name key
    		// is enough to read the rest.
    		if (savedInstanceState.containsKey(NameKey))
    		{
    			// The cast gives null if Launch was null when saved, and a null Launch makes
    			// onStart skip ShowData.
    			Launch = (LAUNCH_TYPE) savedInstanceState.getSerializable(LaunchKey);
    			OldName = savedInstanceState.getString(OldNameKey);
    			Name = savedInstanceState.getString(NameKey);
    			Age = savedInstanceState.getString(AgeKey);
    			Sex = savedInstanceState.getString(SexKey);
    			Weight = savedInstanceState.getString(WeightKey);
    			Food = savedInstanceState.getString(FoodKey);
    		}
    	}
    	
    		
    	// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_newuser, null));

    	// Create the AlertDialog object and return it
        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable(LaunchKey, Launch);
    	outState.putString(OldNameKey, OldName);
    	outState.putString(NameKey, Name);
    	outState.putString(AgeKey, Age);
    	outState.putString(SexKey, Sex);
    	outState.putString(WeightKey, Weight);
    	outState.putString(FoodKey, Food);
    }
    
    @Override
    public void onDismiss(final DialogInterface DI)
    {
    	super.onDismiss(DI);
    	
    	final Dialog ThisDialog = (Dialog) DI;
   
    	// The work is posted to mHandler so it runs after the dismissal has completed. The
    	// runnable uses the dismissed dialog it captured to find the name field and obtain its
    	// window token.
    	mHandler.post(
                 new Runnable() {
                   @Override
                   public void run() {

                	 EditText NameET = (EditText) ThisDialog.findViewById(R.id.name);
                	 
                	 InputMethodManager inputMethodManager = (InputMethodManager) ThisDialog.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                	 // The show flag is 0 and the hide flag is HIDE_IMPLICIT_ONLY, so the toggle
                	 // hides a keyboard that was raised implicitly, as onResume does.
                	 inputMethodManager.toggleSoftInputFromWindow(NameET.getApplicationWindowToken(), 0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                	 
                	 NameET.requestFocus();
                   }
               });
    }

    @Override
    public void onResume() {
        super.onResume();
        final View parent = getDialog().findViewById(R.id.NewUserLayout);

        // Posting to the layout view delays the keyboard request until the view has been attached,
        // so the name field has a window token.
        parent.post(new Runnable() {

            @Override
            public void run() {
            	AlertDialog AlDialog = (AlertDialog) getDialog();
                if (AlDialog != null)
                {
                    // Show softkeyboard
                   EditText NameET = (EditText) AlDialog.findViewById(R.id.name);
                    // Access to an InputMethodManager instance with Context.INPUT_METHOD_SERVICE.
                    InputMethodManager inputMethodManager = (InputMethodManager) AlDialog.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInputFromWindow(NameET.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT,0);
                    NameET.requestFocus();
                }
            }
        });
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment, and mHandler runs the onDismiss runnable there.
     */
    private Handler mHandler = new Handler();
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        // Only UPDATE fills the fields, and only on the dialog's first start, so that later starts
        // keep the user's edits; CREATE starts with empty views, and a null Launch also skips
        // ShowData.
        if (Launch == LAUNCH_TYPE.UPDATE && !Shown)
        	ShowData();
        Shown = true;
        
        AlertDialog AlDialog = (AlertDialog) getDialog();
		// The button listeners are set again on every start and replace the earlier ones. They
		// capture AlDialog from this start.
		if (AlDialog != null)
		{
	        Button buttonYes = (Button) AlDialog.findViewById(R.id.yes_user);
	        buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    	
                    	// Check nome e peso
	                	EditText NameET = (EditText) AlDialog.findViewById(R.id.name);
	                	EditText WeightET = (EditText) AlDialog.findViewById(R.id.weight);
	                	
	                	// The checks run in order, and only the first failure shows its toast. The
	                	// strings are not trimmed, so a name of spaces passes. Weight "70" passes,
	                	// while "70.5" and "" fail.
	                	if (NameET.getText().toString().equals(""))
	                	{
	                		Toast toast = Toast.makeText(getActivity(), getString(R.string.newuser_nameerror), Toast.LENGTH_SHORT);
	                	    toast.setGravity(Gravity.TOP, 0, 0);
	                	    toast.show();
	                	}
	                	else
	                	{
	                		if (WeightET.getText().toString().equals(""))
		                	{
	                			Toast toast = Toast.makeText(getActivity(), getString(R.string.newuser_weighterror), Toast.LENGTH_SHORT);
		                	    toast.setGravity(Gravity.TOP, 0, 0);
		                	    toast.show();
		                	}
	                		else
	                		{
	                			if (!isNumeric(WeightET.getText().toString()))
		    	                {
		    	            		Toast toast = Toast.makeText(getActivity(), getString(R.string.newuser_weighterror_numeric), Toast.LENGTH_SHORT);
		    	            	    toast.setGravity(Gravity.TOP, 0, 0);
		    	            	    toast.show();
		    	            	}
		                		else
				                {
		                			// Chiamata della callback
		                			mListener.onDialogPositiveClick(DialogNewUser.this);
		                			dismiss();
				                }
	                		}
	                		
	                	}
                }
            });
	        
	        // Cancel closes the dialog without calling the listener.
	        Button buttonNo = (Button) AlDialog.findViewById(R.id.no_user);
	        buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
		}
    }
    
    /**
     * isNumeric accepts only what Integer.parseInt accepts: an optional sign and decimal digits
     * within int range. For example "-5" passes. "2147483648" overflows and fails, and null and ""
     * fail too.
     */
    public static boolean isNumeric(String str)
    {
      boolean isnumeric = true;
      try
      {
        Integer.parseInt(str);
      }
      catch(NumberFormatException e)
      {
    	  isnumeric = false;
      }
      return isnumeric;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Verifica che l'activity associata ospiti l'interfaccia
        try {
            mListener = (NewUserDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NewUserDialogListener");
        }
    }
    
    public void ShowData()
    {
    	// Recupero la view della Dialog
    	Dialog dialogView = getDialog();

		// Carico i campi della view
		EditText NameET = (EditText) dialogView.findViewById(R.id.name);
		EditText AgeET = (EditText) dialogView.findViewById(R.id.age);
		EditText WeightET = (EditText) dialogView.findViewById(R.id.weight);
		CheckBox FoodCB = (CheckBox) dialogView.findViewById(R.id.food);
		
		//Popolo la finestra con i dati esistenti
		NameET.setText(Name);
		AgeET.setText(Age);
		
		// Sex must be non-null here. Any value other than "Maschio" checks the female button.
		if (Sex.equals("Maschio"))
		{
			RadioButton radioSexButton = (RadioButton) dialogView.findViewById(R.id.male);
			radioSexButton.setChecked(true);
		}
		else
		{
			RadioButton radioSexButton = (RadioButton) dialogView.findViewById(R.id.female);
			radioSexButton.setChecked(true);
		}
		
		WeightET.setText(Weight);
		// Boolean.valueOf gives true only for "true", in any case. Null or any other text leaves
		// the box unchecked.
		FoodCB.setChecked(Boolean.valueOf(Food));
    }
    
    /**
     * OldName and Name start equal. Only OldName is read back, through GetOldName.
     */
    public void SetData(String Newname, String NewAge, String NewSex, String NewWeight, String NewFood)
    {
    	OldName = Newname;
    	Name = Newname;
    	Age = NewAge;
    	Sex = NewSex;
    	Weight = NewWeight;
    	Food = NewFood;
    }
    
    public void SetLaunchType(LAUNCH_TYPE LT)
    {
    	Launch = LT;
    }
    
    public LAUNCH_TYPE GetLaunchType()
    {
    	return Launch;
    }
    
    public String GetOldName()
    {
    	return OldName;
    }
}
