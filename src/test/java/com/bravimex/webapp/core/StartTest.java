/*
 * Robolectric tests that start WebAppActivity and check how it picks its storage folder, handles
 * the storage permission, drives the splash screen, reads launch intents, recovers from a renderer
 * crash, passes lifecycle and audio focus on, logs analytics and adapts to TV and the Amazon
 * store. Most tests start through the AppTest launch helpers, call the page's bridge methods
 * through page(), then assert on private fields read by name with field(), on views, on
 * preferences and on log lines through logged(). Work that the activity posts to the main thread
 * is only seen after the main looper is idled, so several tests idle it before asserting.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import c.a.a.a.n;

import com.bravimex.zombie.radar.game.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTest
{
	/**
	 * The activity's appFolder File turned into a path string, so it can be compared with the
	 * expected external or internal folder.
	 */
	private String folder()
	{
		return ((File) field("appFolder")).getPath();
	}

	@Test
	public void startsOnTheExternalFolderWithTheGameAndItsBridge()
	{
		launch();
		// With launch() the app folder is "HTML5 Game" under external storage, and that same path
		// must be saved as init_folder_path in the "prefs" file; the "0" default only comes back
		// if the key was never written.
		assertEquals(Environment.getExternalStorageDirectory() + "/HTML5 Game", folder());
		assertEquals(folder(), activity.getSharedPreferences("prefs", 0).getString("init_folder_path", "0"));
		assertEquals(GAME, url());
		// The page reaches the activity through a WebAppBridge registered under the JavaScript
		// name "Android", so that name and type must both match.
		assertTrue(shadowOf((WebView) field("webView")).getJavascriptInterface("Android") instanceof WebAppBridge);
		assertEquals("HTML5 Game", activity.getSupportActionBar().getTitle());
		assertNotNull(field("drawerToggle"));
		// After launch the splash stays up with its default text until the page hides it.
		assertEquals("Loading...", splash());
	}

	/**
	 * Builds the activity directly instead of through launch(), so nothing is granted before
	 * onCreate and the activity has to ask for storage itself.
	 */
	private void startWithoutPermission()
	{
		activity = Robolectric.buildActivity(WebAppActivity.class).setup().get();
	}

	@Test
	public void withoutPermissionAsksAndOnDenialStartsInternally()
	{
		startWithoutPermission();
		// 141 is the request code of the storage request; the denial below must carry the same
		// code for the activity to handle it.
		assertEquals(141, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(141, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		// On denial the game still loads, but from the app's internal files folder.
		assertEquals(activity.getFilesDir().getPath(), folder());
		assertEquals(GAME, url());
	}

	/**
	 * Clicks a button of the newest dialog, then idles the main looper so the click's work has run
	 * before the caller asserts.
	 */
	private void press(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rationaleDialogAsksOnOkAndStartsInternallyOnDenyOrCancel()
	{
		// Forcing the rationale flag makes the activity show an explaining dialog before it asks
		// for the permission.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		startWithoutPermission();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(141, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Each case starts a new activity, so the latest dialog is the one that activity showed.
		startWithoutPermission();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(activity.getFilesDir().getPath(), folder());

		startWithoutPermission();
		// Cancelling the dialog, as with back or a tap outside, must end like Deny; the idle lets
		// the cancel handling run.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getFilesDir().getPath(), folder());
	}

	private String splash()
	{
		// Gives null when the splash layout is not shown (isShown is also false if a parent is
		// hidden), else the text of its loading label.
		return activity.findViewById(R.id.rlSplashScreen).isShown() ? ((TextView) activity.findViewById(R.id.tvSplashLoading)).getText().toString() : null;
	}

	@Test
	public void splashShowsMessagesAndItsFirstHideCountsTheLoadPromptsWhenDueAndShowsTheBanner()
	{
		// The load count lives in the "platform_config" preferences; seeding 4 means the first
		// hide raises it to 5, a count at which this test expects a prompt dialog and a
		// "promotion" log.
		SharedPreferences loads = RuntimeEnvironment.getApplication().getSharedPreferences("platform_config", 0);
		loads.edit().putInt("load_count", 4).apply();
		launch();
		page().showSplashMessage("Saving");
		assertEquals("Saving", splash());
		// A null message puts back the default "Loading..." text.
		page().showSplashMessage(null);
		assertEquals("Loading...", splash());
		page().hideSplashScreen();
		assertEquals(null, splash());
		assertEquals(5, loads.getInt("load_count", 0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(logged("Platform Config", "promotion"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
		// A second hide in the same run must not count again: load_count stays at 5.
		page().hideSplashScreen();
		assertEquals(5, loads.getInt("load_count", 0));
	}

	@Test
	public void launchTextOrShortcutBecomesTheLaunchParam()
	{
		// Shared text is trimmed, so " level 3 " becomes "level 3".
		launch(null, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " level 3 "));
		assertEquals("level 3", page().getLaunchParam());
		// Without shared text, the wac_shortcut_intent extra becomes the launch param.
		launch(null, new Intent().putExtra("wac_shortcut_intent", "daily"));
		assertEquals("daily", page().getLaunchParam());
	}

	@Test
	public void thePagesCallsFromItsOwnThreadReachTheActivityAndItReadsTheLaunchFileOnce() throws InterruptedException
	{
		Uri save = Uri.fromFile(new File("/sdcard/game.sav"));
		launch(null, new Intent(Intent.ACTION_VIEW, save));
		// The page calls the bridge from its own thread; hideSplashScreen must hand the work to
		// the main thread, so after join the splash is still shown and only idling the main looper
		// hides it.
		Thread page = new Thread(new Runnable()
		{
			public void run()
			{
				page().hideSplashScreen();
			}
		});
		page.start();
		page.join();
		assertEquals("Loading...", splash());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, splash());
		assertEquals(save.toString(), page().getLaunchUri());
		// Clearing makes getLaunchUri answer "0" and nulls launchUri, so the page reads the launch
		// file only once.
		page().clearLaunchUri();
		assertEquals("0", page().getLaunchUri());
		assertEquals(null, field("launchUri"));
	}

	@Test
	public void anAmkRestoreIsRefused()
	{
		// A file ending in .amk goes to restoreFromFile, which refuses here with a toast; the page
		// never gets its Uri ("0") and the premium upsell is flagged.
		launch(null, new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/premium.amk"))));
		assertEquals("0", page().getLaunchUri());
		assertEquals("Purchases can't be restored from a file", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.shouldShowPremiumUpsell());
	}

	@Test
	public void aRendererCrashShowsReloadingAndBuildsANewWebViewAndBridge()
	{
		launch();
		WebView crashed = field("webView");
		WebAppBridge bridge = activity.getWebAppBridge();
		// Simulates a renderer crash by calling the client's onRenderProcessGone with a null
		// detail, which the activity must accept.
		shadowOf(crashed).getWebViewClient().onRenderProcessGone(crashed, null);
		assertEquals("Reloading...", splash());
		assertTrue(activity.isWebViewCrashed());
		assertTrue(logged("Analytics", "event Android WAC Error/WebView Crash/Low Mem?"));
		// Recovery must build a new WebView and a new bridge rather than reuse the crashed ones,
		// and reload the game.
		assertNotSame(crashed, field("webView"));
		assertNotSame(bridge, activity.getWebAppBridge());
		assertEquals(GAME, url());
	}

	@Test
	public void lifecycleReachesTheAdsBridgeAndWebView()
	{
		launch();
		RecordingBridge bridge = recordBridge();
		// JavaScript events must be enabled for pause and resume to reach the page as
		// javascript:onPause() and javascript:onResume().
		activity.setJsEventsEnabled(true);
		controller.pause();
		assertEquals("javascript:onPause()", url());
		assertTrue(shadowOf((WebView) field("webView")).wasOnPauseCalled());
		assertFalse(activity.isInForeground());
		// restart passes through start, so the recorded calls below hold start between stop and
		// resume; each entry ends with a space.
		controller.stop().restart().resume();
		assertEquals("javascript:onResume()", url());
		assertTrue(activity.isInForeground());
		controller.pause().stop().destroy();
		assertEquals("pause stop start resume pause stop destroy ", bridge.calls.toString());
		// Destroy must reach both the banner ads and the purchases.
		assertTrue(logged("Banner Ads", "destroy"));
		assertTrue(logged("Purchases", "destroy"));
	}

	@Test
	public void audioFocusIsAcquiredReleasedAndFollowsFocusChanges()
	{
		launch();
		page().acquireAudioFocus();
		assertTrue(page().hasAudioFocus());
		// A transient loss clears the flag and a gain sets it again, both through the activity's
		// listener.
		activity.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(page().hasAudioFocus());
		activity.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(page().hasAudioFocus());
		page().releaseAudioFocus();
		assertFalse(page().hasAudioFocus());
	}

	@Test
	public void analyticsTracksTheLaunchScreenEventsAndCheckoutWithTheStoresName()
	{
		// Launching for PLAY makes the checkout below name the store "Google Play".
		launch(PLAY, null);
		assertTrue(logged("Analytics", "screen Web App Core v1.0 for Android"));
		page().logAnalyticsEvent("Game", "Won", "Level 1", false);
		assertTrue(logged("Analytics", "event Game/Won/Level 1"));
		// trackEvent goes to the market client, logged as name/category/action.
		page().trackEvent("Score", "Game", "Posted");
		assertTrue(logged("Market", "event Score/Game/Posted"));
		page().showPremiumUpgradeDialog();
		assertTrue(logged("Analytics", "checkout HTML5 Game Premium Upgrade at Google Play"));
	}

	@Test
	public void scriptsGoIntoThePageAndEmptyUrlsAreIgnored()
	{
		launch();
		page().loadUrl("javascript:a()");
		// Null and empty URLs are ignored, so the last loaded URL stays "javascript:a()".
		page().loadUrl(null);
		page().loadUrl("");
		assertEquals("javascript:a()", url());
		// On the standard WebView a script is run through evaluateJavascript, not loaded as a URL.
		page().evaluateScript("b()");
		assertEquals("b()", shadowOf((WebView) field("webView")).getLastEvaluatedJavascript());
	}

	@Test
	public void appFactsAnswerForAPhone()
	{
		// Even with the night qualifier a phone reports no dark theme.
		RuntimeEnvironment.setQualifiers("+night");
		launch();
		assertEquals("0", page().getLaunchParam());
		assertFalse(page().isDarkTheme());
		assertFalse(page().isTvDevice());
		assertEquals("phone", field("deviceType"));
		// At Robolectric's default density of 1, 48 dp is 48 px.
		assertEquals(48, page().dpToPx(48));
	}

	@Test
	public void amazonStoreRunsTheGameOnTheAmazonWebViewWithoutAdMob()
	{
		launch(AMAZON, null);
		// On AMAZON there is no webView; the game runs in the WebView that is the first child of
		// the n held in gameWebView.
		WebView game = (WebView) ((n) field("gameWebView")).getChildAt(0);
		assertEquals(null, field("webView"));
		assertEquals(activity.getWebAppBridge(), shadowOf(game).getJavascriptInterface("Android"));
		assertEquals(GAME, shadowOf(game).getLastLoadedUrl());
		assertTrue(game.getSettings().getJavaScriptEnabled());
		page().evaluateScript("b()");
		// On this path a script is loaded as a "javascript:" URL instead.
		assertEquals("javascript:b()", shadowOf(game).getLastLoadedUrl());
		ReflectionHelpers.setField(activity, "admobBannerId", "ab");
		// With the Amazon store, initAds resets a set AdMob banner id "ab" to "0".
		ReflectionHelpers.callInstanceMethod(activity, "initAds");
		assertEquals("0", field("admobBannerId"));
	}

	private void television()
	{
		UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
		// Sets the TV UI mode before launch, so the activity sees a television when it starts.
		shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
	}

	@Test
	@Config(qualifiers = "television")
	public void tvIsDarkFullscreenWithoutToolbarOrBannersAndToolbarItemsJoinTheSideMenu()
	{
		television();
		launch();
		assertTrue(page().isDarkTheme());
		assertEquals("tv", field("deviceType"));
		assertTrue(logged("Analytics", "screen Web App Core v1.0 for Android TV"));
		// TV runs fullscreen, with no action bar, a hidden toolbar and no banner added by
		// refreshBannerAd.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(null, activity.getSupportActionBar());
		assertEquals(View.GONE, activity.findViewById(R.id.toolbarMain).getVisibility());
		page().refreshBannerAd();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
		page().addToolbarItem("Save", "save", "save", false);
		// On TV a toolbar item joins the side menu, with "NAVBAR_" in front of its id.
		assertEquals("NAVBAR_save", pageItems().get(0).getValue());
	}

	@Test
	@Config(qualifiers = "television")
	public void tvFromAmazonIsAFireTv()
	{
		television();
		launch(AMAZON, null);
		// The TV mode together with the Amazon store gives the device type "firetv".
		assertEquals("firetv", field("deviceType"));
	}
}
