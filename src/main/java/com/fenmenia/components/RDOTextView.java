/*
 * Draws text that contains the marker on one line from the left edge, with the baseline centred
 * vertically using the measured bounds of the whole text, and shows each marker as a bold word
 * followed by a smaller word. Positions come only from Paint.measureText, so TextView wrapping and
 * gravity do not apply on that path.
 */
package com.fenmenia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * When the text contains "fenmeniaDEALS", draws it by hand on one line. Otherwise the normal TextView
 * drawing is used.
 */
public class RDOTextView extends TextView {

	private Paint mPainter;
	private Rect mB = new Rect();
	private Rect mR = new Rect();

	public RDOTextView(Context context) {
		super(context);
		Init();
	}

	public RDOTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	/**
	 * Truncates: e.g. 4 dp at density 1.5 gives 6 px.
	 */
	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	public int pxToDp(int px) {
		float density = getResources().getDisplayMetrics().density;
		return px / ((int) density);
	}

	public void Init() {
		mPainter = new Paint();
		mPainter.setAntiAlias(true);
		mPainter.setStrokeWidth(0);
		// Copies the text size once; the marker loop resets it from getTextSize after each smaller
		// word.
		mPainter.setTextSize(this.getTextSize());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mR.left = 0;
		mR.top = 0;
		mR.right = this.getWidth();
		mR.bottom = this.getHeight();
		mPainter.setColor(Color.TRANSPARENT);
		mPainter.setStyle(Style.FILL_AND_STROKE);
		canvas.drawRect(mR, mPainter);
		mPainter.setStyle(Style.FILL_AND_STROKE);
		mPainter.setColor(this.getCurrentTextColor());
		String T = (String) this.getText();
		int h = this.getHeight();
		int x = 0, y = 0;
		int i, j;
		String U;

		// Sets the view's own typeface, which the TextView drawing path uses; mPainter's typeface
		// is set separately in the loop.
		this.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mPainter.getTextBounds(T, 0, T.length(), mB);
		// Baseline example: height 60 and a bounds height of 20 give (60 - 20) / 2 + 20 = 40.
		y = (h - mB.height()) / 2;
		y += mB.height();
		i = 0;
		j=T.indexOf("fenmeniaDEALS");
		if (j>=0)
		{
			// Each "fenmeniaDEALS" marker is drawn as a bold "fenmenia" followed by a smaller "DEALS"
			while (j>=0)
			{
				U=T.substring(i, j);
				U=U.trim();
				// Text before a marker is trimmed and given one trailing space; empty text is
				// skipped so that no extra gap appears.
				if (U.length()>0) {
				U=U+" ";
				canvas.drawText(U, x, y, mPainter);
				x=x+((int) mPainter.measureText(U));
				}
				mPainter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				canvas.drawText("fenmenia", x, y, mPainter);
				x=x+((int) mPainter.measureText("fenmenia"));
				mPainter.setTextSize(this.getTextSize()-dpToPx(4));
				mPainter.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				canvas.drawText("DEALS", x, y, mPainter);
				// Measuring with a trailing space leaves a gap after the smaller word.
				x=x+((int) mPainter.measureText("DEALS "));
				mPainter.setTextSize(this.getTextSize());
								
				try {
					// 13 is the marker's length; the remainder is searched again.
					T=T.substring(j+13, T.length());
					j=T.indexOf("fenmeniaDEALS");
				}
				catch (Exception e) {
					T="";
					j=-1;
				}
			}
			// The remainder after the last marker is drawn in the normal typeface at full size.
			canvas.drawText(T, x, y, mPainter);
		}
		else
		{
			super.onDraw(canvas);
		}
	}
}
