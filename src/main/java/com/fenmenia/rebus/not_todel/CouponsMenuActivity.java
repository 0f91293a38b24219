/*
 * Shows a two-row coupons menu and opens CouponsListActivity for the chosen row. The intent
 * strings Coupons and AvailableCoupons are kept in fields, shown on the rows and forwarded when
 * the first row is clicked.
 */
package com.fenmenia.rebus.not_todel;

import android.content.Intent;
import android.os.Bundle;

import com.fenmenia.BaseClientActivity;
import com.fenmenia.CouponsListActivity;
import com.fenmenia.R;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;

public class CouponsMenuActivity extends BaseClientActivity {

	private String Coupons;
	private String AvailableCoupons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate so the fields are already set if the parent's setup calls
		// BuildMenu.
		Intent itt= getIntent();
		Coupons= itt.getStringExtra("Coupons");
		AvailableCoupons= itt.getStringExtra("AvailableCoupons");
		
		super.onCreate(savedInstanceState);
		
		Title.setText("Coupons");
	}
	

	
	// --------------------------
	// Traite l'evemennt click 
	// --------------------------

	@Override
	public void DoOnClick(int Position){
		super.DoOnClick(Position);
		Intent itt;
		// Positions follow the add order in BuildMenu: 0 is "Coupons disponibles", 1 is "Mes
		// coupons"; any other position does nothing.
		switch (Position) {

		case 0:
			itt = new Intent(this, CouponsListActivity.class);
			itt.putExtra("mode", CouponsListActivity.MODE_DISP);
			itt.putExtra("Coupons", Coupons);
			itt.putExtra("AvailableCoupons", AvailableCoupons);

			startActivity(itt);			
			break;
		
		case 1:
			
			itt = new Intent(this, CouponsListActivity.class);
			// Unlike position 0, no coupon strings are forwarded here.
			itt.putExtra("mode", CouponsListActivity.MODE_COUPONS_CLIENT);
			startActivity(itt);
			break;

		}
	}
	
	// --------------------------
	// Menu 
	// --------------------------
	@Override
	public void BuildMenu(){
		super.BuildMenu();
		
		MenuListItem menuListItem;

		// ================
		// BUBBLE COUPONS
		// ================
		menuListItem= new MenuListItem("Coupons disponibles", R.drawable.loupe2, AvailableCoupons);
		menuListItemList.add(menuListItem);
		
		
		menuListItem= new MenuListItem("Mes coupons", R.drawable.i_coupon, Coupons);
		menuListItemList.add(menuListItem);
	
		
		menuListAdaptater= new MenuListAdapter(this, R.layout.template_menu_3, menuListItemList, screenDensity);
		lv.setAdapter(menuListAdaptater);
		
	}

}
