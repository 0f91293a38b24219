// Stand-in for the Facebook SDK 3 WebDialog and its FeedDialogBuilder, so that the app builds and runs without it.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.Random;

/**
 * A plain dialog showing the feed post (name, caption, description, link) with "Publier" and
 * "Annuler". Publishing answers a Bundle holding "post_id"; cancelling (button or back key)
 * answers a FacebookOperationCanceledException. The listener is told once.
 */
public class WebDialog extends AlertDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private OnCompleteListener listener;
    private boolean completed;

    private WebDialog(Context context, Bundle params, OnCompleteListener onCompleteListener) {
        super(context);
        this.listener = onCompleteListener;
        setTitle("Facebook");
        setMessage(describe(params));
        setButton(DialogInterface.BUTTON_POSITIVE, "Publier", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle values = new Bundle();
                // The SDK gets the post id from Facebook's answer; here it is two random positive
                // numbers joined by an underscore, and nothing is posted.
                values.putString("post_id", newPostId());
                complete(values, null);
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                complete(null, new FacebookOperationCanceledException());
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException());
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed) {
            return;
        }
        completed = true;
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    private static String describe(Bundle params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            String[] keys = { "name", "caption", "description", "link" };
            for (String key : keys) {
                String value = params.getString(key);
                if (value != null && value.length() > 0) {
                    if (text.length() > 0) {
                        text.append("\n\n");
                    }
                    text.append(value);
                }
            }
        }
        return text.toString();
    }

    private static String newPostId() {
        Random random = new Random();
        return (1 + random.nextInt(Integer.MAX_VALUE - 1)) + "_" + (1 + random.nextInt(Integer.MAX_VALUE - 1));
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener onCompleteListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            // The session is ignored here. The SDK's builder uses its token and throws
            // FacebookException when it is not open, while this one builds the dialog anyway.
            this.params = parameters != null ? new Bundle(parameters) : new Bundle();
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.onCompleteListener = listener;
            return this;
        }

        public FeedDialogBuilder setFrom(String id) {
            params.putString("from", id);
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, onCompleteListener);
        }
    }
}
