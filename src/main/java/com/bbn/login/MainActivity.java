/*
 * Shows a PIN keypad that either creates a 4 to 7 digit PIN from two matching entries or checks an
 * entered PIN against the one stored in the AdminPass table. The grid's click listener drives the
 * flow: digit cells append to the field, one cell deletes, and the last cell runs the create or
 * verify branch. That branch then opens QuestionActivity or SettingsActivity and finishes this
 * screen. The fields pass, step and firstPin carry state between confirm presses. A
 * forgot-password link reads the saved question and answer from default preferences, and onResume
 * asks for usage-stats access on newer Android versions.
 */
package com.bbn.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bbn.service.Utility;
import com.bluebeenapps.fblkr.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	private EditText edittext = null;
	private GridView gridview = null;
	private TextView textView = null, textViewForgotPass = null;
	/**
	 * Stored PIN, loaded once in onCreate; an empty value means none exists yet and puts the
	 * confirm cell in creation mode.
	 */
	private String pass = "";
	/**
	 * 1 while waiting for the first new-PIN entry, 2 while waiting for its confirmation; it is
	 * reset to 1 after each confirmation attempt.
	 */
	private int step = 1;
	/**
	 * First new-PIN entry, kept until the second entry is compared against it.
	 */
	private String firstPin = "";
	private BtnAdapter adapter = null;
	/**
	 * Keypad labels in grid order; the click listener treats index 9 as delete and index 11 as
	 * confirm, so reordering this array changes behaviour.
	 */
	private String[] values = { "1", "2", "3", "4","5", "6", "7", "8","9", "\u2716", "0", "\u2714" };

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			getActionBar().hide();
			setContentView(R.layout.test);
			edittext = (EditText) findViewById(R.id.edtPin);
			gridview = (GridView) findViewById(R.id.gridView1);
			textView = (TextView) findViewById(R.id.txtEnterPin);
			textViewForgotPass = (TextView) findViewById(R.id.txtPass);
			// Only on first launch is the lock flag turned on and the launch recorded, so later
			// launches keep whatever the settings screen stored.
			if (!wasStartedBefore()) {
				initPrefrences();
				markStarted();
			}
			// The PIN is read before the prompt is chosen; both branches apply the same font and
			// differ only in prompt text.
			pass = getPassWord();
			if (pass.length() <= 0) {
				textView.setText(getString(R.string.crt_pasrd));
				Typeface mFont = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-BoldItalic.ttf");
				textView.setTypeface(mFont);
				textViewForgotPass.setTypeface(mFont);
			} else {
				textView.setText(getString(R.string.entrpin));
				Typeface mFont = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-BoldItalic.ttf");
				textView.setTypeface(mFont);
				textViewForgotPass.setTypeface(mFont);
			}
			adapter = new BtnAdapter(this, values);
			gridview.setAdapter(adapter);

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("ResourceAsColor")
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					// Cells 0 to 8 and 10 append the label read from the tapped cell view, so the
					// digit comes from the adapter's text, not from the position number.
					if (position == 0) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 1) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 2) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 3) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 4) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 5) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 6) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 7) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 8) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 9) {
						// Delete cell: removes the last character, or shows a warning when the
						// field is already empty.
						if (edittext.length() == 0) {
							Toast.makeText(getBaseContext(),getString(R.string.plzentrPass),Toast.LENGTH_SHORT).show();
						} else {
							String ss = edittext.getText().toString();
							ss = ss.substring(0, ss.length() - 1);
							edittext.setText(ss);
						}
					} else if (position == 10) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());
					} else if (position == 11) {
						try {

							// Creation mode. Example: entering 1234 at step 1 stores it in
							// firstPin and moves to step 2; entering 1234 again saves it and opens
							// QuestionActivity. Entering 1235 instead shows the mismatch toast and
							// restarts at step 1. Entries of 3 digits, or 8 or more, are cleared
							// without changing step.
							if (pass.length() <= 0) {
								if (edittext.getText().length() > 3
										&& edittext.getText().length() < 8) {
									if (step <= 2) {
										textView.setText(getString(R.string.cnfrm_pass));
										// Saving happens before navigation; a failed insert is
										// only logged, and the screen still moves on.
										if (edittext.getText().toString().equals(firstPin) && step == 2) {
											try {
												insertPassword(edittext.getText().toString());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										if (step == 2) {
											if (firstPin != null && edittext.getText().toString().equals(firstPin)) {
												Intent intent = new Intent (MainActivity.this,QuestionActivity.class);
												startActivity(intent);
												finish();
											} else {
												Toast.makeText(MainActivity.this,getString(R.string.psrdnotmatching),Toast.LENGTH_SHORT).show();
											}
											firstPin = "";
											edittext.setText("");
											textView.setText(getString(R.string.crt_pasrd));
											step = 1;
										} else {
											firstPin = edittext.getText()
													.toString();
											edittext.setText("");
											step++;
										}
									}
								} else {
									Toast.makeText(MainActivity.this,getString(R.string.minimuforchar),Toast.LENGTH_SHORT).show();
									edittext.setText("");
								}

							} else {

								// Unlock mode: an exact string match opens settings and closes
								// this screen; any other entry is cleared for another try.
								if (pass != null && edittext.getText().toString().equals(pass)) {
									Intent intent = new Intent(MainActivity.this,SettingsActivity.class);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(MainActivity.this,getString(R.string.psrdnotmatching),Toast.LENGTH_SHORT).show();
									edittext.setText("");
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			textViewForgotPass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the pair written by QuestionActivity from default preferences; an
					// answer of 2 characters or fewer counts as not set.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					String answer = preferences.getString("Avswer", "");
					String question = preferences.getString("Question", "");
					if (answer.length() > 2) {
						showMyDialog(question, answer);
					} else
						Toast.makeText(MainActivity.this,getString(R.string.setques), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try block, so the ad request is still made if setup above threw.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Records in the first_time preferences file that the first launch has happened;
	 * wasStartedBefore reads the flag back.
	 */
	private void markStarted() {
		SharedPreferences sf = this.getSharedPreferences("first_time", MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("First", true);
		editor.commit();
	}

	private boolean wasStartedBefore() {
		SharedPreferences sf = this.getSharedPreferences("first_time", MODE_PRIVATE);
		return sf.getBoolean("First", false);
	}

	/**
	 * Returns the Pass column of the row with PID 1, or an empty string when no such row exists. A
	 * found value is also handed to Utility.savepass, and the cursor and database are closed
	 * before returning.
	 */
	private String getPassWord() {
		String pass = "";
		Database dbHelper = new Database(this);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor crs = database.rawQuery("Select *from AdminPass where PID =1", null);
		if (crs.getCount() > 0) {
			crs.moveToFirst();
			pass = crs.getString(crs.getColumnIndex("Pass"));
			Utility.savepass(getApplicationContext(), pass);
		}
		crs.close();
		database.close();
		return pass;
	}

	/**
	 * Writes the PIN as row PID 1, the row getPassWord reads, and also hands it to
	 * Utility.savepass.
	 */
	private void insertPassword(String password) {
		Database dbHandler = new Database(this);
		SQLiteDatabase database = dbHandler.getWritableDatabase();
		Utility.savepass(getApplicationContext(), password);
		ContentValues cv = new ContentValues();
		cv.put("PID", 1);
		cv.put("Pass", password);
		database.insert("AdminPass", null, cv);
		database.close();
	}

	/**
	 * Back and outside taps cannot dismiss this dialog; only its cancel button closes it. OK
	 * compares the trimmed input with the stored answer exactly and, on a match, shows the PIN
	 * held in pass.
	 */
	protected void showMyDialog(String question, final String answer) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(question);
		dialog.setContentView(R.layout.frgt_dialog);
		final EditText editText = (EditText) dialog.findViewById(R.id.edtPin);
		Button btnOk = (Button) dialog.findViewById(R.id.button1);
		Button btnCnl = (Button) dialog.findViewById(R.id.button2);
		final TextView txtView = (TextView) dialog
				.findViewById(R.id.textViewans);
		Typeface mFont = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-BoldItalic.ttf");
		txtView.setTypeface(mFont);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String txt = editText.getText().toString().trim();
				if (answer.length() > 2 && answer.equals(txt)) {
					txtView.setText(getString(R.string.uranswr)+ ": " + pass);
				} else {
					Toast.makeText(MainActivity.this,getString(R.string.wrngans), Toast.LENGTH_SHORT).show();
					txtView.setText(getString(R.string.wrngans));
				}
			}
		});
		btnCnl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Sets the flag in the isLockEnable preferences file, the same file and key that
	 * SettingsActivity shows in its checkbox.
	 */
	private void initPrefrences() {
		SharedPreferences sharedPrefs = getSharedPreferences("isLockEnable", MODE_PRIVATE);
		sharedPrefs.edit().putBoolean("isLockEnable", true).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check is skipped on KitKat and below, since usage-stats access only exists from
		// Lollipop on. It runs on every resume, so returning from the system settings screen
		// checks again.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			getUsageAccess();
		}
	}

	private void getUsageAccess() {
		if (!hasUsageAccess()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(true);
			alert.setTitle("Info");
			alert.setMessage("This app needs new permission on android Lollipop. please enable permission on the next screen");
			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
							// Declining closes this activity rather than leaving the keypad open
							// without the access.
							finish();
						}
					});
			alert.setPositiveButton("Settings",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							startActivityForResult(new  Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 0);
						}
					});
			alert.show();
		}

	}

	// Checks whether usage stats access has been granted to this app
	@SuppressLint("NewApi")
	private boolean hasUsageAccess() {
		boolean granted = false;
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			// Only MODE_ALLOWED counts as granted; any other mode, such as MODE_DEFAULT, leaves
			// the result false.
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS,
					applicationInfo.uid, applicationInfo.packageName);
			if (mode == AppOpsManager.MODE_ALLOWED) {
				  granted = true;
			}

		} catch (PackageManager.NameNotFoundException e) {
		}
		return granted;
	}

}
