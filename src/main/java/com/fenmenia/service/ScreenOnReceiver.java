/*
 * Reacts to system broadcasts and push messages to keep a list of ads up to date, download their
 * files, and show a fullscreen ad activity when the screen turns off outside a call. It also
 * forwards logged clicks and survey answers to a web service. onReceive is the hub: boot starts
 * MainService, screen and call state set static flags, battery and storage broadcasts set
 * LowBattery and NeedDiskCleaning, and each minute tick counts toward a randomized refresh. State
 * lives in static fields shared across receiver instances and worker threads. A list fetch posts
 * MSG_RCVFILESLIST to mHandler, which starts the file download; Downloading is held by only one of
 * these phases at a time.
 */
package com.fenmenia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.fenmenia.R;
import com.fenmenia.SondageActivity;
import com.fenmenia.util.ComaStringTokenizer;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.PubListHandler;
import com.fenmenia.util.RDOLogs;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenOnReceiver extends BroadcastReceiver {

	private static String TAG = "ServiceReceiver";
	private TelephonyManager tm;

	/**
	 * Set by the storage-low broadcast and cleared by the storage-ok broadcast.
	 */
	static boolean NeedDiskCleaning = false;
	/**
	 * Set by battery-low and cleared by battery-okay; while true, screen handling and the periodic
	 * refresh are skipped.
	 */
	static boolean LowBattery = false;
	/**
	 * Recomputed on every broadcast and on each refresh; every send and download returns early
	 * while it is false.
	 */
	static boolean NetworkOk = true;
	/**
	 * ANDed into NetworkOk, so false blocks all network work.
	 */
	static boolean NetEnabled = true; // does not manage this one
	/**
	 * Minute ticks since the last refresh; reset to 0 whenever a refresh fires.
	 */
	static int TimeTick = 0;

	/**
	 * AFN is the alert file name from the push message and FN its local path under the data
	 * directory; both are read by the alert download thread.
	 */
	static String AFN = "";
	static String FN = "";

	// public list
	static PubListHandler PubList = null;
	/**
	 * One flag covers both the list fetch and the file download; the list fetch clears it just
	 * before handing over to the file download.
	 */
	static boolean Downloading = false; // flag to avoid download to occur in in parallel

	/**
	 * Set when a screen event arrives during a call, so the next idle screen-on is not counted as
	 * a real screen-on.
	 */
	static boolean WasOnCall = false;

	// Activity to run when screen is off
	static Intent i = null;

	// main service to interract
	public MainService mainSrv;

	//flag for if the screen is on or off
	static boolean screenOn;

	//flag dialog is displayed
	static boolean showing = false;

	//flag if publist needs update
	public static boolean NeedPubUpdate = false;

	//flag alert download in progress
	static volatile boolean DownloadingAlert = false;

	/**
	 * Created lazily on the first broadcast; used to draw the random refresh threshold on each
	 * tick.
	 */
	private static Random rand = null;

	// starts the pub files download once the pub list is received
	static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handler() binds to the Looper of the thread that loads this class; only
			// MSG_RCVFILESLIST triggers work, and the other codes are ignored.
			switch (msg.what) {
			case MSG_RCVFILES:
				break;
			case MSG_RCVSEND:
				break;
			case MSG_RCVFILESLIST:
				DownloadPubsFiles();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message codes for mHandler; InternalDownloadPubs posts MSG_RCVFILESLIST.
	 */
	public static final int MSG_RCVSEND = 2;
	public static final int MSG_RCVFILES = 1;
	public static final int MSG_RCVFILESLIST = 3;
	/**
	 * Telephony identifiers, refreshed on every screen-off that happens while no call is active.
	 */
	static String imei;
	static String sim;
	static String cli;
	static String netcn;
	static String netop;
	static String netopname;
	static String simcn;
	static String simop;
	static String simopname;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (rand == null)
			rand = new Random();
		// Refreshed first so every branch below sees the current connectivity.
		NetworkOk = RDOUtils.isNetworkAvailable(context) && NetEnabled;
		RDOUtils.getExternalStorageDirectory(context);

		// if battery is low, stop working
		if (!LowBattery) {
			// On the first broadcast after process start, the list is created and, if nothing is
			// displayable yet, a fetch is started.
			if (PubList == null) {
				PubList = new PubListHandler();
				if (PubList.getActiveCount() == 0 && !Downloading) {
					DownloadPubs();
					SendWaitingClicks();
				}
			}

			// on start start my service
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
					|| intent.getAction().equals(
							"android.intent.action.ACTION_RECEIVE_BOOT_COMPLETED")) {
				// Boot broadcasts start MainService; the screen branches below do nothing for
				// these actions.
				Intent startServiceIntent = new Intent(context,
						MainService.class);
				context.startService(startServiceIntent);
			}

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOn = false;
				tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// During a ringing or active call no ad is shown; WasOnCall lets the screen-on
				// that follows the call be ignored.
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					screenOn = false;
					WasOnCall = true;
					return;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					screenOn = false;
					WasOnCall = true;
					return;
				case TelephonyManager.CALL_STATE_IDLE:
				default:
					// Identifiers are captured only when idle, overwriting the previous values.
					imei = tm.getDeviceId(); // uniq key
					sim = tm.getSimSerialNumber(); // sim key
					cli = tm.getLine1Number(); // numero sim
					netcn = tm.getNetworkCountryIso();
					netop = tm.getNetworkOperator();
					netopname = tm.getNetworkOperatorName();
					simcn = tm.getSimCountryIso();
					simop = tm.getSimOperator();
					simopname = tm.getSimOperatorName();

					try {
						// use activity for full control
						if (i == null) {
							i = new Intent(context, FullscreenActivity.class);
							// Set screen which will be opened in foreground
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						// do screen activitylock no pub displayed accoring to
						// pubslist
						if (PubList.getActiveCount() != 0)
							context.startActivity(i);

						// Screen-off is also used as a moment to flush logged clicks.
						SendWaitingClicks();

					} catch (Exception e) {
						RDOLogs.Error(TAG, "SCREEN OFF " + e.getMessage());
					}
					break;
				}
			}

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				try {
					tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_RINGING:
						screenOn = false;
						WasOnCall = true;
						return;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						screenOn = false;
						WasOnCall = true;
						return;
					case TelephonyManager.CALL_STATE_IDLE:
					default:
						// Worked case: a call starts and WasOnCall is set; the call ends and the
						// screen turns on, so the flag is cleared and screenOn stays false. Only
						// the following screen-on sets it true.
						if (WasOnCall) {
							WasOnCall = false;
							break;
						}
						screenOn = true;
						break;
					}
				} catch (Exception e) {
					RDOLogs.Error(TAG, "SCREEN ON " + e.getMessage());
				}
			}
		}

		// Disk full
		if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
			NeedDiskCleaning = true;
			RDOLogs.Warning(TAG, "LOWSTORAGE");
		}

		if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
			NeedDiskCleaning = false;
		}

		// LowBattery
		if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			LowBattery = true;
			RDOLogs.Warning(TAG, "LOWBATTERY");
		}

		if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
			LowBattery = false;
		}

		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			// ACTION_TIME_TICK arrives once a minute, so TimeTick counts minutes.
			TimeTick++;

			// manage publist & pubfiles
			try {
				// Created here too, since the tick path runs even when LowBattery skipped the
				// block above.
				if (PubList == null) 
					PubList = new PubListHandler();

				// on ne reserve le download au cas ou que si aucune pub n'est active
				if (PubList.getActiveCount() == 0 && !Downloading) {
					// Fetching is retried on every tick while no ad is active, regardless of the
					// random threshold and of LowBattery.
					DownloadPubs();
					SendWaitingClicks();
				}

				// The threshold is drawn again on each tick, between 5 and 124. Example: with
				// TimeTick at 30 it fires when nextInt returns 0 to 24, which is 25 of 120 draws;
				// past 124 it always fires. NeedPubUpdate, set by a pubs push, forces it.
				if (!LowBattery && (TimeTick > (5 + rand.nextInt(120))	|| NeedPubUpdate) && PubList != null) {
					// Counter and flag are reset before the call check, so a refresh skipped
					// because of a call waits for a new threshold.
					TimeTick = 0;
					NeedPubUpdate = false;
					NetworkOk = RDOUtils.isNetworkAvailable(context) && NetEnabled	? true : false;

					tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_RINGING:
						return;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						return;
					case TelephonyManager.CALL_STATE_IDLE:
					default:
						// Clicks and survey answers are sent before the list fetch, since both
						// senders return early once Downloading is set.
						SendWaitingClicks();
						SendSondageResult();
						if (!Downloading)
							DownloadPubs();
						break;
					}
				}

			} catch (Exception e) {
				RDOLogs.Error(TAG, "TICK " + e.getMessage());
			}
		}

		
		////////////////////////
		// MANAGE ON GCM REQUEST
		///////////////////////
		
		if (intent.getAction().equals(
				"com.google.android.c2dm.intent.REGISTRATION"))
			DoOnPushRegistration(context, intent);

		// Push messages carry msgtype, title and message extras, which DoOnMessageReceived reads.
		if (intent.getAction().equals(
				"com.google.android.c2dm.intent.RECEIVE"))
			DoOnMessageReceived(context, intent);

	}

	private void DoOnPushRegistration(Context context, Intent intent) {
		// Extras are checked in the order error, unregistered, registration_id; only the first one
		// present is handled.
		String error = intent.getStringExtra("error");
		String Unregistration = intent.getStringExtra("unregistered");
		String RegistrationID = intent.getStringExtra("registration_id");

		if (error != null) {
			DoOnError(context, error);
		} else if (Unregistration != null) {
			DoOnUnregistration(context);
		} else if (RegistrationID != null) {
			DoOnRegistration(context, RegistrationID);
		}
	}

	private void DoOnError(Context context, String error) {
	}

	private void DoOnRegistration(Context context, String RegistrationID) {
	}

	private void DoOnUnregistration(Context context) {
	}

	private void DoOnMessageReceived(Context context, Intent intent) {
		String msgtype = intent.getStringExtra("msgtype");
		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");

		// Push notif basique
		if (msgtype.equalsIgnoreCase("notification")) {
			// Plain notifications and surveys both use id 1, so each replaces whatever the other
			// last posted.
			int icon = R.drawable.logobuxee;

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// The old constructor is used only to take its timestamp for setWhen; the builder
			// result then replaces it.
			Notification notification = new Notification(icon, message, System
					.currentTimeMillis());
			notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(notification.when)
					.setContentTitle(title).setContentText(message).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_SHOW_LIGHTS;
			notification.ledOnMS = 500;
			notification.ledOffMS = 500;
			notification.ledARGB = R.color.blue_fenmenia;

			// show the notification
			mNotificationManager.notify(1, notification);
		} else if (msgtype.equalsIgnoreCase("sondage")) {
			int icon = R.drawable.logobuxee;

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(icon, message, System
					.currentTimeMillis());
			// intent opening the survey when the notification is clicked
			Intent Sondageintent = new Intent(context.getApplicationContext(),
					SondageActivity.class);
			// SondageActivity receives the survey id, the question from main, the answers list and
			// the message type.
			Sondageintent.putExtra("msgid", intent.getStringExtra("msgid"));
			Sondageintent.putExtra("title", intent.getStringExtra("main"));
			Sondageintent.putExtra("list", intent.getStringExtra("answers"));
			Sondageintent.putExtra("msgtype", msgtype);

			// FLAG_UPDATE_CURRENT with request code 0 makes a newer survey's extras replace those
			// of a pending one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					Sondageintent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(notification.when)
					.setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_SHOW_LIGHTS;

			// show the notification
			mNotificationManager.notify(1, notification);

		}

		// si alerte
		if (msgtype.equalsIgnoreCase("alerte")) {
			int icon = R.drawable.logobuxee;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, System.currentTimeMillis());
			// The file name from the push extras names both the remote file under pubs/ and the
			// local file.
			AFN = intent.getStringExtra("filename");
			
			// AFFICHAGE IMMEDIAT AFFICHAGE IMMEDIAT 
			Intent It = new Intent(context,	FullscreenAlertActivity.class);
			// The activity is started before the file is fetched, and gets the same file name as
			// an extra.
			It.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			It.putExtra("title", intent.getStringExtra("title"));
			It.putExtra("filename", AFN);
			context.startActivity(It);

			// récupération de l'alerte en mode bloquant mais depuis un thread
			FN = RDOUtils.getDataDirectory() + AFN;
			// A name that resolves outside the data directory skips the download, but the
			// notification is still posted.
			if (isInsideDirectory(RDOUtils.getDataDirectory(), FN)) {
				GetAlert();
				// Returns once InternalGetAlert has cleared DownloadingAlert, or at once if
				// GetAlert did not start a download.
				while (DownloadingAlert) { ; }
			}
			

			Intent NotifIntent = new Intent(context.getApplicationContext(),
					FullscreenAlertActivity.class);
			NotifIntent.putExtra("title", intent.getStringExtra("title"));
			NotifIntent.putExtra("filename", AFN);				

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					NotifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(notification.when)
					.setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
			// Alerts use id 2, so they never replace survey or plain notifications; DEFAULT_ALL
			// adds the default sound, vibration and lights.
			notification.flags |= Notification.FLAG_HIGH_PRIORITY | Notification.FLAG_INSISTENT
					| Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = Notification.DEFAULT_ALL;
			
			notification.ledOnMS = 500;
			notification.ledOffMS = 500;
			notification.ledARGB = R.color.blue_fenmenia;
			
			mNotificationManager.notify(2, notification);
		}

		// si pub à recharger
		if (msgtype.equalsIgnoreCase("pubs")) {
			// Picked up by the next minute tick, which then refreshes without waiting for the
			// threshold.
			NeedPubUpdate = true;
		}

	}

	
	// checks that a file path resolves inside the given base directory
	private static boolean isInsideDirectory(String base, String path) {
		try {
			// Canonical paths resolve .. segments and symlinks. The separator is appended so that
			// base /data/app does not accept /data/app2/f. Example: base /data/app and path
			// /data/app/../x give /data/x, which is rejected. An IOException counts as outside.
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			if (!b.endsWith(File.separator))
				b = b + File.separator;
			return p.startsWith(b);
		} catch (IOException e) {
			return false;
		}
	}

	// Alerte asynchrone
	
	public void GetAlert() {
		// Checking and then setting the flag keeps a second alert from starting another download
		// while one is running.
		if (!NetworkOk || DownloadingAlert)
			return;

		DownloadingAlert = true;

		// download asynchrone de l'alerte
		new Thread() {
			@Override
			public void run() {
				InternalGetAlert();
			}
		}.start();
	}
	
	public void InternalGetAlert() {
		try {
			FileUtil.DownloadHTTPFile("pubs/", AFN, FN);
		} catch (Exception e) {
			RDOLogs.Error(TAG, "SEND " + e.getMessage());
		}
		// Cleared even when the download throws, so the waiting receiver is released.
		DownloadingAlert = false;
	}
		
	
	
	
	
	public void SendSondageResult() {
		// Skipped while an ad download is running or when sondlog.txt has no entries.
		if (!NetworkOk || Downloading)
			return;
		int Nb = RDOUtils.CountFromFile(RDOUtils.getDataDirectory()	+ "sondlog.txt");
		if (Nb <= 0)
			return;

		// envoi asynchrone des resultats de sondage
		new Thread() {
			@Override
			public void run() {
				InternalSendSondageResult();
			}
		}.start();
	}

	/**
	 * Synchronized on this receiver instance, so two sends from it never read the log at the same
	 * time.
	 */
	public synchronized void InternalSendSondageResult() {
		ComaStringTokenizer Data = null;
		String OrgUrl = null;

		try {
			int Cnt = 0;
			// The whole log is read and deleted up front; entries the server does not confirm are
			// written back.
			Data = new ComaStringTokenizer(RDOUtils.ReadFromFile(RDOUtils.getDataDirectory() + "sondlog.txt"), "\n");
			// remove file
			RDOUtils.DeleteFile(RDOUtils.getDataDirectory() + "sondlog.txt");

			String baseurl = RDOWSUtils.WSGetUrl("AddSondageTicket") + "/";

			String url = Data.nextToken();
			while (url != null) {
				Cnt++;

				// Separators and query characters become underscores, so each line is one path
				// segment after the base URL. Because OrgUrl keeps this form, re-sending a
				// written-back line gives the same URL.
				url = url.replace(' ', '_').replace('/', '_').replace('\\', '_').replace('?', '_').replace('=', '_')
						.replace('&', '_').replace('%', '_').replace('#', '_');

				// on met l'url de coté
				OrgUrl = url;
				url = baseurl + url;

				// limitation des envois par session
				if (Cnt < 10) {

					String response = RDOWSUtils.WSCall(url);
					JSONObject result = new JSONObject(response);

					// An Ok value of 1 confirms the entry, and the returned Ticks and MinTicks are
					// stored in RDOWSUtils; any other answer writes the entry back.
					if (result.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
						RDOWSUtils.Ticks = result.getJSONArray("result").getJSONObject(0).optString("Ticks");
						RDOWSUtils.MinTicks = result.getJSONArray("result").getJSONObject(0).optString("MinTicks");
					} else {
						RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "sondlog.txt", OrgUrl);
					}
				} else
					RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "sondlog.txt", OrgUrl);

				url = Data.nextToken();
			}
		} catch (Exception e) {
			// On an exception, the entry in progress and all remaining ones are written back; if
			// it happens before the first entry, OrgUrl is null and nothing is written.
			RDOLogs.Error(TAG, "SEND " + e.getMessage());
			// the result that failed and those not sent yet go back to the file
			for (String url = OrgUrl; url != null; url = Data.nextToken())
				RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "sondlog.txt", url);
		}
	}

	public void SendWaitingClicks() {
		// Same guards as SendSondageResult, applied to publog.txt.
		if (!NetworkOk || Downloading)
			return;

		int Nb = RDOUtils.CountFromFile(RDOUtils.getDataDirectory() + "publog.txt");
		if (Nb <= 0)
			return;

		// envoi asynchrone des clicks en attente
		new Thread() {
			@Override
			public void run() {
				InternalSendWaitingClicks();
			}
		}.start();
	}

	// envoi des clicks en attente
	public synchronized void InternalSendWaitingClicks() {
		ComaStringTokenizer Data = null;
		String OrgUrl = null;

		try {
			int Cnt = 0;
			// Same flow as InternalSendSondageResult, with publog.txt and AddPubsTicket: read and
			// delete the log, send at most 9 entries, and write the rest and any rejected ones
			// back.
			Data = new ComaStringTokenizer(RDOUtils.ReadFromFile(RDOUtils.getDataDirectory()	+ "publog.txt"), "\n");
			// remove file
			RDOUtils.DeleteFile(RDOUtils.getDataDirectory() + "publog.txt");

			String baseurl = RDOWSUtils.WSGetUrl("AddPubsTicket") + "/";

			String url = Data.nextToken();
			while (url != null) {
				Cnt++;
				url = url.replace(' ', '_').replace('/', '_').replace('\\', '_').replace('?', '_').replace('=', '_')
						.replace('&', '_').replace('%', '_').replace('#', '_');

				// on met l'url de coté
				OrgUrl = url;
				url = baseurl + url;

				// limitation des envois par session
				if (Cnt < 10) {

					String response = RDOWSUtils.WSCall(url);
					JSONObject result = new JSONObject(response);

					if (result.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
						RDOWSUtils.Ticks = result.getJSONArray("result").getJSONObject(0).optString("Ticks");
						RDOWSUtils.MinTicks = result.getJSONArray("result").getJSONObject(0).optString("MinTicks");
					} else
						RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "publog.txt", OrgUrl);
				} else
					RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "publog.txt", OrgUrl);

				url = Data.nextToken();
			}
		} catch (Exception e) {
			// The click in progress and all unread ones go back to publog.txt; with OrgUrl still
			// null nothing is written.
			RDOLogs.Error(TAG, "SEND " + e.getMessage());
			// the click that failed and those not sent yet go back to the log
			for (String url = OrgUrl; url != null; url = Data.nextToken())
				RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "publog.txt", url);
		}
	}

	// MUST BE AN ASYNC CALL
	// attention il downloade le files .....si besoin !
	protected static void DownloadPubsFiles() {
		// no download required < service is called often
		if (!NetworkOk || PubList == null || Downloading)
			return;

		// Set before the thread starts, so another call from the handler or a tick returns early.
		Downloading = true;

		// Do this in asynchroneous mode but repond as soon as I get something
		new Thread() {
			@Override
			public void run() {
				InternalDownloadPubsFiles();
			}
		}.start();
	}

	// internal download
	public static void InternalDownloadPubsFiles() {
		try {
			// download files for all pubs
			for (int i = 0; i < PubList.getCount(); i++) {
				// This local FN shadows the static alert path, so alert and pub downloads do not
				// share it.
				String FN = RDOUtils.getDataDirectory() + PubList.getFileName(i);
				// File names from the list that resolve outside the data directory are skipped.
				if (!isInsideDirectory(RDOUtils.getDataDirectory(), FN))
					continue;
				// Files already present are not fetched again.
				if (!FileUtil.FileExists(FN))
					FileUtil.DownloadHTTPFile("pubs/", PubList.getFileName(i), FN);

				// mark file as already in there to manage points
				if (FileUtil.FileExists(FN)) {
					// special case
					if (PubList.getItem(i).getAction() == 86002) {
						// For action 86002, the pub becomes active only when the file named by its
						// link is also present in the public download directory.
						String Lnk = RDOUtils.getPublicDownloadDirectory() + PubList.getItem(i).getLink();
						if (isInsideDirectory(RDOUtils.getPublicDownloadDirectory(), Lnk)) {
							if (!FileUtil.FileExists(Lnk)) {
								FileUtil.DownloadHTTPFile("pubs/", PubList.getItem(i).getLink(), Lnk);
							}
							// when downloaded mark as displayable
							if (FileUtil.FileExists(Lnk)) {
								// The list is saved after each activation, so a pub becomes
								// displayable as soon as its files arrive rather than after the
								// whole loop.
								PubList.getItem(i).setActive(1);
								// I have to do that otherwise I wait for all pub
								// files
								PubList.SaveToFile("publist.dat");
							}
						}
					} else {
						PubList.getItem(i).setActive(1);
						// I have to do that otherwise I wait for all pub files
						PubList.SaveToFile("publist.dat");
					}
				}
			}

		} catch (Exception e) {
			RDOLogs.Error(TAG, "DN FILES " + e.getMessage());
		}
		// Cleared after the loop even on failure, so the next tick or list fetch can run again.
		Downloading = false;
	}

	// MUST BE AN ASYNC CALL
	protected void DownloadPubs() {
		// no download required < service is called often
		if (!NetworkOk || PubList == null || Downloading)
			return;

		Downloading = true;

		// Do this in asynchroneous mode but repond as soon as I get something
		new Thread() {
			public void run() {
				InternalDownloadPubs();
			}

		}.start();
	}

	public void InternalDownloadPubs() {
		try {
			// In the response, result[0] holds Ok, Ticks, MinTicks and List.
			String url = RDOWSUtils.WSGetUrl("GetPubsListB") + "/";
			String response = RDOWSUtils.WSCall(url);
			JSONObject result = new JSONObject(response);

			if (result.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
				RDOWSUtils.Ticks = result.getJSONArray("result").getJSONObject(0).optString("Ticks");
				RDOWSUtils.MinTicks = result.getJSONArray("result").getJSONObject(0).optString("MinTicks");

				JSONArray list = new JSONArray(result.getJSONArray("result").getJSONObject(0).getJSONArray("List").toString());

				int nbPubs = list.length();
				// The received list is applied only when it is non-empty; an empty list leaves the
				// stored one untouched.
				if (nbPubs > 0) {
					// since the list can b modified
					PubList.SetInVisible();

					for (int i = 0; i < nbPubs; i++) {
						// A missing numeric field gives an empty string, which Integer.parseInt
						// rejects, sending the fetch to the catch.
						PubList.AddItem(list.getJSONObject(i).optString("PubName"),
								Integer.parseInt(list.getJSONObject(i).optString("Action")),
								Integer.parseInt(list.getJSONObject(i).optString("Delay")),
								0,
								list.getJSONObject(i).optString("Link"),
								Integer.parseInt(list.getJSONObject(i).optString("Id")),
								Integer.parseInt(list.getJSONObject(i).optString("Priority")),
								RDOUtils.yyyymmddhhnnssToDate(list.getJSONObject(i).optString("BeginDate")),
								RDOUtils.yyyymmddhhnnssToDate(list.getJSONObject(i).optString("EndDate")));
					}
					// Saved once, after all entries are added.
					PubList.SaveToFile("publist.dat");
				}
				// Downloading is cleared before the message is sent, so DownloadPubsFiles, run
				// from mHandler, passes its guard and takes the flag. The message is sent even for
				// an empty list, so the files of existing pubs are still checked.
				Message msg = mHandler.obtainMessage(MSG_RCVFILESLIST);
				Downloading = false;
				mHandler.sendMessage(msg);
				return; // the files download now owns the flag
			} else {
				RDOLogs.Error(TAG, "DN PUBS Erreur JSON KO");				
			}
		} catch (Exception e) {
			RDOLogs.Error(TAG, "DN PUBS " + e.getMessage());
		}
		// Reached only on a KO answer or an exception.
		Downloading = false;
	}
}
