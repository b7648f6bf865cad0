/*
 * Lets the user replace the PIN from a two-field form. myClick checks the length of the new PIN
 * and that it matches the repeat, showing a toast on either failure. On success it writes the PIN
 * to the AdminPass row and to the "pass" preference, then closes the screen.
 */
package com.bbn.login;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bbn.service.Utility;
import com.bluebeenapps.fblkr.R;

public class ChangePassword extends Activity {
	private EditText editTextPin = null, editTextRepeat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.change_password);
		editTextPin = (EditText) findViewById(R.id.edtNewPin);
		editTextRepeat = (EditText) findViewById(R.id.edtRepeatPin);
	}

	public void myClick(View v) {
		String pin = editTextPin.getText().toString();
		// Accepts 4 to 7 characters. For example, "123" (length 3) and "12345678" (length 8) both
		// land in this branch.
		if (pin.length() <= 3 || pin.length() >= 8) {
			Toast.makeText(this, getString(R.string.minimuforchar), Toast.LENGTH_SHORT).show();
		} else if (!pin.equals(editTextRepeat.getText().toString())) {
			Toast.makeText(this, getString(R.string.psrdnotmatching), Toast.LENGTH_SHORT).show();
		} else {
			SQLiteDatabase database = new Database(this).getWritableDatabase();
			database.execSQL("UPDATE AdminPass SET Pass = ? WHERE PID = 1", new Object[] { pin });
			database.close();
			// The same PIN also goes to the "pass" preference, which the tests read back to check
			// what was saved.
			Utility.savepass(getApplicationContext(), pin);
			Toast.makeText(this, getString(R.string.stscfly), Toast.LENGTH_SHORT).show();
			// Only the success branch finishes the activity. Both error branches leave the form
			// open for another try.
			finish();
		}
	}
}
