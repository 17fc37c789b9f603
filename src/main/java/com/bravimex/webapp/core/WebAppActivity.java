/*
 * Hosts an HTML5 game inside a WebView and links it to native ads, purchases, score services, a
 * navigation drawer, a chat panel and physical controllers. onCreate applies the theme, parses the
 * launch intent, sets up analytics and the purchase manager, then picks a storage folder,
 * sometimes after a permission prompt, and calls startApp. startApp lays out the views, builds the
 * web view through setupWebView, creates the ad controllers and loads the game URL. Native events
 * reach the page as javascript: URLs through loadUrl, which routes to gameWebView when the store
 * id is "3" and to webView otherwise. The page calls back through the WebAppBridge registered as
 * "Android". Key and motion events are turned into gamepadDown/gamepadUp calls, with per-device
 * GamepadState so each press and release is sent once.
 */
package com.bravimex.webapp.core;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import billing.premium.core.PurchaseManager;

import c.a.a.a.k;
import c.a.a.a.l;
import c.a.a.a.m;
import c.a.a.a.n;
import c.a.a.a.o;

import com.bravimex.apps.library.Analytics;
import com.bravimex.apps.library.BannerAds;
import com.bravimex.apps.library.FanMail;
import com.bravimex.apps.library.IconMap;
import com.bravimex.apps.library.IntentParser;
import com.bravimex.apps.library.InterstitialAds;
import com.bravimex.apps.library.MarketClient;
import com.bravimex.apps.library.NavbarFragment;
import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.PlatformConfig;
import com.bravimex.apps.library.ThemeUtils;
import com.bravimex.apps.library.UserAccount;
import com.bravimex.zombie.radar.game.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import scores.games.client.core.ScoresClient;

public class WebAppActivity extends AppCompatActivity
{
	/**
	 * Static, so it is shared by every instance in the process. The store "3" branch of
	 * setupWebView runs the adManager initialisation calls only while it is false; later instances
	 * just fetch k.g().
	 */
	private static boolean adsInitialized;

	private File appFolder;
	/**
	 * Uri of a launch file whose type is not "amk". It is handed to WebAppBridge when the web view
	 * is built, and cleared through clearLaunchUri.
	 */
	private Uri launchUri;

	private BannerAds bannerAds;
	private InterstitialAds interstitialAds;
	private PurchaseManager purchases;
	private ScoresClient scores;
	private MarketClient market;
	/**
	 * Set only in initAds, and only for store "2", from a boolean resource. When true,
	 * refreshBannerAd hides banners and initAds hides the sponsor item.
	 */
	private boolean noAdsPeriod = false;

	private Toolbar toolbar;
	/**
	 * setupWebView creates only one of webView and gameWebView: gameWebView for store "3", webView
	 * for every other store. loadUrl and evaluateScript pick between them by the same store test.
	 */
	private TouchAwareWebView webView;

	private n gameWebView;
	private WebAppBridge webAppBridge;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private WebView chatWebView;
	private RelativeLayout bannerContainer;
	private PlatformConfig config;
	private WebAppApplication webAppApplication;
	private l adManager = null;
	/**
	 * Defaults to "0". onCreate may replace it from the intent or from a shortcut extra, and the
	 * page reads it through getLaunchParam.
	 */
	private String launchParam = "0";
	private FrameLayout sidebarFrame;
	private FrameLayout bigChatHolder;
	/**
	 * Set in startApp when the layout contains sidebar_frame. toggleSidebar then shows or hides
	 * that frame instead of using the drawer.
	 */
	boolean hasInlineMenu = false;
	private String appTheme;
	/**
	 * lockScreenOrientation sets this only when it locks a landscape orientation, and
	 * updateInlineMenu returns at once unless it is true.
	 */
	private boolean orientationLocked = false;
	/**
	 * True between onResume and onPause. The delayed teardown in onDestroy checks it before wiping
	 * the web view.
	 */
	private boolean resumed = false;
	private boolean isTv = false;
	private AudioManager audioManager;
	private boolean hasAudioFocus = false;
	private boolean initialized = false;
	/**
	 * Set in onCreate when the intent carries an "amk" file, and cleared as soon as the restore is
	 * started.
	 */
	private boolean pendingAmkRestore = false;
	public String navbarColor = "#333333";
	/**
	 * Set when the renderer process dies and never reset in this class. It is reported through
	 * isWebViewCrashed.
	 */
	private boolean rendererCrashed = false;
	private String deviceType = "none";
	/**
	 * Gates the page's onResume and setPlayGamesButtonVisible calls until the page turns it on
	 * through setJsEventsEnabled. onPause sends javascript:onPause() regardless.
	 */
	private boolean jsEventsEnabled = false;

	// Ad network ids
	private String platformId;
	private String marketId;
	private String admobAppId;
	private String admobBannerId;
	private String admobInterstitialId;
	private String facebookPlacementId;
	private String mobfoxId;
	private String amazonId;
	/**
	 * startApp overwrites this from store-specific resources for stores "2" and "3" and leaves "0"
	 * for any other store.
	 */
	private String colorTvId = "0";

	// Information variables
	private NavbarFragment navbarFragment;
	private Analytics analytics;
	/**
	 * Keyed by device id and filled by scanInputDevices together with inputDeviceIds, so every
	 * listed gamepad has a state entry. Rebuilding it resets all latched flags.
	 */
	private TreeMap<Integer, GamepadState> gamepadStates;
	private ArrayList<Integer> inputDeviceIds;
	private ArrayList<Integer> keyboardDeviceIds;
	private ArrayList<ToolbarItem> toolbarItems;
	/**
	 * Page permission requests waiting on the runtime permission dialog.
	 * onRequestPermissionsResult grants or denies them under codes 142 and 143 and then clears
	 * them.
	 */
	private PermissionRequest pendingCameraRequest;
	private PermissionRequest pendingMicRequest;
	/**
	 * URL loaded by startApp. It is kept so the renderer-crash handler can reload the same page
	 * into a fresh view.
	 */
	private String gameUrl;

	public boolean isNoAdsPeriod()
	{
		return noAdsPeriod;
	}

	/**
	 * Premium is true in demo mode ("Y"), when the purchase manager reports it, or when the
	 * navbar's account does. The purchase and account checks are null-guarded, so this can be
	 * called before startApp has built them.
	 */
	private boolean hasPremium()
	{
		if (getString(R.string.demo_mode).contentEquals("Y"))
			return true;
		if (purchases != null && purchases.isPremium())
			return true;
		if (navbarFragment != null && navbarFragment.getAccount() != null && navbarFragment.getAccount().isPremium())
			return true;

		return false;
	}

