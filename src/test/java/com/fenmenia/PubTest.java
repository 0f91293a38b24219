/*
 * Runs the lock-screen ad flow end to end against the stub server. The menu starts MainService; a
 * time tick makes its receiver fetch the pub list and files; screen-off broadcasts start the
 * full-screen ad, whose swipe bar is driven with raw touch events. Each outcome is appended to
 * publog.txt, and later screen-off or tick broadcasts upload those lines as server tickets. Tests
 * check both the tickets and what stays in the log. Tests that narrow the server's pub rows save
 * them first, and the after hook restores them for the next test.
 */
package com.fenmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.components.SwipeComp;
import com.fenmenia.service.FullscreenActivity;
import com.fenmenia.service.MainService;
import com.fenmenia.service.ScreenOnReceiver;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Lock-screen ads: the service, the pub list, the ad and its swipes, uploads, boot, last ads seen. */
public class PubTest extends AppHarness {

	/**
	 * A copy of the server's pub rows taken by onlyPub. Empty means nothing was narrowed, so
	 * restorePubs leaves the server alone.
	 */
	private final List<Map<String, String>> pubs = new ArrayList<>();

	@After
	public void restorePubs() {
		if (!pubs.isEmpty()) {
			server.rows("pubs").clear();
			server.rows("pubs").addAll(pubs);
		}
	}

	/** The server offers only this pub while the test runs. */
	private void onlyPub(String id) {
		// The rows are saved before any is removed. onlyPub must run at most once per test, or the
		// narrowed rows would be saved a second time and added back twice.
		pubs.addAll(server.rows("pubs"));
		server.rows("pubs").removeIf(p -> !p.get("Id").equals(id));
	}

	private static List<String> lines(String file) {
		String s = RDOUtils.ReadFromFile(RDOUtils.getDataDirectory() + file);
		// An empty read gives an empty list instead of one empty line, and split drops trailing
		// empty strings, so a final newline adds no line.
		return s.isEmpty() ? new ArrayList<String>() : Arrays.asList(s.split("\n"));
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// The receivers run on the main looper, so idling lets them act before the caller looks at
		// the files or started intents.
		idle(10);
	}

	/** The menu starts MainService; its first broadcast fetches the pubs and their files. */
	private MainActivityMenu serviceWithPubs(final int count) throws Exception {
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs(); // the phone's
		MainActivityMenu menu = startToMenu();
		// The menu only records the start request. The test builds the service from that intent so
		// that it is created and its receiver is live.
		Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create();
		send(Intent.ACTION_TIME_TICK);
		// Counts the publist.dat lines whose fourth field is 1. Also waiting for Downloading to
		// clear means the pub files are on disk, not just the list.
		waitUntil(() -> lines("publist.dat").stream().filter(l -> l.split(";")[3].equals("1")).count() == count
				&& !field(ScreenOnReceiver.class, "Downloading").getBoolean(null));
		return menu;
	}

