package com.velvatro.bevioguidi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Pagina principale dell'applicazione.
 * Dal pulsante Cast si collega la TV; i pulsanti aprono la "Gestione utenti", la "Gestione bevute"
 * e l'anteprima dello schermo della TV (DialogImage).
 */
public class MainActivity extends ActionBarActivity implements
		DialogImage.ImageDialogListener,
		DialogInfo.InfoDialogListener {

	/**
	 * Set in onCreate; the Cast state lives in the application object rather than in this page.
	 */
	protected CastClass app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The manifest must name CastClass as the application, or this cast throws.
		app = (CastClass) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The active scan runs only while the page is in the foreground.
		app.mMediaRouter.addCallback(app.mMediaRouteSelector,
				app.mMediaRouterCallback,
				MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	}

	@Override
	protected void onPause() {
		// On finish the callback goes entirely. Otherwise the removal before re-adding is what
		// lets the zero flags replace the scan flag.
		if (isFinishing()) {
			app.mMediaRouter.removeCallback(app.mMediaRouterCallback);
		} else {
			// Kept for the route's events, without the active scan
			app.mMediaRouter.removeCallback(app.mMediaRouterCallback);
			app.mMediaRouter.addCallback(app.mMediaRouteSelector, app.mMediaRouterCallback, 0);
		}
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
		mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MediaRouteActionProvider mediaRouteActionProvider =
				(MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
		// The Cast button offers only routes that match the application's selector.
		mediaRouteActionProvider.setRouteSelector(app.mMediaRouteSelector);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.help)
		{
			showinfo();
		}
		// The help item still goes on to the superclass after the dialog opens.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Mostra il dialog informativo.
	 * */
	public void showinfo()
	{
		DialogInfo mInfoDialog = new DialogInfo();
		mInfoDialog.SetData(getString(R.string.help_title),
				getString(R.string.main_help));
		// The tests look this dialog up by its tag.
		mInfoDialog.show(getSupportFragmentManager(), "InfoDialogFragment");
	}

	/** Chiamato sulla pressione del bottone "Gestione utenti". */
	public void man_user(View view)
	{
		startActivity(new Intent(this, ManUserActivity.class));
	}

	/** Chiamato sulla pressione del bottone "Gestione bevute". */
	public void man_usertodrink(View view)
	{
		startActivity(new Intent(this, ManUserToDrinkActivity.class));
	}

	/** Chiamato sulla pressione del bottone "Anteprima": lancia il DialogImage. */
	public void preview(View view)
	{
		// The tests look this dialog up by its tag.
		DialogImage mImage = new DialogImage();
		mImage.SetData(getString(R.string.image_title));
		mImage.show(getSupportFragmentManager(), "ImageDialogFragment");
	}

	@Override
	public void onImageDialogClick(DialogFragment dialog) {

	}

	@Override
	public void onInfoDialogClick(DialogFragment dialog) {

	}
}
