package com.pellerio.gameisafoot;
import android.os.SystemClock;

class GS60_Applet
{
	private GS60_Applet applet;
	public boolean draw_graphical_game_title;
	public int[][] positional_data;
	
	public GS60_Renderer_OpenGL gs60_renderer = new GS60_Renderer_OpenGL();
	
	public PROJ_Menu_Mgr menu_mgr;
	public PROJ_EpisodeController episode_controller;
	public boolean popupUp;

	private int time__last_draw_menu_bg_overlay;
	public boolean touchscreen__held;
	public int touchscreen__cur_x;
	public int touchscreen__cur_y;
	public boolean get_volume_btn_focus;
	int[] dynamic_little_boxes__button_x = new int[5];
	int[] dynamic_little_boxes__button_y = new int[5];
	int[] dynamic_little_boxes__button_w = new int[5];
	int[] dynamic_little_boxes__button_h = new int[5];
	public int dynamic_little_boxes__cur_index;
	public int menu_bg_screen_xoff;
	public int menu_bg_screen_yoff;
	public int dph_screen_w__use_macro_instead;
	public int dph_screen_h__use_macro_instead;
	public boolean use_smaller_menu_font;
	public GS60_ExternalText external_text_mgr = new GS60_ExternalText();
	public String notification_1_day_between_text;
	public String notification_1_day_during_text;
	public String notification_14_day_text;
	public String notification_30_day_text;
	public String notification_3_day_text;
	public String notification_7_day_text;
	public int AppBackgroundTime;
	public boolean[] purchasedEpisodes = new boolean[100];
	public boolean purchasedAllEpisodes;
	public String[] Ad_Type_Per_Episode_Array = new String[100];
	public int timeAtLastUpdate;
	public int timeAtLastAd;
	public boolean notificationsOff;


	public GS60_GraphicalFont graphical_font__menu = new GS60_GraphicalFont();
	public GS60_GraphicalFont graphical_font__library = new GS60_GraphicalFont();
	public GS60_Android_Image menu_title;
	public GS60_Android_Image menu_frame;

	public void GraphicalFontSetup()
	{
		//This sets the font, size, 
		//and color of the font for the menu and library.
		
		applet.graphical_font__menu.Init(applet, "/menu_font.fnt", 0, 3, 0);
		applet.graphical_font__library.Init(applet, "/menu_font_library.fnt", 0, 3, 0);
		applet.graphical_font__object.Init(applet, "/menu_font_object.fnt", 0, 1, 0);
		applet.graphical_font__title.Init(applet, "/menu_font_title.fnt", 0, 1, 0);
		
		{
			applet.graphical_font__story[1].Init(applet, "/story_font_1.fnt", 0, 3, 0);
		}
		{
			applet.graphical_font__story[2].Init(applet, "/story_font_2.fnt", 0, 2, 0);
		}
		// Fonts 1 and 2 are loaded above with their own settings, so this loop only loads story
		// font 0.
		for (int i = 0; i < 3; ++i)
		{
			if (i != 1 && i != 2)
				applet.graphical_font__story[i].Init(applet, "/story_font_" + i + ".fnt", 0, 1, 0);
		}
		
		// The first tint's second colour depends on the current menu (300 or 101), so this setup
		// must run after menu_mgr has a current menu id.
		applet.graphical_font__menu.Tint(0x961b1b, (applet.menu_mgr.cur_menu_id == 300 || applet.menu_mgr.cur_menu_id == 101) ? 0x350808 : 0xffffff, 0);
		applet.graphical_font__menu.Tint(0x977146, 0x350808, 0);
		applet.graphical_font__menu.Tint(0xd19a29, 0x350808, 0);
		applet.graphical_font__library.Tint(0x977146, 0x350808, 0);
		applet.graphical_font__library.Tint(0x977146, 0x350808, 0);
		applet.graphical_font__library.Tint(0x6e1414, 0xffffff, 0);
		
		// Only the next line is inside the loop. Story fonts 1 and 2 are tinted a second time
		// after the loop.
		for (int i = 0; i < 3; ++i)
			applet.graphical_font__story[i].Tint(0xd4cdb6, 0, 0);
			applet.graphical_font__story[1].Tint(0x6e1414, 0xffffff, 0);
			applet.graphical_font__story[2].Tint(0xa17d52, 0x350808, 0);
		applet.graphical_font__object.Tint(0xa17d52, 0x350808, 0);
		applet.graphical_font__title.Tint(0xa17d52, 0xffffff, 0);
		
		// Each font is finalized only after all its tints have been applied.
		applet.graphical_font__title.Finalize();
		applet.graphical_font__menu.Finalize();
		applet.graphical_font__library.Finalize();
		applet.graphical_font__object.Finalize();
		
		for (int i = 0; i < 3; ++i)
			applet.graphical_font__story[i].Finalize();

		
		
	}

