/*
 * Stand-in for Google Play services' ConnectionResult: handed to the client's listener when its
 * connection fails.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
