/*
 * Shows a survey question with up to six answers taken from intent extras and records the chosen
 * answer in a local file. Init reads the extras msgtype, title, list and msgid, hides all six
 * radio buttons and reveals one per answer, in order. onButtonClick writes a line made of the
 * message id and the answer number, then raises a static flag on ScreenOnReceiver. onackClick
 * closes the screen.
 */
package com.fenmenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmenia.service.ScreenOnReceiver;
import com.fenmenia.util.RDOUtils;

public class SondageActivity extends Activity {
	

	private String MsgId;
	/**
	 * Six fixed slots, so any answer beyond the sixth in the list is never shown.
	 */
	private RadioButton rb1,rb2,rb3,rb4,rb5,rb6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sondage);
		Init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void Init() {
		String ATitle = this.getIntent().getStringExtra("msgtype");
		String AQuestion = this.getIntent().getStringExtra("title");
		String AReponses = this.getIntent().getStringExtra("list");
		// MsgId belongs to this screen, so each answer is written under the id of its own survey.
		MsgId=this.getIntent().getStringExtra("msgid");		
		

		TextView Title=(TextView)findViewById(R.id.txtTitle);
		Title.setText(ATitle);
		
		TextView Titre=(TextView)findViewById(R.id.textView1);
		Titre.setText(AQuestion);
		rb1=(RadioButton)findViewById(R.id.radioButton1);
		rb2=(RadioButton)findViewById(R.id.radioButton2);
		rb3=(RadioButton)findViewById(R.id.radioButton3);
		rb4=(RadioButton)findViewById(R.id.radioButton4);
		rb5=(RadioButton)findViewById(R.id.radioButton5);
		rb6=(RadioButton)findViewById(R.id.radioButton6);
		// Answers are separated by semicolons, so "Yes;No;Maybe" shows the first three buttons. An
		// empty list still splits into one element, which leaves one blank button visible.
		String AReponse[] = AReponses.split(";");
		// Everything is hidden first, so that each later check only has to reveal its own button.
		rb1.setVisibility(View.GONE);
		rb2.setVisibility(View.GONE);	
		rb3.setVisibility(View.GONE);
		rb4.setVisibility(View.GONE);	
		rb5.setVisibility(View.GONE);
		rb6.setVisibility(View.GONE);		
		if (AReponse.length>0)
		{
			rb1.setText(AReponse[0]);
			rb1.setVisibility(View.VISIBLE);	
		}
		if (AReponse.length>1)
		{
			rb2.setText(AReponse[1]);	
			rb2.setVisibility(View.VISIBLE);
		}		
		if (AReponse.length>2)
		{
			rb3.setText(AReponse[2]);	
			rb3.setVisibility(View.VISIBLE);
		}		
		if (AReponse.length>3)
		{
			rb4.setText(AReponse[3]);	
			rb4.setVisibility(View.VISIBLE);
		}		
		if (AReponse.length>4)
		{
			rb5.setText(AReponse[4]);	
			rb5.setVisibility(View.VISIBLE);
		}		
		if (AReponse.length>5)
		{
			rb6.setText(AReponse[5]);	
			rb6.setVisibility(View.VISIBLE);
		}		

	}
	
	public void onButtonClick(View view)
	{
		String Log = "";
		
		// The checks run in order and a later checked button overwrites an earlier one. With
		// nothing checked the answer stays empty, giving a line such as "42;".
		if(rb1.isChecked()) {Log = "1";}
		if(rb2.isChecked()) {Log = "2";}
		if(rb3.isChecked()) {Log = "3";}
		if(rb4.isChecked()) {Log = "4";}
		if(rb5.isChecked()) {Log = "5";}
		if(rb6.isChecked()) {Log = "6";}
		
		// The line has the form msgid;answer, for example "42;3" when the third button is checked.
		Log=MsgId+";"+Log;
		RDOUtils.WriteToFile(RDOUtils.getDataDirectory()+"sondlog.txt", Log);		
		// Sets the flag after every answer. This method does not close the screen; onackClick
		// does.
		ScreenOnReceiver.NeedPubUpdate=true;	
		
	}	
	
	public void onackClick(View view){
		this.finish();
	}

}
