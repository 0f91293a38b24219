/*
 * Shows a preview of an invitation message, with an image for Twitter and Facebook, and posts it
 * after the user confirms. The intent extra "provider" picks the network in onCreate.
 * onValidationClick builds a SocialAuthAdapter and starts authorization.
 * ResponseListener.onComplete then either uploads the image with the message or posts a text-only
 * status. Every listener path ends in finish(), and onDestroy signs out when a connection was
 * made. The fields adapter, connected and connectedProvider are shared between the click handler,
 * the listeners and onDestroy.
 */
package com.fenmenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.util.BitmapUtil;
import com.fenmenia.util.ConfigurationUtil;
import com.fenmenia.util.RDOLogs;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class SocialNetworkShareActivity extends BaseClientActivity { 
    private static final String TAG = SocialNetworkShareActivity.class.getName();
    /**
     * Values expected in the "provider" intent extra. With any other value the title is never set
     * and the confirm button does nothing.
     */
    static final int PROVIDER_TWITTER = 1;
    static final int PROVIDER_LINKEDIN = 2;
    static final int PROVIDER_FACEBOOK = 3;

	/**
	 * Shown by sendImageMsg just before the asynchronous upload and dismissed by
	 * UploadImageListener, or by the catch block if the upload cannot start.
	 */
	private ProgressDialog mProgressDialog;
	
    /**
     * A new adapter is built by each login method, so it is null until the user confirms.
     * onDestroy touches it only when connected is true, which only ResponseListener.onComplete
     * sets.
     */
    SocialAuthAdapter adapter;
    Context context;
    /**
     * One of the PROVIDER_ constants, read once from the intent. It defaults to Twitter when the
     * extra is absent.
     */
    int askedProvider;
    /**
     * Boxed flag that onDestroy unboxes, so onCreate must assign it before any destroy can happen.
     * It is true after authorization completes and false after an error, cancel or back.
     */
    Boolean connected;
    /**
     * Set before authorize is called, so that onComplete can choose how to post and onDestroy
     * knows which provider to sign out of.
     */
    Provider connectedProvider;
    String errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Title = (TextView)findViewById(R.id.txtTitle);
        TextView lblShareMessage = (TextView)findViewById(R.id.lblShare);
        lblShareMessage.setText(getString("activity_share.Title", "Partager le message suivant ?")); 
        TextView lblCancel = (TextView)findViewById(R.id.lblCancel);
        lblCancel.setText(getString("activity_encaissement.BtCancel", "Annuler"));
        TextView lblConfirmation = (TextView)findViewById(R.id.lblValidation);
        lblConfirmation.setText(getString("activity_encaissement.BtConfirmation", "Valider"));
        ImageView img=(ImageView)findViewById(R.id.imgToShare);
        // Loads the share image from the VISUELS/ folder at its stored size. sendImageMsg later
        // uploads the same image through getBitmap.
        Bitmap b =BitmapUtil.getBitmapWithoutResize(getBaseContext(), mProgressDialog, getResources(), "VISUELS/", BitmapUtil.getShareImage(this));
        img.setImageBitmap(b);
        context = this;
        askedProvider = this.getIntent().getIntExtra("provider", PROVIDER_TWITTER);
        connected = false;
        connectedProvider = null;
        errorMsg = "";

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString("SocialNetworkShareActivity.ProgressDialogTitle", "Chargement..."));
        TextView lblToShare = (TextView)findViewById(R.id.toShare);
        // The preview always shows the Twitter-type invitation text, whatever provider was asked.
        // It is the same text that sendImageMsg and sendAutomaticTweet post.
        lblToShare.setText(fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtTwitter));

        // Only the title and image visibility depend on the provider. LinkedIn hides the image
        // because its path posts text only.
        switch (askedProvider) {
        case PROVIDER_TWITTER:
          Title.setText(getString("SocialNetworkShareActivity.TitleTwitter", "Inviter via Twitter"));  
          img.setVisibility(View.VISIBLE);
          break;
        case PROVIDER_LINKEDIN:
          Title.setText(getString("SocialNetworkShareActivity.TitleLinkedin", "Inviter via Linkedin"));  
          img.setVisibility(View.GONE);
        	break;
        case PROVIDER_FACEBOOK:
            Title.setText(getString("SocialNetworkShareActivity.TitleFacebook", "Inviter via facebook"));  
          img.setVisibility(View.VISIBLE);
        	break;
        default:
        	break;        
        }
   }

    @Override
    protected void onDestroy(){
        // Signing out needs both adapter and connectedProvider. connected becomes true only in
        // onComplete, after both were set.
        if(connected)
            adapter.signOut(context, connectedProvider.toString());
        if (!errorMsg.equalsIgnoreCase(""))
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        super.onDestroy();
    }
    
    public void onCancelClick(View view){
        this.finish();
    }

    public void onValidationClick(View view){
    	// Only starts authorization. The post itself happens later, in
    	// ResponseListener.onComplete.
    	switch (askedProvider) {
        case PROVIDER_TWITTER:
          twitterLogin();
          break;
        case PROVIDER_LINKEDIN:
          linkedinLogin();
          break;
        case PROVIDER_FACEBOOK:
        	facebookLogin();
          break;
        default:
        	break;
          }
     }
    
    /**
     * The three login methods differ only in the provider. Each records the provider before
     * authorize, because onComplete reads it, and builds a fresh adapter, so a second tap does not
     * reuse the earlier one.
     */
    private void twitterLogin(){
        connectedProvider=Provider.TWITTER;
        adapter = new SocialAuthAdapter(new ResponseListener());
        adapter.authorize(context, Provider.TWITTER);
    }
    
    private void linkedinLogin(){
        connectedProvider=Provider.LINKEDIN;
        adapter = new SocialAuthAdapter(new ResponseListener());
        adapter.authorize(context, Provider.LINKEDIN);
    }

    private void facebookLogin(){
        connectedProvider=Provider.FACEBOOK;
        adapter = new SocialAuthAdapter(new ResponseListener());
        adapter.authorize(context, Provider.FACEBOOK);
    }
    
    /**
     * Used for LinkedIn. It posts the invitation text as a status update, and MessageListener
     * reports the result and closes the screen.
     */
    private void sendAutomaticTweet(){
        adapter.updateStatus(fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtTwitter),  new MessageListener(), false);
    }
    
    public Bitmap getBitmap(String Path, String ImageName){
        return BitmapUtil.getBitmap(getBaseContext(), mProgressDialog, getResources(), Path, ImageName);
    }

    /**
     * The progress dialog is shown before the asynchronous upload starts. If building the bitmap
     * or starting the upload throws, the dialog is dismissed, the message is logged and toasted,
     * and the activity closes. Otherwise UploadImageListener does that cleanup.
     */
    private void sendImageMsg(){
        try{
            mProgressDialog.show();
            adapter.uploadImageAsync(fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtTwitter), "icon.png", getBitmap("VISUELS/", BitmapUtil.getShareImage(this)), 0, new UploadImageListener());
        }catch (Exception e){
            mProgressDialog.dismiss();
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing.
            RDOLogs.Error(TAG, String.valueOf(e.getMessage()));
            Toast.makeText(context, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            this.finish();            
        }
    }

    /**
     * Listens for dialog specific events. 'onComplete', 'onError'. 'onCancel'. 'onBack'
     * are the different events occured.
     *
     */
    private final class ResponseListener implements DialogListener {
        @Override
        public void onComplete(Bundle values) {
            // Marks the session as open so that onDestroy signs out, even if the post that follows
            // fails.
            connected = true;
            Toast.makeText(SocialNetworkShareActivity.this, getString("SocialNetworkShareActivity.ConnectValidationMsg", "Connecté sur") + " " + connectedProvider.toString(), Toast.LENGTH_SHORT).show();
            // Facebook and Twitter post the message together with the image. LinkedIn posts text
            // only.
            switch (connectedProvider) {
                case FACEBOOK: sendImageMsg();
                break;
                case TWITTER: sendImageMsg();
                break;
                case LINKEDIN: sendAutomaticTweet();
                break;
            }
        }
  
        @Override
        public void onError(SocialAuthError error) {
            // Logs the reason and closes the screen. connected is cleared so that onDestroy does
            // not try to sign out.
            RDOLogs.Error(TAG, error.getMessage().toString());
            connected = false;
            SocialNetworkShareActivity.this.finish();
        }
  
        @Override
        public void onCancel() { 
            // Cancel and back are handled like an error, but nothing is logged.
            connected = false;
            SocialNetworkShareActivity.this.finish();
        }
  
        @Override
        public void onBack() {
            connected = false;
            SocialNetworkShareActivity.this.finish();
        }
    }
    

    private final class UploadImageListener implements SocialAuthListener<Integer> {
        public void onExecute(String provider, Integer t) {
            // Dismisses the dialog shown by sendImageMsg before reporting the result.
            mProgressDialog.dismiss();
            Integer status = t;
            // Treats HTTP 200, 201 and 204 as success. Any other status, for example 403, gives
            // the not-sent toast, and the activity closes either way.
            if (status.intValue() == 200 || status.intValue() == 201 || status.intValue() == 204)
                Toast.makeText(context, getString("SocialNetworkShareActivity.SendValidationMsg", "Message envoyé sur ") + " " + provider, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, getString("SocialNetworkShareActivity.ErrorSending", "Message non envoyé sur ") + " " + provider, Toast.LENGTH_LONG).show();
            SocialNetworkShareActivity.this.finish();            
        }  
        
        public void onError(SocialAuthError e) {
            mProgressDialog.dismiss();
            RDOLogs.Error(TAG, e.getMessage().toString());
            SocialNetworkShareActivity.this.finish();
        }  
    }  

    private final class MessageListener implements SocialAuthListener<Integer> {  
        public void onExecute(String provider, Integer t) {  
          // Same status handling as UploadImageListener but with no dialog to dismiss, since
          // sendAutomaticTweet never shows one.
          Integer status = t;  
          if (status.intValue() == 200 || status.intValue() == 201 || status.intValue() == 204)
            Toast.makeText(context, getString("SocialNetworkShareActivity.SendValidationMsg", "Message envoyé sur ") + " " + provider, Toast.LENGTH_LONG).show();
          else
            Toast.makeText(context, getString("SocialNetworkShareActivity.ErrorSending", "Message non envoyé sur ") + " " + provider, Toast.LENGTH_LONG).show();
          SocialNetworkShareActivity.this.finish();            
        }  
            
        /**
         * Unlike the upload listener, this also shows the error message to the user before
         * closing.
         */
        public void onError(SocialAuthError e) {  
            RDOLogs.Error(TAG, e.getMessage().toString());
            Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            SocialNetworkShareActivity.this.finish();
        }  
    }  
}
