/*
 * Application subclass whose onCreate only defers to the superclass and adds no startup work of
 * its own.
 */
package com.sydator.smartagent.application;

import android.app.Application;

public class SmartAgentApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
