/*
 * Draws a square-dot matrix from a hex-encoded string, centred horizontally on a white rounded
 * panel. setQRCode parses the header and packed bytes into mQRCompressed, and Deflate expands them
 * into one 0/1 entry per dot in mQRDeflated. onDraw sets the margin and offsets, then Draw walks
 * the entries row by row, with BlackDot, WhiteDot and NextLine advancing the shared mOffset and
 * mVOffset cursors. Layout height follows the row count and mDotSize.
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

public class QRCodeView extends View {

	private Paint mPainter;
	private String mQRCode = "";
	private int mDensity = DisplayMetrics.DENSITY_LOW;
	private int mDotSize = 15;
	private int[] mQRDeflated;
	private int[] mQRCompressed;
	private int mTextColor = Color.BLACK;
	private int mHeight, mWidth, mVersion, mOffset, mMargin, mVOffset, mNb;
	private Canvas mCan;
	private boolean mCalcW = true;

	public QRCodeView(Context context) {
		super(context);
		Init();
		setDensity(context.getResources().getDisplayMetrics().densityDpi);
	}

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
		setDensity(context.getResources().getDisplayMetrics().densityDpi);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		int pWidthSize = MeasureSpec.getSize(widthMeasureSpec);

		// Height is raised to the matrix height plus padding; e.g. 25 rows of 15 px give a bar
		// height of 385 and a minimum height of 390.
		if (pHeightSize < getBarHeight() + 5)
			pHeightSize = getBarHeight() + 5;
		setMeasuredDimension(pWidthSize, pHeightSize);
	}

	public void setDensity(int Density) {
		mDensity = Density;
		requestLayout();
		invalidate();
	}

	public int getDensity() {
		return mDensity;
	}

	/**
	 * Scaling uses mDensity at call time. Init runs before the constructors call setDensity, so
	 * the dot size set there is checked against the initial DENSITY_LOW and stays unchanged.
	 */
	public void setDotSize(int aDotSize) {
		mDotSize = aDotSize;
		if (mDensity < DisplayMetrics.DENSITY_LOW)
			mDotSize = mDotSize / 2;
		if (mDensity > DisplayMetrics.DENSITY_HIGH)
			mDotSize = mDotSize * 2;

		requestLayout();
		invalidate();
	}

	public int getDotSize() {
		return mDotSize;
	}

	public void setBarHeight(int aBarHeight) {
	}

	public int getBarHeight() {
		int aBarHeight = mHeight * mDotSize + 10;

		return aBarHeight;
	}

	// Unpacks each compressed value (mVersion bits, most significant first) into one dot per entry
	public void Deflate() {
		int i;

		mQRDeflated = new int[mWidth * mHeight * mNb + 1];
		for (i = 0; i < mWidth * mHeight * mNb; i++) {
			// Example with mVersion 8: dot 10 reads value 10 / 8 = 1 with shift 7 - 2 = 5, which
			// is the third-highest bit of the second byte.
			if (((mQRCompressed[i / mVersion] >> ((mVersion - 1) - (i % mVersion))) & 1) > 0) {
				mQRDeflated[i] = 1;
			} else {
				mQRDeflated[i] = 0;
			}
		}
	}

	// Header: bits per value, height, width and count as hex bytes, followed by the packed data
	public void setQRCode(String text) {
		mQRCode = text;

		mVersion = 0;
		mHeight = 0;
		mWidth = 0;
		mNb = 0;
		// With shorter text all dimensions stay at zero, so Draw draws no rows, and the arrays
		// from the previous code are kept.
		if (text == null || text.length() < 10)
			return;

		mVersion = Integer.parseInt(mQRCode.substring(0, 2), 16);
		mHeight = Integer.parseInt(mQRCode.substring(2, 4), 16);
		mWidth = Integer.parseInt(mQRCode.substring(4, 6), 16);
		mNb = Integer.parseInt(mQRCode.substring(6, 8), 16);
		// Each packed value is two hex digits, starting at offset 8. The count is width × height ×
		// count divided by bits per value, rounded down.
		mQRCompressed = new int[mWidth * mHeight * mNb / mVersion + 1];
		for (int i = 0; i < mWidth * mHeight * mNb / mVersion; i++) {
			mQRCompressed[i] = Integer.parseInt(mQRCode.substring(8 + i * 2, 8 + i * 2 + 2), 16);
		}
		Deflate();
		requestLayout();
		invalidate();
	}

	public String getQRCode() {
		return mQRCode;
	}

	public void setTextColor(int AColor) {
		mTextColor = AColor;
		requestLayout();
		invalidate();
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void Init() {
		mPainter = new Paint();
		mPainter.setAntiAlias(true);
		mPainter.setStrokeWidth(2f);
		mPainter.setTextSize(30);

		setDotSize(mDotSize);
		setQRCode("08191901FEF33FC12C506EB34BB74D35DBAC1AEC11C507FAAAFE01BD00062F2AD6ABBD0AC978BDAED329BE52AE21F06A9B1E412A9526BF2DF9807B457F96EAF057F1ABA7CFDDD29376E8020B04C013FE2DBF");
	}

	protected void Draw(Boolean CalcW) {
		if (CalcW)
			mOffset = 0;
		mCalcW = CalcW;
		int Col;
		for (int Row = 0; Row <= mHeight - 1; Row++) {
			for (Col = 0; Col <= mWidth - 1; Col++) {
				// Only the first width × height block of mQRDeflated is read, even when the count
				// in the header is larger.
				if (mQRDeflated[0 * (mHeight * mWidth) + (mWidth * Row) + Col] == 1)
					BlackDot();
				else
					WhiteDot();
			}
			NextLine();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCan = canvas;
		// Integer centring: e.g. a width of 400 with 25 columns of 15 px gives a margin of 12.
		mMargin = (getWidth() - mWidth * mDotSize) / 2;
		mOffset = mMargin;
		mVOffset = 5;
		mPainter.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(0, 0, getWidth() + 0, getBarHeight() + 5), 10, 10, mPainter);
		mPainter.setColor(mTextColor);
		Draw(false);
	}

	protected void BlackDot() {
		// With mCalcW true the cursor still advances, but nothing is painted.
		if (!mCalcW)
			mCan.drawRect(new Rect(mOffset, mVOffset, mOffset + mDotSize, mVOffset + mDotSize), mPainter);
		mOffset = mOffset + mDotSize;
	}

	protected void WhiteDot() {
		mOffset = mOffset + mDotSize;
	}

	protected void NextLine() {
		mVOffset = mVOffset + mDotSize;
		mOffset = mMargin;
	}

}
