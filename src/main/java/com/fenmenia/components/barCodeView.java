/*
 * Draws a barcode for the text in mBarCode on an Android View: EAN-13 (also used for the UPC-A and
 * JAN type codes), EAN-8 or Code 39, picked by mBarCodeType. Each onDraw rescales bar width, bar
 * height and font size from the per-type tables and the screen density. It then runs Draw twice: a
 * measuring pass that only advances mOffset across every module to get the total width, and a
 * painting pass that starts at the centring margin. The bar and label helpers share mOffset,
 * mBarHeight, mCalcW and the canvas mCan, so they paint only when mCalcW is false and must be
 * called in left-to-right order.
 */
package com.fenmenia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenmenia.FenmeniaApplication;

public class barCodeView extends View
{								   
	/**
	 * Type codes are used directly as indexes into cbWidth and cbFontSize, so valid values are 0
	 * to 5; code 0 has no case in Draw and falls through to the unknown-code message.
	 */
	public static final byte bcUnknownn = 0;
	public static final byte bcUPC_A = 1;
	public static final byte bcEAN13 = 2;	
	public static final byte bcEAN8 = 3;
	public static final byte bcJAN = 4;
	public static final byte bc3of9 = 5;

	/**
	 * Base bar width in pixels per type code, before setBarWidth scales it for density and zoom;
	 * the entry for code 0 is 0.
	 */
	private static final byte [] cbWidth = {0, 3, 4, 4, 3, 2};	  	
	/**
	 * Base label text size per type code, scaled by setFontSize the same way as the bar width.
	 */
	private static final byte [] cbFontSize = {0, 20, 30, 30, 30, 25};	  
	
	/**
	 * These three values match the row order of EAN_CharSet, although the drawing methods index
	 * the rows with literals.
	 */
	public static final byte ecLeftHandA = 0;
	public static final byte ecLeftHandB = 1;
	public static final byte ecRightHand = 2;
		
	/**
	 * Three rows of ten 7-bit module patterns, indexed by digit value. Bit 6 is the leftmost
	 * module and a set bit draws a black bar. Rows 0 and 1 serve left-hand digits and row 2 serves
	 * right-hand digits.
	 */
	private static final byte [][] EAN_CharSet =
	{
		{0x0D, 0x19, 0x13, 0x3D, 0x23, 0x31, 0x2F, 0x3B, 0x37, 0x0B},
		{0x27, 0x33, 0x1B, 0x21, 0x1D, 0x39, 0x05, 0x11, 0x09, 0x17},
		{0x72, 0x66, 0x6C, 0x42, 0x5C, 0x4e, 0x50, 0x44, 0x48, 0x74} 
	} ;
	
	/**
	 * Indexed by the first EAN-13 digit; bits 5 down to 0 pick row 0 or row 1 of EAN_CharSet for
	 * the six left-hand digits in turn.
	 */
	private static final byte [] EAN_FirstFlagSet = 
	{0, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A};
	
	private Paint  mPainter;
	/**
	 * Default content is 13 digits, but the default type is Code 39, so it is drawn as 13 Code 39
	 * characters until the type changes.
	 */
	private String mBarCode = "3258170550161";
	private byte mBarCodeType = bc3of9;
	/**
	 * Set at the start of onDraw; any painting call with mCalcW false needs it to be non-null.
	 */
	private Canvas mCan;
	/**
	 * Read by the three scaling setters: DENSITY_LOW and below halve the value, exactly
	 * DENSITY_MEDIUM divides it by 1.5, and all other densities leave it unchanged.
	 */
	private int mDensity = DisplayMetrics.DENSITY_LOW;
	/**
	 * Multiplied in at the moment a scaling setter runs, not when drawing.
	 */
	private double mZoom = 1;
	/**
	 * Kept as a double so fractional widths add up exactly along mOffset; each bar is truncated to
	 * whole pixels only when painted.
	 */
	private double mBarWidth = 2;
	private double mBarHeight = 145;
	private int mFontSize = 20;
	private int mTextColor = Color.BLACK;

	/**
	 * True during the measuring pass of Draw, when bar and label helpers move mOffset but paint
	 * nothing.
	 */
	private boolean mCalcW = true;
	/**
	 * Running x position in pixels; each bar or gap adds mBarWidth, so after a measuring pass it
	 * holds the total barcode width.
	 */
	private	double mOffset;
	/**
	 * Created on the first onDraw and reused for the background on later frames.
	 */
	private RectF mRect = null;
	
