/*
 * Static helpers for an Android app cover file housekeeping in the public Download folder and the
 * app's private files folder, line-based text file I/O, screen and status-bar metrics, date
 * parsing, IBAN checking, clipboard, network, beep and vibration, and localized network-error
 * texts. Several helpers depend on static state that must be set first: SetWindowManager before
 * any screen-size call, the Context overload of getExternalStorageDirectory before the no-argument
 * directory helpers, and setStatusBarHeight before GetPubImage if the status-bar offset should be
 * nonzero. GetPubImage reads the cached screen metrics to scale and crop a file image to a
 * full-screen bitmap. Failures are mostly logged through RDOLogs and turned into empty, null or
 * zero results.
 */
package com.fenmenia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RDOUtils {
	private static String TAG = "RDOUtils";
	/**
	 * Screen metrics are read once, on the first GetScreenInfos call, and then kept for the life
	 * of the process.
	 */
	private static DisplayMetrics Screen = null;
	private static WindowManager WinManager = null;
	private static Double Latitude = 0.0;
	private static Double Longitude = 0.0;
	/**
	 * Stays 0 until setStatusBarHeight runs; GetPubImage uses it to shift the image up by half
	 * this height when not in full-screen mode.
	 */
	private static int StatusBarHeight = 0;
	/**
	 * Characters kept by NormalizeStringUrlParam: ASCII letters, digits, dot, hyphen and
	 * apostrophe.
	 */
	private static String AllowedCharsUrl = "'abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-";
	/**
	 * Set only through getExternalStorageDirectory(Context); the no-argument directory helpers
	 * throw NullPointerException until that has been called once.
	 */
	private static Context localContext;

	public static String NormalizeStringUrlParam(String S) {
		int i;
		// The loop reads the updated S, but the length never changes because a char is only
		// replaced by another char.
		for (i = 0; i < S.length(); i++) {
			if (AllowedCharsUrl.indexOf(S.charAt(i)) < 0)
				S = S.replace(S.charAt(i), '_');
		}
		return (S);
	}

	/**
	 * Deletes a fixed set of names (p1.jpg to p19.jpg, publist.dat, publog.txt) from the public
	 * Download folder; missing files are skipped by DeleteFile.
	 */
	public static void CleanDownloads() {
		String S = RDOUtils.getPublicStorageDirectory().getAbsolutePath()
				+ File.separator + "Download" + File.separator;

		DeleteFile(S + "p1.jpg");
		DeleteFile(S + "p2.jpg");
		DeleteFile(S + "p3.jpg");
		DeleteFile(S + "p4.jpg");
		DeleteFile(S + "p5.jpg");
		DeleteFile(S + "p6.jpg");
		DeleteFile(S + "p7.jpg");
		DeleteFile(S + "p8.jpg");
		DeleteFile(S + "p9.jpg");
		DeleteFile(S + "p10.jpg");
		DeleteFile(S + "p11.jpg");
		DeleteFile(S + "p12.jpg");
		DeleteFile(S + "p13.jpg");
		DeleteFile(S + "p14.jpg");
		DeleteFile(S + "p15.jpg");
		DeleteFile(S + "p16.jpg");
		DeleteFile(S + "p17.jpg");
		DeleteFile(S + "p18.jpg");
		DeleteFile(S + "p19.jpg");
		DeleteFile(S + "publist.dat");
		DeleteFile(S + "publog.txt");
	}

	public static void CleanOldDownloads() {
		String S = RDOUtils.getPublicStorageDirectory().getAbsolutePath()
				+ File.separator + "Download" + File.separator;
		long last = 0;
		Date d = new Date();
		// limite : 30 jours
		long lNow = d.getTime() - 2592000000L;
		File f = new File(S);
		// représente un dossier
		File[] file = f.listFiles();
		// listFiles returns null when the folder does not exist or cannot be read, so there is
		// nothing to clean.
		if (file == null) {
			return;
		}
		// on répète la suppression pour chaque fichier du dossier
		for (int i = 0; i < file.length; i++) {
			// Only plain files directly in Download are deleted; subfolders and their contents are
			// left alone.
			if (file[i].isFile()) {
				last = file[i].lastModified();
				if (lNow > last) {
					// le fichier a été modifié il y a plus de 30 jours
					file[i].delete();
				}

			}
		}
	}

	public static File getPublicStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	public static String getPublicDownloadDirectory() {
		return getPublicStorageDirectory().getAbsolutePath() + File.separator
				+ "Download" + File.separator;
	}

	/**
	 * Despite the name, this returns the app's private files folder from the stored Context, not
	 * external storage.
	 */
	public static File getExternalStorageDirectory() {
		return localContext.getFilesDir();
	}

	/**
	 * Stores the Context for later no-argument calls, so call this once early, for example at app
	 * start.
	 */
	public static File getExternalStorageDirectory(Context Ctx) {
		localContext = Ctx;
		return getExternalStorageDirectory();
	}

	/**
	 * mkdirs is a no-op if the folder already exists, so repeated calls are harmless; the returned
	 * path ends with a separator, ready for a file name to be appended.
	 */
	public static String getImagesDirectory() {
		File D = new File(getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "fenmenia");
		D.mkdirs();
		return getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "fenmenia" + File.separator;
	}

	/**
	 * Builds the same "fenmenia" folder path as getImagesDirectory, so images and data share one
	 * folder.
	 */
	public static String getDataDirectory() {
		File D = new File(getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "fenmenia");
		D.mkdirs();
		return getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "fenmenia" + File.separator;
	}

	public static void DeleteFile(String FileName) {
		File logFile = new File(FileName);
		if (logFile.exists()) {
			try {
				logFile.delete();
			} catch (Exception e) {
				RDOLogs.Error(TAG, "DeleteFile " + e.getMessage());
			}
		}
	}

	/**
	 * Appends Infos plus a line separator to the end of the file, creating it if needed; each call
	 * opens and closes the file, so lines from several calls add up.
	 */
	public static void WriteToFile(String FileName, String Infos) {
		File logFile = new File(FileName);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				RDOLogs.Error(TAG, "WriteToFile " + e.getMessage());
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			buf.append(Infos);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			RDOLogs.Error(TAG, "WriteToFile " + e.getMessage());
		}
	}

	/**
	 * Joins all lines with "\n" and drops the final line break, so a file holding "a\nb\n" returns
	 * "a\nb"; a missing or empty file gives "".
	 */
	public static String ReadFromFile(String FileName) {
		String S = "";
		File logFile = new File(FileName);
		if (logFile.exists()) {
			try {
				BufferedReader buf = new BufferedReader(new FileReader(logFile));
				String T = buf.readLine();
				while (T != null) {
					if (S != "") {
						S = S + "\n";
					}
					S = S + T;
					T = buf.readLine();
				}
				buf.close();
			} catch (IOException e) {
				RDOLogs.Error(TAG, "ReadFromFile " + e.getMessage());
			}
		}
		return (S);
	}

	/**
	 * Returns the number of lines, 0 for a missing file; if reading fails midway, the count
	 * reached so far is returned.
	 */
	public static int CountFromFile(String FileName) {
		File logFile = new File(FileName);
		int cnt = 0;
		if (logFile.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(logFile));
				while (in.readLine() != null)
					cnt++;
				in.close();
			} catch (Exception e) {
				RDOLogs.Error(TAG, "CountFromFile " + e.getMessage());
			}
		}
		return cnt;
	}

	public static void SetWindowManager(WindowManager wm) {
		WinManager = wm;
	}

	/**
	 * Needs SetWindowManager to have been called first, otherwise the first call throws
	 * NullPointerException.
	 */
	public static void GetScreenInfos() {
		if (Screen == null) {
			Screen = new DisplayMetrics();
			WinManager.getDefaultDisplay().getMetrics(Screen);
		}
	}

	public static int getWidthPx() {
		GetScreenInfos();
		return Screen.widthPixels;
	}

	public static int getHeightPx() {
		GetScreenInfos();
		return Screen.heightPixels;
	}

	public static int getDpi() {
		GetScreenInfos();
		return Screen.densityDpi;
	}

	/**
	 * Looks up the platform's status_bar_height dimension; if the resource id is not found the
	 * stored height stays 0.
	 */
	public static void setStatusBarHeight(Activity activity) {
		StatusBarHeight = 0;
		int resourceId = activity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			StatusBarHeight = activity.getResources().getDimensionPixelSize(
					resourceId);
		}
	}

	public static int getStatusBarHeight() {
		return StatusBarHeight;
	}

	public static Date getTime() {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String FormatDateTime(String Format, Date DT) {
		SimpleDateFormat df;
		df = new SimpleDateFormat(Format);
		return df.format(DT);
	}

	@SuppressLint("SimpleDateFormat")
	public static Date strToDate(String Str) {
		Date D = null;
		SimpleDateFormat df;
		df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		try {
			D = df.parse(Str);
		} catch (Exception e) {
			RDOLogs.Error(TAG, "StrToDate " + e.getMessage());
		}
		return D;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date yyyymmddhhnnssToDate(String Str) {
		Date D = null;
		SimpleDateFormat df;
		df = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			D = df.parse(Str);
		} catch (Exception e) {
			RDOLogs.Error(TAG, "yyyymmddhhnnss2date " + e.getMessage());
		}
		return D;
	}

	@SuppressLint("SimpleDateFormat")
	public static int nbOfYearsBetweenTwoDates(String format, String dateString1,
			String dateString2) {
		int gap = -1;

		SimpleDateFormat sdf = new SimpleDateFormat(format);

		try {
			Date date1 = sdf.parse(dateString1);
			GregorianCalendar gc1 = new GregorianCalendar();
			gc1.setTime(date1);

			Date date2 = sdf.parse(dateString2);
			GregorianCalendar gc2 = new GregorianCalendar();
			gc2.setTime(date2);

			gap = gc2.get(Calendar.YEAR) - 1900
					- (gc1.get(Calendar.YEAR) - 1900);
		} catch (ParseException e) {
			RDOLogs.Error(TAG, "nbOfYearsBetweenTwoDates " + e.getMessage());
		}
		return gap;
	}

	public static void setLatitude(Double ALatitude) {
		Latitude = ALatitude;
	}

	public static Double getLatitude() {
		return Latitude;
	}

	public static void setLongitude(Double ALongitude) {
		Longitude = ALongitude;
	}

	public static Double getLongitude() {
		return Longitude;
	}

	/**
	 * Only checks that both "@" and "." appear somewhere, so "a.b@c" passes; a null email throws
	 * NullPointerException.
	 */
	public static Boolean isValidEmail(String email) {
		if (email.indexOf("@") > -1 && email.indexOf(".") > -1) {
			return true;
		} else {
			return false;
		}
	}

	public static void CopyToClipboard(String text, Activity activity) {
		// On récupère le service
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);

		// puis on insère du texte dans le presse papier
		clipboard.setText(text);
	}

	/**
	 * Reads the clipboard only on SDK versions below Honeycomb and returns null on newer versions.
	 */
	public static String getText(Activity activity) {
		String text = null;
		// On vérifie la version SDK
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Puis on recupère l'instance clipboard
			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);

			text = clipboard.getText().toString();
		}

		return text;
	}

	/**
	 * teste la disponibilité du réseau
	 * 
	 * @param activity
	 * @return true si une connexion est activée false si impossible de se
	 *         connecter
	 */
	public static boolean isNetworkAvailable(Context activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True when any network is reported active, which does not prove that a connection to a
		// server will succeed.
		return activeNetworkInfo != null;
	}

	// One generator serves every beep: each new one holds native audio resources until released.
	private static ToneGenerator toneGen1;

	/**
	 * startTone returns at once and the 200 ms tone plays in the background on the ring stream at
	 * full volume.
	 */
	public static void beep() {
		if (toneGen1 == null) toneGen1 = new ToneGenerator(AudioManager.STREAM_RING,
				ToneGenerator.MAX_VOLUME);
		toneGen1.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
	}

	public static void vibration(Context activity) {
		Vibrator v = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibre pendant 300 millisecondes
		v.vibrate(300);
	}

	/**
	 * Checks to see whether or not the ibanNumber parameter passes the mod97
	 * check. This check is done by replacing all the characters with a number
	 * (A = 10, B = 11, Z = 35 etc). It then moves the first four numbers to the
	 * end and checks if that number, Mod 97 is 1.
	 * 
	 * @return True on success, false on failure.
	 */
	public static boolean checkIban(String iban) {
		boolean validated = false;
		BigDecimal ibanCheckingConstant = new BigDecimal("97");
		// Move the 4 initial characters to the end of the string.
		StringBuffer sbIban = new StringBuffer(iban.substring(4));
		sbIban.append(iban.substring(0, 4));
		String s = sbIban.toString();
		// Replace each letter in the string with two digits, thereby expanding
		// the string, where A = 10, B = 11, ..., Z = 35
		StringBuilder extendedIban = new StringBuilder(s.length());
		for (char letter : s.toCharArray()) {
			// Character.digit with radix 36 maps '0' to '9' to 0 to 9 and letters to 10 to 35, so
			// "GB" becomes "1611".
			extendedIban.append(Character.digit(letter, 36));
		}
		BigDecimal ibanNumericValue = new BigDecimal(extendedIban.toString());
		// BigDecimal is used because the expanded IBAN has far more digits than a long can hold.
		BigDecimal remainder = ibanNumericValue.remainder(ibanCheckingConstant);

		if (remainder.intValue() == 1)
			validated = true;

		return validated;
	}

	/**
	 * Scales the image file FN to the screen width and draws it into a new bitmap of exactly
	 * screen size; FS selects full-screen placement, otherwise the image is also shifted up by
	 * half the status bar plus one pixel. Returns null after logging if anything fails.
	 */
	public static Bitmap GetPubImage(String FN, boolean FS) {
		Bitmap Bmp = null;
		int inWidth;
		int inHeight;
		try {
			InputStream in = new FileInputStream(FN);
			// decode image size (decode metadata only, not the whole image)
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the file is opened twice.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// save width and height
			inWidth = options.outWidth;
			inHeight = options.outHeight;
			InputStream in1 = new FileInputStream(FN);
			options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			float scalex = 0;
			float scaley = 0;
			// Horizontal scale fills the screen width: on a 1080-pixel-wide screen a 540-pixel
			// image gives scalex = 2.
			scalex = (float) RDOUtils.getWidthPx() / inWidth;
			Bitmap roughBitmap = BitmapFactory.decodeStream(in1, null, options);
			in1.close();
			// figure out resize scale
			Matrix matrix = new Matrix();
			// Example on 1080×1920: a 540×1200 image scaled by 2 would be 2400 high, above 1970,
			// so scaley = 1070/540 ≈ 1.98; a 540×900 image gives 1800, below 1920, so scaley =
			// 1920/900 stretches it to full height; a height between 1920 and 1970 keeps scaley =
			// scalex.
			if (inHeight * scalex > (RDOUtils.getHeightPx() + 50)) {
				scaley = (float) (RDOUtils.getWidthPx() - 10) / inWidth;
			} else if (inHeight * scalex < RDOUtils.getHeightPx()) {
				scaley = (float) RDOUtils.getHeightPx() / inHeight;
			} else {
				scaley = scalex;
			}
			matrix.postScale(scalex, scaley);
			// resize bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(roughBitmap, 0, 0,
					inWidth, inHeight, matrix, true);

			Bmp = Bitmap.createBitmap(RDOUtils.getWidthPx(),
					RDOUtils.getHeightPx(), resizedBitmap.getConfig());
			Canvas canvas = new Canvas(Bmp);
			if (FS) {
				// When too tall, the image is moved up by three quarters of the overflow, so with
				// 2400 versus 1920 it is drawn at y = -360 and mostly its lower part shows; the
				// overflow uses scalex even when scaley differs.
				if ((inHeight * scalex) > RDOUtils.getHeightPx()) {
					canvas.drawBitmap(resizedBitmap, 0, -1.0f
							* ((inHeight * scalex) - RDOUtils.getHeightPx())
							* 3.0f / 4.0f, null);
				} else {
					canvas.drawBitmap(resizedBitmap, new Matrix(), null);
				}
			} else {
				if ((inHeight * scalex) > RDOUtils.getHeightPx()) {
					canvas.drawBitmap(resizedBitmap, 0, -RDOUtils.getStatusBarHeight()/2 -1
							- 1.0f
							* ((inHeight * scalex) - RDOUtils.getHeightPx())
							* 3.0f / 4.0f, null);

				} else {
					canvas.drawBitmap(resizedBitmap, 0, -RDOUtils.getStatusBarHeight()/2 - 1,
							null);
				}
			}
		} catch (Exception e) {
			RDOLogs.Error(TAG, "GetPubImage " + e.getMessage());
		}
		return (Bmp);
	}

	// Message d'erreur de réseau ///
	public static String getSystemNetworkUnvalaibleMsg() {
		// ISO 639-2 has two codes for French and German, so both forms are accepted; any language
		// not listed falls back to English.
		String lang = Locale.getDefault().getISO3Language();

		String msg = "Unvalaible network !";
		if (lang.equalsIgnoreCase("fra") || lang.equalsIgnoreCase("fre")) // français
																			// ?
		{
			msg = "Réseau indisponible !";
		} else if (lang.equalsIgnoreCase("eng"))// anglais ?
		{
			msg = "Unvalaible network !";
		} else if (lang.equalsIgnoreCase("ger") || lang.equalsIgnoreCase("deu"))// allemand
																				// ?
		{
			msg = "Netzwerk nicht verfügbar !";
		} else if (lang.equalsIgnoreCase("spa"))// espagnol ?
		{
			msg = "Red indisponible !";
		} else if (lang.equalsIgnoreCase("ita"))// italien ?
		{
			msg = "Rete non disponibile !";
		} else if (lang.equalsIgnoreCase("por"))// portugais ?
		{
			msg = "Rede indisponíveis !";
		}
		return msg;
	}

	public static String getSystemNetworkUnvalaibleTitle() {
		// Same language matching as getSystemNetworkUnvalaibleMsg, so title and message always
		// come in the same language.
		String lang = Locale.getDefault().getISO3Language();

		String title = "Network error...";
		if (lang.equalsIgnoreCase("fra") || lang.equalsIgnoreCase("fre")) // français
																			// ?
		{
			title = "Erreur réseau...";
		} else if (lang.equalsIgnoreCase("eng"))// anglais ?
		{
			title = "Network error...";
		} else if (lang.equalsIgnoreCase("ger") || lang.equalsIgnoreCase("deu"))// allemand
																				// ?
		{
			title = "Netzwerkfehler";
		} else if (lang.equalsIgnoreCase("spa"))// espagnol ?
		{
			title = "error de red...";
		} else if (lang.equalsIgnoreCase("ita"))// italien ?
		{
			title = "errore di rete...";
		} else if (lang.equalsIgnoreCase("por"))// portugais ?
		{
			title = "erro de rede...";
		}
		return title;
	}

	/**
	 * Displays the localized "network unavailable" message in a dialog.
	 * 
	 * @param context
	 *            The context used to show the dialog
	 */
	public static void showSystemNetworkUnvalaibleMsg(Context context) {
		// Pairs the localized title and message; the meaning of the -1 argument depends on
		// DialogUtil.simpleMsgDialog.
		DialogUtil.simpleMsgDialog(context, getSystemNetworkUnvalaibleTitle(),
				getSystemNetworkUnvalaibleMsg(), -1);

	}
	// fin message d'erreur réseau ///
}
