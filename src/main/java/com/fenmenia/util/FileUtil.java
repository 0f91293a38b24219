/*
 * Static helpers that keep small app files in the context's private files directory: text and byte
 * reads and writes, saving and loading bitmaps as PNG, and fetching images over HTTP from a root
 * URL joined with a directory and an image name. Preference flags live in static string fields
 * that start as "0". ReadUserPreferences and ReadFenmeniaUserPreferences fill them from the
 * preferences file through ReadString, so one of them must run before the getters return stored
 * values. The path helpers build absolute paths below getFilesDir(), which is what
 * saveToInternalStorage, saveBitmap, FileExists and DownloadHTTPFile take, while ReadString,
 * readInternalStoragePrivate and loadInternalImages take bare names relative to that directory.
 */
package com.fenmenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil  
{
	/**
	 * Prefix for every download URL; the directory and image names are appended by plain
	 * concatenation, so the root has to keep its trailing slash.
	 */
	static String urlImageRoot = "http://www.images-host.example:9902/";
	public static String ftpServerIP = "203.0.113.14";
	public static int ftpServerPort = 2121;
	public static String ftpServerLogin = "FTP_LOGIN_PLACEHOLDER";
	public static String ftpServerPwd = "FTP_PASSWORD_PLACEHOLDER";

	
	/**
	 * Bare file names, which ReadString and WriteString resolve against the context's private
	 * files directory.
	 */
	static String fuSettingFileName = "FENMENIASettings.dat",
				  fuPreferencesFileName = "FENMENIAPreferences.dat";
	
	/**
	 * Flags are kept as strings; "0" is their value both before any load and whenever the
	 * preferences file cannot be read.
	 */
	static String fuSendServicePlusCodeSMS ="0";
	static String fuSendServicePlusCodeMail="0";
	
	//USER PARAMS
	static String fenmeniaParamsAffichageBarreNotif ="0";
	static String fenmeniaParamsAffichageGalerie="0";


	public static String getFenmeniaParamsAffichageBarreNotif() {
		return fenmeniaParamsAffichageBarreNotif;
	}

	public static void setFenmeniaParamsAffichageBarreNotif(
			String fenmeniaParamsAffichageBarreNotif) {
		FileUtil.fenmeniaParamsAffichageBarreNotif = fenmeniaParamsAffichageBarreNotif;
	}

	public static String getFenmeniaParamsAffichageGalerie() {
		return fenmeniaParamsAffichageGalerie;
	}

	public static void setFenmeniaParamsAffichageGalerie(
			String fenmeniaParamsAffichageGalerie) {
		FileUtil.fenmeniaParamsAffichageGalerie = fenmeniaParamsAffichageGalerie;
	}

	public static String getFuSendServicePlusCodeSMS() {
		return fuSendServicePlusCodeSMS;
	}

	public static void setFuSendServicePlusCodeSMS(String fuSendServicePlusCodeSMS) {
		FileUtil.fuSendServicePlusCodeSMS = fuSendServicePlusCodeSMS;
	}

	public static String getFuSendServicePlusCodeMail() {
		return fuSendServicePlusCodeMail;
	}

	public static void setFuSendServicePlusCodeMail(
			String fuSendServicePlusCodeMail) {
		FileUtil.fuSendServicePlusCodeMail = fuSendServicePlusCodeMail;
	}

	public static String SettingFileName() {
        return fuSettingFileName;
    }

    public static String PreferencesFileName() {
        return  fuPreferencesFileName;
    }
    

	/**
	 * Writes data as text in the platform's default charset. When rewrite is true the file is
	 * opened with MODE_PRIVATE, which replaces any existing content; when it is false MODE_APPEND
	 * adds data after what is already there.
	 */
	public static void WriteString(Context context,
			String filename, String data,boolean rewrite,boolean ihmInterraction)  
	{
		FileOutputStream fOut = null;
		OutputStreamWriter writer = null;

		try {
			
			if (rewrite == true)
			{
				fOut = context.openFileOutput(filename,Context.MODE_PRIVATE);
			}
			else
			{
				fOut = context.openFileOutput(filename, Context.MODE_APPEND);
			}				
			writer = new OutputStreamWriter(fOut);
			writer.write(data);
			writer.flush();
		}
		catch (Exception e) {
			System.out.println(String.valueOf(e.getMessage()));
		} 
		finally 
		{
			// The writer is closed before the stream it wraps; closing the writer already closes
			// fOut, and a second close on a FileOutputStream does nothing.
			try 
			{
				if (writer != null) writer.close();
				if (fOut != null) fOut.close();
			} 
			catch (IOException e) 
			{
				System.out.println(String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * Takes an absolute path, not a name inside the files directory, so it pairs with the path
	 * helpers below.
	 */
	public static boolean FileExists(String FileName)
	{
		File tmp = new File(FileName);
		if(tmp.exists())
			return true;
		else
			return false;
	}
	
	public static boolean FileDelete(String FileName)
	{
		File tmp = new File(FileName);
		if(tmp.exists())
			tmp.delete();
		return true;
	}

	/**
	 * Returns null when the file is absent from getFilesDir(), and the preference loaders rely on
	 * that null to fall back to "0". The existence check comes first because openFileInput throws
	 * when the file is missing.
	 */
	public static String ReadString(Context context,
			String filename,boolean ihmInterraction) {
		FileInputStream fIn = null;
		InputStreamReader isr = null;

		char[] inputBuffer = new char[255];
		String data = null;
		File tmp = new File(context.getFilesDir()+"/"+filename);
		
		if(tmp.exists())
		{
			try {
				fIn = context.openFileInput(filename);
				
				isr = new InputStreamReader(fIn);
				isr.read(inputBuffer);
				data = new String(inputBuffer);
				
				} catch (Exception ex) 
				{				
								
				} 
				finally 
				{
					try 
					{
						if (isr != null) isr.close();
						if (fIn != null) fIn.close();
					}
					catch (IOException ex) 
					{
		
					}
				}
		}
			return data;
	}
	
	/**
	 * Replaces the named private file with content in a single write.
	 */
	public static void writeInternalStoragePrivate(Context context,String filename,byte[] content) {
	    try {
	      FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
	      fos.write(content);
	      fos.close();
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }   
	  }
	
	/**
	 * Reads the whole file in chunks of up to 1024 bytes into a growing in-memory buffer; a
	 * 2500-byte file, for example, gives reads of 1024, 1024 and 452 bytes, and then -1 ends the
	 * loop. Returns null when the file is missing or a read fails.
	 */
	public static byte[]   readInternalStoragePrivate(Context context,String filename) {
	    byte buffer[] = new byte[1024];
	    
	    
	    try {
	      FileInputStream fis = context.openFileInput(filename);
	      
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      int n = fis.read(buffer, 0, buffer.length);
	      
	      while (n != -1) {
	        baos.write(buffer, 0, n);
	        n = fis.read(buffer, 0, buffer.length);
	      }
	      
	      // The chunk buffer is replaced by an exact-sized copy, so the length of the returned
	      // array equals the number of bytes read.
	      buffer = baos.toByteArray();
	      
	      fis.close();
	      
	      return buffer;
	    
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    
	    return null;
	  }
	
	/**
	 * filename is used as given, so it must be a full path; PNG is lossless, and Android ignores
	 * the quality value of 100 for that format.
	 */
	public static void saveBitmap(Context context,String filename,android.graphics.Bitmap bitmap) {
	    

		File file = new File(filename);
	    OutputStream outStream;
	    try {
	        outStream = new FileOutputStream(file);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	        outStream.flush();
	        outStream.close();
	    } catch (Exception e) {
	    }
	  }


	
	 public static boolean downloadImage(Context context,String aDir,String aImg) {
		  	  
		 return false;
	 }
	
	/**
	 * Builds the URL by plain concatenation, so root + "logos/" + "a.png" only works if aDir ends
	 * with a slash. Returns true only after the body decoded to a bitmap and was handed to
	 * saveToInternalStorage; a body that is not an image returns false before anything is written.
	 */
	public static boolean downloadImage(Context context,String aDir,String aImg,String fileName){

	        boolean success = false;
	        
	        try {
	        	
	        	URL urlImage = new URL(urlImageRoot + aDir + aImg);
				HttpURLConnection connection = (HttpURLConnection) urlImage.openConnection();

	                // The connection must open within one second, while each read may wait up to
	                // sixty seconds.
	                connection.setConnectTimeout(1*1000);// changer le time out
	                connection.setReadTimeout(60*1000);// 60s 

	                InputStream inputStream = connection.getInputStream();

	                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	                if (bitmap == null) return false; // not an image
	                saveToInternalStorage(context, bitmap,fileName);
	                
	                success = true;

	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        return success ;
	    }
	 
	 /**
	  * filename is opened as a path, so a file meant for loadInternalImages must be saved under
	  * getFilesDir() + "/" + that name.
	  */
	 public static void saveToInternalStorage(Context context,Bitmap bitmapImage,String filename){
	     
	     try {
	        FileOutputStream fos = new FileOutputStream(filename);
	         // Use the compress method on the BitMap object to write image to   the OutputStream
	         bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
	         fos.flush();
	         fos.close();
	     } catch (FileNotFoundException e) {
	         e.printStackTrace();
	     } catch (IOException e) {
	           e.printStackTrace();
	     }
	     
	  }
	 /**
	  * Decodes getFilesDir()/fileName. A null or empty name skips decoding and returns null, and
	  * so does a missing or undecodable file, because BitmapFactory.decodeFile returns null in
	  * those cases.
	  */
	 public static Bitmap loadInternalImages(Context context,String fileName){
		 Bitmap bitmap = null;
		 try {
             String path = context.getFilesDir().toString();
            
            if ( fileName!=null && !fileName.equals(""))
            {
            	 bitmap = BitmapFactory.decodeFile(path+"/"+fileName);
            }
         } catch (Exception e) 
         {
             e.printStackTrace();
             bitmap = null;
         } 

         return bitmap;
	 }
	
	/**
	 * All path helpers resolve below getFilesDir(); with trnID "42" the overloads give
	 * .../ticket_42.dat, .../ticket_42.PNG and .../code_42.dat, while the forms without an ID name
	 * one fixed file for every call. trnID must not be null, since toString() is called on it.
	 */
	public static String getSaveTicketFilePath(Context context)
	{
		return context.getFilesDir()+ "/" + "ticket_last.dat";
	}
	public static String getSaveTicketFilePath(Context context,String trnID)
	{
		return context.getFilesDir()+ "/" + "ticket_" + trnID.toString() + ".dat";
	}
	
	public static String getSaveTicketPictureFilePath(Context context,String trnID)
	{
		return context.getFilesDir()+ "/" + "ticket_" + trnID.toString() + ".PNG";
	}

	public static String getSaveTicketPictureFilePath(Context context)
	{
		return context.getFilesDir()+ "/" + "ticket_image.PNG";
	}

	public static String getSaveCodeFilePath(Context context)
	{
		return context.getFilesDir()+ "/" + "code_last.dat";
	}
	public static String getSaveCodeFilePath(Context context,String trnID)
	{
		return context.getFilesDir()+ "/" + "code_" + trnID.toString() + ".dat";
	}
	
	/**
	 * Same check as FileExists; the context is not consulted, so fileName must be a full path.
	 */
	public static boolean fileExist(Context context,String fileName)
	{
		File logFile = new File(fileName);
		return logFile.exists();
	}
	
	/**
	 * Takes the first two tokens of the preferences file, trimmed, as the SMS flag and the mail
	 * flag. A missing or unreadable file resets both to "0".
	 */
	public static void ReadUserPreferences(Context mContext)
	{
		String chaineLue = ReadString(mContext, PreferencesFileName(), false);
		
		if(chaineLue != null)
		{
			ComaStringTokenizer deviceData = new ComaStringTokenizer(chaineLue,",");
			deviceData.setDelimiter("\n");
			
			String  SMS = deviceData.nextToken().trim();
			String  Mail = deviceData.nextToken().trim();
			setFuSendServicePlusCodeSMS(SMS);
			setFuSendServicePlusCodeMail(Mail);
		}
		else
		{
			setFuSendServicePlusCodeSMS("0");
			setFuSendServicePlusCodeMail("0");
			
		}
		
	}
	
	/**
	 * Reads the same preferences file and the same two leading tokens as ReadUserPreferences, but
	 * stores them through setFenmeniaParamsAffichageBarreNotif and
	 * setFenmeniaParamsAffichageGalerie, so both loaders see identical values.
	 */
	public static void ReadFenmeniaUserPreferences(Context mContext)
	{
		String chaineLue = ReadString(mContext, PreferencesFileName(), false);
		
		if(chaineLue != null)
		{
			ComaStringTokenizer deviceData = new ComaStringTokenizer(chaineLue,",");
			deviceData.setDelimiter("\n");
			
			String  paramsAffichageBarreNotif = deviceData.nextToken().trim();
			String  paramsAffichageGalerie = deviceData.nextToken().trim();
					
			setFenmeniaParamsAffichageBarreNotif(paramsAffichageBarreNotif);
			setFenmeniaParamsAffichageGalerie(paramsAffichageGalerie);
		}
		else
		{
			setFenmeniaParamsAffichageBarreNotif("0");
			setFenmeniaParamsAffichageGalerie("0");
		}
		
	}


	/**
	 * Builds the URL the same way as downloadImage, but copies the raw bytes instead of decoding
	 * them, so any content type is saved as is. Nothing is returned, so callers can check the
	 * result with FileExists.
	 */
	public static void DownloadHTTPFile(String aDir, String aImg,String FileName) {
	    
		    File dest_file = null;
		    try {
		    	 
		    	  dest_file = new File(FileName);
		    	
		    	 	URL u = new URL(urlImageRoot + aDir + aImg);

	    	        DataInputStream stream = new DataInputStream(u.openStream());

	    	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	        byte[] chunk = new byte[1024];
	    	        int n;
	    	        while ((n = stream.read(chunk, 0, chunk.length)) != -1) {
	    	            baos.write(chunk, 0, n);
	    	        }
	    	        byte[] buffer = baos.toByteArray();

	    	        stream.close();

	    	        // The output is opened only after the whole body is in memory, so a failed
	    	        // connection or read leaves any existing FileName untouched; the file is
	    	        // truncated only at this point.
	    	        DataOutputStream fos = new DataOutputStream(new FileOutputStream(dest_file));
	    	        fos.write(buffer);
	    	        fos.flush();
	    	        fos.close();
		  
		      } catch (FileNotFoundException e) 
		      {
		  
		      } catch (IOException e) 
		      {
		      }
		}
	

}
