/*
 * Static helpers that write each message to the Android log and also append a line to a text file
 * in public storage. Errors, warnings and information go to one errors file, and StrLog writes
 * only to a separate strings file.
 */
package com.fenmenia.util;

import android.util.Log;

public class RDOLogs {
	//===============================================================================================
	// Logs
	public static void Error(String Class, String Message) {
		// Only Error swallows its own exceptions. Its text uses dashes and passes through
		// NormalizeStringUrlParam, unlike the semicolon lines of the other methods.
		try {
			Log.e(Class, Message);
			String S = RDOUtils.NormalizeStringUrlParam("ERROR-" + Class + "-"
					+ Message);
			RDOUtils.WriteToFile(RDOUtils.getPublicStorageDirectory()
					+ "/fenmenia_errors.txt", S);
		} catch (Exception Ex) {
		}
	}

	public static void Warning(String Class, String Message) {
		Log.w(Class, Message);
		RDOUtils.WriteToFile(RDOUtils.getPublicStorageDirectory()
				+ "/fenmenia_errors.txt", "WARNING;" + Class
				+ ";" + Message);
	}

	public static void Information(String Class, String Message) {
		Log.i(Class, Message);
		RDOUtils.WriteToFile(RDOUtils.getPublicStorageDirectory()
				+ "/fenmenia_errors.txt", "INFOS;" + Class + ";"
				+ Message);
	}

	public static void StrLog(String Class, String Message) {
		RDOUtils.WriteToFile(RDOUtils.getPublicStorageDirectory()
				+ "/fenmenia_strings.txt", Class + ";" + Message);
	}
}
