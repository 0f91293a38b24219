package com.fenmenia.rebus.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenia.R;

import java.util.List;

/**
 * Binds each FriendListItem to a row inflated from rowResID. The row layout must contain
 * linearlayoutline and imgInscrit, because both are used without a null check. FirstName and the
 * rank images are optional.
 */
public class FriendListAdapter extends BaseAdapter {    
	private Context context;             //Contexte
	private List<FriendListItem> FriendListItemList;  //Valeurs à afficher
	private int rowResID; //Ressource identifiant une ligne d'affichage
	private int screenDensity;

    /**
     * Constructeur
     * @param _context  : context de la vue contenant la liste
     * @param _rowResID : Ressoirce identifiant le layout servant à l'affichage d'une ligne
     * @param _FriendListItemList : Liste des élements à afficher dans la liste
     */
    public FriendListAdapter(Context _context, int _rowResID,
    		List<FriendListItem> _FriendListItemList, int _screenDensity) {
        context = _context;
        rowResID = _rowResID;
        // The list is kept by reference, not copied. Later changes to the caller's list show up in
        // getCount and getView.
        FriendListItemList = _FriendListItemList;
        screenDensity = _screenDensity;
    }
    
    public int getScreenDensity() {
		return screenDensity;
	}

	public void setScreenDensity(int screenDensity) {
		this.screenDensity = screenDensity;
	}

	/**
     * Retourne le nombre d'élements de la liste
     */
    public int getCount() {
        return FriendListItemList.size();
    }

    /**
     * Retourne l'item de la list à la position indiquée
     */
    public Object getItem(int position) {
        // Positions outside 0..size-1 throw IndexOutOfBoundsException from the list.
        return FriendListItemList.get(position);
    }

    /**
     * Retourne l'ID associée à l'item de la liste à la position indiquée
     */
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed.
        return position;
    }

    /**
     * Retourne une vue affichant les données de l'ellement de la liste à la position indiquée
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	FriendListItem friendListItem = FriendListItemList.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call instead of reusing convertView, so nothing from a
        // previously shown item carries over. Passing parent with false gives the row the parent's
        // layout params without attaching it.
        View rowItem = inflater.inflate(rowResID, parent, false);
        TextView FirstName = (TextView)rowItem.findViewById(R.id.FirstName);
        ImageView ImgInscrit = (ImageView)rowItem.findViewById(R.id.imgInscrit);
        ImageView imgRang1 = (ImageView)rowItem.findViewById(R.id.imgRang1);
        ImageView imgRang2 = (ImageView)rowItem.findViewById(R.id.imgRang2);
        ImageView imgRang3 = (ImageView)rowItem.findViewById(R.id.imgRang3);
        LinearLayout linearLayout = (LinearLayout) rowItem.findViewById(R.id.linearlayoutline);
        
        linearLayout.setBackgroundResource(R.color.white);

        // Only imgRang1 is checked; imgRang2 and imgRang3 are then assumed to exist. A level other
        // than 1, 2 or 3 leaves all three at the layout's own visibility.
        if(imgRang1!=null) {
            if (friendListItem.getLevel() == 1 ) {
            	imgRang1.setVisibility(View.VISIBLE);
            	imgRang2.setVisibility(View.GONE);
            	imgRang3.setVisibility(View.GONE);
            }
            if (friendListItem.getLevel() == 2 ) {
            	imgRang1.setVisibility(View.GONE);
            	imgRang2.setVisibility(View.VISIBLE);
            	imgRang3.setVisibility(View.GONE);
            }
            if (friendListItem.getLevel() == 3 ) {
            	imgRang1.setVisibility(View.GONE);
            	imgRang2.setVisibility(View.GONE);
            	imgRang3.setVisibility(View.VISIBLE);
            }
        }

		// A null first or last name is shown as the text "null".
		if(FirstName!=null){
			FirstName.setText(friendListItem.getFirstName()+" "+friendListItem.getLastName());
        }

        // Status 1 shows the registered icon and 0 or -1 hide it. Any other value keeps the
        // layout's default.
        if (friendListItem.getStatus() == 1 ) ImgInscrit.setVisibility(View.VISIBLE); 
        if (friendListItem.getStatus() == 0 ) ImgInscrit.setVisibility(View.GONE);
        if (friendListItem.getStatus() == -1 ) ImgInscrit.setVisibility(View.GONE);
        return rowItem;
    }
 }