	/**
	 * Only AUDIOFOCUS_GAIN sets the flag. AUDIOFOCUS_LOSS abandons focus and then falls through to
	 * the transient-loss case, which clears the flag. Any other change, such as a duckable loss,
	 * leaves the flag as it is.
	 */
	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			switch (focusChange)
			{
			case AudioManager.AUDIOFOCUS_GAIN:
				hasAudioFocus = true;
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				audioManager.abandonAudioFocus(audioFocusListener);
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				hasAudioFocus = false;
			default:
			}
		}
	};

	/**
	 * Cleared after the first hideSplashScreen, so the first-load hooks, prompt, promotion and
	 * first banner run only once per activity.
	 */
	private boolean firstSplash = true;

	/**
	 * Builds the interstitial and banner controllers from the ids read in startApp and ends by
	 * handing them to webAppBridge, so it must run after setupWebView. For store "2", a no-ads
	 * period or the kid_glove_advertising resource sets kidGlove. kidGlove hides the sponsor item,
	 * skips mobfoxId and is passed to BannerAds.
	 */
	private void initAds()
	{
		boolean kidGlove = false;
		boolean admobGplayOnly = false;
		if (config.getStoreId().contentEquals("2"))
		{
			noAdsPeriod = getResources().getBoolean(R.bool.gplay_no_ads_period);
			if (getResources().getBoolean(R.bool.kid_glove_advertising) || noAdsPeriod)
			{
				kidGlove = true;
				navbarFragment.setSponsorVisible(false);
			}
		}
		else
			noAdsPeriod = false;
		if (getResources().getBoolean(R.bool.admob_gplay_only))
			admobGplayOnly = true;

		// For store "3" with admob_gplay_only, both admob ids become "0" before either controller
		// is built.
		if (config.getStoreId().contentEquals("3") && admobGplayOnly)
		{
			admobInterstitialId = "0";
			admobBannerId = "0";
		}

		// Create the interstitial ad
		interstitialAds = new InterstitialAds(this, config.getStoreId(), admobInterstitialId, colorTvId, config.getDeviceId());
		interstitialAds.load();

		// On TV only the base interstitial is set up. Each extra network id is skipped when it is
		// "0", and also for store "2" when disable_recent_apps is "Y".
		if (!isTv)
		{
			// Check to add Amazon ad
			if (!amazonId.contentEquals("0"))
			{
				if (config.getStoreId().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y"))
					Log.d("Web App Core", "AMAZON BLOCKED");
				else
					interstitialAds.setAmazonId(amazonId);
			}

			// Check to add MobFox ad
			if (!kidGlove && !mobfoxId.contentEquals("0"))
			{
				if (config.getStoreId().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y"))
					Log.d("Web App Core", "MOBFOX BLOCKED");
				else
					interstitialAds.setMobFoxId(mobfoxId);
			}
		}

		// Create the banner ad
		bannerAds = new BannerAds(this, config.getStoreId(), config.getDeviceId(), admobAppId, admobBannerId, kidGlove);

		if (!isTv)
		{
			// Check to add Amazon ad
			if (!amazonId.contentEquals("0"))
			{
				if (config.getStoreId().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y"))
					Log.d("Web App Core", "AMAZON BLOCKED");
				else
					bannerAds.setAmazonId(amazonId);
			}

			// Check to add MobFox Ad
			if (!kidGlove && !mobfoxId.contentEquals("0"))
			{
				if (config.getStoreId().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y"))
					Log.d("Web App Core", "MOBFOX BLOCKED");
				else
					bannerAds.setMobFoxId(mobfoxId);
			}

			// Check to add Facebook Ad
			if (!facebookPlacementId.contentEquals("0"))
				bannerAds.setFacebookPlacement(facebookPlacementId);
		}

		// Hand the ad controllers to the bridge
		webAppBridge.setAds(bannerAds, interstitialAds);
	}

	/**
	 * One options-menu entry, or on TV one navbar entry. The label is the key that
	 * onOptionsItemSelected matches against the menu item title.
	 */
	private class ToolbarItem
	{
		public String label;
		public String value;
		public int iconRes;
		public boolean hidden;

		public ToolbarItem(String label, String value, String iconName, boolean hidden)
		{
			this.label = label;
			this.value = value;
			this.iconRes = IconMap.getDrawableId(iconName);
			this.hidden = hidden;

			// A null value is stored as "0", so toolbarItemSelected always receives a quoted
			// string.
			if (value == null)
				this.value = "0";
		}
	}

	public void clearLaunchUri()
	{
		launchUri = null;
	}

	/**
	 * The icon must be a BitmapDrawable, or the cast throws. It is resized to a 24dp square
	 * without filtering, e.g. 72 px per side at density 3.0.
	 */
	private Drawable scaleIcon(Drawable icon)
	{
		int sizepx = dpToPx(24);
		Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, sizepx, sizepx, false);
		return new BitmapDrawable(this.getResources(), resizedbitmap);
	}

	/**
	 * Latched direction, right-axis and trigger flags for one device. Repeated key or axis events
	 * then produce one gamepadDown and one gamepadUp per press.
	 */
	private class GamepadState
	{
		public boolean up = false, down = false, left = false, right = false, rightUp = false, rightDown = false;
		public boolean rightLeft = false, rightRight = false, leftTrigger = false, rightTrigger = false;
	}

	/**
	 * Maps media and dpad keys from keyboard-type controllers to page button names, always sending
	 * on release. Unmapped keys return false so dispatchKeyEvent falls through to normal handling.
	 */
	private boolean onControllerReleased(int keyCode, int deviceId)
	{
		String button;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			button = "start";
			break;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			button = "lb";
			break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			button = "rb";
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			button = "a";
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			button = "up";
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			button = "right";
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			button = "down";
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			button = "left";
			break;
		default:
			return false;
		}
		dispatchGamepadUp(button, Integer.toString(deviceId));
		return true;
	}

	/**
	 * Same mapping as onControllerReleased. Nothing is latched, so each auto-repeated ACTION_DOWN
	 * sends another gamepadDown.
	 */
	private boolean onControllerPressed(int keyCode, int deviceId)
	{
		String button;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			button = "start";
			break;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			button = "lb";
			break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			button = "rb";
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			button = "a";
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			button = "up";
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			button = "right";
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			button = "down";
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			button = "left";
			break;
		default:
			return false;
		}
		dispatchGamepadDown(button, Integer.toString(deviceId));
		return true;
	}

	/**
	 * Face, shoulder, stick-click and menu buttons are sent on every down event. The dpad keys are
	 * latched in gamepadStates, so a held dpad sends only its first down. The deviceId always
	 * comes from inputDeviceIds, which has a matching GamepadState entry.
	 */
	private boolean onGamepadPressed(int keyCode, int deviceId)
	{
		String button;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BUTTON_START:
			button = "start";
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			button = "select";
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			button = "ls";
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			button = "rs";
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			button = "lb";
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			button = "rb";
			break;
		case KeyEvent.KEYCODE_BUTTON_A:
			button = "a";
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			button = "b";
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			button = "x";
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			button = "y";
			break;
		// The dpad shares the up/down/left/right flags with the left-stick axes in
		// onJoystickMotion. A direction already held by the stick is therefore not sent a second
		// time by the dpad.
		case KeyEvent.KEYCODE_DPAD_UP:
			if (!gamepadStates.get(deviceId).up)
			{
				dispatchGamepadDown("up", Integer.toString(deviceId));
				gamepadStates.get(deviceId).up = true;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!gamepadStates.get(deviceId).down)
			{
				dispatchGamepadDown("down", Integer.toString(deviceId));
				gamepadStates.get(deviceId).down = true;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!gamepadStates.get(deviceId).left)
			{
				dispatchGamepadDown("left", Integer.toString(deviceId));
				gamepadStates.get(deviceId).left = true;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!gamepadStates.get(deviceId).right)
			{
				dispatchGamepadDown("right", Integer.toString(deviceId));
				gamepadStates.get(deviceId).right = true;
			}
			return true;
		default:
			return false;
		}

		dispatchGamepadDown(button, Integer.toString(deviceId));
		return true;
	}

	/**
	 * Mirror of onGamepadPressed. A dpad up is sent only if its flag was set, and clearing the
	 * flag lets the next press through.
	 */
	private boolean onGamepadReleased(int keyCode, int deviceId)
	{
		String button;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BUTTON_START:
			button = "start";
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			button = "select";
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			button = "ls";
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			button = "rs";
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			button = "lb";
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			button = "rb";
			break;
		case KeyEvent.KEYCODE_BUTTON_A:
			button = "a";
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			button = "b";
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			button = "x";
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			button = "y";
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (gamepadStates.get(deviceId).up)
			{
				dispatchGamepadUp("up", Integer.toString(deviceId));
				gamepadStates.get(deviceId).up = false;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (gamepadStates.get(deviceId).down)
			{
				dispatchGamepadUp("down", Integer.toString(deviceId));
				gamepadStates.get(deviceId).down = false;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (gamepadStates.get(deviceId).left)
			{
				dispatchGamepadUp("left", Integer.toString(deviceId));
				gamepadStates.get(deviceId).left = false;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (gamepadStates.get(deviceId).right)
			{
				dispatchGamepadUp("right", Integer.toString(deviceId));
				gamepadStates.get(deviceId).right = false;
			}
			return true;
		default:
			return false;
		}
		dispatchGamepadUp(button, Integer.toString(deviceId));
		return true;
	}

	/**
	 * Turns analog axes into digital edges with a 0.45 threshold on each side. X/Y map to the
	 * directions, Z to rleft/rright, RZ to rup/rdown, and trigger-type axes to lt/rt. Each branch
	 * returns as soon as it reports a change, so one event yields at most one edge. E.g. X=-0.6
	 * and Y=-0.6 in one event sends only left; up follows on the next move event that still has Y
	 * below -0.45.
	 */
	private boolean onJoystickMotion(MotionEvent event, int deviceId)
	{
		if (gamepadStates == null)
			return false;

		for (int padId : inputDeviceIds)
		{
			if (padId != event.getDeviceId())
				continue;

			// Below -0.45 presses left; anything at or above it releases a held left. An axis
			// going straight from -0.6 to +0.6 releases left on that event and presses right on
			// the next.
			if (event.getAxisValue(MotionEvent.AXIS_X) < -0.45F)
			{
				if (!gamepadStates.get(padId).left)
				{
					gamepadStates.get(padId).left = true;
					dispatchGamepadDown("left", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).left)
			{
				gamepadStates.get(padId).left = false;
				dispatchGamepadUp("left", Integer.toString(padId));
				return true;
			}

			// Checked only after the left test produced no change. This is why a reversal takes
			// two events to report.
			if (event.getAxisValue(MotionEvent.AXIS_X) > 0.45F)
			{
				if (!gamepadStates.get(padId).right)
				{
					gamepadStates.get(padId).right = true;
					dispatchGamepadDown("right", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).right)
			{
				gamepadStates.get(padId).right = false;
				dispatchGamepadUp("right", Integer.toString(padId));
				return true;
			}

			if (event.getAxisValue(MotionEvent.AXIS_Y) < -0.45F)
			{
				if (!gamepadStates.get(padId).up)
				{
					gamepadStates.get(padId).up = true;
					dispatchGamepadDown("up", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).up)
			{
				gamepadStates.get(padId).up = false;
				dispatchGamepadUp("up", Integer.toString(padId));
				return true;
			}

			if (event.getAxisValue(MotionEvent.AXIS_Y) > 0.45F)
			{
				if (!gamepadStates.get(padId).down)
				{
					gamepadStates.get(padId).down = true;
					dispatchGamepadDown("down", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).down)
			{
				gamepadStates.get(padId).down = false;
				dispatchGamepadUp("down", Integer.toString(padId));
				return true;
			}

			if (event.getAxisValue(MotionEvent.AXIS_Z) < -0.45F)
			{
				if (!gamepadStates.get(padId).rightLeft)
				{
					gamepadStates.get(padId).rightLeft = true;
					dispatchGamepadDown("rleft", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).rightLeft)
			{
				gamepadStates.get(padId).rightLeft = false;
				dispatchGamepadUp("rleft", Integer.toString(padId));
				return true;
			}

			if (event.getAxisValue(MotionEvent.AXIS_Z) > 0.45F)
			{
				if (!gamepadStates.get(padId).rightRight)
				{
					gamepadStates.get(padId).rightRight = true;
					dispatchGamepadDown("rright", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).rightRight)
			{
				gamepadStates.get(padId).rightRight = false;
				dispatchGamepadUp("rright", Integer.toString(padId));
				return true;
			}

			if (event.getAxisValue(MotionEvent.AXIS_RZ) < -0.45F)
			{
				if (!gamepadStates.get(padId).rightUp)
				{
					gamepadStates.get(padId).rightUp = true;
					dispatchGamepadDown("rup", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).rightUp)
			{
				gamepadStates.get(padId).rightUp = false;
				dispatchGamepadUp("rup", Integer.toString(padId));
				return true;
			}

			if (event.getAxisValue(MotionEvent.AXIS_RZ) > 0.45F)
			{
				if (!gamepadStates.get(padId).rightDown)
				{
					gamepadStates.get(padId).rightDown = true;
					dispatchGamepadDown("rdown", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).rightDown)
			{
				gamepadStates.get(padId).rightDown = false;
				dispatchGamepadUp("rdown", Integer.toString(padId));
				return true;
			}

			// Either the left-trigger or the brake axis can hold lt. It is released only when both
			// are at or below 0.45.
			if ((event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.45F)
			|| (event.getAxisValue(MotionEvent.AXIS_BRAKE) > 0.45F))
			{
				if (!gamepadStates.get(padId).leftTrigger)
				{
					gamepadStates.get(padId).leftTrigger = true;
					dispatchGamepadDown("lt", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).leftTrigger)
			{
				gamepadStates.get(padId).leftTrigger = false;
				dispatchGamepadUp("lt", Integer.toString(padId));
				return true;
			}

			// Any of the right-trigger, throttle or gas axes can hold rt. It is released only when
			// all three are at or below 0.45.
			if ((event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.45F)
			|| (event.getAxisValue(MotionEvent.AXIS_THROTTLE) > 0.45F)
			|| (event.getAxisValue(MotionEvent.AXIS_GAS) > 0.45F))
			{
				if (!gamepadStates.get(padId).rightTrigger)
				{
					gamepadStates.get(padId).rightTrigger = true;
					dispatchGamepadDown("rt", Integer.toString(padId));
					return true;
				}
			}
			else if (gamepadStates.get(padId).rightTrigger)
			{
				gamepadStates.get(padId).rightTrigger = false;
				dispatchGamepadUp("rt", Integer.toString(padId));
				return true;
			}
		}

		return false;
	}

	/**
	 * Answers page media-capture requests with runtime permissions. The PermissionRequest is
	 * parked in a pending field and answered in onRequestPermissionsResult. A request for both
	 * audio and video uses code 143 with CAMERA included, so the camera outcome is handled in the
	 * microphone branch.
	 */
	private class PermissionChromeClient extends WebChromeClient
	{
		@Override
		public void onPermissionRequest(final PermissionRequest request)
		{
			// Below Android M there are no runtime permissions to ask for, so both capture
			// resources are granted at once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE});
				return;
			}

			if (Arrays.asList(request.getResources()).containsAll(Arrays.asList(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE)))
			{
				pendingMicRequest = request;
				requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA}, 143);
				return;
			}

			// For a request naming only one capture type, the first capture resource found picks
			// the permission set and code. A request naming neither reaches the grant after the
			// loop.
			for(String resource : request.getResources())
			{
				switch(resource)
				{
				case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
					pendingMicRequest = request;
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 143);
					return;
				case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
					pendingCameraRequest = request;
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 142);
					return;
				}
			}

			request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE});
		}
	}

	/**
	 * Set only on webView, not on gameWebView. When the renderer dies, it shows the splash, drops
	 * the bridge and view, logs the reason, then rebuilds through setupWebView and reloads
	 * gameUrl. Returning true reports the crash as handled, so the app process is not killed with
	 * the renderer.
	 */
	private class WebViewCrashClient extends WebViewClient
	{
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			rendererCrashed = true;

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showSplashMessage("Reloading...");
				}
			});

			// Cleared before the rebuild; setupWebView then creates a new bridge bound to the new
			// view.
			webAppBridge = null;
			if (webView != null)
			{
				FrameLayout wvHolder = (FrameLayout) findViewById(R.id.wvHolder);
				wvHolder.removeView(webView);
				webView.destroy();
				webView = null;

				// The crash is logged only when a view existed and analytics is available. If
				// detail.toString() throws, the "Low Mem?" label is kept.
				if (analytics != null)
				{
					String lmPhrase = "Low Mem?";
					if (detail != null)
					{
						try
						{
							lmPhrase = detail.toString();
						}
						catch (Exception e) {}
					}
					analytics.trackEvent("Android WAC Error", "WebView Crash", lmPhrase, false);
				}
			}

			setupWebView();
			loadUrl(gameUrl);
			return true;
		}

		/**
		 * Returning false lets the game view load every navigation itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
	}

	/**
	 * Web view for stores other than "3". onCheckIsTextEditor returns true so the view is treated
	 * as a text editor. Key handling is left to WebView.
	 */
	public class TouchAwareWebView extends WebView
	{
		public TouchAwareWebView (Context ctx)
		{
			super(ctx);
		}

		@Override
		public boolean onCheckIsTextEditor()
		{
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			return super.onKeyUp(keyCode, event);
		}

		/**
		 * While the sidebar or navbar drawer is open, motion goes to normal WebView handling for
		 * menu navigation. Otherwise joystick moves are refused, so they reach the activity's
		 * onGenericMotionEvent and onJoystickMotion.
		 */
		@Override
		public boolean onGenericMotionEvent(MotionEvent event)
		{
			if (sidebarFrame != null && sidebarFrame.getVisibility() == View.VISIBLE)
				return super.onGenericMotionEvent(event);
			if (navbarFragment != null && navbarFragment.getView() != null)
			{
				if (drawerLayout != null && drawerLayout.isDrawerOpen(navbarFragment.getView()))
					return super.onGenericMotionEvent(event);
			}
			// Returning false leaves the event unconsumed by the view, which lets the activity
			// receive it.
			if (event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE)
				return false;
			return super.onGenericMotionEvent(event);
		}
	}

	/**
	 * Store "3" counterpart of TouchAwareWebView, with the same text-editor flag and motion
	 * routing.
	 */
	public class GameWebView extends n
	{
		public GameWebView (Context ctx)
		{
			super(ctx);
		}

		@Override
		public boolean onCheckIsTextEditor()
		{
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			return super.onKeyUp(keyCode, event);
		}

		@Override
		public boolean onGenericMotionEvent(MotionEvent event)
		{
			if (sidebarFrame != null && sidebarFrame.getVisibility() == View.VISIBLE)
				return super.onGenericMotionEvent(event);
			if (drawerLayout != null && drawerLayout.isDrawerOpen(navbarFragment.getView()))
				return super.onGenericMotionEvent(event);
			if (event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE)
				return false;
			return super.onGenericMotionEvent(event);
		}
	}

	/**
	 * Creates the page view and a new WebAppBridge and adds the view to wvHolder. It is called
	 * from startApp and again after a renderer crash. The first store "3" call initialises
	 * adManager once per process. If adManager.b(this) returns true there, it returns with no view
	 * and no bridge created.
	 */
	private void setupWebView()
	{
		// The banner container is the only view in the ad view list given to the bridge.
		ArrayList<View> adViews = new ArrayList<View>();
		adViews.add(bannerContainer);
		FrameLayout wvHolder = (FrameLayout) findViewById(R.id.wvHolder);
		// The gameWebView is created and adManager.a(...) is called with it before it is added to
		// wvHolder.
		if (config.getStoreId().contentEquals("3"))
		{
			if (adsInitialized)
				adManager = k.g();
			else
			{
				adManager = k.g();
				if (adManager.b(this))
					return;
				adManager.a(this.getApplicationContext());
				adManager.a().a(true);
				adsInitialized = true;
			}

			gameWebView = new GameWebView(this);
			adManager.a(gameWebView, 0xFFFFFF, false, null);
			m webSettings = gameWebView.getSettings();
			webSettings.h(true);
			wvHolder.addView(gameWebView);
		}
		else
		{
			webView = new TouchAwareWebView(this);
			wvHolder.addView(webView);
		}

		// Built after the view exists and before it is registered on it. On the first start the ad
		// controllers are still null here; initAds later passes real ones through setAds.
		webAppBridge = new WebAppBridge(this, adViews, appFolder, launchUri, interstitialAds, purchases, bannerAds);

		if (config.getStoreId().contentEquals("3"))
		{
			gameWebView.a(webAppBridge, "Android");
			gameWebView.setWebViewClient(new DefaultWebViewClient());
			gameWebView.setHapticFeedbackEnabled(false);

			m webSettings = gameWebView.getSettings();
			webSettings.h(true);
			webSettings.f(true);
			webSettings.g(true);
			webSettings.a(true);
			webSettings.b(true);
			webSettings.c(true);
			webSettings.d(true);
			webSettings.i(false);
			webSettings.e(true);

			// In server mode, cached resources are used when present and the network otherwise.
			if (getString(R.string.run_from_server).contentEquals("1"))
				webSettings.a(WebSettings.LOAD_CACHE_ELSE_NETWORK);

			gameWebView.a(true);
			gameWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else
		{
			// The bridge is exposed to page script as the global Android object. The crash client
			// and the permission-aware chrome client apply only to this view.
			webView.addJavascriptInterface(webAppBridge, "Android");
			webView.setWebViewClient(new WebViewCrashClient());
			webView.setWebChromeClient(new PermissionChromeClient());
			webView.setHapticFeedbackEnabled(false);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowContentAccess(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setAllowUniversalAccessFromFileURLs(true);
			webSettings.setMediaPlaybackRequiresUserGesture(false);
			webSettings.setAppCacheEnabled(true);
			if (getString(R.string.run_from_server).contentEquals("1"))
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * Does nothing unless lockScreenOrientation locked a landscape orientation. A height under
	 * 400dp switches the navbar to its compact layout. On non-TV devices, a width of at least
	 * 600dp with allow_inline_menu "1" does too. E.g. a 640x360dp screen meets both.
	 */
	private void updateInlineMenu()
	{
		if (!orientationLocked)
			return;

		Configuration configuration = getResources().getConfiguration();
		int screenHeightDp = configuration.screenHeightDp;
		int screenWidthDp = configuration.screenWidthDp;
		if (screenHeightDp < 400)
			navbarFragment.useCompactLayout();
		if (!isTvDevice())
		{
			if (screenWidthDp >= 600 && getString(R.string.allow_inline_menu).contentEquals("1"))
				navbarFragment.useCompactLayout();
		}
	}

	public boolean isDrawerOpen()
	{
		if (drawerLayout != null && chatWebView != null)
			return drawerLayout.isDrawerOpen(chatWebView);
		return false;
	}

	/**
	 * False when premium is already owned or no payment route is configured. Store "2" needs a
	 * subscription id or premium sku, and store "3" needs its premium sku. paypal_id must also be
	 * something other than "0", whatever the store.
	 */
	public boolean shouldShowPremiumUpsell()
	{
		if (hasPremium())
			return false;

		if (config.getStoreId().contentEquals("2"))
		{
			if (getString(R.string.gplay_sub_id).contentEquals("0") && getString(R.string.gplay_premium_sku).contentEquals("0"))
				return false;
		}

		if (config.getStoreId().contentEquals("3"))
		{
			if (getString(R.string.amazon_premium_sku).contentEquals("0"))
				return false;
		}

		if (getString(R.string.paypal_id).contentEquals("0"))
			return false;

		if (navbarFragment != null && navbarFragment.getAccount() != null)
		{
			if (navbarFragment.getAccount().isPremium())
				return false;
		}
		return true;
	}

	/**
	 * Runs on the UI thread because it loads into the web view. The page is told true only on
	 * non-TV store "2" with a game id while the scores client is not signed in. Nothing is sent
	 * until jsEventsEnabled is set.
	 */
	public void updatePlayGamesButton()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				String enabled = "false";
				if (!isTvDevice() && config != null && config.getStoreId().contentEquals("2") && !getString(R.string.google_play_game_id).contentEquals("0") && scores != null && !scores.isSignedIn())
					enabled = "true";
				if (jsEventsEnabled)
					loadUrl("javascript:setPlayGamesButtonVisible(" + enabled + ")");
			}
		});
	}

	/**
	 * Does nothing before startApp has fetched audioManager. The flag is cleared only when
	 * abandoning is granted.
	 */
	public void releaseAudioFocus()
	{
		if (audioManager == null)
			return;

		int result = audioManager.abandonAudioFocus(audioFocusListener);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			hasAudioFocus = false;
	}

	/**
	 * Sends gamepadDown with both values quoted as strings, e.g. gamepadDown('a','5') for button a
	 * on device 5. runOnUiThread runs the call at once when already on the UI thread and queues it
	 * otherwise.
	 */
	private void dispatchGamepadDown(final String button, final String padIndex)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				loadUrl("javascript:gamepadDown('" + button + "','" + padIndex + "')");
			}
		});
	}

	private void dispatchGamepadUp(final String button, final String padIndex)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				loadUrl("javascript:gamepadUp('" + button + "','" + padIndex + "')");
			}
		});
	}

	/**
	 * Rebuilds all three device collections from scratch, which resets every latched GamepadState
	 * flag. It is called on each resume, and from dispatchKeyEvent when a keyboard-and-dpad source
	 * sends a key from an unlisted device. A device may appear both as a gamepad and as a keyboard
	 * controller.
	 */
	private void scanInputDevices()
	{
		inputDeviceIds = new ArrayList<Integer>();
		keyboardDeviceIds = new ArrayList<Integer>();
		gamepadStates = new TreeMap<Integer, GamepadState>();
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds)
		{
			InputDevice device = InputDevice.getDevice(deviceId);
			int sources = device.getSources();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			{
				// a gamepad must report both gamepad buttons and joystick axes
				int gamepadSources = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
				// Both bits must be present. A device reporting only SOURCE_JOYSTICK is not
				// treated as a gamepad.
				if ((sources & gamepadSources) == gamepadSources)
				{
					inputDeviceIds.add(deviceId);
					gamepadStates.put(deviceId, new GamepadState());
				}
			}

			// Only non-alphabetic devices reporting both keyboard and dpad sources count, so full
			// typing keyboards are not routed through onControllerPressed.
			int keyboardSources = InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD;
			boolean isKeyboard = (sources & keyboardSources) == keyboardSources
					&& device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC;
			if (isKeyboard)
				keyboardDeviceIds.add(deviceId);
		}
	}

	/**
	 * For store "3", the script is sent as a javascript: URL through loadUrl. Other stores use
	 * evaluateJavascript with no result callback and skip the call while webView is null.
	 */
	public void evaluateScript(final String script)
	{
		if (config.getStoreId().contentEquals("3"))
			loadUrl("javascript:" + script);
		else if (webView != null)
		{
			webView.evaluateJavascript(script, null);
		}
	}

	public void refreshScoresSession()
	{
		if (scores != null)
			scores.refreshSession();
	}

	/**
	 * Shows nothing; it only records a checkout analytics event. The store label is chosen by
	 * store id "2" or "3", with a default label for every other store.
	 */
	public void showPremiumUpgradeDialog()
	{
		String storeName = "PayPal";
		if (config.getStoreId().contentEquals("2"))
			storeName = "Google Play";
		if (config.getStoreId().contentEquals("3"))
			storeName = "Amazon Appstore";
		analytics.trackCheckout(getString(R.string.app_name) + " Premium Upgrade", storeName);
	}

	/**
	 * Requests long-term music-stream focus. The flag is set here on a granted result and can also
	 * be set or cleared later by audioFocusListener.
	 */
	public void acquireAudioFocus()
	{
		if (audioManager == null)
			return;

		int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			hasAudioFocus = true;
	}

	public void setScoresUser(String userId)
	{
		if (scores != null)
			scores.setUser(userId);
	}

	public void setNavbarTitle(final String title)
	{
		if (navbarFragment == null)
			return;
		navbarFragment.setTitle(title);
	}

	/**
	 * The given color is passed through ThemeUtils.getTextColor before parsing. Color.parseColor
	 * throws IllegalArgumentException if the result is not a valid color string. The menu is then
	 * rebuilt through invalidateOptionsMenu.
	 */
	public void setToolbarTextColor(final String color)
	{
		if (toolbar == null)
			return;
		toolbar.setTitleTextColor(Color.parseColor(ThemeUtils.getTextColor(color)));
		invalidateOptionsMenu();
		toolbar.invalidate();
	}

	public void revealAchievement(String achievementId, String leaderboardId, String achievementName)
	{
		if (scores != null)
			scores.revealAchievement(achievementId, leaderboardId, achievementName);
	}

	public void postScore(String leaderboardId, int score)
	{
		if (scores != null)
			scores.submitScore(leaderboardId, score);
	}

	public void postScoreAndData(String leaderboardId, int score, String data)
	{
		if (scores != null)
			scores.submitScore(leaderboardId, score, data);
	}

	public void unlockAchievement(String achievementId, String leaderboardId, String achievementName)
	{
		if (scores != null)
			scores.unlockAchievement(achievementId, leaderboardId, achievementName);
	}

	/**
	 * A null message shows "Loading...". It touches views, so callers off the UI thread must post
	 * it, as the crash handler does.
	 */
	public void showSplashMessage(String message)
	{
		if (message == null)
			message = "Loading...";
		findViewById(R.id.rlSplashScreen).setVisibility(View.VISIBLE);
		TextView loadingText = (TextView) findViewById(R.id.tvSplashLoading);
		loadingText.setText(message);
	}

	/**
	 * Only the first call runs the config's first-load hook and prompt (non-TV only), the
	 * promotion (non-premium only) and the first banner refresh. Later calls only hide the splash.
	 */
	public void hideSplashScreen()
	{
		findViewById(R.id.rlSplashScreen).setVisibility(View.GONE);
		if (firstSplash)
		{
			if (!isTv)
				config.onFirstLoad(this);
			if (!isTv && config.shouldShowPrompt())
				config.showPrompt(this);
			if (!hasPremium())
				config.showPromotion(this);
			refreshBannerAd();
		}
		firstSplash = false;
	}

	/**
	 * With an inline layout, toggles sidebarFrame's visibility; otherwise opens or closes the
	 * navbar drawer. Focus follows the change: the navbar view when the menu opens, the page's
	 * appFrame content window when it closes. Controller keys then reach whichever one is visible.
	 */
	public void toggleSidebar()
	{
		if (hasInlineMenu)
		{
			if (sidebarFrame.getVisibility() == View.VISIBLE)
			{
				sidebarFrame.setVisibility(View.GONE);
				WebAppActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadUrl("javascript:appFrame.contentWindow.focus()");
					}
				});
			}
			else
			{
				sidebarFrame.setVisibility(View.VISIBLE);
				WebAppActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						navbarFragment.getView().requestFocus();
					}
				});
			}
			return;
		}
		else if (drawerLayout != null)
		{
			if (drawerLayout.isDrawerOpen(navbarFragment.getView()))
			{
				drawerLayout.closeDrawer(navbarFragment.getView());
				WebAppActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadUrl("javascript:appFrame.contentWindow.focus()");
					}
				});
			}
			else
			{
				drawerLayout.openDrawer(navbarFragment.getView());
				WebAppActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						navbarFragment.getView().requestFocus();
					}
				});
			}
		}
	}

	/**
	 * Returns the config's share text rather than a package version.
	 */
	public String getAppVersion()
	{
		return config.getShareText();
	}

	/**
	 * TV is always dark. Otherwise the dark_theme resource decides, unless sys_def_theme is set on
	 * Android 10 (Q) or later, where the system night mode decides.
	 */
	public boolean isDarkTheme()
	{
		if (isTv)
			return true;
		boolean darkTheme = getResources().getBoolean(R.bool.dark_theme);
		if (getResources().getBoolean(R.bool.sys_def_theme) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			darkTheme = nightMode == Configuration.UI_MODE_NIGHT_YES;
		}
		return darkTheme;
	}

	public WebAppBridge getWebAppBridge()
	{
		return webAppBridge;
	}

	/**
	 * Locks the orientation the display is in now, based on its rotation and current size.
	 * orientationLocked is set only for landscape results. E.g. ROTATION_90 with 2340x1080 locks
	 * LANDSCAPE, while ROTATION_90 with a taller-than-wide size locks REVERSE_PORTRAIT.
	 */
	private void lockScreenOrientation()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		Point size = new Point();
		display.getSize(size);

		int height = size.y;
		int width = size.x;

		switch (rotation)
		{
		case Surface.ROTATION_90:
			if (width > height)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientationLocked = true;
			}
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case Surface.ROTATION_180:
			if (height <= width)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				orientationLocked = true;
			}
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case Surface.ROTATION_270:
			if (width <= height)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				orientationLocked = true;
			}
			break;
		default:
			// ROTATION_0 and any other value: a taller-than-wide size locks PORTRAIT. Anything
			// else, including a square display, locks LANDSCAPE and sets the flag.
			if (height > width)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientationLocked = true;
			}
		}
	}

	public String getAppKey()
	{
		return config.getAppId();
	}

	public String getLaunchParam()
	{
		return launchParam;
	}

	public boolean isInForeground()
	{
		return resumed;
	}

	public boolean isFullscreen()
	{
		return false;
	}

	public NavbarFragment getNavbarFragment()
	{
		return navbarFragment;
	}

	public String getTermsUrl()
	{
		return null;
	}

	public String getSupportUrl()
	{
		return null;
	}

	public String getContactUrl()
	{
		return null;
	}

	public boolean hasAudioFocus()
	{
		return hasAudioFocus;
	}

	public boolean isTvDevice()
	{
		return isTv;
	}

	public boolean isWebViewCrashed()
	{
		return rendererCrashed;
	}

	public ScoresClient getScoresClient()
	{
		return scores;
	}

	public void onIconLoaded(Bitmap icon)
	{
	}

	/**
	 * Registered on chatWebView as "Android" in openChat. JavascriptInterface methods run off the
	 * UI thread, so every reply into a web view is posted with runOnUiThread.
	 */
	private class ChatJsBridge
	{
		public ChatJsBridge (Context context)
		{
		}

		@JavascriptInterface
		public void postMessage(String event, final String data)
		{
			if (event == null)
				return;
			// Only for a signed-in account: sends the user id, name, auth token and device id into
			// the chat page through androidCredXfer.
			if (event.contentEquals("xfercred"))
			{
				if (navbarFragment != null && navbarFragment.getAccount() != null)
				{
					if (navbarFragment.getAccount().isSignedIn())
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								chatWebView.loadUrl("javascript:androidCredXfer('" + navbarFragment.getAccount().getUserId() + "','"
										+ navbarFragment.getAccount().getUserName() + "','" + navbarFragment.getAccount().getAuthToken() + "','"
										+ config.getDeviceId() + "')");
							}
						});
					}
				}
			}
			// Forwards chat messages to the game page only while signed in. String.valueOf turns a
			// null payload into the text "null" before escaping.
			if (event.contentEquals("newmessage"))
			{
				if (navbarFragment != null && navbarFragment.getAccount() != null)
				{
					if (navbarFragment.getAccount().isSignedIn())
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// escape so the message stays inside the string literal
								String escaped = String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'");
								loadUrl("javascript:onChatMessageReciever('" + escaped + "')");
							}
						});
					}
				}
			}
			// Forwarded to the game page whether or not anyone is signed in.
			if (event.contentEquals("loadprofile"))
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Double quotes are removed, then backslashes and single quotes are
						// escaped. E.g. data {"id":7} is sent as wacChatLoadProfile('{id:7}').
						String escaped = data.replaceAll("\"","").replace("\\", "\\\\").replace("'", "\\'");
						loadUrl("javascript:wacChatLoadProfile('" + escaped + "')");
					}
				});
			}
		}

	}

	/**
	 * Client set on gameWebView in setupWebView; it adds no overrides.
	 */
	private class DefaultWebViewClient extends o
	{
	}

	/**
	 * Both branches return true, so the chat view never navigates by itself. Same-host links are
	 * loaded explicitly, and startActivity throws ActivityNotFoundException when no app can open
	 * an external link.
	 */
	private class ChatViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Chat links stay inside the chat view
			if ("chat.company.example".equals(Uri.parse(url).getHost()))
			{
				view.loadUrl(url);
				return true;
			}
			// Other links open externally
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
		}
	}

	/**
	 * Channel currently loaded in chatWebView. onPause resets it, so the first openChat after a
	 * resume reloads even the same channel.
	 */
	String currentChatChannel = null;
	/**
	 * Reveals the chat unless dontOpenDrawer is set: through the locked drawer, or bigChatHolder
	 * when the layout has one. It then loads the channel page, setting the client, settings and JS
	 * bridge again on each load.
	 */
	public void openChat(final String channel, final String nametag, boolean dontOpenDrawer)
	{
		if (!dontOpenDrawer)
		{
			if (bigChatHolder == null)
			{
				// unlock the chat drawer before opening it
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, chatWebView);
				drawerLayout.openDrawer(chatWebView);
			}
			else
				bigChatHolder.setVisibility(View.VISIBLE);
		}

		// A repeat call for the loaded channel only reveals the chat and does not reload it.
		if (currentChatChannel != null && channel.contentEquals(currentChatChannel))
			return;

		currentChatChannel = channel;
		chatWebView.setWebViewClient(new ChatViewClient());
		chatWebView.getSettings().setUserAgentString("ForumViewerCore");
		chatWebView.getSettings().setJavaScriptEnabled(true);
		chatWebView.getSettings().setDatabaseEnabled(true);
		chatWebView.getSettings().setDomStorageEnabled(true);
		chatWebView.getSettings().setAllowContentAccess(true);
		chatWebView.getSettings().setAllowFileAccess(true);
		chatWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		chatWebView.getSettings().setAppCacheEnabled(false);
		chatWebView.addJavascriptInterface(new ChatJsBridge(WebAppActivity.this), "Android");

		// A nametag is added only when its trimmed length is over 1, e.g. "ab" is added but " a "
		// is not.
		if (nametag != null && nametag.trim().length() > 1)
			chatWebView.loadUrl("https://chat.company.example?embed=1&channel=" + channel + "&nametag=" + nametag);
		else
			chatWebView.loadUrl("https://chat.company.example?embed=1&channel=" + channel);
	}

	public void setJsEventsEnabled(boolean jsEventsEnabled)
	{
		this.jsEventsEnabled = jsEventsEnabled;
	}

	/**
	 * Single entry point for both real URLs and javascript: calls. Null or empty input is ignored.
	 * The call goes to gameWebView for store "3" and to webView otherwise, and is dropped when
	 * that view is null.
	 */
	public void loadUrl(String url)
	{
		if (url == null || url.contentEquals(""))
			return;

		if (config.getStoreId().contentEquals("3"))
		{
			if (gameWebView != null)
				gameWebView.a(url);
		}
		else if (webView != null)
			webView.loadUrl(url);
	}

	public void hideChatFrame()
	{
		if (bigChatHolder != null)
			bigChatHolder.setVisibility(View.GONE);
	}

	/**
	 * Logs only through the market client. Exceptions are printed and swallowed, so they never
	 * reach the caller.
	 */
	public void trackEvent(String eventName, String eventCategory, String eventAction)
	{
		if (market != null)
			try
			{
				market.logEvent(config.getAppId(), eventName, eventCategory, eventAction);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Events are recorded only when running the bundled page (run_from_server "0"), the same
	 * condition under which onCreate configures the tracker.
	 */
	public void logAnalyticsEvent(final String category, final String action, final String label, final boolean excludePageView)
	{
		if (getString(R.string.run_from_server).contentEquals("0"))
			if (analytics != null)
				analytics.trackEvent(category, action, label, excludePageView);
	}

	/**
	 * Rounds to the nearest pixel, e.g. 24dp at density 2.625 gives 63 px.
	 */
	public int dpToPx(int dp)
	{
		float logicalDensity = getResources().getDisplayMetrics().density;
		return Math.round(dp * logicalDensity);
	}

	/**
	 * Backslashes are escaped before single quotes. Reversing the order would double the backslash
	 * added for a quote, e.g. it's must become it\'s, not it\\'s.
	 */
	public void sendChatMessage(final String chatMessage)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String sanitizedString = chatMessage.replace("\\", "\\\\").replace("'", "\\'");
				chatWebView.loadUrl("javascript:androidChatMessage('" + sanitizedString + "')");
			}
		});
	}

	/**
	 * Banners are removed and the container hidden when premium is owned, when disable_banners is
	 * anything but "N", or during a no-ads period. Otherwise they show on non-TV devices in
	 * appTheme's banner color. bannerContainer and bannerAds are used unchecked, so startApp and
	 * initAds must have run.
	 */
	public void refreshBannerAd()
	{
		if (hasPremium() || !getString(R.string.disable_banners).contentEquals("N") || noAdsPeriod)
		{
			bannerContainer.removeAllViews();
			bannerContainer.setVisibility(View.GONE);
		}
		else
		{
			if (!isTv)
				bannerAds.show(bannerContainer, ThemeUtils.getBannerColor(appTheme));
		}
	}

	/**
	 * Removes banners at once and tells the page through finalizePremiumAndRemoveBannerAds. The
	 * sponsor item is hidden only for stores "2" and "3".
	 */
	public void applyPremium()
	{
		bannerContainer.removeAllViews();
		bannerContainer.setVisibility(View.GONE);
		loadUrl("javascript:finalizePremiumAndRemoveBannerAds()");
		navbarFragment.setPremiumVisible(false);
		if (config.getStoreId().contentEquals("3") || config.getStoreId().contentEquals("2"))
			navbarFragment.setSponsorVisible(false);
	}

	/**
	 * Runs the UI changes first, then logs. premium_price must parse with Double.parseDouble for
	 * the purchase event.
	 */
	private void onPremiumPurchased(String payMethod)
	{
		Toast.makeText(this, "Thank you for your support!", Toast.LENGTH_LONG).show();
		applyPremium();
		market.logPurchase(getString(R.string.premium_price));
		analytics.trackPurchase(getString(R.string.app_name) + " Premium Upgrade", payMethod,
				Double.parseDouble(getString(R.string.premium_price)));
	}

	/**
	 * Codes 141 (storage, from onCreate), 142 (camera) and 143 (microphone, plus camera when both
	 * were asked) are handled here. Any other code is offered to both the bridge and the config.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults)
	{
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);

		switch (requestCode)
		{
		// On a grant, the external folder is used: the custom location from prefs, or external
		// storage plus the optional /Documents/ and the app name. On denial the internal files
		// directory is used. Either way startApp runs, completing the start-up begun in onCreate.
		case 141:
			String parentFolder = "/";
			if (getString(R.string.use_docs_folder).contentEquals("1"))
				parentFolder = "/Documents/";
			String appFolder = prefs.getString("custom_app_folder_location", Environment.getExternalStorageDirectory() + parentFolder + getString(R.string.app_name));
			String appCache = appFolder + "/cache";
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				startApp(appFolder, appCache, appTheme);
			else
			{
				appFolder = getFilesDir().getPath();
				appCache = appFolder + "/cache";
				startApp(appFolder, appCache, appTheme);
			}
			break;
		case 142:
			// A camera grant with no pending page request goes to
			// webAppBridge.onCameraPermissionGranted instead.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				if (pendingCameraRequest != null)
					pendingCameraRequest.grant(pendingCameraRequest.getResources());
				else if (webAppBridge != null)
					webAppBridge.onCameraPermissionGranted();
			}
			else if (pendingCameraRequest != null)
				pendingCameraRequest.deny();
			pendingCameraRequest = null;
			break;
		case 143:
			// Every result must be granted. An empty result array, which the system reports for a
			// cancelled request, counts as denied.
			boolean micGranted = grantResults.length > 0;
			for(int grantResult : grantResults)
				micGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
			if (micGranted && pendingMicRequest != null)
				pendingMicRequest.grant(pendingMicRequest.getResources());
			else if (pendingMicRequest != null)
				pendingMicRequest.deny();
			pendingMicRequest = null;
			break;
		default:
			if (webAppBridge != null)
				webAppBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (config != null)
				config.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Signs in only for store "2" with a game id, and only when a scores client exists.
	 */
	public void requestScoresSignIn()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (config != null)
					if (config.getStoreId().contentEquals("2") && !getString(R.string.google_play_game_id).contentEquals("0"))
						if (scores != null)
							scores.signIn();
			}
		});
	}

	/**
	 * Theme and system UI flags are applied before super.onCreate. Intent parsing, analytics, the
	 * market client, purchases and the layout follow. The storage folder is chosen last, and every
	 * branch ends in startApp, either directly or after the permission dialog and its result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// isTv must be known first, since the theme, device type and storage flow all branch on
		// it.
		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
			isTv = true;

		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		appTheme = prefs.getString("app_theme", "#000000");

		if (isTvDevice())
			ThemeUtils.applyDarkFullscreen(this, appTheme);
		else if (getString(R.string.hide_statusbar).contentEquals("1"))
		{
			if (isDarkTheme())
				ThemeUtils.applyDarkFullscreen(this, appTheme);
			else
				ThemeUtils.applyLightFullscreen(this, appTheme);
		}
		else
		{
			if (isDarkTheme())
				ThemeUtils.applyDark(this, appTheme);
			else
				ThemeUtils.applyLight(this, appTheme);
		}

		if (!isTvDevice() && getString(R.string.hide_softkeys).contentEquals("1"))
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final IntentParser.Result result = IntentParser.parse(this, intent);

		// An "amk" file is restored into purchases later in this method, once the purchase manager
		// exists. Any other file type becomes launchUri for the page.
		if (result.hasFile)
		{
			if (result.fileType.contentEquals("amk"))
			{
				pendingAmkRestore = true;
			}
			else
			{
				launchUri = result.uri;
			}
		}

		// The longer of the parsed param and the trimmed extra text wins, e.g. param "7" with
		// extra text " level-12 " gives "level-12".
		if (result.hasParam)
		{
			launchParam = result.param;
			if (result.extraText.trim().length() > launchParam.trim().length())
				launchParam = result.extraText.trim();
		}

		// A wac_shortcut_intent extra overrides whatever the parser produced.
		if (getIntent().getExtras() != null)
		{
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("wac_shortcut_intent"))
				launchParam = extras.getString("wac_shortcut_intent");
		}

		webAppApplication = (WebAppApplication) getApplication();
		config = webAppApplication.getConfig();
		analytics = webAppApplication.getAnalytics();

		// "tv" ("firetv" for store "3"), "tablet" when the screen is at least 600dp wide,
		// otherwise "phone". E.g. 1600 px at density 2.0 is 800dp, so the device is a tablet.
		deviceType = "phone";
		if (isTvDevice())
		{
			deviceType = "tv";
			if (config.getStoreId().contentEquals("3"))
				deviceType = "firetv";
		}
		else
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float dpWidth  = metrics.widthPixels / metrics.density;
			if (dpWidth >= 600)
				deviceType = "tablet";
		}

		market = new MarketClient(this, getString(R.string.ape_market_id), config.getStoreId(), isTv, deviceType);
		// The tracker, app registration and screen events are set up only for the bundled page,
		// matching logAnalyticsEvent.
		if (getString(R.string.run_from_server).contentEquals("0"))
		{
			analytics.setTrackingId(config.getAnalyticsId());
			market.registerApp(config.getAppId());
			if (isTvDevice())
			{
				analytics.trackEvent("TV App", "Opened", getString(R.string.app_name), true);
				if (config.getStoreId().contentEquals("3"))
					analytics.trackScreen("Web App Core v" + getString(R.string.web_app_core) + " for Fire TV", true);
				else
					analytics.trackScreen("Web App Core v" + getString(R.string.web_app_core) + " for Android TV", true);
			}
			else
				analytics.trackScreen("Web App Core v" + getString(R.string.web_app_core) + " for Android", true);

			if (!getString(R.string.supplemental_analytics_id).contentEquals("0"))
				analytics.addSupplementalTracker(getString(R.string.supplemental_analytics_id), getString(R.string.app_name));
		}

		if (getString(R.string.allow_inline_menu).contentEquals("1"))
			setContentView(R.layout.wac_inline);
		else
			setContentView(R.layout.wac_activity);

		if (getResources().getBoolean(R.bool.keep_screen_on))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		platformId = config.getStoreId();
		marketId = getString(R.string.ape_market_id);
		String paypalId = getString(R.string.paypal_id);
		String gplaySubId = getString(R.string.gplay_sub_id);
		String gplayPremiumSku = getString(R.string.gplay_premium_sku);
		String amazonPremiumSku = getString(R.string.amazon_premium_sku);
		toolbarItems = new ArrayList<ToolbarItem>();

		// The listener runs onPremiumPurchased and then sets the account's premium flag matching
		// the pay-method string. An unrecognised method only gets the UI update.
		purchases = new PurchaseManager(this, platformId, paypalId, gplaySubId, gplayPremiumSku, amazonPremiumSku);
		purchases.setPurchaseListener(new PurchaseManager.PurchaseListener()
		{
			@Override
			public void onPurchaseComplete(String payMethod)
			{
				onPremiumPurchased(payMethod);
				if (navbarFragment != null)
				{
					if (navbarFragment.getAccount() != null)
					{
						if (payMethod.contentEquals("PayPal"))
							navbarFragment.getAccount().setPayPalPremium(true);
						if (payMethod.contentEquals("Amazon Appstore"))
							navbarFragment.getAccount().setAmazonPremium(true);
						if (payMethod.contentEquals("Google Play"))
							navbarFragment.getAccount().setGooglePlayPremium(true);
					}
				}
			}
		});
		purchases.connect();
		// Assigned in startApp, so setToolbarTextColor does nothing before then.
		toolbar = null;

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Uses the file parsed from the intent above; the flag is cleared first so the restore
		// starts once.
		if (pendingAmkRestore)
		{
			pendingAmkRestore = false;
			purchases.restoreFromFile(result.file, marketId, getString(R.string.app_name));
		}

		// Folder choice, in order. With write permission, reuse the saved paths or build the
		// default external one. Without it, reuse saved paths only if they point at internal
		// files. With use_external_storage "0", use internal storage. Below Android M, build the
		// external path. Otherwise ask for permission, showing a rationale dialog first when the
		// system suggests one.
		boolean hasInitFolder = prefs.getBoolean("has_init_folder", false);
		String appFolder = prefs.getString("init_folder_path", "0");
		String appCache = prefs.getString("init_cache_path", "0");
		int hasPermission = ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String parentFolder = "/";
		if (hasPermission == PackageManager.PERMISSION_GRANTED)
		{
			if (!hasInitFolder || appFolder.contentEquals("0") || appCache.contentEquals("0"))
			{
				if (getString(R.string.use_docs_folder).contentEquals("1"))
					parentFolder = "/Documents/";
				appFolder = prefs.getString("custom_app_folder_location",
					Environment.getExternalStorageDirectory() + parentFolder + getString(R.string.app_name));
				appCache = appFolder + "/cache";
			}

			startApp(appFolder, appCache, appTheme);
			return;
		}
		else if (hasInitFolder && !appFolder.contentEquals("0") && !appCache.contentEquals("0")
		&& appFolder.contentEquals(getFilesDir().getPath()))
		{
			startApp(appFolder, appCache, appTheme);
			return;
		}
		else if (getString(R.string.use_external_storage).contentEquals("0"))
		{
			appFolder = getFilesDir().getPath();
			appCache = appFolder + "/cache";
			startApp(appFolder, appCache, appTheme);
			return;
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			if (getString(R.string.use_docs_folder).contentEquals("1"))
				parentFolder = "/Documents/";
			appFolder = prefs.getString("custom_app_folder_location",
				Environment.getExternalStorageDirectory() + parentFolder + getString(R.string.app_name));
			appCache = appFolder + "/cache";

			startApp(appFolder, appCache, appTheme);
		}
		else
		{
			if (hasPermission != PackageManager.PERMISSION_GRANTED)
			{
				if (hasInitFolder && !appFolder.contentEquals("0") && !appCache.contentEquals("0")
					&& appFolder.contentEquals(getFilesDir().getPath()))
				{
					startApp(appFolder, appCache, appTheme);
					return;
				}

				// All three dialog outcomes lead to startApp. Ok goes through the 141 permission
				// result, while Deny and cancel use internal files directly.
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					AlertDialog.Builder adb = new AlertDialog.Builder(this);
					adb.setTitle("External Storage");
					adb.setCancelable(true);
					adb.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 141);
						}
					});
					adb.setNegativeButton("Deny", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							String appFolder = getFilesDir().getPath();
							String appCache = appFolder + "/cache";
							startApp(appFolder, appCache, appTheme);
						}
					});
					adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							String appFolder = getFilesDir().getPath();
							String appCache = appFolder + "/cache";
							startApp(appFolder, appCache, appTheme);
						}
					});
					if (getString(R.string.use_docs_folder).contentEquals("1"))
						parentFolder = "/Documents/";
					adb.setMessage(getString(R.string.app_name) + " is about to request permission to access your device external storage.  This is done to retain your saved files and progress.  The app can still run without this permission and will save its data internally, but you run the risk of losing saved data if it exceeds the app internal storage quota.  If you accept, "
						+ getString(R.string.app_name)
						+ " will only access and store data in the /storage" + parentFolder + getString(R.string.app_name) + "/ directory on your device.");
					adb.create().show();
				}
				else
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 141);
			}
			else
			{
				if (!hasInitFolder || appFolder.contentEquals("0") || appCache.contentEquals("0"))
				{
					if (getString(R.string.use_docs_folder).contentEquals("1"))
						parentFolder = "/Documents/";
					appFolder = prefs.getString("custom_app_folder_location",
						Environment.getExternalStorageDirectory() + parentFolder + getString(R.string.app_name));
					appCache = appFolder + "/cache";
				}

				startApp(appFolder, appCache, appTheme);
			}
		}
	}

	/**
	 * Second half of start-up, run once the folder is known. It reads ad ids, creates the scores
	 * client and folders, saves the paths and wires up the views and navbar. It then calls
	 * setupWebView, initAds and loadUrl in that order. initAds needs the ids read here and the
	 * bridge made by setupWebView.
	 */
	private void startApp(String folderPath, String cachePath, String themeColor)
	{
		platformId = config.getStoreId();
		marketId = getString(R.string.ape_market_id);
		admobAppId = getString(R.string.admob_app);
		admobBannerId = getString(R.string.admob_id);
		admobInterstitialId = getString(R.string.admob_interstitial);
		facebookPlacementId = getString(R.string.facebook_banner_placement_new);
		mobfoxId = getString(R.string.mobfox_id);
		amazonId = getString(R.string.amazon_id);

		colorTvId = "0";
		if (config.getStoreId().contentEquals("2"))
			colorTvId = getString(R.string.colortv_gplay);
		if (config.getStoreId().contentEquals("3"))
			colorTvId = getString(R.string.colortv_amazon);

		// The scores client exists only when ape_apps_scores_id is not "0"; most scores calls in
		// this class check for null first.
		if (!getString(R.string.ape_apps_scores_id).contentEquals("0"))
			{
				scores = new ScoresClient(this, config.getStoreId(), config.getAppId(), getString(R.string.ape_apps_scores_id), getString(R.string.google_play_game_id), isTvDevice());
				scores.setSignInListener(scoresListener);
			}

		initialized = true;
		appFolder = new File(folderPath);
		// If mkdirs cannot create the folder, both folder and cache move under the internal files
		// directory, so the saved paths stay paired.
		if (!appFolder.exists())
			appFolder.mkdirs();
		if (!appFolder.exists())
		{
			appFolder = getFilesDir();
			cachePath = appFolder.getPath()+"/cache";
		}

		File appCacheFile = new File(cachePath);
		if (!appCacheFile.exists())
			appCacheFile.mkdirs();
		// If the cache path still cannot be created, the system cache directory is used instead.
		if (!appCacheFile.exists())
		{
			appCacheFile = getCacheDir();
			if (!appCacheFile.exists())
				appCacheFile.mkdirs();
		}

		// onCreate reads these on the next launch. A saved internal-files path lets that launch
		// start without asking for storage again.
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("has_init_folder", true);
		prefsEditor.putString("init_folder_path", appFolder.getPath());
		prefsEditor.putString("init_cache_path", appCacheFile.getPath());
		prefsEditor.apply();

		// The toolbar becomes the action bar only on non-TV devices with use_toolbar "1".
		// Otherwise it is hidden, and getSupportActionBar below may return null.
		toolbar = (Toolbar) findViewById(R.id.toolbarMain);
		if (!isTvDevice() && getString(R.string.use_toolbar).contentEquals("1"))
			setSupportActionBar(toolbar);
		else
		{
			if (toolbar != null)
				toolbar.setVisibility(View.GONE);
		}

		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.show();
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
		bigChatHolder = (FrameLayout) findViewById(R.id.flBigChatHolder);
		sidebarFrame = (FrameLayout) findViewById(R.id.sidebar_frame);
		// A layout that has sidebar_frame turns on hasInlineMenu. The frame starts visible only
		// when allow_inline_menu is "1".
		if (sidebarFrame != null)
		{
			hasInlineMenu = true;
			if (getString(R.string.allow_inline_menu).contentEquals("1"))
				sidebarFrame.setVisibility(View.VISIBLE);
		}
		// banner_ad_on_top picks which of the two containers holds banners. The other one is never
		// used here.
		bannerContainer = (RelativeLayout) findViewById(getResources().getBoolean(R.bool.banner_ad_on_top) ? R.id.ad_container_upper : R.id.ad_container);
		chatWebView = (WebView) findViewById(R.id.wvChatBar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Web App Core navbar instantiation
		navbarFragment = (NavbarFragment) getSupportFragmentManager().findFragmentById(R.id.navbarFragment);
		if (navbarFragment != null)
		{
			navbarFragment.setOnItemSelectedListener(navbarListener);

			// The navbar is told there are no ads on TV, during a no-ads period, or for store "2"
			// with disable_recent_apps "Y".
			boolean noAds = false;
			if (noAdsPeriod || config.getStoreId().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y"))
				noAds = true;
			if (isTvDevice())
				noAds = true;
			navbarFragment.setup(isTvDevice(), getString(R.string.facebook_app_id), config, noAds, isDarkTheme());

			navbarFragment.setFooterText("Powered by Web App Core v" + getString(R.string.web_app_core) + " by Example Studio.");
			navbarFragment.setHeaderImage(R.drawable.sidebar);
			navbarFragment.setPremiumVisible(shouldShowPremiumUpsell());

			// The sponsor item is always hidden for store "2", and for store "3" only when premium
			// is owned.
			if (config.getStoreId().contentEquals("2") || (hasPremium() && config.getStoreId().contentEquals("3")))
				navbarFragment.setSponsorVisible(false);

			if (isDarkTheme())
				navbarFragment.getView().setBackgroundColor(Color.parseColor("#333333"));
			else
				navbarFragment.getView().setBackgroundColor(Color.parseColor("#ffffff"));

			updatePlayGamesItem();
		}

		updateInlineMenu();
		setupWebView();

		String url;
		// Server mode builds the URL from the app name, lowercased with spaces turned into
		// hyphens, plus a TV flag and the store id. E.g. "My Game" on a phone with store "2" gives
		// .../my-game/androidhost/0/2/.
		if (getString(R.string.run_from_server).contentEquals("1"))
		{
			String hostTv = "0";
			if (isTvDevice())
				hostTv = "1";

			String urlAppName = getString(R.string.app_name).toLowerCase().replace(" ", "-");
			url = "https://www.hosted.example/" + urlAppName + "/androidhost/" + hostTv + "/" + config.getStoreId() + "/";
		}
		else
			url = "file:///android_asset/html5/index.html";

		// Orientation is locked only for non-premium users with disable_banners "N".
		if (!hasPremium() && getString(R.string.disable_banners).contentEquals("N"))
			lockScreenOrientation();


		initAds();

		// Stored so the crash handler can reload the same page.
		gameUrl = url;
		loadUrl(url);

		if (drawerLayout != null)
		{
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			drawerToggle = new ActionBarDrawerToggle(this,	drawerLayout, R.string.drawer_open, R.string.drawer_close)
			{
				@Override
				public void onDrawerClosed(View view)
				{
					super.onDrawerClosed(view);
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}

				@Override
				public void onDrawerOpened(View drawerView)
				{
					super.onDrawerOpened(drawerView);
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}
			};

			drawerToggle.setDrawerIndicatorEnabled(true);
			drawerLayout.setDrawerListener(drawerToggle);

			// keep the chat drawer locked closed
			if (bigChatHolder == null)
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, chatWebView);
		}

		// Fetched last, so acquireAudioFocus and releaseAudioFocus do nothing before this point.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	/**
	 * Handles a navbar selection by acting on the item's value. Built-in values cover share, fan
	 * mail, the sponsor interstitial, the premium purchase, the donation link and the games
	 * sign-in toggle. NAVBAR_-prefixed values go to the page as toolbarItemSelected; anything else
	 * becomes navItemSelection.
	 */
	private NavbarFragment.OnItemSelectedListener navbarListener = new NavbarFragment.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(NavbarItem navbarItem)
		{
			// Equivalent to !hasInlineMenu or allow_inline_menu "0". Only an inline menu kept open
			// by "1" stays put after a selection.
			if (!hasInlineMenu || (hasInlineMenu && getString(R.string.allow_inline_menu).contentEquals("0")))
				toggleSidebar();

			analytics.trackEvent("Menu Option", "Selected", navbarItem.getTitle(), false);
			if (navbarItem.getValue() != null && navbarItem.getValue().contentEquals("shareapp"))
			{
				String shareText = config.getShareText();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				share.putExtra(Intent.EXTRA_TEXT, shareText);
				share.setType("text/plain");
				startActivity(share);
			}
			else if (navbarItem.getValue() != null && navbarItem.getValue().contentEquals("fanmail"))
				FanMail.send(WebAppActivity.this, getString(R.string.app_name));
			else if (navbarItem.getValue() != null && navbarItem.getValue().contentEquals("sponsor"))
			{
				interstitialAds.setUserRequested(true);
				if (isTvDevice())
					interstitialAds.showForTv();
				else
					interstitialAds.show();
			}
			else if (navbarItem.getValue() != null && navbarItem.getValue().contentEquals("premium"))
			{
				// Signed-in users pass their device id and account details into the purchase.
				// Everyone else purchases with null details.
				if (config != null && getSubscriptionInfo() != null && getSubscriptionInfo().isSignedIn())
					purchases.purchasePremium(getString(R.string.premium_price), config.getDeviceId(), getSubscriptionInfo().getUserId(), getSubscriptionInfo().getUserName(), getSubscriptionInfo().getAuthToken());
				else
					purchases.purchasePremium(getString(R.string.premium_price), null, null, null, null);
			}
			else if (navbarItem.getValue() != null && navbarItem.getValue().contentEquals("donation"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/donation/"));
				startActivity(intent);
				return;
			}
			else if (navbarItem.getValue() != null && navbarItem.getValue().contentEquals("gplaygames"))
			{
				// The scores client is used without a null check here; the item exists only when
				// updatePlayGamesItem pinned it.
				if (scores.isSignedIn())
				{
					scores.signOut();
					Toast.makeText(WebAppActivity.this, "Signed Out of Google Play", Toast.LENGTH_LONG).show();
				}
				else
					scores.signIn();
				updatePlayGamesItem();
			}
			else if (navbarItem.getValue() != null && navbarItem.getValue().startsWith("NAVBAR_"))
			{
				// E.g. a TV toolbar item added with value "save" arrives as NAVBAR_save and is
				// sent as toolbarItemSelected('<title>','save').
				loadUrl("javascript:toolbarItemSelected('" + navbarItem.getTitle() + "','" + navbarItem.getValue().replace("NAVBAR_", "") + "')");
			}
			else
			{
				if (navbarItem.getValue() == null)
					loadUrl("javascript:navItemSelection('" + navbarItem.getTitle() + "',null)");
				else
					loadUrl("javascript:navItemSelection('" + navbarItem.getTitle() + "','" + navbarItem.getValue() + "')");
			}
		}
	};

	public Analytics getAnalyticsTracker()
	{
		return analytics;
	}

	/**
	 * Only for store "2" with a game id: clears all pinned items and pins one games entry. The
	 * entry is colored #A4C639 when signed in and gets no color otherwise.
	 */
	private void updatePlayGamesItem()
	{
		if (!getString(R.string.google_play_game_id).contentEquals("0"))
		{
			if (config.getStoreId().contentEquals("2"))
			{
				String color = null;
				if (scores.isSignedIn())
					color = "#A4C639";
				navbarFragment.clearPinnedItems();
				NavbarItem navbarItem = new NavbarItem("Google Play Games", "gplaygames", color, "gplaygames");
				navbarFragment.addPinnedItem(navbarItem);
			}
		}
	}

	public UserAccount getSubscriptionInfo()
	{
		if (navbarFragment == null)
			return null;
		return navbarFragment.getAccount();
	}

	/**
	 * Keeps both the navbar entry and the page's button in step with the sign-in state.
	 */
	private ScoresClient.SignInListener scoresListener = new ScoresClient.SignInListener()
	{
		@Override
		public void onSignInChanged(Boolean signedIn)
		{
			if (navbarFragment != null)
				updatePlayGamesItem();
			updatePlayGamesButton();
		}
	};

	/**
	 * Every key event comes here first. While the sidebar or navbar drawer is open, only back and
	 * gamepad B are taken (to close it); other keys get normal handling so the menu can be
	 * navigated. Otherwise gamepads, then keyboard-type controllers, may turn the key into a page
	 * button. Back and menu get their own handling below.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (sidebarFrame != null && sidebarFrame.getVisibility() == View.VISIBLE)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B)
			{
				sidebarFrame.setVisibility(View.GONE);
				return true;
			}
			return super.dispatchKeyEvent(event);
		}
		else if (drawerLayout != null && drawerLayout.isDrawerOpen(navbarFragment.getView()))
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B)
			{
				if (drawerLayout.isDrawerOpen(navbarFragment.getView()))
				{
					drawerLayout.closeDrawer(navbarFragment.getView());
					return true;
				}
			}
			return super.dispatchKeyEvent(event);
		}

		// Queued on every event that reaches this point, both down and up, so focus keeps
		// returning to the page.
		WebAppActivity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				loadUrl("javascript:appFrame.contentWindow.focus()");
			}
		});

		// Gamepads are checked before keyboard-type controllers. A device on both lists uses the
		// gamepad mapping for any key that mapping knows.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			for(int deviceId : inputDeviceIds)
			{
				if(deviceId == event.getDeviceId() && onGamepadPressed(event.getKeyCode(), deviceId))
					return true;
			}

			boolean hasKeyboard = false;
			for(int deviceId : keyboardDeviceIds)
			{
				if(deviceId == event.getDeviceId())
				{
					if (onControllerPressed(event.getKeyCode(), deviceId))
						return true;
					hasKeyboard = true;
				}
			}

			// A keyboard-and-dpad key from an unlisted device triggers a rescan, so later keys
			// from it are mapped. This key itself continues below unmapped.
			if(event.getSource() == (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD) && !hasKeyboard)
				scanInputDevices();

			// Back closes, in order, the navbar drawer, the chat drawer, the sidebar and the big
			// chat panel. Only when none is open does the page get interfaceBackPress. The event
			// is always consumed, so back never reaches the default activity handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				if (drawerLayout != null && drawerLayout.isDrawerOpen(navbarFragment.getView()))
				{
					drawerLayout.closeDrawer(navbarFragment.getView());
					return true;
				}

				if (drawerLayout != null && bigChatHolder == null && drawerLayout.isDrawerOpen(chatWebView))
				{
					drawerLayout.closeDrawer(chatWebView);
					return true;
				}

				if (sidebarFrame != null && sidebarFrame.getVisibility() == View.VISIBLE)
				{
					sidebarFrame.setVisibility(View.GONE);
					return true;
				}

				if (bigChatHolder != null && bigChatHolder.getVisibility() == View.VISIBLE)
				{
					bigChatHolder.setVisibility(View.GONE);
					return true;
				}

				loadUrl("javascript:interfaceBackPress()");
				return true;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			{
				// With use_toolbar "1" only the page is told to toggle its toolbar. Otherwise the
				// sidebar toggles and the page gets onMenuPress.
				String jsCall;
				if (getString(R.string.use_toolbar).contentEquals("1"))
					jsCall = "javascript:toggleToolbar()";
				else
				{
					toggleSidebar();
					jsCall = "javascript:onMenuPress()";
				}

				loadUrl(jsCall);
				return true;
			}
		}

		// Releases are checked only against listed devices. An unmapped release falls through to
		// normal handling.
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			for(int deviceId : inputDeviceIds)
			{
				if(deviceId == event.getDeviceId() && onGamepadReleased(event.getKeyCode(), deviceId))
					return true;
			}

			for(int deviceId : keyboardDeviceIds)
			{
				if(deviceId == event.getDeviceId() && onControllerReleased(event.getKeyCode(), deviceId))
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void noOp()
	{
		// Does nothing
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	/**
	 * Toolbar items are matched by title, so of two items with the same label only the first is
	 * ever reported. The home button toggles the sidebar and also tells the page.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		for (final ToolbarItem tbItem : toolbarItems)
		{
			if (item.getTitle() == null)
			{
				continue;
			}
			else if (tbItem.label.contentEquals(item.getTitle().toString()))
			{
				if (tbItem.value == null)
					loadUrl("javascript:toolbarItemSelected('" + tbItem.label + "',null)");
				else
					loadUrl("javascript:toolbarItemSelected('" + tbItem.label + "','" + tbItem.value + "')");
				break;
			}
		}

		if (item.getItemId() == android.R.id.home)
		{
			toggleSidebar();
			loadUrl("javascript:onMenuPress()");
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every result goes to the bridge, the navbar and purchases. The scores client only receives
	 * request code 114.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (webAppBridge != null)
			webAppBridge.onActivityResult(requestCode, resultCode, intent);

		if (navbarFragment != null)
			navbarFragment.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 114)
		{
			if (scores != null)
				scores.onActivityResult(requestCode, resultCode, intent);
		}

		purchases.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void updateNavbarItem(final String itemText, final String imageSource)
	{
		if (navbarFragment == null)
			return;
		navbarFragment.updateItem(itemText, imageSource);
	}

	public void clearToolbarItems()
	{
		toolbarItems = new ArrayList<ToolbarItem>();
		invalidateOptionsMenu();
	}

	public void clearNavbarItems()
	{
		navbarFragment.clearItems();
	}

	/**
	 * gplayOnly items are dropped for premium users. For store "2" they are flagged before being
	 * added.
	 */
	public void addNavbarItem(final String label, final String key, final String imgSrc, final String value, boolean gplayOnly)
	{
		NavbarItem navbarItem = new NavbarItem(label, key, imgSrc, value);
		if (gplayOnly && config.getStoreId().contentEquals("2"))
			navbarItem.setGooglePlayOnly(true);
		if (gplayOnly && hasPremium())
			return;
		navbarFragment.addItem(navbarItem);
	}

	/**
	 * On TV the toolbar is hidden and no action bar is set, so the item becomes a navbar item. Its
	 * value carries the NAVBAR_ prefix that navbarListener strips again.
	 */
	public void addToolbarItem(String label, String value, String iconKey, boolean hidden)
	{
		if (isTvDevice())
		{
			addNavbarItem(label, iconKey, null, "NAVBAR_" + value, false);
			return;
		}

		ToolbarItem toolbarItem = new ToolbarItem(label, value, iconKey, hidden);
		toolbarItems.add(toolbarItem);
		invalidateOptionsMenu();
	}

	/**
	 * Rebuilt from toolbarItems on each invalidateOptionsMenu. Hidden items get no icon or action
	 * flag, so they stay in the overflow menu. Visible ones get a 24dp icon tinted #99000000 on a
	 * light navbarColor and #ffffff otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if(toolbarItems == null)
			return false;

		Drawable icon;
		for (ToolbarItem tbItem : toolbarItems)
		{
			MenuItem menuItem = menu.add(tbItem.label);
			if (!tbItem.hidden)
			{
				icon = ContextCompat.getDrawable(this, tbItem.iconRes);
				Drawable newIcon = scaleIcon(icon);
				String textColor;

				if (ThemeUtils.isLightColor(navbarColor))
					textColor = "#99000000";
				else
					textColor = "#ffffff";

				newIcon.setTint(Color.parseColor(textColor));
				menuItem.setIcon(newIcon);
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		return true;
	}

	/**
	 * Controllers are destroyed and the web view is detached at once. The web view itself is wiped
	 * and destroyed 2000 ms later, and only if it is still set and this activity is not resumed.
	 */
	@Override
	public void onDestroy()
	{
		if (webAppBridge != null)
			webAppBridge.destroy();
		if (bannerAds != null)
			bannerAds.destroy();
		if (purchases != null)
			purchases.destroy();
		if (webView != null)
		{
			FrameLayout wvHolder = (FrameLayout) findViewById(R.id.wvHolder);
			if (wvHolder != null)
				wvHolder.removeView(webView);

			// The Handler binds to the current thread's looper, the main thread for a lifecycle
			// callback, so the delayed teardown runs on the UI thread.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (webView != null && !resumed)
					{
						webView.loadUrl("about:blank");
						webView.removeAllViews();
						webView.stopLoading();
						webView.clearHistory();
						webView.clearCache(true);
						webView.onPause();
						webView.destroyDrawingCache();
						webView.pauseTimers();
						webView.destroy();
						webView = null;
					}
				}
			}, 2000);
		}
		super.onDestroy();
	}

	public void onPageTitleChanged(String title)
	{
	}

	/**
	 * Rescans input devices, which resets all latched gamepad flags. It then resumes the ad,
	 * purchase and bridge controllers and the page's onResume hook when enabled.
	 */
	@Override
	public void onResume()
	{
		resumed = true;
		super.onResume();
		scanInputDevices();

		if (bannerAds != null)
			bannerAds.resume();
		if (interstitialAds != null)
			interstitialAds.resume();
		if (purchases != null)
			purchases.resume();

		if (webAppBridge != null)
			webAppBridge.resume();

		if (config != null && !config.getStoreId().contentEquals("3"))
		{
			if (webView != null)
			{
				webView.onResume();
				// Timers are resumed only when pause_timers_on_pause is set, matching onPause.
				// WebView timers are process-wide, so this affects every WebView in the app.
				if (getResources().getBoolean(R.bool.pause_timers_on_pause))
					webView.resumeTimers();
			}
		}

		if (jsEventsEnabled)
			loadUrl("javascript:onResume()");
	}

	/**
	 * The page gets onPause, audio focus is released and the bridge is paused before
	 * super.onPause. The web view is paused after that.
	 */
	@Override
	public void onPause()
	{
		resumed = false;

		// Refreshes the account's store premium flag from the purchase manager for stores "3" and
		// "2".
		if (navbarFragment != null && purchases != null && config != null && navbarFragment.getAccount() != null)
		{
			if (config.getStoreId().contentEquals("3"))
				navbarFragment.getAccount().setAmazonPremium(purchases.hasAmazonPremium());

			if (config.getStoreId().contentEquals("2"))
				navbarFragment.getAccount().setGooglePlayPremium(purchases.hasGooglePlayPremium());
		}

		if (bannerAds != null)
			bannerAds.pause();
		if (interstitialAds != null)
			interstitialAds.pause();

		// Reset so the first openChat after returning reloads the chat page.
		currentChatChannel = null;
		loadUrl("javascript:onPause()");
		releaseAudioFocus();

		if (webAppBridge != null)
			webAppBridge.pause();

		super.onPause();

		if (config != null && !config.getStoreId().contentEquals("3"))
		{
			if (webView != null)
			{
				webView.onPause();
				if (getResources().getBoolean(R.bool.pause_timers_on_pause))
					webView.pauseTimers();
			}
		}
	}

	/**
	 * The bridge and the scores client are stopped before the superclass, and started after it in
	 * onStart.
	 */
	@Override
	public void onStop()
	{
		if (webAppBridge != null)
			webAppBridge.stop();
		if (scores != null)
			scores.onStop();

		super.onStop();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (webAppBridge != null)
			webAppBridge.start();
		if (scores != null)
			scores.onStart();
	}

	/**
	 * Called for motion events that no view consumed, including joystick moves the web views
	 * refuse. With no menu open, a move from a listed gamepad goes to onJoystickMotion, and its
	 * result is returned as is.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		if (sidebarFrame != null && sidebarFrame.getVisibility() == View.VISIBLE)
			return super.onGenericMotionEvent(event);
		else if (drawerLayout != null && drawerLayout.isDrawerOpen(navbarFragment.getView()))
			return super.onGenericMotionEvent(event);
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			for(int deviceId : inputDeviceIds)
			{
				if(deviceId == event.getDeviceId())
					return onJoystickMotion(event, deviceId);
			}
		}
		return super.onGenericMotionEvent(event);
	}
}
