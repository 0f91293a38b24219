/*
 * Holds the data for one friend row, which FriendListAdapter.getView reads to fill a list line:
 * the first and last name joined by a space, the status for the registered icon and the level for
 * the rank image.
 */
package com.fenmenia.rebus.util;

public class FriendListItem {
	private String FirstName ;
	private String LastName ;
	private int SonsCnt;
	/**
	 * A value of 1 shows the registered icon, while 0 and -1 hide it.
	 */
	private int Status;
	/**
	 * Levels 1, 2 and 3 each show only their matching rank image, and other values leave the
	 * images as inflated.
	 */
	private int Level;
    
    
    public int getStatus() {
  		return Status;
  	}

  	public void setStatus(int status) {
  		this.Status = status;
  	}
  	public int getLevel() {
  		return Level;
  	}

  	public void setLevel(int level) {
  		this.Level = level;
  	}

    public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}
	public int getSonsCnt() {
		return SonsCnt;
	}

	public void setSonsCnt(int SonsCnt) {
		this.SonsCnt = SonsCnt;
	}
	
	public FriendListItem(String _FirstName, String _LastName, int _SonsCnt, int _Status, int _Level) {
		FirstName = _FirstName;
		LastName = _LastName;
		SonsCnt = _SonsCnt;
		Status = _Status;
		Level = _Level;
    }
    
	
}
