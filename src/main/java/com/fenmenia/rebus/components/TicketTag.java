/*
 * Reads a formatting command, the text between a line's leading "<" and ">", into a font size,
 * style, alignment and an optional rule or logo for Ticket.AnalyseLine. Each attribute is chosen
 * by letters found anywhere in the command.
 */
package com.fenmenia.rebus.components;

// format d'une commande de caractere
// <FTXxxxx|Image>

public class TicketTag {
		
	// privee
	private int bitmapNdx;
	private FontType fontType;
	private FontStyle fontStyle;
	private FontAlignment fontAlignment;
	private GraphType graphType;
	
	/**
	 * Ticket scales these to HTML font sizes 3, 5 and 6 times the zoom.
	 */
	public static enum FontType
	{
		ftSmall,  ftMedium, ftBig
	}

	public static enum FontStyle
	{
		fsNormal,  fsBold, fsItalic, fsUnderline, fsInverse
	}
	
	public static enum FontAlignment
	{
		faLeft, faRight, faCenter
	}

	/**
	 * Anything other than gtNone is drawn as its own row above the line's text.
	 */
	public static enum GraphType
	{
		gtNone , gtSimple, gtDouble, gtSimpleDown, gtBitmap
	}

	/**
	 * Leaves every attribute null; set the alignment before calling getHTMLFontAlignement, since a
	 * switch on a null enum throws.
	 */
	public TicketTag()
	{
	}
	
	public TicketTag(String Tag)
	{
		analyseTag(Tag);
	}
	  
	// accessors
	public FontType getFontType() {
		return fontType;
	}

	public void setFontType(FontType fontType) {
		this.fontType = fontType;
	}

	public FontStyle getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(FontStyle fontStyle) {
		this.fontStyle = fontStyle;
	}

	public FontAlignment getFontAlignement() {
		return fontAlignment;
	}

	public void setFontAlignement(FontAlignment fontAlignment) {
		this.fontAlignment = fontAlignment;
	}

	public GraphType getGraphType() {
		return graphType;
	}

	public void setGraphType(GraphType graphType) {
		this.graphType = graphType;
	}

	public int getBitmapNdx() {
		return bitmapNdx;
	}

	public void setBitmapNdx(int bitmapNdx) {
		this.bitmapNdx = bitmapNdx;
	}

	/**
	 * Maps the alignment to an HTML align value; center is the fallback.
	 */
	public String getHTMLFontAlignement(){
		String HTMLAlign = "center";
		
		switch (getFontAlignement()) {
		case faLeft:
			HTMLAlign = "left";
			break;
		case faRight:
			HTMLAlign = "right";
			break;
		case faCenter:
			HTMLAlign = "center";
			break;
		}
		return HTMLAlign;
	}
	
	/**
	 * Within each group the later check wins, so "SH" gives big and "BX" gives inverse. "LC" gives
	 * center. "HBR" gives big, bold and right. A "P" with ":" sets a bitmap from the text after
	 * the colon, e.g. "P:5" gives bitmap 5, and forces centered, normal and medium, overriding
	 * other letters. Non-numeric text after the colon throws NumberFormatException.
	 */
	public void analyseTag(String lTag)
	{
		setFontType(FontType.ftMedium);
		if (lTag.indexOf("S") > -1) setFontType(FontType.ftSmall);
		if (lTag.indexOf("M") > -1) setFontType(FontType.ftMedium);
		if (lTag.indexOf("H") > -1) setFontType(FontType.ftBig);

		setFontStyle(FontStyle.fsNormal);
		if (lTag.indexOf("N") > -1) setFontStyle(FontStyle.fsNormal);
		if (lTag.indexOf("B") > -1) setFontStyle(FontStyle.fsBold);
		if (lTag.indexOf("I") > -1) setFontStyle(FontStyle.fsItalic);
		if (lTag.indexOf("U") > -1) setFontStyle(FontStyle.fsUnderline);
		if (lTag.indexOf("X") > -1) setFontStyle(FontStyle.fsInverse);

		setFontAlignement(FontAlignment.faCenter);
		if (lTag.indexOf("L") > -1) setFontAlignement(FontAlignment.faLeft);
		if (lTag.indexOf("R") > -1) setFontAlignement(FontAlignment.faRight);
		if (lTag.indexOf("C") > -1) setFontAlignement(FontAlignment.faCenter);
		
		setGraphType(GraphType.gtNone);
		
		if (lTag.indexOf("-") > -1) setGraphType(GraphType.gtSimple);
		if (lTag.indexOf("=") > -1) setGraphType(GraphType.gtDouble);
		if (lTag.indexOf("_") > -1) setGraphType(GraphType.gtSimpleDown);
		if (lTag.indexOf("P") > -1)
		{
			int psBitmap = lTag.indexOf(":");
			if (psBitmap > -1)
			{
				String locTag = lTag.substring(psBitmap + 1);
				
				// le tag bitmap a ete trouve;
				setGraphType(GraphType.gtBitmap);
				setBitmapNdx(Integer.parseInt(locTag));
				setFontAlignement(FontAlignment.faCenter);
				setFontStyle(FontStyle.fsNormal);
				setFontType(FontType.ftMedium);
			}
		}
		
	}
	
	
	
}
