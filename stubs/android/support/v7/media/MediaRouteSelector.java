/*
 * Stand-in for mediarouter's MediaRouteSelector: the control categories a page asks a route for.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
	final List<String> mControlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		mControlCategories = controlCategories;
	}

	public static final class Builder {
		private final List<String> mControlCategories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			mControlCategories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(mControlCategories);
		}
	}
}
