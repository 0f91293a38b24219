/*
 * Coupon screen built on BaseClientActivity that only sets its title to "Mes coupons"; its click
 * and menu overrides add nothing beyond the parent calls.
 */
package com.fenmenia.rebus.not_todel;

import android.os.Bundle;

import com.fenmenia.BaseClientActivity;

public class MyCouponsActivity extends BaseClientActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title.setText("Mes coupons");
	}
	

	
	// --------------------------
	// Traite l'evemennt click 
	// --------------------------

	@Override
	public void DoOnClick(int Position){
		super.DoOnClick(Position);
	}
	
	// --------------------------
	// Menu 
	// --------------------------
	@Override
	public void BuildMenu(){
		super.BuildMenu();
		
		
		
	}

}
