package com.fenmenia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fenmenia.util.FenmeniaProfil;
import com.fenmenia.util.CMSContentUtil;
import com.fenmenia.util.ConfigurationUtil;
import com.fenmenia.util.ParamsList;
import com.fenmenia.util.RDOWSUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Application object that owns the params list and the user profile, and handles GCM push
 * registration.
 */
public class FenmeniaApplication extends Application {

	public ParamsList paramsList;
	public FenmeniaProfil fenmeniaProfil;

	/**
	 * Each invitation channel maps to a fixed message id in paramsList. A type not listed returns
	 * "".
	 */
	public String getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType MsgType){
		String S="";
		
		switch(MsgType){
		case mbtMail :
			S=paramsList.getMsgDesc("102");
			break;
		case bmtSMS :
			S=paramsList.getMsgDesc("103");
			break;
		case bmtTwitter:
			S=paramsList.getMsgDesc("101");
			break;
		case bmtFacebook:
			S=paramsList.getMsgDesc("105");
			break;
		case bmtLinkedin:
			S=paramsList.getMsgDesc("104");
			break;
		case bmtSimpleLink:
			S=paramsList.getMsgDesc("106");
			break;
		case bmtEncaissement:
			S=paramsList.getMsgDesc("110");
			break;
		default:
			break;
		}
		return S;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// RDOWSUtils receives this context before ParamsList and FenmeniaProfil are created.
		RDOWSUtils . setLocalContext (this);
		paramsList = new ParamsList(this);
		fenmeniaProfil = new FenmeniaProfil(this);
		// Static so getAppContext and the GCM code can reach it without an instance. It is null
		// until onCreate has run.
		context = getBaseContext();
		regid="";
	}
	
	private static Context context;
	
	public static Context getAppContext(){
		return FenmeniaApplication.context;
	}
	
	public boolean isParamsLoaded(){
		return paramsList . getLoaded ();
	}
	
	public boolean isParamsLoadingError(){
		return paramsList . isInError ();
	}

	public String getMailObject() {
		return paramsList.getMsgName("102");
	}
	
	public String getDeviceLocalLangage(){
		return Locale.getDefault().getISO3Language();
	}
	
	public void setCurrentLanguage(String CurrentLanguageCode) {
		paramsList.setCurrentLanguage(CurrentLanguageCode);
	}
	
	/************************ 
	 * **************************
	 * Partie gestion des push
	 * **************************
	 **************************/
	 
	/**
	 * GCM sender ID (project number).
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static GoogleCloudMessaging gcm;

	public static String regid;


	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId == "") {
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        return "";
	    }
	    return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    // The preferences file is named after the class's simple name. Renaming the class would
	    // lose the stored registration ID.
	    return getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // The app's own package must exist, so this is treated as unrecoverable.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	 /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // The GCM register call is a blocking network request, so it runs off the main thread.
        new AsyncTask() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // The backend call catches its own exceptions, so the ID is still stored if it
                    // fails. If register throws IOException, nothing is stored and the next
                    // RegisterGCM asks again.
                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    private void sendRegistrationIdToBackend() {
		try {					
			//Envoi du token
			// Path segments are positional: operation 128, entity id, a run of empty segments,
			// then the registration ID and three zeros. The empty segments keep later values in
			// their slots.
			String WebServiceCommand=
					RDOWSUtils.WSGetUrl("UpdateAccountB")+"/"+
					"128"+"/"+
					CMSContentUtil.convertTextToHTML(fenmeniaProfil.getEntId())+"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					CMSContentUtil.convertTextToHTML(regid)+"/"+//RegistrationId
					"0/"+//userprofil
					"0/"+
					"0";
			
			RDOWSUtils.WSCall(WebServiceCommand);
		} catch (Exception e) {
			System.out.println(String.valueOf(e.getMessage()));
		}
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which is acceptable here on the background thread.
        editor.commit();
    }

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * A stored ID still valid for this app version is only re-sent to the backend. Otherwise a new
	 * one is requested.
	 */
	public void RegisterGCM() {
        gcm = GoogleCloudMessaging.getInstance(this);
        regid = getRegistrationId(context);
        if (regid == "") {
            registerInBackground();
        }else{
        	updateRegistration();
        }
	}
	
	private void updateRegistration() {
		Thread t = new Thread() {
			public void run() {
				DoUpdateRegistration();
			}
		};
		t.start(); // Start the thread
	}
	
	/**
	 * Sends the same request as sendRegistrationIdToBackend. The "Ok" value is read but changes
	 * nothing, and any failure is only printed.
	 */
	public void DoUpdateRegistration() {

		try {
			//Envoi du token
			String WebServiceCommand=
					RDOWSUtils.WSGetUrl("UpdateAccountB")+"/"+
					"128"+"/"+
					CMSContentUtil.convertTextToHTML(fenmeniaProfil.getEntId())+"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					"/"+
					CMSContentUtil.convertTextToHTML(regid)+"/"+//RegistrationId
					"0/"+//userprofil
					"0/"+
					"0";
			
			String response = RDOWSUtils.WSCall(WebServiceCommand);
			JSONObject jObject = new JSONObject(response);
			jObject.getJSONArray("result").getJSONObject(0).optString("Ok");
		} catch (Exception e) {
			System.out.println(String.valueOf(e.getMessage()));
		}		
	}
		
	
}
