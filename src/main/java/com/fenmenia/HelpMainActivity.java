/*
 * Browses a help FAQ in three levels on one list view: groups, the questions of a group, and an
 * answer. Each download runs on a worker thread. The thread parses the web service JSON, caches it
 * in static arrays, fills menuListItemList and a new listAdapter, then posts a message to
 * mHandler. mHandler attaches that adapter and clears threadInProgress. DoOnClick and onBackClick
 * move the level up and down, and clicks are ignored while threadInProgress is set. Going back
 * rebuilds lists from the cached arrays through buildList, without a new request. With
 * responseMode on the WebView mode, answers open in HelpResponseActivity; the list and form modes
 * show them inside the list instead.
 */
package com.fenmenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.fenmenia.util.ConfigurationUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.RDOWSUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpMainActivity extends BaseClientActivity {

	/**
	 * Chooses how DoOnClick shows an answer at levels 1 and 2; nothing in this class reassigns it.
	 */
	private int responseMode = RESPONSE_MODE_WEBVIEW_FORM;		// Mode d'affichage des réponses
	
	private int currentPosition;
	private MenuListItem currentItem;
	/**
	 * 0 shows the FAQ groups, 1 the questions of one group, 2 an answer (list and form modes).
	 * mHandler raises it from 0 to 1, and DoOnClick and onBackClick move it otherwise.
	 */
	private int level = 0;
	/**
	 * Index in menuListItemList of the answer row inserted by addResponseOnList, or -1 when none
	 * is open; closeResponse and buildList reset it.
	 */
	private int lastResponsePosition;
	
	public String groupDesc;
	public int itemID;
	public String questionDesc;

	/**
	 * Last parsed JSON of the groups and of the current group's questions, kept static so the back
	 * button can rebuild either list without a new request.
	 */
	private static JSONArray listGroups;
	private static JSONArray listGroupContents;
	
	public static final int MSG_ERR = 5;
	public static final int MSG_RCVFAQGRP = 10;
	public static final int MSG_RCVFAQGRPCONTENT = 20;
    protected ProgressDialog mProgressDialog;
	
    /**
     * Set while a download thread runs; DoOnClick ignores clicks until the failure path or
     * mHandler clears it.
     */
    public static Boolean threadInProgress;
    
    private static final int RESPONSE_MODE_LIST = 10;		// réponse affichée dans la liste comme un menu
    private static final int RESPONSE_MODE_FORM = 20;		// réponse affichée dans l'activité
    private static final int RESPONSE_MODE_WEBVIEW_FORM = 30;	// réponse affichée dans une WebView
	
	/**
	 * Shared by the worker thread, mHandler and the instance methods: the worker builds
	 * listAdapter and mHandler attaches it to listView.
	 */
	static MenuListItem listItem = null;
	static MenuListAdapter listAdapter = null;
	static ListView listView = null;

	public static Context context;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Title.setText(getString("HelpMainActivity.Title", "Aide"));
	    // mHandler is static and reaches this activity, and its Toast context, through this field.
	    context = this;
	    lastResponsePosition = -1;
	    threadInProgress = false;
	}

	 @Override
	 public void onBackPressed() {
		ListView lv = (ListView) findViewById(R.id.lvMenu); 
		onBackClick(lv);
	 }

	 // actions OnClick du menu
	 @Override
	 public void DoOnClick(int Position) {
		// Keeps clicks from touching menuListItemList or the level while a download is replacing
		// them.
		if (threadInProgress == true)
			return;
		 
		super.DoOnClick(Position);

		currentPosition = Position;
		// Read before any answer row is removed, so at level 2 currentItem is the row actually
		// tapped.
		currentItem = menuListItemList.get(Position);
		itemID = currentItem.getId();

		switch (level) {
		// Niveau 0 : liste des groupes de FAQ -> clic sur Groupe
		case 0:
			if (ConfigurationUtil.isNetworkAvalaible(this)) {
				// Starts the download asynchronously. The level and title change with the list,
				// when mHandler shows the group's questions; a failed download leaves the groups'.
				BuildGroupContent();
				// mHandler reads this when the questions arrive, to title the question list; it
				// also titles the answer screen later.
				groupDesc = currentItem.getMenu();
			}
			break;
		// Niveau 1
		case 1:
			switch (responseMode) {
			// mode Liste : Affichage de la réponse dans la liste comme un menu
			case RESPONSE_MODE_LIST :
				if (ConfigurationUtil.isNetworkAvalaible(this)) {
					closeResponse();
					addResponseOnList();
				}
				listView.setAdapter(listAdapter);
				questionDesc = currentItem.getMenu();
				Title.setText(questionDesc);
				level++;
				break;
			// mode Form : Affichage de la réponse seule dans la liste de l'activité
			case RESPONSE_MODE_FORM :
				addResponseinForm();
				listView.setAdapter(listAdapter);
				questionDesc = currentItem.getMenu();
				Title.setText(questionDesc);
				level++;
				break;
			// mode WebView : Affichage de la réponse dans une autre activité via une webview
			case RESPONSE_MODE_WEBVIEW_FORM :
				openResponseInWebview();
				break;
			}
			break;
		// Niveau 2
		case 2:
			// Only the list mode has answer rows to toggle here; in the form mode a click at level
			// 2 does nothing until back is pressed.
			switch (responseMode) {
			// mode Liste : Ouvre et ferme la réponse qui est affichée dans la liste comme un menu
			case RESPONSE_MODE_LIST :
				// With the answer of question 2 open at row 3, tapping row 3 (the answer) or row 2
				// (its question) closes it and returns to level 1.
				if (currentPosition == lastResponsePosition) {
					closeResponse();
					Title.setText(groupDesc);
					level--;
				} else if (currentPosition == lastResponsePosition -1) {
					closeResponse();
					Title.setText(groupDesc);
					level--;
				}else if (currentPosition < lastResponsePosition -1) {
					questionDesc = currentItem.getMenu();
					Title.setText(questionDesc);
					closeResponse();
					addResponseOnList();
				} else if (currentPosition > lastResponsePosition -1){
					questionDesc = currentItem.getMenu();
					Title.setText(questionDesc);
					closeResponse();
					currentPosition--;
					addResponseOnList();
				}
				listView.setAdapter(listAdapter);
				break;
			}
			break;
		}
	 }

	 // actions du bouton retour
	 @Override
	 public void onBackClick(View view) {
		 // Offline, back always leaves the activity, whatever the level.
		 if (ConfigurationUtil.isNetworkAvalaible(this)) {
			 switch (level) {
			 // Affichage des groupes : quitte l'activité
			 case 0:
				 super.onBackClick(view);
				 break;
			 // Affichage des questions d'un groupe : retour à l'affichage des groupes 
			 case 1:
				Title.setText(getString("HelpMainActivity.Title", "Aide"));
				// Rebuilt from the cached groups, with the premium filter on id 80003 applied
				// again.
				buildList(listGroups, "Group", "GroupId");
				listView.setAdapter(listAdapter);
				level--;	
				break;
			 // Affichage des réponses d'une question d'un groupe : retour à l'affichage des questions du groupe 
			 case 2:
				// Rebuilding from listGroupContents drops any open answer row and resets
				// lastResponsePosition; in the form mode it also brings back the questions.
				buildList(listGroupContents, "Question", "FaqId");
				listView.setAdapter(listAdapter);
				Title.setText(groupDesc);				
				level--;
				break;
			}
		 } else {
			 super.onBackClick(view);
		 }
	 }
	 
	  @Override
	  public void BuildMenu() {
		super.BuildMenu();
		
		// Kept in the static field so mHandler can attach adapters from outside the instance.
		listView = lv;
		
		
		if (ConfigurationUtil.isNetworkAvalaible(this)) {
	       // Appel API
    	  threadInProgress = true;
    	  mProgressDialog = ProgressDialog.show(this,getString("HelpMainActivity.APIRequestTitle", "Interrogation en cours"), getString("HelpMainActivity.APIRequestMsg", "Merci de patienter..."), true);
          new Thread() {  
              public void run() {  
                  InternalDownloadFAQGroups();
                  // Runs after the worker has already posted its message to mHandler.
                  mProgressDialog.dismiss();
              }  
          }.start();
		  
	   	} else {
	        // Offline, three fixed placeholder rows are shown with another template, and nothing
	        // is downloaded.
	        listItem = new MenuListItem("Question 1", -1, "");	
	        menuListItemList.add(listItem);
	        listItem = new MenuListItem("Question 2", -1, "");	
	        menuListItemList.add(listItem);
	        listItem = new MenuListItem("Question 3", -1, "");	
	        menuListItemList.add(listItem);
            
	   		menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu_3, menuListItemList, screenDensity);
	   		lv.setAdapter(menuListAdaptater);
	   	}
	   }

	  // Liste des groupes de FAQ
	  public void InternalDownloadFAQGroups() {
		String errorMsg;
		String url;
		Message msg;
		  
  		try {
  			errorMsg = "";
  			// Mode 1 of GetFAQSList lists the groups; mode 2, in InternalDownloadFAQGroupContents,
  			// lists one group's questions.
  			url = RDOWSUtils.WSGetUrl("GetFAQSList") + "/" + "1" + "/";
  			
  			String responseData = RDOWSUtils.WSCall(url);
			JSONObject jSonObj = new JSONObject(responseData);
			// Success needs result[0].Ok equal to "1", case ignored; a missing Ok gives an empty
			// string and takes the error path. A missing result or Groups array throws
			// JSONException and lands in the catch.
			if (jSonObj.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
				listGroups = new JSONArray(jSonObj.getJSONArray("result").getJSONObject(0).getJSONArray("Groups").toString());

				int nbPubs = listGroups.length();
				menuListItemList.clear();

				for (int i = 0; i < nbPubs; i++) {
		        	// The group whose GroupId is 80003 is listed only for premium users; buildList
		        	// applies the same rule.
		        	if (listGroups.getJSONObject(i).optInt("GroupId") == 80003) {
		        		if (fenmeniaApplication.fenmeniaProfil.isPremiumUser()) {
		        			listItem = new MenuListItem(listGroups.getJSONObject(i).optString("Group"), -1, R.drawable.flechebl, listGroups.getJSONObject(i).optInt("GroupId"));	
		        			menuListItemList.add(listItem);
		        		}
		        	} else {
			        	listItem = new MenuListItem(listGroups.getJSONObject(i).optString("Group"), -1, R.drawable.flechebl, listGroups.getJSONObject(i).optInt("GroupId"));	
			        	menuListItemList.add(listItem);
		        	}
				}
				
				// Built here but attached only by mHandler.
				listAdapter = new MenuListAdapter(this, R.layout.template_menu_4, menuListItemList, screenDensity);
	  			msg = mHandler.obtainMessage(MSG_RCVFAQGRP, errorMsg);
			} else {
		        	errorMsg = "Result OK = 0";
		  			msg = mHandler.obtainMessage(MSG_ERR, errorMsg);
		  			threadInProgress = false;
		  		}
		} catch (Exception e) {
            // String.valueOf turns an exception without a message into the text "null" shown in
            // the toast.
            errorMsg = String.valueOf(e.getMessage());
  			msg = mHandler.obtainMessage(MSG_ERR, errorMsg);
  			threadInProgress = false;
  		}
		mHandler.sendMessage(msg);
	  }
	  
	  public void BuildGroupContent() {
	       // Appel API
    	  threadInProgress = true;
    	  mProgressDialog = ProgressDialog.show(this,getString("HelpMainActivity.APIRequestTitle", "Interrogation en cours"), getString("HelpMainActivity.APIRequestMsg", "Merci de patienter..."), true);
          new Thread() {  
              public void run() {  
                  InternalDownloadFAQGroupContents();
                  mProgressDialog.dismiss();
              }  
          }.start();
	   }
	  
	  public void InternalDownloadFAQGroupContents() {
		String errorMsg;
		Message msg;
		String url;
		
		// Any answer row belonged to the old list, so its index is dropped.
		lastResponsePosition = -1;
	  	try {
	  			// itemID holds the GroupId of the tapped group, set by DoOnClick before the thread
	  			// starts.
	  			url = RDOWSUtils.WSGetUrl("GetFAQSList") + "/" + "2" + "/" + String.valueOf(itemID);
	  			String responseData = RDOWSUtils.WSCall(url);
				JSONObject jSonObj = new JSONObject(responseData);
				if (jSonObj.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1")) {
					listGroupContents = new JSONArray(jSonObj.getJSONArray("result").getJSONObject(0).getJSONArray("FAQ").toString());

					int nbPubs = listGroupContents.length();
					// A new list: the one on screen stays as it is until mHandler shows this one.
					menuListItemList = new ArrayList<MenuListItem>();
					for (int i = 0; i < nbPubs; i++) {
			        	// No id is filtered here, so row i matches listGroupContents index i,
			        	// which addResponseOnList and openResponseInWebview rely on.
			        	listItem = new MenuListItem(listGroupContents.getJSONObject(i).optString("Question"), -1, R.drawable.flechebl, listGroupContents.getJSONObject(i).optInt("FaqId"));	
			        	menuListItemList.add(listItem);
					}
			        
					listAdapter = new MenuListAdapter(this, R.layout.template_menu_4, menuListItemList, screenDensity);
			  			// Sent without an object; mHandler reads groupDesc from the activity
			  			// instead.
			  			msg = mHandler.obtainMessage(MSG_RCVFAQGRPCONTENT);
				} else {
			        	errorMsg = "Result OK = 0";
			  			msg = mHandler.obtainMessage(MSG_ERR, errorMsg);
			  			threadInProgress = false;
			  		}
			} catch (Exception e) {
	            errorMsg = String.valueOf(e.getMessage());
	  			msg = mHandler.obtainMessage(MSG_ERR, errorMsg);
	  			threadInProgress = false;
	  		}
			mHandler.sendMessage(msg);
	  }
	  
	  /**
	   * Runs on the thread that loaded the class. It clears threadInProgress whatever the outcome,
	   * and both success messages attach the adapter the worker built; the group contents also move
	   * the title and level to the group.
	   */
	  static final Handler mHandler = new Handler() {
		  public void handleMessage(Message msg) {
				threadInProgress = false; 
		    	switch (msg.what) {
		    	case MSG_RCVFAQGRP:
		    		listView.setAdapter(listAdapter);
		            break;
		    	case MSG_RCVFAQGRPCONTENT:
		    		listView.setAdapter(listAdapter);
		    		((HelpMainActivity) context).Title.setText(((HelpMainActivity) context).groupDesc);
		    		((HelpMainActivity) context).level++;
		            break;
		    	case MSG_ERR:
					// Shows the exception text or "Result OK = 0"; the list and level stay as they
					// were.
					Toast.makeText(context,(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
		    	}
		  }
	  };
	  
	  /**
	   * lib and Id are the JSON keys for label and id, such as "Group"/"GroupId" or
	   * "Question"/"FaqId". An entry whose JSON cannot be read is skipped while the rest are
	   * listed. The caller must attach the new adapter.
	   */
	  public void buildList(JSONArray list, String lib, String Id) {
			int nbPubs = list.length();
			menuListItemList.clear();
			lastResponsePosition = -1;
			for (int i = 0; i < nbPubs; i++) {
				try {
		        	if (list.getJSONObject(i).optInt(Id) == 80003) {
		        		if (fenmeniaApplication.fenmeniaProfil.isPremiumUser()) {
		        			listItem = new MenuListItem(list.getJSONObject(i).optString(lib), -1, R.drawable.flechebl, list.getJSONObject(i).optInt(Id));	
		    	        	menuListItemList.add(listItem);
		        		}
		        	} else {
		        		listItem = new MenuListItem(list.getJSONObject(i).optString(lib), -1, R.drawable.flechebl, list.getJSONObject(i).optInt(Id));	
		    			menuListItemList.add(listItem);
		        	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			listAdapter = new MenuListAdapter(context, R.layout.template_menu_4, menuListItemList, screenDensity);
	  }
		
		// Add Response as a menu
		public void addResponseOnList() {
			 try {
				 // currentPosition must be the question's index in listGroupContents; DoOnClick
				 // corrects it for a removed answer row before calling.
				 listItem = new MenuListItem(listGroupContents.getJSONObject(currentPosition).optString("Answer"), R.drawable.flechebl, -1, listGroupContents.getJSONObject(currentPosition).optInt("FaqId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	// The answer row sits right below its question: a question at row 2 gives an answer at
        	// row 3.
        	menuListItemList.add(currentPosition+1, listItem);
        	lastResponsePosition = currentPosition+1;
		}
		
		// Remove Response from Menu
		public void closeResponse() {
			// -1 means there is no answer row, so a second call removes nothing.
			if (lastResponsePosition != -1) {
				menuListItemList.remove(lastResponsePosition);
				lastResponsePosition = -1;
			}
		}
		
		public void addResponseinForm() {
			 try {
				 // The whole list is replaced by the answer row alone; back at level 2 restores
				 // the questions through buildList.
				 menuListItemList.clear();
				 listItem = new MenuListItem(listGroupContents.getJSONObject(currentPosition).optString("Answer"), -1, -1, listGroupContents.getJSONObject(currentPosition).optInt("FaqId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	menuListItemList.add(listItem);
        	listAdapter = new MenuListAdapter(context, R.layout.template_menu_4, menuListItemList, screenDensity);
		}
		
		public void openResponseInWebview() {
	    	Intent intent = new Intent(this, HelpResponseActivity.class);
	    	
	    	questionDesc = currentItem.getMenu();
	    	
	    	// The answer screen is titled with the group name, not the question.
	    	intent.putExtra("Titre", groupDesc);
	    	try {
				intent.putExtra("Response", listGroupContents.getJSONObject(currentPosition).optString("Answer"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        // level stays at 1, so returning from the answer shows the same question list.
	        startActivity(intent);
		}
}
