/*
 * Shows each phone number in the device contacts as a two-line list and returns the tapped row's
 * number to the calling activity before closing. onCreate queries the phone data table and hands
 * the cursor to the activity's lifecycle management. It then binds display name and number to the
 * two text views. onListItemClick reads the number column from the tapped row and puts it into the
 * result intent under the "number" key.
 */
package pl.dalmevia.jakpoderwacch.activities.lists;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import pl.dalmevia.jakpoderwacch.R;

public class ContactList extends ListActivity {

	/**
	 * This is RESULT_FIRST_USER, not RESULT_OK, so the caller must compare the result code against
	 * this value.
	 */
	protected static final int SUCCESS_RETURN_CODE = RESULT_FIRST_USER;
	/**
	 * The column order here fixes the indices below: 0 id, 1 type, 2 display name, 3 number.
	 */
	private static final String[] PHONE_PROJECTION = new String[] {
	      Phone._ID,
	      Phone.TYPE,
	      Phone.DISPLAY_NAME,
	      Phone.NUMBER
	    };
	  private static final int COLUMN_LABEL = 2;
	  private static final int COLUMN_TYPE = 1;
	  private static final int PHONE_NUMBER = 3;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Cursor c = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONE_PROJECTION, null, null, null
			);
		// The activity deactivates and requeries the cursor with its own lifecycle, so onCreate
		// does not close it here.
		startManagingCursor(c);
		
		SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(
				this,
				R.layout.contact_list,
				c,
				new String[] {Contacts.DISPLAY_NAME, Phone.NUMBER},
				new int[] { android.R.id.text1, android.R.id.text2 }
				);
		cursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Returning false leaves the adapter's default binding, which writes the column
				// text into the view.
				boolean returnValue = false;
			      if (columnIndex == COLUMN_TYPE) {
			        String typeLabel = null;
			        int type = cursor.getInt(COLUMN_TYPE);
			        // Only a custom type takes its text from a column; otherwise typeLabel stays
			        // null and getTypeLabel picks the built-in label for the type.
			        if (Phone.TYPE_CUSTOM == type) {
			          typeLabel = cursor.getString(COLUMN_LABEL);
			        }
			        typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, typeLabel);
			        ((TextView) view).setText(typeLabel);
			        returnValue = true;
			     }
			     return returnValue;
			}
		});
		
		setListAdapter(cursorAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter returns its cursor moved to this position, so the number is read from the
		// tapped row.
		Cursor selectedItem = (Cursor) getListAdapter().getItem(position);
		
		Intent t = new Intent();
		t.putExtra("number", selectedItem.getString(PHONE_NUMBER));
		setResult(SUCCESS_RETURN_CODE, t);
		
		finish();
	}
}
