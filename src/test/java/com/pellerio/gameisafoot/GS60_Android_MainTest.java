/*
 * Robolectric tests that start the whole app on a GS60_Device for each test and drive it through
 * device commands and direct engine calls. Each test begins once the menus have reached the main
 * menu (id 10) and ends by quitting the device. The tests cover input routing, pause and resume,
 * saving, a new GL context, billing and dialogs. Engine fields are read or changed under
 * GS60_Android_Main.sync, the lock that PROJ_Menu_Mgr's background loads take before they activate
 * menus, so a test never sees a half-made change.
 */
package com.pellerio.gameisafoot;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.vending.billing.MarketBillingService;

import java.io.File;
import java.nio.Buffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GS60_Android_MainTest
{
	private GS60_Device device;

	@Before
	public void setUp()
	{
		device = GS60_Device.start();
		// The splash (menu 1) moves on to menu 10 only after its background load, so this polls up
		// to 60 times with a 500 wait each before the assertion gives up.
		for (int i = 0; i < 60 && MenuId() != 10; i++) device.command("wait 500");
		assertEquals("the start reaches the main menu", 10, MenuId());
	}

	@After
	public void tearDown()
	{
		device.command("quit");
	}

	private static GS60_Applet A()
	{
		return GS60_Android_Main.applet;
	}

	private static int MenuId()
	{
		// Read under the lock because background threads change cur_menu_id through ActivateMenu
		// while holding the same lock.
		synchronized (GS60_Android_Main.sync) { return A().menu_mgr.cur_menu_id; }
	}

	@Test
	public void tapAndKeysReachTheEngineAsItsCodes()
	{
		// The screen text is expected to list each label with its tap point as "label @x,y"; the
		// two groups are the Episodes button's coordinates.
		Matcher m = Pattern.compile("Episodes @(\\d+),(\\d+)").matcher(device.screen());
		assertTrue(device.screen(), m.find());
		device.command("tap " + m.group(1) + " " + m.group(2));
		device.command("wait 300");
		// The main menu's 401 button leads to menu 101, the episode list, and back returns to 10,
		// the cancel target that list is built with.
		assertEquals(101, MenuId());
		device.command("key back");
		device.command("wait 300");
		assertEquals(10, MenuId());

		KeyEvent seven = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7);
		// EngineKeyCode turns Android key codes into engine codes: back is 2, right soft key 4 and
		// up 10, while a printable key such as 7 becomes its character '7' taken from the event.
		assertEquals(2, GS60_Android_View.EngineKeyCode(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(4, GS60_Android_View.EngineKeyCode(KeyEvent.KEYCODE_SOFT_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_RIGHT)));
		assertEquals(10, GS60_Android_View.EngineKeyCode(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertEquals('7', GS60_Android_View.EngineKeyCode(KeyEvent.KEYCODE_7, seven));
		// A full down and up pair goes through the view, as a real key press would, and the raw
		// code is then checked on the applet.
		device.activity.gs60_android_view.dispatchKeyEvent(seven);
		device.activity.gs60_android_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
		assertEquals('7', A().last_raw_keycode);
	}

	@Test
	public void pauseSavesAndSchedulesRemindersResumeCancelsThemAndGoesOn()
	{
		// Deleting the save first means its presence afterwards can only come from the pause.
		device.activity.deleteFile("gs60sherlock.sav");
		AlarmManager alarms = (AlarmManager)device.activity.getSystemService(Context.ALARM_SERVICE);
		device.command("pause");
		assertTrue(new File(device.activity.getFilesDir(), "gs60sherlock.sav").exists());
		// Pausing is expected to schedule five alarms, and resuming must cancel every one of them.
		assertEquals(5, shadowOf(alarms).getScheduledAlarms().size());
		device.command("resume");
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		device.command("wait 300");
		assertEquals(10, MenuId());
		// device.gl counts draw calls, so a positive count shows frames were painted after
		// resuming.
		assertTrue("painted after resume", device.gl.draw_calls > 0);
	}

	@Test
	public void aSaveThatFailsIsReportedAndItsFileRemoved()
	{
		synchronized (GS60_Android_Main.sync)
		{
			// A first save must succeed so that the file exists and the later check shows the
			// failed save removed it. A null episode_controller then makes SaveGame fail; it is
			// put back before the lock is released, so threads that take the lock never see it
			// null.
			assertTrue(A().SaveGame(true, 0));
			PROJ_EpisodeController ec = A().episode_controller;
			A().episode_controller = null;
			boolean saved = A().SaveGame(true, 0);
			A().episode_controller = ec;
			assertFalse(saved);
		}
		assertTrue(A().need_to_display_save_fail_dialog);
		assertFalse(new File(device.activity.getFilesDir(), "gs60sherlock.sav").exists());
	}

	@Test
	public void aNewGlContextReloadsTheImages()
	{
		// A one-element array lets the anonymous subclass count texture uploads.
		final int[] uploads = new int[1];
		GS60_GL10_StandIn fresh = new GS60_GL10_StandIn()
		{
			@Override
			public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i)
			{
				uploads[0]++;
			}
		};
		device.gl = fresh;
		device.activity.renderer.onSurfaceCreated(fresh, null);
		// onSurfaceCreated with a new GL object must upload the images again and clear the reload
		// flag once that is done.
		assertTrue(uploads[0] > 0);
		assertFalse(GS60_Android_Main.reloading_images_due_to_loss_of_opengl_context);
		device.command("wait 300");
		assertTrue(fresh.draw_calls > 0);
	}

	// As the episode detail's buy button does; the market stand-in answers billing unavailable.
	@Test
	public void aPurchaseEndsUnpaidBackOnTheDetailScreen()
	{
		assertFalse(GS60_MicrotransactionMgr.gs60_billing_supported);
		synchronized (GS60_Android_Main.sync)
		{
			A().menu_mgr.selected_episode = 1;
			A().menu_mgr.ActivateMenu(23);
		}
		device.command("wait 300");
		synchronized (GS60_Android_Main.sync)
		{
			// Menu 120 finds the episode detail as the current canvas, so it sets 23 as the menu
			// after a failed purchase. The unpaid answer then leaves purchasedEpisodes as it was
			// and activates 23 again.
			A().menu_mgr.ActivateMenu(120);
			A().m_GS60_MicrotransactionMgr.purchase("com.pellerio.gameisafoot.episode1", 0);
		}
		device.command("wait 300");
		assertFalse(A().purchasedEpisodes[1]);
		assertSame(A().proj_canvas_episode_detail, A().cur_canvas);
	}

	private static void RunStartedService(String action)
	{
		// Idling the main looper lets queued service starts be recorded, so the next started
		// intent can be taken, its action checked and the billing service run with it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(action, intent.getAction());
		Robolectric.buildService(GS60_Android_MicrotransactionMgr_BillingService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void onlyTheMarketsAnswerToOurNonceCountsAsPaid()
	{
		// This signed data carries a nonce that no request of the app produced, so the service is
		// expected to ignore the order in it.
		String forged = "{\"nonce\":12345,\"orders\":[{\"productId\":\"com.pellerio.gameisafoot.episode1\",\"purchaseState\":0}]}";
		Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", forged);
		Robolectric.buildService(GS60_Android_MicrotransactionMgr_BillingService.class, intent).create().startCommand(0, 1);
		assertFalse(A().purchasedEpisodes[1]);

		// The paid report arrives only through the two service starts, in the order they are
		// expected: first the purchase information request, then the state change.
		MarketBillingService.reportPaid("com.pellerio.gameisafoot.episode1");
		RunStartedService("com.pellerio.GET_PURCHASE_INFORMATION");
		RunStartedService("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		assertTrue(A().purchasedEpisodes[1]);
	}

	@Test
	public void alertButtonsActThroughTheMenusAndClearPopupUp()
	{
		synchronized (GS60_Android_Main.sync)
		{
			A().menu_mgr.ActivateMenu(101);
			A().popupUp = true;
		}
		// Menu 101 is shown and popupUp is set first, so clicking the positive button must both
		// clear the flag and move the menus back to 10.
		device.activity.createAlert(502, "title", "message", "Stay", 19, 0, 0, "Main menu", 20, 0, 10, null, 0, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(A().popupUp);
		assertEquals(10, MenuId());
	}

	@Test
	public void anInterstitialNeverShowsAndTheGameGoesOnAsAfterAClosedAd()
	{
		// No interstitial is ever shown, so the call goes straight on to menu 101, as it would
		// after an ad was closed.
		synchronized (GS60_Android_Main.sync) { A().ad_mgr.Interstitial_Show(101, 0); }
		assertFalse(A().ad_mgr.Interstitial_IsShown());
		assertEquals(101, MenuId());
	}
}
