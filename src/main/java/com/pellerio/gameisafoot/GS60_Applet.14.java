package com.pellerio.gameisafoot;

/**
 * Part of the GS60_Applet class. It handles the result of a network update
 * check, which it saves and applies to the game's settings, and it also shows the ad at resume or start.
 *
 * Members of the class used here that are declared in other parts:
 *
 * boolean gs60_activity_indicator__like_iphones__enable;
 * void SaveGame(boolean save, int reason);
 * int usage_tracking__active_count;
 * boolean corrupted_save_possibility__dont_save;
 * byte[] network_updates__check_file;
 * int network_updates__check_file_len;
 * int network_updates__next_check_time__specified_by_script;
 * int network_updates__next_check_time;
 * int network_updates__cur_mktg_version_downloaded;
 * int network_updates__userid;
 * int get_more_games__cur_available_version;
 * String get_more_games__url;
 * String network_updates__scene_dl_msg;
 * String network_updates__episode_dl_msg;
 * String notification_1_day_between_text;
 * String notification_1_day_during_text;
 * String notification_3_day_text;
 * String notification_7_day_text;
 * String notification_14_day_text;
 * String notification_30_day_text;
 * String[] Ad_Type_Per_Episode_Array;
 * void UsageTracking_Increment(int a, int b, int c);
 * int UsageTracking_GetVal(int a, int b);
 * byte[] net_post_data;
 * ad_mgr;
 */
class GS60_Applet
{

	public boolean purchasedAllEpisodes;
	      
	public boolean purchasedEpisodes[] = new boolean[100];
	
	public PROJ_Menu_Mgr menu_mgr;
	
	public int next_menu_after_resume_with_burstly_ad;
	
	public int lastOverallAdTime, timeAtLastBillboardAd, timeAtLastAd;
	
	public int timeAtLastUpdate;
	
	private GS60_Applet applet;
	
	public void PROJ_AsyncNetworking_Callback(
			final int result,
			final byte[] final_data,
			final int final_data_len,
         final int network_call_id,
			final int cb_param_1,
			final int cb_param_2)
	{
		
      // Cleared on every callback, whatever cb_param_1 is, so the activity indicator never stays
      // on after a reply.
      applet.gs60_activity_indicator__like_iphones__enable = false;
		switch(cb_param_1)
		{
		case 0:
			break;
			
		case 1:
			// A result of 9 gets its own status text and save reason. Any other non-zero result is
			// treated as a failed connection.
			if(result == 9)
			{
				menu_mgr.connection_status_text_id = 111;
				applet.SaveGame(true, 5);
			}
			else if(result != 0)
			{
				menu_mgr.connection_status_text_id = 101;
					
				applet.SaveGame(true, 4);
			}
			else
			{
				timeAtLastUpdate = (int)(System.currentTimeMillis() / 1000l);
				// Only a successful call reaches here, so 0 is passed as the result recorded in
				// network_updates__last_result.
				processUpdate(0, final_data, final_data_len);
			}

			break;
			
			default:					
			break;
		
		}		
	}