	/** The screen goes off: the ad that the receiver starts, its swipe bar revealed. */
	private ActivityController<FullscreenActivity> screenOff() {
		send(Intent.ACTION_SCREEN_OFF);
		// The receiver starts the ad through the application context. The test builds it from that
		// intent, and 1.1 s of idling lets the delayed reveal of the swipe bar run.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<FullscreenActivity> ad = Robolectric.buildActivity(FullscreenActivity.class, started).setup();
		idle(1100);
		return ad;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The event uses the current uptime for both down time and event time; the view must
		// already have a size, which setup and the idle give it.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Drags the knob from the middle of the track to x, y (fractions of the bar) and lets go. */
	private static void swipe(Activity ad, float x, float y) {
		SwipeComp bar = (SwipeComp) ad.findViewById(R.id.swipeComp1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		int w = bar.getWidth(), h = bar.getHeight();
		// The press starts at half the width and three quarters of the height. For example,
		// releasing at 0.05, 0.75 ends on the left circle and shares, 0.95 unlocks, and a y of 0.1
		// opens the link.
		touch(bar, MotionEvent.ACTION_DOWN, w / 2, h * 3 / 4);
		touch(bar, MotionEvent.ACTION_MOVE, w * x, h * y);
		touch(bar, MotionEvent.ACTION_UP, w * x, h * y);
		idle(10);
	}

	@Test
	public void serviceFetchesThePubListAndItsFiles() throws Exception {
		serviceWithPubs(4);

		List<String> list = lines("publist.dat");
		assertEquals(4, list.size()); // the fifth has ended
		assertTrue(list.get(2).startsWith("pub3.png;86002;5;1;promo.mp4;3;2;"));
		for (int i = 1; i <= 4; i++)
			assertTrue(new File(RDOUtils.getDataDirectory() + "pub" + i + ".png").exists());
		assertTrue(new File(RDOUtils.getPublicDownloadDirectory() + "promo.mp4").exists());

		// Listing the process's open descriptors shows whether any pub image in the data directory
		// is still held open after the ad has shown it.
		screenOff(); // the ad reads its image and lets go of the file
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				String open = Files.readSymbolicLink(fd.toPath()).toString();
				assertFalse(open, open.startsWith(RDOUtils.getDataDirectory()) && open.endsWith(".png"));
			} catch (NoSuchFileException e) { // the listing's own, closed since
			}
	}

	@Test
	public void screenOffShowsAnAdEachSwipeIsLoggedAndUploaded() throws Exception {
		onlyPub("1");
		serviceWithPubs(1);
		// The server's ticket rows are a live list, so its size grows as uploads arrive.
		final List<Map<String, String>> tickets = server.rows("tickets");
		final int before = tickets.size();
		Map<String, String> account = account("EntId", "101");
		// The account's tick count should rise by one per uploaded ticket, as the end of the test
		// checks.
		int ticks = Integer.parseInt(account.get("Ticks"));

		ActivityController<FullscreenActivity> ad = screenOff();
		FullscreenActivity screen = ad.get();
		assertNotNull(((ImageView) screen.findViewById(R.id.imageView1)).getDrawable());
		assertTrue(((TextView) screen.findViewById(R.id.timelbl)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		swipe(screen, 0.05f, 0.75f); // left circle: share
		assertTrue(screen.isFinishing());
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a send intent whose stream is the pub image under the app's folder.
		assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/fenmenia/pub1.png"));

		screen = screenOff().get(); // the next screen off uploads the log
		// Each new screen-off uploads the line logged by the previous swipe, so the tickets grow
		// one at a time.
		waitUntil(() -> tickets.size() == before + 1);
		swipe(screen, 0.95f, 0.75f); // right circle: unlock
		assertTrue(screen.isFinishing());

		screen = screenOff().get();
		waitUntil(() -> tickets.size() == before + 2);
		swipe(screen, 0.5f, 0.1f); // top: the link
		assertEquals(server.root + "offre1.htm", shadowOf(screen).getNextStartedActivity().getDataString());

		// A 1 on the first line turns the notification bar on, so the next ad must not set
		// FLAG_FULLSCREEN.
		FileUtil.WriteString(app, FileUtil.PreferencesFileName(), "1\n0\n", true, false); // notification bar visible
		ad = screenOff();
		waitUntil(() -> tickets.size() == before + 3);
		assertEquals(0, ad.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Screen on followed by a pause without a swipe logs the ad as left, action 85004.
		send(Intent.ACTION_SCREEN_ON);
		ad.pause(); // the user leaves it
		assertEquals("85004", lines("publog.txt").get(0).split(";")[2]);

		// Ticks upload only now and then, so up to 130 are sent until the log empties.
		for (int i = 0; i < 130 && !lines("publog.txt").isEmpty(); i++)
			send(Intent.ACTION_TIME_TICK); // a tick now and then uploads the log
		waitUntil(() -> tickets.size() == before + 4);
		String actions = "";
		for (Map<String, String> t : tickets.subList(before, before + 4))
			actions += t.get("EntId") + ":" + t.get("Action") + "/" + t.get("PubId") + " ";
		// The tickets follow the order of the swipes: share 85002, unlock 85001, link 85003, left
		// 85004, all for pub 1 and account 101.
		assertEquals("101:85002/1 101:85001/1 101:85003/1 101:85004/1 ", actions);
		assertEquals("" + (ticks + 4), account.get("Ticks"));
		// The pub was shown four times but is listed as last viewed only once.
		assertEquals(Arrays.asList("pub1.png"), lines("lastviewed.txt"));
	}

	@Test
	public void uploadSendsNineLinesAndKeepsTheRestAndTheRefused() throws Exception {
		serviceWithPubs(4);
		final List<Map<String, String>> tickets = server.rows("tickets");
		final int before = tickets.size();
		String log = RDOUtils.getDataDirectory() + "publog.txt";
		// One line with action 86000 comes first, followed by nine 85004 lines for pubs 1 to 9.
		RDOUtils.WriteToFile(log, "20240101000000;20240101000005;86000;4;");
		for (int i = 1; i <= 9; i++)
			RDOUtils.WriteToFile(log, "20240101000000;20240101000005;85004;" + i + ";");

		send(Intent.ACTION_SCREEN_OFF);
		// Eight tickets arrive, not ten. Of the first nine lines sent, the 86000 line is refused
		// and kept, and the ninth 85004 line waits for a later run.
		waitUntil(() -> tickets.size() == before + 8);
		// The upload is finished once the log is down to two lines and the app's Ticks matches the
		// server account's.
		waitUntil(() -> lines("publog.txt").size() == 2 && RDOWSUtils.Ticks.equals(account("EntId", "101").get("Ticks")));
		assertEquals(Arrays.asList("20240101000000;20240101000005;86000;4;", "20240101000000;20240101000005;85004;9;"), lines("publog.txt"));
	}

	@Test
	public void clicksThatFailToUploadGoBackToTheLog() throws Exception {
		serviceWithPubs(4);
		List<String> clicks = Arrays.asList("20240101000000;20240101000005;85004;1;", "20240101000000;20240101000005;85004;2;");
		for (String click : clicks)
			RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "publog.txt", click);

		// The clicks are sent while the server calls are dropped. Once the log has been emptied
		// for that send, both lines must come back in their original order.
		dropCalls(() -> send(Intent.ACTION_SCREEN_OFF), () -> lines("publog.txt").isEmpty());
		waitUntil(() -> lines("publog.txt").equals(clicks));
	}

	@Test
	public void lowBatteryStopsTheAdsUntilOkayAndBootStartsTheService() throws Exception {
		serviceWithPubs(4);
		// Earlier starts are cleared, so a null below can only come from the screen-off during low
		// battery.
		shadowOf(app).clearNextStartedActivities();
		send(Intent.ACTION_BATTERY_LOW);
		send(Intent.ACTION_SCREEN_OFF);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		send(Intent.ACTION_BATTERY_OKAY);
		// After battery okay, the next screen-off starts an ad again, which screenOff asserts.
		screenOff();

		shadowOf(app).clearStartedServices();
		send(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void lastAdsSeenAreReplayedFromTheMenu() throws Exception {
		MainActivityMenu menu = serviceWithPubs(4);
		// The file lists pub2 before pub1, so tile iv1 shows pub2, and iv3 has no ad.
		RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "lastviewed.txt", "pub2.png\npub1.png");
		ListView items = (ListView) menu.findViewById(R.id.lvMenu);
		items.performItemClick(null, 0, 0);
		LastPubActivity last = next(menu, LastPubActivity.class);
		ImageView tile = (ImageView) last.findViewById(R.id.iv1);
		assertEquals("pub2.png", tile.getContentDescription());
		assertNotNull(tile.getDrawable());
		ImageView empty = (ImageView) last.findViewById(R.id.iv3);
		// An empty tile shows the pvide placeholder, identified by the resource it was created
		// from.
		assertEquals(R.drawable.pvide, shadowOf(empty.getDrawable()).getCreatedFromResId());

		tile.performClick();
		ShowPubActivity replay = next(last, ShowPubActivity.class);
		idle(10);
		// The replay screen shows Replay where the lock-screen ad shows the time.
		assertEquals("Replay", ((TextView) replay.findViewById(R.id.timelbl)).getText().toString());
		assertNotNull(((ImageView) replay.findViewById(R.id.imageView1)).getDrawable());
		swipe(replay, 0.05f, 0.75f); // share
		Intent share = shadowOf(replay).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/fenmenia/pub2.png"));
		assertTrue(replay.isFinishing());

		last.findViewById(R.id.iv2).performClick();
		replay = next(last, ShowPubActivity.class);
		idle(10);
		swipe(replay, 0.95f, 0.75f); // close
		assertTrue(replay.isFinishing());
	}

	@Test
	public void aQuickSwipeReleasedOnTheLeftCircleShares() throws Exception {
		onlyPub("1");
		serviceWithPubs(1);
		FullscreenActivity screen = screenOff().get();
		SwipeComp bar = (SwipeComp) screen.findViewById(R.id.swipeComp1);
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, bar.getHeight() * 3 / 4);
		// With no move between down and up, the release point alone must select the left circle.
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.05f, bar.getHeight() * 3 / 4); // no move reported in between
		assertTrue(screen.isFinishing());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
	}
}
