/*
 * A test screen that loads a GIF resource into an AnimatedGifView and plays it at once. The
 * validation button toggles playback and its label, and cancel closes the screen.
 */
package com.fenmenia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmenia.components.AnimatedGifView;

public class AnimatedGIFActivity extends BaseClientActivity {
	AnimatedGifView animatedGifView;
	TextView btValidation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_empty_layout);

		Title=(TextView)findViewById(R.id.txtTitle);
		Title.setText("test Gif Animé");

		animatedGifView = (AnimatedGifView)findViewById(R.id.AnimatedGifView);
		animatedGifView.load(R.drawable.telephone_mobile);
		animatedGifView.start();

		btValidation=(TextView)findViewById(R.id.lblValidation);
		btValidation.setText("Arrêter l'animation");
	}

	public void onCancelClick(View view){
		finish();
	}

	public void onValidationClick(View view){
		// The view's started state picks the action, and the label always names the next action:
		// "Arrêter" while it plays, "Lancer" while it is stopped.
		if (animatedGifView.isStarted()){
			animatedGifView.stop();
			btValidation.setText("Lancer l'animation");
		}else{
			animatedGifView.start();
			btValidation.setText("Arrêter l'animation");
		}
	}
}
