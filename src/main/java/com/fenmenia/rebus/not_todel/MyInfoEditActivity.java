/*
 * Profile edit screen: fills the base edit list with thirteen fixed rows, one per profile field
 * plus a closing save row, each tagged with an EditListAdapter input type, and shows them through
 * the template_input layout. Clicks go no further than the base class handler.
 */
package com.fenmenia.rebus.not_todel;

import android.os.Bundle;

import com.fenmenia.R;
import com.fenmenia.util.EditListAdapter;
import com.fenmenia.util.EditListItem;

public class MyInfoEditActivity extends BaseEditActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title is only assigned in the base onCreate, so it must be set after super.onCreate.
		Title.setText("Profil");
	}
	


	
	// --------------------------
	// Traite l'evenement click 
	// --------------------------

	@Override
	public void DoOnClick(int Position){
		super.DoOnClick(Position);
	}

	// --------------------------
	// Construction du menu 
	// --------------------------
	@Override
	public void BuildMenu(){
		System.out.println("BuildMenu");
		// Must come before the adds: the base call creates the empty editListItemList and removes
		// the list dividers.
		super.BuildMenu();

		// ==========================
		// Mobile
		// ==========================
		EditListItem editListItem= new EditListItem("N° de mobile: ", "0601020304", "", EditListAdapter.TE_PHONE, "", true);
		editListItemList.add(editListItem);

		// ==========================
		// Nom
		// ==========================
		editListItem= new EditListItem("Nom: ", "KIROULE", "", EditListAdapter.TE_NAME, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Prenom
		// ==========================
		editListItem= new EditListItem("Prénom:", "Pierre", "", EditListAdapter.TE_NAME, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Sexe
		// ==========================
		editListItem= new EditListItem("Sexe:", "M", "", EditListAdapter.TE_TEXT, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Naissance
		// ==========================
		editListItem= new EditListItem("Né le:", "01/05/1967", "", EditListAdapter.TE_DATE, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Situation
		// ==========================
		editListItem= new EditListItem("Situation:", "Célibataire", "", EditListAdapter.TE_TEXT, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Enfants
		// ==========================
		editListItem= new EditListItem("Enfants:", "1", "", EditListAdapter.TE_NUMBER, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Profession
		// ==========================
		editListItem= new EditListItem("Profession:", "Autre", "", EditListAdapter.TE_TEXT, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Langue
		// ==========================
		editListItem= new EditListItem("Langue:", "Français", "", EditListAdapter.TE_TEXT, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Pays
		// ==========================
		editListItem= new EditListItem("Pays:", "Françe", "", EditListAdapter.TE_TEXT, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Code Postal
		// ==========================
		editListItem= new EditListItem("Code Postal:", "20137", "", EditListAdapter.TE_TEXT, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Email
		// ==========================
		editListItem= new EditListItem("Email:", "aa@aa.example", "", EditListAdapter.TE_MAIL, "", true);
		editListItemList.add(editListItem);
		
		// ==========================
		// Enregistrer et quitter
		// ==========================
		editListItem= new EditListItem("enregistrer et Quitter", "", "", EditListAdapter.TE_NONE, "", false);
		editListItemList.add(editListItem);
		
		
		// ==========
		// Fill list
		// ==========
	    editListAdaptater= new EditListAdapter(this, R.layout.template_input, editListItemList, screenDensity);
		lv.setAdapter(editListAdaptater);
		// Scrolls the list back to the first row, the mobile number.
		lv.setSelection(0);

	}

}
