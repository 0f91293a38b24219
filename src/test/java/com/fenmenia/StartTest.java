/*
 * Follows the launch from SplashActivity to MainActivityMenu in four cases: a registered device,
 * an unregistered one, no network, and a server address that nothing answers on. Each test changes
 * what the splash reads as it starts, such as the device, the network state or the static
 * RDOWSUtils.WS address, before the splash is built. It then checks which menu appears and which
 * of its items are enabled.
 */
package com.fenmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.util.RDOWSUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppHarness {

	@Test
	public void knownDeviceOpensTheMenuWithItsRights() {
		MainActivityMenu menu = startToMenu();

		assertFalse(menu.isFinishing());
		// A registered device gets seven menu rows with items 2, 3 and 5 enabled; an unregistered
		// one gets eight rows with item 3 disabled.
		assertEquals(7, ((ListView) menu.findViewById(R.id.lvMenu)).getAdapter().getCount());
		assertTrue(item(menu, 2).getEnabled());
		assertTrue(item(menu, 3).getEnabled());
		assertTrue(item(menu, 5).getEnabled());
	}

	@Test
	public void newDeviceGetsAnAccountAndTheSmsPrompt() {
		device("990000000000001", "89330000000000000001");
		// Set before the start, so the SMS prompt shown for the new account is answered with its
		// negative button.
		answerDialogs(DialogInterface.BUTTON_NEGATIVE);

		MainActivityMenu menu = startToMenu();

		assertTrue(app.fenmeniaProfil.getEntId().length() > 0);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("SMS"));
		assertFalse(item(menu, 3).getEnabled());
		assertEquals(8, ((ListView) menu.findViewById(R.id.lvMenu)).getAdapter().getCount());
	}

	@Test
	public void offlineShowsTheLabelAndATapRetries() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		// The online network info and a registered account are taken before going offline. The
		// network info is restored for the retry, and the account gives the EntId that the tap
		// must load.
		Map<String, String> known = registeredBefore();
		offline();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView label = (TextView) splash.findViewById(R.id.lblNoNetwork);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertTrue(label.getText().toString().contains("network"));

		shadowOf(network).setActiveNetworkInfo(online);
		// The latch makes sure the other thread holds the server's lock before the tap. The tap's
		// request therefore meets a 700 ms delay, and the check below shows that performClick
		// waited for the answer.
		CountDownLatch busy = new CountDownLatch(1);
		new Thread(() -> { synchronized (server) { busy.countDown(); try { Thread.sleep(700); } catch (InterruptedException e) { } } }).start(); // a slow answer
		busy.await();
		((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(known.get("EntId"), app.fenmeniaProfil.getEntId()); // the tap waited for it
		idle(1500);

		next(splash, MainActivityMenu.class);
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheLabelThenLeavesTheMenuOpen() throws Exception {
		String up = server.root + "ws/", down = "http://localhost:1/ws/"; // the network stays up
		set(RDOWSUtils.class, "WS", down);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.lblNoNetwork).getVisibility()); // the error was seen in time

		set(RDOWSUtils.class, "WS", up);
		((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
		set(RDOWSUtils.class, "WS", down); // down again when the menu loads its strings and params
		idle(1500);
		MainActivityMenu menu = next(splash, MainActivityMenu.class);
		idle(100);
		assertEquals("Erreur de communication, Réssayez ultérieurement.", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing()); // and the process lives on
	}
}
