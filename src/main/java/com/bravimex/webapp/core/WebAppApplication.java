/*
 * Creates the platform config and the analytics object once, when the app process starts, and
 * hands the same two instances to every caller of the getters.
 */
package com.bravimex.webapp.core;

import android.app.Application;

import com.bravimex.apps.library.Analytics;
import com.bravimex.apps.library.PlatformConfig;

public class WebAppApplication extends Application
{
	private PlatformConfig config;
	private Analytics analytics;

	@Override
	public void onCreate()
	{
		super.onCreate();
		config = new PlatformConfig(this);
		analytics = new Analytics();
	}

	public PlatformConfig getConfig()
	{
		return config;
	}

	public Analytics getAnalytics()
	{
		return analytics;
	}
}
