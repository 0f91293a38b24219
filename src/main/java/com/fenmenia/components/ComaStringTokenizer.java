/*
 * Splits a string on a delimiter like StringTokenizer, but keeps the empty tokens between adjacent
 * delimiters; a null string gives no tokens.
 */
package com.fenmenia.components;

public class ComaStringTokenizer {

	private int _currentPosition = 0;
	private String _delimiter;
	private int _maxPosition;
	private String _str;

	public ComaStringTokenizer(String str, String delimiter) {
		_delimiter = delimiter;
		_str = str;
		if (_str != null) {
			_maxPosition = str.length();
		} else {
			_maxPosition = 0;
			_str = "";
		}
	}

	public void setDelimiter(String delimiter) {
		_delimiter = delimiter;
	}

	public boolean hasMoreTokens() {
		return _currentPosition < _maxPosition;
	}

	/**
	 * A token runs to the next delimiter, then the position moves one character past it; with ","
	 * over "a,,b" this returns "a", "", "b", then null.
	 */
	public String nextToken() {
		String R = null;
		if (_currentPosition >= _maxPosition) {
			return null;
		} else {
			int start = _currentPosition;
			_currentPosition = _str.indexOf(_delimiter, start);

			if (_currentPosition == -1) {
				_currentPosition = _maxPosition;
			}

			_currentPosition++;
			R = _str.substring(start, _currentPosition - 1);
		}

		return R;
	}
}
