/*
 * Settings menu with an account-deletion row, enabled only for identified users, and a
 * display-settings row. Tapping a disabled row only vibrates and shows a toast. Confirming
 * deletion starts DoDeleteAccount on a new thread, then spins on the shared volatile
 * DeleteAccountDone until that thread changes it. The thread sets 99 on a successful web-service
 * reply and 1 on any other reply or an exception. On 99 the screen sets result 99, shows a
 * confirmation and finishes.
 */
package com.fenmenia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamsActivity extends BaseClientActivity
{

 /**
  * Status shared between the UI thread and the deletion thread: 0 while pending, 1 on failure, 99
  * on success. It is volatile so the waiting loop sees the worker's write.
  */
 public static volatile int DeleteAccountDone = 0;
 @Override
 protected void onCreate(Bundle savedInstanceState)
 {
	super.onCreate(savedInstanceState);
	Title.setText(getString("ParamsActivity.Title", "Paramètres")) ;
 }


    @Override
    public void DoOnClick(int Position)
    {
       // Disabled rows never reach the switch; Position follows the order in which BuildMenu adds
       // the rows.
       if (((MenuListItem)lv.getItemAtPosition(Position)).getEnabled())
       {
              switch (Position)
              {

                 case 0:
                             final int remove = DialogUtil.msgDialog(this,  getString("ParamsActivity.DeleteAccount", "Confirmation..."), getString("ParamsActivity.ConfirmDelete", "La suppression de votre compte sera définitive.\nVoulez-vous continuer ?"), true  , true  , false, -1);
                             // The positive button is taken as the user's confirmation.
                             if (remove == DialogInterface.BUTTON_POSITIVE)
                             {
                                DeleteAccount();
                                // Wait for the background deletion to finish
                                while (DeleteAccountDone == 0)
                                 {}

                                // Any other final value, which here can only be 1, leaves the
                                // screen open with no message.
                                if (DeleteAccountDone == 99)
                                {
                                   // Result code 99 tells the calling activity that the account
                                   // was deleted.
                                   setResult(99);
                                   DialogUtil.msgDialog(this,  getString("ParamsActivity.DeleteAccount", "Confirmation..."), getString("ParamsActivity.DeleteAccountDone", "Votre compte a été supprimé.\nVous pouvez désinstaller l'application"), true  , false  , false, -1);
                                   finish();
                                }

                             }

                             break;
                 case 1:
                             Intent intent0 = new Intent(this, ParamsAffichageActivity.class);
                             // Result 0 is set before opening a sub-screen, replacing any earlier
                             // result of this activity.
                             setResult(0);
                             startActivity(intent0);
                             break;

                 case 2:
                             Intent intent = new Intent(this, ParamsContenuActivity.class);
                             setResult(0);
                             startActivity(intent);
                             break;

            }
      }
      else
	{
         RDOUtils.vibration(this);
         Toast.makeText(getBaseContext(), getString("MainMenuActivity.ErrorPremium", "Fonctionnalité réservée aux clients Premium..."), Toast.LENGTH_SHORT).show();
	}
    }
    /**
     * Resets the status to 0 before the thread starts, so the waiting loop cannot exit on a value
     * left by an earlier attempt.
     */
    private void DeleteAccount()
	{
	  DeleteAccountDone=0;
      final Thread connexionCompteThread = new Thread()
      {
         @Override
         public void run()
         {
            DoDeleteAccount();
         }
      };
      connexionCompteThread.start();
	}

   /**
    * Runs on the worker thread started by DeleteAccount. It reads the first object of the "result"
    * array in the JSON reply and treats an "Ok" value of "1", in any case, as success. A missing
    * key gives "" through optString and counts as failure.
    */
   public void DoDeleteAccount()
   {
      String wsText="";
	  try
      {
         String wsUrl=RDOWSUtils.WSGetUrl("DeleteAccount");
         wsText=RDOWSUtils.WSCall(wsUrl);

         JSONObject Js=new JSONObject(wsText);
         JSONArray jAp=Js.getJSONArray("result");
         JSONObject aJO=jAp.getJSONObject(0);

         String ok=aJO.optString("Ok");

         if (ok.equalsIgnoreCase("1"))
         {
            DeleteAccountDone=99;
            DialogUtil.msgDialog(this,  getString("ParamsActivity.DeleteAccount", "Confirmation..."), getString("ParamsActivity.DeleteAccountDone", "Votre compte a été supprimé.\nVous pouvez désinstaller l'application"), true  , false  , false, -1);
            finish();
         }
         else
         {
            DeleteAccountDone=1;
         }
      }
      catch (Exception e)
      {
         // Only a status still at 0 is marked failed, so a 99 set just before a later exception is
         // kept and the waiting loop still ends.
         if (DeleteAccountDone == 0) {DeleteAccountDone=1;}
         System.out.println(String.valueOf(e.getMessage()));
      }
   }

      @Override
    public void BuildMenu()
    {
       super.BuildMenu();
       // Cleared first, so calling BuildMenu again replaces the rows instead of appending a second
       // copy.
       menuListItemList.clear();
       MenuListItem OL8 = new MenuListItem(getString("ParamsActivity.MenuListItem2", "Supprimer mon compte"),R.drawable.i_dnq,-1, "");
       // The deletion row is enabled only for identified users; other rows keep whatever enabled
       // state MenuListItem gives them by default.
       OL8.setEnabled(fenmeniaApplication.fenmeniaProfil.isIdentifiedUser());
       menuListItemList.add(OL8);

       MenuListItem OL9 = new MenuListItem(getString("ParamsActivity.MenuListItem3", "Paramètrage affichage"),R.drawable.i_affichage,-1, "");
       menuListItemList.add(OL9);



       menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu_5, menuListItemList,screenDensity);
       lv.setAdapter(menuListAdaptater);
    }

 }
