/*
 * Drives the game's menus, episodes and stories through GS60_Device console commands, on a freshly
 * booted device that has reached menu 10 for each test. Helpers find text in the device's screen
 * description and tap the point that follows its "@". Others poll for a menu id and play an
 * episode through to its end menu, 103. The tests cover the way to each library, a full episode
 * run and its saved completion, resuming after a restart, the pause menu, a locked episode, story
 * paging and font size, a script error, a timed graphic screen, and settings kept across a
 * restart.
 */
package com.pellerio.gameisafoot;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PROJ_Menu_MgrTest
{
	private GS60_Device device;

	@Before
	public void setUp()
	{
		device = GS60_Device.start();
		WaitForMenu(10);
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

	/**
	 * Read under the engine lock, so the id is never read in the middle of a device step.
	 */
	private static int Menu()
	{
		synchronized (GS60_Android_Main.sync) { return A().menu_mgr.cur_menu_id; }
	}

	private void WaitForMenu(int id)
	{
		// 40 polls of 250 ms allow about 10 s.
		for (int i = 0; i < 40 && Menu() != id; i++) device.command("wait 250");
		assertEquals(device.screen(), id, Menu());
	}

	// Taps the screen point the device lists after the text, e.g. a button label or "play".
	private void Tap(String text)
	{
		String screen = device.screen();
		// The pattern is the quoted text, then any characters other than "@" or a newline, then
		// "@x,y". For example, "play" matches "buttons: play@400,300". The first match in the
		// screen wins, so text that also appears on an earlier line is found there first.
		Matcher m = Pattern.compile(Pattern.quote(text) + "[^@\n]*@(\\d+),(\\d+)").matcher(screen);
		assertTrue(text + " in\n" + screen, m.find());
		device.command("tap " + m.group(1) + " " + m.group(2));
		device.command("wait 300");
	}

	private void OpenDetail(String library, String entry, int detail_menu)
	{
		Tap(library);
		Tap(entry);
		// Episodes open detail menu 23 and stories menu 25, as the tests pass them.
		assertEquals(device.screen(), detail_menu, Menu());
	}

	// Conversations go on with select. In a scene a drag brings the first object still to find to a
	// quarter of the screen's width and height, inside the finding picture, and a tap finds it.
	private void PlayToTheEnd()
	{
		// Captures the first listed object still to find. Its point can be negative when it lies
		// off screen.
		Pattern item = Pattern.compile("find \\(ofi \\d+\\):[^@\n]*@(-?\\d+),(-?\\d+);");
		int w = A().dph_screen_w__use_macro_instead / 4, h = A().dph_screen_h__use_macro_instead / 4;
		String last = "";
		// At most 300 passes are made, each ending with a 200 ms wait, until the end menu 103
		// shows.
		for (int i = 0; i < 300 && Menu() != 103; i++)
		{
			String screen = device.screen();
			Matcher m = item.matcher(screen);
			// While a conversation line shows or no object is listed, select moves the script on.
			if (screen.contains("says: ") || !m.find())
				device.command("key select");
			else
			{
				int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
				// An object more than 8 px (x plus y distance) from (w,h) is dragged there. The
				// drag from (2w,h) to (3w-x,2h-y) shifts the picture by (w-x,h-y). With w=200,
				// h=120 and an object at 350,200, the drag runs 400,120 to 250,40 and the object
				// lands on 200,120. If the listing is the same as on the last pass, the object is
				// tapped where it is, so a drag that did not move it cannot repeat forever.
				if (Math.abs(x - w) + Math.abs(y - h) > 8 && !m.group().equals(last))
					device.command("drag " + 2 * w + " " + h + " " + (3 * w - x) + " " + (2 * h - y));
				else
					device.command("tap " + x + " " + y);
				last = m.group();
			}
			device.command("wait 200");
		}
		assertEquals(device.screen(), 103, Menu());
		device.command("wait 300");
	}

	@Test
	public void theSplashLeadsToTheMainMenuAndItToEachLibrary()
	{
		assertTrue(device.screen().contains("title: Main Menu"));
		Tap("Episodes");
		assertEquals(101, Menu());
		// Entry 12 must appear on the episodes list (menu 101), and story 1 on the stories list
		// (menu 300).
		assertTrue(device.screen().contains(A().epilist_names[12]));
		device.command("key back");
		WaitForMenu(10);
		Tap("Stories");
		assertEquals(300, Menu());
		assertTrue(device.screen().contains(A().storylist_names[1]));
	}

	@Test
	public void anEpisodeStartedFromItsDetailScreenRunsToTheEndAndIsSaved()
	{
		OpenDetail("Episodes", A().epilist_names[0], 23);
		Tap("play");
		assertSame(A().episode_controller, A().cur_canvas);
		PlayToTheEnd();
		assertTrue(device.screen(), device.screen().contains("Best time: "));
		// After the restart, the completion flags and best time must come from saved state, and
		// the best minutes must differ from 127.
		device.command("restart");
		WaitForMenu(10);
		assertTrue(A().completedEpisodes[0]);
		assertTrue(A().mask_episode_complete[0]);
		assertNotEquals(127, A().episode__best_completion_time_min[0]);
		assertFalse(A().episode_controller.active);
	}

	@Test
	public void anEpisodeResumesWhereItWasAfterARestart()
	{
		OpenDetail("Episodes", A().epilist_names[0], 23);
		Tap("play");
		// Select is pressed up to 20 times until a finding scene is the current scene.
		for (int i = 0; i < 20 && !(A().episode_controller.proj_cur_canvas instanceof PROJ_Canvas_ObjFind); i++)
			device.command("key select");
		// The scene number and script step recorded here must be the same once play resumes after
		// the restart.
		int scene = A().episode_controller.cur_ofi_num, pc = A().episode_controller.pc;
		device.command("restart");
		WaitForMenu(10);
		OpenDetail("Episodes", A().epilist_names[0], 23);
		Tap("play");
		assertTrue(device.screen(), A().episode_controller.proj_cur_canvas instanceof PROJ_Canvas_ObjFind);
		assertEquals(scene, A().episode_controller.cur_ofi_num);
		assertEquals(pc, A().episode_controller.pc);
	}

	@Test
	public void thePauseMenuResumesAndQuits()
	{
		OpenDetail("Episodes", A().epilist_names[0], 23);
		Tap("play");
		// Back during play opens the pause menu, 109. Quitting from it returns to the episode
		// list, 101, while the controller stays active.
		device.command("key back");
		assertEquals(109, Menu());
		Tap("Resume");
		assertSame(A().episode_controller, A().cur_canvas);
		device.command("key back");
		Tap("Quit Episode");
		assertEquals(101, Menu());
		assertTrue(A().episode_controller.active);
	}

	@Test
	public void aLockedEpisodeDoesNotStart()
	{
		OpenDetail("Episodes", A().epilist_names[2], 23);
		// The device lists a buy-one button only for an episode that is not purchased, and play
		// must then leave the detail canvas current.
		assertTrue(device.screen().contains("buy-one@"));
		Tap("play");
		assertSame(A().proj_canvas_episode_detail, A().cur_canvas);
		assertFalse(A().episode_controller.active);
	}

	@Test
	public void theStoryOpensPagesAndItsOptionsChangeTheFontSize()
	{
		OpenDetail("Stories", A().storylist_names[1], 25);
		Tap("play");
		// The story opens at row 0 in font 1. Right turns the page away from row 0, and left turns
		// it back.
		assertTrue(device.screen(), device.screen().contains("story 1 row 0 font 1"));
		device.command("key right");
		assertFalse(device.screen().contains("row 0 "));
		device.command("key left");
		assertTrue(device.screen().contains("row 0 "));
		device.command("key back");
		assertEquals(302, Menu());
		// The option moves from Medium to Large, and the story resumes in font 2.
		Tap("Font size: Medium");
		assertTrue(device.screen().contains("Font size: Large"));
		Tap("Resume");
		assertTrue(device.screen(), device.screen().contains("story 1 row 0 font 2"));
	}

	// A story's text put in place of episode 0's script begins with no known command.
	@Test
	public void aScriptErrorShows108() throws Exception
	{
		// Story 1's packaged data is installed as episode 0's downloaded data, both its compressed
		// and its text file.
		for (String[] f : new String[][] { { "story_huf_1_eng.dat", "epi_huf_0_eng.dat" }, { "story_txt_1_eng.dat", "epi_txt_0_eng.dat" } })
		{
			GS60_EngineTest.Download(f[1], device.activity.getAssets().open(f[0]).readAllBytes());
		}
		OpenDetail("Episodes", A().epilist_names[0], 23);
		Tap("play");
		assertEquals(108, Menu());
		assertTrue(device.screen().contains("title: Script Error"));
		device.command("key select");
		assertEquals(101, Menu());
	}

	// Flag 0x200 waits out the display time before the background load, then goes on to the select menu.
	@Test
	public void aTimedGraphicScreenGoesOnAfterItsTime()
	{
		synchronized (GS60_Android_Main.sync)
		{
			// The screen is made current under the engine lock. It must reach menu 101 within
			// WaitForMenu's 10 s.
			A().ActivateCanvas(new GS60_MenuScreen_Graphic(A(), A().menu_mgr, 0, 0, 200, 0, 101, 0, null, 0x10200));
		}
		WaitForMenu(101);
	}

	@Test
	public void soundAndReminderSettingsSurviveARestart()
	{
		// Each tap flips its setting from On to Off. Both must still read Off after the restart
		// and agree with the sound manager and notificationsOff.
		Tap("Sound: On");
		Tap("Reminders: On");
		assertTrue(device.screen().contains("Sound: Off"));
		assertTrue(device.screen().contains("Reminders: Off"));
		device.command("restart");
		WaitForMenu(10);
		assertTrue(device.screen().contains("Sound: Off"));
		assertTrue(device.screen().contains("Reminders: Off"));
		assertFalse(A().m_GS60_SoundMgr.IsSoundEnabled());
		assertTrue(A().notificationsOff);
	}
}
