/*
 * Covers membership sign-up, the profile screen and its edit form, the display settings, and a
 * menu reached offline. Each test checks both the screens and what the stub server and the app's
 * files end up storing. fill drives the form as a user would, picking the birth date through the
 * real DatePickerDialog. shown joins a list screen's right-hand values into one pipe-separated
 * string, so a whole screen can be compared at once. Several tests pass a finishing screen's
 * result to its parent by hand, then check how the parent reacts.
 */
package com.fenmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmenia.util.ConfigurationUtil;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.RDOWSUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Becoming a member, the profile and its edit, the display settings. */
public class ProfileTest extends AppHarness {

	/** Fills the profile form as a user does: names, sex row, birth date from the picker. */
	static void fill(AccountCreateActivity form, String last, String first, int sex, int year, int month, int day) {
		((EditText) form.findViewById(R.id.edNom)).setText(last);
		((EditText) form.findViewById(R.id.edPrenom)).setText(first);
		((Spinner) form.findViewById(R.id.edSexe)).setSelection(sex);
		// Clicking the date field opens the picker. The latest dialog is taken to be that picker,
		// so no other dialog may open in between.
		form.findViewById(R.id.edDOB).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as in DatePicker: 1992, 5, 15 ends up stored as 19920615.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the main looper run the date-set callback, so the field holds the date
		// before the caller submits.
		idle(100);
	}

	@Test
	public void newDeviceRegistersBySmsBecomesAMemberAndFindsItAgainAtTheNextStart() throws Exception {
		String imei = "990000000000002", sim = "89330000000000000002";
		device(imei, sim);
		// The first yes accepts the SMS registration, and the second accepts the Premium offer,
		// which opens the account form.
		answerDialogs(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE); // SMS, then Premium
		MainActivityMenu menu = startToMenu();

		// Robolectric's SmsManager shadow keeps the last text sent, so the registration SMS can be
		// checked without a network.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0600000000", sms.getDestinationAddress());
		// SHA-1 of imei + sim
		assertEquals("CHECK " + imei + " " + sim + " 15275b6c18dc5fa479d51c2e0a119a2d547fef43", sms.getText());
		// Until the form is sent, the device has no profile rights.
		assertFalse(item(menu, 3).getEnabled());

		AccountCreateActivity form = next(menu, AccountCreateActivity.class);
		// Sex row 2 is stored as SexId 91002, and the untouched language as 90000, as the stored
		// line below shows.
		fill(form, "D'Almeida", "Hélène", 2, 1992, 5, 15); // sent as D&apos;Almeida, H&eacute;l&egrave;ne
		form.findViewById(R.id.lblNext).performClick();
		waitUntil(form::isFinishing);

		assertEquals("Modification effectuée", ShadowToast.getTextOfLatestToast());
		Map<String, String> stored = account("Imei", imei);
		// NeedSMS drops to 0 once the form is sent, and the names are stored decoded from the
		// entities they were sent as.
		assertEquals("D'Almeida Hélène 91002 90000 19920615 7 0", stored.get("LastName") + " " + stored.get("FirstName") + " "
				+ stored.get("SexId") + " " + stored.get("LangId") + " " + stored.get("DOB") + " " + stored.get("Options") + " " + stored.get("NeedSMS"));
		String settings = FileUtil.ReadString(app, FileUtil.SettingFileName(), false);
		// The settings file holds TS, UL, TP and ';' followed by UP on their own lines, then an
		// empty line and the language id. A new process reads its credentials back from this
		// layout.
		assertTrue(settings, settings.startsWith(stored.get("TS") + "\n" + stored.get("UL") + "\n" + stored.get("TP") + "\n;" + stored.get("UP") + "\n\n90000\n"));

		// back in the menu, the rights are read again
		assertTrue(form.isFinishing());
		// Row 3 becomes enabled only after the form's result reaches the menu.
		shadowOf(menu).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(item(menu, 3).getEnabled());

		// a new process: the credentials come back from the settings file, the profile from the server
		resetStatics();
		device(imei, sim);
		assertEquals(stored.get("TS") + " " + stored.get("UL"), RDOWSUtils.TerminalSerial() + " " + RDOWSUtils.CustomerLogin());
		menu = startToMenu();
		tap(menu, 3);
		// The bare + is the mobile field of an account with no number, and the birth date is shown
		// day first.
		assertEquals("+|D'Almeida|Hélène|Femme|15/06/1992|Français|", shown(next(menu, MyInfoActivity.class)));
	}

