/*
 * Holds one operation row that OperationListAdapter.getView shows as a label, a date printed as
 * "du dd/MM/yy" and a coloured amount.
 */
package com.fenmenia.rebus.util;

import java.util.Date;

public class OperationListItem {
	/**
	 * Printed with no decimals, so 12.6 shows as "13 €".
	 */
	private Double Amount ;
	private Date DateOpe;
	private String Operation;
	/**
	 * A value of 1 paints the amount green, and any other value paints it red.
	 */
	private int LineType;
	public String getOperation() {
		return Operation;
	}

	public void setOperation(String Operation) {
		this.Operation = Operation;
	}

	public int getLineType() {
		return LineType;
	}

	public void setLineType(int LineType) {
		this.LineType = LineType;
	}

  	public Double getAmount() {
  		return Amount;
  	}

  	public void setAmount(Double Amount) {
  		this.Amount = Amount;
  	}
    public Date getDateOpe() {
		return DateOpe;
	}

	public void setDateOpe(Date DateOpe) {
		this.DateOpe = DateOpe;
	}

	public OperationListItem(String _Operation, Double _Amount, Date _DateOpe, int _LineType) {
		Amount = _Amount;
		DateOpe = _DateOpe;
		Operation = _Operation;
		LineType = _LineType;
    }
    
	
}
