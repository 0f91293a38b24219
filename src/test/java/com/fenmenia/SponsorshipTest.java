/*
 * Drives the sponsorship screens reached from main menu item 2 under Robolectric and checks what
 * they show against the rows the server holds. Each test may first pick a device to run as an
 * account other than 101, then calls startToMenu and taps through CguActivity or MesGainsActivity
 * and the screens these start. The expected values are computed from the server's tables by sum,
 * eur and message, so the assertions follow the data rather than fixed amounts. server is static
 * and shared, so a test that adds a row only for its own check removes it in a finally block.
 */
package com.fenmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmenia.util.MenuListItem;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu's "Parrainage": terms and sponsor, earnings, history, cash-out, friends, invitations. */
public class SponsorshipTest extends AppHarness {

	/**
	 * IMEI and SIM of the device whose account, EntId 103, has not yet accepted the terms, so menu
	 * item 2 opens CguActivity instead of the earnings.
	 */
	static final String JULIE_IMEI = "356938035643811", JULIE_SIM = "89330123456789012347";

	/**
	 * Reads the item model behind a list position, so assertions see the texts the screen was
	 * given without going through its views.
	 */
	static MenuListItem row(BaseClientActivity screen, int position) {
		return screen.menuListItemList.get(position);
	}

	/**
	 * Formats cents the way the screens show euros: whole euros, a comma and one digit of tenths,
	 * with the last cent digit dropped, not rounded. For example, 1650 gives "16,5 €" and 1059
	 * gives "10,5 €".
	 */
	static String eur(int cents) {
		return String.format("%d,%d €", cents / 100, cents % 100 / 10);
	}

	/** Sum of the account's operations of this type and status, as the server stores them. */
	static int sum(String entId, String type, String status) {
		int s = 0;
		// Amounts are strings of cents, parsed row by row, and no matching row gives 0. The
		// earnings rows show that type 17002 rows are gains (status 0 future, status 1 confirmed)
		// and that 17003 rows are cash-outs.
		for (Map<String, String> o : server.rows("operations"))
			if (o.get("EntId").equals(entId) && o.get("TypeId").equals(type) && o.get("Status").equals(status))
				s += Integer.parseInt(o.get("Amount"));
		return s;
	}

	/**
	 * Opens the earnings from menu item 2, which needs an account that has accepted the terms. It
	 * then waits for the server's answer to fill the list before any row is read. Called again on
	 * the same menu, it loads a fresh screen, as the cash-out test needs.
	 */
	static MesGainsActivity earnings(MainActivityMenu menu) throws Exception {
		tap((ListView) menu.findViewById(R.id.lvMenu), 2);
		MesGainsActivity gains = next(menu, MesGainsActivity.class);
		waitUntil(() -> gains.menuListItemList.size() > 0);
		return gains;
	}