	GS60_Android_Image[] menu_button_bg;
	
	public boolean UseTouchscreenControlInGamePlay()
	{
		return applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("PROJ_USE_KEY_CONTROL_IN_GAME_PLAY", "0").charAt(0) == '0';
	}
	public void PROJ_DrawMenuBackgroundOverlay()
	{
		int current_time = (int)SystemClock.uptimeMillis();
		// Clamps the frame delta before it is counted: a negative gap (the uptime value wrapping
		// when cast to int) or a gap over 400 ms, such as the first call or a return from a pause,
		// is recorded as exactly 400 ms.
		int time_elapsed = current_time - time__last_draw_menu_bg_overlay;
		time__last_draw_menu_bg_overlay = current_time;
		if (time_elapsed < 0 || time_elapsed > 400)
			time_elapsed = 400;
		applet.UsageTracking_Increment(1, 24500, time_elapsed);

		if (300 == menu_mgr.cur_menu_id || menu_mgr.cur_menu_id == 101)
		{
applet.SetColor(0x190202);
FillRect(0, 0, applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);

			
			if (menu_button_bg[0] == null || !menu_button_bg[0].isLoaded()) {
				if (menu_button_bg[0] == null)
				{

					menu_button_bg[0] = new GS60_Android_Image();
				}
				menu_button_bg[0].LoadImage("/menu_button_1.png");
				}
			// When positional_data is null, every position and size falls back to 1, so the box is
			// still drawn, only at a 1-pixel size. The last two size arguments use a third of the
			// image as the fixed border slice.
			applet.DrawExpandingBoxEx(menu_button_bg[0 ],
					applet.positional_data != null ? applet.positional_data[0][103] : 1,
					applet.positional_data != null ? applet.positional_data[0][104] : 1,
					applet.positional_data != null ? applet.positional_data[0][109] : 1,
					applet.positional_data != null ? applet.positional_data[0][110] : 1,
					menu_button_bg [0].getWidth(), menu_button_bg[0].getHeight(), menu_button_bg[0].getWidth() / 3, menu_button_bg[0].getHeight() / 3, 0, 0, 1, 0xffffff);
		}
		else
		{
			DrawCustomMenuBackground();

			if (menu_frame == null || !menu_frame.isLoaded())
			{
				if (menu_frame == null)
				{


					menu_frame = new GS60_Android_Image();
				}
				menu_frame.LoadImage("/menu_frame.png");
			}
			if (menu_frame != null && menu_frame.isLoaded())
			{
				DrawExpandingBox(menu_frame,
						menu_bg_screen_xoff + ((applet.dph_screen_w__use_macro_instead - (applet.dph_screen_w__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][4] : 1) + (applet.positional_data != null ? applet.positional_data[0][7] : 1)) << 1))) >> 1),
						menu_bg_screen_yoff + (applet.positional_data != null ? applet.positional_data[0][6] : 1),
						applet.dph_screen_w__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][4] : 1) + (applet.positional_data != null ? applet.positional_data[0][7] : 1)) << 1),
						(applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][5] : 1) + (applet.positional_data != null ? applet.positional_data[0][2] : 1))) - (applet.positional_data != null ? applet.positional_data[0][6] : 1),
						menu_frame.getWidth(),
						menu_frame.getHeight(),
						menu_frame.getWidth() / 3,
						menu_frame.getHeight() / 3);
			}


			if (menu_title == null || !menu_title.isLoaded())
			{
				if (menu_title == null)
				{
					menu_title = new GS60_Android_Image();

				}
				menu_title.LoadImage("/menu_title.png");
			}
			if (menu_title != null && menu_title.isLoaded() && draw_graphical_game_title)
			{
				// The title uses the same left edge and top edge as the menu frame, shifted up and
				// left by positional_data[0][21] and [0][22], so it stays anchored to the frame if
				// either margin changes.
				applet.gs60_renderer.DrawImage(menu_title, (menu_bg_screen_xoff + ((applet.dph_screen_w__use_macro_instead - (applet.dph_screen_w__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][4] : 1) + (applet.positional_data != null ? applet.positional_data[0][7] : 1)) << 1))) >> 1)) - (applet.positional_data != null ? applet.positional_data[0][21] : 1), (menu_bg_screen_yoff + (applet.positional_data != null ? applet.positional_data[0][6] : 1) - (applet.positional_data != null ? applet.positional_data[0][22] : 1)), 0xffffff, 0);
			}
			
			// Draw background for little button 
			
			if (menu_mgr.cur_menu_id == 117) {
				
				
				if (menu_button_bg[0] == null || !menu_button_bg[0].isLoaded()) {
					if (menu_button_bg[0] == null)
					{

						menu_button_bg[0] = new GS60_Android_Image();
					}
					menu_button_bg[0].LoadImage("/menu_button_1.png");
					}
				// Load the button image that matches the focus state
				if (applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1] == null || !applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1].isLoaded()) {
					if (applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1] == null)
					{
						applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1] = new GS60_Android_Image();
					}
					applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1].LoadImage("/menu_button_" + (get_volume_btn_focus ? 4 : 3) + ".png");
				}
				// The button sits directly below the current little box: y is that box's top plus
				// its height. Only x gets the menu background offset.
				int screen_x = applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index];
				int screen_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index];
				int screen_w = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index];
				// The height comes from menu_button_1.png, not from the focus image, so both
				// button states share one height. The same rectangle is rebuilt in PROJ_touchEvent
				// and both must stay in step.
				int screen_h = menu_button_bg[0].getHeight();
				
				applet.DrawExpandingBox(applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1],
						screen_x,
						screen_y,
						screen_w,
						screen_h,
						applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1].getWidth(),
						applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1].getHeight(),
						applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1].getWidth() / 3,
						0);
				
				// Write text to button
				
				menu_mgr.sb_small.setLength(0);
				applet.external_text_mgr.AppendStringBuffer(menu_mgr.sb_small, 0, 138);

				GS60_GraphicalFont menuFont = applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu;
				
				menuFont.SetFontAndColor(0xd19a29, 0x350808, 0);
				// The text is centred horizontally on the button (anchor 1), and vertically by
				// half the gap between the button height and the font height.
				DrawString(menu_mgr.sb_small.toString(), applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] + (applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] >> 1), applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index] + ((menu_button_bg[0].getHeight() - GetFontHeight()) >> 1), 1);
				
				
				
			}
			
			
			
			
		}
	}

	public boolean PROJ_touchEvent(int type)
	
	{
		boolean gesture_inside_btn;
		if (menu_mgr.cur_menu_id == 117) {
			if (menu_button_bg[0] == null || !menu_button_bg[0].isLoaded())
			{
				if (menu_button_bg[0] == null)
				{
					menu_button_bg[0] = new GS60_Android_Image();
				}
				menu_button_bg[0].LoadImage("/menu_button_1.png");
			}
			int screen_x = applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index];
			int screen_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index];
			int screen_w = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index];
			int screen_h = menu_button_bg[0].getHeight();
			
			// The hit test is inclusive on all four edges and must use the same rectangle as the
			// drawing code in PROJ_DrawMenuBackgroundOverlay.
			if (touchscreen__cur_x >= screen_x && touchscreen__cur_x <= screen_x + screen_w && touchscreen__cur_y >= screen_y && touchscreen__cur_y <= screen_y + screen_h) {
				gesture_inside_btn = true;
			} else {
				gesture_inside_btn = false;
			}
			
			//Makes sure you are touching the volume button
			
			if (type == 2) {
				
					// On release (type 2) the button fires only if the touch is still inside it
					// and the gesture ended in place. Any other release clears focus. Press (type
					// 0) inside the button sets focus.
					if (gesture_inside_btn && applet.touchscreen_gesture__release_in_place)
					{

						applet.menu_mgr.ActivateMenu(115);
						
						return true;
					}
					get_volume_btn_focus = false;
				}
			 else if (type == 0) {
					
					if (gesture_inside_btn) {
						get_volume_btn_focus = true;
					}
				}
	
			// Drops the focus if your finger slides off the button while it is held
	
			if (touchscreen__held && get_volume_btn_focus) {
				// While the finger is held, focus can only be lost here, never regained, so
				// sliding back onto the button does not restore it.
				get_volume_btn_focus &= gesture_inside_btn;

			}

			}
		// The method returns true only when the volume menu was activated. A false result leaves
		// the event to other handlers.
		return false;
	}

	public boolean PROJ_AdMgrCallback_CanAdBeShown(int id)
	{
		return true;
	}

	public void PROJ_AdMgrCallback_ProjHotspotClicked(int hotspot_id)
	{
	}

	/**
	 * 
	 =================
	 * Notifications
	 =================
	 */
	
	public void PROJ_appMovedToBackground()
	{
		// Notifications
		if
		(
				!notificationsOff
				
				&&
				
				GS60_Android_Main.notificationAvailable()
		) 
		{
			

				
			// Notification texts are fetched once and cached; the null checks keep repeated
			// backgrounding from reloading them.
			if (notification_1_day_between_text == null)
				notification_1_day_between_text = applet.external_text_mgr.GetString(0,163);
			if (notification_1_day_during_text == null)
				notification_1_day_during_text = applet.external_text_mgr.GetString(0,164);
			if (notification_3_day_text == null)
				notification_3_day_text = applet.external_text_mgr.GetString(0,165);
			if (notification_7_day_text == null)
				notification_7_day_text = applet.external_text_mgr.GetString(0,166);
			if (notification_14_day_text == null)
				notification_14_day_text = applet.external_text_mgr.GetString(0,167);
			if (notification_30_day_text == null)
				notification_30_day_text = applet.external_text_mgr.GetString(0,168);
			
			// Only one of the two one-day reminders is scheduled, chosen by whether an episode is
			// active. Each reminder has its own send id (5 or 6), and the longer reminders use ids
			// 1 to 4.
			if (episode_controller.active == false)
			{
				Object notification_1_day_between = GS60_Android_Main.notificationCreate(notification_1_day_between_text, 0);
				// Delays are in seconds: 24*60*60 = 86400 for one day.
				GS60_Android_Main.notificationSetOneTimeDelay(notification_1_day_between, 24*60*60);		
				GS60_Android_Main.notificationSend(notification_1_day_between, 5);
			} else {
				Object notification_1_day_during = GS60_Android_Main.notificationCreate(notification_1_day_during_text, 0);
				GS60_Android_Main.notificationSetOneTimeDelay(notification_1_day_during, 24*60*60);		
				GS60_Android_Main.notificationSend(notification_1_day_during, 6);
			}
			
			Object notification_3_day = GS60_Android_Main.notificationCreate(notification_3_day_text, 0);
			GS60_Android_Main.notificationSetOneTimeDelay(notification_3_day, 3*24*60*60);		
			GS60_Android_Main.notificationSend(notification_3_day, 1);
			
			Object notification_7_day = GS60_Android_Main.notificationCreate(notification_7_day_text, 0);
			GS60_Android_Main.notificationSetOneTimeDelay(notification_7_day, 7*24*60*60);		
			GS60_Android_Main.notificationSend(notification_7_day, 2);
			
			Object notification_14_day = GS60_Android_Main.notificationCreate(notification_14_day_text, 0);
			GS60_Android_Main.notificationSetOneTimeDelay(notification_14_day, 14*24*60*60);		
			GS60_Android_Main.notificationSend(notification_14_day, 3);
			
			Object notification_30_day = GS60_Android_Main.notificationCreate(notification_30_day_text, 0);
			GS60_Android_Main.notificationSetOneTimeDelay(notification_30_day, 30*24*60*60);		
			GS60_Android_Main.notificationSend(notification_30_day, 4);
		}
		
		// Save the time.  We'll use this for determining if an ad should
		// be shown on resume.
		
		AppBackgroundTime = (int)(System.currentTimeMillis() / 1000L);
		
		SaveGame(false, 30);
		

	}
	
	

	public void PROJ_appMovedToForeground()
	{
		// Microtransactions
		InitMicrotransactionsStatusQuery();
			
		// Clear pending notifications
		if (GS60_Android_Main.notificationAvailable())
		{
			// All pending reminders are cancelled on return to the app. They are scheduled again
			// the next time the app goes to the background.
			GS60_Android_Main.notificationCancelAll();
			
		}	
		// Network type 0 means no connection, so the update check and the resume ad are skipped
		// while offline.
		if (GS60_Net.GetCurrentNetworkType() != 0) {	
			// Check for Updates
			if ((int)(System.currentTimeMillis() / 1000L) - timeAtLastUpdate > 24*60*60)
				menu_mgr.CheckServerForUpdates();
			
			// The resume ad is shown only if the app was away for over 2 minutes (120 s) and the
			// last ad was over 5 minutes (300 s) ago.
			if((int)(System.currentTimeMillis() / 1000L) - AppBackgroundTime > 2*60
					&& (int)(System.currentTimeMillis() / 1000L) - timeAtLastAd > 5*60)
				ShowAdAtResumeOrStart();
		}

	}

	
	public boolean shouldShowAdInGame(int sceneNum){
		boolean showAd = false;
		
		// Episode 0 and purchased episodes never get ads. The length check keeps charAt in range,
		// so a scene past the end of the episode's string gets no ad.
		if (!purchasedEpisodes[menu_mgr.selected_episode] && !purchasedAllEpisodes && menu_mgr.selected_episode != 0 && (Ad_Type_Per_Episode_Array[menu_mgr.selected_episode].length() > sceneNum))
		{
			// Each character of the episode's string picks the ad for one scene: '0' means none,
			// '1' and '2' choose an interstitial zone. Any other character also gives no ad.
			switch(Ad_Type_Per_Episode_Array[menu_mgr.selected_episode].charAt(sceneNum))
			{
			case '0':
				//No ad on this scene
				break;
			
			case '1':
				applet.ad_mgr.Interstitial_SetZone("interstitial:regular1");
				showAd = true;
				break;
				
			case '2':
				applet.ad_mgr.Interstitial_SetZone("interstitial:regular2");
				showAd = true;
				break;
			}
		}
		return showAd;
	}
	public void GS60PROJ_Callback__UsageTrackingTimeline__BufferFlush()
	{
	}

	public void checkForInternet()
	{
		//If the player is not connected to the internet turn on a pop-up asking him to reconnect.
	
		if(GS60_Net.GetCurrentNetworkType() == 0 && !purchasedEpisodes[menu_mgr.selected_episode] && !purchasedAllEpisodes && menu_mgr.selected_episode != 0 && !popupUp) {
			// popupUp is set before the alert is created, so repeated calls while offline show
			// only one popup.
			popupUp = true;
			String noInternetTitle = applet.external_text_mgr.GetString(0, 180);
			String noInternetDescription = applet.external_text_mgr.GetString(0, 181);
			String noInternetLeft = applet.external_text_mgr.GetString(0, 179);
			String noInternetMainMenu = applet.external_text_mgr.GetString(0, 183);
			GS60_Android_Main.gs60_android_main.createAlert(502, noInternetTitle, noInternetDescription, noInternetLeft, 19, 0, 0, noInternetMainMenu, 20, 0, 10, null, 0, 0, 0);
		}
		
		
	}

}
