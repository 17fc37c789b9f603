/*
 * Base class for the Robolectric tests. It launches WebAppActivity through setup, optionally as if
 * a given store had installed it, and keeps the controller and the activity in fields for the
 * subclass's test. Helpers read the activity's private fields, the bridge, the page's side-menu
 * items and the web view's last loaded URL, which is how the tests see each javascript: call made
 * into the page. RecordingBridge can replace the activity's bridge to log lifecycle and permission
 * calls, and logged searches Robolectric's captured log. FramedWebView applies to every test, so
 * the web view gets real bounds from layout.
 */
package com.bravimex.webapp.core;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bravimex.apps.library.NavbarItem;

import java.time.Duration;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

// Shared launch helper: the activity as the app joins it, from the store that installed it
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.FramedWebView.class)
public abstract class AppTest
{
	// Robolectric's WebView leaves its frame to a renderer that is not there: this one keeps it
	@Implements(WebView.class)
	public static class FramedWebView extends ShadowWebView
	{
		/**
		 * Runs View's own setFrame directly, bypassing the shadow's version, so the web view keeps
		 * the size layout gives it.
		 */
		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom)
		{
			return reflector(Frame.class, realView).setFrame(left, top, right, bottom);
		}
	}

	@ForType(View.class)
	interface Frame
	{
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}

	/**
	 * The page the game web view loads at start; the tests compare url() against it to show that
	 * no call reached the page.
	 */
	static final String GAME = "file:///android_asset/html5/index.html";
	/**
	 * Installer package names for launch; the activity's store-specific behaviour follows the
	 * install source.
	 */
	static final String PLAY = "com.android.vending";
	static final String AMAZON = "com.amazon.venezia";

	ActivityController<WebAppActivity> controller;
	WebAppActivity activity;

	/**
	 * A null installer leaves the install source unset, so the app counts as installed from
	 * neither store. A null intent launches with Robolectric's default intent. The controller is
	 * kept so a test can drive later lifecycle steps such as pause.
	 */
	WebAppActivity launch(String installer, Intent intent)
	{
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (installer != null)
			shadowOf(application.getPackageManager()).setInstallSourceInfo(application.getPackageName(), installer, installer);
		controller = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
		return activity = controller.get();
	}

	WebAppActivity launch()
	{
		return launch(null, null);
	}

	<T> T field(String name)
	{
		// Unchecked generic read: the caller's target type decides T, so a wrong type fails with a
		// ClassCastException at the assignment.
		return ReflectionHelpers.getField(activity, name);
	}

	// The bridge, called as the page calls it
	WebAppBridge page()
	{
		return activity.getWebAppBridge();
	}

	// The side-menu items the page added
	List<NavbarItem> pageItems()
	{
		return ReflectionHelpers.getField(activity.getNavbarFragment(), "items");
	}

	// Runs the drawers' slide to its end: DrawerLayout moves a frame at each draw
	void settle()
	{
		// Twenty steps of 50 ms advance the main looper by one second in all. Each draw runs
		// DrawerLayout's computeScroll, which moves the drawer on to its next position.
		for (int frame = 0; frame < 20; frame++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(new Canvas());
		}
	}

	// The last URL the game's web view loaded
	String url()
	{
		return shadowOf((WebView) field("webView")).getLastLoadedUrl();
	}

	// Swaps in a bridge that records what reaches it
	RecordingBridge recordBridge()
	{
		// Overwrites the activity's webAppBridge field, so only calls the activity makes after
		// this reach the recorder.
		RecordingBridge bridge = new RecordingBridge(activity);
		ReflectionHelpers.setField(activity, "webAppBridge", bridge);
		return bridge;
	}

	static class RecordingBridge extends WebAppBridge
	{
		/**
		 * Each hook appends its name and a space, so a test compares the whole sequence as one
		 * string, for example "camera permissions 7 ".
		 */
		final StringBuilder calls = new StringBuilder();

		RecordingBridge(WebAppActivity activity)
		{
			// Only the activity is given, because the overridden hooks never read the other
			// collaborators.
			super(activity, null, null, null, null, null, null);
		}

		@Override
		public void start()
		{
			calls.append("start ");
		}

		@Override
		public void resume()
		{
			calls.append("resume ");
		}

		@Override
		public void pause()
		{
			calls.append("pause ");
		}

		@Override
		public void stop()
		{
			calls.append("stop ");
		}

		@Override
		public void destroy()
		{
			calls.append("destroy ");
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
			calls.append("permissions " + requestCode + " ");
		}

		@Override
		public void onCameraPermissionGranted()
		{
			calls.append("camera ");
		}
	}

	/**
	 * True when any message logged under the tag contains the text. It is a substring match, so
	 * "purchase 2.99" also matches a longer message.
	 */
	static boolean logged(String tag, String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			if (item.msg.contains(text))
				return true;
		}
		return false;
	}
}
