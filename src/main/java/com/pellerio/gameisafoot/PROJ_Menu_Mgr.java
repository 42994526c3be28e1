package com.pellerio.gameisafoot;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game's menus: the screen behind each menu id, the buttons' actions, the splash setup, the
 * purchase answers, the update check and the content downloads. Labels come from text file 0.
 */
class PROJ_Menu_Mgr extends GS60_Menu_Mgr {
	public StringBuffer sb_large = new StringBuffer(4096);
	public StringBuffer sb_small = new StringBuffer(256);
	public int selected_episode; // episode or story shown by the detail screens, 104 and 307
	public int connection_status_text_id; // text id of the last network result: 0 ok, 101 failed, 111 cancelled
	public int network_updates__download_try_count;
	public int network_updates__scene_to_download;
	public int network_updates__last_result;
	public int network_updates__mktg_version_just_now_downloaded = -1;
	public int sound__back_menu_id;
	private int last_menu_id; // the id activated last, and so the one before the current call
	private int download_menu_id; // 211 or 214, the download a failure (207) retries

	public PROJ_Menu_Mgr(GS60_Applet app) {
		super(app);
	}

	private String T(int text_id) {
		return applet.external_text_mgr.GetString(0, text_id);
	}

	private GS60_MenuScreen_Standard Menu(int title_id, int cancel_menu) {
		return new GS60_MenuScreen_Standard(applet, this, T(title_id), cancel_menu, 0, 0);
	}

	private void Button(GS60_MenuScreen_Standard s, String label, int navigate_to_menu, int button_id, int button_value) {
		s.AddButton(new GS60_MenuButton(label, label, navigate_to_menu, button_id, button_value, 0));
	}

	// A 0 target hides its soft button; the body is centred.
	private GS60_Canvas Text(int title_id, String body, int cancel_menu, int select_menu) {
		return new GS60_MenuScreen_Text(applet, this, T(title_id), body, cancel_menu, cancel_menu != 0 ? 0 : -1,
				select_menu, select_menu != 0 ? 2 : -1, 0x8000);
	}

	private GS60_Android_Image Img(GS60_Android_Image img, String name) {
		if (img == null)
			img = new GS60_Android_Image();
		if (!img.isLoaded())
			img.LoadImage(name);
		return img;
	}

	// The library icons; the detail screens release them, so the libraries load them again.
	private void LoadMenuImages() {
		applet.menu_locked = Img(applet.menu_locked, "/menu_locked.png");
		applet.episode_button_1 = Img(applet.episode_button_1, "menu_spinebtn_1.png");
		applet.episode_button_2 = Img(applet.episode_button_2, "menu_spinebtn_2.png");
		applet.episode_button_3 = Img(applet.episode_button_3, "menu_spinebtn_3.png");
		applet.episode_button_4 = Img(applet.episode_button_4, "menu_spinebtn_4.png");
		applet.story_button = Img(applet.story_button, "menu_spinebtn_5.png");
		applet.story_button2 = Img(applet.story_button2, "menu_spinebtn_6.png");
		applet.story_button3 = Img(applet.story_button3, "menu_spinebtn_7.png");
	}

	// Same rules as the detail screens' play and read buttons.
	private boolean Locked(int menu_id, int i) {
		return !(applet.unlockedEpisodes[i] || applet.purchasedEpisodes[i] || applet.purchasedAllEpisodes
				|| (menu_id == 300 && (i == 0 || applet.allEbooksPurchased)));
	}

	// Appends "label: value" as a paragraph; times are seconds shown as m:ss.
	private void AppendResult(int label_id, int value, boolean time) {
		applet.external_text_mgr.AppendStringBuffer(sb_large, 0, label_id);
		sb_large.append(": ");
		if (time)
			sb_large.append(value / 60).append(value % 60 < 10 ? ":0" : ":").append(value % 60);
		else
			sb_large.append(value);
		sb_large.append('\\');
	}

