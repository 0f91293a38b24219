/*
 * Sets up a list screen with the window title bar removed and the button bar hidden, and gives
 * subclasses hooks to fill it. onCreate caches the application object in a static field, sets the
 * current language, reads the Mode and Title extras, binds the views and sends list taps to
 * DoOnClick, then calls BuildMenu last. The getString overloads look a key up in the application's
 * parameter list and turn HTML in the result into plain text.
 */
package com.fenmenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.util.CMSContentUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.RDOLogs;
import com.fenmenia.util.RDOWSUtils;

import java.util.ArrayList;

public class BaseClientActivity extends Activity  {

	public static FenmeniaApplication fenmeniaApplication;
	public ListView lv;
	public TextView Title;
	public TextView buttonLeft;
	public TextView buttonRight;
	public LinearLayout linearLayoutButton;
	public ArrayList<MenuListItem> menuListItemList;
	public MenuListAdapter menuListAdaptater;
	public int screenDensity ;
	public int Mode=0;
	public String ExtraTitle="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base_client);
		fenmeniaApplication=(FenmeniaApplication)getApplication();	
		//Init des params
		fenmeniaApplication.paramsList.setCurrentLanguage(RDOWSUtils.getWS_Language());
		try{
			Intent intent = getIntent();
			// Integer.valueOf throws when the Mode extra is absent or not numeric. The catch then
			// leaves Mode at 0, and because the Title line is skipped, ExtraTitle stays empty even
			// if a Title extra was sent.
			Mode = Integer.valueOf(intent.getStringExtra("Mode"));
			ExtraTitle =intent.getStringExtra("Title");
		}catch(Exception ex){
			
		}
		linearLayoutButton=(LinearLayout)findViewById(R.id.linearLayoutButtons);
		linearLayoutButton.setVisibility(View.GONE);
		buttonLeft=(TextView)findViewById(R.id.lblButtonL);
		buttonRight=(TextView)findViewById(R.id.lblButtonR);
		lv = (ListView) this.findViewById(R.id.lvMenu);
		lv.setClickable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DoOnClick( position);
			}
		});
		Title=   (TextView)this.findViewById(R.id.txtTitle);
		// BuildMenu runs last so that lv is already bound when it clears the dividers.
		BuildMenu();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void DoOnClick(int Position) {
	
	}
	
	public void onBackClick(View button) {
		finish();
	}

	public void BuildMenu() {
		menuListItemList = new ArrayList<MenuListItem>();
		lv.setDivider(null);
		lv.setDividerHeight(0);
	}
	
	public void onButtonLClick(View button) {

	}
	
	public void onButtonRClick(View button) {

	}

	public String getString(String ToTranslate, String Default){
		String S=fenmeniaApplication.paramsList.getTranslatedString(ToTranslate);
		// An empty translation falls back to Default and logs the key with it. For example, an
		// untranslated key with default "Annuler" returns "Annuler".
		if(S.equalsIgnoreCase("")) {
			S=Default;
			RDOLogs.StrLog(ToTranslate, Default);
		}
		return CMSContentUtil.convertHTMLToText(S);
		
	}

	public String getString(String ToTranslate){
		String S=fenmeniaApplication.paramsList.getTranslatedString(ToTranslate);
		return CMSContentUtil.convertHTMLToText(S);
		
	}

	
	public void getTranslation(){
		
	}
	
	/**
	 * Reads the static fenmeniaApplication, which is set only in onCreate, so an instance of this
	 * activity must have been created first. Loading starts only when the parameters are not yet
	 * loaded.
	 */
	public static void doTranslate(boolean needCreateParams) {
		fenmeniaApplication.paramsList.setCurrentLanguage(RDOWSUtils.getWS_Language());		
		if (!fenmeniaApplication.isParamsLoaded()) {
			fenmeniaApplication.paramsList.loadParams(needCreateParams);
		}
		// Blocks until the parameters are loaded
		while (!fenmeniaApplication.isParamsLoaded())
			;
	}

}
