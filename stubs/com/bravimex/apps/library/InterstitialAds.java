// Stand-in for the maker's interstitial ad library (an ad service, not rebuilt; a logging stand-in).
package com.bravimex.apps.library;

import android.app.Activity;
import android.util.Log;

public class InterstitialAds
{
	private boolean userRequested = false;

	public InterstitialAds(Activity activity, String storeId, String admobInterstitialId, String colorTvId, String deviceId)
	{
	}

	public void load()
	{
		Log.d("Interstitial Ads", "load");
	}

	public void setAmazonId(String amazonId)
	{
		Log.d("Interstitial Ads", "amazon " + amazonId);
	}

	public void setMobFoxId(String mobfoxId)
	{
		Log.d("Interstitial Ads", "mobfox " + mobfoxId);
	}

	public void setUserRequested(Boolean userRequested)
	{
		this.userRequested = userRequested;
	}

	public void show()
	{
		Log.d("Interstitial Ads", "show, user requested " + userRequested);
	}

	public void showForTv()
	{
		Log.d("Interstitial Ads", "show for tv, user requested " + userRequested);
	}

	public void resume()
	{
		Log.d("Interstitial Ads", "resume");
	}

	public void pause()
	{
		Log.d("Interstitial Ads", "pause");
	}
}
