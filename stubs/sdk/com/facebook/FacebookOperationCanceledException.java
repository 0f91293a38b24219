// Stand-in for the Facebook SDK 3 FacebookOperationCanceledException, so that the app builds and runs without it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException() {
        super();
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
