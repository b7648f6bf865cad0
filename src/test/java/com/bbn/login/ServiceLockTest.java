/*
 * Tests ServiceLock in two ways. First, the settings checkbox writes the lock preference through
 * the service's binder and stops or starts the service. Second, the polling loop starts
 * MainActivity only when the protected package comes to the front while the lock is on. foreground
 * adds usage events to the shadow UsageStatsManager and advances the main looper one second per
 * package, so each poll sees one switch.
 */
package com.bbn.login;

import static com.bbn.login.MainActivityTest.*;
import static com.bbn.login.ScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.bbn.service.ServiceLock;
import com.bluebeenapps.fblkr.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ServiceLockTest {
	static boolean lockEnabled() {
		// Defaults to false here, unlike the service's true, so a true result means the preference
		// was actually written.
		return app().getSharedPreferences("isLockEnable", Context.MODE_PRIVATE).getBoolean("isLockEnable", false);
	}

	@Test
	public void settingsCheckboxTurnsTheLockOffAndOn() throws Exception {
		ShadowApplication application = shadowOf(app());
		ServiceLock service = Robolectric.buildService(ServiceLock.class).create().get();
		// Registers this instance's binder, so the settings screen's bindService reaches
		// writeSharePrefrenceLockEnable.
		application.setComponentNameAndServiceForBindService(new ComponentName(app(), ServiceLock.class), service.onBind(null));
		Activity settings = settings("2468");
		// Idling delivers the queued service connection before the checkbox is used.
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox box = (CheckBox) settings.findViewById(R.id.checkBox_whatsapp_enable);
		assertTrue(box.isChecked());
		assertEquals(ServiceLock.class.getName(), application.getNextStartedService().getComponent().getClassName());
		// Unchecking writes false, stops the service and shows the stop toast. Checking again
		// reverses all three.
		box.performClick();
		assertFalse(lockEnabled());
		assertEquals(ServiceLock.class.getName(), application.getNextStoppedService().getComponent().getClassName());
		assertEquals(string(R.string.srvcstop), toast());
		box.performClick();
		assertTrue(lockEnabled());
		assertEquals(ServiceLock.class.getName(), application.getNextStartedService().getComponent().getClassName());
		assertEquals(string(R.string.srv_start), toast());
	}

	// Brings each package to the foreground in turn, one poll of the service apart.
	static void foreground(String... packages) {
		UsageStatsManager manager = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
		for (String name : packages) {
			shadowOf(manager).addEvent(name, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
			// One second of looper time runs the pending poll, which reads the event just added.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void protectedAppBringsUpThePinScreenWhileTheLockIsOn() throws Exception {
		createPin("2468");
		// startCommand only posts the first check. Polls run as foreground advances the looper.
		Robolectric.buildService(ServiceLock.class).create().startCommand(0, 1);
		// A switch to some other package starts nothing.
		foreground("com.android.launcher");
		assertNull(shadowOf(app()).getNextStartedActivity());
		foreground("com.facebook.katana");
		// The switch from the launcher to the protected package starts MainActivity. NEW_TASK is
		// set because the start comes from a service.
		Intent lock = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		app().getSharedPreferences("isLockEnable", Context.MODE_PRIVATE).edit().putBoolean("isLockEnable", false).commit();
		// Leaving and re-entering makes a fresh switch, but with the preference false nothing is
		// started.
		foreground("com.android.launcher", "com.facebook.katana");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
