/*
 * Shows a referral-earnings screen. On creation it starts a background thread that calls the
 * GetSimpleOperationsList web service for the last six months. That thread sorts the returned
 * operations by ReportType and TypeId into running totals and delimiter-joined record strings,
 * then posts the outcome to a Handler on the UI thread. On success the handler builds the menu
 * from those totals and the user profile; on failure it toasts and logs the error text. Taps on
 * the menu read the same fields to open detail lists, the cash-out screen or the terms page, or
 * vibrate when a total is zero.
 */
package com.fenmenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenmenia.util.ConvertUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.RDOLogs;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Title: MesGainsActivity</p>
 * <p>Description : Affichage MesGains</p>
 */
public class MesGainsActivity extends BaseClientActivity {

    /**
     * Log tag passed to RDOLogs.Error when the handler reports a failure.
     */
    private static  String TAG = "MesGainsActivity";

    /**
     * Handler message code for a failed call or a server-side error; msg.obj carries the text to
     * show.
     */
    public static final int MSG_ERROR = 20;
    /**
     * Handler message code for a successful load; it makes the UI thread build the menu from the
     * freshly filled fields.
     */
    public static final int MSG_INFO = 10;

    /**
     * Assigned in onCreate; MyHandler and the refused cash-out branch of DoOnClick use it as the
     * Toast context.
     */
    public static Context context;

    /**
     * Record strings filled by doGetSimpleOperationsList and passed as extras to
     * MyAccountActivityList. mMonthFutureCredit comes from ReportType 16, the mDetail strings from
     * ReportType 1 and the mMonth strings from ReportType 2. The Credit and Debit suffixes mean
     * TypeId 17002 and 17003. Each string holds zero or more 14-field operations, with fields and
     * records both separated by the web-service delimiter, so two records make 28 fields joined by
     * 27 delimiters.
     */
    protected String mMonthFutureCredit = "";
    protected String mDetailCredit = "";
    protected String mDetailDebit = "";
    protected String mMonthCredit = "";
    protected String mMonthDebit = "";

    /**
     * Running sums of the Amount field: futurecredit comes from ReportType 8, credit and debit
     * from ReportType 4. solde is credit minus debit and leaves futurecredit out. All four are
     * reset to 0 at the start of each load, and a tap that finds the relevant one at 0 vibrates
     * instead of navigating.
     */
    protected int futurecredit;
    protected int credit;
    protected int debit;
    protected int solde;

