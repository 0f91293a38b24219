/*
 * Edits two yes/no display preferences, notification bar visibility and gallery mode, shown as
 * pairs of radio buttons kept mutually exclusive by the click handlers. onCreate loads the saved
 * preferences through FileUtil and checks, in each pair, the button that matches the stored value.
 * onNextClick asks for confirmation, stores each choice as "1" or "0" in FileUtil and writes both
 * values to the preferences file, then closes. Back closes without saving.
 */
package com.fenmenia;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.FileUtil;

public class ParamsAffichageActivity extends BaseClientActivity
{

 private TextView lblBack;
 private TextView lblNext;
 /**
  * The radio buttons are static, so the click handlers always act on the buttons of the instance
  * that last ran onCreate.
  */
 private static RadioButton cbBarreNotifYes;
 private static RadioButton cbBarreNotifNo;
 private static RadioButton cbGalerieRandom;
 private static RadioButton cbGalerieNo;

 @Override
 protected void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_param_affichage);

  Title = (TextView) findViewById(R.id.txtTitle);
  Title.setText(getString("ParamsActivity.MenuListItem3", "Paramètres affichage"));


  cbBarreNotifYes = (RadioButton) findViewById(R.id.cbBarreNotifYes);
  cbBarreNotifNo  = (RadioButton) findViewById(R.id.cbBarreNotifNo);

  cbGalerieRandom = (RadioButton) findViewById(R.id.cbGalerieRandom);
  cbGalerieNo     = (RadioButton) findViewById(R.id.cbGalerieNo);

  TextView txtNotif = (TextView) findViewById(R.id.txtBarreNotif);
  txtNotif.setText(getString("ParamsAffichageActivity.NotificationBar", "Barre de notification visible"));
          cbBarreNotifYes.setText(getString("ParamsAffichageActivity.Yes", "Oui"));
          cbBarreNotifNo.setText(getString("ParamsAffichageActivity.No", "Non"));


  // Preferences are loaded before the getters below are read, so the buttons reflect the saved
  // state.
  FileUtil.ReadFenmeniaUserPreferences(this);

  // Only "1", in any case, checks the Yes or Random button; any other stored value checks the No
  // button of that pair.
  if (FileUtil.getFenmeniaParamsAffichageBarreNotif().equalsIgnoreCase("1"))
  {cbBarreNotifYes.setChecked(true); cbBarreNotifNo.setChecked(false);} else {cbBarreNotifYes.setChecked(false); cbBarreNotifNo.setChecked(true);}
  if (FileUtil.getFenmeniaParamsAffichageGalerie().equalsIgnoreCase("1"))
  {cbGalerieRandom.setChecked(true); cbGalerieNo.setChecked(false);} else {cbGalerieRandom.setChecked(false); cbGalerieNo.setChecked(true);}


  lblBack = (TextView) findViewById(R.id.lblBack);
  lblNext = (TextView) findViewById(R.id.lblNext);

  lblBack.setText(getString("AccountCreateActivity.BtCancel", "Annuler"));
  lblNext.setText(getString("AccountCreateActivity.BtOk", "Valider"));
 }

/**
 * Each handler sets the partner button to the opposite of the clicked one, keeping exactly one
 * button of each pair checked.
 */
public void cbBarreNotifYesClick(View view)
{
  cbBarreNotifNo.setChecked(!cbBarreNotifYes.isChecked());
}
public void cbBarreNotifNoClick(View view)
{
  cbBarreNotifYes.setChecked(!cbBarreNotifNo.isChecked());
}
public void cbGalerieRandomClick(View view)
{
  cbGalerieNo.setChecked(!cbGalerieRandom.isChecked());
}
public void cbGalerieNoClick(View view)
{
  cbGalerieRandom.setChecked(!cbGalerieNo.isChecked());
}
@Override
public void onBackClick(View view){finish(); }


    public void onNextClick(View view)
    {

      // Nothing is saved or changed unless the user confirms (positive button).
      if (DialogUtil.msgDialog(this,  getString("ParamsAffichageActivity.ConfirmationTitle", "Confirmation"), getString("ParamsAffichageActivity.ConfirmationMsg", "Voulez vous valider ces modifications  ?"), true  , true  , false, -1) == DialogInterface.BUTTON_POSITIVE)
      {

        String valeur;

        // Each choice is kept in FileUtil's in-memory setting and is also written to the
        // preferences file followed by a newline.
        if (cbBarreNotifYes.isChecked()) {valeur = "1";} else {valeur="0";}
        FileUtil.setFenmeniaParamsAffichageBarreNotif(valeur);
        FileUtil.WriteString(getBaseContext(), FileUtil.PreferencesFileName(),valeur + '\n', true, false);

        if (cbGalerieRandom.isChecked()) {valeur = "1";} else {valeur="0";}
        FileUtil.setFenmeniaParamsAffichageGalerie(valeur);
        // The gallery value is written after the notification value; the two WriteString calls
        // differ only in their fourth argument.
        FileUtil.WriteString(getBaseContext(), FileUtil.PreferencesFileName(),valeur + '\n', false, false);

        finish();
      }

    }

 }
