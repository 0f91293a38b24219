// Stand-in for the Facebook SDK 3 SessionState, so that the app builds and runs without it.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED
}
