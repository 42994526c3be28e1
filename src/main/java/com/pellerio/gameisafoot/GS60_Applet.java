package com.pellerio.gameisafoot;

import android.os.SystemClock;

class GS60_Applet {
  /**
   * Sets the size of the three parallel usage tracking arrays below.
   */
  private static final int USAGE_TRACKING_TIMELINE_LENGTH = 500;

  // UI canvas objects:
  public GS60_Canvas cur_canvas, next_canvas;
  public PROJ_Canvas_GenericBG generic_bg;
  public PROJ_Canvas_Episode_Detail proj_canvas_episode_detail, proj_canvas_ebook_detail;
  public PROJ_Canvas_ObjFind proj_canvas_objfind;
  public PROJ_Canvas_PhotoHunt proj_canvas_photohunt;
  public PROJ_Canvas_eBook proj_canvas_ebook;
  public PROJ_Canvas_BookConv proj_canvas_bookconv;

  // Controller mgr objects:
  public PROJ_Conversation conversation_controller;
  public PROJ_EpisodeController episode_controller;
  public PROJ_Menu_Mgr menu_mgr;

  // Support objects:
  public GS60_AdMgr ad_mgr;
  public GS60_SoundMgr m_GS60_SoundMgr;
  public GS60_Net m_GS60_Net;

  // Menu state
  public int next_menu_after_microtransaction_fail;
  public int next_menu_after_microtransaction_success;
  public int next_menu_after_resume_with_burstly_ad;

  // Menu background image
  public GS60_Android_Image menu_bg;
  public GS60_Android_Image menu_frame;
  public GS60_Android_Image menu_locked;
  public GS60_Android_Image menu_title;
  public GS60_Android_Image menu_splash;
  public GS60_Android_Image menu_spinebtn_pressed;
  public GS60_Android_Image episode_button_1;
  public GS60_Android_Image episode_button_2;
  public GS60_Android_Image episode_button_3;
  public GS60_Android_Image episode_button_4;
  public GS60_Android_Image story_button;
  public GS60_Android_Image story_button2;
  public GS60_Android_Image story_button3;
  public GS60_Android_Image hud_sb_image;

  public GS60_MicrotransactionMgr m_GS60_MicrotransactionMgr;
  public int last_mt_status_query_time;

  // Misc Vars
  public boolean exit_requested;
  public boolean quit_from_game_play;
  public boolean checkForUpdates;
  public boolean consume_all_user_input__be_careful_with_this;
  public boolean corrupted_save_possibility__dont_save;
  public int AppBackgroundTime;

  // Number of built-in episodes
  public int num_builtin_episodes;

  public boolean get_volume_btn_focus;
  public int epilist_total_num;
  public int storylist_total_num;
  public int count__complete_episodes;
  public boolean purchasedAllEpisodes;
  public boolean allEbooksPurchased;
  /**
   * Per-episode arrays are sized for 100 episodes. Episode indices must stay in 0..99.
   */
  public boolean unlockedEpisodes[] = new boolean[100];
  public boolean purchasedEpisodes[] = new boolean[100];
  public boolean completedEpisodes[] = new boolean[100];
  public String Ad_Type_Per_Episode_Array[] = new String[100];
  public byte[] episode__total_time_min;
  public byte[] episode__total_hints;
  public byte[] episode__best_completion_time_min, episode__best_completion_time_sec;
  public byte[] episode__best_hints_usage;
  public String[] epilist_names;
  public String[] storylist_names;

  public boolean use_smaller_menu_font;

  // Episode detail values
  public int episode__hints_usage;
  public int episode__total_time_penalty;
  public int episode__total_num_of_hints;

  GS60_Applet() {
    int jj;

    // The story font array is declared with three null slots, so each font has to be created here
    // before use.
    for (jj=0; jj<3; jj++) { // setup jj loop
      graphical_font__story[jj] = new GS60_GraphicalFont();
    } // end of jj loop over fonts in graphical_font__story array

    episode__total_time_min = new byte[100];
    episode__total_hints    = new byte[100];
    episode__best_completion_time_min = new byte[100];
    episode__best_completion_time_sec = new byte[100];
    episode__best_hints_usage         = new byte[100];
    epilist_names = new String[100];
    storylist_names = new String[100];

    menu_button_bg = new GS60_Android_Image[4];
  
  mask_episode_seen = new boolean[100];
  mask_episode_complete = new boolean[100];
    // Volume arrays hold 9 entries, so volume indices must stay in 0..8.
    mask_volume_unlocked = new boolean[9];
    array_volume_id = new String[9];
    upsell_volume_msg = new String[9];

    // Room for 50 sound effects.
    sound_effect = new GS60_Sound[50];
    for( jj = 0; jj < 50; jj++ ) {
      sound_effect[jj] = new GS60_Sound();
    }
  } // end of constructor

