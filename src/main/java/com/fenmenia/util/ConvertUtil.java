/*
 * Static helpers that turn values from one text form into another: hex voucher codes into dashed
 * decimal digits, base-43 compressed vouchers into hex, booleans, day/month/year dates, integer
 * hundredths into comma-decimal strings, and Android dp into pixels. UnCompress builds on
 * _43ToInt, and StrIntToStrDecimal chains SafeStrToInt, IntToStrDecimal and the private Arrondi
 * rounding. Apart from the constant alphabet, nothing is shared between calls.
 */
package com.fenmenia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.fenmenia.FenmeniaApplication;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class ConvertUtil {
	/**
	 * Base-43 alphabet: a character's index here is its digit value, so '0' is 0, 'A' is 10 and
	 * '+' is 42.
	 */
	private static final String Digits43 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ -$%./+";
	
	/**
	 * Maps K, L, M and P to A, B, D and E, then writes each character's hex value as two decimal
	 * digits, adding a dash after characters 3, 6, 9, 12 and 15. "KF3" becomes "AF3", then "10",
	 * "15", "03", giving "101503-". A character that is not a hex digit makes parseInt throw.
	 */
	public static String CodeToManualCode(String Code) {
		String CR = "";
		String S;
		int I,P;
		
		S = Code.replace('K', 'A');
		S = S.replace('L', 'B');
		S = S.replace('M', 'D');
		S = S.replace('P', 'E');

		I = 1;
		while (S.length() >= I) {
			P = Integer.parseInt(S.charAt(I-1)+"",16);
			String CV = P+"";		
			if (CV.length() == 1) CV = "0"+CV;
			
			CR += CV;
			if (((I)%3) == 0 && I < 18) CR += "-"; 
			I++;			
 		}
		
		return CR;
	}		

	/**
	 * Reads Value right to left, so the last character is the least significant digit: "10" gives
	 * 1*43 + 0 = 43. On any exception the partial sum is returned, which is 0 for null.
	 */
	public static long _43ToInt(String Value) {
		long k = 0;
		try {
			int j = 0;
			for (int i = Value.length(); i >= 1 ; i--) k += ( Digits43.indexOf(Value.charAt(i-1)) * Math.pow(43,j++));
			return k;
		} catch(Exception e) {
			return k;
		}
	}		

	/**
	 * The first six characters give one base-43 number in lowercase hex followed by "00". The next
	 * six give a second number, left-padded to eight hex digits. "000001" + "00000A" gives "100" +
	 * "0000000a". Input of six to eleven characters returns only the first part, and shorter input
	 * returns "".
	 */
	public static String UnCompress(String CompressedVoucher) {
		String S = "";
		try {
			String A = CompressedVoucher.substring(0,6);
			S = Long.toHexString(_43ToInt(A))+"00";

			String B = Long.toHexString(_43ToInt(CompressedVoucher.substring(6,12)));
			if (B.length() < 8) {
				while (B.length() < 8) B = "0"+B;
			}
			S += B;
		} catch(Exception e) {
		}
		return S;
	}		

	public static String booleanToString(boolean value) {
		if (value)
			return "true";
		else
			return "false";
	}		

	/**
	 * Only "true" in any letter case gives true; null throws.
	 */
	public static boolean stringToBoolean(String value) {
		if (value.toUpperCase().equalsIgnoreCase("TRUE"))
			return true;
		else
			return false;
	}
	
	/**
	 * Any exception in the try, including the parse's own ParseException, leads to a second parse
	 * with the same pattern, so bad text ends with the ParseException thrown from the catch.
	 */
	public static Date stringToDate(String sDate) throws ParseException {
		try {
			Context appContext = FenmeniaApplication.getAppContext();
			FenmeniaApplication myApp = (FenmeniaApplication)appContext.getApplicationContext();
			myApp.paramsList.getTranslatedString("ConvertUtil.SortDateFormat");
		    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			return (formatter.parse(sDate));
		} catch (Exception e1) {
		    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			return (formatter.parse(sDate));
		}
	}
	
	public static Date stringToDateTime(String sDate) throws ParseException {
		try {
			Context appContext = FenmeniaApplication.getAppContext();
			FenmeniaApplication myApp = (FenmeniaApplication)appContext.getApplicationContext();
			myApp.paramsList.getTranslatedString("ConvertUtil.LongDateFormat");
		    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			return (formatter.parse(sDate));
		} catch (Exception e1) {
		    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			return (formatter.parse(sDate));
		}
	}
	
	public static String dateToString(String format, Date sDate) throws ParseException {
	    SimpleDateFormat formatter = new SimpleDateFormat(format);
		return (formatter.format(sDate));
	}
	
	public static String integerToString2Digits(int value) {
		String result;
		if (value <= 9) 
			result = "0" + String.valueOf(value);
		else
			result = String.valueOf(value);
		
		return result;
	}
	
	public static String integerToString2Digits(String value) {
		return integerToString2Digits(Integer.parseInt(value));
	}
	
	//**************************************
	// Arrondi un nombre à un nombre de chiffres après la virgule
	private static double Arrondi(double value, int decimalPlaces) {
	   // For example, 1.2345 with 2 places gives round(123.45) = 123, then 1.23. A negative count
	   // leaves value unchanged.
	   if (decimalPlaces>=0) {
	      double augmentation = Math.pow(10, decimalPlaces);
	      value = Math.round(value*augmentation)/augmentation;
	   }
	   return value;
	}
	
	// Arrondi un nombre à un nombre de chiffres après la virgule et retourne un string formaté
	private static String Arrondi(double value, String format) {
     	if (format != null && format.length()>0 ) {
     		DecimalFormat df = new DecimalFormat(format);
     		return df.format(value);
     	}
     	return String.valueOf(value);
	}
	            
	//int value : the integer to convert
	//int decimalPlaces : the number of decimal places to display
	public static String IntToStrDecimal(int value, int decimalPlaces) {
		// value counts hundredths: 12345 with 2 places gives 123.45, formatted in the default
		// locale, and any dot is then turned into a comma, giving "123,45".
		return String.format("%." + decimalPlaces + "f", Arrondi((double)value / (double)100, decimalPlaces)).replace( '.' ,',') ;
	}

	//value : the integer string to convert
	//decimalPlaces : the number of decimal places to display
	public static String StrIntToStrDecimal(String value, int decimalPlaces) {
		return (IntToStrDecimal(SafeStrToInt(value),decimalPlaces));
	}
	
	public static String doubleToStringAmount2Decimal(double amount) { 
		String s_amount = "0,00";
		try {
			// Gives hundredths as plain digits: 12.5 gives "1250", rounded half-even by the "0"
			// pattern. "0,00" is returned only if formatting throws.
			double d = amount * 100d;
			s_amount = Arrondi(d,"0");
		} catch (Exception e) { }
		return s_amount;
	}
	
	public static String stringAmount2DecimalToInteger(String amount) { 
		// Right-pads with zeros to three characters, then drops the last two: "12345" gives "123",
		// and "5" becomes "500", then "5".
		String s_amount = amount;
		while (s_amount.length() < 3)
			s_amount = s_amount + "0";
		s_amount = s_amount.substring(0, s_amount.length() - 2);
		return s_amount;
	}		
	
	public static String stringAmount2DecimalToDouble(String amount) { 
		String s_amount = amount;
		while (s_amount.length() < 3)
			s_amount = s_amount + "0";
		// "12345" gives "123,45", and "5" gives "5,00".
		s_amount = s_amount.substring(0, s_amount.length() - 2) + ","+ s_amount.substring( s_amount.length() - 2, s_amount.length());
		return s_amount;
	}		
	
	public static float convertDpToPixel(float dp,Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // At 480 dpi the scale is 3, so 10 dp gives 30 pixels; convertPixelsToDp divides by the
	    // same scale.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}	

	public static int SafeStrToInt(String S) {
		return SafeStrToInt(S,0);
	}

	/**
	 * Null, blank or decimal text such as "12.5" returns Default.
	 */
	public static int SafeStrToInt(String S, int Default) {
		try {
		    return Integer.parseInt(S);
		} catch(Exception e) {
			return Default;
		}
	}
	
}
