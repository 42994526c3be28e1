/*
 * Tests the game's networking under Robolectric against a local GS60_GameServer. Each test starts
 * the server, boots a fresh GS60_Device and waits for menu 10 before it acts; tearDown quits the
 * device. Tests drive the game with device console commands and read or call the applet through
 * GS60_Android_Main.applet. Direct menu changes and direct calls are made under
 * GS60_Android_Main.sync, the lock the device takes while it advances time. The tests cover the
 * update answer and its saved reminder text, a failed update, a file request that gets no file,
 * episode and scene downloads, a stopped server, and usage uploads.
 */
package com.pellerio.gameisafoot;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GS60_NetworkTest
{
	private GS60_Device device;

	@Before
	public void setUp()
	{
		GS60_GameServer.startOnce();
		device = GS60_Device.start();
		// Menu 10 is the screen titled Main Menu, as PROJ_Menu_MgrTest checks.
		Until(() -> A().menu_mgr.cur_menu_id == 10);
	}

	@After
	public void tearDown()
	{
		device.command("quit");
	}

	/**
	 * Read anew on each call, so a test sees whatever applet the static holds after a restart or
	 * after the temporary swap in aMissingFileAnswersNotFoundAndTheCallersHeaderIsSent.
	 */
	private static GS60_Applet A()
	{
		return GS60_Android_Main.applet;
	}


	// Lets up to 20 s of device time pass until done holds; the server answers in real time meanwhile.
	private void Until(BooleanSupplier done)
	{
		// 400 waits of 50 ms give the 20 s limit, and the loop stops as soon as done holds. The
		// assertion message is the screen description, so a timeout shows where the game stood.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) device.command("wait 50");
		assertTrue(device.screen(), done.getAsBoolean());
	}

	// Episode 1's detail screen and its play button; its data is not packaged, so the download offer (211) shows, and select accepts it.
	private void PlayEpisode1()
	{
		synchronized (GS60_Android_Main.sync)
		{
			A().menu_mgr.selected_episode = 1;
			A().menu_mgr.ActivateMenu(23);
		}
		// "wait 100" returns the screen description, whose detail line reads like "buttons:
		// play@400,300"; the first match gives the play button's point.
		Matcher play = Pattern.compile("play@(\\d+),(\\d+)").matcher(device.command("wait 100"));
		assertTrue(play.find());
		device.command("tap " + play.group(1) + " " + play.group(2));
		assertEquals(211, A().menu_mgr.cur_menu_id);
		device.command("key select");
	}

	@Test
	public void theUpdateAnswerSetsTheRemindersAndIsSaved() throws Exception
	{
		String text = null;
		// The last line starting NOTIFICATION_3DAY= wins, and substring(18) drops that
		// 18-character prefix. If no line matches, expected stays null and the Until lambda
		// throws.
		for (String line : Files.readAllLines(Paths.get("stubs/device/update_answer.txt")))
			if (line.startsWith("NOTIFICATION_3DAY=")) text = line.substring(18);
		String expected = text;
		Until(() -> expected.equals(A().notification_3_day_text));
		// The next check time is in epoch seconds and must be more than 86000 s (nearly a day)
		// ahead.
		assertTrue(A().network_updates__next_check_time - (int)(System.currentTimeMillis() / 1000) > 86000);
		// The device is paused and the server stopped before the restart, so the text read
		// afterwards must come from saved state and not from a new answer.
		device.command("pause");
		GS60_GameServer.stop();
		device.command("restart");
		assertEquals(expected, A().notification_3_day_text);
	}

	@Test
	public void anUpdateWithoutItsDelayCountsAsFailed() throws Exception
	{
		// The answer holds only the done marker and no delay field. It is passed straight to
		// processUpdate on the test thread, under the engine lock.
		byte[] answer = "~~~done=1~~~\n".getBytes("UTF-8");
		synchronized (GS60_Android_Main.sync)
		{
			A().processUpdate(0, answer, answer.length);
		}
		assertEquals(101, A().menu_mgr.connection_status_text_id);
	}

	// The answer is caught by an applet that stands in for the game's only while the request runs.
	@Test
	public void aMissingFileAnswersNotFoundAndTheCallersHeaderIsSent() throws Exception
	{
		GS60_Net_Async net = new GS60_Net_Async();
		net.GetFileInit("https://www.update-server.example/no_such_file", 0);
		net.GetFile_SetHeaderData("Gs60-Test", "on");
		GS60_Applet game = A();
		// 1 marks "no answer yet"; the callback overwrites it with the result code.
		int[] result = { 1 };
		GS60_Android_Main.applet = new GS60_Applet()
		{
			@Override
			public void GS60_AsyncNetworking_Callback(int r, byte[] data, int len, int id, int cb_1, int cb_2)
			{
				result[0] = r;
			}
		};
		try
		{
			net.GetFileExecute(null, 1, 0);
			for (int i = 0; i < 400 && result[0] == 1; i++) Thread.sleep(50);
		}
		finally
		{
			GS60_Android_Main.applet = game;
		}
		// -7 is the code this request must report for a file the server does not have.
		assertEquals(-7, result[0]);
		assertEquals("on", GS60_GameServer.last_request_headers.getFirst("Gs60-Test"));
	}

	@Test
	public void episode1DownloadsAndStarts()
	{
		PlayEpisode1();
		Until(() -> A().cur_canvas == A().episode_controller && A().episode_controller.cur_episode == 1);
		// The downloaded episode text must exist once the episode runs, and
		// FileDownload_DeleteUpdateFile(1) must remove it again.
		assertTrue(GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("/epi_txt_1_eng.dat"));
		A().FileDownload_DeleteUpdateFile(1);
		assertFalse(GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("/epi_txt_1_eng.dat"));
	}

	@Test
	public void aMissingSceneDownloadsAndTheEpisodeGoesOn()
	{
		PlayEpisode1();
		Until(() -> A().episode_controller.cur_episode == 1);
		// Select is pressed up to ten times to move the episode on until the scene download offer,
		// menu 214, shows. One more select accepts it, and scene 3's object file must then be
		// present.
		for (int i = 0; i < 10 && A().menu_mgr.cur_menu_id != 214; i++) device.command("key select");
		assertEquals(214, A().menu_mgr.cur_menu_id);
		device.command("key select");
		Until(() -> A().episode_controller.proj_cur_canvas instanceof PROJ_Canvas_ObjFind
				&& ((PROJ_Canvas_ObjFind)A().episode_controller.proj_cur_canvas).ofi == 3);
		assertTrue(GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("of_3.ofi"));
	}

	@Test
	public void withTheServerStoppedTheDownloadShows207()
	{
		// With the server stopped before play, the download must end on menu 207 and leave the
		// episode data absent.
		GS60_GameServer.stop();
		PlayEpisode1();
		Until(() -> A().menu_mgr.cur_menu_id == 207);
		assertFalse(GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("epi_huf_1_eng.dat"));
	}

	@Test
	public void aUsageBlockReachesTheServerAndIsRemoved()
	{
		// The upload list is cleared and read under its own lock, since the server adds to it from
		// its own thread.
		synchronized (GS60_GameServer.usage_uploads) { GS60_GameServer.usage_uploads.clear(); }
		Until(() -> A().network_updates__userid != 0);
		// Pausing stops the device's frames, so the current head block's file can be checked
		// before it is sent.
		device.command("pause");
		int block = A().usage_tracking_timeline__file_io__head;
		File file = new File(GS60_Android_Main.gs60_android_main.getFilesDir(), "gs60_i3tl_buf_" + block + ".sav");
		assertTrue(file.isFile());
		device.command("resume");
		Until(() -> !file.isFile());
		synchronized (GS60_GameServer.usage_uploads)
		{
			// The sent block must name its block number, followed by "&", and must carry the
			// ",100015,1" entry.
			assertTrue(GS60_GameServer.usage_uploads.stream().anyMatch(u -> u.contains("&blocknum=" + block + "&") && u.contains(",100015,1")));
		}
	}
}
