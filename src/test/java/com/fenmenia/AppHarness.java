/*
 * Base class for Robolectric tests that drive the real app screens against a StubServer on PORT.
 * Before each test, statics are reset as in a new process and the phone gets a known device id, a
 * ready SIM and a fresh profile. After each test, queued AsyncTasks are drained and the main
 * looper is put back in service. Helpers build the next started screen, answer blocking dialogs
 * from a helper thread, and run the main looper until a condition holds, which is how background
 * web calls are awaited.
 */
package com.fenmenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.util.FenmeniaProfil;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.MenuListItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubserver.StubServer;

/**
 * Runs the app as a phone would, against the stand-in server: a device with an id and a SIM,
 * the screens built from the intents that the app starts, and blocking dialogs answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	/**
	 * The device id and SIM known to the server's data; registeredBefore looks up the account by
	 * this Imei.
	 */
	public static final String KNOWN_IMEI = "356938035643809";
	public static final String KNOWN_SIM = "89330123456789012345";

	protected static StubServer server;
	protected FenmeniaApplication app;

	/** The manifest's server port; -Dstub.port moves the server and the app (parallel runs). */
	static final int PORT = Integer.getInteger("stub.port", 9902);

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves every test in the class, and subclasses may restart it.
		server = StubServer.start(PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUpDevice() throws Exception {
		resetStatics();
		// DialogUtil's nested loop ends by throwing on the main looper; without this setting, that
		// exception would fail the test.
		ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
		app = (FenmeniaApplication) RuntimeEnvironment.getApplication();
		// Only a moved port needs the app's roots rewritten, because at 9902 they already match
		// the manifest.
		if (PORT != 9902) {
			field(com.fenmenia.util.RDOWSUtils.class, "WS").set(null, server.root + "ws/");
			field(com.fenmenia.util.FileUtil.class, "urlImageRoot").set(null, server.root);
		}
		device(KNOWN_IMEI, KNOWN_SIM);
	}

	@After
	public void restoreLooper() throws Exception {
		finishAsyncTasks(); // the push registration ends within its test, not in the next one's app
		restoreMainLooper();
	}

	/** Waits for the AsyncTasks started so far (they run one after another). */
	protected static void finishAsyncTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task finishes only
		// after every task queued before it. If it has not run within 30 seconds, get throws.
		java.util.concurrent.FutureTask<Void> flush = new java.util.concurrent.FutureTask<Void>(() -> null);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(flush);
		flush.get(30, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** Puts the SIM and device id in the phone and reads the profile again, as a new start does. */
	protected void device(String imei, String sim) {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class));
		phone.setDeviceId(imei);
		phone.setSimSerialNumber(sim);
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		// A new FenmeniaProfil is built so that the profile reads the ids just set.
		app.fenmeniaProfil = new FenmeniaProfil(app);
	}

	/** The known phone as after an earlier registration: its settings file holds the account's credentials. */
	protected Map<String, String> registeredBefore() {
		Map<String, String> known = account("Imei", KNOWN_IMEI);
		// Writes the credential lines in the order ReadUserConfiguration reads them: serial,
		// login, terminal password, user password, then the mobile and language lines.
		FileUtil.WriteString(app, FileUtil.SettingFileName(), known.get("TS") + "\n" + known.get("UL") + "\n" + known.get("TP") + "\n;" + known.get("UP") + "\n\n90000\n", true, false);
		return known;
	}

	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** The app keeps state in statics that outlive a test: start each test as a new process. */
	static void resetStatics() throws Exception {
		set(SplashActivity.class, "Loading", false);
		set(SplashActivity.class, "Loaded", false);
		set(SplashActivity.class, "InitRunning", false);
		set(MainActivityMenu.class, "Registered", false);
		set(com.fenmenia.service.ScreenOnReceiver.class, "PubList", null);
		set(com.fenmenia.service.ScreenOnReceiver.class, "TimeTick", 0);
		// Field names must match the app's statics exactly: a renamed field makes getDeclaredField
		// throw, and every test then fails in setup.
		for (String flag : new String[] {"Downloading", "LowBattery", "NeedPubUpdate", "DownloadingAlert"})
			set(com.fenmenia.service.ScreenOnReceiver.class, flag, false);
		for (String name : new String[] {"terminalSerial", "terminalPwd", "customerLogin", "userPwd", "wsMobile", "wsLanguage"})
			set(com.fenmenia.util.RDOWSUtils.class, name, ""); // a new process knows them only from the settings file
	}

	static void set(Class<?> owner, String name, Object value) throws Exception {
		field(owner, name).set(null, value);
	}

	protected static void idle(long millis) {
		// A dialog's exit may have left the looper shut down. Once it is restored, idleFor
		// advances the clock and runs every task due within millis.
		restoreMainLooper();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * DialogUtil leaves its nested loop by quitting the main looper, which throws, as on a phone;
	 * Robolectric marks its main looper shut down on the way: put it back in service.
	 */
	@SuppressWarnings("unchecked")
	static void restoreMainLooper() {
		try {
			Object shadow = shadowOf(Looper.getMainLooper());
			// Reads Robolectric's private looper fields by name, so this depends on those names;
			// any reflection failure becomes an AssertionError.
			Object control = field(ShadowPausedLooper.class, "looperControlService").get(shadow);
			Field state = field(control.getClass(), "state");
			// The looper is left alone unless it is shut down, so calling this often does no harm.
			if (!state.get(control).toString().equals("SHUTDOWN"))
				return;
			for (Object value : state.getType().getEnumConstants())
				if (value.toString().equals("UNPAUSED"))
					state.set(control, value);
			((java.util.Set<Looper>) field(ShadowPausedLooper.class, "loopingLoopers").get(null)).add(Looper.getMainLooper());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The screen that the activity started last, built from its intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		restoreMainLooper();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent, or one for another class, fails with that intent in the message.
		// Otherwise the screen is created and taken through setup to the resumed state.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Answers the next dialogs in turn, while the main thread waits in each: a helper thread
	 * posts the click on the given button to the main looper.
	 */
	protected static void answerDialogs(final int... buttons) {
		// The dialog already showing is remembered so that it is never answered; each button waits
		// for a newer latest dialog.
		final Dialog first = ShadowDialog.getLatestDialog();
		Thread answer = new Thread() {
			public void run() {
				Dialog before = first, dialog;
				for (final int button : buttons) {
					long end = System.currentTimeMillis() + 20000;
					// Polls every 20 ms for up to 20 seconds per dialog. On timeout the thread
					// quits and the remaining buttons stay unanswered.
					while ((dialog = ShadowDialog.getLatestDialog()) == before || dialog == null) {
						if (System.currentTimeMillis() > end) return;
						try { Thread.sleep(20); } catch (InterruptedException e) { return; }
					}
					final AlertDialog shown = (AlertDialog) (before = dialog);
					// The click is posted because the main thread is blocked in the dialog's
					// nested loop, which still runs posted messages, and view calls must happen on
					// that thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() { shown.getButton(button).performClick(); }
					});
				}
			}
		};
		// A daemon thread that is still polling cannot keep the JVM alive after the tests end.
		answer.setDaemon(true);
		answer.start();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The server's account whose column holds the value. */
	protected static Map<String, String> account(String column, String value) {
		for (Map<String, String> account : server.rows("accounts"))
			if (value.equals(account.get(column)))
				return account;
		// Null when no account row has the value in that column.
		return null;
	}

	/** Runs the main looper until a background call's answer has done what it should. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		// Each round checks done first, then sleeps 20 ms of real time and runs 20 ms of the main
		// looper, so background threads and posted answers both make progress. After 10 real
		// seconds it fails.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); idle(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Runs the action against a server that takes the app's calls, then drops them once waiting holds. */
	protected static void dropCalls(Runnable action, Callable<Boolean> waiting) throws Exception {
		// Port 0 picks a free loopback port. The socket never accepts, so the app's connections
		// wait unanswered in its backlog until closing the socket at the end of the block drops
		// them. The finally block points WS back at the server whatever happens.
		try (java.net.ServerSocket down = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())) {
			set(com.fenmenia.util.RDOWSUtils.class, "WS", "http://127.0.0.1:" + down.getLocalPort() + "/ws/");
			action.run();
			waitUntil(waiting);
		} finally {
			set(com.fenmenia.util.RDOWSUtils.class, "WS", server.root + "ws/");
		}
	}

	protected static MenuListItem item(Activity screen, int position) {
		return (MenuListItem) ((ListView) screen.findViewById(R.id.lvMenu)).getAdapter().getItem(position);
	}

	protected static void tap(Activity screen, int position) {
		tap((ListView) screen.findViewById(R.id.lvMenu), position);
	}

	protected static void tap(ListView list, int position) {
		// performItemClick goes through the list's item-click listener, as a user's tap would.
		shadowOf(list).performItemClick(position);
	}

	/** From the launcher to the main menu. */
	protected MainActivityMenu startToMenu() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs 1.5 seconds of the main looper so the splash screen can start the menu.
		idle(1500);
		return next(splash, MainActivityMenu.class);
	}
}
