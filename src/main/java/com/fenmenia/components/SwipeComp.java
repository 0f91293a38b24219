/*
 * Draws a slider knob on a horizontal track and, while mTouchDown is 1, up to three targets around
 * it: left, right and, when an icon is active, top. Callers feed touch state through setTouch,
 * setPosX and setPosXY, and hit-test with getPosition and getStart. Draw clamps the knob to the
 * targets and stores the result back in mX and mY. Geometry comes from onMeasure, and icon bitmaps
 * are decoded lazily in Draw. Most fields are static, so every instance shares position, touch
 * state, geometry and bitmaps.
 */
package com.fenmenia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.fenmenia.R;

public class SwipeComp extends View {
    private Paint mPainter;
    private Canvas mCan;
    private int mDensity;
    static float mX;
    static float mY;
	static int mTouchDown;
	static int r;
	static Bitmap b;
	static Bitmap t;
	static Bitmap c;
	static int yoffset;
	static int baseheight;
	static Context Ctx;
	static SwipeComp v;
	/**
	 * Slots 1 to 6 hold the selectable top icons; slot 0 is refilled on each draw with the active
	 * one.
	 */
	static Bitmap[] l = new Bitmap[7];
	/**
	 * Index into l; 0 means no top target, which also pins mY to the track in setPosXY.
	 */
	private int ActiveIcon = 1;
	   
	public SwipeComp(Context context)
	{
		super(context);
		Init();
		setDensity(context.getResources().getDisplayMetrics().densityDpi);
		Ctx=context;
		// Clearing the shared bitmaps makes the next Draw decode them again at the current sizes.
		b=null;
		t=null;
		l[0]=null;
		l[1]=null;
		l[2]=null;
		l[3]=null;
		l[4]=null;
		l[5]=null;
		l[6]=null;
		c=null;
		// Replaces the densityDpi just stored by setDensity with the display scale truncated to an
		// int; e.g. 2.625 becomes 2.
		mDensity = (int) getResources().getDisplayMetrics().density;
	}
    public SwipeComp(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
        setDensity(context.getResources().getDisplayMetrics().densityDpi);
        Ctx=context;
		b=null;
		t=null;
		l[0]=null;
		l[1]=null;
		l[2]=null;
		l[3]=null;
		l[4]=null;
		l[5]=null;
		l[6]=null;
		c=null;
		mDensity = (int) getResources().getDisplayMetrics().density;
    }

    public void Init()
    {
            mPainter = new Paint();
            mPainter.setAntiAlias(true);
            mPainter.setStrokeWidth(2f);
            mPainter.setTextSize(30);
            mTouchDown=0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int pHeightSize = MeasureSpec.getSize(heightMeasureSpec);
    	int pWidthSize = MeasureSpec.getSize(widthMeasureSpec);

    	// Height is fixed at 140 dp, whatever the parent offers.
    	pHeightSize=dpToPx(140);
    	yoffset = dpToPx(70);
    	baseheight=dpToPx(70);
    	
    	// Radius of the knob and the targets: at density 2, a baseheight of 140 px gives r = (140
    	// - 20) / 2 = 60 px.
    	r=(baseheight-dpToPx(10))/2;
    	
    	setMeasuredDimension(pWidthSize, pHeightSize);
    	mX=pWidthSize/2;
    }

    public void setDensity(int Density)
    {
    	mDensity=Density;
    	requestLayout();
        postInvalidate();
    }
    
    public int getDensity()
    {
    	return mDensity;
    }
    
    public void setTouch(int down)
    {
    	mTouchDown=down;
        postInvalidate();
    }
    public int getTouch()
    {
    	return mTouchDown;
    }
    
