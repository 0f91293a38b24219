/*
 * Shows modal dialogs that return which button was pressed. Each method builds an AlertDialog
 * whose click listener stores the button in the static result and posts a message to a Handler.
 * The method then runs Looper.loop(); the Handler quits the main looper, and this ends the nested
 * loop, which lets the method return result. inputDialog also stores the typed text in
 * inputValueStr, which getInputValue reads afterwards. Because this state is static, it is
 * overwritten by each dialog.
 */
package com.fenmenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenia.FenmeniaApplication;

/**
 * The dialogs here block the caller until a button is pressed. They run a nested Looper.loop() on
 * the main looper, so they must be called from the UI thread. Cancelling a dialog (back key, touch
 * outside) counts as pressing its negative button.
 */
public class DialogUtil {
	public static final int msgDialogRequestCode = 998;
	public static final int inputDialogRequestCode = 999;
	public static final int inputDialogRequest2Values = 997;
	public static final int msgBarCodeDialogRequestCode = 996;

	/**
	 * Set to the main looper just before each nested loop starts; clicks are delivered only by
	 * that loop, so it is set before any handler reads it.
	 */
	static Looper Loop;
	/**
	 * Holds a DialogInterface.BUTTON_* constant from the last click or cancel.
	 */
	static int result = 0;
	/**
	 * Text from the last inputDialog; it is cleared when a dialog opens and also when the negative
	 * button or a cancel ends it.
	 */
	static String inputValueStr = "";

	public enum dialogType{dtText,dtPwd,dtNumeric,dtPhone};

