/*
 * Turns a plain-text ticket into an HTML table, stores it with its scan code and SMS text in app
 * files, reloads them and hands them to a viewer activity. GenTicketHTML splits the text on
 * newlines and reads any leading <...> command on each line into a TicketTag. AnalyseLine then
 * appends rule, logo and text rows to FHTML, between the header from InitHTML and the closing tags
 * from EndHTML. FHTML and trnID are shared state. saveTicket and show use whatever the last
 * generate or load left there, and trnID should be set before generating, because logo file names
 * use it.
 */
package com.fenmenia.rebus.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenmenia.util.ComaStringTokenizer;
import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.FileUtil;

import java.io.File;

public class Ticket {

	private Context context;
	/**
	 * Grows by appending; only InitHTML resets it.
	 */
	private String FHTML = "";
	private String FHTMLWidth = "";
	/**
	 * Set only when GenTicketHTML catches an exception and never cleared, so it may hold an older
	 * message after a later success.
	 */
	private String lastError = "";
	
	// code scan
	private String Code = "";
	private String msgSms = "";
	private String trnID = "";
	
	// constructeur
	public Ticket(Context  _context) {
		this.context = _context;
	}

	// path ticket file
	public String getTicketFilePath() {
		return FileUtil.getSaveTicketFilePath(context);
	}
	public String getTicketFilePath(String _trnID) {
		return FileUtil.getSaveTicketFilePath(context,_trnID);
	}
	
	public String getTicketPictureFilePath() {
		return  FileUtil.getSaveTicketPictureFilePath(context);
	}
	public String getTicketPictureFilePath(String _trnID) {
		return  FileUtil.getSaveTicketPictureFilePath(context,_trnID);
	}

	
	// getters/setters
	public String getMsgSms() { return msgSms;}
	public void setMsgSms(String  fmsgSms) {msgSms = fmsgSms;}
	
	public String getCode() { return Code;}
	public void setCode(String  fCode) {Code = fCode;}

	public String getLastError() {return lastError;}
		
	public String getFHTML() {
		return FHTML;
	}

	public void setFHTML(String fHTML) {
		FHTML = fHTML;
	}

	public String getFHTMLWidth() {
		return FHTMLWidth;
	}

	public void setFHTMLWidth(String fHTMLWidth) {
		FHTMLWidth = fHTMLWidth;
	}

	private void InitHTML()
	{
		// Discards any earlier content and reads FHTMLWidth, so the width must be set before this
		// call.
		FHTML = "<html>\n<head><meta http-equiv=\"Content-Type\" content=\"text/html;  charset=utf-8\"/></head>\n" +
				"<body>\n" +
				"<table bgcolor=\"#FFFFFF\" border=\"0\" width=\"" + FHTMLWidth + "\">" +
				"<tbody>";
	}
	
	private void EndHTML()
	{
			FHTML += "</tbody></table></body></html>";
	}
	

	// gère les logos
	private String GetBitmapPath(int bitmapNdx)
	{
		// on cherche d'abord l'image en local, sinon on la telecharge du dossier logos
		String locFileName = "ticket_" + trnID + "_" + String.valueOf(bitmapNdx) + ".jpg";
		// The cached logo is keyed by transaction and index: trnID "42" with index 3 gives
		// "ticket_42_3.jpg" in the app's private files directory, so it is downloaded only once
		// per ticket.
		File locFile = context.getFileStreamPath(locFileName);

		if (!locFile.exists())
		{
			// The download result is not checked; the path is returned either way.
			FileUtil.downloadImage(context,
					"logos/",
					String.valueOf(bitmapNdx) + ".jpg",
					locFile.getAbsolutePath());
		}
		return "file://" + locFile.getAbsolutePath();
	}
	
