/*
 * Lists every phone number or e-mail address from the contacts provider, sorted by display name,
 * in a multiple-choice list. On OK it returns the checked entries to the caller as one delimited
 * string. The list rows and the stored triples are filled in the same cursor loop, so list
 * position i always matches triple i.
 */
package com.fenmenia.rebus.not_todel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenmenia.util.RDOWSUtils;

import java.util.ArrayList;

/**
 * Lists the contacts' phone numbers ("mode" 0) or e-mail addresses ("mode" 1), lets several be
 * chosen, and returns them in "result" as id, name, number-or-address triples joined by the
 * RDOWSUtils delimiter.
 */
public class SelectContactActivity extends Activity {

	/**
	 * Holds one id|name|value string per cursor row, in cursor order; returnSelection picks from
	 * it by list position.
	 */
	private final ArrayList<String> triples = new ArrayList<String>();
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any mode other than SEND_VIEW_MAIL lists phone numbers, including a missing extra.
		boolean mail = getIntent().getIntExtra("mode", SendInvitationActivity.SEND_VIEW_SMS) == SendInvitationActivity.SEND_VIEW_MAIL;
		Uri uri = mail ? ContactsContract.CommonDataKinds.Email.CONTENT_URI : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String dataColumn = mail ? ContactsContract.CommonDataKinds.Email.ADDRESS : ContactsContract.CommonDataKinds.Phone.NUMBER;
		String delimiter = RDOWSUtils.getWS_RequestTypesDelimiter();
		ArrayList<String> labels = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(uri, new String[] { ContactsContract.Data.CONTACT_ID,
				ContactsContract.Contacts.DISPLAY_NAME, dataColumn }, null, null, ContactsContract.Contacts.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				triples.add(cursor.getString(0) + delimiter + cursor.getString(1) + delimiter + cursor.getString(2));
				labels.add(cursor.getString(1) + "\n" + cursor.getString(2));
			}
			cursor.close();
		}
		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnSelection();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 lets the list take all the space the OK button leaves.
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(ok);
		setContentView(layout);
	}

	private void returnSelection() {
		StringBuilder result = new StringBuilder();
		SparseBooleanArray checked = list.getCheckedItemPositions();
		// Picks are joined with the same delimiter used inside a triple, so two picks give six
		// fields, e.g. "12|Ann|0600|15|Bob|0611". With no pick the result is empty, still with
		// RESULT_OK.
		for (int i = 0; i < triples.size(); i++) {
			if (checked.get(i)) {
				if (result.length() > 0)
					result.append(RDOWSUtils.getWS_RequestTypesDelimiter());
				result.append(triples.get(i));
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
		finish();
	}
}
