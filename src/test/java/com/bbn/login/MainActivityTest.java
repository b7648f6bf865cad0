/*
 * Robolectric tests of the PIN screen, started from the app's launch intent. They cover first-run
 * creation and confirmation, refused lengths and mismatches, unlocking with a saved PIN, recovery
 * through the security question, and the usage-access prompt. The static helpers launch
 * activities, tap keypad cells by position, and read views, strings and toasts; ScreensTest and
 * ServiceLockTest import them. Several tests expect the create prompt on first launch, so each
 * begins with no stored PIN.
 */
package com.bbn.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bluebeenapps.fblkr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// Starts the app as the launcher does, from the manifest's launch intent.
	static Activity launch() throws Exception {
		// The launch intent is resolved from the manifest, so the test never names the start
		// activity.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(intent);
	}

	static Activity open(Intent intent) throws Exception {
		// Builds whichever activity class the intent names. setup runs it through create, start,
		// resume and visible.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// Taps keypad keys: digits, 'x' for the delete key and 'v' for the OK key.
	static void press(Activity activity, String keys) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		for (char key : keys.toCharArray()) {
			// '1' to '9' map to positions 0 to 8, delete to 9, '0' to 10 and OK to 11. For
			// example, '5' - '1' gives 4.
			int position = key == 'x' ? 9 : key == 'v' ? 11 : key == '0' ? 10 : key - '1';
			// getView builds the cell at that position, and performItemClick hands it to the
			// grid's item listener as a tap would.
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return app().getString(id);
	}

	@Test
	public void firstStartCreatesPinAndOpensQuestion() throws Exception {
		Activity main = launch();
		assertEquals(string(R.string.crt_pasrd), text(main, R.id.txtEnterPin));
		// All ten digits show in the field. The six x presses that follow leave "1234" for OK.
		press(main, "1234567890");
		assertEquals("1234567890", text(main, R.id.edtPin));
		press(main, "xxxxxxv");
		assertEquals(string(R.string.cnfrm_pass), text(main, R.id.txtEnterPin));
		// The repeat matches the first entry, so the screen starts QuestionActivity, finishes
		// itself, and stores 1234 under "pass".
		press(main, "1234v");
		assertEquals(QuestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("1234", app().getSharedPreferences("pass", Context.MODE_PRIVATE).getString("pass", null));
		// A fresh launch now finds the stored PIN and asks for it instead of creating one.
		Activity later = launch();
		assertEquals(string(R.string.entrpin), text(later, R.id.txtEnterPin));
	}

	@Test
	public void pinOfWrongLengthOrDifferentRepeatIsRefused() throws Exception {
		Activity main = launch();
		// Three digits and eight digits both get the length toast, and the field is emptied after
		// the refusal.
		press(main, "123v");
		assertEquals(string(R.string.minimuforchar), toast());
		press(main, "12345678v");
		assertEquals(string(R.string.minimuforchar), toast());
		assertEquals("", text(main, R.id.edtPin));
		// Both entries have valid lengths, but 5678 differs from 1234. The mismatch toast appears,
		// and the prompt returns to the create step.
		press(main, "1234v5678v");
		assertEquals(string(R.string.psrdnotmatching), toast());
		assertEquals(string(R.string.crt_pasrd), text(main, R.id.txtEnterPin));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Nothing was saved, so a new launch still asks to create a PIN.
		assertEquals(string(R.string.crt_pasrd), text(launch(), R.id.txtEnterPin));
	}

	@Test
	public void deleteOnEmptyFieldAsksForPin() throws Exception {
		Activity main = launch();
		press(main, "x");
		assertEquals(string(R.string.plzentrPass), toast());
	}

	/**
	 * Runs the first-run flow with the same PIN twice, then pops the QuestionActivity start. Later
	 * getNextStartedActivity calls then see only new starts.
	 */
	static void createPin(String pin) throws Exception {
		Activity main = launch();
		press(main, pin + "v" + pin + "v");
		shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void savedPinOpensSettingsAndWrongPinIsRefused() throws Exception {
		createPin("2468");
		Activity main = launch();
		press(main, "1357v");
		assertEquals(string(R.string.psrdnotmatching), toast());
		assertEquals("", text(main, R.id.edtPin));
		assertNull(shadowOf(main).getNextStartedActivity());
		press(main, "2468v");
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPinIsShownForTheRightAnswer() throws Exception {
		createPin("2468");
		Activity main = launch();
		// With no question stored, the forgot-PIN link only shows the set-question toast.
		main.findViewById(R.id.txtPass).performClick();
		assertEquals(string(R.string.setques), toast());
		// Stores the question and answer under the keys Question and Avswer. The next click then
		// opens the dialog titled with the question.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("Question", "Pet?").putString("Avswer", "Rex1").commit();
		main.findViewById(R.id.txtPass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Pet?", shadowOf(dialog).getTitle().toString());
		EditText answer = (EditText) dialog.findViewById(R.id.edtPin);
		TextView shown = (TextView) dialog.findViewById(R.id.textViewans);
		// A wrong answer shows the wrong-answer text. The right one shows the label followed by
		// the saved PIN, 2468.
		answer.setText("Max1");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(string(R.string.wrngans), shown.getText().toString());
		answer.setText("Rex1");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(string(R.string.uranswr) + ": 2468", shown.getText().toString());
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void missingUsageAccessAsksForIt() throws Exception {
		AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
		int uid = app().getApplicationInfo().uid;
		// MODE_IGNORED makes the usage-stats permission look denied, so launching shows an alert.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app().getPackageName(), AppOpsManager.MODE_IGNORED);
		Activity main = launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the usage-access settings screen, started for a result.
		assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		main = launch();
		// On a new launch, the negative button finishes the activity instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