  //--------------------------------------------------------------------------------------------------------------------
  // Touchscreen Control Stuff:
  // ------------------------------------------
  public boolean    touchscreen__held;
  public int        touchscreen__hotspot_registry__count,
                    touchscreen__cur_time          ,touchscreen__cur_x           ,touchscreen__cur_y,
                    touchscreen__prev_time         ,touchscreen__prev_x          ,touchscreen__prev_y,
                    touchscreen__press_time        ,touchscreen__press_x         ,touchscreen__press_y;
  /**
   * Kept apart from touchscreen__press_x/y, which other code may change. These hold the raw press
   * point.
   */
  private int       touchscreen__press_x__UNMODIFIABLE, touchscreen__press_y__UNMODIFIABLE; // unmodified press coordinates
  public int[]      touchscreen__hotspot_registry__x = new int[32],
                    touchscreen__hotspot_registry__y = new int[32],
                    touchscreen__hotspot_registry__w = new int[32],
                    touchscreen__hotspot_registry__h = new int[32],
                    touchscreen__hotspot_registry__keycode = new int[32],
                    touchscreen__hotspot_registry__flags = new int[32];
  public boolean    touchscreen__key_was_really_a_hotspot_click;
  public boolean    touchscreen_gesture__release_in_place;
  public int        touchscreen_gesture__significant_delta_x, touchscreen_gesture__significant_delta_y;
  /**
   * Only the count is reset. Old entries stay in the arrays but are ignored and later overwritten.
   */
  public void Touchscreen_HotspotRegistry_Clear() {
    touchscreen__hotspot_registry__count = 0;
  }

  /**
   * Has no bounds check. A 33rd hotspot added before Touchscreen_HotspotRegistry_Clear throws
   * ArrayIndexOutOfBoundsException, because every array holds 32 entries.
   */
  public void Touchscreen_HotspotRegistry_AddHotspot(int x, int y, int w, int h, int keyCode, int flags) {
    touchscreen__hotspot_registry__x[touchscreen__hotspot_registry__count] = x;
    touchscreen__hotspot_registry__y[touchscreen__hotspot_registry__count] = y;
    touchscreen__hotspot_registry__w[touchscreen__hotspot_registry__count] = w;
    touchscreen__hotspot_registry__h[touchscreen__hotspot_registry__count] = h;
    touchscreen__hotspot_registry__keycode[touchscreen__hotspot_registry__count] = keyCode;
    touchscreen__hotspot_registry__flags[touchscreen__hotspot_registry__count] = flags;
    touchscreen__hotspot_registry__count++;
  }

  // ------------------------------------------
  // Background thread:
  // ------------------------------------------
  Thread background_thread = null;
  boolean background_thread__terminate = false;
  int background_thread__background_load__menu_id = 0;
  private boolean clip_rect_valid = false;
  private int clip_rect_x;
  private int clip_rect_y;
  private int clip_rect_w;
  private int clip_rect_h;
  private int net_load_bar__x;
  private int net_load_bar__y;
  private int net_load_bar__w;
  private int net_load_bar__h;
  private int time__last_draw_menu_bg_overlay;  // Keeps track of the last time the menu overlay was drawn
  public GS60_Renderer_OpenGL gs60_renderer = new GS60_Renderer_OpenGL();

  /**
   * Starts one worker thread at most. A second call does nothing while the first thread exists.
   */
  void LaunchBackgroundThread() {
    if (background_thread==null) {
      background_thread = new Thread(new Runnable() {
        @Override public void run() {
          // Each job is wrapped in its own try block, so one failing job cannot end the loop. The
          // loop ends only when background_thread__terminate is set.
          try { while (background_thread__terminate == false) {
            // A nonzero menu id is a request for a splash screen background load. The id goes back
            // to 0 after the load, even if the load threw, so a failed load is not retried.
            if (background_thread__background_load__menu_id != 0) {
              try { applet.menu_mgr.PROJ_SplashScreenBackgroundLoad(background_thread__background_load__menu_id); } catch (Exception e) {}
              background_thread__background_load__menu_id = 0;
            }
            try { if (m_GS60_SoundMgr != null) m_GS60_SoundMgr.BackgroundTask__Process(); } catch (Exception e) {}
            // The 50 ms sleep sets how fast a load request is picked up, at worst about 50 ms
            // later.
            try { Thread.sleep(50); } catch (Exception e) {} // Loop no more than 20 times a second.
          } } catch (Exception e) {}
        }
      });

      // Priority 3 is below Thread.NORM_PRIORITY (5), so this thread gives way to the paint
      // thread.
      background_thread.setPriority(3);

      background_thread.start();
    }
  } // end of LaunchBackgroundThread()

