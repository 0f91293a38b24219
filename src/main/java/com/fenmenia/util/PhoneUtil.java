/*
 * Thin wrappers over the telephony service and SmsManager. Identifiers come back as "" rather than
 * null, a failed SMS send is logged and reported as false, and mail support is judged by whether
 * any activity handles a mailto: intent.
 */
package com.fenmenia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

public class PhoneUtil {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getDeviceId(Context context) {
		String id = telephony(context).getDeviceId();
		return id == null ? "" : id;
	}

	public static String getSimSerialNumber(Context context) {
		String serial = telephony(context).getSimSerialNumber();
		return serial == null ? "" : serial;
	}

	public static boolean isSIMCardReady(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean sendSMS(Context context, String number, String text) {
		try {
			// No sent or delivery intents are passed, so true only means the request reached
			// SmsManager without an exception.
			SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
			return true;
		} catch (Exception e) {
			RDOLogs.Error("PhoneUtil", "SMS: " + e.getMessage());
			return false;
		}
	}

	public static boolean isMailClientPresent(Context context) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		return !context.getPackageManager().queryIntentActivities(mail, 0).isEmpty();
	}
}
