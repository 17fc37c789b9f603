// Stand-in for the maker's market client (not served; a logging stand-in).
package com.bravimex.apps.library;

import android.app.Activity;
import android.util.Log;

public class MarketClient
{
	private String deviceType;

	public MarketClient(Activity activity, String marketId, String storeId, boolean isTv, String deviceType)
	{
		this.deviceType = deviceType;
	}

	public void registerApp(String appId)
	{
		Log.d("Market", "register " + appId + " on " + deviceType);
	}

	public void logEvent(String appId, String eventName, String eventCategory, String eventAction)
	{
		Log.d("Market", "event " + eventName + "/" + eventCategory + "/" + eventAction);
	}

	public void logPurchase(String price)
	{
		Log.d("Market", "purchase " + price);
	}
}