  /**
   * Blocks until the worker finishes its current pass. The terminate flag is never cleared here,
   * so a later LaunchBackgroundThread would start a thread that exits at once.
   */
  void TerminateBackgroundThread() {
    if (background_thread != null) {
      background_thread__terminate = true;
      try { background_thread.join(); } catch (Exception e) {}
      background_thread = null;
    }
  } // end of TerminateBackgroundThread()

  public boolean debug__move_to_current_item;

  // Populated in ResetOneShotTimer:
  public int arrow_modulation_factor;   // from 0 to 400, bouncing back and forth

  int timer_thread__desired_wake_time;       // Time at which the timer should next trigger a paint
  private int timer_trigger_time;  // Time of the last paint trigger

  // Times of the last ads and update
  public int timeAtLastAd;
  public int timeAtLastBillboardAd;
  public int lastOverallAdTime;
  public int timeAtLastUpdate;
  public boolean rating_dialog_shown;

  static GS60_Applet static_applet = null;
  private GS60_Applet applet = null;

  public boolean destroy_app_called;
  public boolean background_flag;
  public boolean suspend_flag;
  public boolean need_to_display_save_fail_dialog;
  public boolean need_to_restart_timer;
  
  public boolean popupUp;

  // PNG checksum (CRC) table:
  private boolean png_checksum__crc_table_computed;
  private int[] png_checksum__crc_table = new int[256];

  public int last_raw_keycode;

  public boolean sound_enabled;
  public boolean vibrate_enabled;

  /**
   * Schedules the next paint so frames arrive about frame_period_msec apart, counted from the last
   * trigger rather than from now. Example: a 33 ms period with 20 ms already gone since the last
   * trigger gives a 13 ms delay.
   */
  public void ResetOneShotTimer(int frame_period_msec, boolean _full_redraw) {
    // Periods shorter than 1000/60 (16 ms in integer math) are raised to 16, so paints never run
    // faster than about 60 per second.
    if (frame_period_msec < (1000/60)) { frame_period_msec = (1000/60);}    // min frame period: 60hz
    // This runs after the 60 Hz clamp, so the 10 ms value is kept and the exit path gets its next
    // paint quickly.
    if (exit_requested) { frame_period_msec = 10; } // Quit immediately
    if (_full_redraw) full_redraw = true;

    int cur_time = (int)SystemClock.uptimeMillis();
    // The delay can come out negative when the caller is late. Example: a 16 ms period with 30 ms
    // since the last trigger gives -14.
    int how_long_to_delay = frame_period_msec - (cur_time - timer_trigger_time);

    // CancelTimer resets timer_trigger_time to now, so the delay must be worked out before this
    // call.
    CancelTimer();

    // A 5 ms floor keeps a late frame from asking for a wake time in the past and keeps other work
    // from being starved.
    if (how_long_to_delay < 5) how_long_to_delay = 5;

    timer_thread__desired_wake_time = cur_time + how_long_to_delay;

    // Populate arrow_modulation_factor
    // ---------------------------------------
    arrow_modulation_factor = (((int)SystemClock.uptimeMillis()) & 0x7fffffff) % 800;
    // Folds 400..799 back down to 400..1. Example: 650 becomes 150, so the value rises to 400 and
    // falls back once every 800 ms.
    if (arrow_modulation_factor >= 400) arrow_modulation_factor = 800 - arrow_modulation_factor;

  } // end of ResetOneShotTimer()

  // Cancels any request from the timer thread to cause a paint event.
  private void CancelTimer() {
    timer_thread__desired_wake_time = ((int)SystemClock.uptimeMillis()) + Integer.MAX_VALUE;  // This wake time has to be some arbitrarily large
                                                                                              // value that's unlikely to ever be hit.
    timer_trigger_time = ((int)SystemClock.uptimeMillis());

    return;
  }

