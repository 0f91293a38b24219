/*
 * Lists ways to invite friends and starts the one chosen by list position. DoOnClick's cases
 * follow the order of the six rows BuildMenu appends: Facebook, Twitter, LinkedIn, email, SMS and
 * other apps. Twitter and LinkedIn first look for an installed client by package prefix through
 * startShareClient and findShareClient, and fall back to SocialNetworkShareActivity with a
 * provider extra. Email and the other-apps chooser attach the share image from the data directory,
 * fetching it from the "VISUELS/" folder when it is not there yet. SMS opens a messaging screen
 * with the invitation text as its body.
 */
package com.fenmenia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.fenmenia.util.BitmapUtil;
import com.fenmenia.util.ConfigurationUtil;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.PhoneUtil;
import com.fenmenia.util.RDOUtils;

import java.util.ArrayList;
import java.util.List;

public class ParrainActivity extends BaseClientActivity{
	public Context context;
	public static  int pos=0;
	public AlertDialog     alert;
	public BroadcastReceiver sendBroadcastReceiver;
	public BroadcastReceiver deliveryBroadcastReciever;
	String SENT = "SMS_SENT";
	String DELIVERED = "SMS_DELIVERED";
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Title.setText(getString("ParrainActivity.Title","Inviter des Amis"));	
	}
	
	@Override
	public void DoOnClick(int Position) {
		// The inherited handler runs first, then the position picks the invitation channel.
		super.DoOnClick(Position);
		switch (Position){
		case 0:
			Intent myIntent = new Intent(this, FaceBookActivity.class);
			startActivity(myIntent);
			break;
			
		case 1:
			// startShareClient returns false only when no matching client is installed, and only
			// then does the in-app share screen open for that provider.
			if (!startShareClient(SocialNetworkShareActivity.PROVIDER_TWITTER , fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtTwitter) ))
			{
				Intent myIntent2 = new Intent(this, SocialNetworkShareActivity.class);
				myIntent2.putExtra("provider", SocialNetworkShareActivity.PROVIDER_TWITTER );
				startActivity(myIntent2);
			}
			break;
		case 2:
			if (!startShareClient(SocialNetworkShareActivity.PROVIDER_LINKEDIN , fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtLinkedin) ))
			{
				Intent myIntent2 = new Intent(this, SocialNetworkShareActivity.class);
				myIntent2.putExtra("provider", SocialNetworkShareActivity.PROVIDER_LINKEDIN );
				startActivity(myIntent2);
			}
			break;
		case 3:
			// Without a mail client the method shows a toast and builds no intent.
			if(!PhoneUtil.isMailClientPresent(getBaseContext())){
				Toast.makeText(getBaseContext(),
						getString("ParrainActivity.ErrorMail","Attention : Aucun client mail n'est installé. !"),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				String fullPathToImage = RDOUtils.getDataDirectory() + BitmapUtil.getShareImage(this);
				if(!FileUtil.FileExists(fullPathToImage) )FileUtil.DownloadHTTPFile("VISUELS/", BitmapUtil.getShareImage(this), fullPathToImage);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, fenmeniaApplication.getMailObject());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.mbtMail));
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + fullPathToImage));
				try {
				    // If no activity can take the chooser, the same mail-missing toast as above is
				    // shown.
				    startActivity(Intent.createChooser(emailIntent, getString("ParrainActivity.SendMailTitle","Envoi du mail") ));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getBaseContext(),
							getString("ParrainActivity.ErrorMail","Attention : Aucun client mail n'est installé. !"),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 4:
			// Without a ready SIM card only a toast is shown.
			if(!PhoneUtil.isSIMCardReady(getBaseContext())){
				Toast.makeText(getBaseContext(),
						getString("ParrainActivity.ErrorSMS","Attention : Carte SIM non prête !"),
						Toast.LENGTH_SHORT).show();
			}else{
				Intent intentt = new Intent( Intent.ACTION_VIEW);
				intentt.setData(Uri.parse( "sms:"));
				intentt.setType( "vnd.android-dir/mms-sms");
				intentt.putExtra( Intent.EXTRA_TEXT , "");
				// The invitation text travels in the "sms_body" extra, and the chooser starts with
				// request code 0.
				intentt.putExtra( "sms_body", fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtSMS) );
				startActivityForResult(Intent.createChooser(intentt, ""), 0);
			}
			break;
		case 5:
			// The last row opens a chooser over every text share target except Twitter and
			// Facebook.
			findShareClientExpurged3();
			break;
		}
	}

	private void findShareClientExpurged3() {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.mbtMail));

		List<ResolveInfo> mailApps = getPackageManager().queryIntentActivities(intent, 0);
		Intent targetedShareIntent=null;
		
		// Share targets other than Twitter and Facebook
		for(ResolveInfo app:mailApps) {
			final String packageName=app.activityInfo.packageName;
			// The exclusion matches anywhere in the package name, so "com.twitter.android" and
			// "com.facebook.katana" are both dropped.
			if(packageName!=null && !packageName.contains("twitter") && !packageName.contains("facebook")) {
				targetedShareIntent=new Intent(android.content.Intent.ACTION_SEND);
				targetedShareIntent.setType("text/*");
				targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fenmeniaApplication.getMailObject());
				targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.mbtMail));
				// getPubFenmeniaFileName runs again for each qualifying app, checking whether the
				// file exists each time.
				targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + getPubFenmeniaFileName()));
				targetedShareIntent.putExtra(Intent.EXTRA_TITLE, fenmeniaApplication.getMailObject());
				targetedShareIntent.setPackage(packageName);
				targetedShareIntents.add(targetedShareIntent);
			}
		}
		// The first qualifying intent becomes the chooser target and the rest go in as initial
		// intents, so each app appears once. With no qualifying app nothing opens.
		if (targetedShareIntents.isEmpty()) return;
		Intent chooserIntent=Intent.createChooser(targetedShareIntents.remove(0), getString("ParrainActivity.ShareTitle","Partager"));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
		startActivity(chooserIntent);
	}
	
	// Returns a send intent bound to the first installed package matching one of the given prefixes, in order
	private Intent findShareClient(String[] apps) {
		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/*");
		PackageManager pm=getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that can be started through an implicit intent.
		List<ResolveInfo> activityList=pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Prefixes are tried in array order, so the array's order sets the preference, not the
		// order of activityList. For example, with both com.twidroid and com.twitter.android
		// installed, com.twitter.android is chosen.
		for(int i=0;i<apps.length;++i) {
			for(ResolveInfo app:activityList) {
				String packageName=app.activityInfo.packageName;
				if(packageName!=null && packageName.startsWith(apps[i])) {
					intent.setPackage(packageName);
					return intent;
				}
			}
		}
		// Null also results from an empty prefix array or an empty activity list.
		return null;
	}

	private boolean startShareClient(int provider,String Text){
		// Stays true once a chooser has been started, even if the user then cancels it.
		boolean result = true;
		// Each array lists package prefixes in order of preference.
		String[] twitterApps = {
        	"com.twitter.android", 
        	"com.twidroid",
        	"com.handmark.tweetcaster",
        	"com.thedeck.android"
        };
		
		String[] LinkedinApps = {
		       	"com.linkedin.android"
		       };
		
		String[] faceBookApps = {
		       	"com.facebook.katana"
		       };
		
		Intent intent=null;
		
		// A provider other than these three leaves intent null, so the method returns false.
		switch (provider){
			case SocialNetworkShareActivity.PROVIDER_TWITTER : 
				intent=findShareClient(twitterApps);				
				break;
			case SocialNetworkShareActivity.PROVIDER_LINKEDIN : 
				intent=findShareClient(LinkedinApps);				
				break;
			case SocialNetworkShareActivity.PROVIDER_FACEBOOK : 
				intent=findShareClient(faceBookApps);				
				break;
		}
		if(intent!=null) {
			// Text is the provider-specific invitation message passed by DoOnClick.
			intent.putExtra(android.content.Intent.EXTRA_TEXT, Text);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + getPubFenmeniaFileName()));
			intent.putExtra(Intent.EXTRA_TITLE, fenmeniaApplication.getMailObject());
			// The image path comes from getPubFenmeniaFileName, which may download the file before
			// the chooser opens.
			startActivity(Intent.createChooser(intent, getString("ParrainActivity.ShareTitle","Partager")));
		}
		else
		{
			result = false;
		}
		return result;
	}

	private String getPubFenmeniaFileName() {
		// The path is returned whether or not a download happened, since DownloadHTTPFile's return
		// value is not read.
		String fullPathToImage = RDOUtils.getDataDirectory() + BitmapUtil.getShareImage(this);
		if(!FileUtil.FileExists(fullPathToImage) )FileUtil.DownloadHTTPFile("VISUELS/", BitmapUtil.getShareImage(this), fullPathToImage);
		return fullPathToImage;
	}
	
	public Bitmap getBitmap(String folder,String filename){
		// Delegates to BitmapUtil with this screen's context, resources and progress dialog field.
		return BitmapUtil.getBitmap(getBaseContext(),mProgressDialog,getResources(),folder,filename);
	}
	
	@Override
	public void BuildMenu() {
		super.BuildMenu();
		// Rows are appended after whatever super.BuildMenu puts in the list, and their order must
		// match DoOnClick's cases.
		MenuListItem  menuListItem2= new MenuListItem(getString("ParrainActivity.MenuListItem2","Invitation sur facebook"),R.drawable.facebook,"");
		menuListItemList.add(menuListItem2);
		MenuListItem  menuListItem3= new MenuListItem(getString("ParrainActivity.MenuListItem3","Invitation sur Twitter"),R.drawable.twitter,"");
		menuListItemList.add(menuListItem3);
		MenuListItem  menuListItem4= new MenuListItem(getString("ParrainActivity.MenuListItem4","Invitation sur Linkedin"),R.drawable.linkedin,"");
		menuListItemList.add(menuListItem4);
		MenuListItem  menuListItem5= new MenuListItem(getString("ParrainActivity.MenuListItem5","Invitation par email"),R.drawable.mail,"");
		menuListItemList.add(menuListItem5);
		MenuListItem  menuListItem6= new MenuListItem(getString("ParrainActivity.MenuListItem6","Invitation par SMS"),R.drawable.sms,"");
		menuListItemList.add(menuListItem6);
		
		MenuListItem  menuListItem7= new MenuListItem(getString("ParrainActivity.OtherInvite","Invitations autres"),R.drawable.partage,"");
		menuListItemList.add(menuListItem7);
		
		// The menu uses the plain template_menu layout, not the checkbox template.
		menuListAdaptater= new MenuListAdapter( this, R.layout.template_menu, menuListItemList,screenDensity);
		lv.setAdapter(menuListAdaptater);
	}
	
}
