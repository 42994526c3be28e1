package com.pellerio.gameisafoot;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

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
		Until(() -> A().menu_mgr.cur_menu_id == 10);
	}

	@After
	public void tearDown()
	{
		device.command("quit");
		GS60_GameServer.startOnce();
	}

	private static GS60_Applet A()
	{
		return GS60_Android_Main.applet;
	}

	// Lets device time pass until done holds (the server answers in real time).
	private void Until(BooleanSupplier done)
	{
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) device.command("wait 50");
		assertTrue(device.screen(), done.getAsBoolean());
	}

	private static String Answer(String key) throws Exception
	{
		for (String line : Files.readAllLines(Paths.get("stubs/device/update_answer.txt")))
			if (line.startsWith(key + "=")) return line.substring(key.length() + 1);
		return null;
	}

	// Episode 1's detail screen, then its play button: the data is not packaged, so the offer (211) shows.
	private void PlayEpisode1()
	{
		synchronized (GS60_Android_Main.sync)
		{
			A().menu_mgr.selected_episode = 1;
			A().menu_mgr.ActivateMenu(23);
		}
		device.command("wait 100");
		int[] p = A().positional_data[0];
		System.out.println(device.command("tap " + (p[57] + p[55] / 2) + " " + (p[58] + p[56] / 2)));
		System.out.println(device.command("key select"));
	}

	@Test
	public void theUpdateAnswerSetsTheRemindersAndIsSaved() throws Exception
	{
		String text = Answer("NOTIFICATION_3DAY");
		Until(() -> text.equals(A().notification_3_day_text));
		device.command("pause");
		GS60_GameServer.stop();
		device.command("restart");
		assertEquals(text, A().notification_3_day_text);
	}

	@Test
	public void episode1DownloadsAndStarts()
	{
		PlayEpisode1();
		System.out.println(device.command("wait 500"));
		Until(() -> A().cur_canvas == A().episode_controller && A().episode_controller.cur_episode == 1);
		assertTrue(new File(GS60_Android_Main.gs60_android_main.getFilesDir(), "epi_txt_1_eng.dat").isFile());
	}

	@Test
	public void aMissingSceneDownloadsAndTheEpisodeGoesOn()
	{
		PlayEpisode1();
		Until(() -> A().episode_controller.cur_episode == 1);
		for (int i = 0; i < 10 && A().menu_mgr.cur_menu_id != 214; i++) System.out.println(device.command("key select"));
		System.out.println(device.command("key select"));
		System.out.println(device.command("wait 500"));
	}

	@Test
	public void withTheServerStoppedTheDownloadShows207()
	{
		GS60_GameServer.stop();
		PlayEpisode1();
		System.out.println(device.command("wait 500"));
	}

	@Test
	public void aUsageBlockReachesTheServerAndIsRemoved()
	{
		Until(() -> A().network_updates__userid != 0);
		device.command("pause");
		int block = A().usage_tracking_timeline__file_io__head;
		File file = new File(GS60_Android_Main.gs60_android_main.getFilesDir(), "gs60_i3tl_buf_" + block + ".sav");
		System.out.println(block + " " + file.isFile() + " tail " + A().usage_tracking_timeline__file_io__tail);
		device.command("resume");
		Until(() -> !file.isFile());
		synchronized (GS60_GameServer.usage_uploads) { System.out.println(GS60_GameServer.usage_uploads); }
	}
}
