/*
 * Runs a multi-step form that either creates an account or updates an existing profile, showing
 * one of five panels at a time (mobile, identity, situation, contact, terms). onNextClick checks
 * the current panel with validate and then either moves step forward through prepareUI or starts a
 * web-service call. Each call (checkAccount/doCheckAccount, sendInscription/DoSendInscription)
 * runs on its own thread and reports back by posting a message to MyHandler, which applies the
 * result on the UI thread. Views, spinner positions, credentials, EntId and the packed account
 * record live in static fields shared by those threads and the handler. Spinner lists come from
 * fenmeniaApplication.paramsList and are filled only after a timer sees the parameters loaded.
 */
package com.fenmenia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.components.UnderlineTextView;
import com.fenmenia.util.CMSContentUtil;
import com.fenmenia.util.ComaStringTokenizer;
import com.fenmenia.util.ConvertUtil;
import com.fenmenia.util.EncryptUtil;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every visible text is fetched with a translation key plus a built-in default text, through the
 * two-argument getString used throughout.
 */
public class AccountCreateActivity_SAVE extends BaseClientActivity {

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so messages posted
	 * from the worker threads are handled on the UI thread.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	/**
	 * The message codes double as modes: MSG_ACCOUNT_CREATE and MSG_ACCOUNT_UPDATE are also the
	 * values of the "typeAppel" extra, and MSG_ERROR carrying empty text opens the error dialog
	 * instead of a toast.
	 */
	public static final int MSG_SPINNER_ITEM_LIST = 10;
	public static final int MSG_ERROR = -10;
	public static final int MSG_ACCOUNT_CREATE = 20;
	public static final int MSG_ACCOUNT_UPDATE = 25;
	public static final int MSG_CHECK_ACCOUNT = 30;

	/**
	 * Written by the timer thread and read by onCreate's wait loop; volatile makes the timer's
	 * write visible to the UI thread.
	 */
	private volatile Boolean loaded;
	/**
	 * Chooses create or update behaviour in the title, panel layout, back navigation, validation
	 * message and startMain.
	 */
	private static int typeAppel = 0;
	/**
	 * Static so the handler and startMain can show toasts and start activities without holding the
	 * instance.
	 */
	public static Context context;
	private static Spinner spSexe;
	/**
	 * Each position field is copied from its spinner by a selection listener; validate treats -1
	 * and 0 as no choice, and inputValidation and startMain turn positions back into ids.
	 */
	private static int spSexePos;
	private static Spinner spSitFam;
	private static int spSitFamPos;
	private static Spinner spProf;
	private static int spProfPos;
	private static Spinner spLangue;
	private static int spLanguePos;
	private static Spinner spPays;
	private static int spPaysPos;
	/**
	 * Always in dd/MM/yyyy form once setDOB succeeds; validate, inputValidation and
	 * onPrepareDialog all rely on that fixed layout.
	 */
	private static String mDOB;
	/**
	 * Decides in DoSendInscription whether UpdateAccount or CreateAccountB is called; set true by
	 * update launch or by a successful account check.
	 */
	private static Boolean ExistingAccount;

	/**
	 * Credentials taken from the check or create response and pushed to RDOWSUtils by
	 * saveInformations.
	 */
	private static String terminalSerial = "";
	private static String terminalPwd = "";
	private static String userLogin = "";
	private static String userPwd = "";
	private static String EntId = "";
	/**
	 * Sixteen fields joined with the web-service delimiter by doCheckAccount and split again, in
	 * the same order, by UpdateUIData.
	 */
	private static String mAccountData = "";

	protected ProgressDialog mProgressDialog;

	private static EditText edMobile;
	private static EditText edpwd;
	private static EditText edNom;
	private static EditText edPrenom;
	private static TextView edDOB;
	private static EditText edNBEnf;
	private static EditText edCP;
	private static EditText edMail;
	private static CheckBox cbCGU;
	private static CheckBox cbPrivacy;
	private LinearLayout llmobile;
	private LinearLayout llident;
	private LinearLayout llSituation;
	private LinearLayout llConfig;
	private LinearLayout llCgu;
	private TextView lblBack;
	/**
	 * Holds the language id from the check response, then inputValidation replaces it with the
	 * chosen spinner's language item, so saveInformations stores whichever was set last.
	 */
	private String edlangue;
	/**
	 * Index of the visible panel; always one of the STEP_ constants below.
	 */
	private int step;

	private TextView lblNext;
	/**
	 * Dialog id passed to showDialog; onCreateDialog and onPrepareDialog build and refresh the
	 * date picker for it.
	 */
	private static final int MY_DATE_DIALOG_ID = 3;
	/**
	 * Raw date text last given to setDOB or picked; startMain returns it as the "DOB" extra.
	 */
	private CharSequence strSelectedDate;

