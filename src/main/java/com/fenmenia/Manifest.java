/*
 * Holds the app's permission name strings: a C2D message permission and a service access
 * permission.
 */
package com.fenmenia;

public  final class Manifest 
{
    public  static final class permission 
    {
        public static final String C2D_MESSAGE="com.fenmenia.permission.C2D_MESSAGE";
        public static final String buxeeaccess = "com.fenmenia.service.buxeeaccess";
    }
}
