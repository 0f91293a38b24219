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


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppHarness {

	@Test
	public void knownDeviceOpensTheMenuWithItsRights() {
		MainActivityMenu menu = startToMenu();

		assertFalse(menu.isFinishing());
		assertEquals(7, ((ListView) menu.findViewById(R.id.lvMenu)).getAdapter().getCount());
		assertTrue(item(menu, 2).getEnabled());
		assertTrue(item(menu, 3).getEnabled());
		assertTrue(item(menu, 5).getEnabled());
	}

	@Test
	public void newDeviceGetsAnAccountAndTheSmsPrompt() {
		device("990000000000001", "89330000000000000001");
		answerDialogs(DialogInterface.BUTTON_NEGATIVE);

		MainActivityMenu menu = startToMenu();

		assertTrue(app.fenmeniaProfil.getEntId().length() > 0);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("SMS"));
		assertFalse(item(menu, 3).getEnabled());
		assertEquals(8, ((ListView) menu.findViewById(R.id.lvMenu)).getAdapter().getCount());
	}

	@Test
	public void offlineShowsTheLabelAndATapRetries() {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		offline();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView label = (TextView) splash.findViewById(R.id.lblNoNetwork);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertTrue(label.getText().toString().contains("network"));

		shadowOf(network).setActiveNetworkInfo(online);
		((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
		idle(1500);

		next(splash, MainActivityMenu.class);
	}
}
