/*
 * Shows the user's friends as a list, filled in two steps. BuildMenu opens a progress dialog and
 * starts a thread that calls the GetFriendsList web service. The thread flattens the returned
 * Friends array into the shared static mData string, seven delimited fields per friend, then sends
 * MSG_INFO to mHandler, which calls buildFriendsList to turn mData into rows. A failure reported
 * by the service or thrown during the call is sent as MSG_ERROR, and its text is shown in a toast.
 * Clicking any row opens a colour legend dialog.
 */
package com.fenmenia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.util.ComaStringTokenizer;
import com.fenmenia.util.ConvertUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.RDOLogs;
import com.fenmenia.util.RDOWSUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsListActivity extends BaseClientActivity {
	public static final int MSG_INFO = 10;
	public static final int MSG_ERROR = 20;
	protected ProgressDialog mProgressDialog;

	private final MyHandler mHandler = new MyHandler(this);

	private static String TAG = FriendsListActivity.class.getSimpleName();
	/**
	 * Written by the worker thread and read by buildFriendsList; it holds groups of seven fields
	 * per friend: start date, end date, level, first name, last name, status, friend id.
	 */
	private static String mData = "";
	/**
	 * Set to the most recently created instance; the handler uses it for its error toast.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title.setText(getString("FriendsListActivity.Title", "Mes Amis"));
		context = this;
	}

	public void DoOnClick(int Position) {
		super.DoOnClick(Position);
		showLegendDialog();
	}

	public void BuildMenu() {
		super.BuildMenu();
		getFriendList();
	}

	/**
	 * Reads characters 0-3 as the year, 4-5 as the month and 6-7 as the day, and returns them as
	 * day/month/year joined by slashes. A blank string gives an empty string, and a non-blank
	 * string shorter than eight characters throws StringIndexOutOfBoundsException.
	 */
	private static String decodeDate(String laDate) {
		return laDate.trim().equalsIgnoreCase("") ? "" : laDate.substring(6, 8) + "/" + laDate.substring(4, 6) + "/" + laDate.substring(0, 4);
	}

	public void buildFriendsList() {
		String Friend;
		String Level;


		ComaStringTokenizer data = new ComaStringTokenizer(mData, RDOWSUtils.getWS_RequestTypesDelimiter());

		// The list is cleared so a rebuild replaces the earlier rows rather than appending to
		// them.
		menuListItemList.clear();

		// Two summary rows with status 1 always come first, using the profile's friend counts
		// rather than the downloaded list.
		MenuListItem ITM1 = new MenuListItem(getString("FriendsListActivity.SignedFirends", "Nombre d'amis inscrits"), R.drawable.i_amis, 0, "" + fenmeniaApplication.fenmeniaProfil.getFriends());
		ITM1.setStatus(1);
		menuListItemList.add(ITM1);

		ITM1 = new MenuListItem(getString("FriendsListActivity.ActiveFriends", "Nombre d'amis actifs"), R.drawable.i_amis, 0, "" + fenmeniaApplication.fenmeniaProfil.getActiveFriends());
		ITM1.setStatus(1);
		menuListItemList.add(ITM1);

		// Each pass takes exactly seven tokens, in the order doGetFriendList writes them. A field
		// count that is not a multiple of seven would shift every later field.
		while (data.hasMoreTokens()) {
			String StartDate = decodeDate(data.nextToken().trim());

			// EndDate, not used
			data.nextToken().trim();
			Level = data.nextToken().trim();
			String FirstName = data.nextToken().trim();
			String LastName = data.nextToken().trim();
			String Status = data.nextToken().trim();

			// FriendId, not used
			data.nextToken().trim();
			Date Now = new Date();

			try {

				Date Start = ConvertUtil.stringToDate(StartDate);

				Friend = FirstName + " " + LastName;
				ITM1 = new MenuListItem(Friend.trim(), R.drawable.i_photovide, Level, getString("FriendsListActivity.Since", "Depuis le") + " " + DateFormat.format(getString("FriendsListActivity.DateFormat", "dd MMMM yyyy"), Start));


				// Month and year are compared. Status 5023 is shown as 5015 only in this branch.
				if (Start.getYear() == Now.getYear() && Start.getMonth() >= Now.getMonth()) {
					// L'amitié à commencé ce mois -ci
					if (ConvertUtil.SafeStrToInt(Status) == 5023)
						ITM1.setStatus(5015);
					else
						ITM1.setStatus(ConvertUtil.SafeStrToInt(Status));
				} else {
					// L'amitié à commencé avant ce mois
					ITM1.setStatus(ConvertUtil.SafeStrToInt(Status));
				}

			} catch (Exception e) {
				// Any exception while parsing the date or building the row still adds a row for
				// the friend: the level is prefixed with "L", the error text replaces the date,
				// and the status is 5001.
				RDOLogs.Error(TAG, "buildlist " + e.getMessage());
				Friend = FirstName + " " + LastName;
				ITM1 = new MenuListItem(Friend.trim(), R.drawable.i_photovide, "L" + Level, "Erreur " + e.getMessage());
				ITM1.setStatus(5001);
			}

			menuListItemList.add(ITM1);
		}

		// A new adapter is built on each rebuild; setLine2 enables the second text line that holds
		// the "since" date.
		menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu_2, menuListItemList, screenDensity);
		menuListAdaptater.setLine2(true);

		lv.setAdapter(menuListAdaptater);

	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a closed activity
	 * alive. A message that arrives after the activity is collected does nothing.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<FriendsListActivity> mActivity;

		public MyHandler(FriendsListActivity activity) {
			mActivity = new WeakReference<FriendsListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FriendsListActivity activity = mActivity.get();
			if (activity != null) {

				switch (msg.what) {
					case MSG_INFO:
						activity.buildFriendsList();
						break;
					case MSG_ERROR:
						Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		}
	}

	private void getFriendList() {
		// The dialog is indeterminate. The worker thread dismisses it after doGetFriendList
		// returns, which happens on success and on failure because that method catches every
		// Exception.
		mProgressDialog = ProgressDialog.show(this, getString("FriendsListActivity.APIRequestTitle", "Interrogation en cours"), getString("FriendsListActivity.APIRequestMsg", "Vérification du compte..."), true);

		new Thread() {
			public void run() {

				doGetFriendList();

				mProgressDialog.dismiss();
			}
		}.start();
	}

	public void doGetFriendList() {

		String MsgData = "";
		// Reset before the call so a failed request leaves no rows from an earlier load.
		mData = "";
		try {

			String url;

			url = RDOWSUtils.WSGetUrl("GetFriendsList") + "/" + "3" + "/" + "1" + "/";

			String response = RDOWSUtils.WSCall(url);

			JSONObject jsonResult = new JSONObject(response);

			// Récupération du résultat
			if (jsonResult.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
				// il faut traiter le tableau

				JSONArray jsonarray = new JSONArray(jsonResult.getJSONArray("result").getJSONObject(0).getJSONArray("Friends").toString());
				int nbItems = jsonarray.length();

				for (int i = 0; i < nbItems; i++) {

					// The delimiter goes between friends as well as between fields, so mData is
					// one flat token stream. optString turns a missing field into an empty token,
					// which keeps the count at seven.
					if (mData.length() > 0) {
						mData = mData + RDOWSUtils.getWS_RequestTypesDelimiter();
					}
					mData = mData + jsonarray.getJSONObject(i).optString("StartDate") + RDOWSUtils.getWS_RequestTypesDelimiter() + jsonarray.getJSONObject(i).optString("EndDate") + RDOWSUtils.getWS_RequestTypesDelimiter() + jsonarray.getJSONObject(i).optString("Level") + RDOWSUtils.getWS_RequestTypesDelimiter()
							+ jsonarray.getJSONObject(i).optString("FirstName") + RDOWSUtils.getWS_RequestTypesDelimiter() + jsonarray.getJSONObject(i).optString("LastName") + RDOWSUtils.getWS_RequestTypesDelimiter() + jsonarray.getJSONObject(i).optString("Status") + RDOWSUtils.getWS_RequestTypesDelimiter()
							+ jsonarray.getJSONObject(i).optString("FriendId");
				}

				// MsgData is still empty here; the handler ignores obj for MSG_INFO and reads
				// mData instead.
				Message msg = mHandler.obtainMessage(MSG_INFO, MsgData);
				mHandler.sendMessage(msg);

			} else {
				MsgData = jsonResult.getJSONArray("result").getJSONObject(0).optString("ResultError");
				Message msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			MsgData = "Erreur : " + e.getMessage();
			Message msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Builds a borderless, cancellable dialog from activity_friendlist_legend. It pairs three
	 * captions (tv3-tv5) with the green, pale green and red swatches set on lbl3-lbl5.
	 */
	public void showLegendDialog() {

		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// layout
		dialog.setContentView(R.layout.activity_friendlist_legend);
		dialog.setCancelable(true);
		// set the custom dialog components - texts and colours

		TextView Title = (TextView) dialog.findViewById(R.id.Title);

		Title.setText(getString("FriendListActivity.LegendTitle", "Légende"));

		TextView tv = (TextView) dialog.findViewById(R.id.tv3);
		tv.setText(getString("FriendListActivity.LegendRang1", "Vos amis actifs"));
		tv = (TextView) dialog.findViewById(R.id.tv4);
		tv.setText(getString("FriendListActivity.LegendRang2", "Vos amis actifs le mois prochain"));
		tv = (TextView) dialog.findViewById(R.id.tv5);
		tv.setText(getString("FriendListActivity.LegendRang3", "Vos amis inactifs"));

		tv = (TextView) dialog.findViewById(R.id.lbl3);
		tv.setBackgroundColor(Color.rgb(147, 255, 147));
		tv = (TextView) dialog.findViewById(R.id.lbl4);
		tv.setBackgroundColor(Color.rgb(221, 255, 221));
		tv = (TextView) dialog.findViewById(R.id.lbl5);
		tv.setBackgroundColor(Color.rgb(255, 147, 147));

		dialog.show();
	}
}
