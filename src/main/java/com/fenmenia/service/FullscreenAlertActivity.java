/*
 * Shows a downloaded image as a full-screen alert that can appear over the lock screen, and turns
 * gestures on it into dismiss, share or open-link actions. onCreate reads user preferences,
 * rejects any image path that resolves outside the images directory, sets window flags and wires
 * two touch listeners. The swipe listener tracks one touch from down to up and dispatches to
 * onSwipeLeft, onSwipeRight or onSwipeTop, each of which records the file in a recent-views list,
 * clears ScreenOnReceiver.screenOn and finishes. AlertFileName is static, so every instance shares
 * the path set by the latest onCreate.
 */
package com.fenmenia.service;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenia.FenmeniaApplication;
import com.fenmenia.R;
import com.fenmenia.components.SwipeComp;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.RDOUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;

public class FullscreenAlertActivity extends Activity {
    /**
     * Full path of the shown image, set in onCreate and read again by onSwipeLeft to build the
     * share URI.
     */
    public static String AlertFileName;    
    public Runnable SwipeMove=null;
    public Window wind;
    public Timer timer;
    KeyguardManager.KeyguardLock kl;
    
    
    boolean loadingFinished = true;
    boolean redirect = false;
    
    public ImageView imgView;
    public Button CloseBtn;
    public String delai="5";
    static Date start ;
    static int pickedNumber;
    
    /**
     * True only when the notification-bar preference equals "1"; when false, touching the image
     * briefly exits full-screen and hides the title.
     */
    static boolean ShowTitle=false;
	
    
    
	TextView txtDay;  
	TextView txtTime;
	static  ImageView imageView;
	SwipeComp swipe;
	FullscreenAlertActivity instance; 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
      

    	
    	
		FileUtil.ReadFenmeniaUserPreferences(this);
		
		// Preferences must be read before this getter is called, which is why
		// ReadFenmeniaUserPreferences runs first.
		if (FileUtil.getFenmeniaParamsAffichageBarreNotif().equalsIgnoreCase("1")) ShowTitle=true; else ShowTitle=false;
        
		
    	wind=this.getWindow();
    	
    	 //Removing the title bar
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 
    	String imagesDirectory = RDOUtils.getImagesDirectory();
    	AlertFileName = imagesDirectory + this.getIntent().getStringExtra("filename");
    	// Checked before any window setup, so a rejected path ends the activity with nothing
    	// shown; kl and timer then stay null, which onDestroy tolerates.
    	if (!isInsideDirectory(imagesDirectory, AlertFileName)) {
    		finish();
    		return;
    	}
    	
    	//Removing the Status bar
    	wind.setFlags(	  WindowManager.LayoutParams.FLAG_FULLSCREEN
    			                                       , WindowManager.LayoutParams.FLAG_FULLSCREEN
    			    		   );
    	
	    // These flags let the alert wake the screen and show above the keyguard without the user
	    // unlocking first.
	    wind.addFlags(  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
	    				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	    				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	    
	    setContentView( R.layout.activity_fullscreen_alert);
	    
	    // On older versions, disable the keyguard explicitly, until the alert is destroyed
	    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)   {
		    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		    kl = km.newKeyguardLock("keyguard");
		    kl.disableKeyguard();
	    }
	    
	   

	    
		imgView =(ImageView) this.findViewById(R.id.imageView1);		
		txtTime = (TextView)this.findViewById(R.id.timelbl);
		txtDay = (TextView)this.findViewById(R.id.daylbl);
		txtDay.setVisibility(View.INVISIBLE);
		txtTime.setText(this.getIntent().getStringExtra("title"));
		instance=this;
		
		timer = new Timer();
		
		RDOUtils.SetWindowManager(this.getWindowManager());
		RDOUtils.GetScreenInfos();
		swipe = (SwipeComp)this.findViewById(R.id.swipeComp1);		
		LoadImage();
	   
	    
	    swipe.setVisibility(View.VISIBLE);
	    
	    txtTime.setVisibility(View.VISIBLE);
	    
	    RDOUtils.setStatusBarHeight(this);
	    
