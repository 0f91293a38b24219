/*
 * Holds one list entry's fields and converts it to and from a semicolon-separated line of nine
 * fields. The fields are file name, action, delay, active, link, id, priority, and begin and end
 * dates as yyyyMMddHHmmss. getAsString writes them in the same order the string constructor reads
 * them.
 */
package com.fenmenia.util;

import java.util.Date;

public class PubListItem {
	private String FileName;
	private String Link;
	private int Action;
	private int Id;
	private int Delay;
	private int Active;
	private int Priority;
	/**
	 * 1 means the item is kept by SaveToFile and counted as eligible, and 0 means it is skipped.
	 */
	private int Visible;
	private Date BeginDate;
	private Date EndDate;

	//===============================================================================================
	// Properties
	public String getFileName() {
		return FileName;
	}

	public void setFileName(String FN) {
		FileName = FN;
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String Lnk) {
		Link = Lnk;
	}

	public int getAction() {
		return Action;
	}

	public void setAction(int _Action) {
		Action = _Action;
	}

	public int getId() {
		return Id;
	}

	public void setId(int _Id) {
		Id = _Id;
	}

	public int getDelay() {
		return Delay;
	}

	public void setDelay(int _Delay) {
		Delay = _Delay;
	}

	public int getActive() {
		return Active;
	}

	public void setActive(int _Active) {
		Active = _Active;
	}

	public int getPriority() {
		return Priority;
	}

	public void setPriority(int _Priority) {
		Priority = _Priority;
	}

	public int getVisible() {
		return Visible;
	}

	public void setVisible(int _Visible) {
		Visible = _Visible;
	}

	public Date getBeginDate() {
		return BeginDate;
	}

	public void setBeginDate(Date _BeginDate) {
		BeginDate = _BeginDate;
	}

	public Date getEndDate() {
		return EndDate;
	}

	public void setEndDate(Date _EndDate) {
		EndDate = _EndDate;
	}

	//===============================================================================================
	// Files
	public String getAsString() {
		// Must stay in step with the string constructor's field order, or saved lines will not
		// load back.
		return FileName + ";" + Action + ";" + Delay + ";" + Active + ";"
				+ Link + ";" + Id + ";" + Priority + ";"
				+ RDOUtils.FormatDateTime("yyyyMMddHHmmss", BeginDate) + ";"
				+ RDOUtils.FormatDateTime("yyyyMMddHHmmss", EndDate);
	}

	//===============================================================================================
	// Constructors
	public PubListItem(String S) {
		// Fields are read in order. If any token fails to parse, the earlier fields keep their
		// values, the rest stay at their defaults, and Visible stays 0.
		ComaStringTokenizer Data = new ComaStringTokenizer(S, ";");
		try {
			FileName = Data.nextToken().trim();
			Action = Integer.parseInt(Data.nextToken().trim());
			Delay = Integer.parseInt(Data.nextToken().trim());
			Active = Integer.parseInt(Data.nextToken().trim());
			Link = Data.nextToken().trim();
			Id = Integer.parseInt(Data.nextToken().trim());
			Priority = Integer.parseInt(Data.nextToken().trim());
			BeginDate = RDOUtils.yyyymmddhhnnssToDate(Data.nextToken().trim());
			EndDate = RDOUtils.yyyymmddhhnnssToDate(Data.nextToken().trim());
			// Set only after all nine fields parsed.
			Visible = 1;
		} catch (Exception Ex) {
		}
	}

	public PubListItem(String _FileName, int _Action, int _Delay, int _Active,
			String _Link, int _Id, int _Priority, Date _BeginDate, Date _EndDate) {
		FileName = _FileName;
		Action = _Action;
		Delay = _Delay;
		Active = _Active;
		Link = _Link;
		Id = _Id;
		Priority = _Priority;
		BeginDate = _BeginDate;
		EndDate = _EndDate;
		Visible = 1;
	}
}
