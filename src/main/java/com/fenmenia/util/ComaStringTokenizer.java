/*
 * Splits a string at each occurrence of a delimiter, handing out tokens one at a time from a
 * cursor that moves over the stored text.
 */
package com.fenmenia.util;

/**
 * This is the rough equivalent to what java.util.StringTokenizer does.
 * <br>
 * Missing tokens are returned as empty strings.
 * <p>
 * For example: <br>
 * "Hello;World;!" gives 3 tokens <br>
 * "Hello;;!" gives also 3 tokens (with an empty middle string).
 * <br>
 * for a null or empty string no token is reported.
 */
public class ComaStringTokenizer
{
	private String  _str;
	private String  _delimiter;
	/**
	 * Index where the next token starts. It moves one past each delimiter found and ends at length
	 * plus one after the last token.
	 */
	private int     _currentPosition=0;
	private int     _maxPosition;

	public ComaStringTokenizer(String str, String delimiter)
	{
		_delimiter    = delimiter;
		_str          = str;
		if(_str !=null)
          {
    			_maxPosition  = str.length();
          }
        else
	  {
		  _maxPosition = 0;
          	  _str = "";
	  }
	}
        
	public void setDelimiter(String delimiter){_delimiter = delimiter;}
	public boolean hasMoreTokens(){return _currentPosition < _maxPosition;}
        
	/**
	 * Scans from the cursor to the next delimiter; for example, "Hello;;!" yields "Hello" (cursor
	 * 6), "" (cursor 7), then "!" (cursor 9). A trailing delimiter adds no empty token, so "a;"
	 * yields only "a". Returns null once the cursor has reached the end.
	 */
	public String nextToken()
	{
		String  token;
		int     start;

		token = null;
		if(_currentPosition < _maxPosition)
		{
			start = _currentPosition;
			_currentPosition = _str.indexOf(_delimiter, start);
			if(_currentPosition==-1){_currentPosition = _maxPosition;}
			_currentPosition++;
			token = _str.substring(start, _currentPosition-1);
		}
		return token;
	}

	
}
