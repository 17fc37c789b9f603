/*
 * Runs as a Robolectric test on a portrait phone-sized screen with native graphics, so the
 * activity's views are measured, laid out and really drawn. The activity is built with setup,
 * which takes it through create, start and resume. It then reports to standard output the splash
 * text, whether the splash and banner are shown, the toolbar title, every text in the side menu
 * and the web view's last loaded URL.
 */
package com.bravimex.webapp.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravimex.zombie.radar.game.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

// The README's start command: launches the app from the launcher intent, prints what the screen shows
// and writes a picture of it to target/screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port-xhdpi")
public class ShowScreen
{
	/**
	 * Walks the view tree depth first in child order and prints each TextView's text indented by
	 * two spaces.
	 */
	private static void printTexts(View view)
	{
		if (view instanceof TextView)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	@Test
	public void show() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		// Granted before the launch so the activity finds the permission already held.
		shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The intent the package manager gives for this app's launcher entry, so the activity
		// starts the way it does from the home screen.
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class, launcher).setup().get();
		System.out.println("Splash: " + ((TextView) activity.findViewById(R.id.tvSplashLoading)).getText());
		// the page's load, as it calls the bridge once loaded (Robolectric's web view runs no script)
		activity.getWebAppBridge().hideSplashScreen();
		// Runs the task that hideSplashScreen posted; before this, the splash is still shown.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();

		System.out.println("After the page's load, splash shown: " + activity.findViewById(R.id.rlSplashScreen).isShown());
		System.out.println("Banner shown: " + activity.findViewById(R.id.ad_container).isShown());
		System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
		System.out.println("Side menu:");
		printTexts(activity.getNavbarFragment().getView());
		// The web view is a private field of the activity, so it is read by reflection.
		WebView webView = ReflectionHelpers.getField(activity, "webView");
		System.out.println("Web view: " + shadowOf(webView).getLastLoadedUrl());

		// The bitmap takes the decor view's laid-out size; at xhdpi (2 pixels per dp) the
		// configured 411 dp width gives 822 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}
}
