/*
 * Holds the data for one row of a menu list: a label, a left icon given either as an integer id or
 * as a Bitmap, optional right-hand text or icon id, an integer id, a string tag, an arbitrary data
 * object, enabled and visible flags, a CreationType and a checked state. Each constructor sets a
 * different subset of these fields, and all of them stay mutable afterwards through plain getters
 * and setters.
 */
package com.fenmenia.util;

import android.graphics.Bitmap;

public class MenuListItem {
	private String Menu;
	private int IconId;
	private String RightText;
	private int RightIconId;
	private int Id;
	/**
	 * Starts at 0 and no constructor changes it; only setStatus does.
	 */
	private int Status = 0;
	private String tag;
	private Bitmap bitmap;
	private Object data;
	/**
	 * Boxed Boolean, so setEnabled and setVisible accept null; every constructor starts both
	 * enabled and visible at true.
	 */
	private Boolean enabled;
	private Boolean visible;
	/**
	 * Stays ctStandard unless a constructor that takes a CreationType or a checked flag, or
	 * setCreationType, replaces it.
	 */
	private CreationType creationType = CreationType.ctStandard;
	private boolean checked;
	private int right;

	/**
	 * Resource-id form: RightText and tag stay null, checked stays false and creationType keeps
	 * its ctStandard default.
	 */
	public MenuListItem(String _Menu, int _IconId, int _RightIconId, int _Id) {
        this.Menu = _Menu;
        this.IconId = _IconId;
		this.RightIconId = _RightIconId;
        this.Id = _Id;
        this.bitmap = null;
        this.enabled = true;
        this.visible = true;
    }
    
    public MenuListItem(String _Menu, int _IconId, String _RightText, String _tag) {
        this.Menu = _Menu;
        this.IconId = _IconId;
        this.RightText = _RightText;
        this.tag = _tag;
        this.bitmap = null;
        this.enabled = true;
        this.visible = true;
    }
    public MenuListItem(String _Menu, int _IconId, String _RightText) {
        this.Menu = _Menu;
        this.IconId = _IconId;
        this.RightText = _RightText;
        this.bitmap = null;
        this.enabled = true;
        this.visible = true;
    }
    public MenuListItem(String _Menu, int _IconId, int _RightIconId, String _RightText) {
        this.Menu = _Menu;
        this.IconId = _IconId;
        this.RightText = _RightText;
        this.RightIconId = _RightIconId;
        this.bitmap = null;
        this.enabled = true;
        this.visible = true;
    }
    
    /**
     * The Bitmap forms store -1 in IconId instead of leaving it at 0, and keep the given bitmap
     * reference in the field.
     */
    public MenuListItem(String _Menu, Bitmap _bitmap, String _tag) {
        this.Menu = _Menu;
        this.IconId = -1;
        this.tag = _tag;
        this.bitmap = _bitmap;
        this.enabled = true;
        this.visible = true;
    }
    public MenuListItem(String _Menu, Bitmap _bitmap, String _RightText, String _tag) {
        this.Menu = _Menu;
        this.IconId = -1;
        this.tag = _tag;
        this.bitmap = _bitmap;
        this.RightText = _RightText;
        this.enabled = true;
        this.visible = true;
    }
    /**
     * Like the tag variant, but an arbitrary object goes into data and tag is left null.
     */
    public MenuListItem(String _Menu, Bitmap _bitmap, String _RightText, Object _data) {
        this.Menu = _Menu;
        this.IconId = -1;
        this.RightText = _RightText;
        this.data = _data;
        this.bitmap = _bitmap;
        this.enabled = true;
        this.visible = true;
    }

    /**
     * Builds an item with IconId -1 and empty right text; value reaches checked only when the type
     * is ctCheck, so for ctStandard, ctQRCode or ctBarCode it is ignored and checked stays false.
     */
    public MenuListItem(String _Menu, int _id, CreationType _creationType, boolean value) {
        this.Menu = _Menu;
        this.Id = _id;
        this.creationType = _creationType;
        this.IconId = -1;
        this.RightText = "";
        this.bitmap = null;
        this.enabled = true;
        this.visible = true;
        switch (_creationType) {
			case ctCheck:
				setChecked(value);
				break;
			default:
				break;
        }
	}

	/**
	 * Gives the same field values as the constructor above called with ctCheck and the same label,
	 * id and flag.
	 */
	public MenuListItem(String _Menu, int _id, boolean _checked) {
		this.Menu = _Menu;
		this.Id = _id;
		setChecked(_checked);
		setCreationType(CreationType.ctCheck);
		this.IconId = -1;
		this.RightText = "";
		this.bitmap = null;
		this.enabled = true;
		this.visible = true;
	}

    /**
     * No constructor sets right, so it reads 0 until setRight is called.
     */
    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public String getMenu() {
        return Menu;
    }
	public void setMenu(String Menu) {
		this.Menu = Menu;
	}
	public int getIconId() {
		return IconId;
	}
	public void setIconId(int IconId) {
		this.IconId = IconId;
	}
	public String getRightText() {
		return RightText;
	}
	public void setRightText(String RightText) {
		this.RightText = RightText;
	}
	public int getRightIconId() {
		return RightIconId;
	}
	public void setRightIconId(int rightIconId) {
		this.RightIconId = rightIconId;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		this.Id = id;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		this.Status = status;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	/**
	 * Returns the boxed value; if null was stored through setEnabled, unboxing the result into a
	 * boolean throws NullPointerException.
	 */
	public Boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	public Boolean getVisible() {
		return visible;
	}
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}
	public CreationType getCreationType() {
		return creationType;
	}
	public void setCreationType(CreationType creationType) {
		this.creationType = creationType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Kinds an item can be built as; inside this class only ctCheck changes what a constructor
	 * does.
	 */
	public enum CreationType {ctStandard, ctCheck, ctQRCode, ctBarCode};
	
}