	private void AnalyseLine(String line,TicketTag aTicketTag,double zoom)
	{
		String lookForTag = "";
		String BkgColor = "#FFFFFF";
		String FntColor = "#000000";
		
		// est-ce un code bitmap ?
		int psBitmap = line.indexOf("P:");
		// "P:" is found anywhere in the line and the text before it is dropped. For example,
		// "xxP:7>Hello" gives bitmap 7 and the text "Hello". Digits that don't parse throw, which
		// makes GenTicketHTML return false. Without a following ">", the line keeps everything
		// after "P:".
		if (psBitmap > -1)
		{
			line = line.substring(psBitmap + 2);
			// on est sur la commande P:nn>; on extrait le bitmapNdx et on l'encode en graph bitmap
			lookForTag = ">";
			psBitmap = line.indexOf(lookForTag);
			if (psBitmap > -1)
			{
				// le tag bitmap a ete trouve;
				aTicketTag.setBitmapNdx(Integer.parseInt(line.substring(0, psBitmap)));
				aTicketTag.setGraphType(TicketTag.GraphType.gtBitmap);
				line = line.substring(psBitmap + 1);
			}
			
		}
		// trace un trait continu au dessus du logo
		if (aTicketTag.getGraphType() != TicketTag.GraphType.gtNone)
		{
			// Rules and logos are emitted as their own row above the text row. gtSimple and
			// gtSimpleDown give the same size-1 rule.
			switch (aTicketTag.getGraphType()) {
			
			case gtSimple: 
				FHTML += "<tr><td align=\"center\">";
				FHTML += "<hr align=\"center\" width=\"100%\" color=\"black\" noshade=\"noshade\" size=\"1\">";
				FHTML += "</td></tr>";
				break;

			case gtDouble:
				FHTML += "<tr><td align=\"center\">";
				FHTML += "<hr align=\"center\" width=\"100%\" color=\"black\" noshade=\"noshade\" size=\"3\">";
				FHTML += "</td></tr>";
				break;
			case gtSimpleDown:
				FHTML += "<tr><td align=\"center\">";
				FHTML += "<hr align=\"center\" width=\"100%\" color=\"black\" noshade=\"noshade\" size=\"1\">";
				FHTML += "</td></tr>";
				break;
				
			case gtBitmap:
				//deplace le logo au centre
				FHTML += "<tr><td align=\"center\"><IMG src=\"" + GetBitmapPath(aTicketTag.getBitmapNdx()) + "\" >";
				FHTML += "</td></tr>";
			default:
				break;
			}
		}
		
		String LineHTML;
		LineHTML = "<tr><td align=\"";
		LineHTML += aTicketTag.getHTMLFontAlignement() + "\"";
	
		// avoirs et rembours => en rouge
		if (line.indexOf("AVOIR ") > -1) FntColor ="#FF0000";
		if (line.indexOf("REMBOURSEMENT ") > -1) FntColor ="#FF0000";
		
		// Inverse swaps the colors: the cell takes the font color as its background and the text
		// is white.
		if (aTicketTag.getFontStyle() == TicketTag.FontStyle.fsInverse)
		{
			LineHTML += " bgcolor=\"" + FntColor+ "\"> ";
			LineHTML +="<font face=\"courier new\" color=\"" + BkgColor + "\"";
		}
		else
		{
			LineHTML += " bgcolor=\"" + BkgColor + "\"> ";
			LineHTML +="<font face=\"courier new\" color=\"" + FntColor + "\"";
		}

		// Encoding happens before the style tags are added, so ticket text like "<" shows
		// literally while b/i/u still work.
		line = TextUtils.htmlEncode(line);

		// applique le style
		switch (aTicketTag.getFontStyle()){
			case fsBold: line = "<b>" + line + "</b>"; break;
			case fsItalic: line = "<i>" + line + "</i>"; break;
			case fsUnderline: line = "<u>" + line + "</u>"; break;
		}
		
		// applique le fontType
		switch (aTicketTag.getFontType()) {

		// Sizes are truncated to int: zoom 1.5 gives 4, 7 and 9 for small, medium and big.
		case ftSmall: LineHTML +=" size=\"" + String.valueOf((int)(3 * zoom)) + "\"";
				break;
		case ftMedium:LineHTML +=" size=\"" + String.valueOf((int)(5 * zoom)) + "\"";
				break;
		case ftBig: LineHTML +=" size=\"" + String.valueOf((int)(6 *  zoom)) + "\"";
				break;
		}
	   
		LineHTML += ">" + line + "</font></td></tr>";
		FHTML += LineHTML;
	}
	
	public boolean GenTicketHTML(String ticket, String aWidth, double zoom) {
		try {
			
			// An empty width falls back to "100%"; a null aWidth throws and the method returns
			// false.
			FHTMLWidth = "100%";
			if (!aWidth.equalsIgnoreCase("")) FHTMLWidth = aWidth;
			InitHTML();
			String lineDelimiter = "\n";
			ComaStringTokenizer st = new ComaStringTokenizer(ticket,lineDelimiter);
			String nextLine;
			String lineContent;
			// le tag est conserve d'une ligne a l'autre si la commande n'est pas fermee
			String tagContent = "";
			TicketTag aTicketTag;
			
			while (st.hasMoreTokens())
			{
				nextLine = st.nextToken();
				lineContent = nextLine.trim();

				// Only a "<" at the first non-blank character starts a command. "<BL>Total" gives
				// tag "BL", so "Total" is bold and left-aligned. If the line has "<" but no ">",
				// the previous line's tag is reused and the text keeps everything after "<".
				int psStartTag = lineContent.indexOf("<");
				if (psStartTag == 0) {
					// on vient de trouver un caractere special de mise en forme
					lineContent = lineContent.substring(psStartTag + 1);
					int psEndTag = lineContent.indexOf(">");

					if (psEndTag > -1) {
						// a-t-on une commande valide
						tagContent = lineContent.substring(0, psEndTag);
						lineContent = lineContent.substring(psEndTag + 1);
					}
				} else
					tagContent = "CMN";

				// A fresh tag for each line means styles never carry over except through
				// tagContent.
				aTicketTag = new TicketTag(tagContent);
				AnalyseLine(lineContent, aTicketTag, zoom);

			}
			EndHTML();
			return true;
		} catch (Exception  e) {
			// On failure FHTML is left partly built, without its closing tags.
			e.printStackTrace();
			lastError = e.getMessage();
			return false;
		}
	}
	
