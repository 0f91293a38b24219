/*
 * A ListView adapter that shows each EditListItem as a row inflated from rowResID: a title in
 * R.id.lblMenu and an EditText in R.id.editText. The item's input type code, one of the TE_
 * constants, sets the keyboard type, or hides the field for TE_NONE. Each EditText's view id is
 * set to its row position. When the field loses focus, its listener uses that id to write the text
 * back into the same list it was given. The list is not copied, so callers read edited values from
 * their own items.
 */
package com.fenmenia.util;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmenia.R;

import java.util.List;

public class EditListAdapter extends BaseAdapter{

  /**
   * Codes stored in EditListItem input type; getView switches on the literal values 0 to 9.
   */
  public static int TE_NONE    = 0;
  public static int TE_TEXT    = 1;
  public static int TE_NUMBER  = 2;
  public static int TE_PHONE   = 3;
  public static int TE_DATE    = 4;
  public static int TE_TIME    = 5;
  public static int TE_DATETIME= 6;
  public static int TE_MAIL    = 7;
  public static int TE_PASSWORD= 8;
  public static int TE_NAME    = 9;
  

  private Context context;
  
  //Ce tableau servira à faire notre lien entre le layout et nos données
  private List<EditListItem> EditListItemList;
  private int rowResID;
  private int screenDensity;
  private int Mode;
 
  public EditListAdapter(Context _context,int _rowResID, List<EditListItem> _EditListItemList,int _screenDensity) {
	    this.context = _context;
	    this.rowResID = _rowResID;
	    this.EditListItemList = _EditListItemList;
	    this.screenDensity = _screenDensity;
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

  public void setMode(int Mode) {
	this.Mode = Mode;
  }

  @Override
  public int getCount() {
	return EditListItemList.size();
  }

  @Override
  public EditListItem getItem(int position) {
    return EditListItemList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  EditListItem EditListItem = EditListItemList.get(position);
	  LayoutInflater inflater = LayoutInflater.from(context);

    ViewHolder  holder = null;
    if (convertView == null) {
      // création d'un holder qui va nous permettre d'économiser des appels au find view by id.
      holder = new ViewHolder();

      convertView = inflater.inflate(rowResID, parent, false);
      holder.Value = (EditText)convertView.findViewById(R.id.editText);
      // The id is reset on every bind, including for recycled views, because the focus listener
      // uses it as the list index.
      holder.Value.setId(position);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
      holder.Value.setId(position);
    }

    TextView Title = (TextView)convertView.findViewById(R.id.lblMenu);
    ViewGroup.LayoutParams params = Title.getLayoutParams();
    // The height is set in raw pixels, not dp; TE_NONE rows later raise it.
    params.height = 20;
    Title.setLayoutParams(params);
    Title.setTextColor(Color.rgb(176, 177, 179));
    
    if (Title != null) Title.setText(EditListItem.getTitle());

    if (holder.Value != null) {
      holder.Value.setVisibility(View.VISIBLE);	
      // A code outside 0 to 9 matches no case, so a recycled field keeps the input type of the row
      // it last showed.
      switch (EditListItem.getInputType()) {
      case 1: //TE_TEXT
        holder.Value.setInputType(InputType.TYPE_CLASS_TEXT);
        break;		         
      case 2: //TE_NUMBER
        holder.Value.setInputType(InputType.TYPE_CLASS_NUMBER);
        break;		         
      case 3: //TE_PHONE
          holder.Value.setInputType(InputType.TYPE_CLASS_PHONE);         
          break;		         
      case 4: //TE_DATE
    	  holder.Value.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
    	  break;		         
      case 5: //TE_TIME
    	  holder.Value.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);         
    	  break;		         
      case 6: //TE_DATETIME                                                   
    	  holder.Value.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL);         
    	  break;		         
      case 7: //TE_MAIL
    	  holder.Value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    	  break;		         
      case 8: //TE_PASSWORD
    	  holder.Value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	  break;		         
      case 9: //TE_NAME
    	  holder.Value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    	  break;          		         
      // The field is hidden and the title gets a taller, differently coloured style.
      case 0: //TE_NONE
          holder.Value.setVisibility(View.GONE);  
          params.height = 47;
          Title.setLayoutParams(params);
          Title.setTextColor(Color.rgb(63, 63, 65));
          break;		         
      }         			      
  		       			    	
      holder.Value.setText(EditListItem.getValue());
	  holder.Value.setFocusable(true);
	  // Only while no field of the list has focus, so binding rows never takes it from the one being edited.
	  if (!parent.hasFocus()) holder.Value.requestFocusFromTouch();
	  // setOnFocusChangeListener replaces any previous listener, so each bind leaves one listener.
	  // Text typed into the field reaches the item only when focus leaves the field.
	  holder.Value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
					int P = v.getId();
					EditText Caption = (EditText)v;
					EditListItemList.get(P).setValue(Caption.getText().toString());
					}
		}
	  });
  	}

    return convertView;
  }

  /**
   * Caches the row's EditText so that rebinding skips its lookup; the title is still looked up on
   * every bind.
   */
  class ViewHolder {
	    EditText Value;
  }

 }
