// Stand-in for the Facebook SDK 3 Request, so that the app builds and runs without it.
package com.facebook;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request() {
    }

    /**
     * Answers, on the main thread, a user whose name is made on the device; there is no user
     * unless the session is open.
     */
    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        // The SDK fetches /me from the Graph API and can report errors in the Response; here
        // nothing is sent and no error is ever set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                if (session != null && session.isOpened()) {
                    final String name = "Utilisateur " + Build.MODEL;
                    user = new GraphUser() {
                        @Override
                        public String getName() {
                            return name;
                        }
                    };
                }
                if (callback != null) {
                    callback.onCompleted(user, new Response());
                }
            }
        });
    }
}
