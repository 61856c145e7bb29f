/*
 * Starts the main page the way the launcher does and checks the Cast button, the three page
 * buttons, the help dialog and the TV preview dialog. annaDrinks connects, creates one user and
 * adds wine drinks so the preview has something to draw. The preview checks read the size of the
 * bitmap the dialog shows, which grows with the number of drinks. Dialogs are looked up by
 * fragment tag only after idling, because fragment transactions commit on the main looper.
 */
package com.velvatro.bevioguidi;

import static com.velvatro.bevioguidi.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Builds the page from the manifest's launcher intent rather than by class, after asserting
	 * that intent really targets MainActivity.
	 */
	private MainActivity launch() {
		Application context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherOpensMainActivityWithCastButtonHelpAndPages() {
		MainActivity activity = launch();
		CastClass app = (CastClass) activity.getApplication();
		// The router and selector belong to the application, so they exist as soon as the page
		// does.
		assertNotNull(app.mMediaRouter);
		assertNotNull(app.mMediaRouteSelector);
		assertNotNull(activity.getActionBar());
		assertTrue(MenuItemCompat.getActionProvider(menu(activity).findItem(R.id.media_route_menu_item))
				instanceof MediaRouteActionProvider);

		// Children 0, 1 and 2 of the page layout are the user, drinks and preview buttons, in that
		// order; every test here depends on it.
		page(activity).getChildAt(0).performClick();
		assertEquals(ManUserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		page(activity).getChildAt(1).performClick();
		assertEquals(ManUserToDrinkActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		page(activity).getChildAt(2).performClick();
		idle();
		Dialog preview = dialog(activity, "ImageDialogFragment");
		assertTrue(preview.isShowing());
		// Not connected: the request toasts, and the placeholder stays.
		assertEquals(activity.getString(R.string.cast_not_connected), ShadowToast.getTextOfLatestToast());
		// Without a connection the image view keeps its layout drawable; a BitmapDrawable would
		// mean a received image was drawn.
		assertFalse(((ImageView) preview.findViewById(R.id.image_preview_dialog)).getDrawable() instanceof BitmapDrawable);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The preview dialog is the latest one shown and the user can cancel it.
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

		tapMenu(activity, R.id.help);
		TextView help = (TextView) dialog(activity, "InfoDialogFragment").findViewById(R.id.text_info_dialog);
		assertEquals(activity.getString(R.string.main_help), help.getText().toString());
	}

	/**
	 * Connects, creates a single user and sends one add_drink for wine per requested drink, then
	 * idles so every reply reaches the app.
	 */
	private static void annaDrinks(MainActivity activity, int drinks) {
		CastClass app = (CastClass) activity.getApplication();
		tapCast(activity);
		app.sendMessage("{\"createuser\":[{\"username\":\"Anna\",\"age\":\"30\",\"sex\":\"Femmina\","
				+ "\"weight\":\"60\",\"food\":\"true\"}]}");
		for (int i = 0; i < drinks; i++) {
			app.sendMessage("{\"add_drink\":[{\"username\":\"Anna\",\"drink\":\"wine\"}]}");
		}
		idle();
	}

	@Test
	public void previewAskedAgainAfterARotation() {
		// The preview is opened first and the drink added while it is open, so the only way the
		// recreated dialog can show it is by asking again.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		page(controller.get()).getChildAt(2).performClick();
		idle();
		annaDrinks(controller.get(), 1);
		// After rotation the new dialog must request the image anew: one drink gives a bar 1 x 10
		// = 10 pixels wide.
		controller.recreate();
		idle();
		ImageView preview = (ImageView) dialog(controller.get(), "ImageDialogFragment").findViewById(R.id.image_preview_dialog);
		assertEquals(10, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void previewShowsTheReceiversImage() {
		MainActivity activity = launch();
		annaDrinks(activity, 3);

		page(activity).getChildAt(2).performClick();
		// Runs a single task so the progress dialog can be seen before the reply; the idle that
		// follows delivers the image and dismisses it.
		shadowOf(activity.getMainLooper()).runOneTask();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idle();

		Dialog image = dialog(activity, "ImageDialogFragment");
		assertFalse(progress.isShowing());
		// One user with three drinks: one bar of 3 x 10 pixels on a row of 10.
		BitmapDrawable drawn = (BitmapDrawable) ((ImageView) image.findViewById(R.id.image_preview_dialog)).getDrawable();
		assertEquals(30, drawn.getBitmap().getWidth());
		assertEquals(10, drawn.getBitmap().getHeight());

		// Confirming closes the dialog and raises no toast, since the connection is still open.
		tap(image, R.id.image_confirm_button);
		assertFalse(image.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