	public void processUpdate(int result, byte[] final_data, int final_data_len) {
		int i;
		applet.usage_tracking__active_count = 0;
		// Set for the whole parse and cleared near the end, so saves made while settings are half
		// updated can be flagged by the save code.
		applet.corrupted_save_possibility__dont_save = true;
		menu_mgr.network_updates__last_result = result;
		applet.network_updates__check_file = null;
		// Default next check is two days away (172800 seconds), used unless the script later gives
		// its own delay.
		applet.network_updates__next_check_time__specified_by_script = (int)(System.currentTimeMillis() / 1000l) + (86400 * 2);
		
		applet.network_updates__check_file =
			new byte [final_data_len];

		applet.network_updates__check_file_len =
			final_data_len;
		
		// The bytes are copied into a new array so the stored check file does not share the
		// caller's buffer. final_data must hold at least final_data_len bytes.
		for(i=0;i<final_data_len;i++)
		{
			applet.network_updates__check_file[i] =
				final_data[i];
		}

		// The StringBuffers are shared and reused, so each is emptied before every extraction.
		menu_mgr.sb_large.setLength(0);

		// Settings are applied only when the file has "done" equal to 1. A missing key or an
		// unparsable value (default -99) counts as a failed download.
		if(menu_mgr.FileDownload_ExtractStringParameter(
			"done",
			applet.network_updates__check_file,
			final_data_len,
			menu_mgr.sb_large)
		&& menu_mgr.FileDownload_ConvertStringBufferToInt(menu_mgr.sb_large, -99) == 1
		)
		{
			applet.usage_tracking__active_count = 0;
			applet.SaveGame(true, 6);

			menu_mgr.connection_status_text_id = 0;

			// Records the marketing version only the first time; -1 means nothing has been
			// recorded yet.
			if(menu_mgr.network_updates__mktg_version_just_now_downloaded == -1)
			{
				menu_mgr.network_updates__mktg_version_just_now_downloaded =
					applet.network_updates__cur_mktg_version_downloaded;
			}

			menu_mgr.sb_large.setLength(0);

			menu_mgr.FileDownload_ExtractStringParameter(
				"MKTG_GetMoreGamesVer",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_large);

			// The current version is the fallback, so a missing or unparsable key leaves it
			// unchanged.
			applet.get_more_games__cur_available_version =
				menu_mgr.FileDownload_ConvertStringBufferToInt(
					menu_mgr.sb_large,
					applet.get_more_games__cur_available_version);

			menu_mgr.sb_small.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
				"MKTG_GMG_URL",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_small))
			{
				// Each text is replaced only when its key is present. Otherwise the previous value
				// is kept.
				applet.get_more_games__url = null;
				applet.get_more_games__url = menu_mgr.sb_small.toString();
			}

