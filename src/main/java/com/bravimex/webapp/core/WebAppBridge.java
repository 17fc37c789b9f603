/*
 * Passes the page's JavaScript calls on to the activity that built it, one method per call, and
 * hands back the activity's answers as strings, booleans or ints the script can read. The page
 * calls in on a background thread. Calls that change views are posted with runOnUiThread: the
 * toolbar, the side menu, the splash, the chat, the banner and the web view itself. Queries and
 * the score, audio, analytics and chat-message calls reach the activity directly on the page's
 * thread. The bridge's own state is the launch URI, which clearLaunchUri drops, and the ad and
 * purchase references, which setAds replaces and destroy drops. The lifecycle and result hooks are
 * empty here, and a subclass overrides the ones it needs.
 */
package com.bravimex.webapp.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

import billing.premium.core.PurchaseManager;

import com.bravimex.apps.library.BannerAds;
import com.bravimex.apps.library.InterstitialAds;

import java.io.File;
import java.util.ArrayList;

// The object the activity registers with the page as "Android": it holds what the page works with and hands
// the page's calls on to the activity (calls that change views run on the activity's thread)
public class WebAppBridge
{
	/**
	 * Set once in the constructor and never replaced; every page-facing method dereferences it.
	 */
	private WebAppActivity activity;
	private ArrayList<View> adViews;
	private File appFolder;
	/**
	 * May be null; getLaunchUri reports null as "0".
	 */
	private Uri launchUri;
	private InterstitialAds interstitialAds;
	private PurchaseManager purchases;
	private BannerAds bannerAds;

	/**
	 * Stores every argument as given, null included. AppTest's recording bridge passes null for
	 * all but the activity, and its page-facing calls still work because they read only the
	 * activity and the launch URI.
	 */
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

	/**
	 * Replaces both ad references together; the other constructor arguments are left as they were.
	 */
	public void setAds(BannerAds bannerAds, InterstitialAds interstitialAds)
	{
		this.bannerAds = bannerAds;
		this.interstitialAds = interstitialAds;
	}

	/**
	 * Empty lifecycle hooks. AppTest.RecordingBridge overrides them to record the order in which
	 * the activity calls them.
	 */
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

	/**
	 * Drops the ad, ad-view and purchase references but keeps the activity and the launch URI, so
	 * page calls that arrive afterwards still reach the activity.
	 */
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

	/**
	 * MenuTest shows the activity calls this for an answer to request code 142, and
	 * onRequestPermissionsResult for other codes.
	 */
	public void onCameraPermissionGranted()
	{
	}

	// The file the app was launched with, "0" when none
	@JavascriptInterface
	public String getLaunchUri()
	{
		if (launchUri == null)
			return "0";
		return launchUri.toString();
	}

	/**
	 * Clears the URI both here and in the activity, so the page's next getLaunchUri answers "0".
	 */
	@JavascriptInterface
	public void clearLaunchUri()
	{
		launchUri = null;
		activity.clearLaunchUri();
	}

	/**
	 * Queries such as this one run the activity's method on the page's calling thread and return
	 * its answer to the script synchronously.
	 */
	@JavascriptInterface
	public boolean isNoAdsPeriod()
	{
		return activity.isNoAdsPeriod();
	}

	@JavascriptInterface
	public boolean isDrawerOpen()
	{
		return activity.isDrawerOpen();
	}

	@JavascriptInterface
	public boolean shouldShowPremiumUpsell()
	{
		return activity.shouldShowPremiumUpsell();
	}

	@JavascriptInterface
	public void updatePlayGamesButton()
	{
		activity.updatePlayGamesButton();
	}

	@JavascriptInterface
	public void releaseAudioFocus()
	{
		activity.releaseAudioFocus();
	}

