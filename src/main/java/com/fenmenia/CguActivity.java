/*
 * Shows the terms and sponsor step: the user accepts the terms of use when required and enters a
 * sponsor mobile number, either typed or scanned. onNextClick normalises and checks the number and
 * sets the profile codes. When no error message was set, updateAccount sends the profile to the
 * web service on a worker thread behind a progress dialog. DoUpdateAccount posts the outcome to
 * MyHandler, which either closes with RESULT_OK and opens MesGainsActivity, or shows the error
 * under the sponsor field.
 */
package com.fenmenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenia.components.UnderlineTextView;
import com.fenmenia.util.CMSContentUtil;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;
import com.fenmenia.util.ZxingDownloadUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CguActivity extends BaseClientActivity {

	public static final int REQUEST_CODE_SCAN_RESULT = 1000;
	public static Context context;
	protected ProgressDialog mProgressDialog;
	public static final int MSG_ACCOUNT_UPDATE = 25;
	public static final int MSG_ERROR = -10;
	/**
	 * Built with the activity on the main thread, so messages that DoUpdateAccount sends from its
	 * worker thread are handled there.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	private CheckBox cbCGU;
	private TextView lblScan;
	private CheckBox cbNoParrain;

	private TextView lblErrorParrain;

	private static EditText edParrain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the base layout set by the superclass onCreate, so Title is looked up again.
		// The list and button views bound by the base class belong to the replaced layout.
		setContentView(R.layout.activity_cgu);
		Title = (TextView) findViewById(R.id.txtTitle);
		Title.setText(getString("CguActivity.Title","Validation des conditions"));

		context =this;

		//CGU
		LinearLayout llCgu=(LinearLayout) this.findViewById(R.id.llCgu);
		// cbCGU is looked up only in the else branch; onNextClick skips the terms check without it.
		if((fenmeniaApplication.fenmeniaProfil.isPremiumUser())&&(!fenmeniaApplication.fenmeniaProfil.needCGUValidation())){
			llCgu.setVisibility(View.GONE);
		}else{
			cbCGU =(CheckBox)findViewById(R.id.cbCGU);
			// The default text carries &apos; entities, which getString turns into apostrophes
			// through convertHTMLToText.
			cbCGU.setText	(getString("activiy_account_create.Ed_CGU","J&apos;ai lu et j&apos;accepte les"));
			UnderlineTextView lblCGU =(UnderlineTextView)findViewById(R.id.lblCGU);
			lblCGU.setText(getString("activiy_account_create.CGU","Conditions Générales d'Utilisation"));
			llCgu.setVisibility(View.VISIBLE);
		}

		//Privacy : caché par défaut
		LinearLayout llPrivacy=(LinearLayout) this.findViewById(R.id.llPrivacy);
		llPrivacy.setVisibility(View.GONE);

		//Parrain
		TextView lblMobileParrain=(TextView)findViewById(R.id.lblMobileParrain);
		lblMobileParrain.setText(getString("activiy_account_create.Ed_Parrain_Phone","N° Mobile Parrain"));
		lblScan =(TextView)findViewById(R.id.lblScan);
		lblScan.setText(getString("activiy_account_create.btScan","Scanner"));

		edParrain=(EditText)findViewById(R.id.edMobileParrain);
		lblErrorParrain = (TextView) findViewById(R.id.lblErrorParrain);
		cbNoParrain = (CheckBox) findViewById(R.id.cbNoParrain);
		// Hidden until the user submits an empty sponsor number; onNextClick then reveals it.
		cbNoParrain.setVisibility(View.GONE);

		//Bt
		TextView lblBack=(TextView)findViewById(R.id.lblBack);
		lblBack.setText	(getString("AccountCreateActivity.BtCancel","Annuler"));
		TextView lblnext=(TextView)findViewById(R.id.lblNext);
		lblnext.setText	(getString("AccountCreateActivity.BtOk","Valider"));

		lblErrorParrain.setText("");
		
		// Prefills the sponsor number kept in the profile, which onNextClick writes back on every
		// submit.
		edParrain.setText(fenmeniaApplication.fenmeniaProfil.getParrain());
	}

	public void onBarCodeScanClick(View buttonLeft) {
		// The scan result comes back through onActivityResult under REQUEST_CODE_SCAN_RESULT.
		ZxingDownloadUtil.doScan(this, REQUEST_CODE_SCAN_RESULT);
	}

	@Override
	public  void onActivityResult (int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CODE_SCAN_RESULT:
			if (resultCode == RESULT_OK) {
				// The scanned text arrives in the SCAN_RESULT extra and is trimmed before it
				// replaces the sponsor number.
				String contents = intent.getStringExtra("SCAN_RESULT");
				edParrain.setText(contents.trim());                    
			}
			break;
		default:
			break;
		}
	}

	public void onCGUClick(View buttonRight) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString("AccountCreateActivity.CGUUrl","http://www.app-site.example/terms.htm")));
		startActivity(i);
	}

	public void onPrivacyClick(View buttonRight) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString("AccountCreateActivity.PrivacyUrl","http://www.app-site.example/privacy.htm")));
		startActivity(i);
	}
	
	@Override
	public void onBackClick(View button) {
		Intent intent = getIntent();
		// Returns RESULT_CANCELED with the launching intent, so the caller can tell a cancel apart
		// from closeActivityWithSuccess.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	public void onNextClick(View button) {

		String errorMsg = "";
		//Test et contrôle du n° de parrain
		//vérification de la longueur mini


		String S=edParrain.getText().toString();
		// Numbers longer than four characters lose a French country prefix: "33612345678" becomes
		// "0612345678", and so does "+33612345678". The "+33" form does not match the first test
		// because its first two characters are "+3".
		if(S.length()>4){
			if (S.substring(0,2).equalsIgnoreCase("33")){
				S="0"+S.substring(2);
			}
			if (S.substring(0,3).equalsIgnoreCase("+33")){
				S="0"+S.substring(3);
			}		
			edParrain.setText(S);
		}
		
		// A ten-digit number must start with 06 or 07. Any other length passes only when the
		// no-sponsor box is checked, and an empty field reveals that box with its own message.
		if(edParrain.getText().length()==10){
			String prefixe = edParrain.getText().toString().substring(0, 2);
			if (prefixe.equalsIgnoreCase("06")||prefixe.equalsIgnoreCase("07")) {
			}else{
				RDOUtils.vibration(CguActivity.this);
				errorMsg = getString("AccountCreateActivity.ErrorParrainPhone","N° de parrain incorrect !\nIl doit comporter 10 chiffres et commencer par 06 ou 07");
				if (edParrain.requestFocus()) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		}else{
			//Vérification du bouton NoParrain
			if(cbNoParrain.isChecked()){
				//Tout est OK
			}else{
				errorMsg = getString("AccountCreateActivity.ErrorParrainPhone","N° de parrain incorrect !\nIl doit comporter 10 chiffres et commencer par 06 ou 07");
				if(edParrain.getText().length()==0){
					cbNoParrain.setVisibility(View.VISIBLE);
					errorMsg = getString("AccountCreateActivity.ErrorParrainNotSet","N° de parrain non renseigné. Si vous n'avez pas de parrain cochez la case");
				}
			}
		}      

		//CGU
		if (cbCGU != null && !cbCGU.isChecked()) {
			RDOUtils.vibration(CguActivity.this);
			errorMsg =getString("AccountCreateActivity.ErorCGU","CGU non acceptées !");
			cbCGU.requestFocus();
		}else if(errorMsg.equalsIgnoreCase("")){
			fenmeniaApplication.fenmeniaProfil.setCguProfil(0);     
			fenmeniaApplication.fenmeniaProfil.setUserProfil(7);
		}

		// The sponsor number is stored in the profile even when validation failed.
		fenmeniaApplication.fenmeniaProfil.setParrain(edParrain.getText().toString());

		// The account is sent, with the profile set above, only when no error message was set.
		if(errorMsg.equalsIgnoreCase("")){
			updateAccount();
		}else{
			lblErrorParrain.setText(errorMsg);
		}

	}
	
	/**
	 * Sets RESULT_OK for the caller, then opens MesGainsActivity and finishes this screen.
	 */
	private void closeActivityWithSuccess(){
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		Intent i = new Intent(CguActivity.this, MesGainsActivity.class);
		startActivity(i);
		finish();
	}

	private static class MyHandler extends Handler {
		private final WeakReference<CguActivity> mActivity; 

		public MyHandler(CguActivity activity) {
			mActivity = new WeakReference<CguActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg){
			// The weak reference lets the activity be collected while a request is running;
			// messages that arrive after that are dropped.
			CguActivity activity = mActivity.get();
			if (activity != null) { 
				switch(msg.what) {
				case MSG_ACCOUNT_UPDATE:
					activity . closeActivityWithSuccess();
					break;
				case MSG_ERROR:
					RDOUtils.vibration(CguActivity.context);
					// msg.obj carries either the server's ResultError text or the exception
					// message.
					activity.lblErrorParrain.setText((String) msg.obj);
					break;
				}

				super.handleMessage(msg);
			}
		}

	};	
	
	private void updateAccount() {
		mProgressDialog = ProgressDialog.show(this, 
				getString("AccountCreateActivity.SendIncriptionTitle", "Traitement en cours"), 
				getString("AccountCreateActivity.SendIncriptionProgress", "Transfert des informations..."), 
				true);;
				// The dialog is dismissed when DoUpdateAccount returns. That method catches its
				// exceptions and reports through mHandler, so the dialog closes on both success
				// and failure.
				Thread t = new Thread() {
					public void run() {
						DoUpdateAccount();
						mProgressDialog.dismiss();
					}
				};
				t.start(); // Start the thread
	}

	public void DoUpdateAccount() {

		String MsgData = "";
		Message msg;
		try {
			// Path segments are positional: operation 64, entity id, names, zip code, country,
			// sponsor, e-mail, then user profile, terms profile and a final 0. Empty segments
			// stand for fields not sent, so later values keep their slots. Text values pass
			// through convertTextToHTML first.
			String WebServiceCommand=
					RDOWSUtils.WSGetUrl("UpdateAccountB")+"/"+
					"64"+"/"+
					CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getEntId())+"/"+
					"/"+
					"/"+

					CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getLastName())+"/"+
					CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getFirstName())+"/"+

					"/"+
					
					CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getZipCode())+"/"+
					"/"+
					CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getCountryId())+"/"+
					
					"/"+
					CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getParrain())+"/"+
					
					"/"+
					CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.geteMail())+"/"+
					
					"/"+
					"/"+
					String.valueOf(fenmeniaApplication.fenmeniaProfil.getUserProfil())+"/"+
					String.valueOf(fenmeniaApplication.fenmeniaProfil.getCguProfil())+"/"+
					"0";

			String response = RDOWSUtils.WSCall(WebServiceCommand);
			JSONObject jObject = new JSONObject(response);
			// Only an Ok value of "1" in the first element of the result array counts as success.
			// A missing Ok gives an empty string through optString and takes the error branch.
			String OK=jObject.getJSONArray("result").getJSONObject(0).optString("Ok");
			if(OK.equalsIgnoreCase("1")){
				//Message de sucess
				MsgData = jObject.getJSONArray("result").getJSONObject(0).optString("ResultMsg");
				msg = mHandler.obtainMessage(MSG_ACCOUNT_UPDATE,MsgData);
			}else{
				// On refusal the profile codes become 2 and 4, overwriting the 0 and 7 that
				// onNextClick set before sending.
				fenmeniaApplication.fenmeniaProfil.setCguProfil(2);     
				fenmeniaApplication.fenmeniaProfil.setUserProfil(4);
				MsgData = jObject.getJSONArray("result").getJSONObject(0).optString("ResultError");
				msg = mHandler.obtainMessage(MSG_ERROR,MsgData);
			}
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null", so the handler
			// always receives a string.
			MsgData=String.valueOf(e.getMessage());
			msg = mHandler.obtainMessage(MSG_ERROR,MsgData);
			mHandler.sendMessage(msg);
		}		
	}
	
}
