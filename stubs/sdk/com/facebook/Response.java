// Stand-in for the Facebook SDK 3 Response, so that the app builds and runs without it.
package com.facebook;

/** The answer to a request; the app only receives it, so it carries nothing. */
public class Response {
    Response() {
    }
}
