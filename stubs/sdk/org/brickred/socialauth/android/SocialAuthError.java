// Stand-in for the SocialAuth Android SocialAuthError, so that the app builds and runs without it.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
    private static final long serialVersionUID = 1L;

    public SocialAuthError(String message, Exception cause) {
        super(message, cause);
    }
}