	/**
	 * Posted because evaluating script uses the web view, which must be driven from the thread
	 * that created it. The page's call therefore returns before the script runs. The parameter is
	 * final so the anonymous Runnable can capture it, as in the other posted calls.
	 */
	@JavascriptInterface
	public void evaluateScript(final String script)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.evaluateScript(script);
			}
		});
	}

	@JavascriptInterface
	public void refreshScoresSession()
	{
		activity.refreshScoresSession();
	}

	@JavascriptInterface
	public void showPremiumUpgradeDialog()
	{
		activity.showPremiumUpgradeDialog();
	}

	@JavascriptInterface
	public void acquireAudioFocus()
	{
		activity.acquireAudioFocus();
	}

	@JavascriptInterface
	public void setScoresUser(String userId)
	{
		activity.setScoresUser(userId);
	}

	/**
	 * The title appears as a row of the side menu, where MenuTest finds it by its text.
	 */
	@JavascriptInterface
	public void setNavbarTitle(final String title)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.setNavbarTitle(title);
			}
		});
	}

	@JavascriptInterface
	public void setToolbarTextColor(final String color)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.setToolbarTextColor(color);
			}
		});
	}

	/**
	 * Score and achievement calls run on the page's thread. MenuTest reads the stored score and
	 * achievement from the activity's preferences right after the call returns.
	 */
	@JavascriptInterface
	public void revealAchievement(String achievementId, String leaderboardId, String achievementName)
	{
		activity.revealAchievement(achievementId, leaderboardId, achievementName);
	}

	@JavascriptInterface
	public void postScore(String leaderboardId, int score)
	{
		activity.postScore(leaderboardId, score);
	}

	@JavascriptInterface
	public void postScoreAndData(String leaderboardId, int score, String data)
	{
		activity.postScoreAndData(leaderboardId, score, data);
	}

	@JavascriptInterface
	public void unlockAchievement(String achievementId, String leaderboardId, String achievementName)
	{
		activity.unlockAchievement(achievementId, leaderboardId, achievementName);
	}

	@JavascriptInterface
	public void showSplashMessage(final String message)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.showSplashMessage(message);
			}
		});
	}

	/**
	 * Only the posted task hides the splash, so the splash stays shown until the main looper runs
	 * it; ShowScreen idles the looper for this reason.
	 */
	@JavascriptInterface
	public void hideSplashScreen()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.hideSplashScreen();
			}
		});
	}

	/**
	 * Opens the side menu when it is closed and closes it when it is open. On narrow screens the
	 * drawer slides over several frames; on wide screens the inline sidebar shows or hides at
	 * once.
	 */
	@JavascriptInterface
	public void toggleSidebar()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.toggleSidebar();
			}
		});
	}

	@JavascriptInterface
	public String getAppVersion()
	{
		return activity.getAppVersion();
	}

	@JavascriptInterface
	public boolean isDarkTheme()
	{
		return activity.isDarkTheme();
	}

	@JavascriptInterface
	public String getAppKey()
	{
		return activity.getAppKey();
	}

	@JavascriptInterface
	public String getLaunchParam()
	{
		return activity.getLaunchParam();
	}

	@JavascriptInterface
	public boolean isInForeground()
	{
		return activity.isInForeground();
	}

	@JavascriptInterface
	public boolean isFullscreen()
	{
		return activity.isFullscreen();
	}

	@JavascriptInterface
	public String getTermsUrl()
	{
		return activity.getTermsUrl();
	}

	@JavascriptInterface
	public String getSupportUrl()
	{
		return activity.getSupportUrl();
	}

	@JavascriptInterface
	public String getContactUrl()
	{
		return activity.getContactUrl();
	}

	@JavascriptInterface
	public boolean hasAudioFocus()
	{
		return activity.hasAudioFocus();
	}

	@JavascriptInterface
	public boolean isTvDevice()
	{
		return activity.isTvDevice();
	}

	@JavascriptInterface
	public boolean isWebViewCrashed()
	{
		return activity.isWebViewCrashed();
	}

	/**
	 * MenuTest shows that a second call for a channel that is already loaded does not reload the
	 * chat page; dontOpenDrawer set to true leaves the drawer as it is.
	 */
	@JavascriptInterface
	public void openChat(final String channel, final String nametag, final boolean dontOpenDrawer)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.openChat(channel, nametag, dontOpenDrawer);
			}
		});
	}

	@JavascriptInterface
	public void setJsEventsEnabled(boolean jsEventsEnabled)
	{
		activity.setJsEventsEnabled(jsEventsEnabled);
	}

	/**
	 * Every javascript: call the activity makes into the page goes through its loadUrl, which is
	 * why the tests read those calls back as the web view's last loaded URL.
	 */
	@JavascriptInterface
	public void loadUrl(final String url)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void hideChatFrame()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.hideChatFrame();
			}
		});
	}

	@JavascriptInterface
	public void trackEvent(String eventName, String eventCategory, String eventAction)
	{
		activity.trackEvent(eventName, eventCategory, eventAction);
	}

	@JavascriptInterface
	public void logAnalyticsEvent(String category, String action, String label, boolean excludePageView)
	{
		activity.logAnalyticsEvent(category, action, label, excludePageView);
	}

	/**
	 * Returns synchronously, so the conversion runs on the page's thread.
	 */
	@JavascriptInterface
	public int dpToPx(int dp)
	{
		return activity.dpToPx(dp);
	}

	/**
	 * The activity escapes quotes and backslashes before the text reaches the chat frame. For
	 * example, a'b\c arrives as androidChatMessage('a\'b\\c').
	 */
	@JavascriptInterface
	public void sendChatMessage(String chatMessage)
	{
		activity.sendChatMessage(chatMessage);
	}

	/**
	 * While premium is active, MenuTest shows the banner container stays gone even after a
	 * refresh.
	 */
	@JavascriptInterface
	public void refreshBannerAd()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.refreshBannerAd();
			}
		});
	}

	@JavascriptInterface
	public void applyPremium()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.applyPremium();
			}
		});
	}

	@JavascriptInterface
	public void requestScoresSignIn()
	{
		activity.requestScoresSignIn();
	}

	@JavascriptInterface
	public void noOp()
	{
		activity.noOp();
	}

	/**
	 * Finds the item by its text and replaces its image source, as ("Coins", "coins.png") does in
	 * MenuTest.
	 */
	@JavascriptInterface
	public void updateNavbarItem(final String itemText, final String imageSource)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.updateNavbarItem(itemText, imageSource);
			}
		});
	}

	@JavascriptInterface
	public void clearToolbarItems()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.clearToolbarItems();
			}
		});
	}

	@JavascriptInterface
	public void clearNavbarItems()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.clearNavbarItems();
			}
		});
	}

	/**
	 * The value chooses what a click does: "donation" opens a web page, a plain value or null goes
	 * to navItemSelection, and a NAVBAR_ value goes to toolbarItemSelected with the key. gplayOnly
	 * is kept only for a Play install. Elsewhere it is stored false and the item still shows, and
	 * with premium on Play such items are not added at all.
	 */
	@JavascriptInterface
	public void addNavbarItem(final String label, final String key, final String imgSrc, final String value, final boolean gplayOnly)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.addNavbarItem(label, key, imgSrc, value, gplayOnly);
			}
		});
	}

	/**
	 * In MenuTest the item added with a null value and hidden set to true shows no icon, and
	 * reports '0' as its value when picked.
	 */
	@JavascriptInterface
	public void addToolbarItem(final String label, final String value, final String iconKey, final boolean hidden)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.addToolbarItem(label, value, iconKey, hidden);
			}
		});
	}

	@JavascriptInterface
	public void onPageTitleChanged(String title)
	{
		activity.onPageTitleChanged(title);
	}
}
