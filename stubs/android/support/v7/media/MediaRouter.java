/*
 * Stand-in for mediarouter's MediaRouter. It knows one route, the stand-in Cast device (the TV),
 * reports it to the callbacks added with an active scan, and tells them when the Cast button
 * selects or unselects it.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static MediaRouter sInstance;

	private final Context mContext;
	private final RouteInfo mCastRoute;
	private final List<Callback> mCallbacks = new ArrayList<Callback>();
	private RouteInfo mSelectedRoute;

	private MediaRouter(Context context) {
		mContext = context;
		Bundle extras = new Bundle();
		new CastDevice().putInBundle(extras);
		mCastRoute = new RouteInfo(extras);
	}

	/**
	 * One router for the running application, with its own device.
	 */
	public static MediaRouter getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != application) {
			sInstance = new MediaRouter(application);
		}
		return sInstance;
	}

	/**
	 * A callback already added stays as it is; a new one hears of the route when it asks for an
	 * active scan and the route matches the selector.
	 */
	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		// Here an added callback keeps its old selector and flags, whereas the library merges the
		// new ones in.
		if (mCallbacks.contains(callback)) {
			return;
		}
		mCallbacks.add(callback);
		if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0 && mCastRoute.matchesSelector(selector)) {
			callback.onRouteAdded(this, mCastRoute);
		}
	}

	public void removeCallback(Callback callback) {
		mCallbacks.remove(callback);
	}

	public List<RouteInfo> getRoutes() {
		return Collections.singletonList(mCastRoute);
	}

	public RouteInfo getSelectedRoute() {
		return mSelectedRoute;
	}

	public void selectRoute(RouteInfo route) {
		mSelectedRoute = route;
		for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
			callback.onRouteSelected(this, route);
		}
	}

	public void unselectRoute() {
		RouteInfo route = mSelectedRoute;
		mSelectedRoute = null;
		for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
			callback.onRouteUnselected(this, route);
		}
	}

	public static abstract class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	public static final class RouteInfo {
		private final Bundle mExtras;

		RouteInfo(Bundle extras) {
			mExtras = extras;
		}

		public Bundle getExtras() {
			return mExtras;
		}

		/**
		 * The Cast device plays every receiver application: it matches any Cast category.
		 */
		public boolean matchesSelector(MediaRouteSelector selector) {
			if (selector == null) {
				return false;
			}
			for (String category : selector.mControlCategories) {
				if (category.startsWith(CastMediaControlIntent.CATEGORY_CAST)) {
					return true;
				}
			}
			return false;
		}
	}
}