  /**
   * Runs one paint: sound first, then the canvas. The canvas can be swapped both before and after
   * the paint, so a switch asked for during the paint takes effect right away.
   */
  void UserCallback_TriggerPaint() {
    // After destroy nothing more is drawn or played.
    if (destroy_app_called) return;
    // Marks when this paint started. ResetOneShotTimer measures the next frame's delay from this
    // time.
    timer_trigger_time = ((int)SystemClock.uptimeMillis());

  // Sound
  applet.m_GS60_SoundMgr.Sound_Process();

  //
  // Issue the paint event to the canvas:
  // ----------------------------------------------
    ConsiderSwappingTheCanvas(true);
    propagatePaint(cur_canvas);
    // Counts down one step per paint and stops at zero. While it is above zero, key presses are
    // meant to be dropped instead of queued.
    if (consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations != 0) { consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations --; }
    ConsiderSwappingTheCanvas(true);

    return;
  } // end of UserCallback_TriggerPaint

  public int consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations;

  //--------------------------------------------------------------------------------------------------------------------
  // timeline
  // ---------
  public int usage_tracking_timeline__file_io__head;
  public int usage_tracking_timeline__file_io__tail;
  public boolean usage_tracking_timeline__networking_in_progress;
  public int usage_tracking__active_count;
  public int usage_tracking_timeline__networking_delay;
  private boolean usage_tracking_timeline__presently_flushing_file;
  public int[] usage_tracking__timestamp = new int[USAGE_TRACKING_TIMELINE_LENGTH];
  public int[] usage_tracking__item = new int[USAGE_TRACKING_TIMELINE_LENGTH];
  public int[] usage_tracking__count = new int[USAGE_TRACKING_TIMELINE_LENGTH];

  //--------------------------------------------------------------------------------------------------------------------
  // Little boxes drawn behind the menu text. Max is 5
  public int dynamic_little_boxes__cur_index; // how many are currently in use
  /**
   * The five-slot arrays cap dynamic_little_boxes__cur_index at 5.
   */
  int[] dynamic_little_boxes__title_x = new int[5]; // Render location of title text
  int[] dynamic_little_boxes__title_y = new int[5]; // Render location of title text
  int[] dynamic_little_boxes__title_w = new int[5]; // Render location of title text
  int[] dynamic_little_boxes__title_h = new int[5]; // Render location of title text
  int[] dynamic_little_boxes__button_x = new int[5]; // Render location of button on left
  int[] dynamic_little_boxes__button_y = new int[5]; // Render location of button on left
  int[] dynamic_little_boxes__button_w = new int[5]; // Render location of button on left
  int[] dynamic_little_boxes__button_h = new int[5]; // Render location of button on left

  //--------------------------------------------------------------------------------------------------------------------
  // graphical font stuff
  // ---------------------
  public GS60_GraphicalFont graphical_font__menu = new GS60_GraphicalFont();
  public GS60_GraphicalFont graphical_font__library = new GS60_GraphicalFont();
  public GS60_GraphicalFont graphical_font__object = new GS60_GraphicalFont();
  public GS60_GraphicalFont graphical_font__title = new GS60_GraphicalFont();
  public GS60_GraphicalFont[] graphical_font__story = new GS60_GraphicalFont[3];
  GS60_GraphicalFont cur_font;
  int cur_color;

  GS60_Android_Image[] menu_button_bg;

  public int menu_bg_screen_xoff;
  public int menu_bg_screen_yoff;

  //--------------------------------------------------------------------------------------------------------------------------
  // Episode and volume state
  public boolean[] mask_episode_seen;
  public boolean[] mask_episode_complete;
  public boolean[] mask_volume_unlocked;
  public String[] array_volume_id;
  public String[] upsell_volume_msg;

  public GS60_Sound sound_effect[];

  //--------------------------------------------------------------------------------------------------------------------------
  // Networking stuff:
  // ------------------
  private int NetworkingSWID_word0;
  private int NetworkingSWID_word1;
  public int get_more_games__last_version_seen;
  public int get_more_games__cur_available_version;
  public String get_more_games__url;
  public int network_updates__next_check_time;
  public int network_updates__next_check_time__specified_by_script;
  public int network_updates__cur_mktg_version_downloaded; // marketing
  public int network_updates__cur_epilist_version_downloaded; // epilist
  public int network_updates__cur_storylist_version_downloaded; // storylist
  public boolean network_updates__auto_check; // whether updates are checked automatically
  public byte[] network_updates__check_file;
  public int network_updates__check_file_len;
  public int network_updates__userid;
  public String network_updates__episode_dl_msg;
  public String network_updates__scene_dl_msg;
  public String net_post_data;

