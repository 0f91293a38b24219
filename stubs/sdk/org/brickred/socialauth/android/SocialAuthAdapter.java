// Stand-in for the SocialAuth Android SocialAuthAdapter, so that the app builds and runs without it.
package org.brickred.socialauth.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Sign-in is a plain dialog "Sign in to <provider>" (OK / Cancel, back key = back); posting
 * answers HTTP 200 on the main thread once signed in.
 */
public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        LINKEDIN("linkedin");

        private final String name;

        Provider(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final int HTTP_OK = 200;

    private final DialogListener dialogListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Provider currentProvider;
    private boolean signedIn;

    public SocialAuthAdapter(DialogListener listener) {
        this.dialogListener = listener;
    }

    /**
     * No web sign-in: OK marks the adapter signed in and hands back a Bundle holding only the
     * provider name, unlike the library's provider login.
     */
    public void authorize(Context context, final Provider provider) {
        currentProvider = provider;
        signedIn = false;
        new AlertDialog.Builder(context)
                .setMessage("Sign in to " + provider)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signedIn = true;
                        Bundle values = new Bundle();
                        values.putString("provider", provider.toString());
                        dialogListener.onComplete(values);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogListener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogListener.onBack();
                    }
                })
                .show();
    }

    /**
     * Context is ignored and only the in-memory flag is cleared; nothing is revoked at the
     * provider.
     */
    public boolean signOut(Context context, String providerName) {
        if (currentProvider != null && currentProvider.toString().equals(providerName)) {
            signedIn = false;
            return true;
        }
        return false;
    }

    /**
     * Nothing is posted: message and shareOption are ignored and only the signed-in flag decides
     * the answer.
     */
    public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOption) {
        answer(listener);
    }

    /**
     * The image, file name and quality are ignored; the answer is the same as for updateStatus.
     */
    public void uploadImageAsync(String message, String fileName, Bitmap bitmap, int quality,
            SocialAuthListener<Integer> listener) throws Exception {
        answer(listener);
    }

    private void answer(final SocialAuthListener<Integer> listener) {
        final boolean ok = signedIn;
        final String provider = currentProvider != null ? currentProvider.toString() : "";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onExecute(provider, Integer.valueOf(HTTP_OK));
                } else {
                    listener.onError(new SocialAuthError("Not signed in to " + provider, null));
                }
            }
        });
    }
}
