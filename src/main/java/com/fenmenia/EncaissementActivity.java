/*
 * Lets the user withdraw part of a balance to a bank account entered as seven IBAN segments.
 * onCreate reads the balance from the "solde" extra and fills the amount spinner.
 * onValidationClick checks the input with validate, then encaissement shows a progress dialog and
 * runs doEncaissement on a new thread. doEncaissement calls the AddReglement web service and posts
 * one message to a MyHandler, which on success shows the confirmation text and finishes, or else
 * toasts the error. The static context field is set in onCreate and read by the handler and the
 * confirmation dialog.
 */
package com.fenmenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.util.ConfigurationUtil;
import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EncaissementActivity extends BaseClientActivity {
    private EditText iban1;
    private EditText iban2;
    private EditText iban3;
    private EditText iban4;
    private EditText iban5;
    private EditText iban6;
    private EditText iban7;
    /**
     * Static, so the spinner set by the latest onCreate is shared by every instance; validate,
     * onValidationClick and confirmationMsg all read its selected item.
     */
    private static Spinner spAmount;
    private int spAmountPosition;
    /**
     * Balance from the "solde" extra, 0 when absent; it bounds both the spinner entries and the
     * amount check in validate.
     */
    private int solde;

    public static final int MSG_INFO = 10;
    public static final int MSG_ERROR = 20;
    private ProgressDialog mProgressDialog;

    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static, holding the latest created instance; MyHandler's toast and confirmationMsg's dialog
     * use it.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encaissement);

        Title = (TextView) findViewById(R.id.txtTitle);
        Title.setText(getString("EncaissementActivity.Title", "Encaisser"));

        ((TextView) findViewById(R.id.lblIBAN)).setText(getString("activity_encaissement.IBANTitle", "IBAN"));
        ((EditText) findViewById(R.id.edIban1)).setText(getString("activity_encaissement.IBANField1", "FR76"));
        ((TextView) findViewById(R.id.lblAmount)).setText(getString("activity_encaissement.AmountTitle", "Montant"));
        ((TextView) findViewById(R.id.lblCancel)).setText(getString("activity_encaissement.BtCancel", "Annuler"));
        ((TextView) findViewById(R.id.lblValidation)).setText(getString("activity_encaissement.BtConfirmation", "Valider"));

        context = this;

        iban1 = (EditText) findViewById(R.id.edIban1);
        iban2 = (EditText) findViewById(R.id.edIban2);
        iban3 = (EditText) findViewById(R.id.edIban3);
        iban4 = (EditText) findViewById(R.id.edIban4);
        iban5 = (EditText) findViewById(R.id.edIban5);
        iban6 = (EditText) findViewById(R.id.edIban6);
        iban7 = (EditText) findViewById(R.id.edIban7);

        solde = getIntent().getIntExtra("solde", 0);

        spAmountPosition = 0;
        spAmount = (Spinner) findViewById(R.id.edAmount);
        spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                spAmountPosition = spAmount.getSelectedItemPosition();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        spAmount.setAdapter(adapter);

        // The balance is rounded down to a multiple of 10, and the spinner lists 10 up to that
        // value in steps of 10, the highest selected. For example, 57 gives 10, 20, 30, 40, 50.
        // A balance under 10 gives no entries.
        int nbSteps = solde / 10;
        int maxVal = nbSteps * 10;
        for (int j = 10; j <= maxVal; j += 10) {
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.add(String.valueOf(j));
            if (j == maxVal) {
                // Index of the last entry: for 50, 50 / 10 - 1 = 4, the fifth item.
                spAmount.setSelection(j / 10 - 1);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_encaissement, menu);
        return true;
    }

    public void onCancelClick(View v) {
        finish();
    }

    /**
     * Returns an empty string when the input is acceptable, otherwise the message to show.
     */
    private String validate() {
        String MsgErreur = "";
        String IBAN = "";
        try {
            // The IBAN is checked as the plain concatenation of the seven fields, with no
            // separators.
            IBAN = iban1.getText().toString()
                    + iban2.getText().toString()
                    + iban3.getText().toString()
                    + iban4.getText().toString()
                    + iban5.getText().toString()
                    + iban6.getText().toString()
                    + iban7.getText().toString();
            if (RDOUtils.checkIban(IBAN)) {
                // The selected entry is parsed as an integer and must not exceed the balance; with
                // no entry, getSelectedItem returns null and the resulting exception is caught
                // below.
                if ((Integer.parseInt(spAmount.getSelectedItem().toString())) > solde) {
                    MsgErreur = getString("EncaissementActivity.ErrorAmount", "Montant non autorisé !");
                }
            } else {
                MsgErreur = getString("EncaissementActivity.ErrorIBAN", "IBAN incorrect !");
            }
        } catch (Exception ex) {
            // Any exception becomes the returned message, so the input is rejected instead of the
            // click failing.
            MsgErreur = String.valueOf(ex.getMessage());
        }
        return MsgErreur;
    }

    public void onValidationClick(View v) {
        String errorMsg = validate();
        // The amount is sent negative with two zeros appended: a selected 50 gives "-5000".
        String amount = "-" + spAmount.getSelectedItem() + "00";
        // Unlike the IBAN checked by validate, the segments are sent joined by semicolons, so
        // seven fields give six ';' separators.
        final String rib =
                iban1.getText().toString() + ";"
                        + iban2.getText().toString() + ";"
                        + iban3.getText().toString() + ";"
                        + iban4.getText().toString() + ";"
                        + iban5.getText().toString() + ";"
                        + iban6.getText().toString() + ";"
                        + iban7.getText().toString();

        // Only an empty error string sends the request; otherwise the device vibrates and the
        // error is toasted.
        if (errorMsg.equalsIgnoreCase("")) {
            encaissement(amount, rib);
        } else {
            RDOUtils.vibration(EncaissementActivity.this);
            Toast.makeText(EncaissementActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void encaissement(final String amount, final String rib) {

        // Indeterminate dialog kept up until the worker thread has run doEncaissement and
        // dismisses it.
        mProgressDialog = ProgressDialog.show(EncaissementActivity.this, getString("EncaissementActivity.APIRequestTitle","Transaction en cours"), getString("EncaissementActivity.APIRequestMsg","Encaissement en cours..."), true);

        new Thread() {
            public void run() {
                doEncaissement(amount, rib);
                mProgressDialog.dismiss();
            }
        }.start();
    }

    public void doEncaissement(final String amount, final String rib) {
        String MsgData = null;
        Message messageMentor = null;

        try {
            // The path is the AddReglement URL, the fixed segment "22003", the signed amount and
            // the semicolon-joined segments, e.g. ".../22003/-5000/" followed by the segments.
            String NamespaceURL = RDOWSUtils.WSGetUrlWithID("AddReglement") + "/" + "22003" + "/" + amount + "/" + rib;

            String result = RDOWSUtils.WSCall(NamespaceURL);
            JSONObject json = new JSONObject(result);
            // Only the first object of "result" is read; an "Ok" other than "1" (case ignored),
            // including a missing one that optString returns as empty, is treated as an error.
            if (json.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
                MsgData = json.getJSONArray("result").getJSONObject(0).optString("ResultMsg");
                messageMentor = mHandler.obtainMessage(MSG_INFO, MsgData);
            } else {
                MsgData = json.getJSONArray("result").getJSONObject(0).optString("ResultError");
                messageMentor = mHandler.obtainMessage(MSG_ERROR, MsgData);
            }
        } catch (Exception e) {
            // Network, JSON or structure failures are reported as MSG_ERROR with the exception
            // message, or "null" when it has none.
            MsgData = String.valueOf(e.getMessage());
            messageMentor = mHandler.obtainMessage(MSG_ERROR, MsgData);
        }
        mHandler.sendMessage(messageMentor);
    }

    /**
     * Runs on the main thread from MyHandler, just before the activity finishes.
     */
    private void confirmationMsg() {
        String txtMsg = fenmeniaApplication.getAppInvitationMsg(ConfigurationUtil.fenmeniaMsgType.bmtEncaissement);
        // The "@MONTANT" placeholder in the configured message becomes the amount with ",00" and
        // the currency text, e.g. "50,00 €" with the fallback currency text.
        txtMsg = txtMsg.replace("@MONTANT", spAmount.getSelectedItem().toString() + ",00" + getString("MainMenuActivity.DeviseMsg", " €"));
        DialogUtil.msgDialog(
                EncaissementActivity.context,
                getString("EncaissementActivity.ConfirmationTitle","Information"),
                txtMsg,
                false, false, true, -1);
    }

    /**
     * Static nested class holding only a weak reference, so a queued message does not keep a
     * destroyed activity reachable; once the activity has been collected, a message is dropped
     * without action.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<EncaissementActivity> mActivity;

        public MyHandler(EncaissementActivity activity) {
            mActivity = new WeakReference<EncaissementActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EncaissementActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_INFO:
                        activity.confirmationMsg();
                        activity.finish();
                        break;
                    case MSG_ERROR:
                        Toast.makeText(EncaissementActivity.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
