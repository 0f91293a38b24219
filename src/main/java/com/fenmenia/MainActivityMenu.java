/*
 * Builds and drives the main menu screen. On creation it starts the background service, loads
 * translated strings, runs the profile dialogs and fills the list. Each tap on an enabled entry
 * opens the matching screen; a tap on a disabled entry vibrates and shows a toast picked by the
 * entry's right code. checkUserProfil is always followed by buildMenuList (after creation, after
 * the CGU screen and after account creation), so any profile change made by the dialogs is
 * reflected in the enabled states. MenuClick maps a list position to a screen, and
 * onActivityResult reacts to what those screens return, all reading the application's shared
 * profile and params.
 */
package com.fenmenia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenmenia.service.MainService;
import com.fenmenia.util.CMSContentUtil;
import com.fenmenia.util.ConfigurationUtil;
import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.EncryptUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.PhoneUtil;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public class MainActivityMenu extends BaseClientActivity  
{	
	/**
	 * Request code for the Play services error dialog. It has the same value, 10, as
	 * PROFIL_RESULT, so a result from that dialog reaches onActivityResult under the PROFIL_RESULT
	 * case.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 10;
	/**
	 * Static, so it stays set for the life of the process: once GCM registration has been
	 * requested, later onResume calls skip the Play services check, even on new instances of this
	 * screen.
	 */
	private static boolean Registered = false;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	public static final int PROFIL_RESULT = 10;
	public static final int COUPONS_RESULT = 20;
	public static final int ABOUT_RESULT = 30;
	public static final int ACCOUNT_RESULT = 40;
	public static final int CGU_RESULT = 5;
	/**
	 * Also compared with the result code in onActivityResult: any screen returning this value
	 * closes the menu, whatever its request code.
	 */
	public static final int PARAMS_LEAVE_APP = 99;
	
	
	private MenuListAdapter menuListAdaptater;
	private int screenDensity;
	/**
	 * Set in onCreate to the latest instance; used as the context for vibration, the Play services
	 * check and the account intent.
	 */
	public static Context context;
	/**
	 * Never changed in this class; while it stays true, list positions go to MenuClick unshifted.
	 */
	private Boolean fenmeniaDEALSAllowed = true ;
	// Langue du profil avant l'ouverture de l'écran "Mon Profil"
	private String oldLangId;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_activity_menu);
		
		MainActivityMenu.context = this;
		
		// The same ListView is looked up again in buildMenuList; this listener stays on it across
		// adapter swaps.
		final ListView lv = (ListView) findViewById(R.id.lvMenu);
		lv.setClickable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {            	
        		// Right codes: 1 Identified, 2 Registered, 4 Premium, 8 FenmeniaDeals. Right 0 has no
        		// case, so only the vibration happens.
        		MenuListItem item = (MenuListItem) parent.getItemAtPosition(position);

        		if(item.getEnabled())
        		{
        			// Enabled entries pass their list position straight to MenuClick, which relies
        			// on the item order set in buildMenuList.
        			MenuClick(position);
        		}
        		else
        		{
        			RDOUtils.vibration(MainActivityMenu.context);
        			
        			switch(item.getRight())
        			{
        				case 2 :
        		            Toast.makeText(getBaseContext(), getString("MainMenuActivity.ErrorRegistred", "Fonctionnalité réservée aux clients Enregistrés..."), Toast.LENGTH_SHORT).show();
        		            break;
        				case 1 :
        		            Toast.makeText(getBaseContext(), getString("MainMenuActivity.ErrorIdentified", "Fonctionnalité réservée aux clients Identifiés..."), Toast.LENGTH_SHORT).show();
        		            break;
        		            
        				case 4 :
        					Toast.makeText(getBaseContext(), getString("MainMenuActivity.ErrorPremium", "Fonctionnalité réservée aux clients Premium..."), Toast.LENGTH_SHORT).show();
           		            break;
           		        			
        				case 8 :
        				    Toast.makeText(getBaseContext(), getString("MainMenuActivity.ErrorFenmeniaDeals", "Fonctionnalité réservée aux clients FenmeniaDeals..."), Toast.LENGTH_SHORT).show();
        				    break;
        			}
        		}
            }
        });
		
		// Started on every creation, before and independent of the profile check, so it runs even
		// if the screen closes right after.
		Intent intent = new Intent(this, MainService.class);
    	startService(intent);
    	
		
		try
		{
			// Loaded first, since the dialog texts and menu labels below come from getString with
			// these translations.
			fenmeniaApplication.paramsList.loadTranslatedStrings();

			// The menu is built only for an initialized profile whose last error is empty;
			// otherwise the screen vibrates, shows a network error and closes.
			if(fenmeniaApplication.fenmeniaProfil.isInitialized() && fenmeniaApplication.fenmeniaProfil.getLastError().equalsIgnoreCase(""))
			{		
				try
		    	{
					// Dialogs first, list second: a profile reset or SMS result from the dialogs
					// must be in place before enabled states are computed.
					checkUserProfil();
					buildMenuList(true);
		    	}
	    		catch(Exception e)
	    		{
	    			// A failure here only prints a message; unlike the outer catch, the screen
	    			// stays open.
	    			System.out.println("Erreur Dialogue " + e.getMessage());
	    		}		        		
			}
			else
			{
		        RDOUtils.vibration(this);
	    		Toast.makeText(this,getString("MainMenuActivity.NetworkError", "Erreur de communication, Réssayez ultérieurement."), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		catch(Exception e)
		{
			// Any exception from loading strings or the profile test is printed and shown together
			// with the profile's last error, then the screen closes.
			System.out.println("Echec " +  e.getMessage() + "\n" + fenmeniaApplication.fenmeniaProfil.getLastError());
			RDOUtils.vibration(this);
			Toast.makeText(this,e.getMessage() + "\n" + fenmeniaApplication.fenmeniaProfil.getLastError(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(Registered == false)
		{
			//Lancement du module GCM, seulement une fois par session !!!!
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivityMenu.context);
			
            // A recoverable error shows the Play services dialog and leaves Registered false, so
            // the check repeats on the next resume; an unrecoverable one closes the screen.
            if(status != ConnectionResult.SUCCESS) 
            {
            	if(GooglePlayServicesUtil.isUserRecoverableError(status)) 
            	{       
                  GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
              	}
            	else 
            	{
            		finish();
            	}
            } 
            else 
            {        
            	((FenmeniaApplication)getApplication()).RegisterGCM();
            	// Set only after registration was requested, so a failed check is retried on the
            	// next resume.
            	Registered = true;
            }
		}
	}

	/**
	 * Returns true when SMS validation is done or skipped. In debug mode no SMS is sent and the
	 * need flag is simply cleared. Otherwise the SIM must be ready; a ready SIM gets one send
	 * attempt, and only a successful send clears the flag. A SIM that is not ready vibrates, shows
	 * a toast and returns false.
	 */
	private boolean sendSMS()
	{
		boolean result = true;

		if(ConfigurationUtil.isDebugMode(MainActivityMenu.this))
		{
			fenmeniaApplication.fenmeniaProfil.setNeedSMS(0);
		}
		else
		{
			if(PhoneUtil.isSIMCardReady(MainActivityMenu.this))
			{
				// SHA-1 encoding of the IMEI and SIM strings joined with no separator and passed
				// through convertTextToHTML first.
				final String sha1Key = EncryptUtil.getEncodedString(CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getImei() + fenmeniaApplication.fenmeniaProfil.getSim()),"SHA-1");
				
				// The text is "CHECK", the IMEI, the SIM and the key, separated by single spaces,
				// sent to the profile's getSMS value.
				if(PhoneUtil.sendSMS(MainActivityMenu.this,fenmeniaApplication.fenmeniaProfil.getSMS(),"CHECK " + fenmeniaApplication.fenmeniaProfil.getImei() + " " + fenmeniaApplication.fenmeniaProfil.getSim() + " " + sha1Key) == true)
				{
					fenmeniaApplication.fenmeniaProfil.setNeedSMS(0);
				}
				else
				{
					result = false;
				}
			}
			else
			{
		        RDOUtils.vibration(MainActivityMenu.this);
	    		Toast.makeText(getBaseContext(),getString("ParrainActivity.ErrorSMS", "Attention : Carte SIM non prête !"), Toast.LENGTH_SHORT).show();
	    		result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Profile 0 (marked unknown below) is flagged as needing SMS and asked to register by SMS; the
	 * account creation offer comes only after a confirmed, successful SMS. Declining leaves the
	 * need flag at 1. Any other profile is asked only if it still needs SMS validation; declining,
	 * or a failed SMS, resets the profile to 0.
	 */
	private void checkUserProfil()
	{
		switch(fenmeniaApplication.fenmeniaProfil.decodeUserProfil())
		{
		    //inconnu
			case 0 :
					fenmeniaApplication.fenmeniaProfil.setNeedSMS(1);

					if(DialogUtil.msgDialog(MainActivityMenu.this,
						    getString("MainMenuActivity.RegistredSMSTitle", "Confirmation..."),
	    					getString("MainMenuActivity.RegistredSMSMsg", "Afin de recevoir les mises à jour,\nvoulez-vous enregistrer votre mobile par SMS ?"),
	    					true,
	    					true,
	    					false,
	    					-1 ) == DialogInterface.BUTTON_POSITIVE)
					{ 						
						// Dialogue = YES --- message envoyé OK
						if(sendSMS())
						{
							if(DialogUtil.msgDialog(MainActivityMenu.this,
								    getString("MainMenuActivity.PremiumRegistredTitle", "Confirmation..."),
			    					getString("MainMenuActivity.PremiumRegistredMsg", "Souhaitez-vous vous enregistrer pour bénéficier d'un accès Premium et de toutes les fonctionnalités de l'application ?"),
			    					true,
			    					true,
			    					false,
			    					-1 ) == DialogInterface.BUTTON_POSITIVE)
							{			
								startAccountCreateActivity();
							}
						}
					}
				break;

			default:
					if(fenmeniaApplication.fenmeniaProfil.needSMSValidation())
					{
						if(DialogUtil.msgDialog(MainActivityMenu.this, 
								getString("MainMenuActivity.PremiumSMSTitle", "Confirmation..."),
								getString("MainMenuActivity.PremiumSMSMsg", "Afin de recevoir les mises à jour,\nvoulez-vous enregistrer votre mobile par SMS ?"),
							    true,
							    true,
							    false,
							    -1) == DialogInterface.BUTTON_POSITIVE)
						{
							if(sendSMS() == false)
							{
								fenmeniaApplication.fenmeniaProfil.setUserProfil(0);
							}
						}
						else
						{
							fenmeniaApplication.fenmeniaProfil.setUserProfil(0);
						}
					}
					break;
		}
	}
	
	/**
	 * Opens the screen for the item at the same index in buildMenuList; index 7 exists only when
	 * the premium offer was added.
	 */
	public void MenuClick(int Position)
	{
		// With DEALS not allowed, every position above 0 shifts up by one: position 1 runs case 2,
		// and position 7 becomes 8 and matches no case.
		if(fenmeniaDEALSAllowed == false && Position > 0) 
			Position ++ ; // Sauter l'option Past Bux si non authorisé !
		
	  	switch(Position)
	  	{
		    case 0 :{
						Intent intent = new Intent(this, LastPubActivity.class);
						startActivity(intent);

						break;
		       		}	
	    		
		    case 1 :{
						Intent intent = new Intent(this, CouponsListActivity.class);
						intent.putExtra("mode", CouponsListActivity.MODE_DISP);
						// The coupons string goes to the list screen; on RESULT_OK the same extra
						// comes back and replaces the profile's value.
						intent.putExtra("Coupons", fenmeniaApplication.fenmeniaProfil.getCoupons());
						startActivityForResult(intent, COUPONS_RESULT);

						break;
		       		}
	    		
		    case 2 :{
						// Premium users with no pending CGU validation open MesGainsActivity
						// directly; all others go through CguActivity, whose result re-runs the
						// profile check and list build.
						if(fenmeniaApplication.fenmeniaProfil.isPremiumUser() && !fenmeniaApplication.fenmeniaProfil.needCGUValidation())
						{
							Intent intent = new Intent(this, MesGainsActivity.class);
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(this, CguActivity.class);
							startActivityForResult(intent, CGU_RESULT);
						}
							
						break;
		       		}
	    		
		    case 3 :{
						// Saved before opening the profile screen so onActivityResult can tell
						// whether the language changed.
						oldLangId = fenmeniaApplication.fenmeniaProfil.getLangID();
						Intent intent = new Intent(this, MyInfoActivity.class);
						startActivityForResult(intent, PROFIL_RESULT);
						
						break;
		       		}
	    		
		    case 4 :{
						Intent intent = new Intent(this, HelpMainActivity.class);
						startActivity(intent);
						
						break;
		       		}
	    		
		    case 5 :{
						Intent intent = new Intent(this, ParamsActivity.class);
						// The settings screen can return PARAMS_LEAVE_APP as its result code to
						// close this menu.
						startActivityForResult(intent, PARAMS_LEAVE_APP);
						
						break;
		       		}
	    		
		    case 6 :{
						Intent intent = new Intent(this, HelpAboutActivity.class);
						startActivityForResult(intent, ABOUT_RESULT);
						
						break;
		       		}
			 
		    case 7 :{
						// Same flow as profile 0 in checkUserProfil, except the SMS step runs only
						// if still needed; the account offer appears when SMS is not needed or
						// sendSMS returns true.
						boolean updateProfil = true;

						if(fenmeniaApplication.fenmeniaProfil.needSMSValidation())
						{
							if(DialogUtil.msgDialog(MainActivityMenu.this, 
									getString("MainMenuActivity.PremiumSMSTitle", "Confirmation..."),
									getString("MainMenuActivity.PremiumSMSMsg", "Afin de recevoir les mises à jour,\nvoulez-vous enregistrer votre mobile par SMS ?"),
								    true,
								    true,
								    false,
								    -1) == DialogInterface.BUTTON_POSITIVE)
							{
								updateProfil = sendSMS();
							}
							else
							{
								updateProfil = false;
							}
						}

						if(updateProfil)
						{
							if(DialogUtil.msgDialog(MainActivityMenu.this,
								    getString("MainMenuActivity.PremiumRegistredTitle", "Confirmation..."),
			    					getString("MainMenuActivity.PremiumRegistredMsg", "Souhaitez-vous vous enregistrer pour bénéficier d'un accès Premium et de toutes les fonctionnalités de l'application ?"),
			    					true,
			    					true,
			    					false,
			    					-1 ) == DialogInterface.BUTTON_POSITIVE)
							{			
								startAccountCreateActivity();
							}
						}
						
						break;
		       		}
	  	}
	}
	
	@Override
	public void getTranslation()
	{
		// Reloads the translated strings in the current language and rebuilds the list, labels
		// included; the other params stay.
		fenmeniaApplication.paramsList.loadTranslatedStrings();
		// Emptying the list makes buildMenuList create every item anew with the freshly loaded
		// labels.
		menuListItemList.clear();
		buildMenuList(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case CGU_RESULT :
				// A still-pending privacy validation after the CGU screen closes the menu;
				// otherwise the profile may have changed, so the dialogs and list build run again
				// with fresh params.
				if(fenmeniaApplication.fenmeniaProfil.needPrivacyValidation())
				{
			        RDOUtils.vibration(this);
		    		Toast.makeText(this,getString("MainMenuActivity.PrivacyError", "Accès impossible : charte de confidentialité non acceptée."), Toast.LENGTH_SHORT).show();
		    		finish();
				}
				else
				{
					checkUserProfil();
					buildMenuList(true);
				}
				
				break;
				
			case PROFIL_RESULT :
				
				if (resultCode == RESULT_OK)
				{
					// Translations reload only when the language id differs, ignoring case; a null
					// saved id skips the reload.
					if(oldLangId != null && oldLangId.equalsIgnoreCase(fenmeniaApplication.fenmeniaProfil.getLangID()) ==  false)
					{
						getTranslation();
					}
				}
				break;
				
			case COUPONS_RESULT :
				if (resultCode == RESULT_OK)
				{
					// Replaces the profile's coupons with the string the list screen sent back.
					fenmeniaApplication.fenmeniaProfil.setCoupons( data.getStringExtra("Coupons"));
				}
				break;
				
			case ABOUT_RESULT :
				break;

			case ACCOUNT_RESULT :
				// Runs whatever the result code, since account creation may have changed the
				// profile.
				checkUserProfil();
				buildMenuList(true);
					
				break;
		}

		// Checked after the switch, so any request that returns this code closes the menu.
		if (resultCode == PARAMS_LEAVE_APP)
		{
			finish();
		}
	}

	/**
	 * With loadData true, reloads params and copies the profile's ticks into RDOWSUtils first. A
	 * non-empty list keeps its items and has only enabled states and right codes refreshed by
	 * index. An empty one is filled with seven items, plus an eighth for users neither premium nor
	 * registered. Either way a new adapter replaces the old one; the right codes match the toast
	 * cases in the click listener.
	 */
	public void buildMenuList(boolean loadData)
	{
		if(loadData == true)
		{
			fenmeniaApplication.paramsList.loadParams(RDOWSUtils.isUserValidConfiguration() == false);
			//Mettre à jour les tic des preferences en cas de mise à jour du profil par l'utilisateur
			RDOWSUtils.Ticks = fenmeniaApplication.fenmeniaProfil.getTicks();
			RDOWSUtils.MinTicks = fenmeniaApplication.fenmeniaProfil.getMinTicks();
		}
		
		if(menuListItemList == null)
		{
			menuListItemList = new ArrayList<MenuListItem>();
		}

		final ListView lv = (ListView) findViewById(R.id.lvMenu);
		
		if(menuListAdaptater != null)
		{
			// The old adapter is detached and dropped before a new one is made over the same item
			// list.
			lv.setAdapter(null);
			menuListAdaptater = null;
		}

		lv.setDivider(null);
		lv.setDividerHeight(0);
		
		if(!menuListItemList.isEmpty())
		{
			MenuListItem listItem;
			for (int i = 0; i < menuListItemList.size(); i++)
			{
				listItem = menuListItemList.get(i);
	
				// These indexes must stay in step with the creation order below and with
				// MenuClick; moving an item in one place means moving it in the others.
				switch(i)
				{	
					case 0 :
					case 4 :
					case 6 :
						listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isUnknownUser());
						listItem.setRight(0);
						break;
					// Item 7 exists only if it was added on the first build. It is not removed
					// later.
					case 7 :
						listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isRegistredUser() == false);
						listItem.setRight(0);
						break;	
					case 5 :
						listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isIdentifiedUser());
						listItem.setRight(1);
						break;	
					case 1 :
						listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isFenmeniaDealsUser());
						listItem.setRight(8);
						break;
					case 2 :
						// Item 2 is open to premium or registered users; right 4 makes a disabled
						// tap show the Premium toast.
						listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isPremiumUser() || fenmeniaApplication.fenmeniaProfil.isRegistredUser());
						listItem.setRight(4);
						break;	
					case 3 :
						listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isRegistredUser());
						listItem.setRight(2);
						break;
				}
			}

			menuListAdaptater	= new MenuListAdapter(this, R.layout.template_menu_6, menuListItemList, screenDensity);
			lv.setAdapter(menuListAdaptater);
		}
		else
		{
			MenuListItem listItem;
			
			//Item 0
			listItem = new MenuListItem(getString("MainMenuActivity.MenuPremiumListItem3", "Les derniers buxs"), R.drawable.i_phone, "");
			listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isUnknownUser());
			listItem.setRight(0);
			menuListItemList.add(listItem);

			//Item 1
			listItem = new MenuListItem(getString("MainMenuActivity.MenuPremiumListItem2", "fenmeniaDEALS"), R.drawable.i_coupon, "");
			listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isFenmeniaDealsUser());
			listItem.setRight(8);
			menuListItemList.add(listItem);

			//Item 2
			listItem = new MenuListItem(getString("MainMenuActivity.MenuPremiumListItem1", "Parrainage"), R.drawable.i_amis, "");					
			listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isPremiumUser() || fenmeniaApplication.fenmeniaProfil.isRegistredUser());
			listItem.setRight(4);
			menuListItemList.add(listItem);

			//Item 3
			listItem = new MenuListItem(getString("MainMenuActivity.MenuPremiumListItem4", "Mon Profil"), R.drawable.i_compte, "");					
			listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isRegistredUser());
			listItem.setRight(2);
			menuListItemList.add(listItem);

			//Item 4
			listItem = new MenuListItem(getString("MainMenuActivity.MenuPremiumListItem5", "Aide"), R.drawable.i_aide, ""); 					
			listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isUnknownUser());
			listItem.setRight(0);
			menuListItemList.add(listItem);
									
			//Item 5
			listItem = new MenuListItem(getString("MainMenuActivity.MenuPremiumListItem6", "Paramètres"), R.drawable.i_settings, ""); 					
			listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isIdentifiedUser());
			listItem.setRight(1);
			menuListItemList.add(listItem);							
	
			//Item 6
			listItem = new MenuListItem(getString("MainMenuActivity.MenuPremiumListItem7", "A Propos"), R.drawable.i_about, ""); 					
			listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isUnknownUser());
			listItem.setRight(0);
			menuListItemList.add(listItem);							
					
			// The premium offer is added only for users neither premium nor registered, giving 8
			// items instead of 7; MenuClick case 7 is reachable only then.
			if ((fenmeniaApplication.fenmeniaProfil.isPremiumUser() || fenmeniaApplication.fenmeniaProfil.isRegistredUser()) == false)
			{
				//Item 7
				listItem = new MenuListItem(getString("MainMenuActivity.MenuPremiumListItem8", "Devenir membre Premium"), R.drawable.premium, ""); 							
				listItem.setEnabled(fenmeniaApplication.fenmeniaProfil.isUnknownUser());
				listItem.setRight(0);
				menuListItemList.add(listItem);							
			}
				
			menuListAdaptater	= new MenuListAdapter(this, R.layout.template_menu_6, menuListItemList, screenDensity);
			lv.setAdapter(menuListAdaptater);
		}
	}

	/**
	 * ACCOUNT_RESULT makes onActivityResult re-run the profile check and rebuild the list when the
	 * account screen returns.
	 */
	public void startAccountCreateActivity()
	{
		Intent intent = new Intent(MainActivityMenu.context, AccountCreateActivity.class);
		startActivityForResult(intent, ACCOUNT_RESULT);
	}
}
