/*
 * Fetches reference lists (professions, family situations, languages, genders, countries, messages
 * and translated strings) from a web service and keeps each as a String[][] table whose column 0
 * is the lookup key. loadParams starts APIThread and joins it; the thread's doLoadParams requests
 * every category in one call, fills the tables in two passes over the JSON and reports the outcome
 * through MyHandler, which sets loaded and inError and shows a toast on failure.
 * loadTranslatedStrings repeats this for translated strings alone. The lookup methods scan the
 * tables linearly and return an empty string or -1 when a table is null or has no match.
 */
package com.fenmenia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamsList {
	public static final String MSG_TWITTER			= "101";
	public static final String MSG_MAIL				= "102";
	public static final String MSG_SMS				= "103";
	public static final String MSG_LINKEDIN			= "104";
	public static final String MSG_FACEBOOK			= "105";
	public static final String MSG_LIEN_INVITATION	= "106";
	public static final String MSG_ENCAISSEMENT		= "110";
	private String[][] professionsList;
	private String[][] famSitList;
	private String[][] languageList;
	private String[][] gendersList;
	private String[][] countriesList;
	private String[][] msgList;
	private String[][] TranslatedStringsList;
	/**
	 * Each PID_ constant is a single bit; PID_ALL adds all eight of them (total 32640) so one
	 * request covers every category.
	 */
	private static final int PID_ALL = 128 + 256 + 512 + 1024 + 2048 + 4096 + 8192 + 16384;

	public static final int MSG_INFO = 10;
	public static final int MSG_ERROR = 20;
	private static final int PID_PROF = 256;
	private static final int PID_SITFAM = 512;
	private static final int PID_CIVILITE = 128;
	private static final int PID_LANGUE = 1024;
	private static final int PID_GENRE = 2048;
	private static final int PID_PAYS = 4096;
	private static final int PID_MSG = 8192;
	private static final int PID_TRANSLATED_STRING = 16384;
	/**
	 * Static, so every constructor overwrites it for all instances; it serves the network checks
	 * and the error toast.
	 */
	private static Context mcontext;
	/**
	 * Static and public: loadParams overwrites it, and doLoadParams reads it to choose between the
	 * demo URL and the ID-bearing URL.
	 */
	public static boolean Anonymous = true;
	/**
	 * Sent in every request URL; both doLoad methods put this value back whenever the field is
	 * blank.
	 */
	private String currentLanguage = "90000";
	protected static ProgressDialog mProgressDialog;
	/**
	 * A Handler built with the default constructor binds to the looper of the thread that creates
	 * this ParamsList, so handleMessage runs there and not on the worker thread.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	/**
	 * volatile because the worker thread, the handler's thread and callers spinning in getMsgDesc
	 * or getMsgName all read or write these flags.
	 */
	private volatile Boolean loaded = false;
	private volatile Boolean inError = false;

	public ParamsList(Context _context){
		mcontext = _context;
		currentLanguage = "90000";
	}
	
	public String[][] getProfessionsList() {
		return professionsList;
	}
	public String[][] getFamSitList() {
		return famSitList;
	}
	public String[][] getLanguageList() {
		return languageList;
	}
	public String[][] getGendersList() {
		return gendersList;
	}
	public String[][] getCountriesList() {
		return countriesList;
	}
	public String[][] getMsgList() {
		return msgList;
	}
	public String[][] getTranslatedStringsList() {
		return TranslatedStringsList;
	}
	
	/**
	 * Scans the whole table without stopping, so with duplicate ids the last match wins; ids
	 * compare case-insensitively and the result is trimmed, with "" for a null table or no match.
	 */
	private String searchIDInList(String[][] _list, String _searchID) {
		String result = "";
		if (_list != null){
			for (int i = 0; i < _list.length; i++) {
				if (_list[i][0].equalsIgnoreCase(_searchID))
					result = _list[i][1].trim();
			}
		}
		return result;
	}

	/**
	 * Same scan, but it reads the given column instead of column 1; getMsgName passes 2 because
	 * msgList rows are {Id, Desc, Name}.
	 */
	private String searchIDInList(String[][] _list, String _searchID, int resultColumnID) {
		String result = "";
		if (_list != null){
			for (int i = 0; i < _list.length; i++) {
				if (_list[i][0].equalsIgnoreCase(_searchID))
					result = _list[i][resultColumnID].trim();
			}
		}
		return result;
	}
	
	public String getProfessionName(String _id){
		return searchIDInList(professionsList, _id);
	}
	public String getFamSitName(String _id){
		return searchIDInList(famSitList, _id);
	}
	public String getLanguageName(String _id){
		return searchIDInList(languageList, _id);
	}
	public String getGenderName(String _id){
		return searchIDInList(gendersList, _id);
	}
	public String getCountryName(String _id){
		return searchIDInList(countriesList, _id);
	}
	/**
	 * Returns only after a load has ended, whether it succeeded or failed.
	 */
	public String getMsgDesc(String _id){
		// Spins on loaded, which loadParams sets after its join and MyHandler sets when a message
		// is delivered.
		while (!getLoaded()) {
		}
		return searchIDInList(msgList, _id);
	}
	public String getMsgName(String _id){
		// Same wait as getMsgDesc, then reads the Name column instead of Desc.
		while (!getLoaded()) {
		}
		return searchIDInList(msgList, _id, 2);
	}
	public String getTranslatedString(String _name){
		return searchIDInList(TranslatedStringsList, _name);
	}
	/**
	 * Falls back to strDefault both when the name is absent and when its stored text is empty.
	 */
	public String getTranslatedString(String _name, String strDefault){
		String result = searchIDInList(TranslatedStringsList, _name);
		if (result.equalsIgnoreCase("")) {
			result = strDefault;
		}
		return result;
	}

	/**
	 * Returns the row of the last id match, or -1 for a null table or no match; ids {"a","b","A"}
	 * searched with "a" give 2.
	 */
	private int searchIndexFromIDInList(String[][] _list, String _searchID) {
		int result = -1;
		if (_list != null){
			for (int i = 0; i < _list.length; i++) {
				if (_list[i][0].equalsIgnoreCase(_searchID))
					result = i;
			}
		}
		return result;
	}
	
	public int getProfessionItemIndex(String _id){
		return searchIndexFromIDInList(professionsList, _id);
	}
	public int getFamSitItemIndex(String _id){
		return searchIndexFromIDInList(famSitList, _id);
	}
	public int getLanguageItemIndex(String _id){
		return searchIndexFromIDInList(languageList, _id);
	}
	public int getGenderItemIndex(String _id){
		return searchIndexFromIDInList(gendersList, _id);
	}
	public int getCountryItemIndex(String _id){
		return searchIndexFromIDInList(countriesList, _id);
	}

	/**
	 * Returns the trimmed id in column 0 at position, or "" when the table is null or position
	 * lies outside 0..length-1, negatives included.
	 */
	private String searchItemIDAtPosition(String[][] _list, int position) {
		String result = "";
		if (_list != null){
			for (int i = 0; i < _list.length; i++) {
				if (i == position)
					result = _list[i][0].trim();
			}
		}
		return result;
	}

	public String getProfessionItemAtPosition(int position){
		return searchItemIDAtPosition(professionsList, position);
	}
	public String getFamSitItemAtPosition(int position){
		return searchItemIDAtPosition(famSitList, position);
	}
	public String getLanguageItemAtPosition(int position){
		return searchItemIDAtPosition(languageList, position);
	}
	public String getGenderItemAtPosition(int position){
		return searchItemIDAtPosition(gendersList, position);
	}
	public String getCountryItemAtPosition(int position){
		return searchItemIDAtPosition(countriesList, position);
	}

	/**
	 * Blocks the caller until the worker thread ends, and sets loaded then, so that a caller on
	 * the main thread need not wait for mHandler. With no network nothing is fetched; if nothing
	 * was ever loaded, that counts as an error.
	 */
	public void loadParams(boolean anonymous) {
		// Set before the thread starts, so doLoadParams picks the URL matching this call.
		Anonymous = anonymous;
		if (RDOUtils.isNetworkAvailable(mcontext)) {
			APIThread thread = new APIThread();
			thread.start();
			try {
				// join makes the load synchronous for the caller; an interruption is swallowed and
				// the method still goes on to set loaded.
				thread.join();
			} catch (Exception e) {
			}
		} else if (!loaded) {
			// Only without network and with no earlier load is this an error; after an earlier
			// load the old tables and inError are kept.
			inError = true;
		}
		// Set even after a failure or with no network, which releases callers spinning in
		// getMsgDesc and getMsgName.
		loaded = true;
	}

	private static class MyHandler extends Handler {
	    private final WeakReference<ParamsList> mParamsList; 
	 
	    public MyHandler(ParamsList paramsList) {
	    	mParamsList = new WeakReference<ParamsList>(paramsList);
        }
	 
	    @Override
	    public void handleMessage(Message msg) {
	    	// The weak reference lets a discarded ParamsList be garbage-collected while messages
	    	// are still queued; a cleared reference turns the message into a no-op.
	    	ParamsList paramsList = mParamsList.get();
	        if (paramsList != null) {
				paramsList.loaded = true;
	           switch (msg.what) {
	           case MSG_INFO:
				   paramsList.inError = false;
	              break;
	           case MSG_ERROR:
					paramsList.inError = true;
					Toast.makeText(mcontext, "Erreur de communication, Réssayez ultérieurement.", Toast.LENGTH_SHORT).show();
	              break;
	        }
	        super.handleMessage(msg);
	        }
	    }
	}

	private class APIThread extends Thread {
		public void run() {
			super.run();
			doLoadParams();
		}
	}

	/**
	 * Unlike loadParams, this does nothing without network and never sets loaded or inError
	 * itself; only the handler updates them, once the message is delivered.
	 */
	public void loadTranslatedStrings() {
		if (RDOUtils.isNetworkAvailable(mcontext)) {
			LanguageThread thread = new LanguageThread();
			thread.start();
			try {
				thread.join();
			} catch (Exception e) {
			}
		}
	}

	private class LanguageThread extends Thread {
		public void run() {
			super.run();
			doLoadTranslatedStrings();
		}
	}

	private void doLoadTranslatedStrings() {
		String MsgData = "";
		if (currentLanguage.trim().equalsIgnoreCase("")) {
			currentLanguage = "90000";
		}
		// Uses the demo URL whatever Anonymous holds, and asks only for the translated-string bit.
		String url = RDOWSUtils.WSGetDemoUrl("GetParametersListLng") + "/" + currentLanguage + "/" + PID_TRANSLATED_STRING;
		Message msg;
		try {
			String response = RDOWSUtils.WSCall(url);
			JSONObject result = new JSONObject(response);
			if (result.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
				JSONArray list = new JSONArray(result.getJSONArray("result")
						.getJSONObject(0).getJSONArray("List").toString());
				int nbItems = list.length();
				// Replaces the whole table, dropping any translated strings that doLoadParams
				// stored.
				TranslatedStringsList = new String[nbItems][2];
				// nbItems is reused as the row index and advances in step with i, so row i
				// receives the Name and Desc of list item i.
				nbItems = 0;
				for (int i = 0; i < TranslatedStringsList.length; i++) {
					TranslatedStringsList[nbItems][0] =  list.getJSONObject(i).optString("Name");
					TranslatedStringsList[nbItems][1] =  list.getJSONObject(i).optString("Desc");
					nbItems++;
				}
				msg = mHandler.obtainMessage(ParamsList.MSG_INFO, MsgData);
			}
			else {
				MsgData = result.getJSONArray("result").getJSONObject(0).optString("ResultError");
				msg = mHandler.obtainMessage(ParamsList.MSG_ERROR, MsgData);
			}
		}
		catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null".
			MsgData = String.valueOf(e.getMessage());
			msg = mHandler.obtainMessage(ParamsList.MSG_ERROR, MsgData);
		}
		mHandler.sendMessage(msg);
	}

	private void doLoadParams() {
		String MsgData = "";
		int cptProf = 0;
		int cptSitFam = 0;
		int cptLangue = 0;
		int cptGenre = 0;
		int cptPays = 0;
		int cptMsg = 0;
		int cptTranslatedStr = 0;

		if (currentLanguage.trim().equalsIgnoreCase("")) {
			currentLanguage = "90000";
		}
		
		String url;
		if (Anonymous) {
			url = RDOWSUtils.WSGetDemoUrl("GetParametersListLng") + "/" + currentLanguage + "/" + PID_ALL;
		}
		else {
			url = RDOWSUtils.WSGetUrlWithID("GetParametersListLng") + "/" + currentLanguage + "/" + PID_ALL;
		}
		Message msg;
		try {
			String response = RDOWSUtils.WSCall(url);
			JSONObject result = new JSONObject(response);
			if (result.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
				JSONArray list = new JSONArray(result.getJSONArray("result")
						.getJSONObject(0).getJSONArray("List").toString());

				// The first pass only counts rows per category so each table can be sized exactly;
				// PId values 256, 256, 4096 give cptProf 2 and cptPays 1.
				int nbItems = list.length();
				for (int i = 0; i < nbItems; i++) {
					// A non-numeric PId throws NumberFormatException, which the catch below
					// reports as MSG_ERROR; a PId matching no case, 128 included, is skipped in
					// both passes.
					switch (Integer.parseInt(list.getJSONObject(i).optString("PId"))) {
					case PID_PROF:
						cptProf++;
						break;
					case PID_SITFAM:
						cptSitFam++;
						break;
					case PID_LANGUE:
						cptLangue++;
						break;
					case PID_GENRE:
						cptGenre++;
						break;
					case PID_PAYS:
						cptPays++;
						break;
					case PID_MSG:
						cptMsg++;
						break;
					case PID_TRANSLATED_STRING:
						cptTranslatedStr++;
						break;
					}
				}

				// Initialisation des tableaux par type de parametres
				if (cptProf > 0) {
					// A table is reallocated only when its count is positive, so a category
					// missing from this response keeps its previous array, or stays null on a
					// first load.
					professionsList = new String[cptProf][2];
				}
				if (cptSitFam > 0) {
					famSitList = new String[cptSitFam][2];
				}
				if (cptLangue > 0) {
					languageList = new String[cptLangue][2];
				}
				if (cptGenre > 0) {
					gendersList = new String[cptGenre][2];
				}
				if (cptPays > 0) {
					countriesList = new String[cptPays][2];
				}
				if (cptMsg > 0) {
					msgList = new String[cptMsg][3];
				}
				if (cptTranslatedStr > 0) {
					TranslatedStringsList = new String[cptTranslatedStr][2];
				}
					
				// The counters restart at 0 to serve as write positions in the second pass; in the
				// example the two 256 rows land in professionsList rows 0 and 1 and the 4096 row
				// in countriesList row 0.
				cptProf = 0;
				cptSitFam = 0;
				cptLangue = 0;
				cptGenre = 0;
				cptPays = 0;
				cptMsg = 0;
				cptTranslatedStr = 0;

				for (int i = 0; i < nbItems; i++) {
					switch (Integer.parseInt(list.getJSONObject(i).optString("PId"))) {
					case PID_PROF:
						professionsList[cptProf][0] = list.getJSONObject(i).optString("Id");
						professionsList[cptProf][1] = list.getJSONObject(i).optString("Name");
						cptProf++;
						break;
					case PID_SITFAM:
						famSitList[cptSitFam][0] = list.getJSONObject(i).optString("Id");
						famSitList[cptSitFam][1] = list.getJSONObject(i).optString("Name");
						cptSitFam++;
						break;
					case PID_LANGUE:
						languageList[cptLangue][0] = list.getJSONObject(i).optString("Id");
						languageList[cptLangue][1] = list.getJSONObject(i).optString("Name");
						cptLangue++;
						break;
					case PID_GENRE:
						gendersList[cptGenre][0] = list.getJSONObject(i).optString("Id");
						gendersList[cptGenre][1] = list.getJSONObject(i).optString("Name");
						cptGenre++;
						break;
					case PID_PAYS:
						countriesList[cptPays][0] = list.getJSONObject(i).optString("Id");
						countriesList[cptPays][1] = list.getJSONObject(i).optString("Name");
						cptPays++;
						break;
					case PID_MSG:
						// msgList rows have three columns, {Id, Desc, Name}, unlike the two-column
						// tables.
						msgList[cptMsg][0] = list.getJSONObject(i).optString("Id");
						msgList[cptMsg][1] = list.getJSONObject(i).optString("Desc");
						msgList[cptMsg][2] = list.getJSONObject(i).optString("Name");
						cptMsg++;
						break;
					case PID_TRANSLATED_STRING:
						// Translated strings are keyed by Name rather than Id.
						TranslatedStringsList[cptTranslatedStr][0] = list.getJSONObject(i).optString("Name");
						TranslatedStringsList[cptTranslatedStr][1] = list.getJSONObject(i).optString("Desc");
						cptTranslatedStr++;
						break;
					}
				}
				msg = mHandler.obtainMessage(ParamsList.MSG_INFO, MsgData);
			}
			else {
				// A response whose Ok is not "1" counts as a failure; its ResultError text becomes
				// the message payload.
				MsgData = result.getJSONArray("result").getJSONObject(0).optString("ResultError");
				msg = mHandler.obtainMessage(ParamsList.MSG_ERROR, MsgData);
			}
		}
		catch (Exception e) {
			MsgData = String.valueOf(e.getMessage());
			msg = mHandler.obtainMessage(ParamsList.MSG_ERROR, MsgData);
		}
		// Set here on the worker thread so the caller of loadParams sees the outcome right after
		// join, before MyHandler handles the message.
		inError = msg.what == ParamsList.MSG_ERROR;
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns the boxed field that getMsgDesc and getMsgName spin on.
	 */
	public Boolean getLoaded() {
		return loaded;
	}

	public Boolean isInError() {
		return inError;
	}

	public String getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(String currentLanguage) {
		this.currentLanguage = currentLanguage;
	}
	
}
