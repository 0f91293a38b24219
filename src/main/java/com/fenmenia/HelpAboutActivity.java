/*
 * Shows an "about" screen as a four-row list: the app version from a string resource, the count
 * returned by RDOWSUtils.getTicks with a singular or plural label, a personal-data row, and a
 * postal address. Clicking the personal-data row opens the privacy URL through an ACTION_VIEW
 * intent.
 */
package com.fenmenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.RDOWSUtils;

public class HelpAboutActivity extends BaseClientActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Title.setText(getString("HelpAboutActivity.Title", "A Propos"));

	}

	public void DoOnClick(int Position) {
		super.DoOnClick(Position);

		// Position 2 is the third row added in BuildMenu, the personal-data row. Clicks on other
		// positions do nothing beyond the base class handling.
		switch (Position) {
			case 2:
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString("HelpAboutActivity.PrivacyUrl", "http://www.app.example/privacy.htm")));
				startActivity(i);

		}

	}

	public void BuildMenu() {
		// commun à tous
		super.BuildMenu();

		menuListItemList.clear();


		MenuListItem ITM1 = new MenuListItem(getString("HelpAboutActivity.MenuListItem1", "Version"), R.drawable.i_about, -1, getResources().getString(R.string.Version));
		menuListItemList.add(ITM1);


		int cpt = RDOWSUtils.getTicks();
		String vues = " " + getString("HelpAboutActivity.PubViewMsg", "vue");
		// The "s" is added only when the count is above 1, so 0 and 1 stay singular.
		if (cpt > 1) {
			vues = vues + "s";
		}

		ITM1 = new MenuListItem(getString("HelpAboutActivity.MenuListItem2", "buxs vus"), R.drawable.mobilephone, -1, RDOWSUtils.getTicks() + vues);
		menuListItemList.add(ITM1);

		ITM1 = new MenuListItem(getString("HelpAboutActivity.MenuListItem4", "Données personnelles"), R.drawable.wwwbl, R.drawable.flechebl, "");
		menuListItemList.add(ITM1);

		String addr = getString("HelpAboutActivity.MenuListItem5", "Sample Company\n1 Example Street\nSpringfield, ST 00000");
		// Turns literal backslash-n sequences, and the "\ N" variant, from the localized text into
		// real line breaks.
		addr = addr.replace("\\n", "\n");
		addr = addr.replace("\\ N", "\n");
		ITM1 = new MenuListItem(addr, R.drawable.mail, -1, "");
		menuListItemList.add(ITM1);

		menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu_5, menuListItemList, screenDensity);

		lv.setAdapter(menuListAdaptater);

	}


}