	// region Constructor
	public barCodeView(Context context) 
	{
		// Init must run first so mPainter exists; setDensity only stores the density, and the
		// scaling happens at the next onDraw.
		super(context);
		Init();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics(); 
		setDensity(metrics.densityDpi);
	}										   
	public barCodeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics(); 
		setDensity(metrics.densityDpi);
	}	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Both sizes are taken from the specs whatever their mode, and the height is raised to at
		// least 150 px; for example a 100 px height spec is measured as 150.
		int SuggestH = MeasureSpec.getSize(heightMeasureSpec);
		int Width = MeasureSpec.getSize(widthMeasureSpec);
		if (SuggestH < 150)
			SuggestH = 150;
		
		this.setMeasuredDimension(Width, SuggestH);
	}
	/**
	 * Changing the density does not rescale values already stored; the new value is used when
	 * onDraw next calls the scaling setters.
	 */
	public void setDensity(int Density)	{
		mDensity = Density;
		this.requestLayout();
		this.invalidate();
	}
	public int getDensity() {
		return mDensity;
	}
	
	/**
	 * Scales from the argument each time, so repeated calls do not compound. Example: cbWidth 4
	 * for EAN-13 at 160 dpi gives 4 / 1.5 ≈ 2.67 px, and at 120 dpi 4 / 2 = 2 px. onDraw calls
	 * this on every frame, so a width set here beforehand is replaced.
	 */
	public void setBarWidth(double aBarWidth){
		mBarWidth = aBarWidth;
		if (mDensity <= DisplayMetrics.DENSITY_LOW)
			mBarWidth /= 2;
		if (mDensity == DisplayMetrics.DENSITY_MEDIUM)
			mBarWidth /= 1.5;
			
		mBarWidth *= mZoom;
		this.requestLayout();
		this.invalidate();
	}
	public double getBarWidth()	{
		return mBarWidth;			
	}
	/**
	 * Only stores the factor; it reaches bar width, height and font size when onDraw next calls
	 * their setters.
	 */
	public void setZoom(double aZoom){
		mZoom = aZoom;
		this.requestLayout();
		this.invalidate();
	}
	public double getZoom()	{
		return mZoom;
	}
	/**
	 * Example: the 145 passed by onDraw becomes 72.5 px at low density, about 96.67 px at medium
	 * density and 145 px elsewhere, each then multiplied by the zoom.
	 */
	public void setBarHeight(double aBarHeight)	{
		mBarHeight  = aBarHeight;
		if (mDensity <= DisplayMetrics.DENSITY_LOW)
			mBarHeight /= 2;
		if (mDensity == DisplayMetrics.DENSITY_MEDIUM)
			mBarHeight /= 1.5;
			
		mBarHeight *= mZoom;
		this.requestLayout();
		this.invalidate();
	}
	public double getBarHeight(){
		return mBarHeight;
	}
	/**
	 * The compound assignments cast back to int and truncate: a Code 39 size of 25 at medium
	 * density gives 25 / 1.5 ≈ 16.67, stored as 16.
	 */
	public void setFontSize(int aFontSize)	{
		mFontSize = aFontSize;
		if (mDensity <= DisplayMetrics.DENSITY_LOW)
			mFontSize /= 2;
		if (mDensity == DisplayMetrics.DENSITY_MEDIUM)
			mFontSize /= 1.5;
			
		mFontSize *= mZoom;
		this.requestLayout();
		this.invalidate();
	}
	public int getFontSize(){
		return mFontSize;		
	}
	public void setBarCode (String AText){
		mBarCode = AText;
		this.requestLayout();
		this.invalidate();
	}
	public String getBarCode(){
		return mBarCode;		
	}
	/**
	 * The type is stored before cbWidth is indexed, so a value outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException with the new type already kept.
	 */
	public void setBarCodeType(byte ABarCodeType){
		mBarCodeType = ABarCodeType;
		setBarWidth(cbWidth[mBarCodeType]);
		this.requestLayout();
		this.invalidate();
	}
	public byte getBarCodeType()
	{
		return mBarCodeType;
	}
	/**
	 * Used in onDraw for the bars and text after the background colour has been set on the same
	 * Paint.
	 */
	public void setTextColor(int AColor)
	{
		mTextColor = AColor;
		this.requestLayout();
		this.invalidate();
	}
	public int getTextColor()
	{
		return mTextColor;
	}
	
    /**
     * The text size set here is replaced in onDraw by the scaled font size.
     */
    public void Init()
    {
    	mPainter = new Paint();
    	mPainter.setAntiAlias(true);
    	mPainter.setStrokeWidth(2f);
    	mPainter.setTextSize(30);
    }

    /**
     * Runs one pass over the current code: with CalcW true it only measures by advancing mOffset,
     * and with CalcW false it paints at the current mOffset.
     */
    protected void Draw(Boolean CalcW)
    {
	   String S = "";
	   
	   // The three messages are looked up by key from the application's parameter list on every
	   // call, including the measuring pass.
	   Context context = FenmeniaApplication.getAppContext();
	   FenmeniaApplication application = (FenmeniaApplication) context.getApplicationContext();

	   String strEAN8 = application.paramsList.getTranslatedString("barCodeView.ErrorEAN8");
	   String strEAN13 = application.paramsList.getTranslatedString("barCodeView.ErrorEAN13");
	   String strUnknownCode = application.paramsList.getTranslatedString("barCodeView.ErrorUnknowCode");
	   
	   // Only the measuring pass starts at zero; the painting pass keeps the centring margin that
	   // onDraw stores in mOffset.
	   if (CalcW)
		    mOffset = 0;

            // Stored in a field so that the bar and label helpers, which take no argument, know
            // whether to paint.
            mCalcW = CalcW;
		
	    // UPC-A and JAN share the EAN-13 path, so they also need exactly 13 digits here.
	    switch (mBarCodeType)
	    {
	        case bcEAN13:
	        case bcUPC_A:
	        case bcJAN:
	                // An EAN-13 is 3 + 6*7 + 5 + 6*7 + 3 = 95 modules. At 160 dpi the width is 4 /
	                // 1.5 ≈ 2.67 px, which makes about 253 px. Anything but 13 digits shows the
	                // error text, since each digit indexes the pattern table.
	                if (!mBarCode.matches("[0-9]{13}"))
	                {
	                    S += strEAN13;
	                    // The message is drawn at a fixed x of 20 with its baseline at the bar
	                    // height; during measuring nothing moves mOffset, so the width found is 0.
	                    if(!CalcW) mCan.drawText(S, 20, (int)mBarHeight,  mPainter);
	                }
	                else
	                {
	                    // The five steps must run in this order, because each one starts where the
	                    // previous one left mOffset.
	                    PrintHeaderFlag();

	                    PrintLeftHand();

	                    PrintCenterFlag();

	                    PrintRightHand();

	                    PrintFooterFlag();
	                }
	        break;

	        case bcEAN8:
	                // EAN-8 needs exactly 8 digits and draws 3 + 4*7 + 5 + 4*7 + 3 = 67 modules;
	                // with a 4 px bar at high density that is 268 px.
	                if (!mBarCode.matches("[0-9]{8}"))
	                {
	                    S += strEAN8;
	                    if(!CalcW)  mCan.drawText(S, 20, (int)mBarHeight, mPainter);
	                }
	                else
	                {
	                    PrintHeaderFlag();

	                    PrintLeftHandEAN8();

	                    PrintCenterFlag();

	                    PrintRightHandEAN8();

	                    PrintFooterFlag();
	                }

	        break;

	        case bc3of9:
	                // Every Code 39 pattern in the switch adds 12 units, and a one-unit gap
	                // follows the start character and each content character. The default
	                // 13-character text gives 15 × 12 + 14 = 194 units, which is 194 px at low
	                // density, where the bar width is 2 / 2 = 1.
	                Code39('*');

	                WhiteBar();

	                for (int i=0; i < mBarCode.length(); i++)
	                {
	                    Code39(mBarCode.charAt(i));
	                    WhiteBar();
	                }

	                Code39('*');
	        break;

	        // Reached for type 0 or any code without a case; nothing advances mOffset, so only the
	        // message is drawn.
	        default:
	                S += strUnknownCode;
	                if(!CalcW)  mCan.drawText(S, 20, (int)mBarHeight,  mPainter);
	        break;
	    }
    }

    @Override    
    protected void onDraw(Canvas canvas)
	{
	   int Margin;  
	   super.onDraw(canvas);
	   mCan = canvas;
	   // These setters rescale from the type tables each frame, so sizes set earlier through them
	   // are replaced here.
	   setBarWidth(cbWidth[mBarCodeType]);
	   setBarHeight(145);
	   setFontSize(cbFontSize[mBarCodeType]);
	   mPainter.setTextSize(mFontSize);
	   // first pass only measures the total width, so the code can be centred
	   Draw(true);
	   
	   // Example: a 480 px wide view and a 253 px wide code give (480 - 253) / 2 = 113 px. A code
	   // wider than the view gives a negative margin, so it starts left of the view edge.
	   Margin = (int)((this.getWidth() - this.mOffset)/2);
	   mOffset = Margin;
	   // The background is painted before the bars, which are drawn over it in the text colour.
	   mPainter.setColor(0xFFF0F0FF);
	   if (mRect==null)
		   mRect = new RectF();
	   // The rounded background reaches 5 px below the bar height, just below the label baseline.
	   mRect.set(0, 0, this.getWidth(), (int)this.mBarHeight + 5);
	   canvas.drawRoundRect(mRect, 10, 10, mPainter);
	   mPainter.setColor(mTextColor);
	   // Painting pass: Draw does not reset mOffset here, so the first bar starts at the margin.
	   Draw(false);
	}


    protected void BlackBar()
    {
           // The rectangle runs from y 5 to 25 px above mBarHeight. Its x edges are truncated
           // separately, so with a 2.67 px width, offsets 0, 2.67 and 5.33 give bars 0–2, 2–5 and
           // 5–8; single bars vary by a pixel while the running total stays exact.
           if (!mCalcW) mCan.drawRect(new Rect((int)mOffset, 5, (int)(mOffset + mBarWidth), (int)mBarHeight - 25), mPainter);
            mOffset += mBarWidth;
    }

    protected void WhiteBar()
    {
            // A gap only moves the position; the background shows through.
            mOffset += mBarWidth;
    }

    /**
     * Two units side by side form the wide black element of a Code 39 pattern.
     */
    protected void doubleBlackBar()
    {
            BlackBar();
            BlackBar();
    }

    /**
     * Two units form the wide gap of a Code 39 pattern.
     */
    protected void doubleWhiteBar()
    {
            WhiteBar();
            WhiteBar();
    }

    protected void singleBlackBar()
    {
            BlackBar();
    }

    protected void singleWhiteBar()
    {
            WhiteBar();
    }
    
    /**
     * Draws the first EAN-13 digit as a label to the left of the guard bars. EAN-8 has no such
     * label, because all of its digits are drawn in the two halves.
     */
    protected void PrintHeaderFlag()
    {
           String S ="";

           if (mBarCodeType == bcEAN13 || mBarCodeType == bcUPC_A || mBarCodeType == bcJAN)
           {
               S += mBarCode.charAt(0);
               // The label x is the current offset less the font size plus 10, so with a 30 px
               // font it starts 20 px left of the first guard bar.
               if (!mCalcW)  mCan.drawText(S, (int)(mOffset -  mFontSize + 10), (int)mBarHeight,   mPainter);
           }

           // Lengthens the guard bars by 20 px, so their bottom is 5 px above mBarHeight instead
           // of 25. The matching subtraction must follow, or every later bar would keep the extra
           // length.
           this.mBarHeight += 20;

           BlackBar();

           WhiteBar();

           BlackBar();

           this.mBarHeight -= 20;
    }

    /**
     * Five modules, gap–bar–gap–bar–gap, lengthened by 20 px like the outer guards.
     */
    protected void PrintCenterFlag()
    {
           this.mBarHeight += 20;

           WhiteBar();

           BlackBar();

           WhiteBar();

           BlackBar();

           WhiteBar();

           this.mBarHeight -= 20;

    }

    /**
     * Closes the code with bar–gap–bar, lengthened by 20 px; the same steps as the opening guard,
     * without a label.
     */
    protected void PrintFooterFlag()
    {
           this.mBarHeight += 20;

           BlackBar();

           WhiteBar();

           BlackBar();

           this.mBarHeight -= 20;
    }

    protected void PrintLeftHand()
    {
        // Encodes digits 1 to 6 of the 13 with row 0 or row 1 of EAN_CharSet, as chosen by the
        // flag byte of the first digit.
        byte FlagChar = (byte)(mBarCode.charAt(0) - '0');
	String S;
        byte TmpChar;
        int TmpInt;
           for (int i=1; i <=6; i++)
           {
               S = "";
               TmpChar = (byte)(mBarCode.charAt(i) - '0');
               // 7 - i - 1 is 6 - i, so digit 1 reads bit 5 and digit 6 reads bit 0 of the flag
               // byte; that bit is the row index. When the first digit is 0 the flag byte is 0, so
               // all six digits use row 0.
               TmpInt = EAN_CharSet[((EAN_FirstFlagSet[FlagChar] >> (7 - i - 1)) & 0x1)][TmpChar];
               // Walks bits 6 down to 0, leftmost module first. The shift binds tighter than &, so
               // each test is (1 << j) & pattern. Every digit adds exactly 7 units.
               for (int j=6; j >= 0; j--)
               {
                   if ((1 << j & TmpInt & 0xff) != 0)
                       BlackBar();
                   else
                       WhiteBar();
               }

               S += mBarCode.charAt(i);

               // The label is placed after the digit's bars: with 4 px bars and a 30 px font, the
               // digit spans 28 px and its label starts 20 px left of its right edge.
               if (!mCalcW) mCan.drawText(S, (int)(mOffset -  mFontSize + 10), (int)mBarHeight, mPainter);
           }
    }

    /**
     * EAN-8 left half: the first four digits, all from row 0 with no flag byte.
     */
    protected void PrintLeftHandEAN8()
    {
        String S;
        byte TmpChar;
        int TmpInt;
           for (int i=1; i <=4; i++)
           {
               // The loop counts from 1, so i - 1 gives string indexes 0 to 3.
               TmpChar = (byte)(mBarCode.charAt(i-1) - '0');
               TmpInt = EAN_CharSet[0][TmpChar];

               for (int j=6; j >= 0; j--)
               {
                   if ((1 << j & TmpInt) != 0)
                       BlackBar();
                   else
                       WhiteBar();
               }

               S = "";
               S += mBarCode.charAt(i-1);
               if (!mCalcW)  mCan.drawText(S, (int)(mOffset -  mFontSize + 10), (int)mBarHeight, mPainter);
           }
    }

    /**
     * Digits 7 to 12 of the 13, all from row 2; the first digit is drawn only as the header label,
     * not as bars.
     */
    protected void PrintRightHand()
    {
        String S;
        byte TmpChar;
        int TmpInt;
           for (int i=7; i <=12; i++)
           {
               TmpChar = (byte)(mBarCode.charAt(i) - '0');
               TmpInt = EAN_CharSet[2][TmpChar];
               for (int j=6; j >= 0; j--)
               {
                   if ((1 << j & TmpInt) != 0)
                       BlackBar();
                   else
                       WhiteBar();
               }

               S = "";
               S += mBarCode.charAt(i);
               if (!mCalcW) mCan.drawText(S, (int)(mOffset -  mFontSize + 10), (int)mBarHeight, mPainter);
           }
    }

    /**
     * EAN-8 right half: string indexes 4 to 7, all from row 2.
     */
    protected void PrintRightHandEAN8()
    {
        String S;
        byte TmpChar;
        int TmpInt;
           for (int i=5; i <= 8; i++)
           {
               TmpChar = (byte)(mBarCode.charAt(i-1) - '0');
               TmpInt = EAN_CharSet[2][TmpChar];
               for (int j=6; j >= 0; j--)
               {
                   if ((1 << j & TmpInt) != 0)
                       BlackBar();
                   else
                       WhiteBar();
               }

               S = "";
               S += mBarCode.charAt(i-1);
               if (!mCalcW) mCan.drawText(S, (int)(mOffset -  mFontSize + 10), (int)mBarHeight, mPainter);
           }
    }

    /**
     * Draws one Code 39 character as nine elements that alternate black and white, starting and
     * ending with black, each one or two units wide. A character with no case adds no bars and no
     * width, but its label is still drawn.
     */
    protected void Code39(char C)
    {
           switch (C)
           {
               case ' ':
                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;
               case '$':
                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;
               case '%':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;
               case '*':
                   // Start / Stop
                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;
               case '+':
                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;
               case '-':
                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;
               case '.':
                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case '/':
                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;

               case '0':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case '1':
                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case '2':
                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case '3':
                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case '4':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case '5':
                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case '6':
                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case '7':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case '8':
                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case '9':
                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'A':
                   doubleBlackBar();

                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();

                   break;

               case 'B':
                   singleBlackBar();

                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'C':
                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'D':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'E':
                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'F':
                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'G':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'H':
                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'I':
                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'J':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'K':
                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'L':
                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'M':
                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;

               case 'N':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'O':
                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;

               case 'P':
                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;

               case 'Q':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'R':
                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;

               case 'S':
                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;

               case 'T':
                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   break;

               case 'U':
                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'V':
                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'W':
                   doubleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'X':
                   singleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   break;

               case 'Y':
                   doubleBlackBar();
                   doubleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

               case 'Z':
                   singleBlackBar();
                   doubleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   doubleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   singleWhiteBar();

                   singleBlackBar();
                   break;

           }

           // The label goes at the position reached after the pattern, the same offset rule as the
           // EAN digits; with mCalcW true it only contributes to measuring.
           String S ="";
           S += C;
           if (!mCalcW) mCan.drawText(S, (int)(mOffset -  mFontSize + 10), (int)mBarHeight, mPainter);
    }


}
