// Stand-in for the SocialAuth Android SocialAuthListener, so that the app builds and runs without it.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
    void onExecute(String provider, T t);

    void onError(SocialAuthError e);
}
