// Stand-in for the Google Play services ConnectionResult, so that the app builds and runs without it.
package com.google.android.gms.common;

public class ConnectionResult {
    /** The services are present and usable. */
    public static final int SUCCESS = 0;
}
