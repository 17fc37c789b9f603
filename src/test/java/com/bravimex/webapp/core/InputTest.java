/*
 * Feeds key and motion events from registered input devices into the activity and checks which
 * javascript: call each one sends into the page. Each device is added to the InputManager shadow
 * before launch, and each event carries a device id that decides how the activity classifies it.
 * Gamepads and non-alphabetic remotes become gamepadDown and gamepadUp calls with a button name
 * and the device id, while other keys end in a call that focuses the page's frame. Back, menu and
 * home are checked against the side menu, the chat and the toolbar, both on a narrow screen with
 * drawers and on a wide screen with inline panels.
 */
package com.bravimex.webapp.core;

import static android.view.InputDevice.SOURCE_DPAD;
import static android.view.InputDevice.SOURCE_GAMEPAD;
import static android.view.InputDevice.SOURCE_JOYSTICK;
import static android.view.InputDevice.SOURCE_KEYBOARD;
import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bravimex.zombie.radar.game.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.InputDeviceBuilder;

public class InputTest extends AppTest
{
	/**
	 * Device ids; the activity passes the id on to the page as the second argument, for example
	 * '7'.
	 */
	private static final int PAD = 7;
	private static final int REMOTE = 8;
	/**
	 * What url() shows when a key is not passed on as a gamepad button.
	 */
	private static final String FOCUS = "javascript:appFrame.contentWindow.focus()";