	public void saveTicket() {
		// The same HTML goes to a shared "last" copy and to a per-transaction copy; an empty trnID
		// gives "ticket_.dat".
		FileUtil.WriteString(context,"ticket_last.dat", FHTML, true, false);
		FileUtil.WriteString(context,"ticket_" + trnID.toString() + ".dat", FHTML, true, false);
		saveCode();
		saveMsgSms();
	}
	
	public boolean isLastTicketExist(){
		return (FileUtil.fileExist(context,FileUtil.getSaveTicketFilePath(context)));
	}
	public boolean isTicketExist(String _trnID){
		return (FileUtil.fileExist(context,FileUtil.getSaveTicketFilePath(context, _trnID)));
	}
	
	public void loadLastTicket(){
		// trnID is left unchanged, so show and saveTicket still use the current id.
		FHTML = FileUtil.ReadString(context,"ticket_last.dat", false);		
		loadLastCode();
		loadLastMsgSms();
	}
	
	public void loadTicket(String _trnID){
		FHTML = FileUtil.ReadString(context,"ticket_" + _trnID.toString() + ".dat", false);
		// Setting trnID here makes a later show or saveTicket use this transaction's files.
		trnID = _trnID;
		loadCode(_trnID);
		loadMsgSms(_trnID);	
	}
		
	public void show(Activity activity, int typeAppel, String mPubUrl, String mPubDelai)
	{
		try {
			String locTrnID = "last";
			// An empty trnID falls back to "last" for both the file URL and the print title.
			if (!(trnID.trim().equalsIgnoreCase(""))) locTrnID = trnID; 
					
			Intent lIntent = new Intent();
			// An empty ad URL opens the plain viewer; otherwise the ad viewer also receives pubUrl
			// and pubDelai. A null mPubUrl throws and ends in the dialog.
			if (mPubUrl.trim().equalsIgnoreCase(""))
				lIntent.setClassName("com.rdo.pcswallet", "com.rdo.pcswallet.Rdo_web_view_activity");
	        else {
	        	lIntent.setClassName("com.rdo.pcswallet", "com.rdo.pcswallet.Rdo_web_view_pub_activity");
	  	      	lIntent.putExtra("pubUrl", mPubUrl);
	  	      	lIntent.putExtra("pubDelai", mPubDelai);
	        }
	        lIntent.putExtra("typeAppel",String.valueOf(typeAppel));
	        lIntent.putExtra("Params", "1");
	        lIntent.putExtra("url", "file://" + getTicketFilePath(locTrnID));
			// The picture path ignores trnID.
			lIntent.putExtra("urlPicture",getTicketPictureFilePath());
			// Both the saved-file URL and the HTML text itself are passed.
			lIntent.putExtra("webText", getFHTML());
			lIntent.putExtra("code", getCode());
			lIntent.putExtra("sms", getMsgSms());
			lIntent.putExtra("printTitle", "Ticket : " + locTrnID);
			activity.startActivity(lIntent);
		}
		catch (Exception e) {
			e.printStackTrace();
			DialogUtil.msgDialog(context, "Attention...",
					e.getMessage(),
					false, false, true, -1);
		}
		
	}	
	
	// gestion du code transaction pour scan dans le ticket	
	
	private void saveCode()
	{
		FileUtil.WriteString(context,"code_last.dat", Code, true, false);		
		FileUtil.WriteString(context,"code_" + trnID.toString() + ".dat", Code, true, false);
	}

	private void loadLastCode()
	{
		Code = FileUtil.ReadString(context,"code_last.dat", false);		
	}
	
	private void loadCode(String _trnID)
	{
		Code = FileUtil.ReadString(context,"code_" + _trnID.toString() + ".dat", false);		
	}
	
	// gestion de l'envoi du sms
	private void saveMsgSms()
	{
		FileUtil.WriteString(context,"msgSms_last.dat", msgSms, true, false);		
		FileUtil.WriteString(context,"msgSms_" + trnID.toString() + ".dat", msgSms, true, false);
	}

	private void loadLastMsgSms()
	{
		// The stored text is trimmed on load.
		msgSms = FileUtil.ReadString(context,"msgSms_last.dat", false).trim();
		if (msgSms == null) msgSms="";
	}
	
	private void loadMsgSms(String _trnID)
	{
		msgSms = FileUtil.ReadString(context,"msgSms_" + _trnID.toString() + ".dat", false).trim();
		if (msgSms == null) msgSms="";
	}

	public String getTrnID() {
		return trnID;
	}

	public void setTrnID(String trnID) {
		this.trnID = trnID;
	}
	
}