			menu_mgr.sb_large.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
				"MKTG_SCENE_DL_MSG",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_large))
			{
				applet.network_updates__scene_dl_msg = null;
				applet.network_updates__scene_dl_msg = menu_mgr.sb_large.toString();
			}

			menu_mgr.sb_large.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
					"MKTG_EPISODE_DL_MSG",
					applet.network_updates__check_file,
					final_data_len,
					menu_mgr.sb_large))
			{
				applet.network_updates__episode_dl_msg = null;
				applet.network_updates__episode_dl_msg = menu_mgr.sb_large.toString();
			}

			menu_mgr.sb_large.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
				"NOTIFICATION_1DAY_BETWEEN_EPISODES",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_large))
			{
				applet.notification_1_day_between_text = null;
				applet.notification_1_day_between_text = menu_mgr.sb_large.toString();
			}

			menu_mgr.sb_large.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
				"NOTIFICATION_1DAY_DURING_EPISODE",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_large))
			{
				applet.notification_1_day_during_text = null;
				applet.notification_1_day_during_text = menu_mgr.sb_large.toString();
			}

			menu_mgr.sb_large.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
				"NOTIFICATION_3DAY",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_large))
			{
				applet.notification_3_day_text = null;
				applet.notification_3_day_text = menu_mgr.sb_large.toString();
			}

			menu_mgr.sb_large.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
				"NOTIFICATION_7DAY",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_large))
			{
				applet.notification_7_day_text = null;
				applet.notification_7_day_text = menu_mgr.sb_large.toString();
			}

			menu_mgr.sb_large.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
				"NOTIFICATION_14DAY",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_large))
			{
				applet.notification_14_day_text = null;
				applet.notification_14_day_text = menu_mgr.sb_large.toString();
			}

			menu_mgr.sb_large.setLength(0);

			if(menu_mgr.FileDownload_ExtractStringParameter(
				"NOTIFICATION_30DAY",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_large))
			{
				applet.notification_30_day_text = null;
				applet.notification_30_day_text = menu_mgr.sb_large.toString();
			}

				// Ad type per episode, read from the keys "EPI_<n>_ADS"
				for(i=0;i<100;i++)
				{
					menu_mgr.sb_large.setLength(0);

					menu_mgr.sb_small.setLength(0);

					menu_mgr.sb_small.append("EPI_");
					menu_mgr.sb_small.append(i);
					menu_mgr.sb_small.append("_ADS");

					if(menu_mgr.FileDownload_ExtractStringParameter(
							menu_mgr.sb_small.toString(),
							applet.network_updates__check_file,
							final_data_len,
							menu_mgr.sb_large))
					{
						applet.Ad_Type_Per_Episode_Array[i] = null;
						applet.Ad_Type_Per_Episode_Array[i] = menu_mgr.sb_large.toString();
					}
				}		

				// A user id is taken from the file only while none is set. A missing key yields 0,
				// so the next update tries again.
				if(applet.network_updates__userid == 0)
				{
					menu_mgr.sb_large.setLength(0);

					menu_mgr.FileDownload_ExtractStringParameter(
						"SHERLOCK2_UserID",
						applet.network_updates__check_file,
						final_data_len,
						menu_mgr.sb_large);

					applet.network_updates__userid = menu_mgr.FileDownload_ConvertStringBufferToInt(
						menu_mgr.sb_large,
						0);

				}

				menu_mgr.sb_large.setLength(0);

				int sec_til_next_download = menu_mgr.FileDownload_ConvertStringBufferToInt(
				menu_mgr.sb_large,
					-99999);

				// Next check is at most 30 days away
				if(sec_til_next_download > (86400 * 30))
				{
		         // Caps the delay at 2592000 seconds, which is 30 days.
		         sec_til_next_download = (86400 * 30);
				}
				// A negative delay becomes 0, which schedules the next check for now.
				if(sec_til_next_download < 0)
				{
					sec_til_next_download = 0;
				}
				applet.network_updates__next_check_time__specified_by_script = (int)(System.currentTimeMillis() / 1000l) + sec_til_next_download;

            if(sec_til_next_download == -99999)
				{
					menu_mgr.connection_status_text_id = 101;
				}
				else
				{
					applet.network_updates__next_check_time = applet.network_updates__next_check_time__specified_by_script;						
				}
		}
		else
		{
			menu_mgr.connection_status_text_id = 101;

			applet.SaveGame(true, 4);

			applet.UsageTracking_Increment(0, 100104, 1);
		}

		// Counter 2100 counts failures. The 2200 increment is result minus the current value, so
		// it sets counter 2200 to result. For example, if it holds 4 and result is 0, the
		// increment is -4, leaving it at 0.
		if(menu_mgr.connection_status_text_id == 101)
		{
			applet.UsageTracking_Increment(0, 2100, 1);

			applet.UsageTracking_Increment(0, 2200, 
				result - applet.UsageTracking_GetVal(0, 2200));
		}

		applet.corrupted_save_possibility__dont_save = false;

		// Menu 204 is activated on success and on failure alike.
		menu_mgr.ActivateMenu(204);

		applet.net_post_data = null;
	}
	
	/**
	 * Resets all ad timers to the current time in seconds before choosing which interstitial to
	 * show.
	 */
	public void ShowAdAtResumeOrStart() {

			
		lastOverallAdTime = (int)(System.currentTimeMillis() / 1000l);
		timeAtLastBillboardAd = (int)(System.currentTimeMillis() / 1000l);
		timeAtLastAd = timeAtLastBillboardAd;
		
		{
			// Regular ad unless every episode from 1 to 12 (or all episodes) is purchased.
			if(!purchasedAllEpisodes && (!purchasedEpisodes[1] || !purchasedEpisodes[2] || !purchasedEpisodes[3] || !purchasedEpisodes[4] || !purchasedEpisodes[5] || !purchasedEpisodes[6] || !purchasedEpisodes[7] || !purchasedEpisodes[8] || !purchasedEpisodes[9] || !purchasedEpisodes[10] || !purchasedEpisodes[11] || !purchasedEpisodes[12])) {
				// Stores the current menu so it can be restored after the ad shown on resume.
				next_menu_after_resume_with_burstly_ad = menu_mgr.cur_menu_id;
		        applet.ad_mgr.Interstitial_ShowEx("app_foregrounded", 0, 0, 131072);
			} else {
		        // Players who own all episodes, or episodes 1 to 12, get the variant placement
		        // instead.
		        applet.ad_mgr.Interstitial_ShowEx("app_foregrounded_with_remove_ads", 0, 0, 131072);
			}
		}

	}

}