	private void addDevice(int id, int sources, int keyboardType)
	{
		InputManager inputManager = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
		shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setSources(sources).setKeyboardType(keyboardType).build());
	}

	/**
	 * Every event gets keyboard and d-pad sources, so only the type of the registered device
	 * decides how the key is treated. The method returns the last URL loaded afterwards.
	 */
	private String key(int action, int keyCode, int deviceId)
	{
		activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0, 0, SOURCE_KEYBOARD | SOURCE_DPAD));
		return url();
	}

	/**
	 * A single-pointer joystick move from PAD with only the given axis set. Every other axis reads
	 * 0, so each call also counts as a release of any other axis that was held.
	 */
	private String move(int axis, float value)
	{
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		coords[0].setAxisValue(axis, value);
		activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, PAD, 0, SOURCE_JOYSTICK, 0));
		return url();
	}

	@Test
	public void gamepadButtonsReachThePageAndAHeldDpadSendsOneDown()
	{
		addDevice(PAD, SOURCE_GAMEPAD | SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NONE);
		launch();
		assertEquals("javascript:gamepadDown('a','7')", key(ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, PAD));
		assertEquals("javascript:gamepadUp('a','7')", key(ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, PAD));
		assertEquals("javascript:gamepadDown('start','7')", key(ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, PAD));
		assertEquals("javascript:gamepadUp('select','7')", key(ACTION_UP, KeyEvent.KEYCODE_BUTTON_SELECT, PAD));
		assertEquals("javascript:gamepadDown('up','7')", key(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, PAD));
		// A repeated down for a button already held sends no second gamepadDown; it ends in the
		// focus call instead, and a repeated up does the same.
		assertEquals(FOCUS, key(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, PAD));
		assertEquals("javascript:gamepadUp('up','7')", key(ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, PAD));
		assertEquals(FOCUS, key(ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, PAD));
	}

	@Test
	public void remoteKeysReachThePageAsGamepadButtonsButAKeyboardsDoNot()
	{
		addDevice(REMOTE, SOURCE_KEYBOARD | SOURCE_DPAD, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
		addDevice(9, SOURCE_KEYBOARD | SOURCE_DPAD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
		launch();
		// On a non-alphabetic remote, centre counts as 'a', play/pause as 'start', and rewind and
		// fast-forward as the shoulder buttons 'lb' and 'rb'.
		assertEquals("javascript:gamepadDown('a','8')", key(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, REMOTE));
		assertEquals("javascript:gamepadUp('a','8')", key(ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, REMOTE));
		assertEquals("javascript:gamepadDown('right','8')", key(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, REMOTE));
		assertEquals("javascript:gamepadDown('start','8')", key(ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, REMOTE));
		assertEquals("javascript:gamepadDown('lb','8')", key(ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND, REMOTE));
		assertEquals("javascript:gamepadUp('rb','8')", key(ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, REMOTE));
		// Device 9 is an alphabetic keyboard, so its keys are not turned into gamepad calls.
		assertEquals(FOCUS, key(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 9));
	}

	@Test
	public void joystickPastTheThresholdSendsOneDownAndOneUp()
	{
		addDevice(PAD, SOURCE_GAMEPAD | SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NONE);
		launch();
		// -0.9 on X passes the threshold and presses 'left'. -1 is still past it, so nothing is
		// sent and the marker loaded just before stays the last URL. -0.4 falls back inside the
		// threshold and releases 'left'.
		assertEquals("javascript:gamepadDown('left','7')", move(MotionEvent.AXIS_X, -0.9f));
		activity.loadUrl("javascript:mark()");
		assertEquals("javascript:mark()", move(MotionEvent.AXIS_X, -1f));
		assertEquals("javascript:gamepadUp('left','7')", move(MotionEvent.AXIS_X, -0.4f));
		activity.loadUrl("javascript:mark()");
		// 0.4 on Y stays inside the threshold, so nothing is sent.
		assertEquals("javascript:mark()", move(MotionEvent.AXIS_Y, 0.4f));
		// RZ at 0.9 presses 'rdown'. The next move sets only RTRIGGER, so RZ drops to 0 and
		// 'rdown' is released. GAS and BRAKE press 'rt' and 'lt'.
		assertEquals("javascript:gamepadDown('rdown','7')", move(MotionEvent.AXIS_RZ, 0.9f));
		assertEquals("javascript:gamepadUp('rdown','7')", move(MotionEvent.AXIS_RTRIGGER, 0.9f));
		assertEquals("javascript:gamepadDown('rt','7')", move(MotionEvent.AXIS_GAS, 0.9f));
		assertEquals("javascript:gamepadDown('lt','7')", move(MotionEvent.AXIS_BRAKE, 0.9f));
	}

	@Test
	public void backClosesTheOpenMenuOrChatElsePressesBackInThePage()
	{
		launch();
		View menu = activity.getNavbarFragment().getView();
		// Back closes an open side menu first, then an open chat drawer, and only when both are
		// closed does it reach the page as interfaceBackPress().
		activity.toggleSidebar();
		settle();
		assertTrue(menu.isShown());
		key(ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		settle();
		assertFalse(menu.isShown());
		activity.openChat("lobby", null, false);
		settle();
		assertTrue(activity.isDrawerOpen());
		key(ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		settle();
		assertFalse(activity.isDrawerOpen());
		assertEquals("javascript:interfaceBackPress()", key(ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
	}

	@Test
	public void menuKeyTogglesTheToolbarAndHomeTogglesTheSideMenu()
	{
		launch();
		// The menu key reaches the page as toggleToolbar(). Home opens the side menu and also
		// calls onMenuPress() in the page, and a second home closes the menu.
		assertEquals("javascript:toggleToolbar()", key(ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		settle();
		assertTrue(activity.getNavbarFragment().getView().isShown());
		assertEquals("javascript:onMenuPress()", url());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle();
		assertFalse(activity.getNavbarFragment().getView().isShown());
	}

	@Test
	@Config(qualifiers = "w720dp-land")
	public void wideScreenShowsTheInlineMenuThatBackHidesAndTheBigChat()
	{
		// At w720dp-land the layout has no DrawerLayout, so the sidebar and the big chat holder
		// are plain views that show or hide at once and need no settle. Back hides the sidebar,
		// then the big chat, and hideChatFrame also hides the chat.
		launch();
		View sidebar = activity.findViewById(R.id.sidebar_frame);
		View bigChat = activity.findViewById(R.id.flBigChatHolder);
		assertNull(field("drawerLayout"));
		assertTrue(sidebar.isShown());
		activity.toggleSidebar();
		assertFalse(sidebar.isShown());
		activity.toggleSidebar();
		key(ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		assertFalse(sidebar.isShown());
		activity.openChat("lobby", null, false);
		assertTrue(bigChat.isShown());
		key(ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		assertFalse(bigChat.isShown());
		activity.openChat("lobby", null, false);
		activity.hideChatFrame();
		assertFalse(bigChat.isShown());
	}
}
