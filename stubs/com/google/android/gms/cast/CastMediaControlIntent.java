/*
 * Stand-in for Google Play services' CastMediaControlIntent: the route category of a Cast
 * receiver application.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
	/** Every category for a Cast receiver application begins with this. */
	public static final String CATEGORY_CAST = "cast";

	public static String categoryForCast(String applicationId) {
		// A null id gives "cast/null" here, where the real method throws IllegalArgumentException.
		return CATEGORY_CAST + "/" + applicationId;
	}
}
