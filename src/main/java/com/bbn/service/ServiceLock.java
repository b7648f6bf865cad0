/*
 * Polls the system's usage events once a second on the main thread. When the protected package
 * newly comes to the front and the lock is on, it starts MainActivity in a new task. The check
 * runnable remembers the last front package in foreground, so each switch is handled once. The
 * binder's single call writes the same isLockEnable preference that isLockEnable reads, so a bound
 * client can turn the lock off or on.
 */
package com.bbn.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bbn.login.IRemoting;
import com.bbn.login.MainActivity;

// Watches which app is in the foreground and brings up the PIN screen when the protected app opens.
public class ServiceLock extends Service {
	private static final String LOCKED_APP = "com.facebook.katana";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String foreground = "";

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			String top = foregroundApp();
			// A null result (no foreground move in the last minute) or an unchanged package leaves
			// state alone. Staying in the protected app therefore does not relaunch the PIN screen
			// every second.
			if (top != null && !top.equals(foreground)) {
				// Skipped when the previous front package was this app itself, so coming back from
				// the PIN screen does not trigger the lock again.
				if (top.equals(LOCKED_APP) && !foreground.equals(getPackageName()) && isLockEnable()) {
					startActivity(new Intent(ServiceLock.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				foreground = top;
			}
			// Reschedules itself, so polling continues until the callbacks are removed.
			handler.postDelayed(this, 1000);
		}
	};

	private final IRemoting.Stub binder = new IRemoting.Stub() {
		@Override
		public void writeSharePrefrenceLockEnable(boolean enable) {
			getSharedPreferences("isLockEnable", MODE_PRIVATE).edit().putBoolean("isLockEnable", enable).commit();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first means repeated start commands never leave two loops queued.
		handler.removeCallbacks(check);
		handler.post(check);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	private boolean isLockEnable() {
		// Defaults to true, so the lock is on until false has been written.
		return getSharedPreferences("isLockEnable", MODE_PRIVATE).getBoolean("isLockEnable", true);
	}

	// The package of the last app moved to the foreground in the last minute, or null.
	private String foregroundApp() {
		UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		UsageEvents events = manager.queryEvents(now - 60000, now);
		UsageEvents.Event event = new UsageEvents.Event();
		String top = null;
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				// The loop keeps overwriting top, so the last foreground event read is the one
				// returned.
				top = event.getPackageName();
			}
		}
		return top;
	}
}
