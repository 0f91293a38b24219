/*
 * Shows a checklist of content preferences with Cancel and Validate buttons in the inherited
 * button bar. BuildMenu fills the inherited list with five checkable items, and onCheckBoxClick
 * flips an item's checked flag through the view tag. The right button asks for confirmation, then
 * joins the ids of the checked items with semicolons, shows them in a toast and closes the screen.
 */
package com.fenmenia;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;

public class ParamsContenuActivity extends BaseClientActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Title.setText(getString("ParamsContenuActivity.Title","Préférences de contenu"));	
		Drawable img = getBaseContext().getResources().getDrawable( R.drawable.disconnect_arrow_small_left );
		// setCompoundDrawables draws with the drawable's existing bounds, so each icon is sized to
		// 32 by 32 before it is attached.
		img.setBounds(0,0,32,32);
		buttonLeft.setCompoundDrawables(img,null,null,null);
		buttonLeft.setText(getString("ParamsContenuActivity.btLeft","Annuler"));
		buttonLeft.setVisibility(View.VISIBLE);
		Drawable img1 = getBaseContext().getResources().getDrawable( R.drawable.disconnect_arrow_small );
		img1.setBounds(0,0,32,32);
		buttonRight.setCompoundDrawables(null,null,img1,null);
		buttonRight.setText(getString("ParamsContenuActivity.btRiht","Valider"));
		buttonRight.setVisibility(View.VISIBLE);
		linearLayoutButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void BuildMenu() {
		super.BuildMenu();
		menuListItemList.clear();
		for(int j=0;j<5;j++){
			// Items are labelled "item 0" to "item 4" and use j as their id; only item 3 starts
			// checked.
			MenuListItem menuListItem = new MenuListItem("item "+String.valueOf(j),j,(j == 3)?true:false);
				menuListItemList.add(menuListItem);
		}
		menuListAdaptater= new MenuListAdapter( this, R.layout.template_check_list, menuListItemList,screenDensity);
		lv.setAdapter(menuListAdaptater);
	}
	public void onCheckBoxClick(View view){
		MenuListItem menuListItem = (MenuListItem)view.getTag();
		// The tag carries the list item itself, so flipping its flag is what onButtonRClick later
		// reads.
		menuListItem.setChecked((menuListItem.isChecked()?false:true));
		view.setTag(menuListItem);
	}
	@Override
	public void onButtonLClick(View view) {
		finish();
	}
	@Override
	public void onButtonRClick(View view) {
		String selection = "";
		int choice = DialogUtil.msgDialog( this, "Confirmation...", "Voulez vous valider ces modifications  ?", true , true , false, -1);
		// Only the positive button collects the selection. Any other result leaves the screen
		// open.
		if(choice == DialogInterface.BUTTON_POSITIVE){
			for(int i=0;i<lv.getCount();i++){
				MenuListItem menuListItem = (MenuListItem)lv.getItemAtPosition(i);
				if(menuListItem.isChecked()){
					// The first checked id starts the string without a separator. For example,
					// items 1 and 3 checked give "1;3", and with none checked the toast is empty.
					selection=(selection.equalsIgnoreCase(""))?String.valueOf(menuListItem.getId()):selection+";"+String.valueOf(menuListItem.getId());
				}
			}
			Toast.makeText(this,selection,Toast.LENGTH_SHORT).show();
			finish();
		}
	
	}

}
