// Stand-in for the maker's banner ad library (an ad service, not rebuilt): a banner is a plain placeholder
// view in its container.
package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BannerAds
{
	private Activity activity;

	public BannerAds(Activity activity, String storeId, String deviceId, String admobAppId, String admobBannerId, boolean kidGlove)
	{
		this.activity = activity;
	}

	public void setAmazonId(String amazonId)
	{
		Log.d("Banner Ads", "amazon " + amazonId);
	}

	public void setMobFoxId(String mobfoxId)
	{
		Log.d("Banner Ads", "mobfox " + mobfoxId);
	}

	public void setFacebookPlacement(String placementId)
	{
		Log.d("Banner Ads", "facebook " + placementId);
	}

	public void show(RelativeLayout container, String color)
	{
		TextView banner = new TextView(activity);
		banner.setText("Advertisement");
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(Color.parseColor(color));
		banner.setTextColor(Color.parseColor(ThemeUtils.getTextColor(color)));
		container.removeAllViews();
		container.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(50 * activity.getResources().getDisplayMetrics().density)));
		container.setVisibility(View.VISIBLE);
	}

	public void resume()
	{
		Log.d("Banner Ads", "resume");
	}

	public void pause()
	{
		Log.d("Banner Ads", "pause");
	}

	public void destroy()
	{
		Log.d("Banner Ads", "destroy");
	}
}
