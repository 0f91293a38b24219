/*
 * Requests a custom title bar and sets its layout to template_title; no content view is set here.
 */
package com.fenmenia.rebus.not_todel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.fenmenia.R;

public class FenmeniaActivity extends Activity {
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.template_title);
    }
 
}
