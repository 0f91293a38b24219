/*
 * Data for one row of EditListAdapter. The adapter reads the title, the value and the input type
 * code, and it writes the value back when the row's field loses focus. DefaultValue, ValuesList
 * and Mandatory are only stored and returned here.
 */
package com.fenmenia.util;

public class EditListItem {
   private String Title;
   private String Value;
   private String DefaultValue;
   /**
    * One of EditListAdapter's TE_ codes, 0 to 9; any other value leaves that adapter's field input
    * type as it was.
    */
   private int    InputType;
   private String ValuesList;
   private boolean Mandatory;
	
   
   public boolean isMandatory() {
	return Mandatory;
}

public void setMandatory(boolean mandatory) {
	this.Mandatory = mandatory;
}

public String getTitle() {
	return Title;
}
   public void setTitle(String title) {
	Title = title;
}

public String getValue() {
	return Value;
}

public void setValue(String value) {
	Value = value;
}

public String getDefaultValue() {
	return DefaultValue;
}

public void setDefaultValue(String defaultValue) {
	DefaultValue = defaultValue;
}

public int getInputType() {
	return InputType;
}

public void setInputType(int inputType) {
	InputType = inputType;
}

public String getValuesList() {
	return ValuesList;
}

public void setValuesList(String valuesList) {
	ValuesList = valuesList;
}

public EditListItem(String _Title,String _Value,String _DefaultValue,int _InputType,String _ValuesList,boolean _Mandatory) {
	  this.Title = _Title;
	  this.Value = _Value;
	  this.DefaultValue = _DefaultValue;
	  this.InputType = _InputType;
	  this.ValuesList = _ValuesList;
	  this.Mandatory = _Mandatory;
 
}


}
