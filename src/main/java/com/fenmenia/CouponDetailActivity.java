/*
 * Shows one coupon passed in by the launching activity and lets the user reserve it or use it
 * through a web service. onCreate fills the views from the parcelable coupon and hides a button
 * according to the int "mode" extra. A button click calls updateCoupon, which shows a progress
 * dialog and runs doUpdateCoupon on a new thread. That method posts one message to mHandler, which
 * runs on the main thread and either shows the bar code, closes the screen or toasts an error.
 * closeMsg must be set before a request starts because closeActivity toasts it.
 */
package com.fenmenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.components.barCodeView;
import com.fenmenia.util.BitmapUtil;
import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.RDOWSUtils;

import org.json.JSONObject;

public class CouponDetailActivity extends BaseClientActivity {
    private barCodeView barCodeView;
    /**
     * Coupon read from the "data" extra in onCreate; its getters feed every label, the bar code
     * and the ids sent by both requests.
     */
    CouponsListActivity.FenmeniaDEALSItem data;
    /**
     * Message codes for mHandler: on success doUpdateCoupon sends MSG_RESERVE or MSG_USE according
     * to the request mode, and otherwise MSG_ERROR carrying the text to toast.
     */
    public static final int MSG_ERROR = 20;
    public static final int MSG_USE = 10;
    public static final int MSG_RESERVE = 15;
    public Context context;
    public static final int MODE_ERROR = -1;
    /**
     * These mode strings are placed in the request URL, and doUpdateCoupon compares the mode with
     * MODE_RESERVE to pick the success message code.
     */
    public static final String MODE_RESERVE = "1";
    public static final String MODE_USE = "2";
    private int mode;
    private ProgressDialog mProgressDialog;
    /**
     * Text toasted by closeActivity; each click handler sets it before its request starts.
     */
    private String closeMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        Title = (TextView) findViewById(R.id.txtTitle);
        context = this;

        ((TextView) findViewById(R.id.lblLater)).setText(getString("activity_coupon_detail.BtBook", "Réserver"));
        ((TextView) findViewById(R.id.lblNow)).setText(getString("activity_coupon_detail.BtUse", "Utiliser"));

        Intent i = getIntent();
        data = i.getParcelableExtra("data");
        // A missing "mode" extra gives MODE_ERROR (-1), which the switch below handles by hiding
        // the validation label.
        mode = i.getIntExtra("mode", MODE_ERROR);

        // A provider logo name needs more than one non-blank character to be used; a blank or
        // one-character name falls back to "BTN/<logoId>.png".
        if (data.getProvLogo().trim().length() > 1) {
            ((ImageView) findViewById(R.id.provLogo)).setImageBitmap(getBitmap("Prov/", data.getProvLogo()));
        } else {
            ((ImageView) findViewById(R.id.provLogo)).setImageBitmap(getBitmap("BTN/", data.getLogoId() + ".png"));
        }
        ((TextView) findViewById(R.id.lblProvider)).setText(data.getProvider());
        ((TextView) findViewById(R.id.lblProvaddr)).setText(data.getProvAddr() + "\n" + data.getProvZip() + " " + data.getProvCity());
        ((TextView) findViewById(R.id.lblProvCity)).setText(getString("CouponDetailActivity.Tel", "Tél.: ") + data.getProvTel());
        ((TextView) findViewById(R.id.lblName)).setText(data.getShortDescription());
        ((TextView) findViewById(R.id.lblDate)).setText(getString("CouponDetailActivity.ExpiryDate", "Expire le ") + data.getExpiry());
        ((TextView) findViewById(R.id.lblDesc)).setText(data.getDescription());

        ((ImageView) findViewById(R.id.artLogo)).setImageBitmap(getBitmap("Visuels/", data.getLogo()));

        barCodeView = (barCodeView) findViewById(R.id.barcodeA);
        barCodeView.setBarCode(data.getEAN());

