// Stand-in for the maker's platform config (not served): the store the app was installed from (Google
// Play "2", Amazon "3", else "1"), the device and app ids, the share text, and the first-load count with
// its rate prompt.
package com.bravimex.apps.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PlatformConfig
{
	private Context context;
	private SharedPreferences prefs;
	private String storeId;

	public PlatformConfig(Context context)
	{
		this.context = context;
		prefs = context.getSharedPreferences("platform_config", Context.MODE_PRIVATE);
	}

	public String getStoreId()
	{
		if (storeId != null)
			return storeId;
		String installer = null;
		try
		{
			installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
		}
		catch (Exception e)
		{
			Log.d("Platform Config", "no install source");
		}
		storeId = "1";
		if ("com.android.vending".equals(installer))
			storeId = "2";
		if ("com.amazon.venezia".equals(installer))
			storeId = "3";
		return storeId;
	}

	public String getDeviceId()
	{
		if (!prefs.contains("device_id"))
			prefs.edit().putString("device_id", UUID.randomUUID().toString()).apply();
		return prefs.getString("device_id", "0");
	}

	public String getAppId()
	{
		return context.getPackageName();
	}

	public String getAnalyticsId()
	{
		return "0";
	}

	public String getShareText()
	{
		return "Play " + context.getApplicationInfo().loadLabel(context.getPackageManager())
				+ ": https://www.company.example/app/" + getAppId() + "/" + getStoreId();
	}

	public void onFirstLoad(Activity activity)
	{
		prefs.edit().putInt("load_count", prefs.getInt("load_count", 0) + 1).apply();
	}

	public boolean shouldShowPrompt()
	{
		return prefs.getInt("load_count", 0) >= 5 && !prefs.getBoolean("prompt_shown", false);
	}

	public void showPrompt(Activity activity)
	{
		prefs.edit().putBoolean("prompt_shown", true).apply();
		new AlertDialog.Builder(activity).setTitle("Enjoying the game?").setMessage("Please rate it in the store.")
				.setPositiveButton("Ok", null).show();
	}

	public void showPromotion(Activity activity)
	{
		Log.d("Platform Config", "promotion");
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Log.d("Platform Config", "permissions result " + requestCode);
	}
}
