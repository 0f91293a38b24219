// Stand-in for the Facebook SDK 3 FacebookException, so that the app builds and runs without it.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
