// Stand-in for the maker's analytics library (not served; a logging stand-in).
package com.bravimex.apps.library;

import android.util.Log;

public class Analytics
{
	private String trackingId = "0";

	public void setTrackingId(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public void addSupplementalTracker(String trackingId, String appName)
	{
		Log.d("Analytics", "tracker " + trackingId + " " + appName);
	}

	public void trackScreen(String screenName, boolean newSession)
	{
		Log.d("Analytics", trackingId + " screen " + screenName);
	}

	public void trackEvent(String category, String action, String label, boolean excludePageView)
	{
		Log.d("Analytics", trackingId + " event " + category + "/" + action + "/" + label);
	}

	public void trackCheckout(String item, String storeName)
	{
		Log.d("Analytics", trackingId + " checkout " + item + " at " + storeName);
	}

	public void trackPurchase(String item, String payMethod, Double price)
	{
		Log.d("Analytics", trackingId + " purchase " + item + " by " + payMethod + " " + price);
	}
}
