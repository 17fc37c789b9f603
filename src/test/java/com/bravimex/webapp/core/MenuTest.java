/*
 * Checks the activity's side menu, toolbar, premium purchase, ads, scores, chat and permission
 * handling as the page and the user reach them. Each test launches the activity, installed from no
 * store or from Play, then calls the bridge as the page would or clicks side-menu rows. It reads
 * the outcome from started intents, toasts, the log, preferences and the web views' last loaded
 * URLs. Purchases are completed by calling the purchase manager's listener directly. Permission
 * answers go through onRequestPermissionsResult with the activity's pending-request flag cleared.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import billing.premium.core.PurchaseManager;

import com.bravimex.zombie.radar.game.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MenuTest extends AppTest
{
	// The side-menu row showing this text, or null
	private View row(String text)
	{
		// Searches only the first child of the navbar fragment's view, which holds the rows. It
		// skips children that are not TextViews and matches the whole text exactly.
		ViewGroup rows = (ViewGroup) ((ViewGroup) activity.getNavbarFragment().getView()).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			if (rows.getChildAt(i) instanceof TextView && ((TextView) rows.getChildAt(i)).getText().toString().equals(text))
				return rows.getChildAt(i);
		}
		return null;
	}

	// Opens the side menu and clicks the item
	private void click(String title)
	{
		// Throws a NullPointerException when no row has the title. The final assertion checks that
		// every item click also closes the menu.
		activity.toggleSidebar();
		settle();
		row(title).performClick();
		settle();
		assertFalse(activity.getNavbarFragment().getView().isShown());
	}

	private Intent started()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	private void signIn()
	{
		// Request code 1 with user id, name and token extras is a completed sign-in for the
		// activity. After it, purchases carry the user id and chat messages reach the page.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("user_id", "u1").putExtra("user_name", "Ann").putExtra("auth_token", "t1"));
	}

	// The billing stand-in never completes a purchase: the test calls its listener as the store would
	private void purchase(String payMethod)
	{
		// The purchase manager keeps its listener in a private field; calling onPurchaseComplete
		// with a pay method name drives the activity's premium path.
		PurchaseManager.PurchaseListener listener = ReflectionHelpers.getField(field("purchases"), "listener");
		listener.onPurchaseComplete(payMethod);
	}

	@Test
	public void sideMenuItemsDoTheirJobAndCloseTheMenu()
	{
		launch();
		// Share App starts an ACTION_SEND carrying the platform config's share text, and Fan Mail
		// starts an ACTION_SENDTO.
		click("Share App");
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(((WebAppApplication) activity.getApplication()).getConfig().getShareText(), share.getStringExtra(Intent.EXTRA_TEXT));
		click("Fan Mail");
		assertEquals(Intent.ACTION_SENDTO, started().getAction());
		click("Sponsor");
		assertTrue(logged("Interstitial Ads", "show, user requested true"));
		// Go Premium logs a 2.99 purchase for the signed-in user id, which is null before signIn.
		click("Go Premium");
		assertTrue(logged("Purchases", "purchase 2.99 for null"));
		signIn();
		click("Go Premium");
		assertTrue(logged("Purchases", "purchase 2.99 for u1"));
		// Page items follow their value: "donation" opens a web page, a plain value or null goes
		// to navItemSelection, and NAVBAR_save goes to toolbarItemSelected with the key.
		page().addNavbarItem("Donate", "donate", null, "donation", false);
		click("Donate");
		assertEquals(Uri.parse("http://www.company.example/donation/"), started().getData());
		page().addNavbarItem("Levels", "levels", null, "levels", false);
		click("Levels");
		assertEquals("javascript:navItemSelection('Levels','levels')", url());
		page().addNavbarItem("Help", "help", null, null, false);
		click("Help");
		assertEquals("javascript:navItemSelection('Help',null)", url());
		page().addNavbarItem("Save", "save", null, "NAVBAR_save", false);
		click("Save");
		assertEquals("javascript:toolbarItemSelected('Save','save')", url());
	}

	@Test
	public void pageBuildsTheSideMenuWithPlayOnlyItemsMarkedOnPlayAndSkippedWithPremium()
	{
		// On Play the play-only flag is kept, and updateNavbarItem changes an item's image by its
		// text. Once premium is bought, play-only items are not added at all, so the list stays
		// empty.
		launch(PLAY, null);
		page().setNavbarTitle("Zone 1");
		assertNotNull(row("Zone 1"));
		page().addNavbarItem("Coins", "coins", null, "coins", true);
		assertTrue((Boolean) ReflectionHelpers.getField(pageItems().get(0), "googlePlayOnly"));
		page().updateNavbarItem("Coins", "coins.png");
		assertEquals("coins.png", ReflectionHelpers.getField(pageItems().get(0), "imageSource"));
		page().clearNavbarItems();
		assertNull(row("Coins"));
		purchase("Google Play");
		page().addNavbarItem("Coins", "coins", null, "coins", true);
		page().addNavbarItem("Maps", "maps", null, "maps", true);
		assertNull(row("Coins"));
		assertEquals(0, pageItems().size());
	}

	@Test
	public void pageBuildsTheToolbarWhoseItemsReachThePage()
	{
		launch();
		// The second item has a null value and hidden set to true; it shows no icon and reports
		// '0' when picked.
		page().addToolbarItem("Save", "save", "save", false);
		page().addToolbarItem("Help", null, "help", true);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.getItem(0).getIcon());
		assertNull(menu.getItem(1).getIcon());
		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals("javascript:toolbarItemSelected('Save','save')", url());
		activity.onOptionsItemSelected(menu.getItem(1));
		assertEquals("javascript:toolbarItemSelected('Help','0')", url());
		page().clearToolbarItems();
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
		page().setToolbarTextColor("#ffffff");
		TextView title = ReflectionHelpers.getField(field("toolbar"), "mTitleTextView");
		assertEquals(Color.BLACK, title.getCurrentTextColor());
	}

	@Test
	public void aCompletedPurchaseUnlocksPremiumWhileDemoModeNKeepsItLocked()
	{
		launch();
		View banner = activity.findViewById(R.id.ad_container);
		// Before the purchase the upsell shows. A PayPal purchase thanks the user, hides the
		// banner, calls finalizePremiumAndRemoveBannerAds() in the page, removes Go Premium from
		// the menu, and logs the sale to the market and analytics tags. Premium then survives a
		// pause off Play.
		activity.refreshBannerAd();
		assertTrue(activity.shouldShowPremiumUpsell());
		purchase("PayPal");
		assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("javascript:finalizePremiumAndRemoveBannerAds()", url());
		assertNull(row("Go Premium"));
		assertNotNull(row("Sponsor"));
		assertFalse(activity.shouldShowPremiumUpsell());
		assertTrue(logged("Market", "purchase 2.99"));
		assertTrue(logged("Analytics", "purchase HTML5 Game Premium Upgrade by PayPal 2.99"));
		controller.pause();
		activity.refreshBannerAd();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void onPlayPauseTakesPremiumFromTheStoreWhichAnswersUnpaid()
	{
		// Installed from Play the menu has no Sponsor row. On pause, premium is taken from the
		// store's answer, which here is unpaid, so the upsell returns.
		launch(PLAY, null);
		assertNull(row("Sponsor"));
		purchase("Google Play");
		assertFalse(activity.shouldShowPremiumUpsell());
		controller.pause();
		assertTrue(activity.shouldShowPremiumUpsell());
	}

	@Test
	public void bannersShowBelowAndAdIdsFollowTheStoreRulesWhileTheOrientationIsLocked()
	{
		launch();
		// The orientation is locked at launch, and one banner view goes into the lower container
		// while the upper one stays gone.
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertFalse(activity.isNoAdsPeriod());
		activity.refreshBannerAd();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.ad_container_upper).getVisibility());
		// initAds is private and rereads the ad id fields, so setting them by reflection and
		// calling it again makes each ad network log its id.
		ReflectionHelpers.setField(activity, "amazonId", "amz");
		ReflectionHelpers.setField(activity, "mobfoxId", "mfx");
		ReflectionHelpers.setField(activity, "facebookPlacementId", "fb");
		ReflectionHelpers.callInstanceMethod(activity, "initAds");
		assertTrue(logged("Interstitial Ads", "amazon amz"));
		assertTrue(logged("Banner Ads", "mobfox mfx"));
		assertTrue(logged("Banner Ads", "facebook fb"));
	}

	@Test
	public void scoresAreKeptAndPlayGamesSignsInAndOutOnPlay()
	{
		launch(PLAY, null);
		// Scores and achievements are kept under score_<leaderboard> and achievement_<id> in the
		// scores_1 preferences. Sign-in hides the page's Play Games button; the menu item signs
		// out and shows it again. A RESULT_OK for request 114 signs back in.
		page().setJsEventsEnabled(true);
		page().postScoreAndData("lb1", 120, "level 3");
		page().unlockAchievement("ach1", "lb1", "First");
		page().setScoresUser("u1");
		SharedPreferences kept = activity.getSharedPreferences("scores_1", 0);
		assertEquals(120, kept.getInt("score_lb1", 0));
		assertEquals("unlocked", kept.getString("achievement_ach1", null));
		page().requestScoresSignIn();
		assertTrue(activity.getScoresClient().isSignedIn());
		assertEquals("javascript:setPlayGamesButtonVisible(false)", url());
		click("Google Play Games");
		assertEquals("Signed Out of Google Play", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:setPlayGamesButtonVisible(true)", url());
		activity.onActivityResult(114, Activity.RESULT_OK, null);
		assertTrue(activity.getScoresClient().isSignedIn());
	}

	@Test
	public void playGamesAndPlayOnlyMarksAreOnlyOnPlay()
	{
		// Off Play there is no Play Games row, sign-in requests do nothing, and the play-only flag
		// is stored false so the item shows.
		launch();
		assertNull(row("Google Play Games"));
		page().requestScoresSignIn();
		assertFalse(activity.getScoresClient().isSignedIn());
		page().addNavbarItem("Coins", "coins", null, "coins", true);
		assertFalse((Boolean) ReflectionHelpers.getField(pageItems().get(0), "googlePlayOnly"));
		assertNotNull(row("Coins"));
	}

	/**
	 * Calls the chat bridge's postMessage by reflection, as the chat page's script would, with an
	 * event name and its data.
	 */
	private void post(Object chatBridge, String event, String data)
	{
		ReflectionHelpers.callInstanceMethod(chatBridge, "postMessage", ClassParameter.from(String.class, event), ClassParameter.from(String.class, data));
	}

	@Test
	public void chatLoadsOnceAChannelKeepsItsLinksAndPassesMessagesWhenSignedIn()
	{
		launch();
		WebView chat = field("chatWebView");
		// Opening a channel loads the chat with embed, channel and nametag parameters and opens
		// the drawer. Opening the same channel again leaves the loaded page alone.
		page().openChat("lobby", "Ann", false);
		settle();
		assertTrue(page().isDrawerOpen());
		assertEquals("https://chat.company.example?embed=1&channel=lobby&nametag=Ann", shadowOf(chat).getLastLoadedUrl());
		chat.loadUrl("about:blank");
		page().openChat("lobby", null, true);
		assertEquals("about:blank", shadowOf(chat).getLastLoadedUrl());

		// Links on the chat host stay in the chat view, and any other host goes to an outside
		// activity, even when the chat host appears in its query.
		WebViewClient links = shadowOf(chat).getWebViewClient();
		links.shouldOverrideUrlLoading(chat, "https://chat.company.example/room");
		assertEquals("https://chat.company.example/room", shadowOf(chat).getLastLoadedUrl());
		links.shouldOverrideUrlLoading(chat, "https://elsewhere.example/?from=chat.company.example");
		assertEquals(Uri.parse("https://elsewhere.example/?from=chat.company.example"), started().getData());

		Object chatBridge = shadowOf(chat).getJavascriptInterface("Android");
		// Before sign-in, new messages are dropped, so the game page still shows its start URL.
		// Afterwards they reach the page with single quotes escaped, so it's becomes 'it\'s'.
		post(chatBridge, "newmessage", "it's");
		assertEquals(GAME, url());
		signIn();
		post(chatBridge, "newmessage", "it's");
		assertEquals("javascript:onChatMessageReciever('it\\'s')", url());
		// xfercred answers the chat with the signed-in user's id, name and token; loadprofile
		// strips the JSON quotes and escapes the rest.
		post(chatBridge, "xfercred", null);
		assertTrue(shadowOf(chat).getLastLoadedUrl().startsWith("javascript:androidCredXfer('u1','Ann','t1','"));
		post(chatBridge, "loadprofile", "\"Ann's\"");
		assertEquals("javascript:wacChatLoadProfile('Ann\\'s')", url());
		page().sendChatMessage("a'b\\c");
		assertEquals("javascript:androidChatMessage('a\\'b\\\\c')", shadowOf(chat).getLastLoadedUrl());
	}

	/**
	 * A PermissionRequest that records what grant receives, while deny leaves granted null, so a
	 * test can tell a grant from a denial.
	 */
	private static class Request extends PermissionRequest
	{
		String[] resources;
		String[] granted;

		Request(String... resources)
		{
			this.resources = resources;
		}

		public Uri getOrigin()
		{
			return null;
		}

		public String[] getResources()
		{
			return resources;
		}

		public void grant(String[] resources)
		{
			granted = resources;
		}

		public void deny()
		{
		}
	}

	private void answer(int requestCode, int... grantResults)
	{
		// The prompt is answered, as Activity's own dispatch of the result marks it
		ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
		activity.onRequestPermissionsResult(requestCode, new String[0], grantResults);
	}

	@Test
	public void pageCameraAndMicRequestsAreAskedForAndGrantedAndOtherResultsGoToTheBridge()
	{
		// With no page request pending, an answer to 142 goes to the bridge's camera hook. Any
		// other code goes to its generic permissions hook and is logged by the platform config.
		launch();
		RecordingBridge bridge = recordBridge();
		int[] granted = {PackageManager.PERMISSION_GRANTED};
		answer(142, granted);
		answer(7, granted);
		assertEquals("camera permissions 7 ", bridge.calls.toString());
		assertTrue(logged("Platform Config", "permissions result 7"));

		WebChromeClient chrome = shadowOf((WebView) field("webView")).getWebChromeClient();
		// A page camera request asks the user under request code 142 and grants the page's
		// resources once allowed. A microphone request uses 143, and a denial leaves it ungranted
		// so the same request can be asked again. When both are requested together, the camera is
		// the third permission asked for, and any denial grants nothing.
		Request camera = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
		chrome.onPermissionRequest(camera);
		assertEquals(142, shadowOf(activity).getLastRequestedPermission().requestCode);
		answer(142, granted);
		assertEquals(camera.resources, camera.granted);
		Request mic = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
		chrome.onPermissionRequest(mic);
		assertEquals(143, shadowOf(activity).getLastRequestedPermission().requestCode);
		answer(143, PackageManager.PERMISSION_DENIED);
		assertNull(mic.granted);
		chrome.onPermissionRequest(mic);
		answer(143, granted);
		assertEquals(mic.resources, mic.granted);
		Request both = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE);
		chrome.onPermissionRequest(both);
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);
		answer(143, granted[0], granted[0], PackageManager.PERMISSION_DENIED);
		assertNull(both.granted);
	}
}
