/*
 * Lets the user pick a security question from a string-array spinner and type an answer, then
 * stores both in default shared preferences for MainActivity's forgot-password dialog. myClick
 * dispatches the save and clear buttons by view id, and saving runs only after seqAns accepts the
 * input. Both saving and going back return to SettingsActivity.
 */
package com.bbn.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bluebeenapps.fblkr.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class QuestionActivity extends Activity {
private Spinner spinque =null;
private EditText editTextAnswr=null;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.question);
		editTextAnswr=(EditText)findViewById(R.id.editText_cnrmpass);
		spinque=(Spinner)findViewById(R.id.spinner1);
		String[] data=getResources().getStringArray(R.array.spinner_item);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, data );
		spinque.setAdapter(arrayAdapter);
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	}
	public void myClick(View v)
	{
		switch (v.getId()) {
		case R.id.button_updte:
			if(seqAns())
			{
			saveSeqQueAns();
			}
		break;
        case R.id.button_clear:
        	editTextAnswr.setText("");
		break;
		default:
			break;
		}
	}
	 private boolean seqAns() {
			boolean res = false;
			// The placeholder entry is rejected by comparing against this exact text, so the check
			// depends on the array's wording.
			if (spinque.getSelectedItem().toString().equals("--Select security question--")) {
				Toast.makeText(getBaseContext(),
						"Select security word.", Toast.LENGTH_SHORT)
						.show();
			} else if (editTextAnswr.length() < 4) {
				// Reached when the answer is under 4 characters; this length counts surrounding
				// spaces, while the saved answer is trimmed.
				Toast.makeText(getBaseContext(),
						"Minimum 4 characters allowed.", Toast.LENGTH_SHORT)
						.show();
			} else {
				res = true;
			}

			return res;
		} 
	    private void saveSeqQueAns() {
			// The question and answer go under the keys Question and Avswer, which MainActivity
			// and SettingsActivity read.
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(QuestionActivity.this);  
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("Question", spinque.getSelectedItem().toString());
			editor.commit();
			SharedPreferences.Editor editor1 = sharedPrefs.edit();
			editor1.putString("Avswer", editTextAnswr.getText().toString().trim());
			editor1.commit();
			Toast.makeText(getBaseContext(), getString(R.string.stscfly), Toast.LENGTH_LONG).show();
			// CLEAR_TOP with SINGLE_TOP reuses a SettingsActivity already in the task and removes
			// activities above it, instead of stacking a new copy.
			startActivity(new Intent(QuestionActivity.this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		}
	    @Override
	    public void onBackPressed() {
	    	// Back also lands on SettingsActivity, even when this screen was opened after PIN
	    	// creation.
	    	super.onBackPressed();
	    	startActivity(new Intent(QuestionActivity.this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	    	finish();
	    }
}