    /**
     * Shown while the worker thread runs and dismissed by that thread once the load ends,
     * whichever message it sent.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Created during activity construction on the main thread, so it is bound to the main looper
     * and handleMessage runs where views may be touched.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference so a pending message does not keep a finished
     * activity alive.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<MesGainsActivity> mActivity;

        public MyHandler(MesGainsActivity activity) {
            mActivity = new WeakReference<MesGainsActivity>(activity);
        }

        @Override
      public void handleMessage(Message msg) {
        // Resolve the weak reference on each message; a null result means the activity has been
        // collected and the message is dropped.
        MesGainsActivity activity = mActivity.get();
        if (activity != null) {
          switch (msg.what) {
              // Reached only after doGetSimpleOperationsList has written every total and record
              // string, because it sends this message last.
              case MSG_INFO:
                  // We can update our UI here
                  activity.BuildMenuList();
            break;
            case MSG_ERROR:
                // msg.obj is either the server's ResultError text or an exception message; both
                // senders in doGetSimpleOperationsList put a String there, which this cast relies
                // on.
                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                RDOLogs.Error(TAG, (String) msg.obj);
            break;
          }
        }
      }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Title.setText(getString("MesGainsActivity.PremiumTitle", "Parrainage"));
        // Assigned before getSimpleOperationsList starts the thread, because an error message
        // toasts with this context.
        context = this;

        // Starts the asynchronous load; the menu is built later by the handler, not here.
        getSimpleOperationsList();

    }

    /**
     * Positions follow the order of the items added in BuildMenuList: 1 friends, 2 invite, 3
     * estimated future gains, 4 realised gains, 5 cash-outs, 7 cash-out action, 9 terms. Positions
     * 0, 6 and 8 have no action here.
     */
    @Override
    public void DoOnClick(int Position) {
        super.DoOnClick(Position);
        Intent intent;

        switch (Position) {
            case 1:
                intent = new Intent(MesGainsActivity.this, FriendsListActivity.class);
                startActivity(intent);
                break;

            case 2:
                intent = new Intent(MesGainsActivity.this, ParrainActivity.class);
                startActivity(intent);
                break;

            case 3: // Gains futurs estimés

                // Future gains open the list in mode "4" with only the ReportType 16 records; no
                // detail string is sent for this mode. A total of 0 or less vibrates instead.
                if (futurecredit>0) {
                    intent = new Intent(MesGainsActivity.this, MyAccountActivityList.class);
                    intent.putExtra("Mode","4");
                    intent.putExtra("mMonthData",mMonthFutureCredit);
                    startActivity(intent);
                }else{
                    RDOUtils.vibration(MesGainsActivity.this);
                }

                break;

            case 4: // Gains réalisés


                // Realised gains use mode "1" and send both the ReportType 2 period records and
                // the ReportType 1 detail records for credits.
                if (credit>0) {
                    intent = new Intent(MesGainsActivity.this, MyAccountActivityList.class);
                    intent.putExtra("Mode","1");
                    intent.putExtra("mMonthData",mMonthCredit);
                    intent.putExtra("mDetailData", mDetailCredit);
                    startActivity(intent);
                }else{
                    RDOUtils.vibration(MesGainsActivity.this);
                }

                break;

            case 5: // Encaissements

                // Cash-outs use mode "2" with the debit counterparts of the same two record
                // strings.
                if (debit>0) {
                    intent = new Intent(MesGainsActivity.this, MyAccountActivityList.class);
                    intent.putExtra("Mode","2");
                    intent.putExtra("mMonthData",mMonthDebit);
                    intent.putExtra("mDetailData",mDetailDebit);
                    startActivity(intent);
                }else{
                    RDOUtils.vibration(MesGainsActivity.this);
                }

                break;

            case 7:  // Encaisser
            // Cash-out needs a balance of at least 10 euros (the totals are in cents). Below that,
            // the user gets a vibration and a toast.
            if (solde >= 1000) {
                intent = new Intent(MesGainsActivity.this, EncaissementActivity.class);
                // The balance is passed in whole euros as an int extra under "solde".
                intent.putExtra("solde", solde / 100);
                // Integer division drops the remainder, so a balance of 1550 sends 15.
                startActivity(intent);
            }else{
                RDOUtils.vibration(MesGainsActivity.this);
                Toast.makeText(context, getString("MesGainsActivity.ErrorAmount","Solde insuffisant !"), Toast.LENGTH_SHORT).show();

            }

            break;

            case 9: // CGP

                // Opens the terms address from the string lookup in whatever app handles
                // ACTION_VIEW.
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString("AccountCreateActivity.CGUUrl","http://www.fenmenia.com/terms.htm")));
                startActivity(viewIntent);
                break;

        }

    }


    @Override
    public void BuildMenu(){

        super.BuildMenu();

    }


    /**
     * Runs on the UI thread from MyHandler after a successful load. It turns the totals and the
     * profile's sponsor, friends and QR code into list entries, then attaches a new adapter.
     */
    public void BuildMenuList() {

        // Header
        String parrain = fenmeniaApplication.fenmeniaProfil.getParrain().trim();

        // Rewrites a sponsor number that carries the country prefix to a leading 0. "33612345678"
        // becomes "0612345678" through the first test. "+33612345678" fails the first test, which
        // sees "+3", and becomes "0612345678" through the second. The length guard keeps both
        // substring calls in range, and after the first rewrite the second test sees "061" and
        // changes nothing.
        if (parrain.length()>4)
        {

            if (parrain.substring(0,2).equalsIgnoreCase("33"))
            {
                parrain = "0"+parrain.substring(2);
            }

            if (parrain.substring(0,3).equalsIgnoreCase("+33"))
            {
                parrain = "0"+parrain.substring(3);
            }



        }

        // The order of these additions fixes the get(7) index below and the positions handled in
        // DoOnClick.
        MenuListItem MenuListItem = new MenuListItem(getString("MesGainsActivity.MyParrain", "Mon parrain"), R.drawable.info, parrain);
        menuListItemList.add(MenuListItem);


        MenuListItem = new MenuListItem(getString("MesGainsActivity.MenuPremiumListItem1", "Mon groupe d'amis"), R.drawable.i_amis, fenmeniaApplication.fenmeniaProfil.getFriends());
        menuListItemList.add(MenuListItem);

        MenuListItem = new MenuListItem(getString("MesGainsActivity.MenuPremiumListItem2", "Parrainer mes Amis"), R.drawable.i_amis_invit, " ");
        menuListItemList.add(MenuListItem);

        // Each amount is formatted by ConvertUtil.IntToStrDecimal and followed by the currency
        // text.
        MenuListItem  = new MenuListItem(getString("MesGainsActivity.MenuPremiumListItem3", "Gains futurs estimés"), R.drawable.i_plus, "" + ConvertUtil.IntToStrDecimal(futurecredit, 1) + getString("MesGainsActivity.DeviseMsg", " €"));
        menuListItemList.add(MenuListItem);

        MenuListItem  = new MenuListItem(getString("MesGainsActivity.MenuPremiumListItem4", "Gains réalisés"), R.drawable.i_plus, "" + ConvertUtil.IntToStrDecimal(credit,1) + getString("MesGainsActivity.DeviseMsg", " €"));
        menuListItemList.add(MenuListItem);

        MenuListItem  = new MenuListItem(getString("MesGainsActivity.MenuPremiumListItem5", "Encaissements"), R.drawable.i_moins, "" + ConvertUtil.IntToStrDecimal(debit,1) + getString("MesGainsActivity.DeviseMsg", " €"));
        menuListItemList.add(MenuListItem);

        MenuListItem  = new MenuListItem(getString("MesGainsActivity.MenuPremiumListItem6", "Solde"), R.drawable.i_egal, "" + ConvertUtil.IntToStrDecimal(solde,1) + getString("MesGainsActivity.DeviseMsg", " €"));
        menuListItemList.add(MenuListItem);

        MenuListItem  = new MenuListItem(getString("MesGainsActivity.MenuPremiumListItem7", "Encaisser"), R.drawable.i_encaissement, "");
        menuListItemList.add(MenuListItem);

        // The QR entry is built from the profile's QR code string with no icon (-1); DoOnClick has
        // no action for its position 8.
        MenuListItem = new MenuListItem(fenmeniaApplication.fenmeniaProfil.getQRCode().trim(),-1, com.fenmenia.util.MenuListItem.CreationType.ctQRCode, true );
        menuListItemList.add(MenuListItem);

        MenuListItem  = new MenuListItem(getString("MesGainsActivity.CGP", "Conditions générales de Parrainage"), R.drawable.wwwbl, R.drawable.flechebl,"");
        // Index 7 is the Encaisser entry. It is enabled with the same 1000 threshold DoOnClick
        // checks, so its state matches whether a tap opens the cash-out screen.
        menuListItemList.add(MenuListItem);

        // Visibilité / Enabled : Raccourci Mon compte
        if (solde <1000 )
        {
            // Désactivé
            menuListItemList.get(7).setEnabled(false);
        }
        else
        {
            menuListItemList.get(7).setEnabled(true);
        }

        // A new adapter is made on each call from menuListItemList and the template_menu_6 layout.
        menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu_6, menuListItemList, screenDensity);
        lv.setAdapter(menuListAdaptater);

    }


    // getSimpleOperationsList
    private void getSimpleOperationsList()
    {

        // The last argument makes the dialog indeterminate; it is shown before the thread starts.
        mProgressDialog = ProgressDialog.show(MesGainsActivity.this, getString("MesGainsActivity.APIRequestTitle","Interrogation en cours"),getString("MesGainsActivity.APIRequestMsg","Liste des opérations..."),true);

        // The network call runs off the main thread, and results reach the UI only through
        // mHandler messages.
        new Thread() {
            public void run() {
                doGetSimpleOperationsList();
                // Dismissed after doGetSimpleOperationsList returns, on success or failure.
                mProgressDialog.dismiss();
            }
        }.start();
    }


    // Liste des encaissements
    public void doGetSimpleOperationsList(){

         // Reset every output first so a reload never adds to records or totals from an earlier
         // call.
         mMonthFutureCredit = "";
         mDetailCredit = "";
         mDetailDebit = "";
         mMonthCredit = "";
         mMonthDebit = "";

        futurecredit = 0;
         credit = 0;
         debit = 0;
         solde = 0;

        // 6 mois glissants
        // Récupère la date et l'heure du jour, 6 mois plus tôt
        GregorianCalendar cal = new GregorianCalendar();
        // The start is now minus six months. GregorianCalendar.add clamps the day, so a 31st whose
        // sixth-earlier month has 30 days lands on the 30th.
        Date DebDate = new Date();
        cal.setTime(DebDate);
        cal.add(Calendar.MONTH, -6);
        DebDate = cal.getTime();


        String MsgData = "";
        int nbItems = 0;
        // Path parameters of the request, sent as the numbers 3 and 31.
        int IdDeviceType = 3;
        int IdOperationType = 31;

        // Both bounds are 14-digit yyyyMMddHHmmss strings, each placed as a single URL path
        // segment.
        String sDebDate =  RDOUtils.FormatDateTime("yyyyMMddHHmmss", DebDate);
        Date d = Calendar.getInstance().getTime();
        String sFinDate =  RDOUtils.FormatDateTime("yyyyMMddHHmmss", d);

        Message msg;
        try {

            // GetSimpleOperationsList / IdDeviceType / IdOperationType / date début / date fin
            String url = RDOWSUtils.WSGetUrl("GetSimpleOperationsList") + "/" + IdDeviceType + "/" + IdOperationType + "/" + sDebDate + "/" + sFinDate;
            // Prints the full request URL to standard output.
            System.out.println("GetSimpleOperationList : " + url);

            // Any failure here or in the parsing below goes to the catch block, which reports it
            // as MSG_ERROR.
            String ret = RDOWSUtils.WSCall(url);


            // Retour JSON
            JSONObject json = new JSONObject(ret);

            // Result
            if (json.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {

                // An Ok of "1", in any case, marks success. ResultMsg becomes msg.obj of the
                // MSG_INFO message, which the handler does not read.
                MsgData = json.getJSONArray("result").getJSONObject(0).optString("ResultMsg");

                // ReportType : 1 1 jour, 2 Jour, 4 Total des opérations, 8 Total avances, 16 Détail des avances
                // TypeId : 17002 Crédits / 17003 Débit

                // Liste des opérations
                JSONArray json1 = new JSONArray(json.getJSONArray("result").getJSONObject(0).getJSONArray("Operations").toString());
                // An empty Operations array leaves all totals at 0 and all record strings empty,
                // and MSG_INFO is still sent.
                nbItems = json1.length();


                for (int i = 0; i < nbItems; i++) {

                    // ReportType and TypeId arrive as strings. A missing key gives "" from
                    // optString, and Integer.valueOf then throws, ending the whole load in the
                    // catch block.
                    int ReportType = Integer.valueOf(json1.getJSONObject(i).optString("ReportType"));
                    int TypeId =  Integer.valueOf(json1.getJSONObject(i).optString("TypeId"));

                    //"Day":"1","Month":"12","Year":"2015","Amount":"22.9","FromUsrId":"0","AreId":"0","LastName":"","FirstName":"",
                    //"Level":"0","Item":"","TypeId":"17002","MrgId":"0","Mrg":"","Status":"1"

                    switch (ReportType) {
                        case 1:   // Rapport 1 jour => Opérations détaillées (Gains real=TypeId 17002 / Débit TypeId 17003)

                            switch (TypeId) {

                                case 17002:
 // A delimiter is added before a new record only when the string already holds one, so the string
 // never starts with a separator.
 if (mDetailCredit.length()>0) {mDetailCredit += RDOWSUtils.getWS_RequestTypesDelimiter();};
                                    // Fourteen fields in fixed order, Day through Status; whoever
                                    // splits these strings has to use the same order.
                                    mDetailCredit +=  json1.getJSONObject(i).optString("Day") + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Month")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Year")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Amount")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("FromUsrId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("AreId")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("LastName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("FirstName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Level")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Item")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("TypeId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("MrgId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Mrg")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Status") ;
                                    break;

                                case 17003:
                                    if (mDetailDebit.length()>0) {mDetailDebit += RDOWSUtils.getWS_RequestTypesDelimiter();};
                                    mDetailDebit +=  json1.getJSONObject(i).optString("Day") + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Month")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Year")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Amount")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("FromUsrId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("AreId")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("LastName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("FirstName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Level")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Item")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("TypeId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("MrgId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Mrg")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Status") ;
                                    break;
                                default:
                                    break;
                            }

                            break;

                        case 2:  // Rapport sur la période (Gains real=TypeId 17002 / Débit TypeId 17003)

                            switch (TypeId) {

                                case 17002:
                                    if (mMonthCredit.length()>0) {mMonthCredit += RDOWSUtils.getWS_RequestTypesDelimiter();};
                                    // Same layout as the ReportType 1 records, but filling the
                                    // period strings that DoOnClick sends as mMonthData.
                                    mMonthCredit +=  json1.getJSONObject(i).optString("Day") + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Month")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Year")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Amount")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("FromUsrId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("AreId")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("LastName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("FirstName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Level")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Item")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("TypeId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("MrgId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Mrg")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Status") ;
                                    break;

                                case 17003:
                                    if (mMonthDebit.length()>0) {mMonthDebit += RDOWSUtils.getWS_RequestTypesDelimiter();};
                                    mMonthDebit +=  json1.getJSONObject(i).optString("Day") + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Month")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Year")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Amount")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("FromUsrId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("AreId")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("LastName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("FirstName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Level")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Item")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("TypeId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("MrgId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Mrg")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                            json1.getJSONObject(i).optString("Status") ;
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case 4:  // Total des gains (TypeId 17002) / débits (TypeId 17003)

                            switch (TypeId) {

                                // Amount is parsed with Integer.valueOf and added to the running
                                // total.
                                case 17002:
                                    // Gains réalisés
                                    credit += Integer.valueOf(json1.getJSONObject(i).optString("Amount"));
                                    break;

                                case 17003:
                                    // Débits
                                    debit += Integer.valueOf(json1.getJSONObject(i).optString("Amount"));
                                    break;

                                default:
                                    break;
                            }
                            break;

                        // ReportType 8 feeds only futurecredit; TypeId 17003 and any other TypeId
                        // are ignored here.
                        case 8:  // Total des avances (TypeId 17002 crédit)

                            switch (TypeId) {

                                case 17002:

                                    // Gains futurs
                                    futurecredit += Integer.valueOf(json1.getJSONObject(i).optString("Amount"));
                                    break;



                                default:
                                    break;
                            }
                            break;

                        case 16:  // Détail des avances (TypeId 17002 crédit)

                            switch (TypeId) {

                                case 17002:
                                    // ReportType 16 credits are the only source of
                                    // mMonthFutureCredit.
                                    if (mMonthFutureCredit.length()>0) {mMonthFutureCredit += RDOWSUtils.getWS_RequestTypesDelimiter();};
                                    mMonthFutureCredit +=  json1.getJSONObject(i).optString("Day") + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("Month")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("Year")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("Amount")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("FromUsrId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("AreId")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("LastName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("FirstName")   + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("Level")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("Item")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("TypeId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("MrgId")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("Mrg")  + RDOWSUtils.getWS_RequestTypesDelimiter() +
                                    json1.getJSONObject(i).optString("Status") ;

                                    break;

                                default:
                                    break;
                            }
                            break;


                        // Unknown ReportType values are skipped without error.
                        default:
                            break;
                    }


                }


                // Solde global
                 solde = credit - debit;

                 // Example: credit 2500 and debit 1000 give solde 1500, which passes the 1000
                 // threshold in DoOnClick and BuildMenuList; futurecredit plays no part.
                 msg = mHandler.obtainMessage(MSG_INFO, MsgData);

        }else {
                // When Ok is not "1", the totals stay at the 0 set above and only the ResultError
                // text is sent.
                MsgData = json.getJSONArray("result").getJSONObject(0).optString("ResultError");
                 msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
            }

            // Sent only after all fields are written, which lets the handler read them on the UI
            // thread.
            mHandler.sendMessage(msg);

        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null", so the handler's
            // String cast and toast always get a value.
            MsgData = String.valueOf(ex.getMessage());
            msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
            mHandler.sendMessage(msg);

        }
    }

}