	    //When touch the image
	    imgView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down exits full-screen and hides the title; up restores full-screen and slides
				// the title back in, so the status bar shows only while a finger is on the image.
				if (event.getAction()==MotionEvent.ACTION_DOWN)
	    		{
	    			
					if(!ShowTitle)
					{
						wind.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						txtTime.setVisibility(View.GONE);
					}					
	    		}
	    		else  
	    		if (event.getAction()==MotionEvent.ACTION_UP)
	    		{
	    			if(!ShowTitle)
					{
	    			wind.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    			txtTime.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
	    			txtTime.setVisibility(View.VISIBLE);	    		
					}
		  		}	
				// Returning true consumes the event so the ACTION_UP that follows is still
				// delivered here.
				return true;
			}
		});
       
	   	    

        //When touch the swipe area
    	swipe.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
	    		{
	    			// A swipe starts only when getStart returns 1 for the down point; otherwise
	    			// the touch flag stays 0 and the matching ACTION_UP dispatches nothing.
	    			if(swipe.getStart(event.getX(), event.getY())==1)
	    			{
	    				swipe.setTouch(1);	    				
	    				swipe.setPosXY(event.getX(), event.getY());
	    			}
	    		}
	    		
	    		else  if (event.getAction()==MotionEvent.ACTION_UP)
	    		{
	    			if(swipe.getTouch()==1){
	    				// getPosition is compared against three codes; at most one matches, so at
	    				// most one handler runs per swipe.
	    				if (swipe.getPosition(event.getX(), event.getY())==85001) 	{instance.onSwipeLeft();}
            			if (swipe.getPosition(event.getX(), event.getY())==85002)		{instance.onSwipeRight();}
            			if (swipe.getPosition(event.getX(), event.getY())==85003)		{instance.onSwipeTop();}
	    			}
					// Reset after every ACTION_UP, matched or not, so the next gesture starts from
					// no active touch.
					swipe.setTouch(0);					
    				swipe.setPosXY(-100, -100);
	    		}
	    		
	    		else if (event.getAction()==MotionEvent.ACTION_MOVE)
	    		{
	    			if (swipe.getTouch()==1){
	    				swipe.setTouch(1);	    				
	    				swipe.setPosXY(event.getX(), event.getY());
	    			}
	    		}
				return true;

			}
		});
    
        
    }
  
	
	/**
	 * Compares canonical paths so "..", "." and symbolic links are resolved before the prefix
	 * test. Example: base /data/img and path /data/img/../x.jpg resolve to /data/img and
	 * /data/x.jpg, which lacks the /data/img/ prefix, so the result is false. The added separator
	 * keeps /data/img2/x.jpg from matching /data/img. A null or empty base means the current
	 * directory, and any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String base, String path)
	{
		try {
			String baseDir = new File(base == null || base.isEmpty() ? "." : base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void LoadImage()
	{	
		imgView.setImageBitmap(RDOUtils.GetPubImage(AlertFileName, true)); 
	}

	@Override
	public void onBackPressed ()
	{
		// Only acts while the swipe area is hidden: it records the time and posts a task that
		// slides the swipe area in one second later.
		if(swipe.getVisibility()!=View.VISIBLE)
		{
			start = RDOUtils.getTime();
    		SwipeMove = new Runnable() { 
    			public void run() {
          	    	swipe.startAnimation(AnimationUtils.makeInChildBottomAnimation(getApplicationContext()));
        			swipe.setVisibility(View.VISIBLE); 
        			if(!ShowTitle)
					{
        			txtTime.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
           			txtTime.setVisibility(View.VISIBLE);
					}   			   
        		}
      		};   	
    		swipe.postDelayed(SwipeMove, 1000);			    			
		}			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		

		if(swipe.getVisibility()!=View.VISIBLE)
		{
			start = RDOUtils.getTime();
    		SwipeMove = new Runnable() { 
    			public void run() {
          	    	swipe.startAnimation(AnimationUtils.makeInChildBottomAnimation(getApplicationContext()));
        			swipe.setVisibility(View.VISIBLE); 
        			if(!ShowTitle)
        			{
        			txtTime.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
           			txtTime.setVisibility(View.VISIBLE);
        			} 
        		}
      		};   	
    		swipe.postDelayed(SwipeMove, 1000);			    			
		}
		
		// Returning true consumes every key, so none reaches the default Activity handling.
		return true;




	}
	


	
	

    
	@Override
	protected void onDestroy() {
		if (kl != null)
			kl.reenableKeyguard();
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

    public void btnQuitClick(View Vw) {
    	finish();
    }  
    
    /**
     * Rebuilds lastviewed.txt with the current filename first, then passes up to nine of the old
     * lines (dimLines 1 to 9) to WriteToFile, dropping any that equal the current name ignoring
     * case and surrounding spaces. Example: old list a, b, c and current b gives b, a, c.
     */
    public void WriteLog(int Evt){
		String Lastlines = RDOUtils.ReadFromFile(RDOUtils.getDataDirectory() + "lastviewed.txt");
		String lines[] = Lastlines.split("\n",0);
		int dimLines=0;	
		RDOUtils.DeleteFile(RDOUtils.getDataDirectory() + "lastviewed.txt");
		String filename = getIntent().getStringExtra("filename");
		RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "lastviewed.txt",filename);
		for (String line : lines) {
			dimLines++;
			if(dimLines<10)
				if (!line.trim().equalsIgnoreCase(filename.trim()))
					RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "lastviewed.txt",line);
		}
	}
	
	 public boolean onSwipeRight() {
		 WriteLog(85001);
		ScreenOnReceiver.screenOn=false;
	    finish();
	    return true;
    }

    public boolean onSwipeLeft() {
    	WriteLog(85002);
	    ScreenOnReceiver.screenOn=false;
	    
	    // Built from the static path, so the shared file is whichever image the latest onCreate
	    // accepted.
	    String attachmentUri = "file://" + FullscreenAlertActivity.AlertFileName;
	              Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	              sharingIntent.setType("image/jpeg");
	              sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachmentUri));  
	              // The chooser title is looked up through the application's translated strings.
	              startActivity(Intent.createChooser(sharingIntent,((FenmeniaApplication) getApplication()).paramsList.getTranslatedString("FullScreenActivity.Title")));
	     finish();
	    return true;
    }

    public boolean onSwipeTop() {    
    	// Two icon codes make an upward swipe behave like onSwipeRight; the others open the
    	// current link either as a URL or as a video file in the public download directory.
    	if(swipe.getActiveIcon()==86000 || swipe.getActiveIcon()==86004)
    	{
    		onSwipeRight();    		
    	}
        else {	 
	    	WriteLog(85003);
        	ScreenOnReceiver.screenOn=false;
	    	if(swipe.getActiveIcon()==86001)	PlayUrl(ScreenOnReceiver.PubList.getCurrentLink());
	    	else if(swipe.getActiveIcon()==86002)	PlayVideo(RDOUtils.getPublicDownloadDirectory() + ScreenOnReceiver.PubList.getCurrentLink());
	    	else if(swipe.getActiveIcon()==86003)	PlayUrl(ScreenOnReceiver.PubList.getCurrentLink());
	    	finish();
        }
        return true;
    }


    
    /**
     * Each Play method sends an ACTION_VIEW intent, ignores ActivityNotFoundException when no app
     * can handle it, and returns true whether or not anything was launched.
     */
    public boolean PlayVideo(String VFile) {
    	Intent videoIntent=new Intent(Intent.ACTION_VIEW);
    	Uri intentUri = Uri.parse(VFile);
		videoIntent.setDataAndType(intentUri, "video/mp4");
		   try {
            	startActivity(videoIntent);
          } catch (ActivityNotFoundException x) {
        	  
          }
	return true;
    }
    
    public boolean PlayUrl(String Url) {
	    	Intent urlIntent=new Intent(Intent.ACTION_VIEW);
	    	urlIntent.setData(Uri.parse(Url));
	    	   try {
	            	startActivity(urlIntent);
	          } catch (ActivityNotFoundException x) {
	        	  
	          }
		return true;
    }
    
    public boolean PlayText(String TFile) {
	    	Intent textIntent=new Intent(Intent.ACTION_VIEW);
	    	Uri intentUri = Uri.parse(TFile);
	    	// The wildcard text type lets any text viewer offer to open the file.
	    	textIntent.setDataAndType(intentUri, "text/*");
	    	   try {
	            	startActivity(textIntent);
	          } catch (ActivityNotFoundException x) {
	        	  
	          }
		return true;
    }
}