	protected GS60_Canvas PROJ_ActivateMenu(int id) {
		GS60_MenuScreen_Standard s;
		PROJ_EpisodeController ec = applet.episode_controller;
		// Taken before last_menu_id is overwritten: cases 104, 204, 211 and 214 act on the id that
		// was active before this call.
		int prev = last_menu_id;

		last_menu_id = id;
		if (play_cancel_sound && applet.m_GS60_SoundMgr.IsIdle())
			applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
		applet.draw_graphical_game_title = (id == 10);

		switch (id) {
		case 1:
			// Loaded here because PROJ_DrawCustomSplashScreen(1) draws menu_splash and reads its
			// size.
			applet.menu_splash = Img(applet.menu_splash, "/s_title.png");
			return new GS60_MenuScreen_Graphic(applet, this, 0, 0, 1500, -1, 10, 0, null, 0x10000);

		case 10:
			applet.m_GS60_SoundMgr.Music_LoadAndPlay("menu_music");
			s = Menu(400, -1);
			Button(s, T(401), 101, 0, 0);
			Button(s, T(402), 300, 0, 0);
			// Buttons 1 and 2 are toggled in PROJ_ButtonUsed; their target is this menu, so the
			// labels are built again from the current flags.
			Button(s, T(applet.sound_enabled ? 403 : 404), 10, 1, 0);
			Button(s, T(applet.notificationsOff ? 406 : 405), 10, 2, 0);
			Button(s, T(407), -1, 0, 0);
			return s;

		case 101:
		case 300: {
			// Episodes are slots 0.., stories slots 1..; the button value is the slot.
			int first = (id == 101) ? 0 : 1;
			int n = (id == 101) ? applet.epilist_total_num : applet.storylist_total_num;
			applet.m_GS60_SoundMgr.Music_LoadAndPlay("menu_music");
			LoadMenuImages();
			s = Menu(id == 101 ? 401 : 402, 10);
			// Stories run from slot 1 to n, so storylist_names needs n + 1 entries.
			for (int i = first; i < first + n; i++)
				Button(s, (id == 101) ? applet.epilist_names[i] : applet.storylist_names[i], 0, 0, i);
			return s;
		}

		case 23:
			return applet.proj_canvas_episode_detail;

		case 25:
			return applet.proj_canvas_ebook_detail;

		// A missing episode file leads to the download offer (211). The name checked must match
		// the one Download stores.
		case 104:
			// From the pause menu the episode goes on as it was; otherwise a saved episode is rebuilt
			// from its last scene, and any other starts anew.
			if (!GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("/epi_huf_" + selected_episode + "_" + applet.external_text_mgr.loaded_language + ".dat"))
				ActivateMenu(211);
			else if (prev == 109)
				ec.ResumePausedEpisode();
			else if (ec.active && ec.cur_episode == selected_episode) {
				// The episode is set up first; ResumeSavedEpisode then goes on from its saved
				// scene.
				ec.NewEpisode(selected_episode, true);
				ec.ResumeSavedEpisode();
			} else
				ec.NewEpisode(selected_episode, false);
			// No screen is returned; the calls above pick what comes next.
			return null;

		case 307:
			applet.proj_canvas_ebook.NewStory(selected_episode);
			return null;

		case 109:
			// Cancel returns to 104, which sees prev == 109 and resumes the paused episode rather
			// than restarting it.
			s = Menu(408, 104);
			Button(s, T(409), 104, 0, 0);
			Button(s, T(410), 101, 0, 0);
			return s;

		case 103: {
			// The script's end: record the best time and hints, the completion and the next unlock.
			int e = ec.cur_episode, t = ec.timer__episode / 1000, h = applet.episode__hints_usage;
			byte[] best_min = applet.episode__best_completion_time_min, best_sec = applet.episode__best_completion_time_sec;

			// 127 minutes counts as no best time yet. A timer of 125400 ms gives t = 125, stored
			// as 2 min 5 s. Minutes must stay below 128 to fit the byte.
			if (best_min[e] == 127 || t < best_min[e] * 60 + best_sec[e]) {
				best_min[e] = (byte) (t / 60);
				best_sec[e] = (byte) (t % 60);
			}
			// Must run before completedEpisodes is set below: the first completion always records
			// its hints, later ones only fewer.
			if (!applet.completedEpisodes[e] || h < applet.episode__best_hints_usage[e])
				applet.episode__best_hints_usage[e] = (byte) h;
			applet.completedEpisodes[e] = true;
			boolean unlock = e + 1 < applet.epilist_total_num && !applet.unlockedEpisodes[e + 1];
			if (unlock)
				applet.unlockedEpisodes[e + 1] = true;
			applet.SaveGame(true, 103);
			// sb_large is shared, so it is cleared before the results are appended.
			sb_large.setLength(0);
			AppendResult(412, t, true);
			AppendResult(413, h, false);
			// Read after the update above, so a new best shows this run's time.
			AppendResult(414, best_min[e] * 60 + best_sec[e], true);
			AppendResult(415, applet.episode__best_hints_usage[e], false);
			if (unlock)
				applet.external_text_mgr.AppendStringBuffer(sb_large, 0, 416);
			return Text(411, sb_large.toString(), 101, 101);
		}

		case 108:
			return Text(417, T(418), 101, 101);

		case 120: {
			// The buy buttons of one detail screen lead back to it or on to its play button.
			boolean book = (applet.cur_canvas == applet.proj_canvas_ebook_detail);
			applet.next_menu_after_microtransaction_fail = book ? 25 : 23;
			applet.next_menu_after_microtransaction_success = book ? 307 : 104;
			// PROJ_Microtransaction_Callback turns the indicator off again, whatever the answer.
			applet.gs60_activity_indicator__like_iphones__enable = true;
			return Text(419, T(420), book ? 25 : 23, 0);
		}

		case 204: {
			// The update check ends at any time; its result shows only over list and text menus.
			GS60_Canvas c = (applet.next_canvas != null) ? applet.next_canvas : applet.cur_canvas;
			if (c == null || !c.is_menu || c.getCanvasType() == 4) {
				// Both ids go back to prev, so the check leaves the menu state as it was.
				cur_menu_id = last_menu_id = prev;
				return null;
			}
			// Result 0 shows text 422; a failure shows its own text id. Both soft buttons return
			// to the menu the check interrupted.
			return Text(421, T(connection_status_text_id == 0 ? 422 : connection_status_text_id), prev, prev);
		}

		case 207:
			// Select re-activates 211 or 214 with prev 207, so the offer is shown again before the
			// retry.
			return Text(423, T(connection_status_text_id), 101, download_menu_id);

		case 211:
		case 214:
			// First the offer with the server's message; accepting it activates the id again.
			if (prev != id)
				return Text(430, (id == 211) ? applet.network_updates__episode_dl_msg : applet.network_updates__scene_dl_msg,
						(id == 211) ? 23 : 101, id);
			// Reached only once the offer was accepted (prev == id). Remembered so 207 can retry
			// the same download.
			download_menu_id = id;
			network_updates__download_try_count++;
			applet.gs60_activity_indicator__like_iphones__enable = true;
			// The download runs in PROJ_SplashScreenBackgroundLoad, only while this screen is
			// current.
			return new GS60_MenuScreen_Graphic(applet, this, 0, 0, 0, 0, 0, 0, null, 0x10000);

		case 302:
			s = Menu(424, 307);
			Button(s, T(409), 307, 0, 0);
			// Font sizes 0 to 2 map to texts 425 to 427.
			Button(s, T(425 + applet.proj_canvas_ebook.GetFontSize()), 302, 1, 0);
			Button(s, T(428), 0, 2, 0);
			Button(s, T(429), 300, 3, 0);
			return s;
		}
		// Any other id builds no screen.
		return null;
	}