    /**
     * Returns 85000 for no zone. Below yoffset it returns 85001 for the left target, 85002 for the
     * right target and 85004 within 10 px of the centre; above, it returns 85003 for the top. E.g.
     * with width 1080 and baseheight 140, left is 5–145, right is 935–1075 and the centre is
     * 530–550.
     */
    public int getPosition(float X, float Y)
    {
    	int position=85000;
    	
    	if (Y>yoffset)
    	{
	    	if (X>=5 && X<=baseheight+5)
	    	{
	    		position=85001;
	    	}
	    	else
	    	{
		    	if (X >= (getWidth()-baseheight-5) && X <= (getWidth()-5)) {
		    		position=85002;
		    	}
		    	else
		    	{
			    	if (X >= getWidth()/2-10 && X <= getWidth()/2 + 10) {
			    		position=85004;
			    	}
		    	}
	    	}
    	}
    	else
    	{
    		if (Y<=baseheight)
    		{
    			position=85003;
    		}
    	}
    	return position;
    }
    
    /**
     * Returns 1 when the touch is below yoffset and within baseheight of the horizontal centre,
     * otherwise 0.
     */
    public int getStart(float X, float Y)
    {
    	int started=0;
    	
    	if (X >= getWidth()/2-baseheight && X <= getWidth()/2 + baseheight && Y > yoffset) {
			started=1;
			}
    	
    	return started;
    }
    
    public void setPosX(float X)
    {
    	// A value of -100 recentres the knob.
    	if (X==-100) mX=getWidth()/2;
    	else mX=X;
    	postInvalidate();
    }
    
    public void setPosXY(float X, float Y)
    {
    	if (X==-100) X=getWidth()/2;
    	// A value of -100 for Y means the track's y, the same value Draw uses.
    	if (Y==-100) Y=r+dpToPx(5)+yoffset;
    	mX=X;
    	if (ActiveIcon==0) mY=r+dpToPx(5)+yoffset;
    	else mY=Y;
    	postInvalidate();
    }
    public int getActiveIcon()
    {
    	return ActiveIcon+86000;
    }
    
    /**
     * Takes the 86000-based code that getActiveIcon returns; e.g. 86003 selects slot 3, and
     * anything outside 86000–86006 falls back to 1.
     */
    public void setActiveIcon(int Index)
    {
    	ActiveIcon=Index-86000;
    	if (ActiveIcon<0 || ActiveIcon>6) ActiveIcon=1;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mCan = canvas;
            Draw(mX);
    }
        
