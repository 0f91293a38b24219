/*
 * Fills list rows from a List of MenuListItem, inflating a single row layout given by resource ID
 * and reusing recycled rows. getView picks a drawing path from the item's creation type. Standard
 * rows set the label, the right text or a status badge, the icons and an optional second line.
 * Check rows bind a CheckBox, while QR-code and barcode rows hide the menu layouts and pass the
 * menu text to a QRCodeView or a barCodeView. The list is held by reference, so changes to it
 * appear once the adapter is told to redraw, and setLine2 decides whether the second line shows
 * the item's tag.
 */
package com.fenmenia.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenia.R;
import com.fenmenia.components.QRCodeView;
import com.fenmenia.components.barCodeView;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {

	private Context context;
	private List<MenuListItem> MenuListItemList;
	private int rowResID;
	/**
	 * Off by default; while false, every standard row hides lblMenu2.
	 */
	private boolean line2;
	private int Mode;
	private int screenDensity;
	
	
	/**
	 * rowResID must name a layout holding the IDs each creation type looks up; standard rows
	 * null-check their views, but the check, QR-code and barcode rows call their views directly.
	 */
	public MenuListAdapter(Context c, int _rowResID, 
			List<MenuListItem> _MenuListItemList,int _screenDensity) {
		context = c;
		rowResID = _rowResID;
		MenuListItemList = _MenuListItemList;
		screenDensity = _screenDensity;
		line2 = false;
	}
	
	
	public int getScreenDensity() {
		return screenDensity;
	}


	public void setScreenDensity(int screenDensity) {
		this.screenDensity = screenDensity;
	}


	public int getMode() {
		return Mode;
	}


	public void setMode(int mode) {
		Mode = mode;
	}


	public int getCount() {
		return MenuListItemList.size();
	}

	public MenuListItem getItem(int position) {
		return MenuListItemList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the ID, so an item's ID changes when items before it are added
		// or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		final MenuListItem menuListItem = MenuListItemList.get(position);
		View v = convertView;
		
		//Inflate the view
		LayoutInflater inflater = LayoutInflater.from(context);
				
		// A recycled row keeps the visibility, colors and images set for its previous item, which
		// is why the standard branch sets visibility on every view again.
		if (convertView == null)
		{
			v = inflater.inflate(rowResID, parent, false);
		}
		
		switch(menuListItem.getCreationType()){
		case ctStandard :{
					TextView Mn = (TextView) v.findViewById(R.id.lblMenu);
					TextView Rt = (TextView) v.findViewById(R.id.lblRight);
					ImageView I1= (ImageView) v.findViewById(R.id.ivmenu);
					ImageView Ri= (ImageView) v.findViewById(R.id.imgRight);
					TextView Mn2 = (TextView) v.findViewById(R.id.lblMenu2);
					LinearLayout ll = (LinearLayout)v.findViewById(R.id.llBooster);
					
					// Hidden items still return a view, only marked GONE, because the list expects
					// a view for every position counted by getCount.
					if ((!menuListItem.getVisible()))
					{
						v.setVisibility(View.GONE);
					}
					else
					{
						v.setVisibility(View.VISIBLE);
						if (Mn != null) Mn.setVisibility(View.VISIBLE);
						if (Rt != null) Rt.setVisibility(View.VISIBLE);
						if (Ri != null) Ri.setVisibility(View.VISIBLE);
						if (I1 != null) I1.setVisibility(View.VISIBLE);
						if (Mn2 != null) Mn2.setVisibility(View.VISIBLE);
						if (Mn != null) {
							Mn.setText(menuListItem.getMenu());
							
							if (menuListItem.getRightText()=="" && menuListItem.getIconId()<=-1)
							{
								Mn.setTextColor(Color.rgb(63, 63, 65));
						 	}
								
							Mn.setEnabled(menuListItem.getEnabled());
								
							// Disabled items are drawn grey and italic, and the row itself is made
							// non-clickable and disabled so it ignores taps.
							if (!menuListItem.getEnabled())
							{
								Mn.setTextColor(Color.rgb(202, 202, 202));
								Mn.setTypeface(null, Typeface.ITALIC);
								v.setClickable(false);
								v.setEnabled(false);
							}
							else
							{
								Mn.setTextColor(Color.rgb(0, 0, 0));
							}
						}
						
						if (Rt!=null) {
							
							// The booster layout starts hidden and is shown only when the right
							// text is "red" or "bt", which picks the matching drawable for
							// imgBooster.
							if (ll != null) ll.setVisibility(View.GONE);
							//draw BOOSTER 
							if (menuListItem.getRightText()=="red" || menuListItem.getRightText()=="bt")
							{
								if (ll != null) 
								{
									ImageView B;
									B= (ImageView) v.findViewById(R.id.imgBooster);
									
									if (B!=null)
									{
										if (menuListItem.getRightText()=="red")
											B.setImageResource(R.drawable.red);
										
										if (menuListItem.getRightText()=="bt")
											B.setImageResource(R.drawable.bt);
									}
								
									ll.setVisibility(View.VISIBLE);

								}
							}
							else
							{
								if (ll != null)
									ll.setVisibility(View.GONE);
								
								
								// A status of 5000 or above turns the right label into an empty
								// colored badge: 5015 gives pale green, 5023 a brighter green, and
								// any other value, such as 5000, light red.
								if (menuListItem.getStatus() >= 5000)
								{
									Rt.setBackgroundResource(R.drawable.layout_border_rang);
			                        
									Rt.setText("");
									
									switch(menuListItem.getStatus())
									{
									case 5015: Rt.setBackgroundColor(Color.rgb(221, 255, 221));
											   break;									   
									case 5023: Rt.setBackgroundColor(Color.rgb(147, 255, 147));
											   break;
									default  : Rt.setBackgroundColor(Color.rgb(255, 147, 147));
											   break;											   
									}									
									
								}
								else
								{
									// Below 5000, any nonzero status gives the label a grey
									// background. An empty right text hides the label, while a
									// non-empty one is shown and hides the second line.
									if (menuListItem.getStatus() != 0)
									{
										Rt.setBackgroundColor(Color.rgb(233, 233, 233));
									}
									
									if (menuListItem.getRightText()=="")
									{
										Rt.setVisibility(View.GONE);
									}
									else
									{
										Rt.setText(menuListItem.getRightText());
										if (Mn2!=null) Mn2.setVisibility(View.GONE);
									}
								}
							}
							
							
						}
						
						// A layout with only the image view treats the right text as a file name
						// under RDOUtils.getImagesDirectory() and decodes that file. Otherwise an
						// icon resource ID above -1 wins over a bitmap, and with neither the image
						// view is hidden.
						if (I1 != null)
						{
							 if (Mn==null && Rt==null && Ri==null && Mn2==null)
		                     {                            
			                        try
			                        {
			                           if (menuListItem.getRightText()!="")
			                        	   I1.setImageBitmap(BitmapFactory.decodeFile(RDOUtils.getImagesDirectory()+ menuListItem.getRightText()));
			                        }
			                        catch (Exception ex)
			                        {
			                        	
			                        }
			                        
			                     }
		                   	 else if (menuListItem.getIconId() > -1)
		                   	 {
		                   		 I1.setImageResource(menuListItem.getIconId());
		                   	 }
		                   	 else if (menuListItem.getBitmap()!=null)
		                   	 {
		                   		I1.setImageBitmap(menuListItem.getBitmap());
		                   	 }
		                   	 else 
		                   	 {
		                   		 I1.setVisibility(View.GONE);
		                   	 }
		                }
		                   
		                if (Ri != null)
		                {
		                	// A right icon ID of -1 or lower means no right icon, so the view is
		                	// hidden.
		                	if (menuListItem.getRightIconId() > -1)
		                	{
		                		Ri.setImageResource(menuListItem.getRightIconId());
		                	}
		                	else
		                	{
		                		Ri.setVisibility(View.GONE);
		                	}
		                }
		                   
		                if (Mn2 != null)
		                {
		                	// The second line shows the tag only after setLine2(true); a null tag
		                	// keeps whatever text the recycled view already had.
		                	if (line2==true)
		                	{
		                		String tag = menuListItem.getTag();
		                		if (tag!=null)
					            {
					            	Mn2.setText(tag);
					            }		                		
		                	}
		                	else
		                	{
		                		Mn2.setVisibility(View.GONE);
		                	}
		                }
		            }
		            break;
		        }
	       // Both the CheckBox and the row carry the item as their tag so click handlers can reach
	       // it; getMenu() must not be null here, since toString() is called on it.
	       case ctCheck:{
	                CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
	                cb.setText(menuListItem.getMenu().toString());
	                cb.setChecked(menuListItem.isChecked());
	                cb.setTag(menuListItem);

	                v.setTag(menuListItem);
	                
	                break;
	            }	
	       // Only llQRCode stays visible, hiding the standard and booster layouts that the same
	       // row layout also holds, and the menu text is passed to setQRCode.
	       case ctQRCode:{
	            	LinearLayout linearlayoutmenu=(LinearLayout)v.findViewById(R.id.linearlayoutmenu2);
	            	LinearLayout llBooster = (LinearLayout)v.findViewById(R.id.llBooster);
	            	LinearLayout llQRCode= (LinearLayout)v.findViewById(R.id.llQRCode);
	            	LinearLayout llBarCode= (LinearLayout)v.findViewById(R.id.llBarCode);

	            	linearlayoutmenu.setVisibility(View.GONE);
	            	llBooster.setVisibility(View.GONE);
	            	llQRCode.setVisibility(View.VISIBLE);
	            	llBarCode.setVisibility(View.GONE);

	            	QRCodeView qRCodeView = (QRCodeView)v.findViewById(R.id.QRCode);
	            	qRCodeView.setQRCode(menuListItem.getMenu().toString());
	            	
	            	break;
	            }
	       // Mirrors the QR-code case, with llBarCode shown and the menu text passed to
	       // setBarCode.
	       case ctBarCode:{
	            	LinearLayout linearlayoutmenu=(LinearLayout)v.findViewById(R.id.linearlayoutmenu2);
	            	LinearLayout llBooster = (LinearLayout)v.findViewById(R.id.llBooster);
	            	LinearLayout llQRCode= (LinearLayout)v.findViewById(R.id.llQRCode);
	            	LinearLayout llBarCode= (LinearLayout)v.findViewById(R.id.llBarCode);

	            	linearlayoutmenu.setVisibility(View.GONE);
	            	llBooster.setVisibility(View.GONE);
	            	llQRCode.setVisibility(View.GONE);
	            	llBarCode.setVisibility(View.VISIBLE);

	            	barCodeView barCode = (barCodeView)v.findViewById(R.id.barcode);
	            	barCode.setBarCode(menuListItem.getMenu().toString());
	            	
	            	break;
	            }	
		} //END SWITCH
		return v;
	}


	/**
	 * Affects only rows drawn afterwards, since getView reads line2 each time it builds a row.
	 */
	public void setLine2(boolean line2) {
		this.line2 = line2;
	}
}