	public void PROJ_DrawCustomSplashScreen(int id) {
		int w = applet.dph_screen_w__use_macro_instead, h = applet.dph_screen_h__use_macro_instead;

		if (id == 1) {
			applet.SetColor(0);
			applet.FillRect(0, 0, w, h);
			// Centred with >> 1: a 320-wide image on a 480-wide screen goes at x = 80. A larger
			// image gets a negative offset and stays centred.
			applet.gs60_renderer.DrawImage(applet.menu_splash, (w - applet.menu_splash.getWidth()) >> 1,
					(h - applet.menu_splash.getHeight()) >> 1, 0x00FFFFFF, 0);
		} else {
			applet.DrawMenuBackground();
			applet.graphical_font__menu.SetFontAndColor(0x977146, 0x350808, 0);
			applet.DrawString(T(431), w >> 1, h >> 1, 1);
		}
	}

	public void PROJ_ButtonUsed(int menu_id, int button_index, int total_buttons, int top_button, int button_id,
			int button_value, boolean really_do_it) {
		PROJ_Canvas_eBook book = applet.proj_canvas_ebook;

		switch (menu_id) {
		case 10:
			if (button_id == 1) {
				applet.sound_enabled = !applet.sound_enabled;
				applet.m_GS60_SoundMgr.EnableSound(applet.sound_enabled);
				applet.m_GS60_SoundMgr.EnableMusic(applet.sound_enabled);
			}
			if (button_id == 2)
				applet.notificationsOff = !applet.notificationsOff;
			applet.SaveGame(true, 10);
			break;

		case 101:
		case 300:
			selected_episode = button_value;
			// selected_episode is set first, because the detail screens read it.
			ActivateMenu(menu_id == 101 ? 23 : 25);
			break;

		case 302:
			if (button_id == 1)
				book.SetFontSize((book.GetFontSize() + 1) % 3);
			if (button_id == 2)
				book.RestartStory();
			if (button_id == 3)
				book.TerminateStory(false);
			applet.SaveGame(true, 302);
			break;
		}
	}

