/*
 * Feeds push messages to the app as broadcasts, then checks the notifications, screens, files and
 * server rows they lead to. Before each test the app runs to its menu, and MainService is created
 * and started from the intent the menu sent, so its receiver gets the ticks. Reflection reads the
 * receiver's static pub list and its Downloading flag to tell when a load has finished. Survey
 * answers pass through sondlog.txt, which a tick uploads to the server in runs.
 */
package com.fenmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmenia.service.FullscreenAlertActivity;
import com.fenmenia.service.MainService;
import com.fenmenia.service.ScreenOnReceiver;
import com.fenmenia.util.PubListHandler;
import com.fenmenia.util.RDOUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppHarness {

	/**
	 * Kept so a test can open screens from the same menu after the pushes.
	 */
	private MainActivityMenu menu;

	/** The app runs to its menu, which starts MainService: its receiver gets the time ticks. */
	@Before
	public void startApp() throws Exception {
		menu = startToMenu();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
	}

	/** A GCM message, as Google Play services hands it to the app's receiver. */
	private void push(String... extras) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.fenmenia");
		// The extras come as name, value pairs; an odd count makes extras[i + 1] throw.
		for (int i = 0; i < extras.length; i += 2)
			gcm.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(gcm);
		idle(100);
	}

	private void tick() {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(100);
	}

	private static PubListHandler pubs() {
		try {
			// A reflection failure becomes a test failure, so the waits' lambdas need no checked
			// exceptions.
			return (PubListHandler) field(ScreenOnReceiver.class, "PubList").get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The first broadcast the receiver gets loads the pub list and its files. */
	private static void waitForPubs() throws Exception {
		// The pub list must exist with at least one active pub, and no download may still be
		// running.
		waitUntil(() -> pubs() != null && pubs().getActiveCount() > 0);
		waitUntil(() -> { try { return !(Boolean) field(ScreenOnReceiver.class, "Downloading").get(null); }
			catch (ReflectiveOperationException e) { throw new AssertionError(e); } });
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	private static <T extends Activity> T open(Notification notification, Class<T> screen) {
		// Robolectric keeps the intent behind the notification's PendingIntent, so the screen is
		// built as if the notification had been tapped.
		return Robolectric.buildActivity(screen, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
	}

	private static List<String> answers(String msgid) {
		// Each matching answer row becomes account:answer. For example, account 101 choosing
		// answer 2 reads 101:2.
		return server.rows("answers").stream().filter(r -> r.get("MsgId").equals(msgid))
				.map(r -> r.get("EntId") + ":" + r.get("Answer")).collect(Collectors.toList());
	}

	private static String sondlog() {
		return RDOUtils.ReadFromFile(RDOUtils.getDataDirectory() + "sondlog.txt");
	}

	@Test
	public void aNotificationShowsItsTitleAndMessage() {
		push("msgtype", "notification", "title", "Fenmenia", "message", "Nouvelles offres ce week-end");

		Notification shown = notification(1);
		assertEquals("Fenmenia", shadowOf(shown).getContentTitle());
		assertEquals("Nouvelles offres ce week-end", shadowOf(shown).getContentText());
	}

	@Test
	public void aSurveyAnswerIsUploadedOnTheNextTick() throws Exception {
		push("msgtype", "sondage", "title", "Sondage", "message", "Votre avis compte", "msgid", "42",
				"main", "Aimez-vous nos offres ?", "answers", "Oui;Non;Sans avis");
		waitForPubs();
		assertEquals("Votre avis compte", shadowOf(notification(1)).getContentText());

		SondageActivity survey = open(notification(1), SondageActivity.class);
		// The title field shows the message type, not the push title.
		assertEquals("sondage", text(survey, R.id.txtTitle));
		assertEquals("Aimez-vous nos offres ?", text(survey, R.id.textView1));
		assertEquals("Non", text(survey, R.id.radioButton2));
		// Three answers fill three radio buttons, and the fourth stays hidden.
		assertEquals(View.GONE, survey.findViewById(R.id.radioButton4).getVisibility());
		push("msgtype", "sondage", "title", "Sondage", "message", "Encore une question", "msgid", "43",
				"main", "Et nos prix ?", "answers", "Oui;Non");
		open(notification(1), SondageActivity.class); // a second survey, opened before the first is answered
		survey.findViewById(R.id.radioButton2).performClick();
		// The button row is the third child of the title's parent, and its second button submits
		// the answer.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) survey.findViewById(R.id.txtTitle).getParent()).getChildAt(2);
		buttons.getChildAt(1).performClick();
		// The answer is logged as message id and 1-based choice: the second radio button gives
		// 42;2.
		assertEquals("42;2", sondlog());

		tick();
		// The tick uploads the line and empties the log.
		waitUntil(() -> answers("42").size() == 1 && sondlog().isEmpty());
		assertEquals(List.of("101:2"), answers("42"));
	}

	@Test
	public void anUploadSendsNineAnswersARunAndKeepsTheRefusedAndTheRest() throws Exception {
		push("msgtype", "pubs");
		waitForPubs();
		String log = RDOUtils.getDataDirectory() + "sondlog.txt";
		RDOUtils.WriteToFile(log, "70;9");
		for (int i = 71; i <= 80; i++)
			RDOUtils.WriteToFile(log, i + ";1");

		tick();
		// One run sends nine lines. 70;9 is refused and kept, 71 to 78 are stored, and 79 and 80
		// wait for the next run, which leaves three lines.
		waitUntil(() -> RDOUtils.CountFromFile(log) == 3);
		assertEquals("70;9\n79;1\n80;1", sondlog());
		for (int i = 71; i <= 78; i++)
			assertEquals(List.of("101:1"), answers("" + i));
	}

	@Test
	public void answersThatFailToUploadGoBackToTheFile() throws Exception {
		push("msgtype", "pubs");
		waitForPubs();
		RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "sondlog.txt", "70;1");
		RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "sondlog.txt", "71;2");

		// The file is emptied for the upload while the calls are dropped; afterwards both answers
		// must be back in their original order.
		dropCalls(this::tick, () -> sondlog().isEmpty());
		waitUntil(() -> sondlog().equals("70;1\n71;2"));
	}

	@Test
	public void anAlertOpensAtOnceIsSharedAndIsAmongTheLastAds() throws Exception {
		push("msgtype", "alerte", "title", "Alerte orage", "message", "Vigilance orange ce soir", "filename", "alerte.png");

		// An alert starts its full-screen screen at once, without waiting for a tap.
		Intent started = shadowOf(app).getNextStartedActivity();
		FullscreenAlertActivity alert = Robolectric.buildActivity(FullscreenAlertActivity.class, started).setup().get();
		assertEquals("Alerte orage", text(alert, R.id.timelbl));
		assertTrue(((BitmapDrawable) ((ImageView) alert.findViewById(R.id.imageView1)).getDrawable()).getBitmap() != null);

		// The alert is also posted as notification 2, and opening it gives a second screen to
		// swipe.
		alert = open(notification(2), FullscreenAlertActivity.class);
		idle(100);
		View swipe = alert.findViewById(R.id.swipeComp1);
		// The touches run 10 px above the bottom of the bar, and the move to x 10 ends on the left
		// share circle.
		int y = swipe.getHeight() - 10;
		for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, swipe.getWidth() / 2}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}})
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), touch[0], touch[1], y, 0));
		Intent chooser = shadowOf(alert).getNextStartedActivity();
		assertEquals("Partager avec", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(shared.getPath()).isFile());
		assertTrue(alert.isFinishing());

		// Menu row 0 opens the last ads, where the alert image now fills the first tile.
		tap(menu, 0);
		LastPubActivity last = next(menu, LastPubActivity.class);
		ImageView tile = (ImageView) last.findViewById(R.id.iv1);
		assertEquals("alerte.png", tile.getContentDescription());
		assertTrue(((BitmapDrawable) tile.getDrawable()).getBitmap() != null);
	}

	@Test
	public void aPubsMessageRefreshesTheListOnTheNextTick() throws Exception {
		tick();
		waitForPubs();
		// A copy of the first pub gets the new id 6; the finally removes it so later tests see the
		// original rows.
		Map<String, String> pub = new HashMap<String, String>(server.rows("pubs").get(0));
		pub.put("Id", "6");
		server.rows("pubs").add(pub);
		try {
			tick();
			waitForPubs();
			// A plain tick does not fetch the list again once it is loaded.
			assertFalse(pubs().IdExists(6));

			// Only after a pubs push does the next tick fetch the list again and pick up id 6.
			push("msgtype", "pubs");
			tick();
			waitUntil(() -> pubs().IdExists(6));
		} finally {
			server.rows("pubs").remove(pub);
		}
	}
}
