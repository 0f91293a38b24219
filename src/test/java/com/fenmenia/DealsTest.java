/*
 * Drives the deals screens end to end: opening CouponsListActivity from the menu, reading category
 * counts, filtering by postcode, and reserving and using coupons in CouponDetailActivity. It
 * checks the server's tables after each step. Results between screens are handed back by hand with
 * returnResult. Dialogs that block the main thread are answered in advance with answerDialogs or
 * typeInNextDialog, before the click that opens them.
 */
package com.fenmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.components.barCodeView;
import com.fenmenia.util.MenuListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Deals: categories and postcode, reserving a coupon, using one, and the count back to the menu. */
public class DealsTest extends AppHarness {

	/** Each test starts from the seeded stock and coupons. */
	@Before
	public void freshServer() throws Exception {
		// Tests change stock and coupons on the server, so each one restarts it on the same port
		// to get the seeded rows back. This runs after AppHarness's own setup.
		server.stop();
		server = StubServer.start(PORT);
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.lvMenu);
	}

	/** A row of a coupon list, as the user sees and taps it. */
	static View row(Activity screen, int position) {
		// A null convertView makes the adapter build a fresh row, with its views filled, as the
		// list would show it.
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	/** Category rows as "label count". */
	static List<String> rows(Activity screen) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			MenuListItem item = (MenuListItem) list(screen).getAdapter().getItem(i);
			rows.add(item.getMenu() + " " + item.getRightText());
		}
		return rows;
	}

	/** What an RDOTextView draws, joined. */
	static String drawn(TextView view) {
		final StringBuilder out = new StringBuilder();
		// Only drawText(String, float, float, Paint) is captured; text drawn through other
		// overloads is not recorded.
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.append(text);
			}
		});
		return out.toString();
	}

	/** Types the value into the next input dialog and taps OK, while the main thread waits in it. */
	static void typeInNextDialog(final String value) {
		// The typing is posted first and runs once the main thread waits in the dialog, before the
		// OK click that answerDialogs posts after it. The EditText is the first child of the first
		// child of the dialog's custom frame.
		new Handler(Looper.getMainLooper()).post(() -> {
			ViewGroup custom = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
			((EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setText(value);
		});
		answerDialogs(DialogInterface.BUTTON_POSITIVE);
	}

	private CouponsListActivity openDeals(MainActivityMenu menu) throws Exception {
		tap(menu, 1);
		final CouponsListActivity deals = next(menu, CouponsListActivity.class);
		// The list is filled by a background call, so its adapter is absent until the answer
		// arrives.
		waitUntil(() -> list(deals).getAdapter() != null);
		return deals;
	}

	private static Map<String, String> coupon(String trnId) {
		for (Map<String, String> c : server.rows("coupons"))
			if (c.get("TRN_Id").equals(trnId))
				return c;
		return null;
	}

	/** The screen's result handed back to the screen that asked for it with this request code. */
	private static void returnResult(Activity from, Activity to, int requestCode) {
		// Calls the caller's onActivityResult with the finished screen's result code and intent,
		// as the system would after finish.
		shadowOf(to).callOnActivityResult(requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void categoriesShowTheirCountsAndAPostcodeFiltersThem() throws Exception {
		CouponsListActivity deals = openDeals(startToMenu());

		assertEquals("fenmeniaDEALS", drawn(deals.Title));
		// Rows read "label count": the user's own coupons first, then all categories, then each
		// category.
		assertEquals(List.of("Mes fenmeniaDEALS 1", "Toutes catégories 4", "Restaurants 2", "Loisirs 1", "Beauté 1"), rows(deals));
		assertEquals("Mes fenmeniaDEALS", drawn((TextView) row(deals, 0).findViewById(R.id.lblMenu)));
		assertTrue(((MenuListItem) list(deals).getAdapter().getItem(2)).getBitmap() != null);

		// The postcode dialog opened by lblButtonL blocks the main thread inside the click, so its
		// answer is set up before the click.
		typeInNextDialog("69002");
		deals.findViewById(R.id.lblButtonL).performClick();
		// The filtered counts come from a background call, so the test waits for the
		// all-categories count to change before comparing.
		waitUntil(() -> rows(deals).get(1).equals("Toutes catégories 2"));
		assertEquals(List.of("Mes fenmeniaDEALS 1", "Toutes catégories 2", "Restaurants 1", "Loisirs 0", "Beauté 1"), rows(deals));
	}

	@Test
	public void aReservedCouponLeavesTheStockAndRaisesTheCount() throws Exception {
		MainActivityMenu menu = startToMenu();
		CouponsListActivity deals = openDeals(menu);
		tap(deals, 2);
		CouponsListActivity restaurants = next(deals, CouponsListActivity.class);
		assertEquals("Restaurants", restaurants.Title.getText().toString());
		assertEquals(2, list(restaurants).getAdapter().getCount());
		View dessert = row(restaurants, 1);
		assertEquals("La Table Lyonnaise", text(dessert, R.id.provider));
		// The warning icon shows on the second restaurant row and not on the first.
		assertEquals(View.VISIBLE, dessert.findViewById(R.id.iv_warning).getVisibility());
		assertEquals(View.GONE, row(restaurants, 0).findViewById(R.id.iv_warning).getVisibility());

		dessert.performClick();
		final CouponDetailActivity detail = next(restaurants, CouponDetailActivity.class);
		assertEquals("Réserver ce coupon", detail.Title.getText().toString());
		// On a coupon not yet reserved, the use-now label is hidden and lblLater reserves it.
		assertEquals(View.GONE, detail.findViewById(R.id.lblNow).getVisibility());
		detail.findViewById(R.id.lblLater).performClick();
		waitUntil(() -> detail.isFinishing());

		assertEquals("Le coupon est réservé.", ShadowToast.getTextOfLatestToast());
		// After reserving, the second item's stock reads 29 and coupon 5001 is linked to item 2.
		assertEquals("29", server.rows("items").get(1).get("Stock"));
		assertEquals("2", coupon("5001").get("ItemId"));
		returnResult(detail, restaurants, CouponsListActivity.REQUEST_COUPON_DETAIL);
		restaurants.onBackPressed();
		// onResume is called directly so the categories screen reloads its counts; the user's own
		// count rises from 1 to 2.
		deals.onResume();
		assertEquals("Mes fenmeniaDEALS 2", rows(deals).get(0));
		tap(deals, 0);
		final CouponsListActivity mine = next(deals, CouponsListActivity.class);
		waitUntil(() -> list(mine).getAdapter() != null);
		assertEquals("La Table Lyonnaise", text(row(mine, 1), R.id.provider));

		deals.onBackPressed();
		// The menu receives the deals screen's result, and its profile's coupon count becomes 2.
		returnResult(deals, menu, MainActivityMenu.COUPONS_RESULT);
		assertEquals("2", app.fenmeniaProfil.getCoupons());
	}

	@Test
	public void aUsedCouponShowsItsBarcodeAndLeavesMyList() throws Exception {
		CouponsListActivity deals = openDeals(startToMenu());
		tap(deals, 0);
		final CouponsListActivity mine = next(deals, CouponsListActivity.class);
		waitUntil(() -> list(mine).getAdapter() != null);
		assertEquals("Mes fenmeniaDEALS", drawn(mine.Title));
		assertEquals(1, list(mine).getAdapter().getCount());
		assertEquals("Ciné Bastille", text(row(mine, 0), R.id.provider));

		row(mine, 0).performClick();
		final CouponDetailActivity detail = next(mine, CouponDetailActivity.class);
		assertEquals("Utiliser ce coupon", detail.Title.getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.lblLater).getVisibility());
		// Using a coupon asks for confirmation in a blocking dialog, so "yes" is queued before the
		// click.
		answerDialogs(DialogInterface.BUTTON_POSITIVE);
		detail.findViewById(R.id.lblNow).performClick();
		final barCodeView barcode = (barCodeView) detail.findViewById(R.id.barcodeA);
		// The barcode appears only after the background use call returns.
		waitUntil(() -> barcode.getVisibility() == View.VISIBLE);

		assertEquals("3760000000031", barcode.getBarCode());
		assertEquals("1", coupon("901").get("Status"));
		// After use, the button reads "Fermer" and a second tap closes the screen.
		assertEquals("Fermer", ((TextView) detail.findViewById(R.id.lblNow)).getText().toString());
		detail.findViewById(R.id.lblNow).performClick();
		assertTrue(detail.isFinishing());
		returnResult(detail, mine, CouponsListActivity.REQUEST_COUPON_DETAIL);
		// Handing the detail's result back makes the list reload without the used coupon, while
		// the screen stays open.
		waitUntil(() -> list(mine).getAdapter().getCount() == 0);
		assertEquals(0, list(mine).getAdapter().getCount());
		assertFalse(mine.isFinishing());
	}

	@Test
	public void theLastCouponInStockCannotBeReservedTwice() throws Exception {
		CouponsListActivity deals = openDeals(startToMenu());
		tap(deals, 4);
		CouponsListActivity beauty = next(deals, CouponsListActivity.class);
		row(beauty, 0).performClick();
		final CouponDetailActivity first = next(beauty, CouponDetailActivity.class);
		first.findViewById(R.id.lblLater).performClick();
		waitUntil(() -> first.isFinishing());
		row(beauty, 0).performClick();
		final CouponDetailActivity second = next(beauty, CouponDetailActivity.class);
		second.findViewById(R.id.lblLater).performClick();
		// A second reservation of the last unit is refused with a toast, and the detail screen
		// stays open.
		waitUntil(() -> "Coupon indisponible".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("Coupon indisponible", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
		// After the refusal, the fourth item's stock reads 0 and the coupon table still holds
		// three rows.
		assertEquals("0", server.rows("items").get(3).get("Stock"));
		assertEquals(3, server.rows("coupons").size());
	}

	@Test
	public void theDealsItemIsForDealsUsersOnly() throws Exception {
		// A device id and SIM whose account is not a deals customer: tapping the deals item only
		// shows a toast and starts no screen.
		device("356938035643810", "89330123456789012346");
		MainActivityMenu menu = startToMenu();
		tap(menu, 1);

		assertEquals("Fonctionnalité réservée aux clients FenmeniaDeals...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
