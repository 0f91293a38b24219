/*
 * Builds a list of invitation recipients, either phone numbers or email addresses depending on the
 * "actualSendView" extra, and then sends a configured invitation message to them. Recipients come
 * from a text field (onAddContactClick) or from SelectContactActivity's reply parsed in
 * onActivityResult, and each one passes through addItem. addItem grows two parallel lists:
 * listContactData holds the raw strings used for sending, and listItem holds the row maps shown by
 * ExtendedSimpleAdapter. On validation, SMS mode sends one text per entry through SmsManager; the
 * sent and delivered broadcasts are caught by receivers registered in onCreate and unregistered in
 * onDestroy. Mail mode hands every address to a single share-chooser intent.
 */
package com.fenmenia.rebus.not_todel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.BaseClientActivity;
import com.fenmenia.R;
import com.fenmenia.util.ComaStringTokenizer;
import com.fenmenia.util.ConfigurationUtil;
import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.PhoneUtil;
import com.fenmenia.util.RDOWSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendInvitationActivity extends BaseClientActivity {
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult; they must stay
	 * distinct so each reply reaches the right branch.
	 */
	private final static int PICK_CONTACT =0;
	private final static int GET_CONTACT_DATA =10;
	
	
	/**
	 * Mode values read from the "actualSendView" extra; the mode chooses the visible input block,
	 * the text field read, the contact lookup done and the sending path run by onValidationClick.
	 */
	public final static int SEND_VIEW_SMS =0;
	public final static int SEND_VIEW_MAIL =1;
	
	
	/**
	 * Set to this activity in onCreate; onDeleteClick uses it as the owner of its confirmation
	 * dialog.
	 */
	public Context context;
	
	/**
	 * Holds the email choice dialog so that its own click listener can cancel it once an address
	 * is picked.
	 */
	public AlertDialog alert;
	
	/**
	 * Backing list of the adapter, one map per row with keys "img", "titre" and "description"; row
	 * i is added together with entry i of listContactData.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	
	private ListView listViewContact;
	
	/**
	 * Row map most recently built by addItem; each call replaces it with a new map.
	 */
	private HashMap<String, Object> map;
	private SimpleAdapter mSchedule;

	public BroadcastReceiver deliveryBroadcastReciever;
	public BroadcastReceiver sendBroadcastReceiver;
	
	/**
	 * These action strings must match the ones used for the PendingIntents in sendSMS, or the
	 * receivers registered in onCreate would never be triggered.
	 */
	String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";
	
	/**
	 * Filled with the recipients joined by ";" in onSendSMSClick and shown in the sent and
	 * delivered toasts; email is filled the same way in onSendMailClick.
	 */
	private String		phoneNumber ="";
	private String		email	="";
	
	/**
	 * Checked together with actualSendView before reading a text field or querying phone numbers
	 * or emails.
	 */
	private boolean		isAllowedSendSMS=true;
	private boolean		isAllowedSendMail=true;
	
	private int 		actualSendView = SEND_VIEW_SMS;
	
	/**
	 * Raw numbers or addresses in insertion order; this is the only list read when sending.
	 */
	ArrayList<String> listContactData = new ArrayList<String>();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_invitation);
		
		Title = (TextView) findViewById(R.id.txtTitle);
		
		context=this;
		
		// contains list of contact 
		listViewContact = (ListView) findViewById(R.id.listViewContact);
		listViewContact.setVisibility(View.VISIBLE);
				
		
		listItem = new ArrayList<HashMap<String, Object>>();
		// ExtendedSimpleAdapter is used so that the "img" value may be a contact photo Bitmap as
		// well as a drawable resource id; the keys map in order onto img, titre and description.
		mSchedule = new ExtendedSimpleAdapter(this.getBaseContext(), listItem,
				    R.layout.template_list_view,
                    new String[]{ "img", "titre", "description"  }, 
                    new int[] { R.id.img, R.id.titre, R.id.description  } );
		
		listViewContact.setAdapter(mSchedule);
		
		Intent intent = getIntent();
		
		// A missing extra falls back to SMS mode.
		actualSendView=intent.getIntExtra("actualSendView", SEND_VIEW_SMS);
		
        //---when the SMS has been sent---
        sendBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result code is set by the telephony layer when sentPI fires; codes not
                // listed here produce no toast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "SMS envoyé au n°"+phoneNumber, 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    	Toast.makeText(getBaseContext(), "Attention : Generic failure !", 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    	Toast.makeText(getBaseContext(), "Attention : Radio off !", 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    	Toast.makeText(getBaseContext(), "Attention : Null PDU !", 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                    	Toast.makeText(getBaseContext(), "Attention : No service !", 
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };         
        
      //---when the SMS has been delivered---
        deliveryBroadcastReciever = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "SMS réceptionné par le n°"+phoneNumber, 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                    	Toast.makeText(getBaseContext(), "Attention : SMS non réceptionné !", 
                                Toast.LENGTH_SHORT).show();
                        break;                        
                }
            }
        };      
        
        // Registered before any send can happen, so results of messages sent from this screen are
        // caught; both are unregistered in onDestroy.
        registerReceiver(sendBroadcastReceiver, new IntentFilter(SENT));
        registerReceiver(deliveryBroadcastReciever, new IntentFilter(DELIVERED));			
				
		// Must run after actualSendView has been read from the intent, since it shows the block
		// for that mode.
		buildIHM();
		
	}

	
	private void refreshListView(){
		mSchedule.notifyDataSetChanged();
		
		// The list is sized to show every row without scrolling, 90 pixels per row: three contacts
		// give a height of 270, an empty list gives 0.
		int itemShow = listItem.size();
		int itemHeight = 90;
		listViewContact.getLayoutParams().height = itemShow * itemHeight;
				
	}	
	
	private Bitmap retrieveContactPhoto(Long contactID) {

	    Bitmap photo = null;
	    
	    // Manual entries carry -1 and skip the lookup; null is returned for them, for a contact
	    // without photo, or after an IOException.
	    if (contactID > -1) {
	        try {
	            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
	                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID));

	            if (inputStream != null) {
	                // decodeStream yields null when the stream cannot be decoded, and addItem then
	                // falls back to the placeholder.
	                photo = BitmapFactory.decodeStream(inputStream);

	                inputStream.close();
	            }

	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    }
	    
	    return photo;
	}
	
	/**
	 * Add an item to the list of selected contact
	 * 
	 * @param id
	 * @param name
	 * @param data
	 */
	public void addItem(String id, String name, String data) {
		
		// The raw value is appended first so the send list and the displayed rows grow together at
		// the same index.
		listContactData.add(data);
		
		map = new HashMap<String, Object>();
		map.put("titre", name);
		map.put("description", data);
		
		// Long.parseLong throws NumberFormatException on a non-numeric id; manual entries pass
		// "-1" and picker ids are trimmed beforehand.
		Bitmap photo=retrieveContactPhoto(Long.parseLong(id));
		
		// The placeholder is stored as an Integer resource id, which bindView routes to
		// SimpleAdapter's int overload of setViewImage.
		if(Long.parseLong(id) != -1 && (photo!=null)){
			map.put("img",photo);
		}else{
			map.put("img",R.drawable.i_photovide);
		}
		listItem.add(map);
		
		// The list is refreshed after each single add, so a reply holding several contacts
		// triggers one refresh per contact.
		refreshListView();
	}
	
	
	private void buildIHM(){
		
		LinearLayout llSMS = (LinearLayout) findViewById(R.id.llSMS);
		LinearLayout llMail = (LinearLayout) findViewById(R.id.llMail);
		
		// Only the input block of the current mode is shown; any other mode value leaves both
		// blocks as inflated and the title untouched.
		switch(actualSendView){
		
		case SEND_VIEW_SMS:{
			llSMS.setVisibility(View.VISIBLE);
			llMail.setVisibility(View.GONE);
			Title.setText("Inviter par SMS");
			break;}
			
		case SEND_VIEW_MAIL:{
			llSMS.setVisibility(View.GONE);
			llMail.setVisibility(View.VISIBLE);
			Title.setText("Inviter par mail");
			
			break;}		
		
		}
		
	}
	
	
	/**
	 * Add an item directly from SMS or mail field
	 * 
	 * @param view
	 */
	public void onAddContactClick(View view){
		
		EditText ed = null;
		
		
		// Selects the field of the current mode; when neither condition holds, ed stays null and
		// the missing-input toast path runs.
		if (isAllowedSendSMS && (actualSendView==SEND_VIEW_SMS)){
			ed=(EditText) findViewById(R.id.edContactSMS);
		}		
		
		if (isAllowedSendMail && (actualSendView==SEND_VIEW_MAIL)){
			 ed = (EditText) findViewById(R.id.edContactMail);
		}		
		
		
		// Text made only of spaces counts as empty, so blank entries never reach the list.
		if ((ed==null) || ed.getText().toString().trim().equalsIgnoreCase("")){
			switch(actualSendView){
			
			case SEND_VIEW_SMS:{
				Toast.makeText(getBaseContext(), "Attention : téléphone non renseigné !", 
	                    Toast.LENGTH_SHORT).show();				
				break;}
			case SEND_VIEW_MAIL:{
				Toast.makeText(getBaseContext(), "Attention : adresse email non renseigné !", 
	                    Toast.LENGTH_SHORT).show();				
				break;}
			
			}
			return;// No data 
		}
		
		// The untrimmed text is stored, so leading or trailing spaces stay part of the recipient.
		String itemToAdd = ed.getText().toString();
		
		if (!itemToAdd.equalsIgnoreCase("")){
			// The id "-1" marks an entry typed by hand, so no photo lookup is made and the
			// placeholder image is used.
			addItem("-1","<Inconnu>",itemToAdd);
			// cleanup field
			ed.setText("");
		}		

	}	
	
    /**
     * Propose to find the contain in the address book
     * 
     * @param view
     */
	public void onFindContactClick(View view) {
		Intent contactPickerIntent = new Intent(this, SelectContactActivity.class);
		// The current mode is passed as the "mode" extra; the picker's reply comes back to
		// onActivityResult under GET_CONTACT_DATA.
		contactPickerIntent.putExtra("mode",actualSendView);
		startActivityForResult(contactPickerIntent, GET_CONTACT_DATA);	
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		
		super.onActivityResult(reqCode, resultCode, data);
		
		// Collects every email address of the picked contact in the PICK_CONTACT branch before one
		// is offered for choice.
		final ArrayList<String>	MailAdr=new ArrayList<String>();
		
		switch (reqCode) {
		// This branch reads a contact URI from the reply and only fills the SMS or mail text
		// field; the user still taps add to put the value in the list.
		case PICK_CONTACT:
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c =  managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					
					String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					
					String contactId =
							c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));					
					
					String hasPhone =
							c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					
					
					
					String phoneNo = "";
					
					if (isAllowedSendSMS && (actualSendView==SEND_VIEW_SMS)){
						
						// HAS_PHONE_NUMBER is read as a string and parsed; only a value of 1
						// triggers the phone query.
						if (Integer.parseInt(hasPhone) == 1) {
				         // Restricts the query to mobile-type numbers of this contact, bound
				         // through the "?" argument.
				         Cursor phone = getBaseContext().getContentResolver().query(
				                  Phone.CONTENT_URI,
				                  null,
				                  Phone.CONTACT_ID + " = ? and "+ Phone.TYPE+" = "+String.valueOf(Phone.TYPE_MOBILE),
				                  new String[]{contactId}, null);
							// Each row overwrites phoneNo, so when a contact has several mobile
							// numbers the last one returned is kept.
							while (phone.moveToNext()) {
							    phoneNo = phone.getString(phone.getColumnIndex(Phone.NUMBER));
								
							}
							if (!phoneNo.equalsIgnoreCase("")){
								EditText ed=(EditText) findViewById(R.id.edContactSMS);
								ed.setText(phoneNo);
							}else{
								EditText ed=(EditText) findViewById(R.id.edContactSMS);
								ed.setText("Mobile introuvable");								
							}
								
							phone.close();
						}
					}	
						
					if (isAllowedSendMail && (actualSendView==SEND_VIEW_MAIL)){						
					
					Cursor emailCur = getContentResolver().query( 
				             ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				             null,
				             ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
				             new String[]{contactId}, null);						
					
						 while (emailCur.moveToNext()) { 
					            String email = emailCur.getString(
					                      emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					            MailAdr.add(email);
						 } 
						 
						 // With no address the field gets a placeholder text; with one or more, a
						 // single-choice dialog is shown, even when only one address exists.
						 if (MailAdr.size()==0){
								EditText ed=(EditText) findViewById(R.id.edContactMail);
								ed.setText("email introuvable");	
						 }else{
						    
						    final String[] listFile = MailAdr.toArray(new String[MailAdr.size()]);
						    
						    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
						    builder1.setTitle("Selectionnez une adresse mail  :");
						          
						    // -1 means no item is preselected; picking one writes that address
						    // into the mail field and closes the dialog.
						    builder1.setSingleChoiceItems(listFile, -1, new DialogInterface.OnClickListener(){
						        public void onClick(DialogInterface dialog, int which) {
						            
									EditText ed=(EditText) findViewById(R.id.edContactMail);
									ed.setText(listFile[which]);
						            
						            if(alert != null){
						            	alert.cancel();
						            }
						        }            
						    });
						        // The dialog is stored in alert before being shown so the listener
						        // above can cancel it.
						        alert = builder1.create();
						        alert.show();			 
							
						  } 
					   // Closing the cursor here does not affect the open dialog, since the
					   // addresses were already copied into listFile.
					   emailCur.close(); 
					}						
				}
			}
			break;
		case GET_CONTACT_DATA:
			if (resultCode == RESULT_OK) {
				// The reply is one delimited string of triples, id, name and data per contact; two
				// contacts give six tokens and two addItem calls.
				String result = data.getStringExtra("result");
				ComaStringTokenizer dataContact = new ComaStringTokenizer(result,RDOWSUtils.getWS_RequestTypesDelimiter());
				
				String _id;
				String _name;
				String _data;
				
				while (dataContact.hasMoreTokens()) {
					
					 // Trimming matters because addItem parses the id with Long.parseLong, which
					 // rejects surrounding spaces.
					 _id = dataContact.nextToken().trim();
					 _name = dataContact.nextToken().trim();
					 _data =dataContact.nextToken().trim();
					 addItem(_id,_name,_data);
				}				
				
			}
			break;		
		
		}
	}
	
	
	/**
	 * Return the corresponding list index according to data
	 * 
	 * @param _data
	 * @return index
	 */
	private int searchIndexFromData(String _data){
		// Returns the first exact match, or -1 when nothing matches.
		int result=-1;
		// With duplicate entries the first copy is found; since copies hold the same text,
		// removing it still drops exactly one of them.
		for (int i=0;i<listContactData.size();i++) {
			if (_data.equals(listContactData.get(i))){
				result=i;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Click on delete button
	 * 
	 * @param v
	 */
	public void onDeleteClick(View v) {
		
		// The row is located by the list position of the clicked view, the delete control inside
		// that row; only its "description" value, a String, is read afterwards.
		@SuppressWarnings("unchecked")
		HashMap<String, String> _map = (HashMap<String, String>) listViewContact.getItemAtPosition(listViewContact.getPositionForView(v));

		
		// In every confirmation in this class, the positive button (BUTTON_POSITIVE) is what
		// lets the action go ahead.
		if (DialogUtil.msgDialog(context, "Confirmation...", "Voulez vous supprimer ce contact de la liste  ?",true, true, false, -1) == DialogInterface.BUTTON_POSITIVE){
			// The entry in listContactData is found by its text (first exact match).
			// The row in listItem is found by its position.
			listContactData.remove(searchIndexFromData(_map.get("description")));
			// Removing by position keeps listItem aligned with what the adapter displays.
			listItem.remove(listViewContact.getPositionForView(v));
			map.remove(listViewContact.getPositionForView(v));
		
			// Refreshing shrinks the list height by one row's 90 pixels.
			refreshListView();		
		}
	}	
		
	public void onCancelClick(View view){
		 finish();
	 }
	
	/**
	 * On validation, perform the correct sending fenmenia link
	 * 
	 * @param view
	 */
	public void onValidationClick(View view){
		
		// Dispatches to the sending path matching the current mode; any other mode value sends
		// nothing.
		switch(actualSendView){
		
		case SEND_VIEW_SMS:{
			onSendSMSClick(view);			
			break;
				}
		case SEND_VIEW_MAIL:{
			onSendMailClick(view);
			break;
		}
		
		}
	}
	
	
	
	/**
	 * Check for sending the SMS and send in case of
	 * @param view
	 */
	public void onSendSMSClick(View view){
		
		if (DialogUtil.msgDialog(this, "Confirmation...", "Voulez vous envoyer le lien par SMS  ?",true, true, false, -1) == DialogInterface.BUTTON_POSITIVE){
			boolean		sendSMSallowed=true;
			
			
			int iCntContact;
			// Reset before joining so the toasts only show the recipients of this send.
			phoneNumber = "";
			
			// extract all contact
			for (iCntContact = 0; iCntContact < listContactData.size(); iCntContact++) {
				// A separator goes only between entries: ["0601","0602"] gives "0601;0602".
				if (phoneNumber.length()>0){
					phoneNumber+=";";
				}
				phoneNumber+=listContactData.get(iCntContact);
			}
			
			
			// An empty joined string means the list holds no recipient, and sending is blocked.
			if (phoneNumber.compareToIgnoreCase("")==0){
				sendSMSallowed=false;
				Toast.makeText(getBaseContext(), "Attention : Téléphone non renseigné !", 
	                    Toast.LENGTH_SHORT).show();			
			}
			
			// The message text comes from the application configuration; a null or empty text
			// blocks sending.
			String msgSms=fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtSMS);					
			if (msgSms == null || msgSms.compareToIgnoreCase("")==0){
					sendSMSallowed=false;
					Toast.makeText(getBaseContext(), "Attention : Message vide !", 
		                    Toast.LENGTH_SHORT).show();			
			}	
			
			
			// All three checks run before deciding, so the user may see several warning toasts at
			// once; any single failure blocks sending.
			if ((!PhoneUtil.isSIMCardReady(this.getBaseContext()))){
				sendSMSallowed=false;
				Toast.makeText(getBaseContext(), "Attention : Carte SIM non prête !", 
	                    Toast.LENGTH_SHORT).show();					
			}		
			
			if (sendSMSallowed){
				
				// One SMS is sent per recipient, rather than one to the joined string.
				for (iCntContact = 0; iCntContact < listContactData.size(); iCntContact++) {
					sendSMS(listContactData.get(iCntContact),msgSms);
				}
				
			}		
		}		
	}
	
	
	/**
	 * Check for sending an email and send in case of 
	 * 
	 * @param view
	 */
	public void onSendMailClick(View view){
		
		if (DialogUtil.msgDialog(this, "Confirmation...", "Voulez vous envoyer le lien par Mail  ?",true, true, false, -1) == DialogInterface.BUTTON_POSITIVE){
			boolean		sendEmailAllowed=true;
			// The joined string is built here only to test whether any recipient exists and block
			// sending when none does.
			email = "";
		
			// extract all contact
			for (int iCntContact = 0; iCntContact < listContactData.size(); iCntContact++) {
				if (email.length()>0){
					email+=";";
				}				
				email+=listContactData.get(iCntContact);
			}			
			
			if (email.compareToIgnoreCase("")==0){
				sendEmailAllowed=false;
				Toast.makeText(getBaseContext(), "Attention : adresse email non renseignée !", 
	                    Toast.LENGTH_SHORT).show();			
			}	

			String msgMail=fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.mbtMail);					
			if (msgMail == null || msgMail.compareToIgnoreCase("")==0){
				sendEmailAllowed=false;
				Toast.makeText(getBaseContext(), "Attention : Message vide ! !", 
	                    Toast.LENGTH_SHORT).show();			
			}			
			

			// All addresses go into a single mail through sendEmails.
			if (sendEmailAllowed){
				sendEmails(msgMail);
				
			}		
		}		
		
	}
	
	
	//---sends an SMS message to another device---
	public void sendSMS(String phoneNumber, String message)
    {        
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
 
        // Both PendingIntents use request code 0 and a fixed action, so every message reuses them
        // and all results reach the same two receivers, whose toasts show the joined phoneNumber
        // field rather than this parameter.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
            new Intent(SENT), 0);
 
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
            new Intent(DELIVERED), 0);
 
        // The message is sent as one text with sent and delivery reports attached.
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);         
    }
	
	//---sends an Email message to another device---
	public void sendEmail(String emailAdr, String message)
    {   
                            
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);                           
        // The recipient array holds the given address followed by an empty string.
        String[] recipients = new String[]{emailAdr, "",};                                             
        emailIntent.setType("text/html");                                                      
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);            
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fenmeniaApplication.getMailObject() );                                                                                      
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);                          
        
        try {       
             // The chooser lets the user pick a mail app; with no app able to handle the intent,
             // ActivityNotFoundException is caught and a toast is shown.
             startActivity(Intent.createChooser(emailIntent, "Envoi du mail"));                     
        } catch (android.content.ActivityNotFoundException ex) {              
        	Toast.makeText(getBaseContext(), "Attention : Aucun client mail n'est installé. !", 
                    Toast.LENGTH_SHORT).show(); 
        }
    }	
	
	//---sends an Email message to all selected contacts---
	public void sendEmails(String message)
    {      		
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Every list entry is copied into the recipient array, so all selected contacts share one
        // message's To field.
        final String[] recipients=new String[listContactData.size()];
        
        for(int i = 0;i<listContactData.size();i++){ 
       	 recipients[i] = listContactData.get(i);                                            
        }  

        emailIntent.setType("text/html");                                            
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);            
        // The subject here is fixed text, unlike sendEmail, which takes it from the application.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Envoi de votre invitation");                                                                                   
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);                          
        
        try {           
        	// Same chooser and missing-app handling as sendEmail.
        	startActivity(Intent.createChooser(emailIntent, "Envoi du mail"));                     
        } catch (android.content.ActivityNotFoundException ex) {              
        	Toast.makeText(getBaseContext(), "Attention : Aucun client mail n'est installé. !", 
                    Toast.LENGTH_SHORT).show(); 
        }
    }		
	
	
	@Override
    protected void onDestroy() {
        //---unregister the receiver---
		unregisterReceiver(sendBroadcastReceiver);
		// Both receivers registered in onCreate are released here; each unregisterReceiver call
		// matches one registration.
		unregisterReceiver(deliveryBroadcastReciever);
        super.onDestroy();
    }
	
	/**
	 * Repeats SimpleAdapter's row binding using its own copies of the data, keys and view ids,
	 * adding a Bitmap case for images; these copies must be the same objects passed to super.
	 */
	public class ExtendedSimpleAdapter extends SimpleAdapter {
	    int[] to;
	    String[] from;
	    List<HashMap<String, Object>> map;
	    Context context;
	     
	    public ExtendedSimpleAdapter(Context context,
	                                         List<HashMap<String, Object>> data, int resource,
	                                         String[] from, int[] to) {
	        super(context, data, resource, from, to);
	        this.layout = resource;
	        this.from = from;
	        this.to = to;
	        this.map = data;
	        this.context = context;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent){
	        // The inflater is fetched on each call, before createViewFromResource uses it to
	        // inflate new rows.
	        mInflater = (LayoutInflater) context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);

	        return createViewFromResource(position, convertView, parent, layout);
	    }

	    private View createViewFromResource(int position, View convertView, ViewGroup parent, 
	                                    int resource) {
	        View v;
	        // A recycled row view is reused and rebound; a new one is inflated only when none is
	        // given.
	        if (convertView == null) {
	            v = mInflater.inflate(resource, parent, false);
	        }
	        else {
	            v = convertView;
	        }

	        bindView(position, v);

	        return v;
	    }
	    
	    int layout;
	    LayoutInflater mInflater;
	     
	    
	    private void bindView(int position, View view) {
	        // Reads the same list the activity mutates, so rows stay correct as long as
	        // notifyDataSetChanged follows each change.
	        final Map dataSet = map.get(position);
	        if (dataSet == null) {
	            return;
	        }
	        
	        // A ViewBinder set on the adapter gets the first chance; when it returns true the
	        // default binding below is skipped.
	        final ViewBinder binder = super.getViewBinder();
	        final int count = to.length;
	        
	        for (int i = 0; i < count; i++) {
	            final View v = view.findViewById(to[i]);
	            if (v != null) {
	                final Object data = dataSet.get(from[i]);
	                // A null value is bound as an empty string.
	                String text = data == null ? "" : data.toString();
	                if (text == null) {
	                    text = "";
	                }

	                boolean bound = false;
	                if (binder != null) {
	                    bound = binder.setViewValue(v, data, text);
	                }
	    
	                if (!bound) {
	                    if (v instanceof Checkable) {
	                        if (data instanceof Boolean) {
	                            ((Checkable) v).setChecked((Boolean) data);
	                        } else if (v instanceof TextView) {
	                            // Note: keep the instanceof TextView check at the bottom of these
	                            // ifs since a lot of views are TextViews (e.g. CheckBoxes).
	                            setViewText((TextView) v, text);
	                        } else {
	                            throw new IllegalStateException(v.getClass().getName() + " should be bound to a Boolean, not a " +
	                                    (data == null ? "<unknown type>" : data.getClass()));
	                        }
	                    } else if (v instanceof TextView) {
	                        // Note: keep the instanceof TextView check at the bottom of these
	                        // ifs since a lot of views are TextViews (e.g. CheckBoxes).
	                        setViewText((TextView) v, text);
	                    } else if (v instanceof ImageView) {
	                        
	                        // An Integer is treated as a drawable resource id (the placeholder), a
	                        // Bitmap goes to the local overload, and any other value goes through
	                        // its text to SimpleAdapter's string overload.
	                        if (data instanceof Integer) {
	                            setViewImage((ImageView) v, (Integer) data);
	                        } else if (data instanceof Bitmap) {
		                        setViewImage((ImageView) v, (Bitmap) data);
	                        } else {		                        
	                            setViewImage((ImageView) v, text);
	                        }
	                    } else {
	                        throw new IllegalStateException(v.getClass().getName() + " is not a " +
	                                " view that can be bounds by this SimpleAdapter");
	                    }
	                } 
	            }
	        }
	    }

	    /**
	     * Overload used for contact photos decoded in retrieveContactPhoto.
	     */
	    private void setViewImage(ImageView v, Bitmap bmp) {
	    	v.setImageBitmap( bmp );
	    }
	}		
	
}