  //--------------------------------------------------------------------------------------------------------------------------
  // Notifications:
  // ---------------
  public boolean notificationsOff;
  public String notification_1_day_during_text;
  public String notification_1_day_between_text;
  public String notification_3_day_text;
  public String notification_7_day_text;
  public String notification_14_day_text;
  public String notification_30_day_text;

  //--------------------------------------------------------------------------------------------------------------------------
  // Wrapped text drawing:
  // ----------------------
  public boolean drawwrappedtext_avoidance_box_active;
  public int drawwrappedtext_avoidance_box_x, drawwrappedtext_avoidance_box_y, drawwrappedtext_avoidance_box_w, drawwrappedtext_avoidance_box_y2;
  public int drawwrappedtext_font_height;
  public int drawwrappedtext_end_of_text_x, drawwrappedtext_end_of_text_y, drawwrappedtext_last_char_width, drawwrappedtext_line_count;
  public int drawwrappedtext_what_character_first_draws_at_or_below_this_height__output__char, drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h;
  public boolean drawwrappedtext_dont_draw_straddler_at_bottom;
  public int drawwrappedtext_bad_wrap_count;

  //--------------------------------------------------------------------------------------------------------------------------
  // Resource and save data:
  // ------------------------
  public byte[] huffman_table;
  public GS60_BitStreamReader huffman_bitstream = new GS60_BitStreamReader();
  public boolean gs60_save_data_loaded;
  public boolean global_save_data_loaded;
  public GS60_ExternalText external_text_mgr = new GS60_ExternalText();
  public boolean termination_save_performed;
  public int gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead;

  public int dph_screen_w__use_macro_instead;
  public int dph_screen_h__use_macro_instead;
  public boolean dph_dont_allow_number_key_navigation_in_menu;
  public boolean dph_draw_softbuttons;
  public int dph_softbutton_bar_height;

  int gs60_activity_indicator__like_iphones__landscape_x;
  int gs60_activity_indicator__like_iphones__landscape_y;
  int gs60_activity_indicator__like_iphones__portrait_x;
  int gs60_activity_indicator__like_iphones__portrait_y;
  boolean gs60_activity_indicator__like_iphones__enable;

  /**
   * Gives the smallest power of two that is at least value. Example: 100 gives 128 and 64 gives
   * 64. Any value of 1 or less gives 1. Values above 2^30 make the shift overflow and the loop
   * never ends.
   */
  public int HELPER_RoundUpToPow2(int value) { int retval = 1; while (value > retval) retval <<=1; return retval; }

  // External parameter tags and values
  private int external_param__num_tag_values;
  private String[] external_param__tags;
  private String[] external_param__values_string;
  private String[] external_param__values_filename;

  public int load_game__version_number;

  /**
   * 129 entries fit a quarter wave with both end points included, with 128 steps in all.
   */
  public short sin_table[] = new short[129];

  public int[] multi_touch__held_id = new int[10];
  public int[] multi_touch__press_x = new int[10];
  public int[] multi_touch__press_y = new int[10];
  public int[] multi_touch__press_time = new int[10];
  public int[] multi_touch__prev_x = new int[10];
  public int[] multi_touch__prev_y = new int[10];
  public int[] multi_touch__prev_time = new int[10];
  public int[] multi_touch__cur_x = new int[10];
  public int[] multi_touch__cur_y = new int[10];
  public int[] multi_touch__cur_time = new int[10];
  private boolean multi_touch__single_touch_finger_in_contact;

  //-------------------------------------------------------------------------
  // page group stuff for externalized strings:
  // -------------------------------------------
  private String[] positional_data__filenames = new String[1];
  private int[] positional_data__num_rows = new int[1];
  private int[][] positional_data__files;

  public int[][] positional_data;

  public boolean full_redraw;
  public boolean draw_graphical_game_title; // Draw the graphical game title

  //--------------------------------------------------------------------------------------------------------------------------
  // Extended backlight control
  // -------------------------------------------
  public int extended_backlight__last_event_time; // The system time of the most recent backlight event
  public boolean extended_backlight__backlight_turned_off_already;
}
