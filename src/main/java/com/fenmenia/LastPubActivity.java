/*
 * Shows up to nine images, named one per line in lastviewed.txt, as a three-by-three grid sized to
 * the screen. onCreate measures the screen, gives each row a third of the free height and derives
 * a decode sample size. InternalbuildMenuList then fills the cells. Tapping a filled cell opens
 * ShowPubActivity with that cell's file name.
 */
package com.fenmenia;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmenia.util.RDOUtils;

public class LastPubActivity extends BaseClientActivity {

		private int SampleSize = 0;
	    private int width = 0;
		
	    @Override
		  protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);

		    setContentView(R.layout.activity_last_pub);
		    
		    Title = (TextView)findViewById(R.id.txtTitle);
		    Title.setText(getString("LastPubTitle", "les derniers buxs"));
		    
	    	LinearLayout line0 = (LinearLayout)findViewById(R.id.line0);
	    	ViewGroup.LayoutParams params = line0.getLayoutParams();
	    	
		    RDOUtils.SetWindowManager(getWindowManager());
		    RDOUtils.GetScreenInfos();
		    // Free height is the screen less two 35 dp bars and the status bar, split into three
		    // rows. At 1920 px, density 3 and a 72 px status bar, fh = 1920 - 210 - 72 = 1638, so
		    // h1 = h3 = 546 - 45 = 501 and h2 = 546 - 30 = 516.
		    int fh = RDOUtils.getHeightPx() - dpToPx(35)*2 - RDOUtils.getStatusBarHeight();
		    int h1 = (fh/3)-dpToPx(15);
		    int h2 = (fh/3)-dpToPx(10);
		    int h3 = (fh/3)-dpToPx(15);
		    
		    RelativeLayout line1 = (RelativeLayout)findViewById(R.id.line1);
		    RelativeLayout line2 = (RelativeLayout)findViewById(R.id.line2);
		    RelativeLayout line3 = (RelativeLayout)findViewById(R.id.line3);
		    
		    width = RDOUtils.getWidthPx();
		    // Integer division: 683/501 = 1. A row taller than 683 px gives 0, and BitmapFactory
		    // decodes any value below 1 at full size.
		    SampleSize = 683/h1;
		    
		    params = line1.getLayoutParams();
		    params.height = h1;
		    line1.setLayoutParams(params);
		    
		    params = line2.getLayoutParams();
		    params.height = h2;
		    line2.setLayoutParams(params);
		    
		    params = line3.getLayoutParams();
		    params.height = h3;
		    line3.setLayoutParams(params);
		    
			InternalbuildMenuList();
			
	    }
	    
	 public void oniv1Click(View v) {
			// Filled cells carry their image file name as content description, which
			// ShowPubActivity receives as the Image extra; empty cells are given an empty
			// description.
			if (v.getContentDescription() != "") {
				Intent intent = new Intent(this, ShowPubActivity.class);
	    		intent.putExtra("Image", v.getContentDescription());
	    		startActivityForResult(intent, 0);
			}
	 }	 
	  
	  public int dpToPx(int dp) {
		    // The cast truncates: 35 dp at density 2.625 gives 91 px.
		    int px = (int) (dp * getResources().getDisplayMetrics().density);       
		    return px;
	  }

	  public void InternalbuildMenuList() {
			String ContentStr = "";
			String LastViewed = RDOUtils.ReadFromFile(RDOUtils.getDataDirectory() + "lastviewed.txt");
			// An empty file yields no items. split also drops trailing empty strings, so a final
			// newline adds no cell, and lines after the ninth are ignored.
			String[] items = LastViewed.isEmpty() ? new String[0] : LastViewed.split("\n");
			ImageView iv;
			ViewGroup.LayoutParams params;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = SampleSize;
   			
			for (int i = 0; i < 9; i++) {
				if (i<items.length)
					ContentStr = items[i];

				switch (i) {
				case 0:
					iv = (ImageView)findViewById(R.id.iv1);
					break;
				case 1:
					iv = (ImageView)findViewById(R.id.iv2);
					break;
				case 2:
					iv = (ImageView)findViewById(R.id.iv3);
					break;
				case 3:
					iv = (ImageView)findViewById(R.id.iv4);
					break;
				case 4:
					iv = (ImageView)findViewById(R.id.iv5);
					break;
				case 5:
					iv = (ImageView)findViewById(R.id.iv6);
					break;
				case 6:
					iv = (ImageView)findViewById(R.id.iv7);
					break;
				case 7:
					iv = (ImageView)findViewById(R.id.iv8);
					break;
				case 8:
					iv = (ImageView)findViewById(R.id.iv9);
					break;
				default:
					iv = null;
				}

				if (iv != null) {
					if (i<items.length) {
						if (iv.getContentDescription() != ContentStr) {
							iv.setImageBitmap(null);
							params = iv.getLayoutParams();
							// The three cells share the screen width less 30 px: 1080 px gives 350
							// px each.
							params.width = (width - 30) / 3;
							iv.setLayoutParams(params);
							// Decoded with the sample size from onCreate; the file name is
							// relative to the images directory.
							iv.setImageBitmap(BitmapFactory.decodeFile(RDOUtils.getImagesDirectory() + ContentStr, opt));
							iv.setContentDescription(ContentStr);
						}
					} else {
						// Cells without an entry get the placeholder drawable and an empty
						// description.
						iv.setImageBitmap(null);
						params = iv.getLayoutParams();
						params.width = (width - 30) / 3;
						iv.setLayoutParams(params);
						iv.setImageResource(R.drawable.pvide);
						iv.setContentDescription("");
					}
				}
			}
	  }
}
