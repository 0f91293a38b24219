/*
 * Displays a full-screen ad image named by the "Image" intent extra and loaded from the images
 * directory. A swipe component reacts to drags that begin in its start area. onCreate loads the
 * image, labels the screen "Replay" and installs a touch listener that tracks the drag. On release
 * it asks the component where the finger ended: code 85001 shares the image and closes, and 85002
 * or 85003 only closes.
 */
package com.fenmenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenia.components.SwipeComp;
import com.fenmenia.util.RDOUtils;

import java.util.Date;
import java.util.Timer;

public class ShowPubActivity extends BaseClientActivity {

	boolean loadingFinished = true;
	boolean redirect = false;
	public String delai = "5";
	private String ImageFile;
	public ImageView imgView;
	public Timer timer; 
	public Button CloseBtn;

	static int pickedNumber;
	static Date start;
	TextView txtDay;
	TextView txtTime;
	ShowPubActivity activity;
    SwipeComp swipe;
    static ImageView imageView;

    public Window wind;
    public static Runnable SwipeMove = null;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		wind = getWindow();
		setContentView( R.layout.activity_show_pub );
		
		imgView = ( ImageView )findViewById( R.id.imageView1 );
			
		Intent it = getIntent();
		// If the "Image" extra is missing, string concatenation appends "null" to the directory
		// path.
		ImageFile = RDOUtils.getImagesDirectory() + it.getStringExtra( "Image" );
		txtTime = (TextView)findViewById(R.id.timelbl);
		txtDay = (TextView)findViewById(R.id.daylbl);
		txtDay.setVisibility(View.INVISIBLE);


		// This time text is replaced by "Replay" further down, before the screen is first drawn.
		txtTime.setText( RDOUtils.FormatDateTime( "HH:mm", RDOUtils.getTime() ) );

		// The touch listener calls the swipe handlers through this field, so they act on this
		// screen.
		activity = this;
		RDOUtils.SetWindowManager(this.getWindowManager() );
		RDOUtils.GetScreenInfos();
		swipe = (SwipeComp)findViewById(R.id.swipeComp1);
		changeImage();

		swipe.setVisibility(View.VISIBLE);
		txtTime.setVisibility(View.VISIBLE);
		txtTime.setText( "Replay" );
		swipe.setActiveIcon(86000);
	    RDOUtils.setStatusBarHeight(this);
		swipe.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // A drag only starts when getStart reports 1 for the touch point; a touch flag of
                // 1 then marks the drag as active.
                if ( event.getAction() == MotionEvent.ACTION_DOWN )
                {
                    if ( swipe.getStart(event.getX(), event.getY())==1 ) {
                        swipe.setTouch(1);
                        swipe.setPosXY(event.getX(), event.getY());
                    }
                }
                else  if ( event.getAction() == MotionEvent.ACTION_UP )
                {
                    // The release position is checked against each target only while a drag is
                    // active, so a tap outside the start area triggers nothing.
                    if ( swipe.getTouch() == 1 && swipe.getPosition(event.getX(), event.getY())==85001 )
                        activity.onSwipeLeft();
                    if ( swipe.getTouch() == 1 && swipe.getPosition(event.getX(), event.getY())==85002 )
                        activity.onSwipeRight();
                    if ( swipe.getTouch() == 1 && swipe.getPosition(event.getX(), event.getY())==85003 )
                        activity.onSwipeTop();

                    // Clearing the flag and moving the tracked point to negative coordinates,
                    // outside the view, resets the component for the next drag.
                    swipe.setTouch(0);
                    swipe.setPosXY(-100,-100);
                }
                else  if ( event.getAction() == MotionEvent.ACTION_MOVE )
                {
                    // Moves update the tracked point only during an active drag.
                    if ( swipe.getTouch() == 1 ) {
                        swipe.setTouch(1);
                        swipe.setPosXY(event.getX(), event.getY());
                    }
                }
                // Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events
                // coming to this listener.
                return true;
            }

        });




	}


	/**
	 * Multiplies by the screen density and truncates. For example, 16 dp at density 2.0 gives 32
	 * px, and 3 dp at density 1.5 gives 4.5, which becomes 4.
	 */
	public int dpToPx(int dp)
	{
		float density = getResources().getDisplayMetrics().density;
		return (int)((float)dp * density);
	}

	private void changeImage( )
	{
		imgView.setImageBitmap( RDOUtils.GetPubImage(ImageFile, false));
	}


    /**
     * Swipe actions, triggered from the swipe component's touch listener
     */
	public boolean onSwipeRight() {
        // The listener ignores the returned value; right and top swipes both just close the
        // screen.
        finish();
		return true;
	}

	public boolean onSwipeLeft() {
		Intent share = new Intent(Intent.ACTION_SEND);
		String imgFilename = "file://" + ImageFile;
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgFilename));
		startActivity(Intent.createChooser(share, ((FenmeniaApplication) ShowPubActivity.this.getApplication()).paramsList.getTranslatedString("FullScreenActivity.Title")));
        // The screen closes right after starting the chooser, so the share target opens over a
        // finishing activity.
        finish();
		return true;
	}

	public boolean onSwipeTop() {
        finish();
		return true;
	}



}
