/*
 * Each test picks a device pair and preset dialog answers before starting the app, so the dialogs
 * that appear during start-up are answered with those buttons. Results are checked against the
 * stub server's account rows, the Robolectric shadows and the activities' finishing state.
 */
package com.fenmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.telephony.SmsManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu's rules, the push registration and the settings' account deletion. */
public class MenuTest extends AppHarness {

	@Test
	public void disabledItemVibratesAndToastsItsRight() throws Exception {
		// This new device declines the SMS registration and gets a menu where the profile row is
		// disabled.
		device("990000000000011", "89330000000000000011");
		answerDialogs(DialogInterface.BUTTON_NEGATIVE);
		MainActivityMenu menu = startToMenu();

		tap(menu, 3); // Mon Profil: registered users
		assertEquals("Fonctionnalité réservée aux clients Enregistrés...", ShadowToast.getTextOfLatestToast());
		// The refusal is signalled twice, by a toast naming the required right and by a vibration,
		// and no screen starts.
		assertTrue(shadowOf((Vibrator) menu.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void pushRegistrationIsSentAtTheFirstStartAndTheStoredIdAgainAtTheNext() throws Exception {
		startToMenu();
		// Finishing the pending async tasks lets the registration request reach the server before
		// the stored id is compared with the account's RegId.
		finishAsyncTasks();
		String stored = app.getSharedPreferences("FenmeniaApplication", Context.MODE_PRIVATE).getString(FenmeniaApplication.PROPERTY_REG_ID, "");
		final Map<String, String> account = account("Imei", KNOWN_IMEI);
		assertTrue(stored, stored.startsWith("APA91-"));
		assertEquals(stored, account.get("RegId"));

		// Blanking the server's RegId and resetting the statics acts as a second start. The
		// equality check then shows that the app sends its stored id again rather than a new one.
		account.put("RegId", "");
		resetStatics(); // a new process
		startToMenu();
		waitUntil(() -> !account.get("RegId").isEmpty());
		assertEquals(stored, account.get("RegId"));
	}

	@Test
	public void smsUserWhoDeclinesBecomesUnknownAndCanStillBecomeAMember() throws Exception {
		String imei = "356938035643811"; // account 103, registered
		account("Imei", imei).put("NeedSMS", "1");
		device(imei, "89330123456789012347");
		answerDialogs(DialogInterface.BUTTON_NEGATIVE);
		MainActivityMenu menu = startToMenu();
		// When the SMS check is declined, this registered account loses profile access, and row 7
		// offers Premium membership.
		assertFalse(item(menu, 3).getEnabled());
		assertEquals("Devenir membre Premium", item(menu, 7).getMenu());

		answerDialogs(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE); // SMS, then Premium
		tap(menu, 7);
		// Tapping row 7 asks for the SMS check again; the sent text starts with CHECK and the IMEI
		// before the account form opens.
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("CHECK " + imei + " "));
		assertEquals(AccountCreateActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletingTheAccountClosesTheMenuAndARefusalLeavesAll() throws Exception {
		String imei = "356938035643812"; // account 104
		device(imei, "89330123456789012348");
		MainActivityMenu menu = startToMenu();
		tap(menu, 5);
		ParamsActivity params = next(menu, ParamsActivity.class);

		// A refused confirmation must leave the settings screen open and the server account in
		// place.
		answerDialogs(DialogInterface.BUTTON_NEGATIVE);
		tap(params, 0);
		assertFalse(params.isFinishing());
		assertNotNull(account("Imei", imei));

		answerDialogs(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE); // confirmation, done message
		tap(params, 0);
		assertNull(account("Imei", imei));
		assertEquals("Votre compte a été supprimé.\nVous pouvez désinstaller l'application",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(params.isFinishing());
		// The settings screen's result code is handed to the menu by hand; on that result the menu
		// finishes too.
		shadowOf(menu).receiveResult(params.getIntent(), shadowOf(params).getResultCode(), null);
		assertTrue(menu.isFinishing());
	}
}
