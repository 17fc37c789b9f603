// Stand-in for the maker's theme helpers (not served): AppCompat themes applied before super.onCreate, with
// no window action bar so that the toolbar can be one, and colour helpers.
package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class ThemeUtils
{
	private static void apply(Activity activity, int theme, String themeColor)
	{
		activity.setTheme(theme);
		activity.getWindow().setStatusBarColor(Color.parseColor(themeColor));
	}

	public static void applyDark(Activity activity, String themeColor)
	{
		apply(activity, androidx.appcompat.R.style.Theme_AppCompat_NoActionBar, themeColor);
	}

	public static void applyLight(Activity activity, String themeColor)
	{
		apply(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar, themeColor);
	}

	public static void applyDarkFullscreen(Activity activity, String themeColor)
	{
		apply(activity, androidx.appcompat.R.style.Theme_AppCompat_NoActionBar, themeColor);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void applyLightFullscreen(Activity activity, String themeColor)
	{
		apply(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar, themeColor);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static boolean isLightColor(String color)
	{
		int c = Color.parseColor(color);
		return 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c) > 160;
	}

	// Readable text on the colour
	public static String getTextColor(String color)
	{
		return isLightColor(color) ? "#000000" : "#ffffff";
	}

	public static String getBannerColor(String themeColor)
	{
		return themeColor;
	}
}
