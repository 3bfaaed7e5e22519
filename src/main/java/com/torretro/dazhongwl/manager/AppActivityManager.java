package com.torretro.dazhongwl.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity stack: screens register in onCreate; the last added one is the current screen.
 */
public class AppActivityManager {
	private static AppActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppActivityManager getAppManager() {
		if (instance == null) {
			instance = new AppActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes the current screen, skipping entries that already finished on their own. */
	public void finishActivity() {
		while (!activities.isEmpty()) {
			Activity activity = activities.remove(activities.size() - 1);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
				return;
			}
		}
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public void AppExit(Context context) {
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
