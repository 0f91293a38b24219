/*
 * Startup screen that prepares storage and the user profile, then opens MainActivityMenu after a
 * short delay, or shows a no-network message with tap-to-retry. onCreate reloads the profile and
 * calls InitNetwork. InitNetwork either shows that message when the profile reports an error, or
 * reads the user configuration, sets the language and posts MSG_STOP to the handler one second
 * later. MyHandler holds the activity weakly and opens the menu on MSG_STOP unless Loaded is set,
 * or at once on MSG_INFOS. GetInformations' background thread sends MSG_INFOS after calling the
 * AddPubsTicket web service. The static flags Loading, Loaded and InitRunning coordinate these
 * paths.
 */
package com.fenmenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.util.FenmeniaProfil;
import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Message codes for splashHandler. MSG_STOP is the timed exit and MSG_INFOS is the exit after
     * the web call.
     */
    private static final int MSG_STOP=1;
    private static final int MSG_INFOS=4;
    /**
     * Delay in milliseconds before MSG_STOP is handled, so one second.
     */
    private static final long MAX_SPLASHTIME = 1000;
    private ProgressBar progressBar=null;
    private ImageView noNetworkImage=null;
    private TextView noNetworkLabel=null;
    /**
     * Static, so the values carry over to later instances of this screen in the same process.
     * Loading stops GetInformations from starting a second thread while one is running.
     */
    private static boolean Loading = false;
    private static boolean Loaded = false;
    /**
     * Guard against re-entering InitNetwork. It is cleared on both the normal and the exception
     * exit.
     */
    private static boolean InitRunning = false;
	public Context context;	
	private FenmeniaProfil fenmeniaProfil;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        context=this;
        RDOUtils.CleanDownloads();
		RDOUtils.getExternalStorageDirectory(this.getBaseContext());
        progressBar=(ProgressBar)this.findViewById(R.id.progressBar1);
        noNetworkImage=(ImageView)findViewById(R.id.ivNoNetwork);
        noNetworkLabel=(TextView)findViewById(R.id.lblNoNetwork);
        // Only ACTION_DOWN retries, so one tap triggers one InitNetwork. Returning true consumes
        // the rest of the gesture.
        noNetworkImage.setOnTouchListener(new View.OnTouchListener() {    
         
            @Override
            public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction()==MotionEvent.ACTION_DOWN)
                InitNetwork();
            return true;            
            }
        });
        fenmeniaProfil=((FenmeniaApplication)getApplication()).fenmeniaProfil;
        // Reload runs before InitNetwork because InitNetwork checks the profile's last error.
        fenmeniaProfil.Reload();
               
        InitNetwork();
    }

    private void InitNetwork() {        
        try {
            if (!InitRunning) {
                progressBar.setVisibility(View.VISIBLE);
                noNetworkImage.setVisibility(View.GONE);
                noNetworkLabel.setVisibility(View.GONE);
                InitRunning = true;
                // A non-empty last error shows the no-network view and schedules no exit, so the
                // user has to tap to retry.
                if (!fenmeniaProfil.getLastError().equalsIgnoreCase("")) {
                    showSystemNetworkUnvalaibleMsg();
                } else {
                    RDOWSUtils.ReadUserConfiguration(getBaseContext());
                    ((FenmeniaApplication)(getApplication())).paramsList.setCurrentLanguage(RDOWSUtils.getWS_Language());
                    // Without a valid user configuration, the language is forced to a fixed code
                    // and the parameters are reloaded before the same delayed MSG_STOP. Both
                    // branches lead to the menu.
                    if (!RDOWSUtils.isUserValidConfiguration()) {
                        ((FenmeniaApplication)(getApplication())).paramsList.setCurrentLanguage("90000");
                        ((FenmeniaApplication)(getApplication())).paramsList.loadParams(true);
                        Message msg=new Message();
                        msg.what = MSG_STOP;
                        splashHandler.sendMessageDelayed(msg, MAX_SPLASHTIME); 
                    } else {
                        Message msg=new Message();
                        msg.what = MSG_STOP;
                        splashHandler.sendMessageDelayed(msg, MAX_SPLASHTIME); 
                    }
                }
                // Cleared right after scheduling, because the delay runs on the handler and not
                // inside this method.
                InitRunning = false;
            }
        } catch (Exception e) {
            InitRunning = false;
            System.out.println("Echec "+e.getMessage());
            RDOUtils.vibration(this);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } 
    }
    
    /*
     * Msg connexion comptes systeme indisponible
     */
    private void showSystemNetworkUnvalaibleMsg() {
        // Chooses the message by ISO 639-2 code and accepts both forms where they differ, such as
        // fra and fre. Any other language gets a dialog instead of the label.
        String lang = Locale.getDefault().getISO3Language();
        progressBar.setVisibility(View.GONE);                    
        noNetworkImage.setVisibility(View.VISIBLE);
        noNetworkLabel.setVisibility(View.VISIBLE);
        if (lang.equalsIgnoreCase("fra")||lang.equalsIgnoreCase("fre"))
            noNetworkLabel.setText("Réseau indisponible !\nTapez sur l'écran pour réessayer");
        else if (lang.equalsIgnoreCase("eng"))
            noNetworkLabel.setText("Unvalaible network !\nHit screen to retry");
        else if (lang.equalsIgnoreCase("ger")||lang.equalsIgnoreCase("deu"))
            noNetworkLabel.setText("Netzwerk nicht verfügbar !\nHit screen to retry");
        else if (lang.equalsIgnoreCase("spa"))
            noNetworkLabel.setText("Red indisponible !\nHit screen to retry");
        else if (lang.equalsIgnoreCase("ita"))
            noNetworkLabel.setText("Rete non disponibile !\nHit screen to retry");
        else if (lang.equalsIgnoreCase("por"))
            noNetworkLabel.setText("Rede indisponíveis !\nHit screen to retry"); 
        else
            DialogUtil.simpleMsgDialog(this, "Network error...", "Unvalaible network !", -1);
    }


    // Click sur bouton retry
    public void DoOnClick(View view) {
        // Unlike a tap on the image, this retry first calls checkAccount and waitForInitialization
        // on the profile.
        fenmeniaProfil.checkAccount();
        fenmeniaProfil.waitForInitialization();        
        InitNetwork();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Static, with a weak reference, so a pending delayed message does not keep a finished
     * activity alive. Messages that arrive after the activity is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SplashActivity> mActivity; 
         
        public MyHandler(SplashActivity activity) {
          mActivity = new WeakReference<SplashActivity>(activity);
        }      

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what==MSG_STOP){
                    // Loaded being true means the MSG_INFOS path has already started the menu, so
                    // this timed exit does nothing.
                    if (!Loaded){
                        Intent intentMenu = new Intent(activity,MainActivityMenu.class);
                        activity.startActivity(intentMenu);
                        activity.finish(); 
                  }
                }

                if (msg.what==MSG_INFOS){
                    // Removes the pending timed exit so the menu is not started twice.
                    this.removeMessages(MSG_STOP);
                    Intent intentMenu = new Intent(activity,MainActivityMenu.class);
                    activity.startActivity(intentMenu);
                    activity.finish(); 
              }

                super.handleMessage(msg);
            }
        }

    }

    /**
     * Created while the activity is being constructed on the main thread, so its messages are
     * handled on that thread.
     */
    private final MyHandler splashHandler =new MyHandler(this);


    public void GetInformations()
    {
      // Runs only when a network is available and no fetch is already running. Loading is set
      // before the thread starts, so a second call in between is refused.
      if (RDOUtils.isNetworkAvailable(getApplicationContext()) && !Loading )
       {
       		Loading=true;
            Thread UpdaterThread = new Thread() {
            public void run() {
            	InternalGetInformations();
            }
            };
            UpdaterThread.start();	
       }
    }	
    
    public void InternalGetInformations()
    {
    	try
    	{
    	      // Calls the AddPubsTicket service URL with a trailing slash and reads the first
    	      // object of the "result" array.
    	      String baseurl=RDOWSUtils.WSGetUrl("AddPubsTicket")+'/';
            String stringresponse = RDOWSUtils.WSCall(baseurl);
            
            JSONObject responsejson = new JSONObject(stringresponse);
            // Ticks and MinTicks are stored in RDOWSUtils only when Ok is "1". Otherwise they keep
            // their earlier values, but the screen still moves on.
            if (responsejson.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1"))
            {
            	RDOWSUtils.Ticks=responsejson.getJSONArray("result").getJSONObject(0).optString("Ticks");
            	RDOWSUtils.MinTicks=responsejson.getJSONArray("result").getJSONObject(0).optString("MinTicks");
            	
            	
            }
    		// The flags are set before MSG_INFOS is posted, so the handler's MSG_STOP branch then
    		// sees Loaded as true. If the call or the parsing throws, these lines are skipped and
    		// only a delayed MSG_STOP can lead to the menu.
    		Loading=false;
            Loaded  = true;
            Message msg=splashHandler.obtainMessage(MSG_INFOS);
            splashHandler.sendMessage(msg);

    		
    	}
    	catch (Exception e)
    	{
    	}
    	

    }    
    
    
}