        // MODE_DISP keeps only the reserve button and MODE_COUPONS_CLIENT keeps only the use
        // button; MODE_ERROR hides the validation label, and any other value changes nothing.
        switch (mode) {
            case CouponsListActivity.MODE_DISP:
                ((TextView) findViewById(R.id.lblNow)).setVisibility(View.GONE);
                Title.setText(getString("CouponDetailActivity.TitleBooking","Réserver ce coupon"));

                break;
            case CouponsListActivity.MODE_COUPONS_CLIENT:
                ((TextView) findViewById(R.id.lblLater)).setVisibility(View.GONE);
                Title.setText(getString("CouponDetailActivity.TitleUsing","Utiliser ce coupon"));
                break;
            case CouponDetailActivity.MODE_ERROR:
                ((TextView) findViewById(R.id.lblValidation)).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public Bitmap getBitmap(String prefPath, String fileName) {
        // Passes this activity's base context, resources and progress dialog field to BitmapUtil,
        // with prefPath as the folder prefix for the file name.
        return BitmapUtil.getBitmap(getBaseContext(), mProgressDialog, getResources(), prefPath, fileName);
    }

    public void onUseLaterClick(View v) {
        closeMsg = getString("CouponDetailActivity.BookingValidationMsg", "Le coupon est réservé.");
        // Reserving sends the coupon id, while using (onUseNowClick) sends the transaction id.
        updateCoupon(MODE_RESERVE, data.getId());
    }


    public void onUseNowClick(View v) {
        // The same button serves twice: while the bar code view is GONE it asks for confirmation
        // and sends the use request; once MSG_USE has made the bar code visible and relabelled the
        // button "Fermer", a click closes the screen with the use message.
        if (barCodeView.getVisibility() == View.GONE) {

            int dlgResult = DialogUtil.msgDialog(
                    context,
                    getString("CouponDetailActivity.ConfirmationTitle", "Confirmation..."),
                    getString("CouponDetailActivity.UsingConfirmationMsgL1","Utiliser ce coupon ?")+"\n"+getString("CouponDetailActivity.UsingConfirmationMsgL2","Attention, il ne sera plus disponible après utilisation..."),
                    true, true, false, -1);

            // The use request is sent only when the dialog returns BUTTON_POSITIVE. Any other result leaves the
            // coupon untouched.
            if (dlgResult == DialogInterface.BUTTON_POSITIVE) {
                closeMsg = getString("CouponDetailActivity.UsingValidationMsg", "Le coupon a été utilisé.");
                updateCoupon(MODE_USE, data.getTRN_Id());
            }
        } else {
            closeActivity();
        }
    }

    private void showBarCode() {
        // Reached from mHandler on the main thread after a successful use request.
        barCodeView.setVisibility(View.VISIBLE);
        barCodeView.requestFocus();

        ((TextView) findViewById(R.id.lblNow)).setText(getString("CouponDetailActivity.BtClose", "Fermer"));

        final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollView1));
        // The immediate scroll may run before the newly visible bar code has been laid out, so a
        // second full scroll is queued on the view to run after the current UI work.
        scrollview.scrollTo(0, scrollview.getBottom());

        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void updateCoupon(final String _mode, final String _id) {

        // The dialog is indeterminate and stays up until the worker thread dismisses it, after
        // doUpdateCoupon has queued its result message.
        mProgressDialog = ProgressDialog.show(this, getString("CouponDetailActivity.UpdateCouponTitle","Transaction en cours"), getString("CouponDetailActivity.UpdateCouponMsg","Transfert des informations..."), true);

        // The web call runs off the main thread; its result reaches the UI only through mHandler.
        new Thread() {
            public void run() {
                doUpdateCoupon(_mode, _id);
                mProgressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Static fields, so the values from the last successful response are shared by all instances
     * and overwritten by each successful update.
     */
    private static class APIResult {
        public static String id;
        public static String serial;
        public static String code;
        public static String expDate;
        public static String data1;
        public static String data2;
    }

    public void doUpdateCoupon(final String _mode, String _id) {
        String MsgData = null;
        Message messageMentor = null;

        //URL web service
        try {
            // For example, mode "2" with id "123" appends "/2/123" to the URL returned for
            // UpdateCoupon.
            String NamespaceURL = RDOWSUtils.WSGetUrlWithID("UpdateCoupon") + "/" + _mode + "/" + _id;

            String result = RDOWSUtils.WSCall(NamespaceURL);
            JSONObject json = new JSONObject(result);
            // Only the first object of the "result" array is read; optString gives an empty string
            // for a missing "Ok", so that case takes the error branch.
            if (json.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
                MsgData = json.getJSONArray("result").getJSONObject(0).optString("ResultMsg");

                APIResult.id = json.getJSONArray("result").getJSONObject(0).optString("Id");
                APIResult.serial = json.getJSONArray("result").getJSONObject(0).optString("Serial");
                APIResult.code = json.getJSONArray("result").getJSONObject(0).optString("Code");
                APIResult.expDate = json.getJSONArray("result").getJSONObject(0).optString("ExpDate");
                APIResult.data1 = json.getJSONArray("result").getJSONObject(0).optString("Data1");
                APIResult.data2 = json.getJSONArray("result").getJSONObject(0).optString("Data2");


                // Any mode other than "1" (case ignored) is reported as MSG_USE.
                if (_mode.equalsIgnoreCase(MODE_RESERVE)) {
                    messageMentor = mHandler.obtainMessage(MSG_RESERVE, MsgData);
                } else {
                    messageMentor = mHandler.obtainMessage(MSG_USE, MsgData);
                }
            } else {
                MsgData = json.getJSONArray("result").getJSONObject(0).optString("ResultError");
                messageMentor = mHandler.obtainMessage(MSG_ERROR, MsgData);
            }
        } catch (Exception e) {
            // Network, JSON parsing or a missing "result" array all end here as MSG_ERROR;
            // String.valueOf turns a null exception message into the text "null".
            MsgData = String.valueOf(e.getMessage());
            messageMentor = mHandler.obtainMessage(MSG_ERROR, MsgData);
        }
        // Every path assigns messageMentor, so each call sends one message.
        mHandler.sendMessage(messageMentor);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so handleMessage runs
     * on that thread's looper and may touch views.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USE:
                    showBarCode();
                    break;
                case MSG_RESERVE:
                    closeActivity();
                    break;
                case MSG_ERROR:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void closeActivity() {
        Toast.makeText(CouponDetailActivity.this, closeMsg, Toast.LENGTH_SHORT).show();
        // The launching intent, with its "data" and "mode" extras, is returned as the result with
        // an empty "Result" extra added.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("Result", "");
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
