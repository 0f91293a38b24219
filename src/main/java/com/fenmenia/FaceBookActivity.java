/*
 * Shares an invitation message and image on Facebook through the Session-based Facebook SDK.
 * onCreate shows the image and message to share. The confirm button opens or logs into the active
 * session; once it is open and the current user has been fetched, publishStory shows a feed dialog
 * with the same message, a link and an image URL. The dialog's outcome is toasted and the activity
 * finishes, and onDestroy closes the session and clears its token on a background task.
 * onActivityResult forwards results to the active session so the login flow can report back.
 */
package com.fenmenia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.util.BitmapUtil;
import com.fenmenia.util.ConfigurationUtil;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

public class FaceBookActivity extends BaseClientActivity {

    private ProgressDialog mProgressDialog;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Title = (TextView) findViewById(R.id.txtTitle);
        Title.setText(getString("FaceBookActivity.Title","Inviter via facebook"));

        ((TextView) findViewById(R.id.lblShare)).setText(getString("activity_share.Title", "Partager le message suivant ?"));
        ((TextView) findViewById(R.id.lblCancel)).setText(getString("activity_encaissement.BtCancel", "Annuler"));
        ((TextView) findViewById(R.id.lblValidation)).setText(getString("activity_encaissement.BtConfirmation", "Valider"));

        ((ImageView) findViewById(R.id.imgToShare)).setImageBitmap(BitmapUtil.getBitmapWithoutResize(getBaseContext(), mProgressDialog, getResources(), "VISUELS/", BitmapUtil.getShareImage(this)));

        TextView toShare = (TextView) findViewById(R.id.toShare);
        // The same text is posted later as the feed description.
        toShare.setText(fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtFacebook));
    }

    public void onCancelClick(View v) {
        finish();
    }

    public void onValidationClick(View v) {
        facebookLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login started by openActiveSession returns its result here; passing it to the active
        // session lets the status callback run.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private void facebookLogin() {
        // Passing true lets the SDK show its login UI when no session can be opened without it.
        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // The callback acts only when the session reports opened; other states and any
                // exception are ignored.
                if (session.isOpened()) {
                    // The me request confirms the login; a null user stops here without posting.
                    Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                publishStory();
                            }
                        }
                    });
                }
            }

        });
    }

    public Bitmap getBitmap(String prefPath, String fileName) {
        return BitmapUtil.getBitmap(getBaseContext(), mProgressDialog, getResources(), prefPath, fileName);
    }

    @Override
    protected void onDestroy() {
        // Logs out whenever the activity is destroyed, so the next share starts from a closed
        // session.
        disconnectFacebookAccount();
        super.onDestroy();
    }

    public void disconnectFacebookAccount() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The null check covers a screen closed without any session having been opened.
                if (Session.getActiveSession() != null) {
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // No toast is shown once the activity is finishing.
                if (!isFinishing()) {
                    if (result != null && result == true) {
                        Toast.makeText(getBaseContext(), getString("FaceBookActivity.ValidationLogout","Déconnexion facebook effectuée."), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), getString("FaceBookActivity.ErrorLogout", "Echec de la déconnexion facebook !"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    public void publishStory() {
        Bundle params = new Bundle();
        // The description repeats the invitation text shown on screen, the link is the simple-link
        // message and the picture is an image URL from BitmapUtil.
        params.putString("name", "fenmenia");
        params.putString("caption", "Le premier réseau social publicitaire mobile qui vous paye");
        params.putString("description", fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtFacebook));
        params.putString("link", fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtSimpleLink));
        params.putString("picture", BitmapUtil.getShareImageUrl(this));

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(FaceBookActivity.this,
                        Session.getActiveSession(),
                        params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // Three outcomes: no error with a post id (posted, no toast), a cancel (no post id
                // or a cancel exception) and any other error; every one ends by finishing the
                // activity.
                if (error == null) {
                    // A missing post id means the user closed the dialog without posting
                    final String postId = values.getString("post_id");
                    if (postId == null) {
                        Toast.makeText(FaceBookActivity.this.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    Toast.makeText(FaceBookActivity.this.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FaceBookActivity.this.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
                }
                FaceBookActivity.this.finish();
            }
        }).setFrom("").build();
        feedDialog.show();
    }
}
