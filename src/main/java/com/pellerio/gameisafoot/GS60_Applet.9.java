package com.pellerio.gameisafoot;
import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class GS60_Applet
{
	public boolean exit_requested;
	boolean gs60_activity_indicator__like_iphones__enable;
	int gs60_activity_indicator__like_iphones__portrait_x;
	int gs60_activity_indicator__like_iphones__portrait_y;
	int gs60_activity_indicator__like_iphones__landscape_x;
	int gs60_activity_indicator__like_iphones__landscape_y;
	public int last_mt_status_query_time;
	public String net_post_data;
	public String get_more_games__url;
	public String[] upsell_volume_msg;
	private int NetworkingSWID_word0;
	private int NetworkingSWID_word1;
	public String[] epilist_names;
	public String[] storylist_names;
	public byte[] network_updates__check_file;
	public String network_updates__scene_dl_msg;
	public String network_updates__episode_dl_msg;
	public boolean global_save_data_loaded; //we won't do any saves until we've loaded once or verified there was no previous save data
	public GS60_GraphicalFont graphical_font__menu = new GS60_GraphicalFont();
	public GS60_GraphicalFont graphical_font__library = new GS60_GraphicalFont();
	public GS60_GraphicalFont graphical_font__object = new GS60_GraphicalFont();
	public GS60_GraphicalFont graphical_font__title = new GS60_GraphicalFont();
	public GS60_GraphicalFont[] graphical_font__story = new GS60_GraphicalFont[3];
	private GS60_Applet applet;
	public PROJ_EpisodeController episode_controller;
	public GS60_Canvas cur_canvas;
	public GS60_Canvas next_canvas;
	public PROJ_Menu_Mgr menu_mgr;
	public boolean suspend_flag;
	public boolean drawwrappedtext_avoidance_box_active;
	public int drawwrappedtext_avoidance_box_x;
	public int drawwrappedtext_avoidance_box_y;
	public int drawwrappedtext_avoidance_box_w;
	public int drawwrappedtext_avoidance_box_y2;
	public boolean debug__move_to_current_item;

	public PROJ_Canvas_GenericBG generic_bg;
	public PROJ_Canvas_Episode_Detail proj_canvas_episode_detail;
	public PROJ_Canvas_Episode_Detail proj_canvas_ebook_detail;
	public PROJ_Canvas_eBook proj_canvas_ebook;
	public PROJ_Canvas_BookConv proj_canvas_bookconv;

	public PROJ_Canvas_ObjFind proj_canvas_objfind;
	public PROJ_Canvas_PhotoHunt proj_canvas_photohunt;

	public PROJ_Conversation conversation_controller;

	public int usage_tracking_timeline__networking_delay;
	public boolean popupUp; //whether an advert is obscuring the applet
	public boolean checkForUpdates; // whether to go look for updates
	public int timeAtLastUpdate; //time at last update
	public int timeAtLastAd; //time at last advert
	public int timeAtLastBillboardAd; //time at last billboard advert
	public int lastOverallAdTime;
	public int consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations;
	public boolean background_flag;
	public GS60_SoundMgr m_GS60_SoundMgr;
	private int timer_trigger_time;


	public void ConditionallyDrawIphoneLikeActivityIndicator() {
		if (gs60_activity_indicator__like_iphones__enable) {
			// Eight dots, one advancing every 200 ms, so the lead dot cycles 0..7 and the pattern
			// repeats every 1.6 seconds.
			int first_dot = (int)SystemClock.uptimeMillis()/200 % 8; //0:7
			
			int x, y, r, dist;

			// Landscape versus portrait picks which stored position pair to use; the stored x and
			// y are fractions of the screen in 14-bit fixed point (16384 = full width or height),
			// so 8192 lands at the centre.
			if (applet.dph_screen_w__use_macro_instead>applet.dph_screen_h__use_macro_instead) {
				x = (applet.dph_screen_w__use_macro_instead * gs60_activity_indicator__like_iphones__landscape_x)>>14;
				y = (applet.dph_screen_h__use_macro_instead * gs60_activity_indicator__like_iphones__landscape_y)>>14;
				// Dot radius is 1% of the longer side and the ring radius is 3%; on a 1000 pixel
				// side that gives r=10 and dist=30. The division happens first, so sides under 100
				// pixels give zero.
				r = applet.dph_screen_w__use_macro_instead/100;
				dist = applet.dph_screen_w__use_macro_instead/100*3;
			} else {
				x = (applet.dph_screen_w__use_macro_instead * gs60_activity_indicator__like_iphones__portrait_x)>>14;
				y = (applet.dph_screen_h__use_macro_instead * gs60_activity_indicator__like_iphones__portrait_y)>>14;
				r = applet.dph_screen_h__use_macro_instead/100;
				dist = applet.dph_screen_h__use_macro_instead/100*3;
			}
			// Every dot is drawn at a fixed partial alpha, and alpha is put back to fully opaque
			// afterwards so later drawing is unaffected.
			gs60_renderer.cur_alpha = 80;
			int intensity, c, temp_x, temp_y;
			
			for(int j=0;j<8;j++){
				// Intensity counts how far dot j trails the lead dot; the added 8 keeps the modulo
				// operand non-negative.
				intensity = 7 - (j + 8 - first_dot) % 8; //so real first dot will be 0 (highly opaque), furthest dot will be 7 (translucent)
				// Maps 0..7 onto grey levels 32..224, so no dot is fully black or fully white;
				// intensity 7 gives 7*192/7+32 = 224.
				intensity = intensity * 192/7 + 32;
				// Packs the grey level into the red, green and blue bytes of a 0xRRGGBB colour.
				c = (intensity << 16) + (intensity << 8) + (intensity);
				// Angles are in a 16384-per-turn unit, so j*16384/8 spaces the dots 45 degrees
				// apart and +4096 (a quarter turn) turns Sin into Cos. The product is taken as
				// long so dist times a 14-bit sine cannot overflow int.
				temp_x = x - (int)((long)dist*applet.Sin(j*16384/8)>>14);
				temp_y = y + (int)((long)dist*applet.Sin(j*16384/8+4096)>>14);
				DrawCircle(temp_x, temp_y, r, c, c, true);
			}
			gs60_renderer.cur_alpha = 255;
		}
	}
	
	public void GS60_AsyncNetworking_Callback(int result, byte[] data, int data_len, int network_call_id, int cb_param_1,
			int cb_param_2)
	{
		// A negative cb_param_1 means no project callback is wanted, so the result is dropped
		// here.
		if (cb_param_1>=0) {
			PROJ_AsyncNetworking_Callback(result,data,data_len,network_call_id,cb_param_1,cb_param_2);
		}
	}

	/**
	 * Returns one of two words of an anonymous network ID, loading it from net_swid.sav or
	 * creating it on first use. Index 0 gives word0; any other index gives word1. Both words being
	 * zero is the "not loaded yet" marker, so an ID of 0,0 is never kept.
	 */
	public int GetNetworkingSWID(int index) {
		if (NetworkingSWID_word0==0 && NetworkingSWID_word1==0) {
			InputStream load_handle=null;
			try {
				load_handle=new BufferedInputStream(com.pellerio.gameisafoot.GS60_Android_Main.gs60_android_main.openFileInput("net_swid.sav"));
				if (load_handle!=null) {
					int i=applet.LoadSave_ReadU8(load_handle);
					// The file begins with a version byte of 10. Any other value drops the handle,
					// so the reads below return 0 and a new ID is made.
					if (i != 10) {
						//that's a problem, version didn't match.  Reset that network data!
						try {load_handle.close();} catch (Exception e) { }
						load_handle = null;
					}
				}
			} catch (Exception e) {
				//couldn't find old save data, create new (anonymous)
				load_handle = null;
			}
			try {
				// With a null handle these reads return 0, which falls through to creating a fresh
				// ID below.
				NetworkingSWID_word0 = applet.LoadSave_ReadS32(load_handle);
				NetworkingSWID_word1 = applet.LoadSave_ReadS32(load_handle);
			} catch (Exception e) {
				//some kind of error
			}
			try { if (load_handle != null) load_handle.close(); } catch (Exception e) { }
			if (NetworkingSWID_word0 == 0 && NetworkingSWID_word1 == 0) {
				//failed to load, create new anon SWID
				do {
					// Seconds since the epoch and uptime milliseconds, each masked to
					// non-negative; the loop repeats only in the unlikely case that both come out
					// zero.
					NetworkingSWID_word0 = ((int)(System.currentTimeMillis()/1000)) & 0x7FFFFFFF;
					NetworkingSWID_word1 = ((int)SystemClock.uptimeMillis()) & 0x7FFFFFFF;
					if (NetworkingSWID_word0 != 0 || NetworkingSWID_word1 != 0) break;
				} while (true);
				//not 0, save it and move along
				OutputStream save_handle = null;
				try {
					save_handle = new BufferedOutputStream(
							com.pellerio.gameisafoot.GS60_Android_Main.gs60_android_main
									.openFileOutput("net_swid.sav", Context.MODE_PRIVATE));
					// The version byte is written first so it matches the check made on load. If
					// opening fails, the Write32 calls do nothing on a null handle, and the ID
					// lives only in memory for this run.
					applet.LoadSave_Write8(save_handle, 10);
				} catch (Exception e) {
					save_handle = null;
				}
				try {
					applet.LoadSave_Write32(save_handle,NetworkingSWID_word0);
					applet.LoadSave_Write32(save_handle,NetworkingSWID_word1);
				} catch (Exception e) { }
				if (save_handle != null) {
					try { save_handle.close(); } catch (Exception e) { }
				}
			}
		}
		return (index==0)?NetworkingSWID_word0:NetworkingSWID_word1;
	}

	public GS60_Renderer_OpenGL gs60_renderer = new GS60_Renderer_OpenGL();

	public void PageFlip() {
		
	}

	int cur_color;

	public void SetColor(int color) {
		cur_color = color;
	}

	private int clip_rect_x;
	private int clip_rect_y;
	private int clip_rect_w;
	private int clip_rect_h;
	private boolean clip_rect_valid = false;

	void SetClip(int x, int y, int w, int h) {
		clip_rect_x = x;
		clip_rect_y = y;
		clip_rect_w = w;
		clip_rect_h = h;
		clip_rect_valid = true;
		//we'll use this during font drawing
	}

	void NoClip() {
		clip_rect_valid = false;
		//we'll use this during font drawing
	}

	void FillRect(int x, int y, int w, int h) {
		gs60_renderer.FillRect(x,y,w,h);
	}

	void FillQuad(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		gs60_renderer.FillQuad(x1,y1,x2,y2,x3,y3,x4,y4);
	}

	void DrawLine(int x1, int y1, int x2, int y2) {
		gs60_renderer.DrawLine(x1,y1,x2,y2);
	}


	GS60_GraphicalFont cur_font;

	int GetFontHeight() {
		return cur_font.font_height;
	}

	int GetFontHeight(GS60_GraphicalFont f) {
		return f.font_height;
	}

	/**
	 * The third argument is a length that is passed through to the font, not a pixel width.
	 */
	int GetSubstringWidth(String str,int start_index,int width) {
		return cur_font.GetSubstringWidth(str,start_index,width);
	}

	int GetStringWidth(String str) {
		return cur_font.GetStringWidth(str);
	}

	int GetStringWidth(String str, int start_index, int width) {
		return cur_font.GetSubstringWidth(str,start_index,width);
	}


	/**
	 * align 0 is left, 1 is horizontal centre, and any other value is treated as right. The offset
	 * follows the font rotation, so a rotated font shifts along its own baseline, going negative
	 * or positive on x or y.
	 */
	void DrawSubstring(String str, int draw_start, int draw_len, int x, int y, int align) {
		if (align != 0) { /* LEFT */
			int width = cur_font.GetSubstringWidth(str,draw_start,draw_len);
			if (align == 1) { /* HCENTER */
				width>>=1;
			}

			switch (cur_font.GetRotation())
			{
			case 0:
				x += -width;
				break;
			case 1:
				y += -width;
				break;
			case 2:
				x -= -width;
				break;
			case 3:
				y -= -width;
				break;
			}
		}

		int clip_y_top, clip_y_bot; //these variables are pulled from the Canvas SetClip rectangle
		// -1 in both clip limits tells the font to draw without vertical clipping. Only the
		// vertical extent of the clip rectangle is passed on.
		if (!clip_rect_valid) {
			clip_y_top = clip_y_bot = -1; //disable clipping
		} else {
			clip_y_top = clip_rect_y;
			clip_y_bot = clip_rect_y+clip_rect_h;
		}

		cur_font.DrawSubstring(str,draw_start,draw_len,x,y,clip_y_top,clip_y_bot);
	}

	void DrawString(String str, int x, int y, int align) {
		int len = str.length();
		DrawSubstring(str, 0, len, x, y, align);
	}

	/**
	 * Returns 0 on a null handle, at end of stream or on an error, so a short or missing file
	 * reads as zeros instead of failing.
	 */
	public int LoadSave_ReadU8(InputStream handle) {
		int retval=0;
		if (handle==null) return retval;
		try {
			retval=handle.read();
			if (retval<0) retval=0;
		} catch (Exception e) {
			//assume something broke, no action necessary, we'll continue on our merry way
			//by setting the data to 0
		}
		return retval;
	}

	public byte LoadSave_ReadS8(InputStream handle) {
		return (byte)LoadSave_ReadU8(handle);
	}

	public int LoadSave_ReadU16(InputStream handle) {
		int retval=0;
		if (handle==null) return retval;
		try {
			// Values are big-endian: the high byte comes first, matching LoadSave_Write16.
			retval = LoadSave_ReadU8(handle)<<8;
			retval += LoadSave_ReadU8(handle);
		} catch (Exception e) {
			//assume something broke, no action necessary, we'll continue on our merry way
			//by setting the data to 0
		}
		return retval;
	}

	public short LoadSave_ReadS16(InputStream handle) {
		return (short)LoadSave_ReadU16(handle);
	}

	public int LoadSave_ReadS32(InputStream handle) {
		int retval=0;
		if (handle==null) return retval;
		try {
			// Reads four big-endian bytes; the sign comes from the top byte through int overflow,
			// mirroring LoadSave_Write32.
			for(int i=0;i<4;i++){
				retval<<=8;
				retval+=LoadSave_ReadU8(handle);
			}
		} catch (Exception e) {
			//assume something broke, no action necessary, we'll continue on our merry way
			//by setting the data to 0
		}
		return retval;
	}

	public boolean LoadSave_ReadBool(InputStream handle) {
		return (LoadSave_ReadU8(handle)!=0);
	}

	public void LoadSave_ReadArray8(InputStream handle, byte[] buf, int count) {
		if (handle==null) return;
		try {
			// A single read may return fewer than count bytes; the rest of buf is left as it was.
			handle.read(buf,0,count);
		} catch (Exception e) {
		}
	}

	public void LoadSave_Write8(OutputStream handle, int value) {
		if (handle==null) return;
		try {
			handle.write(value);
		} catch (Exception e) {
		}
	}

	public void LoadSave_Write16(OutputStream handle, int value) {
		if (handle==null) return;
		try {
			// OutputStream.write keeps only the low 8 bits, so shifting alone is enough to pick
			// out each byte.
			handle.write(value>>8);
			handle.write(value);
		} catch (Exception e) {
		}
	}

	public void LoadSave_Write32(OutputStream handle, int value) {
		if (handle==null) return;
		try {
			handle.write(value>>24);
			handle.write(value>>16);
			handle.write(value>>8);
			handle.write(value);
		} catch (Exception e) {
		}
	}

	public void LoadSave_WriteBool(OutputStream handle, boolean value) {
		if (handle==null) return;
		try {
			handle.write(value?1:0);
		} catch (Exception e) {
		}
	}

	public void LoadSave_WriteArray8(OutputStream handle, byte[] buf, int count) {
		if (handle==null) return;
		try {
			handle.write(buf,0,count);
		} catch (Exception e) {
		}
	}




	public void DrawWrappedText_SetAvoidanceBox(int box_x, int box_y, int box_w, int box_h){
		drawwrappedtext_avoidance_box_active=true;
		drawwrappedtext_avoidance_box_x=box_x;
		drawwrappedtext_avoidance_box_y=box_y;
		drawwrappedtext_avoidance_box_w=box_w;
		// The box is kept as its top and bottom edges rather than top and height.
		drawwrappedtext_avoidance_box_y2=box_y+box_h;
	}


	/**
	 * Any canvas already pending is swapped in first, then this one becomes pending until the next
	 * ConsiderSwappingTheCanvas call.
	 */
	public void ActivateCanvas(GS60_Canvas canvas) {
		//mark this canvas as pending (will be swapped in during ConsiderSwappingTheCanvas)
		ConsiderSwappingTheCanvas(false);
		next_canvas = canvas;
	}
	
	boolean ConsiderSwappingTheCanvas(boolean issue_repaint)
	{
		boolean swapped = false;
		// Loops because showNotify may itself activate another canvas and set next_canvas again;
		// each pass swaps in the newest request.
		while (next_canvas != null)
		{
			if (cur_canvas != next_canvas) {
				// Discards the next two key presses so input made during the switch does not reach
				// the new canvas.
				consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations=2;
				swapped = true;
				if (cur_canvas!=null) cur_canvas.hideNotify(1); //1 is canvas swap
				cur_canvas = next_canvas;
				next_canvas = null; //may not be the case if we activate a new canvas during initialization
				cur_canvas.showNotify(1); //1 is canvas swap
				// Repainting is done only once no further canvas has been requested, so an
				// intermediate canvas is never painted.
				if (next_canvas == null) //no new instructions came in during .init, let's paint things
				{
					if (issue_repaint) {
						this.CancelTimer();
						// Resets the timer baseline so the new canvas's first frame timing starts
						// from now.
						timer_trigger_time = (int)SystemClock.uptimeMillis();
						this.ForceRepaint();
					}
				}
			}
			else
			{
				//the canvas we want is already active, perpetuate this truth
				next_canvas = null;
			}
		}
		return swapped;
	}

	public void mySuspendNotify() {
		// The flag makes repeated suspend calls, and likewise resume calls, no-ops.
		if (!suspend_flag) {
			suspend_flag = true;
			applet.m_GS60_SoundMgr.StopAll();
			CancelTimer();
			if (cur_canvas!=null) cur_canvas.hideNotify(0); //0 is suspend
			PROJ_suspendApp();
		}
	}

	public void myResumeNotify() {
		if (suspend_flag) {
			suspend_flag = false;
			if (cur_canvas!=null) cur_canvas.showNotify(0); //0 is resume
			PROJ_resumeApp();
			ResetOneShotTimer(5,true);
			ConsiderSwappingTheCanvas(true);
		}
		// Set even when not suspended, so key presses just after any resume call are dropped.
		applet.consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations=4;
	}

	public void myAppMovedToBackground() {
		if (!background_flag) {
			background_flag = true;
			PROJ_appMovedToBackground();
			if (cur_canvas!=null) cur_canvas.appMovedToBackground();
			UsageTracking_Increment(0,100015,1);
			UsageTracking_Timeline__FlushBufferToFile();
		}
	}

	public void myAppMovedToForeground() {
		if (background_flag) {
			background_flag = false;
			PROJ_appMovedToForeground();
			if (cur_canvas!=null) cur_canvas.appMovedToForeground();
			UsageTracking_Increment(0,100016,1);
			//hold off timeline networking for 10 seconds after coming back
			usage_tracking_timeline__networking_delay = (int)SystemClock.uptimeMillis()+10000;
		}
	}

	public void forceRecalcScreenDimensions_DontCallDirectly_UseMacroInstead(boolean startup) {
		GS60_Android_Main.gs60_android_main.setScreenDimensions();
	}

	public void ForceRepaint() {
		ResetOneShotTimer(0,true);
	}

	public void Exit() {
		exit_requested = true;
		ForceRepaint();
	}


	private void PROJ_startApp() {
		popupUp = false;
		checkForUpdates = false;
		timeAtLastBillboardAd = (int)(System.currentTimeMillis()/1000);

		graphical_font__menu.InitPhoneFont(applet,0,0);
		graphical_font__library.InitPhoneFont(applet,0,0);
		graphical_font__object.InitPhoneFont(applet,0,0);
		graphical_font__title.InitPhoneFont(applet,0,0);
		for(int i=0;i<3;i++)
			graphical_font__story[i].InitPhoneFont(applet,0,0);

		proj_canvas_objfind = new PROJ_Canvas_ObjFind(applet);
		proj_canvas_photohunt = new PROJ_Canvas_PhotoHunt(applet);
		generic_bg = new PROJ_Canvas_GenericBG(applet);
		conversation_controller = new PROJ_Conversation(applet);
		episode_controller = new PROJ_EpisodeController(applet);
		proj_canvas_ebook = new PROJ_Canvas_eBook(applet);
		proj_canvas_bookconv = new PROJ_Canvas_BookConv(applet);
		proj_canvas_episode_detail = new PROJ_Canvas_Episode_Detail(applet,true);
		proj_canvas_ebook_detail = new PROJ_Canvas_Episode_Detail(applet,false);
		LoadGame();
		// Saves straight after loading so the save file exists, and global_save_data_loaded is in
		// place, from the first run.
		SaveGame(true, 19);
		m_GS60_SoundMgr.EnableSound(applet.sound_enabled);
		m_GS60_SoundMgr.EnableMusic(applet.sound_enabled);
		debug__move_to_current_item = false;
		applet.ReloadText_Global();
		GraphicalFontSetup();
		lastOverallAdTime = 0;
		if (GS60_Net.GetCurrentNetworkType()!= 0){
			ShowAdAtResumeOrStart();
			menu_mgr.CheckServerForUpdates();
		} else {
			timeAtLastBillboardAd = timeAtLastUpdate = timeAtLastAd = 0;
		}
		// Backdates the last query by just over 30 minutes (1800000 ms) so the first
		// microtransaction status check is already due.
		last_mt_status_query_time = ((int)SystemClock.uptimeMillis())-1800000-1;
		InitMicrotransactionsStatusQuery();

	}

	private void PROJ_destroyApp() {
		UnloadPermanentAssets();
		UnloadMenuAssets();
		graphical_font__menu.Release();
		graphical_font__library.Release();
		graphical_font__object.Release();
		graphical_font__title.Release();

		int i;
		for(i=0;i<3;i++)
			graphical_font__story[i].Release();

		applet.m_GS60_SoundMgr.Music_StopAndUnload();
		applet.m_GS60_SoundMgr.Unload(applet.sound_effect[1]);
		applet.m_GS60_SoundMgr.Unload(applet.sound_effect[2]);
		applet.m_GS60_SoundMgr.Unload(applet.sound_effect[3]);
		applet.m_GS60_SoundMgr.Unload(applet.sound_effect[4]);

		if (proj_canvas_objfind !=null) proj_canvas_objfind = null;
		if (proj_canvas_photohunt != null) proj_canvas_photohunt = null;
		if (generic_bg != null)	generic_bg = null;
		if (conversation_controller != null) conversation_controller = null;
		if (episode_controller !=null) episode_controller = null;
		if (proj_canvas_ebook != null) proj_canvas_ebook = null;
		if (proj_canvas_bookconv != null)	proj_canvas_bookconv = null;

		net_post_data = null;
		network_updates__check_file = null;
		network_updates__scene_dl_msg = null;
		network_updates__episode_dl_msg = null;
		// These loops assume epilist_names and storylist_names hold at least 100 entries and
		// upsell_volume_msg at least 9.
		for(i=0;i<100;i++)
			epilist_names[i]=null;
		for(i=0;i<100;i++)
			storylist_names[i]=null;

		get_more_games__url = null;
		for(i=0;i<9;i++)
			upsell_volume_msg[i]=null;
	}

	private boolean PROJ_terminationSave() {
		boolean retval=true;
		// Saves only if data was loaded, so defaults never overwrite an existing save. The flag is
		// cleared afterwards so a second call returns true without saving.
		if (global_save_data_loaded) {
			applet.UsageTracking_Increment(0,1101,1);
			retval = SaveGame(false,0);
			global_save_data_loaded = false; //so a second call doesn't trigger saving
		}
		return retval;
	}

	private void PROJ_suspendApp() {
	}

	private void PROJ_resumeApp() {
	}

	public void PROJ_CalculateCustomSettings(){
	}

}
