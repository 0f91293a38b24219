// Stand-in for the Google Play services GooglePlayServicesUtil, so that the app builds and runs without it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    // Error codes the user can fix: services missing, too old, or disabled.
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_DISABLED = 3;

    private GooglePlayServicesUtil() {
    }

    /** The stand-in services are always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode >= SERVICE_MISSING && errorCode <= SERVICE_DISABLED;
    }

    /** A plain dialog telling the user which error was found. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Always a plain OK dialog with requestCode ignored; the library's dialog leads to
        // installing or updating the services.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