	/** Cancelling the dialog (back key, touch outside) counts as pressing its negative button. */
	private static void cancelAsNegative(AlertDialog.Builder builder, final DialogInterface.OnClickListener listener) {
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) { listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE); }
		});
	}

	public static int simpleMsgDialog(Context mContext, String title, String msg, int iconID) {
		// Created on the calling thread, so its message is handled inside the nested loop below.
		// The main looper does not allow quitting, so quit() throws a RuntimeException there; that
		// exception unwinds Looper.loop(), and the catch takes it.
		Handler handler = new Handler()
        {
        	@Override
        	public void handleMessage(Message mesg) {
        		Loop.quit(); // Rejoindre l'action principale                         
        	}        		
        };
        
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	  		  @Override
	  		  public void onClick(DialogInterface dialog, int which) {
	  			  result = which;
	  			  handler.sendMessage(handler.obtainMessage());
	  		  }
	  	  }
	  	;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg)
	  	.setPositiveButton("Ok", dialogClickListener);

		// A negative iconID means no icon.
		if (iconID > -1) builder.setIcon(iconID);
		builder.setTitle(title);
		// This dialog has no negative button, but a cancel still returns BUTTON_NEGATIVE through
		// the same listener.
		cancelAsNegative(builder, dialogClickListener);
		builder.show();

		Loop = Looper.getMainLooper(); // Tâche principale du UI thread
        try {
        	Looper.loop();
        } catch(RuntimeException e) {
        }

        return result;

	}
	
	/**
	 * Returns BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. If all three flags are false,
	 * the only way to end the wait is a cancel, which returns BUTTON_NEGATIVE.
	 */
	public static int msgDialog(Context mContext, String title, String msg, boolean btOk, boolean btCancel, boolean btNeutral, int iconID) {
		Handler handler = new Handler()
        {
        	@Override
        	public void handleMessage(Message mesg) {
        		Loop.quit(); // Rejoindre l'action principale                         
        	}        		
        };
        
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	  		  @Override
	  		  public void onClick(DialogInterface dialog, int which) {
	  			  result = which;
	  			  handler.sendMessage(handler.obtainMessage());
	  		  }
	  	  }
	  	;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg);
		
		// mContext must be an Activity whose Application is FenmeniaApplication, or these casts
		// throw. The positive button uses the "BtYes" label and the neutral button uses "BtOk".
		if (btOk) builder.setPositiveButton(((FenmeniaApplication)((Activity) mContext).getApplication()).paramsList.getTranslatedString("DialogUtil.BtYes"), dialogClickListener);
		if (btCancel) builder.setNegativeButton(((FenmeniaApplication)((Activity) mContext).getApplication()).paramsList.getTranslatedString("DialogUtil.BtNo"), dialogClickListener);
		if (btNeutral) builder.setNeutralButton(((FenmeniaApplication)((Activity) mContext).getApplication()).paramsList.getTranslatedString("DialogUtil.BtOk"), dialogClickListener);

		if (iconID > -1) builder.setIcon(iconID);
		builder.setTitle(title);
		cancelAsNegative(builder, dialogClickListener);
		builder.show();

		Loop = Looper.getMainLooper(); // Tâche principale du UI thread
        try {
        	Looper.loop();
        } catch(RuntimeException e) {
        }

        return result;
	}

	/**
	 * Only meaningful after inputDialog returns; it holds "" after a negative or cancel.
	 */
	public static String getInputValue() {
		return inputValueStr;
	}

	/**
	 * The input type of the field follows _dialogType. The positive and neutral buttons both keep
	 * the typed text, and the return value tells them apart.
	 */
	public static int inputDialog(final Context mContext, dialogType _dialogType, String title, String msg, boolean btOk, boolean btCancel, boolean btNeutral, int iconID) {
	  	final EditText inputValue = new EditText(mContext);
	  	switch (_dialogType) {
	  	case dtText:
	  		inputValue.setInputType(InputType.TYPE_CLASS_TEXT);
	  		break;
	  	case dtPwd:
	  		inputValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	  		break;
	  	case dtNumeric:
	  		inputValue.setInputType(InputType.TYPE_CLASS_NUMBER);
	  		break;
	  	case dtPhone:
	  		inputValue.setInputType(InputType.TYPE_CLASS_PHONE);
	  		break;
	  	default:
	  		inputValue.setInputType(InputType.TYPE_CLASS_TEXT);
	  		break;
	  	}

	  	// Reset here so that a value from an earlier dialog never leaks into this one.
	  	inputValueStr = "";

        Handler handler = new Handler()
        {
        	@Override
        	public void handleMessage(Message mesg) {
        		Loop.quit(); // Rejoindre l'action principale                         
        	}        		
        };

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	  		  @Override
	  		  public void onClick(DialogInterface dialog, int which) {
	  			  switch (which) {
	  			  case DialogInterface.BUTTON_POSITIVE:
	  				  inputValueStr = inputValue.getText().toString();
	  				  result = DialogInterface.BUTTON_POSITIVE;
	  				  break;
	  			  case DialogInterface.BUTTON_NEGATIVE:
	  				  inputValueStr = "";
	  				  result = DialogInterface.BUTTON_NEGATIVE;
	  				  break;
	  			  case DialogInterface.BUTTON_NEUTRAL:
	  				  inputValueStr = inputValue.getText().toString();
	  				  result = DialogInterface.BUTTON_NEUTRAL;
	  				  break;
	  			  }
	  			  handler.sendMessage(handler.obtainMessage());
	  		  }
	  	  }
	  	;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg);

		if (btOk) builder.setPositiveButton(((FenmeniaApplication)((Activity) mContext).getApplication()).paramsList.getTranslatedString("DialogUtil.BtYes"), dialogClickListener);
		if (btCancel) builder.setNegativeButton(((FenmeniaApplication)((Activity) mContext).getApplication()).paramsList.getTranslatedString("DialogUtil.BtNo"), dialogClickListener);
		if (btNeutral) builder.setNeutralButton(((FenmeniaApplication)((Activity) mContext).getApplication()).paramsList.getTranslatedString("DialogUtil.BtOk"), dialogClickListener);
		
		if (iconID > -1) builder.setIcon(iconID);
		builder.setTitle(title);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(10,0,10,0);
	  	
	  	switch (_dialogType) {
	  	// Password dialogs get a translated label above the field; the other types show the field
	  	// alone.
	  	case dtPwd:
	  		TextView lbl = new TextView(mContext);
	  		lbl.setText(((FenmeniaApplication)((Activity) mContext).getApplication()).paramsList.getTranslatedString("DialogUtil.Password"));
	  		layout.addView(lbl);
	  		break;
	  	}

	  	layout.addView(inputValue);
		builder.setView(layout);
		
		cancelAsNegative(builder, dialogClickListener);
		builder.show();

		Loop = Looper.getMainLooper(); // Tâche principale du UI thread
        try {
        	Looper.loop();
        } catch(RuntimeException e) {
        }

        return result;
	}
	
}
