/*
 * Holds the web-service root and the user's credentials in statics shared by the whole app, builds
 * call URLs from them, and runs GET calls that return the response body as text. setLocalContext
 * sets the roots from the manifest and ReadUserConfiguration loads the credentials from the
 * settings file. Both should run before any URL is built; until then the default root and empty
 * credentials are used.
 */
package com.fenmenia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the JSON-over-HTTP web service: builds the call URLs with the user's credentials,
 * runs the calls, and keeps the credentials read from the settings file.
 */
public class RDOWSUtils {

	private static final String SERVER_ROOT_KEY = "com.fenmenia.ServerRoot";
	private static final String DEMO = "demo";

	/**
	 * Test code writes this field by name through reflection, so renaming it breaks those tests.
	 */
	private static String WS = "http://localhost:9902/ws/";

	private static String terminalSerial = "";
	private static String terminalPwd = "";
	private static String customerLogin = "";
	private static String userPwd = "";
	private static String wsMobile = "";
	private static String wsLanguage = "";

	public static String Ticks = "0";
	public static String MinTicks = "0";

	/**
	 * Reads the server root from the manifest's meta-data: the web service lies under it in
	 * "ws/", and the images at its root.
	 */
	public static void setLocalContext(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			String root = info.metaData.getString(SERVER_ROOT_KEY);
			WS = root + "ws/";
			FileUtil.urlImageRoot = root;
		} catch (Exception e) {
			System.out.println("Server root: " + e.getMessage());
		}
	}

	public static String WSGetUnsecuredUrl(String method) {
		return WS + method + "/";
	}

	public static String WSGetUrl(String method) {
		// Credentials go in as path segments in the order serial, terminal password, login, user
		// password. This differs from their order in the settings file.
		return WS + method + "/" + terminalSerial + "/" + terminalPwd + "/" + customerLogin + "/" + userPwd;
	}

	public static String WSGetUrlWithID(String method) {
		return WSGetUrl(method);
	}

	public static String WSGetDemoUrl(String method) {
		return WS + method + "/" + DEMO + "/" + DEMO + "/" + DEMO + "/" + DEMO;
	}

	public static String WSCall(String url) throws Exception {
		// Entities in the values hold "#", which a URL would take for the start of a fragment.
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("#", "%23")).openConnection();
		// Ten seconds to connect and thirty to read: a peer that accepts the connection but never
		// answers fails with a timeout once the read limit passes.
		connection.setConnectTimeout(10 * 1000);
		connection.setReadTimeout(30 * 1000);
		try {
			// Any status other than 200 throws, so callers only ever get a complete body;
			// disconnect runs on both paths.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("Web service error " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public static int getTicks() {
		try {
			// Spaces around the number are allowed; empty or non-numeric text gives 0.
			return Integer.parseInt(Ticks.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Joins and splits fields locally; no value holds it. */
	public static String getWS_RequestTypesDelimiter() {
		return "|";
	}

	/**
	 * Reads the settings file in the order AccountCreateActivity.saveLicence writes it.
	 */
	public static void ReadUserConfiguration(Context context) {
		// The line order is serial, login, terminal password, user password, mobile, language.
		// Absent lines become "", and trimming drops stray carriage returns. With no file, every
		// field keeps its current value.
		String data = FileUtil.ReadString(context, FileUtil.SettingFileName(), false);
		if (data == null)
			return;
		String[] lines = data.split("\n");
		terminalSerial = line(lines, 0);
		customerLogin = line(lines, 1);
		terminalPwd = line(lines, 2);
		userPwd = line(lines, 3);
		wsMobile = line(lines, 4);
		wsLanguage = line(lines, 5);
	}

	private static String line(String[] lines, int index) {
		return index < lines.length ? lines[index].trim() : "";
	}

	public static boolean isUserValidConfiguration() {
		// Mobile and language are not required.
		return terminalSerial.length() > 0 && terminalPwd.length() > 0
				&& customerLogin.length() > 0 && userPwd.length() > 0;
	}

	/**
	 * The setters store "" for null, so every getter returns a non-null string and the length
	 * checks never meet null.
	 */
	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	public static String TerminalSerial() { return terminalSerial; }
	public static String TerminalPwd() { return terminalPwd; }
	public static String CustomerLogin() { return customerLogin; }
	public static String UserPwd() { return userPwd; }
	public static String getWS_Mobile() { return wsMobile; }
	public static String getWS_Language() { return wsLanguage; }

	public static void setTerminalSerial(String value) { terminalSerial = notNull(value); }
	public static void setTerminalPwd(String value) { terminalPwd = notNull(value); }
	public static void setCustomerLogin(String value) { customerLogin = notNull(value); }
	public static void setUserPwd(String value) { userPwd = notNull(value); }
	public static void setWS_Mobile(String value) { wsMobile = notNull(value); }
	public static void setWS_Language(String value) { wsLanguage = notNull(value); }
}
