package com.fenmenia.rebus.not_todel;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;

import com.fenmenia.MyInfoActivity;
import com.fenmenia.R;

/**
 * Registration screen with one tab per step, each hosting MyInfoActivity. newTabSpec takes
 * the tag; the indicator shows "1" to "4".
 */
public class InscriptionActivity  extends TabActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This must come before setContentView, as in the other screens.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_inscription);
            TabHost tabhost = getTabHost();

            // ================
            // Tab Présentation
            // =================
            Intent tab1intent = new Intent().setClass(this, MyInfoActivity.class);
            tabhost.addTab(tabhost.newTabSpec("Présentation")
                    .setIndicator("1", null)
                    .setContent(tab1intent));

            // ================
            // Tab Numéro
            // =================
            Intent tab2intent = new Intent().setClass(this, MyInfoActivity.class);
            tabhost.addTab(tabhost.newTabSpec("Numéro")
            .setIndicator("2",null)
            .setContent(tab2intent));

            
            // ================
            // Tab Non enregistré
            // =================
            Intent tab3intent = new Intent().setClass(this, MyInfoActivity.class);
            tabhost.addTab(tabhost.newTabSpec("NonEnregistré")
            .setIndicator("3",null)
            .setContent(tab3intent));

            // ================
            // Tab Mot de Passse
            // =================
            Intent tab4intent = new Intent().setClass(this, MyInfoActivity.class);
            tabhost.addTab(tabhost.newTabSpec("SaisieMdp")
            .setIndicator("4",null)
            .setContent(tab4intent));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.inscription, menu);
            return true;
    }

}
