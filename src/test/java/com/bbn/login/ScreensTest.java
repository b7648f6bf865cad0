/*
 * Tests the screens reached past the PIN: the security-question screen, the settings screen's
 * rate, feedback, share and navigation buttons, and ChangePassword. They reuse MainActivityTest's
 * helpers. next opens the activity that was last started, so each flow is followed step by step.
 * settings creates a PIN and unlocks with it to reach the settings screen.
 */
package com.bbn.login;

import static com.bbn.login.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.bluebeenapps.fblkr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static Activity next(Activity activity) throws Exception {
		// getNextStartedActivity pops the queue, so each call consumes one start. If nothing was
		// started, open fails on the null intent.
		return open(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Creates the PIN, unlocks a fresh launch with it, and opens the SettingsActivity that this
	 * starts.
	 */
	static Activity settings(String pin) throws Exception {
		createPin(pin);
		Activity main = launch();
		press(main, pin + "v");
		return next(main);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void questionIsSavedWhenChosenAndLongEnough() throws Exception {
		Activity main = launch();
		press(main, "1234v1234v");
		Activity question = next(main);
		Spinner spinner = (Spinner) question.findViewById(R.id.spinner1);
		EditText answer = (EditText) question.findViewById(R.id.editText_cnrmpass);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
		// The spinner offers 4 entries.
		assertEquals(4, spinner.getCount());
		answer.setText("Rex1");
		// Before any selection, the update is refused with the select toast.
		click(question, R.id.button_updte);
		assertEquals("Select security word.", toast());
		spinner.setSelection(2);
		// Three characters ("Rex") are too short. After both refusals, neither preference key
		// exists.
		answer.setText("Rex");
		click(question, R.id.button_updte);
		assertEquals("Minimum 4 characters allowed.", toast());
		assertFalse(preferences.contains("Question") || preferences.contains("Avswer"));
		// Clear empties the answer field.
		click(question, R.id.button_clear);
		assertEquals("", answer.getText().toString());
		answer.setText("Rex1");
		click(question, R.id.button_updte);
		// The saved question is the text of the chosen spinner item, and the answer is stored
		// under Avswer.
		assertEquals(spinner.getItemAtPosition(2), preferences.getString("Question", ""));
		assertEquals("Rex1", preferences.getString("Avswer", ""));
		assertEquals(string(R.string.stscfly), toast());
		// A successful save goes on to SettingsActivity.
		assertEquals(SettingsActivity.class, next(question).getClass());
	}

	@Test
	public void backFromQuestionOpensSettings() throws Exception {
		Activity main = launch();
		press(main, "1234v1234v");
		Activity question = next(main);
		// Pressing back on the question screen also leads to settings.
		question.onBackPressed();
		assertEquals(SettingsActivity.class, next(question).getClass());
	}

	@Test
	public void settingsRateFeedbackAndShare() throws Exception {
		Activity settings = settings("2468");
		// No question was set during PIN creation, so settings shows the set-question toast.
		assertEquals(string(R.string.setques), toast());
		click(settings, R.id.buttonRate);
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.bluebeenapps.fblkr", rate.getDataString());
		click(settings, R.id.buttonFdBck);
		// The feedback and share intents are wrapped, with the inner intent carried in
		// EXTRA_INTENT. Its type and text are read from there.
		Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		click(settings, R.id.buttonshare);
		Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text must end with the app's store id query.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.bluebeenapps.fblkr"));
		click(settings, R.id.buttonSecQuestion);
		assertEquals(QuestionActivity.class, next(settings).getClass());
	}

	/**
	 * Reaches ChangePassword from settings, with 2468 as the current PIN.
	 */
	static Activity changePassword() throws Exception {
		Activity settings = settings("2468");
		click(settings, R.id.buttonUpdatePass);
		return next(settings);
	}

	static void save(Activity change, String pin, String repeat) {
		((EditText) change.findViewById(R.id.edtNewPin)).setText(pin);
		((EditText) change.findViewById(R.id.edtRepeatPin)).setText(repeat);
		click(change, R.id.buttonSave);
	}

	/**
	 * True only when the PIN unlocks to SettingsActivity. A refused PIN starts nothing, leaving
	 * next null.
	 */
	static boolean opensSettings(String pin) throws Exception {
		Activity main = launch();
		press(main, pin + "v");
		Intent next = shadowOf(main).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(SettingsActivity.class.getName());
	}

	@Test
	public void changedPinReplacesTheOldOne() throws Exception {
		Activity change = changePassword();
		// Five digits fall within the 4-to-7 range. After the save, only the new PIN unlocks.
		save(change, "13579", "13579");
		assertEquals(string(R.string.stscfly), toast());
		assertTrue(change.isFinishing());
		assertFalse(opensSettings("2468"));
		assertTrue(opensSettings("13579"));
	}

	@Test
	public void changeOfWrongLengthOrDifferentRepeatKeepsOldPin() throws Exception {
		Activity change = changePassword();
		// 135 is too short and 1357/1358 do not match. The screen stays open, and 2468 still
		// unlocks.
		save(change, "135", "135");
		assertEquals(string(R.string.minimuforchar), toast());
		save(change, "1357", "1358");
		assertEquals(string(R.string.psrdnotmatching), toast());
		assertFalse(change.isFinishing());
		assertTrue(opensSettings("2468"));
	}
}
