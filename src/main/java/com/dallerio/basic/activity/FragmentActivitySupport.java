/*
 * Base class for fragment-hosting screens that registers each instance with the application's
 * activity list in onCreate. The cast fails unless the app's Application class is
 * SystemApplcation.
 */
package com.dallerio.basic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dallerio.application.SystemApplcation;

/**
 * FragmentActivity 辅助类，与 ActivitySupport 相同
 */
public class FragmentActivitySupport extends FragmentActivity {

	protected SystemApplcation systemApplcation; // 全局变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		systemApplcation = (SystemApplcation) getApplication();
		systemApplcation.addActivity(this);
	}
}
