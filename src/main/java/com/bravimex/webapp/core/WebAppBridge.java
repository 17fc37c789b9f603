package com.bravimex.webapp.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import billing.premium.core.PurchaseManager;

import com.bravimex.apps.library.BannerAds;
import com.bravimex.apps.library.InterstitialAds;

import java.io.File;
import java.util.ArrayList;

// The object the activity registers with the page as "Android": it holds what the page works with
public class WebAppBridge
{
	private WebAppActivity activity;
	private ArrayList<View> adViews;
	private File appFolder;
	private Uri launchUri;
	private InterstitialAds interstitialAds;
	private PurchaseManager purchases;
	private BannerAds bannerAds;

	public WebAppBridge(WebAppActivity activity, ArrayList<View> adViews, File appFolder, Uri launchUri,
			InterstitialAds interstitialAds, PurchaseManager purchases, BannerAds bannerAds)
	{
		this.activity = activity;
		this.adViews = adViews;
		this.appFolder = appFolder;
		this.launchUri = launchUri;
		this.interstitialAds = interstitialAds;
		this.purchases = purchases;
		this.bannerAds = bannerAds;
	}

	public void setAds(BannerAds bannerAds, InterstitialAds interstitialAds)
	{
		this.bannerAds = bannerAds;
		this.interstitialAds = interstitialAds;
	}

	public void start()
	{
	}

	public void resume()
	{
	}

	public void pause()
	{
	}

	public void stop()
	{
	}

	public void destroy()
	{
		adViews = null;
		interstitialAds = null;
		purchases = null;
		bannerAds = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}

	public void onCameraPermissionGranted()
	{
	}
}
