/*
 * Lets the user edit their profile (language, last and first name, sex, birth date) and sends it
 * to a web service. onCreate waits for the application's parameter lists, fills both spinners
 * through buildItemList, then preloads the stored profile. The date picker and setDOB keep mDOB in
 * dd/MM/yyyy form. On Valider, validate checks the inputs, inputValidation copies them into the
 * shared profile, and updateAccount runs DoUpdateAccount on a worker thread. The reply comes back
 * to the UI thread as a MyHandler message; on success the screen stores credentials and settings
 * and closes with RESULT_OK.
 */
package com.fenmenia;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.util.CMSContentUtil;
import com.fenmenia.util.ConvertUtil;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;
import com.fenmenia.util.ZxingDownloadUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountCreateActivity extends BaseClientActivity {
	
	private static EditText edNom;
	private static EditText 	edPrenom;
	private static Spinner spLangue;
	private static Spinner spSexe;
	/**
	 * Written by the spinner listeners and read by validate and inputValidation;
	 * getSelectedItemPosition gives -1 when nothing is selected.
	 */
	private static int spSexePos;
	private static int spLanguePos;
	
	private static TextView edDOB;
	/**
	 * Birth date as dd/MM/yyyy, set only by setDOB; validate, inputValidation and onPrepareDialog
	 * all parse it in that layout.
	 */
	private static String mDOB;
	protected ProgressDialog mProgressDialog;

	/**
	 * The handler is created on the UI thread, so messages that DoUpdateAccount sends from its
	 * worker thread are handled there.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	public static final int MSG_ACCOUNT_UPDATE=25;

	public static final int MSG_ERROR=-10;
	
	/**
	 * Static, so MyHandler's error toast and buildItemList's adapters can reach the screen without
	 * an instance.
	 */
	public static Context context;
	private TextView lblBack;
	private TextView lblNext;
	
	private final static int STEP_IDENT=1;
	private final static int STEP_MOBILE=0;
	private int step;
	
	public  static final int REQUEST_CODE_SCAN_RESULT = 1000;

	private String edlangue;
	/**
	 * The timer thread writes this flag and onCreate's loop reads it; volatile makes the write
	 * visible to the waiting thread.
	 */
	private volatile Boolean loaded;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_create);
		loaded=false;

		context=this;
		customizeTitle();
		TextView lbl=(TextView)findViewById(R.id.lbLangue);
		lbl.setText(getString("activiy_account_create.Ed_Language", "Langue"));
		lbl=(TextView)findViewById(R.id.lblNom);
		lbl.setText(getString("activiy_account_create.Ed_FirstName", "Nom"));
		lbl=(TextView)findViewById(R.id.lblPrenom);
		lbl.setText(getString("activiy_account_create.Ed_LastName", "Prénom"));
		lbl=(TextView)findViewById(R.id.lbSexe);
		lbl.setText(getString("activiy_account_create.Ed_Sex", "Sexe"));
		lbl=(TextView)findViewById(R.id.lblDOB);
		lbl.setText(getString("activiy_account_create.Ed_DOB", "Date de naissance"));

		spSexe = (Spinner)findViewById(R.id.edSexe);

		spSexe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				spSexePos=spSexe.getSelectedItemPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		spLangue = (Spinner)findViewById(R.id.edLangue);

		spLangue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				spLanguePos=spLangue.getSelectedItemPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		edNom =		(EditText)findViewById(R.id.edNom);
		edPrenom =	(EditText)findViewById(R.id.edPrenom);
		edDOB=		(TextView)findViewById(R.id.edDOB);

		lblBack=	(TextView)findViewById(R.id.lblBack);
		lblNext=	(TextView)findViewById(R.id.lblNext);

		step=STEP_IDENT;

		edDOB.setText("");

		// Polls once a second, starting after one second, until the application reports its
		// parameters loaded; on a loading error it closes the screen instead of building lists.
		Timer timing = new Timer();
		timing.schedule(new TimerTask() {
			@Override
			public void run() {
				if( fenmeniaApplication.isParamsLoaded()){
					if( fenmeniaApplication.isParamsLoadingError()){
						this.cancel();
						finish();
						loaded=true; // onCreate goes on, and the screen closes
					}else{
						buildItemList();
						loaded=true;
					}
					this.cancel();
				};
			}
		}, 1000, 1000);

		// onCreate does not continue until the timer task has set loaded, so the profile values
		// below are applied only after buildItemList has filled both spinners, or on a screen
		// that a loading error closes.
		while(!loaded){
		}

		// Recompose les valeurs du spinner suivant les données chargées récemment.
		System.out.println("Init Create Lang : "+fenmeniaApplication.fenmeniaProfil.getLangID());
		// Turns the stored language ID into a spinner position, using the same list order that
		// buildItemList put into the adapter.
		spLangue.setSelection(fenmeniaApplication.paramsList.getLanguageItemIndex(fenmeniaApplication.fenmeniaProfil.getLangID()));

		edNom.setText(fenmeniaApplication.fenmeniaProfil.getLastName());
		// The profile holds "NON IDENTIFIE" (or its %20 form) when a name was left empty, so that
		// placeholder is shown as a blank field.
		if (edNom.getText().toString().equalsIgnoreCase("NON IDENTIFIE") || edNom.getText().toString().equalsIgnoreCase("NON%20IDENTIFIE")){
			edNom.setText("");
		}
		edPrenom.setText(fenmeniaApplication.fenmeniaProfil.getFirstName());
		if (edPrenom.getText().toString().equalsIgnoreCase("NON IDENTIFIE") || edPrenom.getText().toString().equalsIgnoreCase("NON%20IDENTIFIE")){
			edPrenom.setText("");
		}

		spSexe.setSelection(fenmeniaApplication.paramsList.getGenderItemIndex(fenmeniaApplication.fenmeniaProfil.getSexId()));

		//DOB
		setDOB((fenmeniaApplication.fenmeniaProfil.decodeBirthDate()));
		
		prepareUI();
	}
	
	/**
	 * Handles click on the "Scan Product" button
	 * 
	 * @param view
	 */

    public void onBarCodeScanClick(final View view) {
    	ZxingDownloadUtil.doScan(this, REQUEST_CODE_SCAN_RESULT);
    	
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
    }

	@Override
	public void getTranslation() {
		super.getTranslation();
	}

	//===============================================================================================
	//Gestion de la date de naissance

	private void setDOB(String _date) {
		try {
			strSelectedDate = _date;
			Date date = ConvertUtil.stringToDate(_date);

			// The visible text uses a translatable display format (default dd MMMM yyyy), while
			// mDOB keeps the fixed dd/MM/yyyy form.
			edDOB.setText(DateFormat.format(getString("AccountCreateActivity.DateFormat","dd MMMM yyyy"), date));
			mDOB = DateFormat.format("dd/MM/yyyy", date).toString();
			
			// A birth year of 3000 is shown as an empty field; mDOB still holds the parsed date.
			if(DateFormat.format("yyyy" , date).toString().equalsIgnoreCase("3000")){
				edDOB.setText("");
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void onbtnDOBClick(View view) {
		showDialog(MY_DATE_DIALOG_ID);
	}

	private static final int MY_DATE_DIALOG_ID = 3;

	//===============================================================================================
	// Affichage UI
	private void customizeTitle() {
		String title="";
			title = getString("AccountCreateActivity.TitleUpdate","Modification de votre profil");	
	
		TextView lblTitle = (TextView) findViewById(R.id.txtTitle);
		lblTitle.setText(title);
	}

	//===============================================================================================
	// Actions boutons
	public void onCGUClick(View view){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString("AccountCreateActivity.CGUUrl", "http://www.app-site.example/terms.htm")));
		startActivity(i);
	}

	public void onPrivacyClick(View view){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString("AccountCreateActivity.PrivacyUr", "http://www.app-site.example/privacy.htm")));
		startActivity(i);
	}

	@Override
	public void onBackClick(View view){
		finish();
	}

	public void onNextClick(View view){
		String validationMsg=validate();
		// An empty message means every check passed; otherwise the user gets a vibration and a
		// short toast.
		if( validationMsg.equalsIgnoreCase("")){
			switch (step) {
			case STEP_IDENT:
				// Valider la création d'un compte
				inputValidation();
				break;
			}
		}else{
			RDOUtils.vibration(this);
			Toast
			.makeText(context,validationMsg, Toast.LENGTH_SHORT)
			.show();
		}
	}

	private String validate(){
		String result = "";
		try {
			switch (step) {
			case STEP_MOBILE:

				// In this step the first entry (position 0) is also rejected, then the case falls
				// through to the identity checks.
				if ((spLanguePos == -1) || (spLanguePos == 0)){
					result = getString("AccountCreateActivity.ErrorLang", "Selectionnez une langue !");
				}
				// fall through

			case STEP_IDENT:

				// Later checks overwrite result, so only the last failing check is reported: with
				// no sex chosen and an age of 10, the toast shows the sex error.
				if (spLanguePos == -1) {
					result = getString("AccountCreateActivity.ErrorLang", "Selectionnez une langue !");
				}

				// Compares mDOB with today's date in the same dd/MM/yyyy layout; for example, a
				// date 12 years back gives 12, which is below 13 and fails.
				if (RDOUtils.nbOfYearsBetweenTwoDates("dd/MM/yyyy", mDOB, RDOUtils.FormatDateTime("dd/MM/yyyy", Calendar.getInstance().getTime())) < 13){
					result = getString("AccountCreateActivity.ErrorDOB" , "Age minimum insuffisant !");
					edDOB.requestFocus();
				}
				if ((spSexePos == -1) || (spSexePos == 0)) {
					result = getString("AccountCreateActivity.ErrorSexe", "Selectionnez un sexe !");			}
				break;
			}

		}
		catch (Exception ex) {
			// Any exception, such as one from parsing the dates, becomes the message; a null
			// message turns into the text "null".
			result = String.valueOf(ex.getMessage());
		}
		return result;
	}

	private boolean inputValidation() {
		String edgenre = "";					//Editor Edit value
		edlangue = "";
		Date tmpDate=null;					//mBirthDate to Date conversion

		//DOB
		try {
			System.out.println("The Date : " + mDOB);
			tmpDate=ConvertUtil.stringToDate(mDOB); 
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Positions map back to parameter values in the order buildItemList added them; -1 leaves
		// the value empty.
		if (spSexePos != -1) {
			edgenre = fenmeniaApplication.paramsList.getGenderItemAtPosition(spSexePos);
		}

		if (spLanguePos != -1) {
			edlangue = fenmeniaApplication.paramsList.getLanguageItemAtPosition(spLanguePos);
		}

		fenmeniaApplication.fenmeniaProfil.setLangID(edlangue);

		// Empty names are stored as "NON IDENTIFIE", which onCreate turns back into blank fields
		// on the next visit.
		if (edNom.getText().toString().equalsIgnoreCase("")){
			fenmeniaApplication.fenmeniaProfil.setLastName("NON IDENTIFIE");
		}else{
			fenmeniaApplication.fenmeniaProfil.setLastName(edNom.getText().toString());
		}

		if (edPrenom.getText().toString().equalsIgnoreCase("")){
			fenmeniaApplication.fenmeniaProfil.setFirstName("NON IDENTIFIE");
		}else{
			fenmeniaApplication.fenmeniaProfil.setFirstName(edPrenom.getText().toString());
		}

		fenmeniaApplication.fenmeniaProfil.setSexId(edgenre);
		// The profile keeps the birth date as yyyyMMdd, while the screen uses dd/MM/yyyy.
		fenmeniaApplication.fenmeniaProfil.setBirthDate(RDOUtils.FormatDateTime("yyyyMMdd",tmpDate));
		// Bit 2 of the CGU profile selects user profile 7; otherwise it is 3. DoUpdateAccount sets
		// it to 1 if the server refuses.
		if( (fenmeniaApplication.fenmeniaProfil.getCguProfil() & 2)==2){
			fenmeniaApplication.fenmeniaProfil.setUserProfil(7);
		}else{
			fenmeniaApplication.fenmeniaProfil.setUserProfil(3);
		}

		updateAccount();
		return true;
	}
	//===============================================================================================
	// WebService Call

	//=================================================================
	// Fonction pour le travail séparé de l'UI autre thread;
	private void updateAccount() {

		// The progress dialog is shown on the UI thread before the worker starts, and the worker
		// dismisses it once DoUpdateAccount returns, whatever the outcome.
		mProgressDialog = ProgressDialog.show(this, getString("AccountCreateActivity.SendIncriptionTitle", "Traitement en cours"),
				getString("AccountCreateActivity.SendIncriptionProgress", "Transfert des informations..."), true);
		Thread logonThread = new Thread() {
			@Override
			public void run() {
				DoUpdateAccount();
				mProgressDialog.dismiss();
			}
		};
		logonThread.start();
	}

	public void DoUpdateAccount() {
		Message msg =null;
		JSONObject jResult;

		String MsgData;
		String WSUrl;

		try{
			System.out.println("update account "+fenmeniaApplication.fenmeniaProfil.getLangID());

			// Sex, language and birth date are each converted, joined with ";", and the whole
			// string is converted again when added to the URL.
			String SurvFree2 = CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getSexId()) + ";" + CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getLangID()) + ";" + CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getBirthDate());
			// Parameters are positional path segments, so each empty "/" + "/" pair keeps a place
			// for a field that is not sent.
			WSUrl=RDOWSUtils.WSGetUrl("UpdateAccountB") + "/" + "2" + "/" + CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getEntId()) + "/" + "/" + "/" + CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getLastName()) + "/" + CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getFirstName()) + "/" + "/" +  CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getZipCode()) + "/" + "/" + CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getCountryId()) + "/" + "/" + CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.getMobile()) + "/" + "/" + CMSContentUtil.convertTextToHTML(fenmeniaApplication.fenmeniaProfil.geteMail()) + "/" + "/" + CMSContentUtil.convertTextToHTML(SurvFree2) +"/" + fenmeniaApplication.fenmeniaProfil.getUserProfil()+"/"+fenmeniaApplication.fenmeniaProfil.getCguProfil()+"/"+"0";
			System.out.println("Update Account : "+WSUrl);

			MsgData=RDOWSUtils.WSCall(WSUrl);
			jResult =new JSONObject(MsgData);

			//Lecture du résultat et des erreurs.
			if (jResult.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
				// The JSON reply must hold a "result" array whose first object has Ok equal to
				// "1"; a missing key or array throws and ends in the catch as MSG_ERROR.
				MsgData=jResult.getJSONArray("result").getJSONObject(0).optString("ResultMsg");
				msg=mHandler.obtainMessage(MSG_ACCOUNT_UPDATE, MsgData);
			} else {
				// Failure path: the server's ResultError is shown in a toast, and the profile
				// level is set to 1 in both branches of the CGU test.
				MsgData="Echecn.\n"+jResult.getJSONArray("result").getJSONObject(0).optString("ResultError");
				msg=mHandler.obtainMessage(MSG_ERROR, MsgData);
				if( (fenmeniaApplication.fenmeniaProfil.getCguProfil() & 2)==2){
					fenmeniaApplication.fenmeniaProfil.setUserProfil(1);
				}else{
					fenmeniaApplication.fenmeniaProfil.setUserProfil(1);
				}
			}
			// Exactly one message is sent per call, whether the reply is success, refusal or an
			// exception.
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			MsgData=String.valueOf(e.getMessage());
			msg=mHandler.obtainMessage(MSG_ERROR, MsgData);
			mHandler.sendMessage(msg);
		}
	}

	//Préparation de l'interface selon les étapes de validations des données.
	private void prepareUI() {
		customizeTitle();
		switch (step) {
		case STEP_IDENT:
			lblBack.setText(getString("AccountCreateActivity.BtCancel","Annuler"));
			lblNext.setText(getString("AccountCreateActivity.BtOk","Valider"));
			break;
		default:
			break;
		}
	}
	//===============================================================================================
	//Fonction de construction des données du spinner.
	public void buildItemList() {
		ArrayAdapter<CharSequence> adapterLangue;
		ArrayAdapter<CharSequence> adapterGenre;

		adapterLangue = new ArrayAdapter<CharSequence>(context,android.R.layout.simple_spinner_item);
		adapterGenre = new ArrayAdapter<CharSequence>(context,android.R.layout.simple_spinner_item);

		String[][] lang = fenmeniaApplication.paramsList.getLanguageList();
		// Column 1 of each row is the label shown; the adapter position is the row index, which
		// the ItemAtPosition and ItemIndex lookups rely on.
		for(int i = 0; i < lang.length; i++) {
			adapterLangue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapterLangue.add(lang[i][1]);
		}

		String[][] genre = fenmeniaApplication.paramsList.getGendersList();
		for(int i = 0; i < genre.length; i++) {
			adapterGenre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapterGenre.add(genre[i][1]);
		}

		spSexe.setAdapter(adapterGenre);
		spLangue.setAdapter(adapterLangue);
	}
	//===============================================================================================
	//Fonction d'enregistrement des données et utilisation
	public void saveInformations(){
		// Copies the profile's credentials and the language chosen in inputValidation into
		// RDOWSUtils, which saveLicence then reads back.
		RDOWSUtils.setTerminalSerial(fenmeniaApplication.fenmeniaProfil.getTerminalSerial());
		RDOWSUtils.setTerminalPwd(fenmeniaApplication.fenmeniaProfil.getTerminalPwd());
		RDOWSUtils.setCustomerLogin(fenmeniaApplication.fenmeniaProfil.getUserLogin());
		RDOWSUtils.setUserPwd(fenmeniaApplication.fenmeniaProfil.getUserPwd());
		RDOWSUtils.setWS_Language(edlangue);
	}

	public void saveLicence(){
		// Writes six lines in a fixed order; only the first call passes true for the first flag,
		// so the order of these calls shapes the file.
		FileUtil.WriteString(context,FileUtil.SettingFileName(),String.valueOf(RDOWSUtils.TerminalSerial()) + '\n', true, false);
		FileUtil.WriteString(context,FileUtil.SettingFileName(),String.valueOf(RDOWSUtils.CustomerLogin()) + '\n', false, false);
		FileUtil.WriteString(context,FileUtil.SettingFileName(),String.valueOf(RDOWSUtils.TerminalPwd()) + '\n', false, false);
		FileUtil.WriteString(context,FileUtil.SettingFileName(),String.valueOf(RDOWSUtils.UserPwd()) + '\n', false, false);
		FileUtil.WriteString(context,FileUtil.SettingFileName(),String.valueOf(RDOWSUtils.getWS_Mobile()) + '\n', false, false);
		FileUtil.WriteString(context,FileUtil.SettingFileName(),String.valueOf(RDOWSUtils.getWS_Language())  + '\n', false, false);
		Toast
		.makeText(context,getString("AccountCreateActivity.UpdateValidatationMsg","Modification effectuée"), Toast.LENGTH_SHORT)
		.show();
	}

	private static class MyHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep a closed activity alive; if it has
		 * been collected, the message is dropped.
		 */
		private final WeakReference<AccountCreateActivity> mActivity; 

		public MyHandler(AccountCreateActivity activity) { 
			mActivity = new WeakReference<AccountCreateActivity>(activity); 
		} 

		@Override  
		public void handleMessage(Message msg) {
			AccountCreateActivity activity = mActivity.get(); 
			if (activity != null) { 
				switch (msg.what) {
				case MSG_ERROR:
					RDOUtils.vibration(context);
					Toast
					.makeText(context,(String)msg.obj, Toast.LENGTH_SHORT)
					.show();
					break;	
				case MSG_ACCOUNT_UPDATE:
					// Success order: settings go into RDOWSUtils before saveLicence writes them to
					// the file, then the screen closes.
					activity.saveInformations();
					activity.saveLicence();
					activity.closeActivityWithSuccess();
					break;
				}
				super.handleMessage(msg); 
			}
		}
	}

	//Fermeture de l'activity avec un succès
	private void closeActivityWithSuccess() {
		Intent intent = getIntent();									//récupérer l'intent
		// Returns the launching intent with RESULT_OK so the caller can tell that the update
		// succeeded.
		setResult(RESULT_OK, intent);									//Action mené à la sortie de l'activity;
		finish();														//fermer l'activity
	}

	//===============================================================================================
	//Complément de gestion de la date de naissance
	private CharSequence strSelectedDate;
	/**
	 * Builds the date dialog once; its initial date is replaced by onPrepareDialog before each
	 * display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		strSelectedDate="";

		DatePickerDialog dateDlg = new DatePickerDialog(
				this,
				new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Time dob = new Time();
						// Time.set takes day, then zero-based month, then year, matching the order
						// DatePicker reports.
						dob.set(dayOfMonth, monthOfYear, year);
						long dtDob = dob.toMillis(true);
						// The chosen date goes through setDOB in dd/MM/yyyy form, so the field and
						// mDOB stay in step.
						strSelectedDate = DateFormat.format("dd/MM/yyyy", dtDob);
						setDOB(strSelectedDate.toString());
					}
				} , 2011 , 0, 1);
		dateDlg.setMessage(getString("AccountCreateActivity.DateSeleteTitle","Sélectionnez une date"));
		return dateDlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		DatePickerDialog dateDlg = (DatePickerDialog) dialog;

		String date = mDOB;
		// These defaults are used only for an empty field: day 1, month index 1, and the current
		// year minus 12.
		int iDay = 1, iMonth = 1, iYear = 1;
		String sDOB = edDOB.getText().toString();
		if (!sDOB.trim().equalsIgnoreCase("")){
			// Reads mDOB by fixed offsets: "05/03/1990" gives day 5, month index 2 (the picker's
			// months start at 0) and year 1990.
			iDay = Integer.parseInt(date.substring(0, 2));
			iMonth = Integer.parseInt(date.substring(3, 5)) - 1;
			iYear = Integer.parseInt(date.substring(6));
			// A stored year of 3000 opens the picker at the current year minus 12.
			if (iYear == 3000){
				Calendar now = Calendar.getInstance();
				iYear = now.get(Calendar.YEAR) - 12;
			}
			dateDlg.updateDate(iYear, iMonth, iDay);
		}else{
			Calendar now = Calendar.getInstance();
			iYear = now.get(Calendar.YEAR) - 12;
			dateDlg.updateDate(iYear, iMonth, iDay);
		}
	}
}