	/**
	 * Panel order is numeric: onNextClick adds one and onBackClick subtracts one, so these values
	 * must stay consecutive.
	 */
	private static final int STEP_MOBILE = 0;
	private static final int STEP_IDENT = 1;
	private static final int STEP_SITUATION = 2;
	private static final int STEP_CONFIG = 3;
	private static final int STEP_CGU = 4;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_create);

		Intent intent = getIntent();
		// Without the extra the screen runs in create mode.
		typeAppel = intent.getIntExtra("typeAppel", MSG_ACCOUNT_CREATE);
		loaded = false;

		context = this;
		ExistingAccount = false;
		
		// step is still its default 0 here, so a create screen first shows the "(1/5)" title;
		// prepareUI recomputes it later.
		customizeTitle();
		
		((TextView) findViewById(R.id.lblMobile)).setText(getString("activiy_account_create.Ed_Phone", "N° Mobile"));
		((TextView) findViewById(R.id.lblPwd)).setText(getString("activiy_account_create.Ed_Pwd", "Mot de passe"));
		((TextView) findViewById(R.id.lblPwd2)).setText(getString("activiy_account_create.IdentificationAddOn", "(pour un compte existant)"));
		((TextView) findViewById(R.id.lblNom)).setText(getString("activiy_account_create.Ed_FirstName", "Nom"));
		((TextView) findViewById(R.id.lblPrenom)).setText(getString("activiy_account_create.Ed_LastName", "Prénom"));
		((TextView) findViewById(R.id.lbSexe)).setText(getString("activiy_account_create.Ed_Sex", "Sexe"));
		((TextView) findViewById(R.id.lblDOB)).setText(getString("activiy_account_create.Ed_DOB", "Date de naissance"));
		((TextView) findViewById(R.id.lbSitFam)).setText(getString("activiy_account_create.Ed_FamSit", "Situation Familiale"));
		((TextView) findViewById(R.id.lblNBEnf)).setText(getString("activiy_account_create.Ed_Childs", "Nbre d&apos;enfants"));
		((TextView) findViewById(R.id.lbPro)).setText(getString("activiy_account_create.Ed_Profession", "Profession"));
		((TextView) findViewById(R.id.lbLangue)).setText(getString("activiy_account_create.Ed_Language", "Langue"));
		((TextView) findViewById(R.id.lbPays)).setText(getString("activiy_account_create.Ed_Country", "Pays"));
		((TextView) findViewById(R.id.lblCP)).setText(getString("activiy_account_create.Ed_ZipCode", "Code Postal"));
		((TextView) findViewById(R.id.lblMail)).setText(getString("activiy_account_create.Ed_Email", "Email"));
		((CheckBox) findViewById(R.id.cbCGU)).setText(getString("activiy_account_create.Ed_CGU", "J&apos;ai lu et j&apos;accepte les"));	
		((UnderlineTextView) findViewById(R.id.lblCGU)).setText(getString("activiy_account_create.CGU", "Conditions Générales d'Utilisation"));
		((CheckBox) findViewById(R.id.cbPrivacy)).setText(getString("AccountCreateActivity.Ed_Privacy", "J&apos;ai lu et j&apos;accepte la"));	
		((UnderlineTextView) findViewById(R.id.lblPrivacy)).setText(getString("AccountCreateActivity.Privacy", "Charte de confidentialité"));


		// The five panels; prepareUI keeps exactly one of them visible.
		llmobile = (LinearLayout) findViewById(R.id.llmobile);
		llident = (LinearLayout) findViewById(R.id.llident);
		llSituation = (LinearLayout) findViewById(R.id.llSituation);
		llConfig = (LinearLayout) findViewById(R.id.llConfig);
		llCgu = (LinearLayout) findViewById(R.id.llCgu);

		spSexe = (Spinner) findViewById(R.id.edSexe);
		// The listeners cache positions because validation and submission read the static position
		// fields, never the spinners themselves.
		spSexe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				spSexePos = spSexe.getSelectedItemPosition();
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		spSitFam = (Spinner) findViewById(R.id.edSitFam);
		spSitFam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				spSitFamPos = spSitFam.getSelectedItemPosition();
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		spProf = (Spinner) findViewById(R.id.edPro);
		spProf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				spProfPos = spProf.getSelectedItemPosition();
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		spLangue = (Spinner) findViewById(R.id.edLangue);
		spLangue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				spLanguePos = spLangue.getSelectedItemPosition();
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		spPays = (Spinner) findViewById(R.id.edPays);
		spPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				spPaysPos = spPays.getSelectedItemPosition();
			}

			public void onNothingSelected(AdapterView<?> parentView) {				
			}
		});

		// Views are kept in static fields so the handler and the worker threads reach the same
		// instances.
		edMobile = (EditText) findViewById(R.id.edMobile);
		edpwd = (EditText) findViewById(R.id.edPwd);
		edNom = (EditText) findViewById(R.id.edNom);
		edPrenom = (EditText) findViewById(R.id.edPrenom);
		edDOB = (TextView) findViewById(R.id.edDOB);
		edNBEnf = (EditText) findViewById(R.id.edNBEnf);
		edCP = (EditText) findViewById(R.id.edCP);
		edMail = (EditText) findViewById(R.id.edMail);
		cbCGU = (CheckBox) findViewById(R.id.cbCGU);
		cbPrivacy = (CheckBox) findViewById(R.id.cbPrivacy);

		lblBack = (TextView) findViewById(R.id.lblBack);
		lblNext = (TextView) findViewById(R.id.lblNext);
		// A create flow always starts on the mobile panel; the update branch below moves it to
		// identity.
		step = STEP_MOBILE;

		// Shows the mobile panel, sets button labels and hides or shows the password row for the
		// mode.
		prepareUI();
		
		// A blank date makes onPrepareDialog leave the picker at its built-in start date.
		edDOB.setText("");
		
		// Polls until the application parameters are loaded, then fills the spinners
		Timer timing = new Timer();
		// First check after one second, then every second; cancel stops further runs once the
		// parameters are ready or have failed.
		timing.schedule(new TimerTask() {
			@Override
			public void run() {
				if (fenmeniaApplication.isParamsLoaded()) {
					if (fenmeniaApplication.isParamsLoadingError()){
						cancel();
						AccountCreateActivity_SAVE.this.finish();						
						loaded = true; // an update's onCreate goes on, and the screen closes
					} else {
						// An update's onCreate waits for the spinners before the screen shows;
						// otherwise the screen is up, and its views belong to the UI thread.
						if (typeAppel == MSG_ACCOUNT_UPDATE)
							buildItemList();
						else
							runOnUiThread(new Runnable() { public void run() { buildItemList(); } });
						loaded = true;	
					}					
					cancel();
				}
			}
		}, 1000, 1000);

		// Update mode: the screen is prefilled from the caller's extras, which use the same keys
		// startMain returns.
		if (typeAppel == MSG_ACCOUNT_UPDATE) {
			ExistingAccount = true;
			// Blocks until the timer has built the spinner lists, so the setSelection calls below
			// have adapters to work on.
			while(!loaded){ }
			// Update skips the mobile panel; onBackClick closes the screen from here.
			step = STEP_IDENT;
			edNom.setText(intent.getStringExtra("LastName"));			
			edPrenom.setText(intent.getStringExtra("FirstName"));
			edMobile.setText(intent.getStringExtra("Mobile"));	
			setDOB(intent.getStringExtra("DOB"));
			edNBEnf.setText(intent.getStringExtra("Childs"));
			edCP.setText(intent.getStringExtra("ZIPCode"));
			edMail.setText(intent.getStringExtra("EMail"));	
			EntId = intent.getStringExtra("EntId");
			// Server ids from the extras are turned into spinner positions by paramsList lookups.
			spSexe.setSelection(fenmeniaApplication.paramsList.getGenderItemIndex(intent.getStringExtra("SexId")));
			spSitFam.setSelection(fenmeniaApplication.paramsList.getFamSitItemIndex(intent.getStringExtra("FamSitId")));
			spProf.setSelection(fenmeniaApplication.paramsList.getProfessionItemIndex(intent.getStringExtra("WorkId")));
			spLangue.setSelection(fenmeniaApplication.paramsList.getLanguageItemIndex(intent.getStringExtra("LangId")));
			spPays.setSelection(fenmeniaApplication.paramsList.getCountryItemIndex(intent.getStringExtra("CountryId")));
			
			// Current credentials are read back so that saveInformations after the update writes
			// the same values again.
			terminalSerial = RDOWSUtils.TerminalSerial();
			terminalPwd = RDOWSUtils.TerminalPwd();
			userLogin = RDOWSUtils.CustomerLogin();
			userPwd = RDOWSUtils.UserPwd();

			// The stored mobile replaces the one from the extras a few lines above.
			edMobile.setText(RDOWSUtils.getWS_Mobile());
			edpwd.setText(RDOWSUtils.UserPwd());
			
			// Runs again now that step is STEP_IDENT, which also hides the password row for update
			// mode.
			prepareUI();			
		}
	}

	@Override
	public void getTranslation() {
		super.getTranslation();
	}	

	/**
	 * Stores the raw text, shows the date in the translated display pattern and keeps a dd/MM/yyyy
	 * copy in mDOB; for text parsed as 5 March 1990, mDOB becomes "05/03/1990". On a parse failure
	 * only strSelectedDate changes, because it is assigned before parsing.
	 */
	private void setDOB(String _date) {
		try {
			strSelectedDate = _date;
			Date date = ConvertUtil.stringToDate(_date);
			edDOB.setText(android.text.format.DateFormat.format(getString("AccountCreateActivity.DateFormat", "dd MMMM yyyy"), date));
			mDOB = android.text.format.DateFormat.format("dd/MM/yyyy", date).toString();
		} catch (ParseException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Managed dialog: onCreateDialog builds the picker on the first call, and onPrepareDialog runs
	 * before every showing.
	 */
	public void onbtnDOBClick(View view) {
		showDialog(MY_DATE_DIALOG_ID);
	}
	
	/**
	 * Builds the title with a step counter: create counts five panels from mobile, update counts
	 * four from identity, so update on STEP_SITUATION (2) reads "(2/4)". Any other typeAppel keeps
	 * the create title with no counter.
	 */
	private void customizeTitle() {
		String result = getString("AccountCreateActivity.TitleCreate", "Création de votre compte");
		switch (typeAppel) {
		case MSG_ACCOUNT_CREATE:
			result = getString("AccountCreateActivity.TitleCreate", "Création de votre compte");
			switch (step) {
			case STEP_MOBILE:
				result += " (1/5)";
				break;				
			case STEP_IDENT:
				result += " (2/5)";
				break;
			case STEP_SITUATION:
				result += " (3/5)";
				break;
			case STEP_CONFIG:
				result += " (4/5)";
				break;
			case STEP_CGU:
				result += " (5/5)";
				break;				
			default:				
				break;
			}
			break;
		case MSG_ACCOUNT_UPDATE:
			result = getString("AccountCreateActivity.TitleUpdate", "Modification de votre profil");
			switch (step) {
			case STEP_IDENT:
				result += " (1/4)";
				break;				
			case STEP_SITUATION:
				result += " (2/4)";
				break;
			case STEP_CONFIG:
				result += " (3/4)";
				break;
			case STEP_CGU:
				result += " (4/4)";
				break;				
			default:				
				break;
			}
			break;
		}
		
		TextView lblTitle = (TextView) findViewById(R.id.txtTitle);
		lblTitle.setText(result);
	}

	/**
	 * Chooses the success toast text; after a creation it also asks paramsList to reload its
	 * parameters.
	 */
	private String customizeValidationMsg() {
		String result = getString("AccountCreateActivity.CreateValidationMsg", "Création effectuéee");
		switch (typeAppel) {
		case MSG_ACCOUNT_CREATE:
			result = getString("AccountCreateActivity.CreateValidationMsg", "Création effectuéee"); 
			fenmeniaApplication.paramsList.loadParams(false);
			break;
		case MSG_ACCOUNT_UPDATE:
			result = getString("AccountCreateActivity.UpdateValidatationMsg", "Modification effectuée");
			break;
		}
		return result;
	}	

	/**
	 * Opens the terms address from the translations in whatever app handles ACTION_VIEW.
	 */
	public void onCGUClick(View view) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString("AccountCreateActivity.CGUUrl", "http://www.company.example/terms.htm")));
		startActivity(i);
	}

	/**
	 * Same as onCGUClick, for the privacy charter address.
	 */
	public void onPrivacyClick(View view) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString("AccountCreateActivity.PrivacyUr", "http://www.company.example/privacy.htm")));
		startActivity(i);
	}	
	
	/**
	 * Back closes the screen from each mode's first panel (mobile for create, identity for update)
	 * and otherwise steps one panel back.
	 */
	@Override
	public void onBackClick(View view) {
		switch (step) {
		case STEP_MOBILE:
			finish();
			break;
		default:
			if (typeAppel == MSG_ACCOUNT_UPDATE & step == STEP_IDENT) {
				finish();
			} else {
				step--;
				prepareUI();
			}
		}
	}

	/**
	 * An empty string from validate means the panel passed; anything else is shown as a toast
	 * after a vibration.
	 */
	public void onNextClick(View view) {
		String validationMsg = validate();
		if (validationMsg.equalsIgnoreCase("")) {
			switch (step) {
			// Here step does not move: the account check runs in the background, and only a
			// MSG_CHECK_ACCOUNT reply advances to identity.
			case STEP_MOBILE:
				String _edMobile = edMobile.getText().toString();
				if (!_edMobile.trim().equalsIgnoreCase(""))
					if (typeAppel == MSG_ACCOUNT_CREATE) {
						String _edPwd = edpwd.getText().toString();
						checkAccount(_edMobile.trim(), _edPwd.trim());
				}
				break;				
			// The last panel submits instead of advancing; step stays on STEP_CGU whatever the
			// outcome.
			case STEP_CGU:
				inputValidation();
				break;
			case STEP_CONFIG:
				step++;
				prepareUI();
				break;
			default:
				step++;
				prepareUI();
			}
		} else {
			RDOUtils.vibration(this);
			Toast.makeText(context, validationMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks only the fields of the current panel. Each failing check overwrites result, so the
	 * last failure wins: with both boxes unchecked on STEP_CGU, the privacy message is returned.
	 * Any exception returns its message as the error text.
	 */
	private String validate() {
		String result = "";
		try {
			switch (step) {
			case STEP_MOBILE:
				// The number must be 10 characters starting with 06 or 07: "0612345678" passes,
				// "0112345678" and a 9-digit number fail.
				if (edMobile.getText().length() == 10) {
					String prefixe = edMobile.getText().toString().substring(0, 2);
					if (!prefixe.equalsIgnoreCase("06") && !prefixe.equalsIgnoreCase("07")) {
						result = getString("AccountCreateActivity.ErrorPhone", "N° de portable incorrect !");
						if (edMobile.requestFocus()) {
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}	
					}	
				} else {
					result = getString("AccountCreateActivity.ErrorPhone", "N° de portable incorrect !");
					if (edMobile.requestFocus()) {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}	
				}				
				break;
			case STEP_IDENT:				
				// Age is counted from mDOB to today; under 13 years fails.
				if (RDOUtils.nbOfYearsBetweenTwoDates("dd/MM/yyyy",mDOB, RDOUtils.FormatDateTime("dd/MM/yyyy", Calendar.getInstance().getTime())) < 13) {
					result = getString("AccountCreateActivity.ErrorDOB", "Age minimum insuffisant !");
					edDOB.requestFocus();
				}
				// Position 0 is rejected as well as -1, so the first entry of each list never
				// counts as a choice.
				if (spSexePos == -1 || spSexePos==0) {
					result = getString("AccountCreateActivity.ErrorSexe", "Selectionnez un sexe !");
				}
				break;
			case STEP_SITUATION:
				String nbEnf = edNBEnf.getText().toString();
				// A blank or non-numeric count makes parseInt throw, which the catch below turns
				// into the exception message.
				if (Integer.parseInt(nbEnf) < 0) {
					result = getString("AccountCreateActivity.ErrorChild", "Nombre d'enfant incorrect !");
					if (edNBEnf.requestFocus()) {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}								
				}
				if (spSitFamPos == -1 || spSitFamPos==0) {
					result = getString("AccountCreateActivity.ErrorSitFam", "Selectionnez une situation familliale !");
				}
				if (spProfPos == -1 || spProfPos==0) {
					result = getString("AccountCreateActivity.ErrorProf", "Selectionnez une profession !");
				}
				break;
			case STEP_CONFIG:
				// The postal code must be exactly five characters long.
				if (edCP.getText().toString().length() != 5) {
					result = getString("AccountCreateActivity.ErrorZipCode", "Code postal incorrect !");
					if (edCP.requestFocus()) {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}					
				}
				if (!RDOUtils.isValidEmail(edMail.getText().toString())) {
					result = getString("AccountCreateActivity.ErrorMail", "Email incorrect !");
					if (edMail.requestFocus()) {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
				break;
			case STEP_CGU:
				// Both boxes must be ticked; if both are missing the privacy message is the one
				// returned.
				if (!cbCGU.isChecked()) {
					result = getString("AccountCreateActivity.ErorCGU", "CGU non acceptées !");
					cbCGU.requestFocus();
				}
				if (!cbPrivacy.isChecked()) {
					result = getString("AccountCreateActivity.ErrorPrivacy", "Charte de confidentialité non acceptée !");
					cbPrivacy.requestFocus();
				}				
				break;
			}
		} catch (Exception e) {
			result = String.valueOf(e.getMessage());
		}
		return result;
	}

	/**
	 * Shows a modal, indeterminate progress dialog, then runs the check on a new thread; the reply
	 * is posted to the handler before the dialog is dismissed.
	 */
	private void checkAccount(final String _edMobile, final String _edPwd) {
		mProgressDialog = ProgressDialog.show(this, getString("AccountCreateActivity.CheckAccountTitle", "Interrogation en cours"), getString("AccountCreateActivity.CheckAccountProgress", "Vérification du compte..."), true);			
		new Thread() {
			@Override
			public void run() {
				doCheckAccount(_edMobile, _edPwd);
				mProgressDialog.dismiss();
			}
		}.start();
	}
		
	/**
	 * Sends mobile and password as URL-encoded path segments and reads the first element of the
	 * "result" array. "Ok" equal to "1" builds mAccountData and posts MSG_CHECK_ACCOUNT. Otherwise
	 * it posts the "ResultError" text, which optString turns into "" when that key is missing. Any
	 * exception posts "". Empty text makes the handler open the error dialog.
	 */
	public void doCheckAccount(String _edMobile, String _edPwd) {
		String MsgData;
		Message msg;	
		try {
			String url = RDOWSUtils.WSGetUnsecuredUrl("CheckAccount") + URLEncoder.encode(_edMobile) + "/" + URLEncoder.encode(_edPwd);
			String response = RDOWSUtils.WSCall(url);
			JSONObject result = new JSONObject(response);
			if (result.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {	
				MsgData = result.getJSONArray("result").getJSONObject(0).optString("ResultMsg");
				// Field order here must match the nextToken order in UpdateUIData exactly; a field
				// added on one side needs the same place on the other.
				mAccountData = result.getJSONArray("result").getJSONObject(0).optString("LastName") + 
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("FirstName")  +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("DOB") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("Childs") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("ZIPCode") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("EMail") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("EntId") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("SexId") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("FamSitId") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("WorkId") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("LangId") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("CountryId") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("TS") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("TP") +						
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("UL") +
						RDOWSUtils.getWS_RequestTypesDelimiter() +
						result.getJSONArray("result").getJSONObject(0).optString("UP");

				// The returned language takes effect at once, before the handler fills the form.
				fenmeniaApplication.setCurrentLanguage(result.getJSONArray("result").getJSONObject(0).optString("LangId"));
				edlangue = result.getJSONArray("result").getJSONObject(0).optString("LangId");
				
				msg = mHandler.obtainMessage(MSG_CHECK_ACCOUNT, MsgData);						
			} else {
				MsgData = result.getJSONArray("result").getJSONObject(0).optString("ResultError");					
				msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
			}					
			mHandler.sendMessage(msg);						
		} catch (Exception e) {
			MsgData = "";	
			msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Called on the UI thread by the handler after the check succeeds. Each loop pass reads
	 * sixteen tokens in the order doCheckAccount wrote them, fills the form and keeps EntId and
	 * the four credentials in the static fields.
	 */
	private void UpdateUIData() {
		ComaStringTokenizer data = new ComaStringTokenizer(mAccountData, RDOWSUtils.getWS_RequestTypesDelimiter());
		ExistingAccount = true;
		for (; data.hasMoreTokens();) {
			String LastName = data.nextToken().trim();
			String FirstName = data.nextToken().trim();
			String DOB = data.nextToken().trim();
			String Childs = data.nextToken().trim();
			String ZIPCode = data.nextToken().trim();
			String EMail = data.nextToken().trim();
			EntId = data.nextToken().trim();
			String SexId = data.nextToken().trim();
			String FamSitId = data.nextToken().trim();
			String WorkId = data.nextToken().trim();
			String LangId = data.nextToken().trim();
			String CountryId = data.nextToken().trim();
			terminalSerial = data.nextToken().trim();
			terminalPwd = data.nextToken().trim();
			userLogin = data.nextToken().trim();
			userPwd = data.nextToken().trim();

			edNom.setText(LastName);
			edPrenom.setText(FirstName);
			// DOB arrives as yyyyMMdd
			setDOB(DOB.substring(6, 8) + "/" + DOB.substring(4, 6) + "/" + DOB.substring(0, 4));
			// Under 13 only the visible date is blanked; mDOB keeps the parsed value, so the
			// identity age check keeps failing until a new date is picked.
			if (RDOUtils.nbOfYearsBetweenTwoDates("dd/MM/yyyy",mDOB, RDOUtils.FormatDateTime("dd/MM/yyyy", Calendar.getInstance().getTime())) < 13) {
				edDOB.setText("");
			}
			// Negative child counts are shown as 0.
			if (Integer.parseInt(Childs) < 0) {
				edNBEnf.setText("0");
			} else {
				edNBEnf.setText(Childs);
			}
			// A "?" postal code is shown as an empty field.
			if ("?".equals(ZIPCode.trim())) {
				edCP.setText("");
			} else {
				edCP.setText(ZIPCode);
			}
			edMail.setText(EMail);
			// Server ids are turned back into spinner positions, which the selection listeners
			// then copy into the position fields.
			spSexe.setSelection(fenmeniaApplication.paramsList.getGenderItemIndex(SexId));
			spSitFam.setSelection(fenmeniaApplication.paramsList.getFamSitItemIndex(FamSitId));
			spProf.setSelection(fenmeniaApplication.paramsList.getProfessionItemIndex(WorkId));
			spLangue.setSelection(fenmeniaApplication.paramsList.getLanguageItemIndex(LangId));
			spPays.setSelection(fenmeniaApplication.paramsList.getCountryItemIndex(CountryId));		
		}		
	}

	/**
	 * Gathers the form into the request fields and hands them to sendInscription. data2 packs
	 * gender, family status, profession, language, birth date as yyyyMMdd and child count with
	 * ";", e.g. "g;f;p;l;19900305;2". Returns false only when mDOB cannot be parsed, in which case
	 * nothing is sent.
	 */
	private boolean inputValidation() {
		String edgenre = "";		
		String edsitFam = "";
		String edprof = "";
		edlangue = "";
		String edpays = "";

		// A -1 position leaves that id as an empty string in data2.
		if (spSexePos!=-1) {
			edgenre = fenmeniaApplication.paramsList.getGenderItemAtPosition(spSexePos);
		}		
		if (spSitFamPos!=-1) {
			edsitFam = fenmeniaApplication.paramsList.getFamSitItemAtPosition(spSitFamPos);
		}
		if (spProfPos!=-1) {
			edprof = fenmeniaApplication.paramsList.getProfessionItemAtPosition(spProfPos);
		}
		if (spLanguePos!=-1) {
			edlangue = fenmeniaApplication.paramsList.getLanguageItemAtPosition(spLanguePos);
		}
		if (spPaysPos!=-1) {
			edpays = fenmeniaApplication.paramsList.getCountryItemAtPosition(spPaysPos);
		}
		
		// These locals share names with the static view fields but read the same views through
		// findViewById.
		String _edMobile = ((EditText) findViewById(R.id.edMobile)).getText().toString();
		String edNom = ((EditText) findViewById(R.id.edNom)).getText().toString();
		String edPrenom = ((EditText) findViewById(R.id.edPrenom)).getText().toString();
		try {
			Date tmpDate = ConvertUtil.stringToDate(mDOB);
			String edDOB = RDOUtils.FormatDateTime("yyyyMMdd", tmpDate);
			String edNBEnf = ((EditText) findViewById(R.id.edNBEnf)).getText().toString();
			String edCP = ((EditText) findViewById(R.id.edCP)).getText().toString();
			String edMail = ((EditText) findViewById(R.id.edMail)).getText().toString();
	
			// Company, civility, street, city, phone and fax are sent empty; they still take their
			// URL segments.
			String sEdSte = "";
			String sEdSiret = "";
			String sEdAPE = "";
			String sEdCivility = "";
			String sEdLastName = edNom;
			String sEdFirstName = edPrenom;
			String sEdStreet = "";
			String sEdZipCode = edCP;
			String sEdCity = "";
			String sEdCountry = edpays;
			String sEdTel = "";
			String sEdMob = _edMobile;
			String sEdFax = "";
			String sEdMail = edMail;
			String idPhotoFileName = "";
			String adPhotoFileName = "";
			String data2 = edgenre + ";" +
					edsitFam + ";" +
					edprof + ";" +					
					edlangue + ";" +
					edDOB + ";" +
					edNBEnf;
	
			// The SHA-1 input is the text fields joined in this order, without sEdSiret, sEdAPE or
			// data2, and passed through convertTextToHTML first.
			String toEncode = sEdSte + sEdCivility + sEdLastName + sEdFirstName + sEdStreet + sEdZipCode + sEdCity + sEdCountry + sEdTel + sEdMob + sEdFax + sEdMail;
			toEncode = CMSContentUtil.convertTextToHTML(toEncode); 
			String sha1Key = EncryptUtil.getEncodedString(toEncode, "SHA-1");
			sendInscription(sEdSte, sEdSiret, sEdAPE, sEdCivility, sEdLastName, sEdFirstName, sEdStreet, sEdZipCode, sEdCity, sEdCountry, sEdTel, sEdMob, sEdFax, sEdMail, sha1Key, idPhotoFileName, adPhotoFileName, data2);
			
			return true;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same pattern as checkAccount: progress dialog on the UI thread, request on a new thread,
	 * reply posted to the handler before dismissal.
	 */
	private void sendInscription(final String sEdSte, final String sEdSiret, final String sEdAPE, final String sEdCivility, final String sEdLastName,
			final String sEdFirstName, final String sEdStreet, final String sEdZipCode, final String sEdCity, final String sEdCountry, final String sEdTel,
			final String sEdMob, final String sEdFax, final String sEdMail, final String sha1Key, final String _idPhotoFileName, final String _adPhotoFileName, final String data2) {
		mProgressDialog = ProgressDialog.show(this, getString("AccountCreateActivity.SendIncriptionTitle", "Traitement en cours"), getString("AccountCreateActivity.SendIncriptionProgress", "Transfert des informations..."), true);
		new Thread() {
			@Override
			public void run() {
				DoSendInscription(sEdSte, sEdSiret, sEdAPE, sEdCivility, sEdLastName, sEdFirstName, sEdStreet, sEdZipCode, sEdCity, sEdCountry, sEdTel, sEdMob, sEdFax, sEdMail, sha1Key, _idPhotoFileName, _adPhotoFileName, data2);

				mProgressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * Builds a path-segment URL from the fields, each passed through convertTextToHTML. An
	 * existing account calls UpdateAccount with EntId and no hash; a new one calls CreateAccountB
	 * with the photo pair, data2, hash and terminal serial. Exception messages go to the handler
	 * through String.valueOf, so a null message becomes the text "null" and shows as a toast
	 * rather than the dialog.
	 */
	public void DoSendInscription(String sEdSte, String sEdSiret, String sEdAPE, String sEdCivility, String sEdLastName,
			String sEdFirstName, String sEdStreet, String sEdZipCode, String sEdCity, String sEdCountry, String sEdTel,
			String sEdMob, String sEdFax, String sEdMail, String sha1Key, String _idPhotoFileName, String _adPhotoFileName, String data2) {

		String MsgData;
		Message msg;		
		if (ExistingAccount) {
			try {			
				String url = RDOWSUtils.WSGetUrl("UpdateAccount") + "/2/" + EntId + "/" +
						CMSContentUtil.convertTextToHTML(sEdSte) + "/" + CMSContentUtil.convertTextToHTML(sEdCivility) + "/" +
						CMSContentUtil.convertTextToHTML(sEdLastName) + "/" + CMSContentUtil.convertTextToHTML(sEdFirstName) + "/" +
						CMSContentUtil.convertTextToHTML(sEdStreet) + "/" +
						CMSContentUtil.convertTextToHTML(sEdZipCode) + "/" +
						CMSContentUtil.convertTextToHTML(sEdCity) + "/" +
						CMSContentUtil.convertTextToHTML(sEdCountry) + "/" +
						CMSContentUtil.convertTextToHTML(sEdTel) + "/" +
						CMSContentUtil.convertTextToHTML(sEdMob) + "/" +
						CMSContentUtil.convertTextToHTML(sEdFax) + "/" +
						CMSContentUtil.convertTextToHTML(sEdMail) + "/" +
						"/" +
						CMSContentUtil.convertTextToHTML(data2) + "/0" ;
	
				String response = RDOWSUtils.WSCall(url);

				JSONObject result = new JSONObject(response);
				if (result.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {	
					MsgData = result.getJSONArray("result").getJSONObject(0).optString("ResultMsg");
					msg = mHandler.obtainMessage(MSG_ACCOUNT_UPDATE, MsgData);						
				} else {	
					MsgData = "Echecn.\n" + result.getJSONArray("result").getJSONObject(0).optString("ResultError");					
					msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
				}					
				mHandler.sendMessage(msg);						
			} catch (Exception e) {
				MsgData = String.valueOf(e.getMessage());	
				msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
				mHandler.sendMessage(msg);
			}
		} else {
			try {
				String url = RDOWSUtils.WSGetUnsecuredUrl("CreateAccountB") +
						CMSContentUtil.convertTextToHTML(sEdSte) + "/" +
						CMSContentUtil.convertTextToHTML(sEdCivility) + "/" +
						CMSContentUtil.convertTextToHTML(sEdLastName) + "/" +
						CMSContentUtil.convertTextToHTML(sEdFirstName) + "/" +
						CMSContentUtil.convertTextToHTML(sEdStreet) + "/" +
						CMSContentUtil.convertTextToHTML(sEdZipCode) + "/" +
						CMSContentUtil.convertTextToHTML(sEdCity) + "/" +
						CMSContentUtil.convertTextToHTML(sEdCountry) + "/" +
						CMSContentUtil.convertTextToHTML(sEdTel) + "/" +
						CMSContentUtil.convertTextToHTML(sEdMob) + "/" +
						CMSContentUtil.convertTextToHTML(sEdFax) + "/" +
						CMSContentUtil.convertTextToHTML(sEdMail) + "/" +
						CMSContentUtil.convertTextToHTML(_idPhotoFileName + ";" + _adPhotoFileName) + "/" +
						CMSContentUtil.convertTextToHTML(data2) + "/" +
						CMSContentUtil.convertTextToHTML(sha1Key) + "/0" + "/" +						
						RDOWSUtils.TerminalSerial();
			
				String response = RDOWSUtils.WSCall(url);

				JSONObject result = new JSONObject(response);
				// A successful creation replaces the credentials and EntId with the server's
				// values; saveInformations then stores them.
				if (result.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
					MsgData = result.getJSONArray("result").getJSONObject(0).optString("ResultMsg");
					terminalSerial = result.getJSONArray("result").getJSONObject(0).optString("TS");
					terminalPwd = result.getJSONArray("result").getJSONObject(0).optString("TP");
					userLogin = result.getJSONArray("result").getJSONObject(0).optString("UL");
					userPwd = result.getJSONArray("result").getJSONObject(0).optString("UP");
					EntId = result.getJSONArray("result").getJSONObject(0).optString("EntId");

					msg = mHandler.obtainMessage(MSG_ACCOUNT_CREATE, MsgData);						
				} else {	
					MsgData = "Echec.\n" + result.getJSONArray("result").getJSONObject(0).optString("ResultError");					
					msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
				}					
				mHandler.sendMessage(msg);						
			} catch (Exception e) {
				MsgData = String.valueOf(e.getMessage());	
				msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
				mHandler.sendMessage(msg);
	
			}
		}
	}

	/**
	 * Updates the title first so the counter matches step, then shows only the panel for step and
	 * sets the back/next labels; the final panel's next label reads as a confirm button.
	 */
	private void prepareUI() {
		
		customizeTitle();
		switch (step) {
		case STEP_MOBILE:
			llmobile.setVisibility(View.VISIBLE);
			llident.setVisibility(View.GONE);
			llSituation.setVisibility(View.GONE);
			llConfig.setVisibility(View.GONE);
			llCgu.setVisibility(View.GONE);
			lblBack.setText(getString("AccountCreateActivity.BtCancel", "Annuler"));
			lblNext.setText(getString("AccountCreateActivity.BtPrior", "Suivant"));
			// The mobile field takes focus and the keyboard is kept visible when the panel opens.
			if (edMobile.requestFocus()) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}	
			break;
		case STEP_IDENT:			
			llmobile.setVisibility(View.GONE);
			llident.setVisibility(View.VISIBLE);
			llSituation.setVisibility(View.GONE);
			llConfig.setVisibility(View.GONE);
			llCgu.setVisibility(View.GONE);
			lblBack.setText(getString("AccountCreateActivity.BtNext", "Précédent"));
			lblNext.setText(getString("AccountCreateActivity.BtPrior", "Suivant"));
			break;
		case STEP_SITUATION:
			llmobile.setVisibility(View.GONE);
			llident.setVisibility(View.GONE);
			llSituation.setVisibility(View.VISIBLE);
			llConfig.setVisibility(View.GONE);
			llCgu.setVisibility(View.GONE);
			lblBack.setText(getString("AccountCreateActivity.BtNext", "Précédent"));
			lblNext.setText(getString("AccountCreateActivity.BtPrior", "Suivant"));
			break;
		case STEP_CONFIG:
			llmobile.setVisibility(View.GONE);
			llident.setVisibility(View.GONE);
			llSituation.setVisibility(View.GONE);
			llConfig.setVisibility(View.VISIBLE);
			llCgu.setVisibility(View.GONE);
			lblBack.setText(getString("AccountCreateActivity.BtNext", "Précédent"));
			lblNext.setText(getString("AccountCreateActivity.BtPrior", "Suivant"));
			break;
		case STEP_CGU:
			llmobile.setVisibility(View.GONE);
			llident.setVisibility(View.GONE);
			llSituation.setVisibility(View.GONE);
			llConfig.setVisibility(View.GONE);
			llCgu.setVisibility(View.VISIBLE);
			lblBack.setText(getString("AccountCreateActivity.BtNext", "Précédent"));
			lblNext.setText(getString("AccountCreateActivity.BtOk", "Valider"));
			break;			
		}

		// Update mode hides the password field and its whole row; create shows the field.
		switch (typeAppel) {
		case MSG_ACCOUNT_CREATE:
			edpwd.setVisibility(View.VISIBLE);
			break;
		case MSG_ACCOUNT_UPDATE:
			edpwd.setVisibility(View.GONE);								
			((LinearLayout) findViewById(R.id.llpwd)).setVisibility(View.GONE);
			break;			
		}
	}

	/**
	 * Fills each spinner from its paramsList table, showing column 1 of every row; spinner
	 * position i is row i, which is what the stored positions index. It touches the spinners, so
	 * it must run where those views may be changed.
	 */
	public void buildItemList() {
		ArrayAdapter<CharSequence> adapterLangue = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterSitFam = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterProf = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterGenre = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterPays = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);

		
		String [][] prof = fenmeniaApplication.paramsList.getProfessionsList();
		for (int i=0; i<prof.length; i++){			
			adapterProf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapterProf.add(prof[i][1]);	
		}
		
		String [][] sitFam = fenmeniaApplication.paramsList.getFamSitList();
		for (int i=0; i<sitFam.length; i++){
			adapterSitFam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapterSitFam.add(sitFam[i][1]);	
		}
		
		String [][] lang = fenmeniaApplication.paramsList.getLanguageList();
		for (int i=0; i<lang.length; i++){		
			adapterLangue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapterLangue.add(lang[i][1]);	
		}
		
		String [][] genre = fenmeniaApplication.paramsList.getGendersList();
		for (int i=0; i<genre.length; i++){		
			adapterGenre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapterGenre.add(genre[i][1]);	
		}
		
		String [][] pays = fenmeniaApplication.paramsList.getCountriesList();
		for (int i=0; i<pays.length; i++){			
			adapterPays.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapterPays.add(pays[i][1]);	
		}
		
		spSexe.setAdapter(adapterGenre);
		spSitFam.setAdapter(adapterSitFam);
		spProf.setAdapter(adapterProf);
		spLangue.setAdapter(adapterLangue);
		spPays.setAdapter(adapterPays);
	 }

	/**
	 * For a creation, opens MainActivityMenu. In both modes, returns RESULT_OK with the profile
	 * under the same extra keys onCreate reads in update mode, then finishes this screen.
	 */
	public void startMain() {
		if (typeAppel == MSG_ACCOUNT_CREATE) {
			Intent intent = new Intent(context, MainActivityMenu.class);
			context.startActivity(intent);			
		}
		Intent intent = getIntent();
		setResult(Activity.RESULT_OK, intent);
		intent.putExtra("LastName", edNom.getText().toString());
		intent.putExtra("FirstName", edPrenom.getText().toString());
		intent.putExtra("Mobile", edMobile.getText().toString());
		intent.putExtra("DOB",strSelectedDate);
		intent.putExtra("Childs", edNBEnf.getText().toString());
		intent.putExtra("ZIPCode", edCP.getText().toString());
		intent.putExtra("EMail", edMail.getText().toString());
		intent.putExtra("EntId", EntId);
		intent.putExtra("SexId", fenmeniaApplication.paramsList.getGenderItemAtPosition(spSexePos));
		intent.putExtra("FamSitId", fenmeniaApplication.paramsList.getFamSitItemAtPosition(spSitFamPos));
		intent.putExtra("WorkId", fenmeniaApplication.paramsList.getProfessionItemAtPosition(spProfPos));
		intent.putExtra("LangId", fenmeniaApplication.paramsList.getLanguageItemAtPosition(spLanguePos));
		intent.putExtra("CountryId", fenmeniaApplication.paramsList.getCountryItemAtPosition(spPaysPos));
		((Activity) context).finish();
	}

	/**
	 * Pushes credentials, mobile and language into RDOWSUtils; it must run before saveLicence,
	 * which reads them back from there.
	 */
	public void saveInformations() {
		RDOWSUtils.setTerminalSerial(terminalSerial);
		RDOWSUtils.setTerminalPwd(terminalPwd);
		RDOWSUtils.setCustomerLogin(userLogin);
		RDOWSUtils.setUserPwd(userPwd);
		
		RDOWSUtils.setWS_Mobile(edMobile.getText().toString());
		RDOWSUtils.setWS_Language(edlangue);
	}
	
	/**
	 * Writes six lines to the settings file in a fixed order: serial, login, terminal password,
	 * user password, mobile, language. The first write passes true as its first flag and the rest
	 * pass false. It then shows the mode's success toast, which after a creation also reloads
	 * parameters.
	 */
	public void saveLicence() {	
		FileUtil.WriteString(context, FileUtil.SettingFileName(), RDOWSUtils.TerminalSerial() + '\n', true, false);
		FileUtil.WriteString(context, FileUtil.SettingFileName(), RDOWSUtils.CustomerLogin()  + '\n', false, false);
		FileUtil.WriteString(context, FileUtil.SettingFileName(), RDOWSUtils.TerminalPwd()  + '\n', false, false);
		FileUtil.WriteString(context, FileUtil.SettingFileName(), RDOWSUtils.UserPwd()  + '\n', false, false);
		
		FileUtil.WriteString(context, FileUtil.SettingFileName(), RDOWSUtils.getWS_Mobile() + '\n', false, false);
		FileUtil.WriteString(context, FileUtil.SettingFileName(), RDOWSUtils.getWS_Language() + '\n', false, false);
		
		Toast.makeText(context, customizeValidationMsg(), Toast.LENGTH_SHORT).show();		
	}

	/**
	 * Shown when a check or submit reports empty error text. Two links open web pages, retry only
	 * closes the dialog so the mobile panel stays editable, and cancel closes the dialog and the
	 * screen.
	 */
	public void showErrorInscriptionDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.activity_account_create_error);
		dialog.setCancelable(true);
		
		((TextView) dialog.findViewById(R.id.Title)).setText(getString("AccountCreateActivity.DialogTitle", "Compte non reconnu !"));
		((TextView) dialog.findViewById(R.id.ligne1)).setText(getString("AccountCreateActivity.DialogTitleL1", "Votre compte doit être créé sur internet !"));
		((TextView) dialog.findViewById(R.id.ligne2)).setText(getString("AccountCreateActivity.DialogTitleL2", "Merci de sélectionner une option ci-dessous :"));
		((TextView) dialog.findViewById(R.id.lblDialogPwd)).setText(getString("AccountCreateActivity.DialogPwd", "Mot de passe oublié"));
		((TextView) dialog.findViewById(R.id.lblDialogIncription)).setText(getString("AccountCreateActivity.DialogInscription", "S'inscrire sur internet"));
		((TextView) dialog.findViewById(R.id.lblDialogReesayer)).setText(getString("AccountCreateActivity.DialogRessayer", "Réessayer"));
		((TextView) dialog.findViewById(R.id.lblDialogCancel)).setText(getString("AccountCreateActivity.DialogCancel", "Annuler"));
		
		((TextView) dialog.findViewById(R.id.lblDialogPwd)).setOnClickListener(
			new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(getString("AccountCreateActivity.DialogPwdUrl", "http://www.company.example")));
					startActivity(i);
				}

			}
		);
		
		((TextView) dialog.findViewById(R.id.lblDialogIncription)).setOnClickListener(
			new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(getString("AccountCreateActivity.DialogInscriptionUrl", "http://www.company.example")));
					startActivity(i);
				}	

			}
		);
		
		((TextView) dialog.findViewById(R.id.lblDialogReesayer)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();										
				}

			}
		);
		
		
		((TextView) dialog.findViewById(R.id.lblDialogCancel)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			}
		);
		dialog.show();
					
	}

	
	/**
	 * Layout click targets; only onCancelClick acts, by closing the screen.
	 */
	public void onPwdClick(View v) {}
	public void onInscriptionClick(View v) {}
	public void onReessayerClick(View v) {}
	public void onCancelClick(View v) {
		finish();
	}		


	/**
	 * Holds the activity weakly so a queued reply does not keep a closed screen alive; once it is
	 * collected, messages are ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<AccountCreateActivity_SAVE> mActivity;

		public MyHandler(AccountCreateActivity_SAVE activity) {
			mActivity = new WeakReference<AccountCreateActivity_SAVE>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AccountCreateActivity_SAVE activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_SPINNER_ITEM_LIST:
					activity.buildItemList();
					break;
				// Order matters: saveInformations fills RDOWSUtils, saveLicence writes from it,
				// and startMain finishes the screen last.
				case MSG_ACCOUNT_CREATE:
					activity.saveInformations();	
					activity.saveLicence();
					activity.startMain();
					break;
				case MSG_ACCOUNT_UPDATE:
					activity.saveInformations();	
					activity.saveLicence();
					activity.startMain();
					break;
				// Moves from mobile to identity, then fills the form from mAccountData and stores
				// the returned credentials and language.
				case MSG_CHECK_ACCOUNT:
					activity.step++;
					activity.prepareUI();
					activity.UpdateUIData();					
					activity.saveInformations();	
					break;
				case MSG_ERROR:
					// msg.obj is always a String here; empty text means the dialog, anything else
					// a toast.
					if (((String) msg.obj).equalsIgnoreCase("")) {
						activity.showErrorInscriptionDialog();
					} else {
						Toast.makeText(context, (String) msg.obj,Toast.LENGTH_SHORT).show();
					}
					break;
				}
				super.handleMessage(msg);
			}
		}	
	}
	
	/**
	 * The picker opens on 1 January 2011, because months start at 0, unless onPrepareDialog moves
	 * it. A pick of 5 March 1990 arrives as monthOfYear 2 and is formatted "05/03/1990" for
	 * setDOB.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {	
		strSelectedDate = "";
		DatePickerDialog dateDlg = new DatePickerDialog(
	    		this,
	    		new DatePickerDialog.OnDateSetListener() {	        		
	    			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    				Time chosenDate = new Time();
	    				chosenDate.set(dayOfMonth, monthOfYear, year);
	    				long dtDob = chosenDate.toMillis(true);
	    				strSelectedDate = android.text.format.DateFormat.format("dd/MM/yyyy",dtDob); 
	    				setDOB(strSelectedDate.toString());	    				
	    			}
				},
				2011,
				0, 
				1
			);
		dateDlg.setMessage(getString("AccountCreateActivity.DateSeleteTitle", "Sélectionnez une date"));
		return dateDlg;
	}

	/**
	 * Moves the picker to the current mDOB when a date is shown: "05/03/1990" gives day 5, month
	 * index 2 and year 1990.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		String sDOB = edDOB.getText().toString();
		if (!sDOB.trim().equalsIgnoreCase("")) {		
			DatePickerDialog dateDlg = (DatePickerDialog)dialog;			
			String date = mDOB;			
			int iDay = Integer.parseInt(date.substring(0, 2));
			int iMonth = Integer.parseInt(date.substring(3, 5)) - 1;
			int iYear = Integer.parseInt(date.substring(6));
			dateDlg.updateDate(iYear,iMonth,iDay);	
		}
	}

}
