/*
 * Base screen for editable lists: onCreate loads the layout, reads optional extras, makes each row
 * click call DoOnClick with its position, then calls BuildMenu last, once lv and Title exist.
 * Subclasses override BuildMenu to fill editListItemList and attach an adapter.
 */
package com.fenmenia.rebus.not_todel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.R;
import com.fenmenia.util.EditListAdapter;
import com.fenmenia.util.EditListItem;

import java.util.ArrayList;

public class BaseEditActivity extends Activity {

	// MODE: Ce parametres peut être utilisé pour génerer le menu 
	public int Mode = 0;
	
	// Titre du Menu
	public String ExtraTitle = "";

	public TextView Title;	
	public ArrayList<EditListItem> editListItemList;
	public EditListAdapter editListAdaptater;
	public int screenDensity;
	public ListView lv ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base_client);

		// get extra information
		try{
			Intent itt= getIntent();
			// A missing or non-numeric "Mode" throws here and the catch leaves Mode at 0; the
			// "Title" extra is then not read either, so ExtraTitle stays "". For "Mode"="3", Mode
			// becomes 3.
			Mode= Integer.valueOf(itt.getStringExtra("Mode"));
			ExtraTitle= itt.getStringExtra("Title");
			
		} catch (Exception e){
		} 

		// ==========
		// Init Menu
		// ==========
		lv= (ListView) findViewById(R.id.lvMenu);
		lv.setClickable( true );
		lv.setItemsCanFocus( true );
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				DoOnClick(position);
			}
		});

		// ==========
		// Titre
		// ==========
		Title= (TextView)findViewById(R.id.txtTitle);

		// Build Menu
		BuildMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base_client, menu);
		return true;
	}

	// --------------------------
	// Traite l'evenement click 
	// --------------------------
	public void DoOnClick(int Position){
	};

	public void onBackClick(View v)
	{
		finish();
	}
	
	// --------------------------
	// Construction du menu 
	// --------------------------
	public void BuildMenu(){
		// A new list on each call; overrides call super first so the list exists before they add
		// rows.
		editListItemList = new ArrayList<EditListItem>();

		lv.setDivider(null);
		lv.setDividerHeight(0);
	};

}
