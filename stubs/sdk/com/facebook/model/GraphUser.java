// Stand-in for the Facebook SDK 3 GraphUser, so that the app builds and runs without it.
package com.facebook.model;

public interface GraphUser {
    /**
     * The SDK's GraphUser also gives the id, first name and more; only the name is here.
     */
    String getName();
}
