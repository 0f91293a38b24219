/*
 * Shows one FAQ answer: the Titre extra becomes the title, and the Response extra is wrapped as
 * HTML in a minimal UTF-8 page and loaded into the WebView.
 */
package com.fenmenia;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class HelpResponseActivity extends BaseClientActivity {

	String TRN_Id = "HR1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_response);
	    Title = (TextView)findViewById(R.id.txtTitle);
	    
	    // Retrieve data from calling activity
	    Intent intent = getIntent();
	    String titre = intent.getStringExtra("Titre");
	    String response = intent.getStringExtra("Response");
	    Title.setText(titre);
	    
	    // Load Response information in WebView
	    loadData(response);
	}

	private void loadData(String response) {
		
		String html_tab = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html>\n<head><meta http-equiv=\"Content-Type\" content=\"text/html;  charset=utf-8\"/></head>\n<body>\n";
		 
		// Inserted as markup without escaping; a missing extra appends the text "null".
		html_tab += response;
 
		html_tab += "</body></html>";
		WebView resultsView = (WebView) findViewById(R.id.webView);
		String mimeType = "text/html; charset=UTF-8";
		String encoding = "UTF-8";
		resultsView.loadData(html_tab, mimeType, encoding);
	}
}
