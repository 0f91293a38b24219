/*
 * Starts a barcode scan when some installed activity handles the scan action, so the caller's
 * onActivityResult receives the scanned text under requestCode. Otherwise it asks, in French,
 * whether to open the store page for the scanner package; "Non" just closes the dialog.
 */
package com.fenmenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Scans a barcode through an installed scanner app; the text comes back in the result's
 * "SCAN_RESULT" extra.
 */
public class ZxingDownloadUtil {

	static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	static final String SCANNER_PACKAGE = "com.google.zxing.client.android";

	public static void doScan(final Activity activity, int requestCode) {
		Intent scan = new Intent(SCAN_ACTION);
		// Querying first avoids ActivityNotFoundException when no scanner is installed.
		if (!activity.getPackageManager().queryIntentActivities(scan, 0).isEmpty()) {
			activity.startActivityForResult(scan, requestCode);
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle("Lecteur de code-barres")
			.setMessage("Aucun lecteur de code-barres n'est installé. Le télécharger ?")
			.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + SCANNER_PACKAGE)));
				}
			})
			.setNegativeButton("Non", null)
			.show();
	}
}