	@Test
	public void termsAcceptedWithAScannedSponsorOpenTheEarnings() throws Exception {
		device(JULIE_IMEI, JULIE_SIM);
		MainActivityMenu menu = startToMenu();
		tap((ListView) menu.findViewById(R.id.lvMenu), 2);
		CguActivity cgu = next(menu, CguActivity.class);
		assertEquals("Validation des conditions", text(cgu, R.id.txtTitle));
		assertEquals("0612345678", text(cgu, R.id.edMobileParrain));

		// With the box unticked, Next shows the terms error even though a sponsor number is filled
		// in.
		cgu.findViewById(R.id.lblNext).performClick();
		assertEquals("CGU non acceptées !", text(cgu, R.id.lblErrorParrain));
		((CheckBox) cgu.findViewById(R.id.cbCGU)).setChecked(true);
		((EditText) cgu.findViewById(R.id.edMobileParrain)).setText("0512345678");
		// This number is refused with an error on the screen, and the profile check below shows
		// that the terms are still pending.
		cgu.findViewById(R.id.lblNext).performClick();
		assertTrue(text(cgu, R.id.lblErrorParrain).startsWith("N° de parrain incorrect"));
		assertTrue(app.fenmeniaProfil.needCGUValidation()); // nothing was sent: still to accept
		((EditText) cgu.findViewById(R.id.edMobileParrain)).setText("");
		// An empty number shows cbNoParrain instead of an error message.
		cgu.findViewById(R.id.lblNext).performClick();
		assertTrue(cgu.findViewById(R.id.cbNoParrain).isShown());
		((EditText) cgu.findViewById(R.id.edMobileParrain)).setText("0699999999");
		// A well-formed but unknown number does reach the server, which answers with the error and
		// leaves NeedCGU at 2 instead of accepting.
		cgu.findViewById(R.id.lblNext).performClick();
		waitUntil(() -> text(cgu, R.id.lblErrorParrain).equals("Parrain inconnu"));
		assertEquals("2", account("EntId", "103").get("NeedCGU"));

		// Registers a ZXing capture activity for the SCAN action, so that the scan button's intent
		// resolves and a result can be fed back to it.
		ComponentName zxing = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(zxing);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(zxing, new IntentFilter("com.google.zxing.client.android.SCAN"));
		cgu.findViewById(R.id.lblScan).performClick();
		Intent scan = shadowOf(cgu).getNextStartedActivity();
		// The scanned text comes back with a leading space and a newline, and the field shows it
		// trimmed.
		shadowOf(cgu).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " +33623456789\n"));
		assertEquals("+33623456789", text(cgu, R.id.edMobileParrain));
		cgu.findViewById(R.id.lblNext).performClick();
		// A second CguActivity, built as a rotated screen would be, clicks Next while the first
		// send runs; the wait below needs both screens to finish.
		CguActivity turned = Robolectric.buildActivity(CguActivity.class).setup().get(); // the phone turns while it sends
		turned.findViewById(R.id.lblNext).performClick();
		waitUntil(() -> cgu.isFinishing() && turned.isFinishing());

		Map<String, String> julie = account("EntId", "103");
		// The sponsor is stored in national form, so "+33623456789" becomes "0623456789", and
		// NeedCGU drops to 0 once the terms are accepted.
		assertEquals("0623456789", julie.get("Parrain"));
		assertEquals("0", julie.get("NeedCGU"));
		assertEquals("7", julie.get("Options"));
		next(cgu, MesGainsActivity.class);
	}

	@Test
	public void earningsMatchTheServersOperations() throws Exception {
		MesGainsActivity gains = earnings(startToMenu());

		assertEquals("Parrainage", text(gains, R.id.txtTitle));
		// Rows 3 to 6 show account 101's future gains (17002, status 0), confirmed gains,
		// cash-outs (17003) and the balance, which is their difference.
		assertEquals("3", row(gains, 1).getRightText());
		int credit = sum("101", "17002", "1"), debit = sum("101", "17003", "1");
		assertEquals(eur(sum("101", "17002", "0")), row(gains, 3).getRightText());
		assertEquals(eur(credit), row(gains, 4).getRightText());
		assertEquals(eur(debit), row(gains, 5).getRightText());
		assertEquals(eur(credit - debit), row(gains, 6).getRightText());
		assertEquals("0612345678", row(gains, 8).getMenu());

		tap(gains.lv, 9);
		assertEquals(server.root + "terms.htm", shadowOf(gains).getNextStartedActivity().getDataString());
	}

	@Test
	public void historyListsMonthsAndAMonthsDetail() throws Exception {
		MesGainsActivity gains = earnings(startToMenu());

		// Row 4 lists the confirmed gains by month; the last month's row opens that month's
		// detail, titled with the month's label.
		tap(gains.lv, 4);
		MyAccountActivityList months = next(gains, MyAccountActivityList.class);
		assertEquals("Gains", text(months, R.id.txtTitle));
		int last = months.menuListItemList.size() - 1;
		tap(months.lv, last);
		MyAccountActivityList detail = next(months, MyAccountActivityList.class);
		assertEquals("Gains de " + row(months, last).getMenu(), text(detail, R.id.txtTitle));
		assertEquals("Luc Petit", row(detail, detail.menuListItemList.size() - 1).getMenu());
		assertEquals("16,5 €", row(detail, detail.menuListItemList.size() - 1).getRightText());

		tap(gains.lv, 5);
		months = next(gains, MyAccountActivityList.class);
		assertEquals("Encaissements", text(months, R.id.txtTitle));
		tap(months.lv, 0);
		detail = next(months, MyAccountActivityList.class);
		assertTrue(text(detail, R.id.txtTitle).startsWith("Encaissement de "));
		assertEquals("10,0 €", row(detail, 0).getRightText());

		tap(gains.lv, 3);
		months = next(gains, MyAccountActivityList.class);
		assertEquals("Gains Futurs", text(months, R.id.txtTitle));
		assertTrue(row(months, 0).getTag().startsWith("Estimation "));
	}

	@Test
	public void cashOutSendsTheAmountToTheIbanAndTheBalanceDrops() throws Exception {
		MainActivityMenu menu = startToMenu();
		MesGainsActivity gains = earnings(menu);
		int balance = sum("101", "17002", "1") - sum("101", "17003", "1");
		assertTrue(row(gains, 7).getEnabled());
		tap(gains.lv, 7);
		EncaissementActivity cash = next(gains, EncaissementActivity.class);
		Spinner amount = (Spinner) cash.findViewById(R.id.edAmount);
		// Finds the largest multiple of 10 euros in the balance. For example, 2650 cents gives
		// 2650 / 1000 * 10 = 20 euros. The spinner then has 2 choices, and index 1 is the full 20
		// euros, as the stored amount below confirms.
		int top = balance / 1000 * 10;
		assertEquals(top / 10, amount.getAdapter().getCount());
		amount.setSelection(top / 10 - 1);

		// With 180 as the last group, the IBAN fails the check and is refused with a toast; with
		// 189, set below, it passes.
		String[] iban = {"FR76", "3000", "6000", "0112", "3456", "7890", "180"};
		int[] ids = {R.id.edIban1, R.id.edIban2, R.id.edIban3, R.id.edIban4, R.id.edIban5, R.id.edIban6, R.id.edIban7};
		for (int i = 0; i < ids.length; i++)
			((EditText) cash.findViewById(ids[i])).setText(iban[i]);
		cash.findViewById(R.id.lblValidation).performClick();
		assertEquals("IBAN incorrect !", ShadowToast.getTextOfLatestToast());

		((EditText) cash.findViewById(R.id.edIban7)).setText("189");
		int before = server.rows("operations").size();
		cash.findViewById(R.id.lblValidation).performClick();
		answerDialogs(DialogInterface.BUTTON_NEUTRAL);
		waitUntil(cash::isFinishing);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(done).getMessage().toString().contains("encaissement de " + top + ",00 €"));
		Map<String, String> debit = server.rows("operations").get(before);
		assertEquals("17003", debit.get("TypeId"));
		assertEquals("" + top * 100, debit.get("Amount"));
		assertEquals("FR76;3000;6000;0112;3456;7890;189", debit.get("Rib"));

		assertEquals(eur(balance - top * 100), row(earnings(menu), 6).getRightText());
	}

	@Test
	public void aBalanceUnderTenEurosCannotBeCashedOut() throws Exception {
		device("356938035643810", "89330123456789012346"); // Paul, 4 EUR
		MainActivityMenu menu = startToMenu();
		MesGainsActivity gains = earnings(menu);
		// This account holds 400 cents, under the 1000 needed to cash out, so row 7 is disabled.
		assertEquals(eur(400), row(gains, 6).getRightText());
		assertFalse(row(gains, 7).getEnabled());

		// A tap on the disabled row still reaches the screen, which answers with a toast and
		// starts nothing.
		tap(gains.lv, 7);
		assertEquals("Solde insuffisant !", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(gains).getNextStartedActivity());

		// Copies an existing gain of account 102 so that the stored row is not changed. Index 7
		// depends on the order of the operations table, which the next line checks.
		Map<String, String> gain = new java.util.HashMap<>(server.rows("operations").get(7));
		assertEquals("102", gain.get("EntId")); // Paul's 4 EUR
		// 400 + 600 = 1000 cents, exactly 10 euros, which is enough to enable the row.
		gain.put("Amount", "600");
		server.rows("operations").add(gain);
		try {
			assertTrue(row(earnings(menu), 7).getEnabled()); // 10 EUR can be cashed out
		} finally {
			// Removing the added row here keeps it out of the shared table even when the assertion
			// fails.
			server.rows("operations").remove(gain);
		}
	}

	@Test
	public void friendsShowTheirLevelAndStatusAndATapShowsTheLegend() throws Exception {
		MesGainsActivity gains = earnings(startToMenu());
		tap(gains.lv, 1);
		FriendsListActivity friends = next(gains, FriendsListActivity.class);
		// Rows 0 and 1 are counts shown before the friends, so the wait runs until the friend rows
		// have arrived.
		waitUntil(() -> friends.menuListItemList.size() > 2);

		assertEquals("3", row(friends, 0).getRightText());
		assertEquals("2", row(friends, 1).getRightText());
		MenuListItem paul = row(friends, 2), luc = row(friends, 4);
		assertEquals("Paul Martin", paul.getMenu());
		assertEquals("1", paul.getRightText());
		assertTrue(paul.getTag().startsWith("Depuis le "));
		assertEquals("Luc Petit", luc.getMenu());
		assertEquals("2", luc.getRightText());
		assertEquals(5030, row(friends, 3).getStatus()); // Julie, 3 ads seen of 10

		tap(friends.lv, 2);
		Dialog legend = ShadowDialog.getLatestDialog();
		assertEquals("Vos amis actifs", ((TextView) legend.findViewById(R.id.tv3)).getText().toString());
		assertEquals("Vos amis actifs le mois prochain", ((TextView) legend.findViewById(R.id.tv4)).getText().toString());
		assertEquals("Vos amis inactifs", ((TextView) legend.findViewById(R.id.tv5)).getText().toString());
	}

	/** Invitation message: subject (Name) or text (Desc), with the account's mobile. */
	static String message(String id, String field) {
		// Invitation texts are params rows with PId 8192, one Id per channel: 105 and 106 for
		// Facebook, 101 for Twitter, 104 for LinkedIn, 102 for mail and 103 for SMS. The @MOBILE
		// placeholder becomes account 101's mobile, and an Id with no row gives null.
		for (Map<String, String> p : server.rows("params"))
			if (p.get("PId").equals("8192") && p.get("Id").equals(id))
				return p.get(field).replace("@MOBILE", "0612345678");
		return null;
	}

	/** A device app that answers the action (and data type or scheme). */
	void install(String pkg, String action, String type, String scheme) throws Exception {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		IntentFilter f = new IntentFilter(action);
		// startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it would
		// never match.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		if (type != null) f.addDataType(type);
		if (scheme != null) f.addDataScheme(scheme);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	static Intent shared(Intent chooser) {
		// The invitation screens start a chooser; the intent actually shared is the one wrapped in
		// its EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void invitationsByFacebookTwitterAndLinkedin() throws Exception {
		MesGainsActivity gains = earnings(startToMenu());
		tap(gains.lv, 2);
		ParrainActivity invite = next(gains, ParrainActivity.class);
		assertEquals("Inviter des Amis", text(invite, R.id.txtTitle));

		tap(invite.lv, 0);
		FaceBookActivity facebook = next(invite, FaceBookActivity.class);
		assertEquals(message("105", "Desc"), text(facebook, R.id.toShare));
		assertNotNull(((ImageView) facebook.findViewById(R.id.imgToShare)).getDrawable());
		facebook.findViewById(R.id.lblValidation).performClick();
		// The WebDialog and Session used here post their work to the main looper, so the test
		// idles before reading the latest dialog.
		idle(100);
		AlertDialog feed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(feed).getMessage().toString().contains(message("106", "Desc")));
		// Annuler makes the dialog report a FacebookOperationCanceledException, which the screen
		// shows as this toast before it closes.
		feed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(facebook.isFinishing());

		tap(invite.lv, 1);
		SocialNetworkShareActivity twitter = next(invite, SocialNetworkShareActivity.class);
		assertEquals("Inviter via Twitter", text(twitter, R.id.txtTitle));
		assertEquals(message("101", "Desc"), text(twitter, R.id.toShare));
		twitter.findViewById(R.id.lblValidation).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("Message envoyé sur  twitter", ShadowToast.getTextOfLatestToast());
		assertTrue(twitter.isFinishing());

		// With LinkedIn installed for text sharing, row 2 starts a chooser whose intent is bound
		// to that package and carries text 104.
		install("com.linkedin.android", Intent.ACTION_SEND, "text/*", null);
		tap(invite.lv, 2);
		Intent linkedin = shared(shadowOf(invite).getNextStartedActivity());
		assertEquals("com.linkedin.android", linkedin.getPackage());
		assertEquals(message("104", "Desc"), linkedin.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void invitationsByMailSmsAndOtherApps() throws Exception {
		MesGainsActivity gains = earnings(startToMenu());
		tap(gains.lv, 2);
		ParrainActivity invite = next(gains, ParrainActivity.class);

		// With no app for mailto, row 3 only shows a toast; once one is installed, the same row
		// shares subject and text 102 with the picture attached.
		tap(invite.lv, 3);
		assertEquals("Attention : Aucun client mail n'est installé. !", ShadowToast.getTextOfLatestToast());
		install("org.example.mail", Intent.ACTION_SENDTO, null, "mailto");
		tap(invite.lv, 3);
		Intent mail = shared(shadowOf(invite).getNextStartedActivity());
		assertEquals(message("102", "Name"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(message("102", "Desc"), mail.getStringExtra(Intent.EXTRA_TEXT));
		File picture = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File("stubs/server/stubserver/images/VISUELS/" + picture.getName()).length(), picture.length());

		tap(invite.lv, 4);
		Intent sms = shared(shadowOf(invite).getNextStartedActivityForResult().intent);
		assertEquals(message("103", "Desc"), sms.getStringExtra("sms_body"));

		install("com.twitter.android", Intent.ACTION_SEND, "text/*", null);
		install("org.example.notes", Intent.ACTION_SEND, "text/*", null);
		// Row 5's chooser wraps an intent that names org.example.notes and adds no initial
		// intents, so the installed twitter app is not its target.
		tap(invite.lv, 5);
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals("org.example.notes", shared(chooser).getPackage());
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}
}
