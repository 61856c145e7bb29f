/*
 * Stand-in for mediarouter's MediaRouteActionProvider, the Cast button: a tap selects the route
 * that matches the selector, and a tap while a route is selected unselects it.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.ActionProvider;
import android.view.View;
import android.widget.Button;

public class MediaRouteActionProvider extends ActionProvider {
	private final Context mContext;
	private MediaRouteSelector mSelector;

	public MediaRouteActionProvider(Context context) {
		super(context);
		mContext = context;
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		mSelector = selector;
	}

	@Override
	public View onCreateActionView() {
		Button button = new Button(mContext);
		button.setText("Cast");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaRouter router = MediaRouter.getInstance(mContext);
				if (router.getSelectedRoute() != null) {
					router.unselectRoute();
					return;
				}
				// Selects the first matching route at once, where the library's button opens a
				// chooser dialog.
				for (MediaRouter.RouteInfo route : router.getRoutes()) {
					if (route.matchesSelector(mSelector)) {
						router.selectRoute(route);
						return;
					}
				}
			}
		});
		return button;
	}
}
