package com.fenmenia.rebus.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmenia.R;
import com.fenmenia.util.RDOUtils;

import java.util.List;

/**
 * Binds each OperationListItem to a row. Date, label and amount views are optional and skipped
 * when absent from the layout.
 */
public class OperationListAdapter extends BaseAdapter {    
	private Context context;             //Contexte
	private List<OperationListItem> OperationListItemList;  //Valeurs à afficher
	private int rowResID; //Ressource identifiant une ligne d'affichage
	private int screenDensity;

    /**
     * Constructeur
     * @param _context  : context de la vue contenant la liste
     * @param _rowResID : Ressoirce identifiant le layout servant à l'affichage d'une ligne
     * @param _OperationListItemList : Liste des élements à afficher dans la liste
     */
    public OperationListAdapter(Context _context, int _rowResID,
    		List<OperationListItem> _OperationListItemList, int _screenDensity) {
        context = _context;
        rowResID = _rowResID;
        OperationListItemList = _OperationListItemList;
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
        return OperationListItemList.size();
    }

    /**
     * Retourne l'item de la list à la position indiquée
     */
    public Object getItem(int position) {
        return OperationListItemList.get(position);
    }

    /**
     * Retourne l'ID associée à l'item de la liste à la position indiquée
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Retourne une vue affichant les données de l'ellement de la liste à la position indiquée
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	OperationListItem operationListItem = OperationListItemList.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowItem = inflater.inflate(rowResID, parent, false);
        TextView DateOpe = (TextView)rowItem.findViewById(R.id.lblDateOpe);
        TextView Operation = (TextView)rowItem.findViewById(R.id.lblOperations);
        TextView Amount = (TextView)rowItem.findViewById(R.id.lblAmount);
        // LineType 1 shows the amount in green rgb(0, 210, 0); every other value shows it in red.
        int textColor=Color.RED;
        if (operationListItem.getLineType()==1)
        	textColor=Color.rgb(0, 210, 0);

        if(DateOpe!=null) {
			// Both branches pass the same pattern, so the shown date does not depend on the
			// operation label.
			if(operationListItem.getOperation()=="Gains") DateOpe.setText(RDOUtils.FormatDateTime("'du' dd/MM/yy",operationListItem.getDateOpe()));
			else DateOpe.setText(RDOUtils.FormatDateTime("'du' dd/MM/yy",operationListItem.getDateOpe()));
        }

        if(Operation!=null) {
			Operation.setText(operationListItem.getOperation());
        }

        if(Amount!=null) {
			// Rounds half up to a whole number with no decimals, e.g. 12.5 gives "13 €". A null
			// Amount prints "null €".
			Amount.setText(String.format("%.0f €", operationListItem.getAmount()));
			Amount.setTextColor(textColor);
        }
        return rowItem;
    }
 }
