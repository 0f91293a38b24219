/*
 * Walks the help and about screens from the main menu against the stub server and checks the row
 * texts held by the list adapters. rows reads each row's menu text from the lvMenu adapter.
 * openHelp taps menu row 4, then waits until the help list has an adapter: the groups arrive after
 * the screen starts, and rows would fail on a null adapter. The tests cover a group's questions
 * and answer with back navigation, a group load that fails while the server is stopped, the
 * premium-only group, the offline rows and the about screen.
 */
package com.fenmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenmenia.util.MenuListItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class HelpTest extends AppHarness {

	/**
	 * The rows are read through the adapter, not the view's children, so rows not laid out still
	 * count; every item must be a MenuListItem or the cast throws.
	 */
	static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lvMenu);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((MenuListItem) list.getAdapter().getItem(i)).getMenu());
		return rows;
	}

	private HelpMainActivity openHelp() throws Exception {
		MainActivityMenu menu = startToMenu();
		tap(menu, 4);
		HelpMainActivity help = next(menu, HelpMainActivity.class);
		waitUntil(() -> help.lv.getAdapter() != null);
		return help;
	}

	@Test
	public void aQuestionsAnswerOpensFromItsGroupAndBackReturns() throws Exception {
		HelpMainActivity help = openHelp();
		assertEquals(List.of("L'application", "Parrainage", "Espace Premium"), rows(help));

		// Tapping the Parrainage group starts its load. The loop waits up to 10 s for the content
		// message to be queued on the screen's static handler, and moves on without failing if it
		// never is.
		tap(help, 1);
		for (long end = System.currentTimeMillis() + 10000; !HelpMainActivity.mHandler.hasMessages(HelpMainActivity.MSG_RCVFAQGRPCONTENT)
				&& System.currentTimeMillis() < end; )
			Thread.sleep(20);
		// The answer is on its way to the screen: the list shown is still the groups', as its view counts them.
		assertEquals(List.of("L'application", "Parrainage", "Espace Premium"), rows(help));
		// Equal counts show that the adapter was not changed under the ListView before the new
		// rows were handed over.
		assertEquals(help.lv.getCount(), help.lv.getAdapter().getCount());
		waitUntil(() -> rows(help).get(0).startsWith("Comment"));
		assertEquals(List.of("Comment parrainer un ami ?", "Quand puis-je encaisser mes gains ?"), rows(help));
		assertEquals("Parrainage", help.Title.getText().toString());

		tap(help, 1);
		HelpResponseActivity answer = next(help, HelpResponseActivity.class);
		assertEquals("Parrainage", answer.Title.getText().toString());
		String page = shadowOf((WebView) answer.findViewById(R.id.webView)).getLastLoadData().data;
		assertTrue(page.contains("<p>Dès que votre solde atteint 10 euros"));

		// The first back returns from the questions to the groups; only the second back, with the
		// groups shown, finishes the screen.
		help.onBackPressed();
		assertEquals("L'application", rows(help).get(0));
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}

	@Test
	public void aGroupThatFailedToLoadOpensOnTheNextTap() throws Exception {
		HelpMainActivity help = openHelp();
		// With the server stopped the load fails. The finally restarts the server on the same port
		// even if the toast never comes, so later tests can still reach it.
		server.stop();
		try {
			tap(help, 1);
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			server = StubServer.start(PORT);
		}
		// After the failure the title is still the help screen's own, so tapping the same row must
		// load the group again.
		assertEquals("Aide", help.Title.getText().toString());

		tap(help, 1);
		waitUntil(() -> rows(help).get(0).startsWith("Comment"));
		assertEquals("Parrainage", help.Title.getText().toString());
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	@Test
	public void thePremiumGroupIsOnlyForPremiumUsers() throws Exception {
		device("356938035643811", "89330123456789012347");
		assertEquals(List.of("L'application", "Parrainage"), rows(openHelp()));
	}

	@Test
	public void offlineHelpShowsTheFixedRows() throws Exception {
		MainActivityMenu menu = startToMenu();
		// Going offline after the menu is up but before help opens gives the three built-in rows
		// instead of the server's groups.
		offline();
		tap(menu, 4);
		assertEquals(List.of("Question 1", "Question 2", "Question 3"), rows(next(menu, HelpMainActivity.class)));
	}

	@Test
	public void aboutShowsTheVersionTheAdsSeenAndThePrivacyLink() throws Exception {
		MainActivityMenu menu = startToMenu();
		tap(menu, 6);
		HelpAboutActivity about = next(menu, HelpAboutActivity.class);
		ListView list = (ListView) about.findViewById(R.id.lvMenu);
		assertEquals("1.0", ((MenuListItem) list.getAdapter().getItem(0)).getRightText());
		assertEquals("42 vues", ((MenuListItem) list.getAdapter().getItem(1)).getRightText());
		assertEquals("Fenmenia, 2 rue du Moulin, 67800 Hoenheim", ((MenuListItem) list.getAdapter().getItem(3)).getMenu());

		// Row 2 starts an outside VIEW intent on the server root's privacy page, not an in-app
		// screen.
		tap(about, 2);
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.root + "privacy.htm", browser.getDataString());
	}
}
