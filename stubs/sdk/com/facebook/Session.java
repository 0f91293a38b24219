// Stand-in for the Facebook SDK 3 Session, so that the app builds and runs without it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session that opens at once (there is no login screen) and tells its callbacks, on the main
 * thread, each time its state changes.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static volatile Session activeSession;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private volatile SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Opens a new active session unless one is already open. Without login UI, and with no
     * open session, nothing is opened and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        Session current = activeSession;
        if (current != null && current.isOpened()) {
            if (callback != null) {
                current.callbacks.add(callback);
                final Session opened = current;
                current.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opened.isOpened()) {
                            callback.call(opened, SessionState.OPENED, null);
                        }
                    }
                });
            }
            return current;
        }
        if (!allowLoginUI) {
            // The SDK would open silently from a cached token here; this stub keeps no token, so
            // it never does.
            return null;
        }
        final Session session = new Session();
        if (callback != null) {
            session.callbacks.add(callback);
        }
        activeSession = session;
        session.state = SessionState.OPENING;
        session.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session.state == SessionState.OPENING) {
                    session.state = SessionState.OPENED;
                    session.notifyCallbacks();
                }
            }
        });
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    /** No login activity is ever started, so there is no result to take. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        if (state == SessionState.CLOSED) {
            return;
        }
        // Only the state changes here, while the SDK's version also clears its stored token, which
        // this stub never keeps.
        state = SessionState.CLOSED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyCallbacks();
            }
        });
    }

    private void notifyCallbacks() {
        for (StatusCallback callback : callbacks) {
            callback.call(this, state, null);
        }
    }
}
