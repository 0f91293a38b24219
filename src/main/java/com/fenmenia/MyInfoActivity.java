/*
 * Shows the current profile as six read-only label/value rows, with one button that opens
 * AccountCreateActivity for editing. onButtonLClick records the current language, then starts the
 * editor with request code EDIT_RESULT. When the editor returns RESULT_OK, onActivityResult
 * switches the app language if it changed and rebuilds the rows. It then passes RESULT_OK back to
 * its own caller and closes.
 */
package com.fenmenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;

public class MyInfoActivity extends BaseClientActivity {

	/**
	 * Set to this activity in onCreate; public and static, so any code can reach the last created
	 * instance.
	 */
	public static Context context;
	/**
	 * Request code for the edit screen; onActivityResult acts only on this code.
	 */
	public static final int EDIT_RESULT = 10;
	// Language before the profile edit, to detect a change on return
	private String oldLangId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Title.setText(getString("MyInfoActivity.Title", "Profil"));
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString("MyInfoActivity.BtUpdate", "Modifier les informations"));
		buttonRight.setVisibility(View.GONE);
		linearLayoutButton.setVisibility(View.VISIBLE);
		BuildProfil();
		
	}

	@Override
	public void onButtonLClick(View view){
		   // Captured when editing starts, so the comparison on return sees the language as it was
		   // just before the editor opened.
		   oldLangId = fenmeniaApplication.fenmeniaProfil.getLangID();
		   Intent intent = new Intent(this, AccountCreateActivity.class);
	       startActivityForResult(intent, EDIT_RESULT);
	}
	   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case EDIT_RESULT: {
			if (resultCode == RESULT_OK) {
				// Only a real language change, compared ignoring case, triggers setCurrentLanguage
				// and retranslation; the null check covers a result arriving when no edit was
				// started from this instance.
				if (oldLangId != null && !oldLangId.equalsIgnoreCase(fenmeniaApplication.fenmeniaProfil.getLangID()))
				{
					fenmeniaApplication.setCurrentLanguage(fenmeniaApplication.fenmeniaProfil.getLangID());
					doTranslate(false);
				}
				BuildProfil();
				// The caller receives RESULT_OK with the launching intent as its data, and this
				// screen then closes.
				Intent returnIntent = getIntent();
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			break;
		}
		}
	}


	@Override
	public void DoOnClick(int Position)
	{
		super.DoOnClick(Position);
	}

	@Override
	public void BuildMenu() {
		super.BuildMenu();
	}

	/**
	 * The birth date is read as yyyyMMdd and rebuilt as dd/MM/yyyy, e.g. 19850412 gives
	 * 12/04/1985; a value shorter than eight characters makes substring throw.
	 */
	public void BuildProfil() {
		String tmpDOB = fenmeniaApplication.fenmeniaProfil.getBirthDate();
		String DOB    = tmpDOB.substring(6, 8) + "/" + tmpDOB.substring(4,6) +  "/" + tmpDOB.substring(0,4);

		// The mobile number is shown with a leading "+"; every row passes -1 as its icon.
		MenuListItem OL00 = new MenuListItem(getString("MyInfoActivity.Phone", "N° de mobile: "), -1, "+" + fenmeniaApplication.fenmeniaProfil.getMobile());           
		menuListItemList.add(OL00);

		// By the code, this row shows the last name under the string keyed FirstName, and the next
		// row shows the first name under the LastName key.
		MenuListItem OL0 = new MenuListItem(getString("MyInfoActivity.FirstName", "Nom: "), -1, fenmeniaApplication.fenmeniaProfil.getLastName());           
		menuListItemList.add(OL0);

		MenuListItem OL1 = new MenuListItem(getString("MyInfoActivity.LastName", "Prénom:"), -1, fenmeniaApplication.fenmeniaProfil.getFirstName());           
		menuListItemList.add(OL1);

		// Sex and language IDs are turned into display names through paramsList before they are
		// shown.
		MenuListItem OL2 = new MenuListItem(getString("MyInfoActivity.Sex", "Sexe:"), -1, fenmeniaApplication.paramsList.getGenderName(fenmeniaApplication.fenmeniaProfil.getSexId()));           
		menuListItemList.add(OL2);

		MenuListItem OL3 = new MenuListItem(getString("MyInfoActivity.DOB", "Né le:"), -1, DOB);           
		menuListItemList.add(OL3);

		MenuListItem OL4 = new MenuListItem(getString("MyInfoActivity.Language", "Langue:"), -1, fenmeniaApplication.paramsList.getLanguageName(fenmeniaApplication.fenmeniaProfil.getLangID()));           
		menuListItemList.add(OL4);

		menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu_3, menuListItemList,screenDensity);
		lv.setAdapter(menuListAdaptater);
	}



}