	/** The values of a list screen's rows. */
	static String shown(Activity screen) {
		// Every value is followed by a separator, empty ones included, so n rows always give n
		// separators.
		StringBuilder values = new StringBuilder();
		ListView list = (ListView) screen.findViewById(R.id.lvMenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			values.append(item(screen, i).getRightText()).append('|');
		return values.toString();
	}

	@Test
	public void profileShowsTheAccountAndItsEditGoesBackToTheMenu() throws Exception {
		String imei = "356938035643810"; // account 102
		device(imei, "89330123456789012346");
		MainActivityMenu menu = startToMenu();
		tap(menu, 3);
		MyInfoActivity profile = next(menu, MyInfoActivity.class);
		assertEquals("+0623456789|Martin|Paul|Homme|04/07/1990|Français|", shown(profile));

		TextView edit = (TextView) profile.findViewById(R.id.lblButtonL);
		assertEquals("Modifier les informations", edit.getText().toString());
		edit.performClick();
		AccountCreateActivity form = next(profile, AccountCreateActivity.class);
		assertEquals("Martin", ((EditText) form.findViewById(R.id.edNom)).getText().toString());
		((EditText) form.findViewById(R.id.edPrenom)).setText("Paul-Henri");
		((Spinner) form.findViewById(R.id.edLangue)).setSelection(1);
		idle(100);
		form.findViewById(R.id.lblNext).performClick();
		waitUntil(form::isFinishing);
		Map<String, String> stored = account("Imei", imei);
		assertEquals("Paul-Henri 90001 91001 19900704 0623456789", stored.get("FirstName") + " " + stored.get("LangId")
				+ " " + stored.get("SexId") + " " + stored.get("DOB") + " " + stored.get("Mobile"));

		// The results chain from form to profile to menu: the profile closes on the form's result,
		// while the menu stays open on the profile's.
		shadowOf(profile).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(profile.isFinishing());
		shadowOf(menu).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertFalse(menu.isFinishing());
		assertEquals("90001", RDOWSUtils.getWS_Language());
	}

	@Test
	public void profileFormRefusesAMissingSexAndAnAgeUnder13() throws Exception {
		device("990000000000003", "89330000000000000003");
		answerDialogs(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
		AccountCreateActivity form = next(startToMenu(), AccountCreateActivity.class);
		// An empty form reports the missing sex first.
		form.findViewById(R.id.lblNext).performClick();
		assertEquals("Selectionnez un sexe !", ShadowToast.getTextOfLatestToast());

		// January 1st of the year twelve years back makes the user exactly 12 today, one year
		// under the minimum of 13.
		fill(form, "Petit", "Léa", 2, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12, 0, 1);
		form.findViewById(R.id.lblNext).performClick();
		assertEquals("Age minimum insuffisant !", ShadowToast.getTextOfLatestToast());
		// Half a second of idling gives any delayed close time to run, so a screen that is still
		// open proves the refusal.
		idle(500);
		assertFalse(form.isFinishing());
		// The server account's last name is still empty, so nothing was sent.
		assertEquals("", account("Imei", "990000000000003").get("LastName"));
	}

	@Test
	public void displaySettingsAreWrittenAndShownAgain() throws Exception {
		MainActivityMenu menu = startToMenu();
		tap(menu, 5);
		ParamsActivity params = next(menu, ParamsActivity.class);
		tap(params, 1);
		ParamsAffichageActivity display = next(params, ParamsAffichageActivity.class);
		// With no preferences file yet, the notification bar defaults to No.
		assertTrue(((RadioButton) display.findViewById(R.id.cbBarreNotifNo)).isChecked());
		display.findViewById(R.id.cbBarreNotifYes).performClick();
		assertFalse(((RadioButton) display.findViewById(R.id.cbBarreNotifNo)).isChecked());

		// the confirmation closed with back: nothing is saved and the screen stays
		final AtomicBoolean returned = new AtomicBoolean();
		final Dialog before = ShadowDialog.getLatestDialog();
		Thread user = new Thread(() -> { // the back key on the dialog; Yes 3 s later if the screen still waits in it
			try {
				while (ShadowDialog.getLatestDialog() == before) Thread.sleep(20);
				final AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
				new Handler(Looper.getMainLooper()).post(shown::onBackPressed);
				Thread.sleep(3000);
				if (!returned.get())
					new Handler(Looper.getMainLooper()).post(() -> shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
			} catch (InterruptedException e) {
			}
		});
		// A daemon thread cannot keep the JVM alive if it is still sleeping when the test ends.
		user.setDaemon(true);
		user.start();
		display.findViewById(R.id.lblNext).performClick();
		returned.set(true);
		assertFalse(display.isFinishing());
		// A null read shows that the preferences file was never written.
		assertEquals(null, FileUtil.ReadString(app, FileUtil.PreferencesFileName(), false));

		answerDialogs(DialogInterface.BUTTON_POSITIVE);
		display.findViewById(R.id.lblNext).performClick();
		assertTrue(display.isFinishing());
		// The first line, 1, is the visible notification bar and the second, 0, is the gallery.
		// The reopened screen shows them as Yes and No.
		assertTrue(FileUtil.ReadString(app, FileUtil.PreferencesFileName(), false).startsWith("1\n0\n"));

		tap(params, 1);
		display = next(params, ParamsAffichageActivity.class);
		assertTrue(((RadioButton) display.findViewById(R.id.cbBarreNotifYes)).isChecked());
		assertTrue(((RadioButton) display.findViewById(R.id.cbGalerieNo)).isChecked());
	}

	@Test
	public void offlineFromTheMenuOnTheMessagesAreEmptyAndTheProfileEditCloses() throws Exception {
		// With a prior registration the splash goes on without loading params. Going offline after
		// 1.5 s therefore still comes before the menu's own load.
		registeredBefore(); // the start loads no params
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1500);
		offline(); // before the menu loads the params
		MainActivityMenu menu = next(splash, MainActivityMenu.class);
		assertEquals("", app.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtSMS)); // no wait for a load that never comes

		tap(menu, 3);
		MyInfoActivity profile = next(menu, MyInfoActivity.class);
		profile.findViewById(R.id.lblButtonL).performClick();
		// Offline, the edit form finishes as soon as it opens.
		assertTrue(next(profile, AccountCreateActivity.class).isFinishing());
	}
}
