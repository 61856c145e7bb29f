package com.velvatro.bevioguidi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that asks for a preview image, shows the Base64 image that comes back by local broadcast,
 * and reports the confirm button to the host activity.
 */
public class DialogImage extends DialogFragment {
	
	public interface ImageDialogListener {
        public void onImageDialogClick(DialogFragment dialog);
    }
	
	protected CastClass app;
	private String _imageData;
	private String imageKey = "_imageData";
	private String titleKey = "Title";
	ImageDialogListener mListener;
	//Stringa Titolo
	private String Title;
    BroadcastReceiver receiver;
    ProgressDialog ringProgressDialog;
    
    @SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {    	
    	// Variabili passate per il riavvio dell'activity
    	if (savedInstanceState != null)
		{
			// A restart that brings the image back skips resending the request and reopening the
			// spinner.
			if (savedInstanceState.containsKey(imageKey))
			{
				_imageData = savedInstanceState.getString(imageKey);
				Title = savedInstanceState.getString(titleKey);
			}
		}
    	
    	// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_image, null));

    	// Create the AlertDialog object and return it
        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	outState.putString(imageKey, _imageData);
    	outState.putString(titleKey, Title);
    	
    	AlertDialog AlDialog = (AlertDialog) getDialog();
    	// The receiver and the spinner are released here as well as in onDismiss, because a
    	// restart recreates the dialog and onStart registers again, and asks again while no image
    	// has come.
    	if (AlDialog != null && receiver != null)
    	{
    		// Rimuove il riscoltatore per la ricezione di messaggi dal protocollo
    		LocalBroadcastManager.getInstance(AlDialog.getContext()).unregisterReceiver(receiver);
    	}
    	if (ringProgressDialog != null)
    		ringProgressDialog.dismiss();
    	
    }
    
    @Override
    public void onDismiss(DialogInterface DI)
    {
    	// The dismiss interface is cast to AlertDialog only to reach a Context for
    	// LocalBroadcastManager.
    	if (DI != null && receiver != null)
    	{
    		AlertDialog AlDialog = (AlertDialog) DI;
    		LocalBroadcastManager.getInstance(AlDialog.getContext()).unregisterReceiver(receiver);
    	}
    	if (ringProgressDialog != null)
    		ringProgressDialog.dismiss();
    		
    	super.onDismiss(DI);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();

        // Ricezione messaggi dal protocollo
        AlertDialog AlDialog = (AlertDialog) getDialog();
        // Same cast chain as in GetImagePreview; getOwnerActivity() must be set or this throws
        // before any null check on the dialog.
        app = (CastClass) AlDialog.getOwnerActivity().getApplication();
        
        // The receiver is built once for each dialog, also after a restore, and registered on
        // every start.
        if (receiver == null)
        {
        
	        receiver = new BroadcastReceiver()
			{		
				@Override
				public void onReceive(Context context, Intent intent)
				{	
					// getExtras() is read without a null check, so an "ImageDataPrev" broadcast
					// with no extras throws here.
					String imagedata = intent.getExtras().getString("ImageDataStringPrev");
					
					if (imagedata != null)
					{
						_imageData = imagedata;
						
				        AlertDialog AlDialog = (AlertDialog) getDialog();
						if (AlDialog != null)
						{
							ImageView prev = (ImageView) AlDialog.findViewById(R.id.image_preview_dialog);
							
				             // The stored string is Base64 text; decoding with DEFAULT and then
				             // BitmapFactory gives null on bytes that are not an image, and that
				             // case leaves the view and progress dialog untouched.
				             InputStream stream = new ByteArrayInputStream(Base64.decode(_imageData.getBytes(),Base64.DEFAULT));
				             Bitmap bitmap = BitmapFactory.decodeStream(stream);
				             
				             // Toglie la finestra della progress bar e la ferma, anche se la risposta
				             // non è un'immagine
				             if (ringProgressDialog != null)
				            	 ringProgressDialog.dismiss();

				             if (bitmap != null)
				             {
				            	 prev.setImageBitmap(bitmap);
				            	 prev.invalidate();
				            	 
				             }

						}
					}
				}
			};
        }
	
	    // Registrazione receiver
		LocalBroadcastManager.getInstance(AlDialog.getContext()).registerReceiver(receiver, new IntentFilter("ImageDataPrev"));
        
		// AlDialog was already dereferenced above, so this check never sees null.
		if (AlDialog != null)
		{
			ShowData();
			
			// Richiesta dell'immagine di preview, finché non è arrivata
			if (_imageData == null)
				GetImagePreview();
			
			// Pulsante di conferma
	        Button buttonYes = (Button) AlDialog.findViewById(R.id.image_confirm_button);
	        buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            
                    // Chiamata della callback
                	mListener.onImageDialogClick(DialogImage.this);
                    dismiss();
                    
                }
            });
		}
		
		// The spinner is shown only while the image is asked for; after a restart the restored
		// image, if any, is shown directly.
		if (_imageData == null)
		{
			ringProgressDialog = ProgressDialog.show(AlDialog.getContext(), getString(R.string.fb_wait), getString(R.string.fb_creatimg), true);
			// Possibilità di cancellare questa finestra di dialogo
			ringProgressDialog.setCancelable(true);
		}
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Verifica che l'activity associata ospiti l'interfaccia
        try {
            mListener = (ImageDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InfoDialog");
        }
    }
    
    /**
     * Must be called before the dialog is shown; the title is only applied in ShowData during
     * onStart.
     */
    public void SetData(String ext_Title)
    {
    	Title = ext_Title;
    }
    
    /**
     * Applies the title and, when image data is present, decodes it into the preview; an image
     * that does not decode leaves the view as it was.
     */
    public void ShowData()
    {
    	Dialog dialogView = getDialog();
    	dialogView.setTitle(Title);
    	
    	if (_imageData != null)
    	{
    		ImageView prev = (ImageView) dialogView.findViewById(R.id.image_preview_dialog);
			
             InputStream stream = new ByteArrayInputStream(Base64.decode(_imageData.getBytes(),Base64.DEFAULT));
             Bitmap bitmap = BitmapFactory.decodeStream(stream);
             
             if (bitmap != null)
             {
            	 prev.setImageBitmap(bitmap);
            	 prev.invalidate();
             }
    	}
    }
    
	/**
	 * Sends a request shaped as {key: [{key: ""}]}, where both keys come from the same string
	 * resource, through the application object.
	 */
	public void GetImagePreview()
    {		
		JSONObject message = new JSONObject();
	    
		try {
			
			// JSONObject.put only throws for a null key or a non-finite number, so an empty catch
			// is reached only in those cases.
			message.put(getString(R.string.json_getimageprev), "");
			
		} catch (JSONException e) {
			
		}
		
		JSONArray messageArray = new JSONArray();
		messageArray.put(message);
		
		JSONObject mainObj = new JSONObject();
		
		try {
			
			mainObj.put(getString(R.string.json_getimageprev), messageArray);
			
		} catch (JSONException e) {
			
		}
		
		String JSonMessage = mainObj.toString();
		AlertDialog AlDialog = (AlertDialog) getDialog();
		app = (CastClass) AlDialog.getOwnerActivity().getApplication();
		app.sendMessage(JSonMessage);

    }
}