	public boolean PROJ_HijackKeyPress(int menu_id, int key_code) {
		return false;
	}

	public void PROJ_TextEntered(int menu_id, StringBuffer temp_buffer) {
	}

	// Code 0 is a paid answer; any other code leaves the purchases as they are.
	public void PROJ_Microtransaction_Callback(final int appid, final String productid, final int success, final boolean fire_right_away) {
		if (appid == 0) {
			// The bundle ids are tested first, since "…episodes" also starts with the
			// single-episode prefix. Any other id must end in a slot number, e.g. "…episode3"
			// gives slot 3, or parseInt throws.
			if (productid.equals("com.pellerio.gameisafoot.episodes"))
				applet.purchasedAllEpisodes = true;
			else if (productid.equals("com.pellerio.gameisafoot.ebooks"))
				applet.allEbooksPurchased = true;
			else
				applet.purchasedEpisodes[Integer.parseInt(productid.substring("com.pellerio.gameisafoot.episode".length()))] = true;
			applet.SaveGame(true, 120);
		}
		applet.gs60_activity_indicator__like_iphones__enable = false;
		// The targets are the ones case 120 set from the detail screen.
		ActivateMenu(appid == 0 ? applet.next_menu_after_microtransaction_success : applet.next_menu_after_microtransaction_fail);
	}

	// The item list icons: a spine per row, with the lock over entries that cannot be opened.
	public int PROJ_DrawCustomMenuIcon(int menu_id, boolean draw, int x, int y, int row, int icon_h, int rows_that_fit) {
		if (menu_id != 101 && menu_id != 300)
			return 0;
		// Episode rows cycle through four spines and story rows through three; episode row 5 uses
		// episode_button_2.
		GS60_Android_Image img = (menu_id == 300)
				? ((row % 3 == 0) ? applet.story_button : (row % 3 == 1) ? applet.story_button2 : applet.story_button3)
				: ((row % 4 == 0) ? applet.episode_button_1 : (row % 4 == 1) ? applet.episode_button_2
						: (row % 4 == 2) ? applet.episode_button_3 : applet.episode_button_4);
		if (draw) {
			applet.gs60_renderer.DrawImage(img, x, y, 0x00FFFFFF, 0);
			// Row to slot: stories start at slot 1, as in the list built by case 300.
			if (Locked(menu_id, row + (menu_id == 101 ? 0 : 1)))
				applet.gs60_renderer.DrawImage(applet.menu_locked, x, y, 0x00FFFFFF, 0);
		}
		// Width in the high 16 bits, height in the low: 64 x 96 gives 0x00400060.
		return (img.getWidth() << 16) | img.getHeight();
	}

