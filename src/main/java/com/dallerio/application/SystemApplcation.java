/*
 * Process-wide Application object holding a list of activities; activity base classes append
 * themselves to it from their onCreate through addActivity.
 */
package com.dallerio.application;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局 Application：记录打开的 Activity
 */
public class SystemApplcation extends Application {

	private final List<Activity> activities = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
