/*
 * Hashes the UTF-8 bytes of the text with a named MessageDigest algorithm and writes two hex
 * digits per byte, printing negative bytes unsigned, e.g. -1 as "ff" and 10 as "0a".
 */
package com.fenmenia.util;

import java.security.MessageDigest;

public class EncryptUtil {

	/** The digest of the text by the given algorithm, in lower-case hex; "" if it fails. */
	public static String getEncodedString(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