	/**
	 * Menu 1 (background thread): the default lists on a first run, the sound effects and the menu
	 * images. Menus 211 and 214 (background thread, download screen only): the download, then on.
	 */
	public void PROJ_SplashScreenBackgroundLoad(int screen_id) {
		if (screen_id == 1) {
			// The lists are shared with the UI thread. Defaults are built only when empty, then
			// saved.
			synchronized (GS60_Android_Main.sync) {
				if (applet.epilist_total_num == 0)
					applet.Construct_Default_EpisodeList();
				if (applet.storylist_total_num == 0)
					applet.Construct_Default_StoryList();
				applet.SaveGame(true, 1);
			}
			// Effects 1 to 4; effect 4 is the cancel sound played in PROJ_ActivateMenu.
			for (int i = 1; i <= 4; i++)
				applet.m_GS60_SoundMgr.Load(applet.sound_effect[i], "sfx_" + i, false);
			LoadMenuImages();
		} else if ((screen_id == 211 || screen_id == 214) && applet.cur_canvas.getCanvasType() == 4) {
			String lang = "_" + applet.external_text_mgr.loaded_language + ".dat";
			// An episode needs both files. && skips the second fetch once the first fails.
			boolean ok = (screen_id == 211)
					? Download("PROJ_EPI_URL", "epi_huf_" + selected_episode + lang) && Download("PROJ_EPI_URL", "epi_txt_" + selected_episode + lang)
					: Download("PROJ_SCENE_URL", "of_" + network_updates__scene_to_download + ".ofi");

			// Menu changes from this thread happen under the engine lock.
			synchronized (GS60_Android_Main.sync) {
				applet.gs60_activity_indicator__like_iphones__enable = false;
				if (!ok)
					ActivateMenu(207);
				else if (screen_id == 211)
					ActivateMenu(104);
				else {
					// The missing scene's command is run again now that its file is there.
					applet.episode_controller.ResumePausedEpisode();
					applet.episode_controller.ResumeSavedEpisode();
				}
			}
		}
	}

	// Fetches one file from the download server and appends it as a record (name, length, bytes) to
	// the downloaded content, "dl_episode.bin", which GS60_AssetMgr reads and
	// FileDownload_DeleteUpdateFile(1) removes.
	private boolean Download(String script_param, String fname) {
		GS60_Android_Main main = GS60_Android_Main.gs60_android_main;
		GS60_Net net = new GS60_Net();
		net.Init(applet, applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("PROJ_DL_Server", null));
		net.GetFileInit(applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("PROJ_DL_Path", null)
				+ applet.ExternalParam_GetString__DontCallMe_UseMacroInstead(script_param, null) + "/" + fname, 0, 0);
		// Result 9 is reported as cancelled (111); any other non-zero result as failed (101).
		int result = net.GetFileExecute(fname);
		net.Release();
		if (result == 0) {
			try {
				// The whole file is read into memory, sized from its length on disk.
				byte[] data = new byte[(int) main.getFileStreamPath(fname).length()];
				DataInputStream in = new DataInputStream(main.openFileInput(fname));
				in.readFully(data);
				in.close();
				// MODE_APPEND: each download adds a record, and earlier ones stay.
				DataOutputStream out = new DataOutputStream(main.openFileOutput("dl_episode.bin", Context.MODE_APPEND));
				out.writeUTF(fname);
				out.writeInt(data.length);
				out.write(data);
				out.close();
			} catch (IOException e) {
				// A copy failure is reported like a failed download (101).
				result = 1;
			}
			// The temporary file is removed even when copying it failed.
			main.deleteFile(fname);
			// Cleared so the asset lookups see the new record.
			GS60_AssetMgr.Clear();
		}
		if (result != 0)
			connection_status_text_id = (result == 9) ? 111 : 101;
		return result == 0;
	}

	// Sends the update check; the answer comes to PROJ_AsyncNetworking_Callback with id 1.
	public void CheckServerForUpdates() {
		GS60_Net_Async net = new GS60_Net_Async();
		net.GetFileInit(applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("PROJ_DL_URL", null), 0);
		applet.net_post_data = "userid=" + applet.network_updates__userid + "&build="
				+ applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("PROJ_DL_Param", null);
		net.GetFile_SetPostData_Text(applet.net_post_data);
		net.GetFileExecute(null, 1, 0);
	}

	public boolean FileDownload_ExtractStringParameter(String parameter_name, byte[] file, int file_len, StringBuffer output_param) {
		return applet.ServerResponseParser_ExtractStringParameter(parameter_name, file, file_len, output_param);
	}

	public int FileDownload_ConvertStringBufferToInt(StringBuffer the_buffer, int default_value) {
		return applet.ConvertStringBufferToInt(the_buffer, default_value);
	}
}