    public static Bitmap getBitmapFromDrawableId(Context context,int drawableId, int bmpW ) {
    	   return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), drawableId ),bmpW,bmpW,false);
    }
    
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp*density);    
    }

    public int pxToDp(int px) {
        float density = getResources().getDisplayMetrics().density;
        return px / ((int) density);    
    }
    
    public void Draw(float X)
    {
    int lx,ty,rx, tx, y; //left, top, right, middle, bottom.    
    int h = baseheight;
    int offset,coffset,c1offset,c2offset,icons,fenmenia;
    int right;

        right = getWidth();
		lx = r+dpToPx(10);
		y = r+dpToPx(5)+yoffset;
		rx = right-r-dpToPx(10);
		tx = getWidth()/2;
		ty = r+dpToPx(5);
		fenmenia=r*2;
		// Targets are baseheight = 2r + 10 dp across, so icons are 2r - 20 dp. Drawn at centre - r
		// + offset, with offset 10 dp, they sit centred in the circle.
		icons=h-dpToPx(30);
		offset=dpToPx(10);
		coffset=dpToPx(6);
        c1offset=dpToPx(2);
        c2offset=dpToPx(1);
		
		// Bitmaps are scaled once, at the sizes from the first draw, and reused until a
		// constructor clears them.
		if (b==null) b=getBitmapFromDrawableId(Ctx, R.drawable.buxeeblanc,fenmenia);
		if (c==null) c=getBitmapFromDrawableId(Ctx, R.drawable.cadenasbl,icons);
		if (l[1]==null) l[1]=getBitmapFromDrawableId(Ctx, R.drawable.infosbl,icons);
		if (l[2]==null) l[2]=getBitmapFromDrawableId(Ctx, R.drawable.flecheplay,icons);
		if (l[3]==null) l[3]=getBitmapFromDrawableId(Ctx, R.drawable.wwwbl,icons);
		if (l[4]==null) l[4]=getBitmapFromDrawableId(Ctx, R.drawable.cadenasbl,icons);
		if (l[5]==null) l[5]=getBitmapFromDrawableId(Ctx, R.drawable.codebarreblanc,icons);
		if (l[6]==null) l[6]=getBitmapFromDrawableId(Ctx, R.drawable.googlplay,icons);
		if (t==null) t=getBitmapFromDrawableId(Ctx, R.drawable.partage,icons);
		l[0]=l[ActiveIcon];
        
		mPainter.setStrokeWidth(2f);
		mPainter.setColor(0xaf000000);
		mPainter.setStyle(Style.FILL_AND_STROKE);
		
		mPainter.setStyle(Style.STROKE);
		
    	if (mTouchDown==1)
    	{
    		
    		mPainter.setColor(0xaf000000);
    		mPainter.setStyle(Style.FILL_AND_STROKE);
    		// Each target is a dark disc of radius r + 2 under a white ring of radius r, drawn
    		// with a 2 dp stroke.
    		mCan.drawCircle(lx, y, r+2, mPainter);
    		mPainter.setStyle(Style.STROKE);
    		mPainter.setColor(Color.WHITE);
    		mPainter.setStrokeWidth(c1offset);
    		mCan.drawCircle(lx, y, r, mPainter);
    		mCan.drawBitmap(t, lx+offset-r, y-r+offset, mPainter);
    	
    		mPainter.setColor(0xaf000000);
    		mPainter.setStyle(Style.FILL_AND_STROKE);
    		mCan.drawCircle(rx, y, r+2, mPainter);
    		mPainter.setStyle(Style.STROKE);
    		mPainter.setColor(Color.WHITE);
    		mCan.drawCircle(rx, y, r, mPainter);
    		mCan.drawBitmap(c, rx+offset-r, y-r+offset, mPainter);
    		if (ActiveIcon>0)
    		{
    		mPainter.setColor(0xaf000000);
    		mPainter.setStyle(Style.FILL_AND_STROKE);
    		mCan.drawCircle(tx, ty, r+2, mPainter);
    		mPainter.setStyle(Style.STROKE);
    		mPainter.setColor(Color.WHITE);
    		mCan.drawCircle(tx, ty, r, mPainter);
    		mCan.drawBitmap(l[0], tx+offset-r, ty-r+offset, mPainter);
    		}
    		
    		mPainter.setColor(Color.BLACK);
    		
    		// Keep the knob inside the track; snap it to the top icon when dragged up
    		if (mX>rx) {mX=rx; mY=y;};
    		if (mX<lx) {mX=lx; mY=y;};
    		if (mY>y) mY=y;
    		if (mY<baseheight && ActiveIcon>0) {mX=tx; mY=ty;};
    		mPainter.setColor(0xaf000000);
    		mPainter.setStyle(Style.FILL_AND_STROKE);
    		mCan.drawCircle(mX, mY, r+c2offset, mPainter);
    		mPainter.setStyle(Style.STROKE);
    		// The knob is a dark disc with a 6 dp blue ring, then the knob bitmap with its
    		// top-left corner r to the left of and above the centre.
    		mPainter.setStrokeWidth(coffset);
    		mPainter.setColor(0xff0c4da2);
    		mCan.drawCircle(mX, mY, r+c2offset, mPainter);	
    		mPainter.setColor(0xaf000000);
    		mCan.drawBitmap(b, mX-r, mY-r, mPainter);
    		
        } else {
            // Without touch, the knob sits on the track at mX and mY is ignored.
            mPainter.setColor(Color.WHITE);
    		mPainter.setColor(0xaf000000);
    		mPainter.setStyle(Style.FILL_AND_STROKE);
    		mCan.drawCircle(mX, y, r+c2offset, mPainter);
    		mPainter.setStyle(Style.STROKE);
    		mPainter.setStrokeWidth(coffset);
    		mPainter.setColor(0xff0c4da2);
    		mCan.drawCircle(mX, y, r+c2offset, mPainter);	
    		mPainter.setColor(0xaf000000);
    		mCan.drawBitmap(b, mX-r, y-r, mPainter);
        	};
        
    }
    

}
