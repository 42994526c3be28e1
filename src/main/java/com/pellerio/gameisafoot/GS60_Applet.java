/*
 * Central engine object for the game: it owns the canvases, controllers and managers, and routes
 * timing, painting, key and touch input, saving and networking through them. startApp builds
 * everything in a fixed order: usage-tracking state, ads, settings, text, background thread,
 * sound, renderer, menu manager, positional layout data, then PROJ_startApp, which creates the
 * canvases and loads the save; destroyApp tears it down again. Each paint swaps in any pending
 * canvas, processes microtransactions and usage uploads, clears the touch hotspot registry and
 * lets the current canvas paint, and that paint registers the hotspots which later presses are
 * matched against. LoadGame and SaveGame read and write one big-endian stream field by field in
 * the same order, through the LoadSave_ helpers, which treat a null stream as all zeros. Usage
 * events are buffered in memory, flushed to numbered files and uploaded oldest first, with head
 * and tail counters kept in a small state file.
 */
package com.pellerio.gameisafoot;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Most members are public and are used directly by canvases and managers. Many methods go through
 * the private applet self-reference, which only startApp sets, so they need startApp to have run
 * first.
 */
class GS60_Applet {
  /**
   * Capacity of the three in-memory usage-tracking arrays. UsageTracking_Increment drops entries
   * once this many are buffered, and it flushes to a file at 450 so that limit is normally not
   * reached.
   */
  private static final int USAGE_TRACKING_TIMELINE_LENGTH = 500;

  // UI canvas objects:
  public GS60_Canvas cur_canvas, next_canvas;
  /**
   * Shared background canvas, created in PROJ_startApp and dropped in PROJ_destroyApp.
   */
  public PROJ_Canvas_GenericBG generic_bg;
  /**
   * Both detail canvases are the same class. PROJ_startApp builds the episode one with true and
   * the ebook one with false, and the GL reload loads different images into each.
   */
  public PROJ_Canvas_Episode_Detail proj_canvas_episode_detail, proj_canvas_ebook_detail;
  public PROJ_Canvas_ObjFind proj_canvas_objfind;
  public PROJ_Canvas_PhotoHunt proj_canvas_photohunt;
  public PROJ_Canvas_eBook proj_canvas_ebook;
  public PROJ_Canvas_BookConv proj_canvas_bookconv;

  // Controller mgr objects:
  public PROJ_Conversation conversation_controller;
  /**
   * Created in PROJ_startApp before LoadGame, because LoadGame and SaveGame hand the stream to it
   * in the middle of the save layout.
   */
  public PROJ_EpisodeController episode_controller;
  /**
   * Created in startApp before startApp_Helper__DelayedAssetInitialization, which loads the
   * soft-button image into it. destroyApp sets it to null after the termination save.
   */
  public PROJ_Menu_Mgr menu_mgr;

  // Support objects:
  public GS60_AdMgr ad_mgr;
  /**
   * The background thread polls this manager, and startApp creates it only after that thread
   * starts, so the thread checks for null first.
   */
  public GS60_SoundMgr m_GS60_SoundMgr;
  /**
   * startApp sets this to null. destroyApp releases it only when non-null, and
   * PROJ_DrawNetworkLoadingBar draws progress only while it is set.
   */
  public GS60_Net m_GS60_Net;

  // Menu state
  public int next_menu_after_microtransaction_fail;
  /**
   * Menu ids kept for the microtransaction flow; nothing in this class reads them.
   */
  public int next_menu_after_microtransaction_success;
  /**
   * ShowAdAtResumeOrStart stores the current menu id here just before it shows a regular
   * interstitial.
   */
  public int next_menu_after_resume_with_burstly_ad;

  // Menu background image
  public GS60_Android_Image menu_bg;
  /**
   * Menu images load lazily on first draw. PROJ_ReloadImagesDueToLossOfOpenGLContext reloads each
   * one only if it was loaded.
   */
  public GS60_Android_Image menu_frame;
  public GS60_Android_Image menu_locked;
  public GS60_Android_Image menu_title;
/**
 * UnloadPermanentAssets releases this one. The GL reload reloads it from /s_title.png if it is
 * still loaded.
 */
public GS60_Android_Image               menu_splash; // unload after splash
  public GS60_Android_Image menu_spinebtn_pressed;
  /**
   * Four episode spine-button images. The GL reload maps them to menu_spinebtn_1..4.png.
   */
  public GS60_Android_Image episode_button_1;
  public GS60_Android_Image episode_button_2;
  public GS60_Android_Image episode_button_3;
  public GS60_Android_Image episode_button_4;
  /**
   * Story spine buttons. The GL reload maps them to menu_spinebtn_5..7.png.
   */
  public GS60_Android_Image story_button;
  public GS60_Android_Image story_button2;
  public GS60_Android_Image story_button3;
  public GS60_Android_Image hud_sb_image;

  /**
   * propagatePaint calls process() on this manager at every paint, and startApp creates it last.
   */
  public GS60_MicrotransactionMgr m_GS60_MicrotransactionMgr;
  /**
   * Uptime in ms of the last status query. PROJ_startApp sets it just over 30 minutes in the past,
   * so the first InitMicrotransactionsStatusQuery call passes its throttle.
   */
  public int last_mt_status_query_time;

  // Misc Vars
  public boolean exit_requested;
  /**
   * Persisted flag; LoadGame and SaveGame carry it through the save file unchanged.
   */
  public boolean quit_from_game_play;
	/**
	 * PROJ_startApp clears it; this class never reads it.
	 */
	public boolean checkForUpdates; // whether to go look for updates
	/**
	 * While true, key presses, single-touch events, multi-touch events and pinch events are all
	 * dropped. Key releases still reach the canvas through propagateKeyReleased.
	 */
	public boolean consume_all_user_input__be_careful_with_this;
  /**
   * While true, SaveGame returns true without touching the file. processUpdate sets it for the
   * duration of parsing a server response.
   */
  public boolean corrupted_save_possibility__dont_save;
  /**
   * Wall-clock seconds taken when the app goes to the background. On return,
   * PROJ_appMovedToForeground compares it with a 2-minute threshold before showing an ad.
   */
  public int AppBackgroundTime;

  // Number of built-in episodes
  public int num_builtin_episodes;

  /**
   * True while a press that began inside the menu-117 volume button stays inside it. The overlay
   * then draws menu_button_bg[3] instead of [2].
   */
  public boolean get_volume_btn_focus;
  /**
   * Number of episode names in use. InitMicrotransactionsStatusQuery walks 1..this value, and
   * Construct_Default_EpisodeList sets it to 13.
   */
  public int epilist_total_num;
  public int storylist_total_num;
  /**
   * Persisted count, written right after the five per-episode byte arrays.
   */
  public int count__complete_episodes;
  /**
   * Either purchase flag turns off in-game ads and the no-internet prompt.
   */
  public boolean purchasedAllEpisodes;
  public boolean allEbooksPurchased;
  /**
   * These three arrays are sized for 100 episodes, the same count that LoadGame and SaveGame loop
   * over. LoadGame forces entries 0 and 1 of unlockedEpisodes to true.
   */
  public boolean unlockedEpisodes[] = new boolean[100];
  public boolean purchasedEpisodes[] = new boolean[100];
  public boolean completedEpisodes[] = new boolean[100];
  /**
   * One character per scene: '0' means no ad, '1' and '2' pick the two interstitial zones in
   * shouldShowAdInGame. LoadGame fills any missing entry with a default pattern, and processUpdate
   * replaces entries from EPI_<n>_ADS keys.
   */
  public String Ad_Type_Per_Episode_Array[] = new String[100];
  /**
   * The five byte arrays are allocated with 100 entries in the constructor and are read and
   * written whole with a count of 100. Values are signed bytes, so the 127 set by
   * Construct_Default_EpisodeList is the largest a slot can hold.
   */
  public byte[] episode__total_time_min;
  public byte[] episode__total_hints;
  public byte[] episode__best_completion_time_min, episode__best_completion_time_sec;
  public byte[] episode__best_hints_usage;
  /**
   * Slots stay null until a name is loaded or built. SaveGame writes a null slot as length 0.
   */
  public String[] epilist_names;
  public String[] storylist_names;

  /**
   * When true, the volume-button label on menu 117 uses the library font instead of the menu font.
   */
  public boolean use_smaller_menu_font;

  // Episode detail values
  public int episode__hints_usage;
  /**
   * Episode detail values held here for other classes; this class does not use them.
   */
  public int episode__total_time_penalty;
  public int episode__total_num_of_hints;

  /**
   * Java runs the field initializers before this body, so graphical_font__story and the other
   * arrays declared further down already exist here. The sizes set here (100 episodes, 9 volumes,
   * 4 button images, 50 sounds) are the counts that LoadGame, SaveGame and PROJ_destroyApp index
   * with.
   */
  GS60_Applet() {
    int jj;

    // All three story-font slots must be objects, because PROJ_startApp, GraphicalFontSetup and
    // the GL reload call methods on each of them without checking for null.
    for (jj=0; jj<3; jj++) { // setup jj loop
      graphical_font__story[jj] = new GS60_GraphicalFont();
    } // end of jj loop over fonts in graphical_font__story array

    // Per-episode stats, 100 bytes each. They are persisted with LoadSave_ReadArray8 and
    // LoadSave_WriteArray8 using a fixed count of 100.
    episode__total_time_min = new byte[100];
    episode__total_hints    = new byte[100];
    episode__best_completion_time_min = new byte[100];
    episode__best_completion_time_sec = new byte[100];
    episode__best_hints_usage         = new byte[100];
    epilist_names = new String[100];
    storylist_names = new String[100];

    // Slots 0..3 hold menu_button_1..4.png. The volume button picks slot 2 or 3 from its focus
    // state.
    menu_button_bg = new GS60_Android_Image[4];
  
  // Seen and complete masks are saved as 100 pairs of booleans, interleaved per episode.
  mask_episode_seen = new boolean[100];
  mask_episode_complete = new boolean[100];
    // Nine volume slots, which LoadGame and SaveGame walk with i <= 8.
    mask_volume_unlocked = new boolean[9];
    array_volume_id = new String[9];
    upsell_volume_msg = new String[9];

    // Room for 50 sound effects.
    sound_effect = new GS60_Sound[50];
    // Every slot gets an object here, so PROJ_destroyApp can unload slots 1..4 without null
    // checks.
    for( jj = 0; jj < 50; jj++ ) {
      sound_effect[jj] = new GS60_Sound();
    }
  } // end of constructor

  //--------------------------------------------------------------------------------------------------------------------
  // Touchscreen Control Stuff:
  // ------------------------------------------
  public boolean    touchscreen__held;
  /**
   * press_* is fixed when the finger lands. prev_* and cur_* roll forward on each drag or release,
   * and all times are SystemClock uptime in ms.
   */
  public int        touchscreen__hotspot_registry__count,
                    touchscreen__cur_time          ,touchscreen__cur_x           ,touchscreen__cur_y,
                    touchscreen__prev_time         ,touchscreen__prev_x          ,touchscreen__prev_y,
                    touchscreen__press_time        ,touchscreen__press_x         ,touchscreen__press_y;
  /**
   * Private copies of the press point. propagateTouchEvent hit-tests against them and the drag
   * threshold measures from them, so later writes to the public press fields change neither.
   */
  private int       touchscreen__press_x__UNMODIFIABLE, touchscreen__press_y__UNMODIFIABLE; // unmodified press coordinates
  /**
   * Up to 32 hotspots, held in parallel arrays up to touchscreen__hotspot_registry__count. The
   * registry is rebuilt on every paint.
   */
  public int[]      touchscreen__hotspot_registry__x = new int[32],
                    touchscreen__hotspot_registry__y = new int[32],
                    touchscreen__hotspot_registry__w = new int[32],
                    touchscreen__hotspot_registry__h = new int[32],
                    touchscreen__hotspot_registry__keycode = new int[32],
                    touchscreen__hotspot_registry__flags = new int[32];
  /**
   * True only while a hotspot hit is being turned into a key press and release, so key handlers
   * can tell a tap from a real key.
   */
  public boolean    touchscreen__key_was_really_a_hotspot_click;
  /**
   * Set on press and cleared for good once the finger moves past the drag threshold, which is
   * (screen width + height) / 20 from the press point.
   */
  public boolean    touchscreen_gesture__release_in_place;
  /**
   * Set on release to -1, 0 or +1 per axis, giving the swipe direction. Both stay 0 when the
   * movement was below the threshold.
   */
  public int        touchscreen_gesture__significant_delta_x, touchscreen_gesture__significant_delta_y;
  /**
   * propagatePaint calls this just before each canvas paint, so the registry only ever holds
   * hotspots from the latest frame.
   */
  public void Touchscreen_HotspotRegistry_Clear() {
    touchscreen__hotspot_registry__count = 0;
  }

  /**
   * Flags layout, as propagateTouchEvent reads it: the top byte is the priority (0..8 are
   * scanned); 0x20 ends the scan of that priority; 0x10 turns an in-place release into a key press
   * plus release of keyCode; 0x08 swallows events while the touch is still in place; 0x01, 0x04
   * and 0x02 swallow press, drag and release. Example: flags 24 (0x18) is priority 0 with click
   * and in-place swallow. At most 32 hotspots fit between clears.
   */
  public void Touchscreen_HotspotRegistry_AddHotspot(int x, int y, int w, int h, int keyCode, int flags) {
    touchscreen__hotspot_registry__x[touchscreen__hotspot_registry__count] = x;
    touchscreen__hotspot_registry__y[touchscreen__hotspot_registry__count] = y;
    touchscreen__hotspot_registry__w[touchscreen__hotspot_registry__count] = w;
    touchscreen__hotspot_registry__h[touchscreen__hotspot_registry__count] = h;
    touchscreen__hotspot_registry__keycode[touchscreen__hotspot_registry__count] = keyCode;
    touchscreen__hotspot_registry__flags[touchscreen__hotspot_registry__count] = flags;
    // The count is not checked against 32, so a 33rd registration in one frame throws
    // ArrayIndexOutOfBoundsException.
    touchscreen__hotspot_registry__count++;
  }

  // ------------------------------------------
  // Background thread:
  // ------------------------------------------
  Thread background_thread = null;
  /**
   * Volatile so the worker loop sees the request made from TerminateBackgroundThread on another
   * thread. Nothing sets it back to false.
   */
  volatile boolean background_thread__terminate = false;
  /**
   * A nonzero menu id asks the worker to run PROJ_SplashScreenBackgroundLoad for that menu. The
   * worker resets it to 0 afterwards.
   */
  int background_thread__background_load__menu_id = 0;
  /**
   * Set by SetClip and cleared by NoClip. Only DrawSubstring reads the clip rectangle, and it uses
   * just its top and bottom edges.
   */
  private boolean clip_rect_valid = false;
  private int clip_rect_x;
  private int clip_rect_y;
  private int clip_rect_w;
  private int clip_rect_h;
  /**
   * Screen rectangle that PROJ_DrawNetworkLoadingBar fills with the background and then the
   * progress bar.
   */
  private int net_load_bar__x;
  private int net_load_bar__y;
  private int net_load_bar__w;
  private int net_load_bar__h;
  /**
   * PROJ_DrawMenuBackgroundOverlay clamps the gap since the last draw to at most 400 ms, so a long
   * pause adds a bounded amount to usage tracking.
   */
  private int time__last_draw_menu_bg_overlay;  // Keeps track of the last time the menu overlay was drawn
	//our renderer
	public GS60_Renderer_OpenGL          gs60_renderer = new GS60_Renderer_OpenGL();

  /**
   * Starts the single worker thread, or does nothing when one already exists. The worker polls
   * about 20 times a second. Each task sits in its own try block, so a failing splash load or
   * sound task does not stop the loop.
   */
  void LaunchBackgroundThread() {
    if (background_thread==null) {
      background_thread = new Thread(new Runnable() {
        @Override public void run() {
          // The loop runs until the terminate flag is set. The outer catch ends the thread only if
          // an exception escapes the inner blocks.
          try { while (background_thread__terminate == false) {
            if (background_thread__background_load__menu_id != 0) {
              // Reached through the applet field, which startApp sets before it calls
              // LaunchBackgroundThread.
              try { applet.menu_mgr.PROJ_SplashScreenBackgroundLoad(background_thread__background_load__menu_id); } catch (Exception e) {}
              // The request is cleared even when the load threw, so a failed load is not retried.
              background_thread__background_load__menu_id = 0;
            }
            // Sound work is done off the UI thread. The manager does not exist yet during the
            // first iterations, hence the null check.
            try { if (m_GS60_SoundMgr != null) m_GS60_SoundMgr.BackgroundTask__Process(); } catch (Exception e) {}
            // The 50 ms sleep limits the loop to 20 passes a second. It also bounds how long
            // TerminateBackgroundThread can wait in join.
            try { Thread.sleep(50); } catch (Exception e) {} // Loop no more than 20 times a second.
          } } catch (Exception e) {}
        }
      });

      // Priority 3 is below Thread.NORM_PRIORITY (5), so the UI and render threads are favoured.
      background_thread.setPriority(3);

      background_thread.start();
    }
  } // end of LaunchBackgroundThread()

  /**
   * Asks the worker to stop and waits for it. join blocks for the rest of the current pass: up to
   * the 50 ms sleep plus any splash load in progress.
   */
  void TerminateBackgroundThread() {
    if (background_thread != null) {
      background_thread__terminate = true;
      try { background_thread.join(); } catch (Exception e) {}
      // Clearing the reference lets a later LaunchBackgroundThread create a new thread object.
      background_thread = null;
    }
  } // end of TerminateBackgroundThread()

  /**
   * PROJ_startApp clears this flag; this class does not read it.
   */
  public boolean debug__move_to_current_item;

  // Populated in ResetOneShotTimer:
  public int arrow_modulation_factor;   // from 0 to 400, bouncing back and forth

  /**
   * Uptime in ms at which the timer should next trigger a paint. ResetOneShotTimer sets it and
   * CancelTimer pushes it out of reach.
   */
  int timer_thread__desired_wake_time;       // Time at which the timer should next trigger a paint
  /**
   * Start of the last paint, or the moment of the last cancel. ResetOneShotTimer subtracts the
   * time passed since then from the frame period.
   */
  private int timer_trigger_time;  // Time of the last paint trigger

  // Times of the last ads and update
	public int timeAtLastAd; //time at last advert
	public int timeAtLastBillboardAd; //time at last billboard advert
  /**
   * Wall-clock seconds of the last ad shown by ShowAdAtResumeOrStart; PROJ_startApp resets it to
   * 0.
   */
  public int lastOverallAdTime;
	/**
	 * Wall-clock seconds of the last successful update response. PROJ_startApp zeroes it when
	 * offline, which makes the next foreground check think a day has passed.
	 */
	public int timeAtLastUpdate; //time at last update
  /**
   * Persisted after the unlock flags in the save file.
   */
  public boolean rating_dialog_shown;

  /**
   * Static handle to the running instance, set in startApp.
   */
  static GS60_Applet static_applet = null;
  /**
   * Self-reference used by most methods, including those called from the worker thread. Only
   * startApp assigns it.
   */
  private GS60_Applet applet = null;

  /**
   * Set first thing in destroyApp, so a paint callback that arrives during teardown returns
   * without touching released managers.
   */
  public boolean destroy_app_called;
  /**
   * Makes myAppMovedToBackground and myAppMovedToForeground run once per transition, even if the
   * platform reports a transition twice.
   */
  public boolean background_flag;
  /**
   * Besides guarding suspend and resume, it makes both touch dispatchers drop every event while
   * suspended.
   */
  public boolean suspend_flag;
  /**
   * Copied from each SaveGame result: true after any save that failed.
   */
  public boolean need_to_display_save_fail_dialog;
	public boolean need_to_restart_timer;
  
	/**
	 * checkForInternet sets it when it raises its alert, so the alert is not stacked again.
	 * PROJ_startApp clears it at launch.
	 */
	public boolean popupUp; //whether an advert is obscuring the applet

  // PNG checksum (CRC) table:
  private boolean png_checksum__crc_table_computed;
  /**
   * CRC-32 lookup table, built on first use by png_checksum__compute_crc.
   */
  private int[] png_checksum__crc_table = new int[256];

  /**
   * propagateTouchEvent sets this to the hotspot's keycode before it synthesizes the key press.
   */
  public int last_raw_keycode;

  /**
   * Loaded from the inverted sound flag in the save, and used to enable both sound and music in
   * PROJ_startApp.
   */
  public boolean sound_enabled;
  public boolean vibrate_enabled;

  /**
   * Schedules the next paint one frame period after the last trigger, not after now. Example: a 33
   * ms period with the last paint 20 ms ago gives a 13 ms delay; if the last paint was 40 ms ago
   * the result, -7, is raised to 5 ms. The period is at least 16 ms, which is 1000/60 in integer
   * math.
   */
  public void ResetOneShotTimer(int frame_period_msec, boolean _full_redraw) {
    if (frame_period_msec < (1000/60)) { frame_period_msec = (1000/60);}    // min frame period: 60hz
    // During exit the period is forced to 10 ms. This also overrides the 16 ms floor, so shutdown
    // paints come quickly.
    if (exit_requested) { frame_period_msec = 10; } // Quit immediately
    // Only ever sets full_redraw. Clearing it is left to whoever consumes it.
    if (_full_redraw) full_redraw = true;

    int cur_time = (int)SystemClock.uptimeMillis();
    // Worked here, before CancelTimer runs, because CancelTimer resets timer_trigger_time to now
    // and would wipe out the elapsed time.
    int how_long_to_delay = frame_period_msec - (cur_time - timer_trigger_time);

    CancelTimer();

    // The 5 ms floor keeps the timer from firing immediately when a frame has run over its period.
    if (how_long_to_delay < 5) how_long_to_delay = 5;

    timer_thread__desired_wake_time = cur_time + how_long_to_delay;

    // Populate arrow_modulation_factor
    // ---------------------------------------
    arrow_modulation_factor = (((int)SystemClock.uptimeMillis()) & 0x7fffffff) % 800;
    // Folding the 0..799 phase at 400 gives a triangle wave that rises 0→400 and falls back over
    // 800 ms. Example: phase 650 becomes 150. The 0x7fffffff mask keeps the int cast of uptime
    // nonnegative before the modulo.
    if (arrow_modulation_factor >= 400) arrow_modulation_factor = 800 - arrow_modulation_factor;

  } // end of ResetOneShotTimer()

  // Cancels any request from the timer thread to cause a paint event.
  private void CancelTimer() {
    // The int sum can wrap negative. It reads as far in the future only to code that compares by
    // subtracting the current time, where the difference comes out as Integer.MAX_VALUE.
    timer_thread__desired_wake_time = ((int)SystemClock.uptimeMillis()) + Integer.MAX_VALUE;  // This wake time has to be some arbitrarily large
                                                                                              // value that's unlikely to ever be hit.
    timer_trigger_time = ((int)SystemClock.uptimeMillis());

    return;
  }

  /**
   * One frame: stamp the trigger time, process sound, swap in any pending canvas, paint, count
   * down the key-block counter, then swap again. The first swap lets a newly activated canvas draw
   * this frame. The second handles a canvas that was activated during the paint and schedules a
   * repaint for it.
   */
  void UserCallback_TriggerPaint() {
    // Skips everything once destroyApp has begun, because the sound manager and canvas may already
    // be released.
    if (destroy_app_called) return;
    // Taken before painting, so ResetOneShotTimer measures the next delay from the start of this
    // frame.
    timer_trigger_time = ((int)SystemClock.uptimeMillis());

  // Sound
  applet.m_GS60_SoundMgr.Sound_Process();

  //
  // Issue the paint event to the canvas:
  // ----------------------------------------------
    ConsiderSwappingTheCanvas(true);
    propagatePaint(cur_canvas);
    // Counts down one frame at a time. A canvas swap sets it to 2 and a resume to 4, so that many
    // paints must pass before key presses and touches are accepted again.
    if (consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations != 0) { consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations --; }
    ConsiderSwappingTheCanvas(true);

    return;
  } // end of UserCallback_TriggerPaint

  /**
   * While nonzero, propagateKeyPressed and propagateTouchEvent drop input, so taps made during
   * loading are not queued up and replayed afterwards.
   */
  public int consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations;

  //--------------------------------------------------------------------------------------------------------------------
  // timeline
  // ---------
  public int usage_tracking_timeline__file_io__head;
  /**
   * head is the number of the last buffer file written and tail the number of the last one
   * uploaded. Files tail+1..head are waiting to be sent, and head == tail means nothing is
   * pending.
   */
  public int usage_tracking_timeline__file_io__tail;
  /**
   * True from the moment an upload is handed off until
   * UsageTracking_Timeline__NetTransmissionComplete, so only one block is in flight at a time.
   */
  public boolean usage_tracking_timeline__networking_in_progress;
  /**
   * Number of valid entries in the three parallel usage arrays. processUpdate resets it to 0 as
   * well.
   */
  public int usage_tracking__active_count;
  /**
   * Uptime in ms before which no upload starts. It is pushed 10 s ahead on launch and on returning
   * to the foreground, and 30 s ahead after a failed send.
   */
  public int usage_tracking_timeline__networking_delay;
  /**
   * Set while UsageTracking_Increment runs a flush, so a nested increment during that flush does
   * not start a second one.
   */
  private boolean usage_tracking_timeline__presently_flushing_file;
  /**
   * Timestamps are wall-clock seconds. Entry j of the three arrays forms one (time, item id,
   * amount) record.
   */
  public int[] usage_tracking__timestamp = new int[USAGE_TRACKING_TIMELINE_LENGTH];
  public int[] usage_tracking__item = new int[USAGE_TRACKING_TIMELINE_LENGTH];
  public int[] usage_tracking__count = new int[USAGE_TRACKING_TIMELINE_LENGTH];

  //--------------------------------------------------------------------------------------------------------------------
  // Little boxes drawn behind the menu text. Max is 5
  public int dynamic_little_boxes__cur_index; // how many are currently in use
  /**
   * Five layouts, 0..4, indexed by dynamic_little_boxes__cur_index. Boxes 1 and 3 put their title
   * at y = -999, which keeps it off screen.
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
  /**
   * These four fonts are set up in GraphicalFontSetup and released in PROJ_destroyApp.
   */
  public GS60_GraphicalFont graphical_font__library = new GS60_GraphicalFont();
  public GS60_GraphicalFont graphical_font__object = new GS60_GraphicalFont();
  public GS60_GraphicalFont graphical_font__title = new GS60_GraphicalFont();
	/**
	 * Slots 1 and 2 load their own font files and tints in GraphicalFontSetup; slot 0 loads
	 * story_font_0.fnt.
	 */
	public GS60_GraphicalFont[] graphical_font__story = new GS60_GraphicalFont[3];
  /**
   * The measuring and drawing helpers (GetFontHeight, GetSubstringWidth, DrawSubstring) all work
   * on this font, so it must be set before any text call.
   */
  GS60_GraphicalFont cur_font;
  /**
   * Written only by SetColor.
   */
  int cur_color;

  GS60_Android_Image[] menu_button_bg;

  /**
   * Offsets added to the little-box positions when drawing menu titles, arrows, the frame and the
   * volume button.
   */
  public int menu_bg_screen_xoff;
  public int menu_bg_screen_yoff;

  //--------------------------------------------------------------------------------------------------------------------------
  // Episode and volume state
  public boolean[] mask_episode_seen;
  /**
   * Volume fields, each with 9 slots, saved as a boolean followed by a length-prefixed message.
   */
  public boolean[] mask_episode_complete;
  public boolean[] mask_volume_unlocked;
  public String[] array_volume_id;
  public String[] upsell_volume_msg;

  /**
   * Fifty objects created in the constructor.
   */
  public GS60_Sound sound_effect[];

  //--------------------------------------------------------------------------------------------------------------------------
  // Networking stuff:
  // ------------------
	private int 	NetworkingSWID_word1, NetworkingSWID_word0;
  /**
   * Get-more-games versions are saved as 16-bit values, so they are cut to a short when written.
   */
  public int get_more_games__last_version_seen;
  public int get_more_games__cur_available_version;
  public String get_more_games__url;
  /**
   * Wall-clock seconds of the next scheduled update check. LoadGame sets it one day ahead when the
   * saved value is 0.
   */
  public int network_updates__next_check_time;
  /**
   * processUpdate first sets this two days ahead, then replaces it with the server's
   * SEC_TIL_NEXT_DOWNLOAD, clamped to 0..30 days.
   */
  public int network_updates__next_check_time__specified_by_script;
  public int network_updates__cur_mktg_version_downloaded; // marketing
  public int network_updates__cur_epilist_version_downloaded; // epilist
  public int network_updates__cur_storylist_version_downloaded; // storylist
  /**
   * LoadGame reads the saved value and then forces this to true.
   */
  public boolean network_updates__auto_check; // whether updates are checked automatically
  /**
   * Copy of the last update response, with its length in network_updates__check_file_len.
   */
  public byte[] network_updates__check_file;
  public int network_updates__check_file_len;
  /**
   * Must be nonzero before UsageTracking_Timeline__Process will upload. processUpdate fills it
   * from the response only while it is 0, and LoadGame zeroes it for saves with no version number.
   */
  public int network_updates__userid;
  public String network_updates__episode_dl_msg;
  /**
   * Download messages are saved as length-prefixed UTF-16; Construct_Default_EpisodeList fills
   * them from text ids 106 and 90.
   */
  public String network_updates__scene_dl_msg;
  /**
   * processUpdate sets this to null when it finishes.
   */
  public String net_post_data;

  //--------------------------------------------------------------------------------------------------------------------------
  // Notifications:
  // ---------------
  public boolean notificationsOff;
  /**
   * Texts for the scheduled notifications. They come from the save, from processUpdate, or from
   * text ids 163..168 when still null at background time, and are saved as zero-terminated UTF-16.
   */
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
  /**
   * The box is stored as x, y, width and bottom edge (y2). DrawWrappedText_SetAvoidanceBox
   * computes y2 as y + height.
   */
  public int drawwrappedtext_avoidance_box_x, drawwrappedtext_avoidance_box_y, drawwrappedtext_avoidance_box_w, drawwrappedtext_avoidance_box_y2;
	public int drawwrappedtext_font_height; /* set by DrawWrappedText */
  /**
   * Outputs of the last DrawWrappedText call: the position after the last drawn run, the width of
   * its last character and the number of lines. end_of_text_y is set to -100 when a page stopped
   * before the end of the text.
   */
  public int drawwrappedtext_end_of_text_x, drawwrappedtext_end_of_text_y, drawwrappedtext_last_char_width, drawwrappedtext_line_count;
  /**
   * Query pair. The caller sets the input to a height relative to the text top, DrawWrappedText
   * adds the start y, and the first run drawn at or below that height stores its start index in
   * the output. The output is -1 when no run qualifies.
   */
  public int drawwrappedtext_what_character_first_draws_at_or_below_this_height__output__char, drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h;
  /**
   * One-shot option: in paging mode, stop before a line that would hang past the bottom.
   * DrawWrappedText clears it on every path.
   */
  public boolean drawwrappedtext_dont_draw_straddler_at_bottom;
	public int drawwrappedtext_bad_wrap_count; /* keeps track of how many times the wrapping engine has to force-wrap in the middle of words */

  //--------------------------------------------------------------------------------------------------------------------------
  // Resource and save data:
  // ------------------------
  public byte[] huffman_table;
  /**
   * One reader shared by the three Huffman decoders. Each call re-initialises it, so they cannot
   * overlap.
   */
  public GS60_BitStreamReader huffman_bitstream = new GS60_BitStreamReader();
  /**
   * SaveGame writes nothing until LoadGame has set this. startApp clears it before anything can
   * save.
   */
  public boolean gs60_save_data_loaded;
	public boolean global_save_data_loaded; //we won't do any saves until we've loaded once or verified there was no previous save data
  /**
   * Text manager, initialised in startApp and destroyed in destroyApp.
   */
  public GS60_ExternalText external_text_mgr = new GS60_ExternalText();
	/**
	 * Lets destroyApp run PROJ_terminationSave at most once.
	 */
	public boolean termination_save_performed;
  /**
   * Length of the last binary load. PositionalData_ReloadPossiblyNewFile__EngineUseOnly reads it
   * right after its load to size the int array.
   */
  public int gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead;

  public int dph_screen_w__use_macro_instead;
  /**
   * Screen size used by the layout math throughout the class.
   * forceRecalcScreenDimensions_DontCallDirectly_UseMacroInstead asks the main activity to refresh
   * it.
   */
  public int dph_screen_h__use_macro_instead;
  public boolean dph_dont_allow_number_key_navigation_in_menu;
  /**
   * GS60_CalculateCustomSettings sets this to true. When false, the soft-button bar height is 0.
   */
  public boolean dph_draw_softbuttons;
  /**
   * Image height + 1 + the bottom margin (positional row 2) + 2, or 0 when soft buttons are off.
   */
  public int dph_softbutton_bar_height;

  /**
   * ConditionallyDrawIphoneLikeActivityIndicator multiplies these by the screen size and shifts
   * right by 14, so 16384 means the full width or height.
   */
  int gs60_activity_indicator__like_iphones__landscape_x;
  int gs60_activity_indicator__like_iphones__landscape_y;
  int gs60_activity_indicator__like_iphones__portrait_x;
  int gs60_activity_indicator__like_iphones__portrait_y;
  /**
   * The indicator is drawn only while this is true. PROJ_AsyncNetworking_Callback clears it when a
   * response arrives.
   */
  boolean gs60_activity_indicator__like_iphones__enable;

  /**
   * Doubles from 1 until the value is reached. Examples: 100 gives 128, 64 gives 64, and anything
   * at or below 1 gives 1.
   */
  public int HELPER_RoundUpToPow2(int value) { int retval = 1; while (value > retval) retval <<=1; return retval; }

  // External parameter tags and values
  private int external_param__num_tag_values;
  /**
   * Parallel tag and value arrays, filled on the first lookup by ExternalParam_LoadFiles.
   */
  private String[] external_param__tags;
  private String[] external_param__values_string;
  private String[] external_param__values_filename;

  /**
   * Version read from the save. It is 0 for saves without the marker byte 2, and LoadGame then
   * clears the user id.
   */
  public int load_game__version_number;

	/**
	 * Quarter sine wave, 129 entries from 0 to 16384, filled by startApp and read by Sin.
	 */
	public short []    sin_table = new short[129];

  /**
   * Ten touch slots. A held id of 0 marks a free slot, so the pointer ids passed in must be
   * nonzero.
   */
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
  /**
   * True when the first finger of a gesture went down alone. Its slot-0 events are then copied to
   * the single-touch handlers.
   */
  private boolean multi_touch__single_touch_finger_in_contact;

  //-------------------------------------------------------------------------
  // page group stuff for externalized strings:
  // -------------------------------------------
    private String[] positional_data__filenames = new String[1]; // one set of positional data
    /**
     * Rows currently allocated in positional_data for each set. The array only grows.
     */
    private int[] positional_data__num_rows = new int[1]; // number of rows for each positional data set
  /**
   * Raw 32-bit words of each positional file: 4 header words, then row blocks.
   */
  private int[][] positional_data__files;

  /**
   * Rows decoded for the current orientation; positional_data[0][k] is row k. Layout code
   * substitutes 1 wherever this is null.
   */
  public int[][] positional_data;

  /**
   * Set by ResetOneShotTimer when a full redraw is asked for.
   */
  public boolean full_redraw;
  /**
   * The menu title image is drawn only while this is true.
   */
  public boolean draw_graphical_game_title; // Draw the graphical game title

  //--------------------------------------------------------------------------------------------------------------------------
  // Extended backlight control
  // -------------------------------------------
  public int extended_backlight__last_event_time; // The system time of the most recent backlight event
  /**
   * Backlight state held for other classes; this class does not use it.
   */
  public boolean extended_backlight__backlight_turned_off_already;

    /**
     * Registers and loads the general positional data file, builds the five little-box layouts
     * from it, sizes the soft-button bar and refreshes the screen size. The filename must be
     * registered first, because the reload only reads files whose names are set. Every layout term
     * falls back to 1 when positional_data is null.
     */
    public void startApp_Helper__DelayedAssetInitialization(){

		PositionalData_LoadFile__Dont_Call_Directly__Use_Macro("/positional_data__general.bin",0);
		PositionalData_ReloadPossiblyNewFile__EngineUseOnly();
		dynamic_little_boxes__cur_index = 0;

		// box 0
		dynamic_little_boxes__title_x[0] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) +  (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][16]:1);
        // Title bottom sits on the button top, p6+p11, raised by rows 13 and 15. Example:
        // 40+60-8-24 = 68.
        dynamic_little_boxes__title_y[0] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][11]:1) - (applet.positional_data != null ? applet.positional_data[0][13]:1) - (applet.positional_data != null ? applet.positional_data[0][15]:1);
		dynamic_little_boxes__title_w[0] = (applet.positional_data != null ? applet.positional_data[0][14]:1);
		dynamic_little_boxes__title_h[0] = (applet.positional_data != null ? applet.positional_data[0][15]:1);

		// Same left inset as the title, plus row 8 for the button.
		dynamic_little_boxes__button_x[0] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][8]:1);
		dynamic_little_boxes__button_y[0] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][11]:1);
		// Frame width minus both insets, then minus rows 8 and 9 for the button margins. Example:
		// W=480, p4=10, p7=5, p8=p9=12 gives 480-30-24 = 426.
		dynamic_little_boxes__button_w[0] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) - ( (applet.positional_data != null ? applet.positional_data[0][8]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
// Screen height minus the bottom rows 5 and 2, the top p6, and the button's vertical margins 11
// and 12.
dynamic_little_boxes__button_h[0] = applet.dph_screen_h__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][5]:1) + (applet.positional_data != null ? applet.positional_data[0][2]:1) ) - (applet.positional_data != null ? applet.positional_data[0][6]:1) - ( (applet.positional_data != null ? applet.positional_data[0][11]:1) + (applet.positional_data != null ? applet.positional_data[0][12]:1) );

		// box 1
		dynamic_little_boxes__title_x[1] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) +  (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][16]:1);
dynamic_little_boxes__title_y[1] = -999;
        dynamic_little_boxes__title_w[1] = (applet.positional_data != null ? applet.positional_data[0][14]:1);
        dynamic_little_boxes__title_h[1] = (applet.positional_data != null ? applet.positional_data[0][15]:1);

		dynamic_little_boxes__button_x[1] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][8]:1);
		dynamic_little_boxes__button_y[1] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][10]:1);
		dynamic_little_boxes__button_w[1] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) - ( (applet.positional_data != null ? applet.positional_data[0][8]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
dynamic_little_boxes__button_h[1] = applet.dph_screen_h__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][5]:1) + (applet.positional_data != null ? applet.positional_data[0][2]:1) ) - (applet.positional_data != null ? applet.positional_data[0][6]:1) - ( (applet.positional_data != null ? applet.positional_data[0][10]:1) + (applet.positional_data != null ? applet.positional_data[0][12]:1) );

		// box 2
		dynamic_little_boxes__title_x[2] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) +  (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][9]:1);
        dynamic_little_boxes__title_y[2] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][17]:1) - (applet.positional_data != null ? applet.positional_data[0][13]:1) - (applet.positional_data != null ? applet.positional_data[0][15]:1);
        dynamic_little_boxes__title_w[2] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1)  << 1) - ( (applet.positional_data != null ? applet.positional_data[0][9]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
        dynamic_little_boxes__title_h[2] = (applet.positional_data != null ? applet.positional_data[0][15]:1);

		dynamic_little_boxes__button_x[2] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][9]:1);
		dynamic_little_boxes__button_y[2] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][17]:1);
		dynamic_little_boxes__button_w[2] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1)  << 1) - ( (applet.positional_data != null ? applet.positional_data[0][9]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
dynamic_little_boxes__button_h[2] = applet.dph_screen_h__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][5]:1) + (applet.positional_data != null ? applet.positional_data[0][2]:1) ) - (applet.positional_data != null ? applet.positional_data[0][6]:1) - ( (applet.positional_data != null ? applet.positional_data[0][17]:1) + (applet.positional_data != null ? applet.positional_data[0][12]:1) );

		// box 3
		dynamic_little_boxes__title_x[3] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) +  (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][16]:1);
		dynamic_little_boxes__title_y[3] = -999;
        dynamic_little_boxes__title_w[3] = (applet.positional_data != null ? applet.positional_data[0][14]:1);
		dynamic_little_boxes__title_h[3] = (applet.positional_data != null ? applet.positional_data[0][15]:1);

		dynamic_little_boxes__button_x[3] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][9]:1);
		// Moving the top up by p13+p15 is matched in the height, first by +p15 here and then by
		// p13-41 below.
		dynamic_little_boxes__button_y[3] = (applet.positional_data != null ? applet.positional_data[0][6]:1) - (applet.positional_data != null ? applet.positional_data[0][13]:1) - (applet.positional_data != null ? applet.positional_data[0][15]:1) + (applet.positional_data != null ? applet.positional_data[0][17]:1);
		dynamic_little_boxes__button_w[3] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) - ( (applet.positional_data != null ? applet.positional_data[0][9]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
dynamic_little_boxes__button_h[3] = applet.dph_screen_h__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][5]:1) + (applet.positional_data != null ? applet.positional_data[0][2]:1) ) - (applet.positional_data != null ? applet.positional_data[0][6]:1) - ( (applet.positional_data != null ? applet.positional_data[0][17]:1) + (applet.positional_data != null ? applet.positional_data[0][12]:1) ) + (applet.positional_data != null ? applet.positional_data[0][15]:1);
// Worked example of the height: with p13=8 this adds 8-41 = -33, so the button ends 41 px above
// box 2's bottom.
dynamic_little_boxes__button_h[3] += (applet.positional_data != null ? applet.positional_data[0][13]:1) - 41;

		// box 4: full screen width
		dynamic_little_boxes__title_x[4] = 0;
		dynamic_little_boxes__title_y[4] = (applet.positional_data != null ? applet.positional_data[0][99]:1);
        dynamic_little_boxes__title_w[4] = applet.dph_screen_w__use_macro_instead;
        dynamic_little_boxes__title_h[4] = (applet.positional_data != null ? applet.positional_data[0][100]:1);

		dynamic_little_boxes__button_x[4] = 0;
		dynamic_little_boxes__button_y[4] = (applet.positional_data != null ? applet.positional_data[0][97]:1);
        dynamic_little_boxes__button_w[4] = applet.dph_screen_w__use_macro_instead;
        dynamic_little_boxes__button_h[4] = (applet.positional_data != null ? applet.positional_data[0][98]:1);

		// With soft buttons off, the bar takes no height. Otherwise the strip image is loaded now
		// so its height can be measured.
		if(!dph_draw_softbuttons){
			dph_softbutton_bar_height = 0;
		}else{
			// BUTTON BAR
			if(menu_mgr.menuGraphicalSoftbuttons == null){
				menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			}
			menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
			// Example: a 40 px image with row 2 = 4 gives 40+1+4+2 = 47.
			dph_softbutton_bar_height = menu_mgr.menuGraphicalSoftbuttons.getHeight() + 1 + (applet.positional_data!=null?applet.positional_data[0][2]:1) + 2;
		}

		// Refreshed last, after the layout has been computed.
		applet.forceRecalcScreenDimensions_DontCallDirectly_UseMacroInstead(false);
	}

	/**
	 * Startup. Ordering matters: the applet field must be set before any LoadSave_ helper is used;
	 * the background thread runs before the sound manager exists; the menu manager must exist
	 * before asset initialization and PROJ_startApp; and the first menu is activated only after
	 * the little boxes are final.
	 */
	public void startApp ()
	{

		Log.d("GS60", "Build Created: %s, %s Jan 15 2013 16:20:29");

		// Must come first, because UsageTracking_Timeline__LoadState already reads through applet.
		applet  = this;

		gs60_save_data_loaded = false; //needs to go before UsageTracking_Timeline__LoadState
		
		
		// Loads head and tail, logs the launch and OS details, and flushes them to a new buffer
		// file right away.
		UsageTracking_Timeline__LoadState ();


		//for gs60 activity indicator. set to a large off-screen position.
		gs60_activity_indicator__like_iphones__portrait_x  = (1<<13);
		gs60_activity_indicator__like_iphones__portrait_y  = (1<<13);
		gs60_activity_indicator__like_iphones__landscape_x = (1<<13);
		gs60_activity_indicator__like_iphones__landscape_y = (1<<13);
		gs60_activity_indicator__like_iphones__enable      = false; //default to disabled

		consume_all_user_input__be_careful_with_this = false;

			// Zeroing both words makes GetNetworkingSWID reload or create the id on its first
			// call.
			NetworkingSWID_word1 = 0;
			NetworkingSWID_word0 = 0;

		static_applet = this;


	//---------------------------------------------------------------------------

		drawwrappedtext_avoidance_box_active = false;

		need_to_restart_timer = false;

		

		termination_save_performed = false;

		
	
		suspend_flag = false;

	
		background_flag = false;
		


	//---------------------------------------------------------------------------

	
		ad_mgr = new GS60_AdMgr (this);
		// Ads are initialised before the custom settings and before the renderer.
		ad_mgr.Init ();



		// Sets dph_draw_softbuttons, which asset initialization reads a few steps later.
		GS60_CalculateCustomSettings ();
		PROJ_CalculateCustomSettings ();


		m_GS60_Net  = null;


		//quarter sine wave, 129 steps from 0 to 90 degrees, scaled so that 1.0 = 16384
		short [] quarter_sine = {
			0, 201, 402, 603, 804, 1005, 1205, 1406, 1606, 1806, 2006, 2205, 2404, 2603, 2801, 2999,
			3196, 3393, 3590, 3786, 3981, 4176, 4370, 4563, 4756, 4948, 5139, 5330, 5520, 5708, 5897, 6084,
			6270, 6455, 6639, 6823, 7005, 7186, 7366, 7545, 7723, 7900, 8076, 8250, 8423, 8595, 8765, 8935,
			9102, 9269, 9434, 9598, 9760, 9921, 10080, 10238, 10394, 10549, 10702, 10853, 11003, 11151, 11297, 11442,
			11585, 11727, 11866, 12004, 12140, 12274, 12406, 12537, 12665, 12792, 12916, 13039, 13160, 13279, 13395, 13510,
			13623, 13733, 13842, 13949, 14053, 14155, 14256, 14354, 14449, 14543, 14635, 14724, 14811, 14896, 14978, 15059,
			15137, 15213, 15286, 15357, 15426, 15493, 15557, 15619, 15679, 15736, 15791, 15843, 15893, 15941, 15986, 16029,
			16069, 16107, 16143, 16176, 16207, 16235, 16261, 16284, 16305, 16324, 16340, 16353, 16364, 16373, 16379, 16383,
			16384
		};
		// Copies all 129 entries. Sin indexes 0..128, where 128 is the quarter-turn peak.
		for (int i=0; i<quarter_sine.length; i++)
		{
			sin_table [i] = quarter_sine [i];
		}


		{

			// A null size category marks an unsupported device. The alert has a single Exit
			// button, and startup carries on below while it is shown.
			if (GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name () == null)
			{

				java.lang.String device_not_supported_message;
				device_not_supported_message = "Sorry, your device is not currently supported by this application. Please contact customercare@publisher.example and let us know what device you have. (" + dph_screen_w__use_macro_instead + " x " + dph_screen_h__use_macro_instead + ")"; 

				GS60_Android_Main.gs60_android_main.createAlert (
								0,     
								"Error", //title
								device_not_supported_message, //message
								"Exit", 
								0, 0, -1,
								null,
								0, 0, 0,
								null,
								0, 0, 0
								);


			}

		}

			

		// The text manager needs its language set before ReloadText_Global runs inside
		// PROJ_startApp.
		external_text_mgr.Init (this);
		
	
		//the default is always english
	
		external_text_mgr.SetLanguage ("eng");



		// Started before the sound manager is created, which is why the worker checks that manager
		// for null.
		LaunchBackgroundThread ();


		m_GS60_SoundMgr = new GS60_SoundMgr (this);


		// The renderer is initialised before any image or font work that follows.
		gs60_renderer.Init (this);



		// Must exist before the helper below, which loads the soft-button image into it.
		menu_mgr = new PROJ_Menu_Mgr (this);

		// Loads positional data and builds the first set of little boxes.
		startApp_Helper__DelayedAssetInitialization ();

		// Creates canvases and controllers, loads and re-saves the game, and sets up fonts, ads
		// and update checks.
		PROJ_startApp ();




	// ---------------- [Begin Dynamic Little Boxes] ------------------------
	{
		// Rebuilds the five boxes from positional_data as it stands after PROJ_startApp, using the
		// same formulas as the helper. Box 3's button_y subtracts rows 15 and 13 in the other
		// order, which gives the same value.
		dynamic_little_boxes__cur_index  = 0;

		dynamic_little_boxes__title_x  [0] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][16] : 1);
		dynamic_little_boxes__title_y  [0] = ((((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][11] : 1)))-(positional_data != null ? positional_data [0][13] : 1))-(positional_data != null ? positional_data [0][15] : 1);
		dynamic_little_boxes__title_w  [0] = (positional_data != null ? positional_data [0][14] : 1);
		dynamic_little_boxes__title_h  [0] = (positional_data != null ? positional_data [0][15] : 1);

		dynamic_little_boxes__button_x [0] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][8] : 1);
		dynamic_little_boxes__button_y [0] = ((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][11] : 1));
		dynamic_little_boxes__button_w [0] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][8] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__button_h [0] = ((dph_screen_h__use_macro_instead)-(((positional_data != null ? positional_data [0][5] : 1))+((positional_data != null ? positional_data [0][2] : 1))))-((positional_data != null ? positional_data [0][6] : 1))-(((positional_data != null ? positional_data [0][11] : 1))+((positional_data != null ? positional_data [0][12] : 1)));

		dynamic_little_boxes__title_x  [1] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][16] : 1);
		dynamic_little_boxes__title_y  [1] = -999;
		dynamic_little_boxes__title_w  [1] = (positional_data != null ? positional_data [0][14] : 1);
		dynamic_little_boxes__title_h  [1] = (positional_data != null ? positional_data [0][15] : 1);

		dynamic_little_boxes__button_x [1] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][8] : 1);
		dynamic_little_boxes__button_y [1] = ((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][10] : 1));
		dynamic_little_boxes__button_w [1] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][8] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__button_h [1] = ((dph_screen_h__use_macro_instead)-(((positional_data != null ? positional_data [0][5] : 1))+((positional_data != null ? positional_data [0][2] : 1))))-((positional_data != null ? positional_data [0][6] : 1))-(((positional_data != null ? positional_data [0][10] : 1))+((positional_data != null ? positional_data [0][12] : 1)));

		dynamic_little_boxes__title_x  [2] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][9] : 1);
		dynamic_little_boxes__title_y  [2] = ((((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][17] : 1)))-(positional_data != null ? positional_data [0][13] : 1))-(positional_data != null ? positional_data [0][15] : 1);
		dynamic_little_boxes__title_w  [2] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][9] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__title_h  [2] = (positional_data != null ? positional_data [0][15] : 1);

		dynamic_little_boxes__button_x [2] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][9] : 1);
		dynamic_little_boxes__button_y [2] = ((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][17] : 1));
		dynamic_little_boxes__button_w [2] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][9] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__button_h [2] = ((dph_screen_h__use_macro_instead)-(((positional_data != null ? positional_data [0][5] : 1))+((positional_data != null ? positional_data [0][2] : 1))))-((positional_data != null ? positional_data [0][6] : 1))-(((positional_data != null ? positional_data [0][17] : 1))+((positional_data != null ? positional_data [0][12] : 1)));

		dynamic_little_boxes__title_x  [3] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][16] : 1);
		dynamic_little_boxes__title_y  [3] = -999;
		dynamic_little_boxes__title_w  [3] = (positional_data != null ? positional_data [0][14] : 1);
		dynamic_little_boxes__title_h  [3] = (positional_data != null ? positional_data [0][15] : 1);

		dynamic_little_boxes__button_x [3] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][9] : 1);
		dynamic_little_boxes__button_y [3] = ((((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][17] : 1)))-(positional_data != null ? positional_data [0][15] : 1))-(positional_data != null ? positional_data [0][13] : 1);
		dynamic_little_boxes__button_w [3] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][9] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__button_h [3] = ((((dph_screen_h__use_macro_instead)-(((positional_data != null ? positional_data [0][5] : 1))+((positional_data != null ? positional_data [0][2] : 1))))-((positional_data != null ? positional_data [0][6] : 1))-(((positional_data != null ? positional_data [0][17] : 1))+((positional_data != null ? positional_data [0][12] : 1)))+(positional_data != null ? positional_data [0][15] : 1))+(positional_data != null ? positional_data [0][13] : 1))-41;

		dynamic_little_boxes__title_x  [4] = 0;
		dynamic_little_boxes__title_y  [4] = (positional_data != null ? positional_data [0][99] : 1);
		dynamic_little_boxes__title_w  [4] = dph_screen_w__use_macro_instead;
		dynamic_little_boxes__title_h  [4] = (positional_data != null ? positional_data [0][100] : 1);

		dynamic_little_boxes__button_x [4] = 0;
		dynamic_little_boxes__button_y [4] = (positional_data != null ? positional_data [0][97] : 1);
		dynamic_little_boxes__button_w [4] = dph_screen_w__use_macro_instead;
		dynamic_little_boxes__button_h [4] = (positional_data != null ? positional_data [0][98] : 1);
	}
	// ---------------- [End Dynamic Little Boxes] ------------------------
	menu_mgr.ActivateMenu(1);
	{
		// Swaps in the canvas that ActivateMenu(1) queued, and schedules its first paint.
		this.ConsiderSwappingTheCanvas (true);


	}







		m_GS60_MicrotransactionMgr = null;
		{
			// Created last. Its process() then starts running on the next paint.
			m_GS60_MicrotransactionMgr = new GS60_MicrotransactionMgr ();
			if (m_GS60_MicrotransactionMgr != null)
			{
				m_GS60_MicrotransactionMgr.Init (this);
			}

		}

	}

    /*---------------------------------------------------------------------
     * destroyApp()
     *   - Shutdown: stops sound, hides the canvas, releases ads and
     *     microtransactions, performs the termination save once, then
     *     releases the remaining resources.
     *---------------------------------------------------------------------
     */
    public void destroyApp( boolean unconditional )
    { 
        // Set before anything is released, so a paint that arrives during teardown returns at
        // once.
        destroy_app_called = true;

        // First stage: sound, canvas, text, ads and microtransactions. An exception skips the rest
        // of this stage, but the stages below still run.
        try
        {

            // stop the sound first
            applet.m_GS60_SoundMgr.Music_StopAndUnload();
            applet.m_GS60_SoundMgr.StopAll();

            // end the currently active Canvas
            if( cur_canvas != null )
            {
                // Code 2 is distinct from the 0 that suspend passes and the 1 that a canvas swap
                // passes.
                cur_canvas.hideNotify(2);
                cur_canvas = null;
            }

            external_text_mgr.Destroy();

            ad_mgr.Shutdown();
            ad_mgr = null;

            if( applet.m_GS60_MicrotransactionMgr != null)
            {
                  applet.m_GS60_MicrotransactionMgr.Release();
                  applet.m_GS60_MicrotransactionMgr = null;
            }
        } catch (Exception e)
        {
        }

        
        try
        {

            // Logged before the flush, so the end event reaches the buffer file.
            UsageTracking_Increment(0, 100014, 1); // applet ends

            UsageTracking_Timeline__FlushBufferToFile();

            // Ensure that this is only executed once
            if( termination_save_performed == false )
            {
                // Skipped once termination_save_performed is set, so repeated destroy calls save
                // only once.
                PROJ_terminationSave();
            }

            termination_save_performed = true;
            
            // project "destroy app" hook
            {
                try 
                {
                    // Wrapped on its own, so a failure releasing project assets still lets
                    // networking, sound and renderer release run.
                    PROJ_destroyApp();
                } catch (Exception e) { }
            }
            // Cleared after PROJ_destroyApp, which still goes through the fonts and images.
            menu_mgr = null;

            if( applet.m_GS60_Net != null )
            {
                applet.m_GS60_Net.Release();
                applet.m_GS60_Net = null;
            }

            m_GS60_SoundMgr.Release();

            gs60_renderer.Release();
        } catch (Exception e) { }
        
        // Outside both try blocks, so the worker is always stopped and joined. A splash load
        // running at this point sees menu_mgr null and its exception is caught inside the worker.
        TerminateBackgroundThread();

        // Released last, after every drawing user has gone.
        PositionalData_Release__EngineUseOnly();
    }

    /**
     * Engine-level settings: soft buttons on. PROJ_CalculateCustomSettings runs right after it for
     * project overrides.
     */
    private void GS60_CalculateCustomSettings()
    {
        dph_draw_softbuttons = true;
    }

    /**
     * Only records the name. Nothing is read until
     * PositionalData_ReloadPossiblyNewFile__EngineUseOnly. file_index must be 0, since only one
     * set exists.
     */
    public void PositionalData_LoadFile__Dont_Call_Directly__Use_Macro(String fname, int file_index) {
        positional_data__filenames[file_index] = fname;
    }

    /**
     * Decodes a row's flags into a screen-relative base. Bit 0 means no offset; bit 1 selects
     * height over width; bits 2..3 select half (0x04) or full (0x08) size. Example: flags 0x06 on
     * a 320-pixel-high screen gives 160; 0x0C matches neither case and gives 0.
     */
    public int PositionalData_GetOffsetDueToFlags( int flags_)
    {
        int output = 0;

        // bit 0 set: no offset at all
        if( (flags_ & 0x01) == 0 )
        {
            // shift
            switch( flags_ & 0x0c )
            {
                case 0x04: // half of the screen
                    if( (flags_ & 0x02) != 0 ) // y axis
                    {
                        output = applet.dph_screen_h__use_macro_instead >> 1;
                    }
                    else
                    {
                        output = applet.dph_screen_w__use_macro_instead >> 1;
                    }
                    break;

                case 0x08: // whole screen (bottom / right)
                    if( (flags_ & 0x02) != 0 ) // y axis
                    {
                        output = applet.dph_screen_h__use_macro_instead;
                    }
                    else
                    {
                        output = applet.dph_screen_w__use_macro_instead;
                    }
                    break;

                default:
                    break;
            }
        }

        return output;
    }

    /**
     * Landscape picks set 0 and portrait picks set 2. Rows are read from word 4 + set*num_rows, so
     * with 120 rows in portrait they start at word 244. Each word holds a 24-bit value over 8 flag
     * bits.
     */
    public void PositionalData_SetDataSetDueToOrientationChangeOrWhatever__EngineUseOnly()
    {
        int set_num;

        // determine set number
        if( applet.dph_screen_w__use_macro_instead > applet.dph_screen_h__use_macro_instead )
        {
            set_num = 0;
        }
        else
        {
            set_num = 2;
        }

        // Nothing happens until a file has been loaded into positional_data__files.
        if( positional_data__files != null )
        {
            int i;
            int j;

            for( i = 0; i < 1; i++ ) // MAX_SETS
            {
                if( positional_data__files[i] != null )
                {
                    // header: unique id, screen width, screen height, row count
                    int offset = 0;
                    // The rows start at offset 4.
                    int unique_id = positional_data__files[i][offset++];
                    // The header's width, height and id are read only to move past them; the row
                    // count sizes the decode.
                    int screen_w = positional_data__files[i][offset++];
                    int screen_h = positional_data__files[i][offset++];
                    int num_rows = positional_data__files[i][offset++];

                    // The array is reallocated only when it must grow. A file with fewer rows
                    // leaves the extra old rows in place.
                    if( num_rows > positional_data__num_rows[i] )
                    {
                        positional_data[i] = null;
                        positional_data[i] = new int[num_rows];
                        positional_data__num_rows[i] = num_rows;
                    }
                    
                    // Skips to the chosen orientation's block of rows.
                    offset += (set_num * num_rows);

                    for( j = 0; j < num_rows; j++ )
                    {
                        // upper 24 bits are the value, lower 8 bits the flags
                        int temp_val = positional_data__files[i][offset] >> 8;
                        // The arithmetic shift above keeps the value's sign, so negative offsets
                        // survive. Example: word 0x00001406 gives value 20 with flags 6, so the
                        // row becomes 20 + H/2.
                        int flags = positional_data__files[i][offset] & 0x000000ff;
                        
                        // Stores the value plus the screen-based offset that its flags ask for.
                        positional_data[i][j] = temp_val + PositionalData_GetOffsetDueToFlags( flags );

                        offset++;
                    }
                }
            }
        }
    }

    /**
     * On first use, allocates the one-set tables. Then, for each registered filename, it loads the
     * file, unpacks it into 32-bit words and decodes rows for the current orientation. Calling it
     * again re-reads the file, which is how a changed asset is picked up.
     */
    public void PositionalData_ReloadPossiblyNewFile__EngineUseOnly()
    {
        if( positional_data__files == null )
        {
            positional_data__files = new int[1][]; // MAX_SETS
            positional_data = new int[1][]; // MAX_SETS

            int i;
            for( i = 0; i < 1; i++ ) // MAX_SETS
            {
                positional_data[i] = null;
                positional_data__files[i] = null;
                positional_data__num_rows[i] = 0;
            }
        }

        int i;
        for( i = 0; i < 1; i++ ) // MAX_SETS
        {
            if( positional_data__filenames[i] != null )
            {
                positional_data__files[i] = null;

                // The loader reports the byte length through
                // applet.gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead,
                // which is read right below.
                final byte[] file_data = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead( positional_data__filenames[i] );

                if( file_data != null )
                {
                    int offset = 0;

                    int j;

                    // Integer division drops any trailing bytes that do not fill a whole word.
                    final int new_len = applet.gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead / 4; // this division holds true for positional data (this is NOT general purposes)

                    positional_data__files[i] = new int[new_len];

                    // little-endian 32 bit values
                    for( j = 0; j < new_len; j++ )
                    {
                        // Bytes are assembled least significant first. Example: 06 14 00 00
                        // becomes 0x00001406.
                        int temp = file_data[offset+3] & 0xff;
                        temp <<= 8; temp += file_data[offset+2] & 0xff;
                        temp <<= 8; temp += file_data[offset+1] & 0xff;
                        temp <<= 8; temp += file_data[offset+0] & 0xff;

                        offset += 4;
                        positional_data__files[i][j] = temp;
                    }
                }
            }
        }

        // Decoding runs even when no file loaded, and then finds nothing to do.
        PositionalData_SetDataSetDueToOrientationChangeOrWhatever__EngineUseOnly();
    }


    /**
     * Clearing the filenames means a later reload reads nothing until a file is registered again.
     */
    public void PositionalData_Release__EngineUseOnly()
    {
        int i;
        for( i = 0; i < 1; i++ ) // MAX_SETS
        {
            positional_data__filenames[i] = null;
        }

        for( i = 0; positional_data__files != null && i < 1; i++ ) // MAX_SETS
        {
            if( positional_data__files[i] != null )
            {
                positional_data[i] = null;
                positional_data__files[i] = null;
            }    
        }

        positional_data__files = null;
        positional_data = null;
    }


    // Looks for a "~~~"-delimited segment of the form "<name>=<value>" and appends the value to output_param
    public boolean ServerResponseParser_ExtractStringParameter( String parameter_name, byte[] file, int file_len, StringBuffer output_param )
    {
        // Returns false at once for a null or empty buffer.
        if( file_len != 0 && file != null )
        {
            int searcher = 0;

            while( true )
            {
                // search for the opening "~~~"
                if( searcher < (file_len-3) )
                {
                    // The byte and char comparison works for ASCII markers. The scan moves one
                    // byte at a time until it finds "~~~".
                    if( file[searcher+0] != "~~~".charAt(0) || file[searcher+1] != "~~~".charAt(1) || file[searcher+2] != "~~~".charAt(2) )
                    {
                        searcher++;
                        continue;
                    }

                    // searcher now points at the segment's first byte, just after the opening
                    // marker.
                    searcher += 3;
                }

                // search for the closing "~~~"
                boolean found_it = false;
                int segment_end;
                // Searches for the closing marker from searcher+1 onward. A marker found only if
                // it starts before file_len-3, so at least one byte must follow the closing "~~~".
                for( segment_end = searcher+1; segment_end < (file_len-3); segment_end++ )
                {
                    if( file[segment_end+0] == "~~~".charAt(0) && file[segment_end+1] == "~~~".charAt(1) && file[segment_end+2] == "~~~".charAt(2) )
                    {
                        found_it = true;
                        break;
                    }
                }

                if( !found_it )
                {
                    return false;
                }

                // The segment must hold the name plus at least one byte for '='.
                if( segment_end - searcher >= parameter_name.length() + 1 )
                {
                    int z;
                    // Compares the name byte by byte. On success z is left on the byte after the
                    // name, which must be '='.
                    for( z = searcher; z < parameter_name.length() + searcher; z++ )
                    {
                        if( file[z] != parameter_name.charAt(z - searcher) )
                        {
                            found_it = false;
                            break;
                        }
                    }

                    // if the name is followed by '=' then output the value
                    if( found_it && file[z] == '=' )
                    {
                        // Appends every byte of the value up to the closing marker; the marker
                        // itself is not copied.
                        int j;
                        for( j = z+1; j < segment_end; j++ )
                        {
                            output_param.append( (char)file[j] );
                        }

                        // When the segment does not match, the loop resumes scanning from inside
                        // it. The closing "~~~" then serves as the opening of the next segment.
                        // Example: "~~~a=1~~~b=2~~~x" with name b skips "a=1" and appends "2".
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // Gets the n'th "%%"-separated value of the "~~~"-delimited segment "<name>=..."
    public boolean ServerResponseParser_ExtractStringParameter_Indexed( String parameter_name, int return_the_x_th_match, byte[] file, int file_len, StringBuffer output_ )
    {
        if( file_len != 0 && file != null )
        {
            int searcher = 0;

            while( true )
            {
                // search for the opening "~~~"
                if( searcher < (file_len-3) )
                {
                    if( file[searcher+0] != "~~~".charAt(0) || file[searcher+1] != "~~~".charAt(1) || file[searcher+2] != "~~~".charAt(2) )
                    {
                        searcher++;
                        continue;
                    }

                    searcher += 3;
                }

                // search for the closing "~~~"
                boolean found_it = false;
                int segment_end;
                for( segment_end = searcher+1; segment_end < (file_len-3); segment_end++ )
                {
                    if( file[segment_end+0] == "~~~".charAt(0) && file[segment_end+1] == "~~~".charAt(1) && file[segment_end+2] == "~~~".charAt(2) )
                    {
                        found_it = true;
                        break;
                    }
                }

                if( !found_it )
                {
                    return false;
                }

                if( segment_end - searcher >= parameter_name.length() + 1 )
                {
                    int z;
                    for( z = searcher; z < parameter_name.length() + searcher; z++ )
                    {
                        if( file[z] != parameter_name.charAt(z - searcher) )
                        {
                            found_it = false;
                            break;
                        }
                    }

                    if( found_it && file[z] == '=' )
                    {
                        // Starts at -1, so value 0 is the text between the first and second "%%".
                        // Example: "~~~list=%%a%%b%%~~~x" gives "a" for index 0 and "b" for index
                        // 1. Text before the first "%%" is never returned for an index of 0 or
                        // more.
                        int found_instance_num = -1;

                        // look for "%%" to see how far the content goes
                        int content_start = z + 1;
                        // content_end moves forward to the next "%%" within the segment.
                        int content_end = content_start;
                        while( true )
                        {
                            // The search stops at a "%%" or at the segment end.
                            if( content_end < segment_end && (file[content_end] != "%%".charAt(0) || file[content_end+1] != "%%".charAt(1)) )
                            {
                                content_end++;
                                continue;
                            }

                            // A value that is not closed by "%%" before the segment end counts as
                            // not found.
                            if( content_end >= segment_end )
                            {
                                return false;
                            }

                            // content_start still points at the opening "%%", hence the +2 on the
                            // copy start below.
                            if( found_instance_num == return_the_x_th_match )
                            {
                                int char_pos;
                                // Copies only the bytes between the two "%%" markers.
                                for( char_pos = content_start + 2; char_pos < content_end; char_pos++ )
                                {
                                    output_.append( (char)file[char_pos] );
                                }

                                return true;
                            }

                            // continue onto next value
                            found_instance_num++;
                            // The closing "%%" of this value becomes the opening of the next one,
                            // and the scan restarts just past it.
                            content_start = content_end;
                            content_end += 2;
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Decimal parse. An empty buffer, any non-digit, or a sign anywhere but first gives
     * default_value. Examples: "-42" gives -42, "4a" gives the default, and a lone "-" gives 0.
     * Values too large for an int wrap silently.
     */
    public int ConvertStringBufferToInt( StringBuffer the_buffer, int default_value )
    {
        int output = 0;

        if( the_buffer.length() == 0 ) // empty: return the default
        {
            return default_value;
        }

        int pos_negative = 1;

        int i;
        int max = the_buffer.length();
        for( i = 0; i < max; i++ )
        {
            char charval = the_buffer.charAt(i);

            if( (i == 0) && charval == '-' )
            {
                pos_negative = -1;
            }
            else if( (charval < '0') || (charval > '9') )
            {
                return default_value;
            }
            else
            {
                output *= 10;
                output += (charval-'0');
            }
        }

        return pos_negative * output;
    }


    /**
     * Four 1-pixel FillRect edges in the current color; the corner pixels are covered twice.
     */
    public void DrawRect( int rect_x, int rect_y, int rect_w, int rect_h )
    {
        // top left
        FillRect     ( rect_x, rect_y, rect_w, 1 );
        FillRect     ( rect_x, rect_y, 1, rect_h );

        // right
        FillRect     ( rect_x+rect_w-1, rect_y, 1, rect_h );

        // bottom
        FillRect     ( rect_x,          rect_y+rect_h-1, rect_w, 1 );
    }


    /**
     * Each row i gets ModulateTwoColors(bottom, top, i, h). Row 0 is exactly top_color, and the
     * last row stops one step short of bottom_color. A draw_h of 0 draws nothing and never
     * divides.
     */
    public void DrawVerticalGradient( int draw_x, int draw_y, int draw_w, int draw_h, int top_color, int bottom_color )
    {
        int i;
        for( i = 0; i < draw_h; i++ )
        {
            applet.SetColor(ModulateTwoColors( bottom_color, top_color, i, draw_h ));
            applet.FillRect( draw_x, draw_y+i, draw_w, 1 );
        }
    }

    /**
     * The same blend as the vertical gradient, applied to columns from left to right.
     */
    public void DrawHorizontalGradient( int draw_x, int draw_y, int draw_w, int draw_h, int left_color, int right_color )
    {
        int i;
        for( i = 0; i < draw_w; i++ )
        {
            applet.SetColor(ModulateTwoColors( right_color, left_color, i, draw_w ));
            applet.FillRect( draw_x+i, draw_y, 1, draw_h );
        }
    }


    /**
     * Filled circles go to the renderer. Outlines are drawn in software as one-pixel-wide rings of
     * horizontal and vertical spans, mirrored into all eight octants.
     */
    public void DrawCircle( int _x, int _y, int radius, int border_color, int fill_color, boolean is_filled_circle )
	{
        if( is_filled_circle )
        {
            SetColor(fill_color); // IMPORTANT
            gs60_renderer.DrawCircle(_x,_y,radius);
        }
        else
        {
            int yy = radius;
            int last_xx_inner = 0;

            // ring between radius-0.5 and radius+0.5, in 14 bit fixed point
            {
                // The ring spans radius-0.5 to radius+0.5 in 14-bit fixed point, where 8192 is
                // 0.5. Both bounds are squared below.
                int circle_outer_radius_fx14 = ((radius << 14) + 8192);
                int circle_inner_radius_fx14 = ((radius << 14) - 8192);

                // Squared in long arithmetic, then scaled back to 14-bit fixed point.
                circle_outer_radius_fx14 = (int) ((((long)circle_outer_radius_fx14) * circle_outer_radius_fx14) >> 14);
                circle_inner_radius_fx14 = (int) ((((long)circle_inner_radius_fx14) * circle_inner_radius_fx14) >> 14);

                // walk one octant; the others are mirrored
                while( yy >= last_xx_inner )
                {

                    // yy squared in the same fixed-point scale as the ring bounds.
                    int radius_y_squared_fx14 = (int) ((((long)(yy << 14)) * (yy << 14)) >> 14);

                    int temp_xx_inner = 0;

                    // Rows that pass above the inner circle have no hole, so the inner x stays 0.
                    if( radius_y_squared_fx14 <= circle_inner_radius_fx14 )
                    {      
                        // ComputeSqrt works in 14-bit fixed point, and the +8192 >> 14 rounds to
                        // whole pixels.
                        temp_xx_inner = (applet.ComputeSqrt( (circle_inner_radius_fx14 - radius_y_squared_fx14) ) + 8192) >> 14;
                    }

                    // Outer x extent on this row. Example: radius 10 at yy=10 gives
                    // sqrt(110.25-100) ≈ 3.2, which rounds to 3, and the inner extent is 0 because
                    // 90.25 < 100.
                    int temp_xx = applet.ComputeSqrt( (circle_outer_radius_fx14 - radius_y_squared_fx14) ) + 8192; temp_xx = temp_xx >> 14;

                    // Keeps the span width from going negative.
                    if( temp_xx < temp_xx_inner )
                    {
                        temp_xx_inner = temp_xx;
                    }

                    {
                        // The outline color is set on every row because the fill branch below
                        // changes it.
                        SetColor(border_color);

                        // horizontal spans
                        FillRect( (_x+temp_xx_inner),  _y+yy, (temp_xx-temp_xx_inner),  1 );   // right bottom
                        // Left side spans start at _x-temp_xx+1, the mirror image of the right
                        // span across the centre pixel.
                        FillRect( (_x-temp_xx+1),  _y+yy, (temp_xx-temp_xx_inner),  1 );   // left bottom
                        FillRect( (_x+temp_xx_inner),  (_y-yy),    (temp_xx-temp_xx_inner),  1 );   // right top
                        FillRect( (_x-temp_xx+1),  (_y-yy),    (temp_xx-temp_xx_inner),  1 );   // left top

                        // vertical spans (x and y swapped)
                        FillRect( (_x+yy),  (_y+temp_xx_inner),    1,  (temp_xx - temp_xx_inner) );   // right bottom
                        // The same spans with x and y swapped, which covers the octants nearer the
                        // vertical axis.
                        FillRect( (_x+yy),  (_y-temp_xx+1),    1,  (temp_xx - temp_xx_inner) );   // right top
                        FillRect( (_x-yy),  (_y+temp_xx_inner),    1,  (temp_xx - temp_xx_inner) );   // left bottom
                        FillRect( (_x-yy),  (_y-temp_xx+1),    1,  (temp_xx - temp_xx_inner) );   // left top
                    }

                    // then fill that inner rectangle, which we know is also all the same color
                    if( is_filled_circle )
                    {
                        SetColor(fill_color);
                        if( temp_xx_inner > 0 )
                        {
                            FillRect( _x-temp_xx_inner+1,  _y+yy,    (temp_xx_inner<<1)-1,  1 );
                            FillRect( _x-temp_xx_inner+1,  _y-yy,    (temp_xx_inner<<1)-1,  1 );
                        }

                        FillRect( _x-yy,  _y-temp_xx_inner+1, (yy<<1)+1, (temp_xx_inner<<1)-1 );
                    }

                    // The walk stops once yy drops below the inner x, because the swapped spans
                    // have covered the rest.
                    last_xx_inner = temp_xx_inner;
                            
                    --yy;
                }
            }
        }
    }

    public void DrawExpandingBoxEx( GS60_Android_Image box_image,
                            int draw_x, int draw_y, int draw_w_final, int draw_h_final,
                            int img_w, int img_h,
                            int corner_x, int corner_y,

                            int flags )
    {
        // Convenience overload: no image offset, color 0xFFFFFF.
        DrawExpandingBoxEx( box_image, draw_x, draw_y, draw_w_final, draw_h_final, img_w, img_h, corner_x, corner_y, 0, 0, flags, 0xFFFFFF );
    }

    public void DrawExpandingBoxEx( GS60_Android_Image box_image,
                            int draw_x, int draw_y, int draw_w_final, int draw_h_final,
                            int img_w, int img_h,
                            int corner_x, int corner_y,

                            int flags,

                            final int color_mod )
    {
        	// Convenience overload: no image offset, caller's color.
        	DrawExpandingBoxEx( box_image, draw_x, draw_y, draw_w_final, draw_h_final, img_w, img_h, corner_x, corner_y, 0, 0, flags, color_mod );
    }

    public void DrawExpandingBoxEx( GS60_Android_Image box_image,
                            int draw_x, int draw_y, int draw_w_final, int draw_h_final,
                            int img_w, int img_h,
                            int corner_x, int corner_y,

                            // this is to offset the drawing inside the image file since it may not be
                            // a true square.
                            int img_draw_xoff, int img_draw_yoff,

                            int flags )
    {
        	// Convenience overload: caller's offsets, color 0xFFFFFF.
        	DrawExpandingBoxEx( box_image, draw_x, draw_y, draw_w_final, draw_h_final, img_w, img_h, corner_x, corner_y, img_draw_xoff, img_draw_yoff, flags, 0xFFFFFF );
    }

    public void DrawExpandingBoxEx( GS60_Android_Image box_image,
                            int draw_x, int draw_y, int draw_w_final, int draw_h_final,
                            int img_w, int img_h,
                            int corner_x, int corner_y,

                            // this is to offset the drawing inside the image file since it may not be
                            // a true square.
                            int img_draw_xoff, int img_draw_yoff,

                            int flags,

                            final int color_mod )
    {
        // Nine-slice style drawing. Each DrawSubImage call passes a destination rectangle plus the
        // screen point where the whole image's top-left would sit, so the rectangle shows the
        // matching part of the image. NoClip follows every call. With both corners 0 the image is
        // simply drawn once, clipped to the box.
        if( corner_x == 0 && corner_y == 0 )
        {
            // The origin is moved back by the image offsets, so the wanted part of the image lines
            // up with the box.
            applet.gs60_renderer.DrawSubImage( box_image,draw_x,draw_y, draw_w_final, draw_h_final,
                                      draw_x - img_draw_xoff, draw_y - img_draw_yoff, color_mod, 0 );
            applet.NoClip();
        }
        else
            if( corner_x == 0 )
            {
                // top
                applet.gs60_renderer.DrawSubImage( box_image, draw_x, draw_y, img_w, corner_y, draw_x, draw_y - img_draw_yoff,
                                          color_mod, 0 );
                // corner_x 0 means a vertical-only stretch: a top cap, a tiled middle and a bottom
                // cap, each as wide as the image.
                applet.NoClip();

                // middle
                int draw_h_middle = draw_h_final - (corner_y*2);
                // The middle part of the image between the two caps; it is repeated as needed.
                int img_h_middle = img_h - (corner_y*2);

                int draw_h_so_far = draw_h_middle;
                int tile_index = 0;
                // Example: a 100 px middle with a 40 px image middle draws tiles of 40, 40 and 20.
                while( draw_h_so_far > 0 )
                {
                    int draw_h_used = (draw_h_so_far < img_h_middle) ? draw_h_so_far : img_h_middle;
                    // The origin moves with the tile, so every tile shows the same image rows
                    // starting just below the top cap.
                    applet.gs60_renderer.DrawSubImage( box_image, draw_x, draw_y+corner_y+(tile_index*img_h_middle), img_w, draw_h_used, draw_x,
                                              ((tile_index*img_h_middle)+draw_y) - img_draw_yoff, color_mod, 0 );
                    applet.NoClip();
                    draw_h_so_far -= img_h_middle;
                    tile_index++;
                }

                // bottom
                applet.gs60_renderer.DrawSubImage( box_image, draw_x, (draw_y+draw_h_final)-corner_y, img_w, corner_y, draw_x, (draw_y+draw_h_final) - img_h - img_draw_yoff,
                                          color_mod, 0 );
                // The bottom cap is taken from the image's last corner_y rows, aligned to the
                // bottom edge of the box.
                applet.NoClip();
            }
            else
                if( corner_y == 0 )
                {
                    // left
                    applet.gs60_renderer.DrawSubImage( box_image, draw_x, draw_y, corner_x, img_h, draw_x - img_draw_xoff, draw_y,
                                              color_mod, 0 );
                    // corner_y 0 is the horizontal counterpart: left cap, tiled middle, right cap.
                    applet.NoClip();

                    // middle
                    int draw_w_middle = draw_w_final - (corner_x*2);
                    // Same tiling as the vertical case, working on columns.
                    int img_w_middle = img_w - (corner_x*2);

                    int draw_w_so_far = draw_w_middle;
                    int tile_index = 0;
                    // The last tile is narrowed to the width still left.
                    while( draw_w_so_far > 0 )
                    {
                        int draw_w_used = (draw_w_so_far < img_w_middle) ? draw_w_so_far : img_w_middle;
                        applet.gs60_renderer.DrawSubImage( box_image, draw_x+corner_x+(tile_index*img_w_middle), draw_y, draw_w_used, img_h,
                                                  ((tile_index*img_w_middle)+draw_x) - img_draw_xoff, draw_y, color_mod, 0 );
                        applet.NoClip();
                        draw_w_so_far -= img_w_middle;
                        tile_index++;
                    }

                    // right
                    applet.gs60_renderer.DrawSubImage( box_image, (draw_x+draw_w_final)-corner_x, draw_y, corner_x, img_h, (draw_x+draw_w_final) - img_w - img_draw_xoff, draw_y,
                                              color_mod, 0 );
                    applet.NoClip();
                }
                else
                {
                    // Flag 0x01 hands the whole nine-slice to the renderer. DrawExpandingBox
                    // always sets it.
                    if( (flags & 0x01) != 0x00 ) // let the renderer draw the whole box
                    {
                    	gs60_renderer.DrawExpandingBoxEx( box_image, draw_x, draw_y, draw_w_final, draw_h_final, img_w, img_h,
                                                        corner_x, corner_y, img_draw_xoff, img_draw_yoff,
                                                        flags, color_mod );

                    }
                    else
                    {

                        // corners
                        int img_w_middle = img_w - (corner_x*2);
                        // Sizes of the repeatable edge and centre parts of the image.
                        int img_h_middle = img_h - (corner_y*2);

                            // top left
                            applet.gs60_renderer.DrawSubImage( box_image, draw_x, draw_y, corner_x, corner_y, draw_x - img_draw_xoff, draw_y - img_draw_yoff,
                                                      color_mod, 0 );
                            // Each corner aligns the matching corner of the image with the
                            // matching corner of the box.
                            applet.NoClip();

                            // top right
                            applet.gs60_renderer.DrawSubImage( box_image, draw_x + (draw_w_final - corner_x), draw_y, corner_x, corner_y, (draw_x + draw_w_final) - img_w - img_draw_xoff, draw_y - img_draw_yoff,
                                                      color_mod, 0 );
                            applet.NoClip();

                            // bottom left
                            applet.gs60_renderer.DrawSubImage( box_image, draw_x, draw_y + (draw_h_final - corner_y), corner_x, corner_y, draw_x - img_draw_xoff, (draw_y + draw_h_final) - img_h - img_draw_yoff,
                                                      color_mod, 0 );
                            applet.NoClip();

                            // bottom right
                            applet.gs60_renderer.DrawSubImage( box_image, draw_x + (draw_w_final - corner_x), draw_y + (draw_h_final - corner_y), corner_x, corner_y, (draw_x + draw_w_final) - img_w - img_draw_xoff, (draw_y + draw_h_final) - img_h - img_draw_yoff,
                                                      color_mod, 0 );
                            applet.NoClip();

                            // horizontal middle
                            {
                                // The top and bottom edges are tiled together, one image-middle
                                // width at a time.
                                int xi = draw_x + corner_x; // running x position
                                int draw_w_remaining = draw_w_final - (corner_x*2);
                                while( draw_w_remaining > 0 )
                                {
                                    int render_w;
                                    render_w = (draw_w_remaining < img_w_middle ) ? draw_w_remaining : img_w_middle;
                                // Subtracting corner_x from the origin makes each tile show the
                                // image's top edge just after its corner.
                                applet.gs60_renderer.DrawSubImage( box_image, xi, draw_y, render_w, corner_y, xi - corner_x - img_draw_xoff, draw_y - img_draw_yoff,
                                                              color_mod, 0 );
                                    applet.NoClip();

                                applet.gs60_renderer.DrawSubImage( box_image, xi, draw_y+(draw_h_final - corner_y), render_w, corner_y, xi - corner_x - img_draw_xoff, (draw_y+draw_h_final) - img_h - img_draw_yoff,
                                                              color_mod, 0 );
                                    applet.NoClip();

                                    xi += img_w_middle;
                                    draw_w_remaining -= img_w_middle;
                                }
                            }

                            // vertical middles
                            {
                                // The left and right edges are tiled downward in the same way.
                                int yi = draw_y + corner_y; // running y position
                                int draw_h_remaining = draw_h_final - (corner_y*2);
                                while( draw_h_remaining > 0 )
                                {
                                    int render_h;
                                    render_h = (draw_h_remaining < img_h_middle ) ? draw_h_remaining : img_h_middle;
                                applet.gs60_renderer.DrawSubImage( box_image, draw_x, yi, corner_x, render_h, draw_x - img_draw_xoff, yi - corner_y - img_draw_yoff,
                                                              color_mod, 0 );
                                    applet.NoClip();

                                applet.gs60_renderer.DrawSubImage( box_image, draw_x+(draw_w_final - corner_x), yi, corner_x, render_h, (draw_x+draw_w_final) - img_w - img_draw_xoff, yi - corner_y - img_draw_yoff,
                                                              color_mod, 0 );
                                    applet.NoClip();

                                    yi += img_h_middle;
                                    draw_h_remaining -= img_h_middle;
                                }
                            }

                            // middle
                            if( (flags & 0x02) == 0x00 ) // flag 2: leave the interior empty
                            {
                                // Flag 0x02 leaves the interior empty. Flag 0x04 fills it with the
                                // current color; without it the centre is tiled from the image.
                                if( (flags & 0x04) != 0x00 ) // flag 4: fill the interior with the current color
                                {
                                    FillRect( draw_x + corner_x, draw_y + corner_y, draw_w_final - (corner_x*2), draw_h_final - (corner_y*2) );
                                }
                                else
                                {
                                    {
                                        // The centre tiles run row by row and column by column,
                                        // clipping the last ones to what is left.
                                        int yi = draw_y + corner_y; // running y position
                                        int draw_h_remaining = draw_h_final - (corner_y*2);
                                        while( draw_h_remaining > 0 )
                                        {
                                            int xi = draw_x + corner_x; // running x position
                                            int draw_w_remaining = draw_w_final - (corner_x*2);
                                            while( draw_w_remaining > 0 )
                                            {
                                                int render_w;
                                                int render_h;

                                                render_w = (draw_w_remaining < img_w_middle ) ? draw_w_remaining : img_w_middle;
                                                render_h = (draw_h_remaining < img_h_middle ) ? draw_h_remaining : img_h_middle;

                                        applet.gs60_renderer.DrawSubImage( box_image, xi, yi, render_w, render_h, xi - corner_x - img_draw_xoff, yi - corner_y - img_draw_yoff,
                                                                      color_mod, 0 );
                                                applet.NoClip();

                                                xi += img_w_middle;
                                                draw_w_remaining -= img_w_middle;
                                            }

                                            yi += img_h_middle;
                                            draw_h_remaining -= img_h_middle;
                                        }
                                    }
                                }
                            }
                    }
                }
    }

	/**
	 * Always passes flag 1, so whenever both corners are nonzero the renderer draws the box.
	 */
	public void DrawExpandingBox(GS60_Android_Image img, int x, int y, int final_box_w, int final_box_h, int img_body_w, int img_body_h, int borderx, int bordery)
	{
		DrawExpandingBoxEx(img, x, y, final_box_w, final_box_h, img_body_w, img_body_h, borderx, bordery, 0, 0, 1, 0xFFFFFF);
	}

	/**
	 * Draws one run of wrapped text, mapping its logical, unrotated coordinates back to the screen
	 * for the current font rotation. It is the inverse of the mapping at the start of
	 * DrawWrappedText. It also answers the height query: the first run whose y reaches the
	 * threshold records its start index.
	 */
	public void HELPER_RotatedDrawWrappedText_DrawSubstring(boolean actually_draw, String s, int first, int n, int x, int y, int relative_to_x)
	{
		// Setting the threshold to Integer.MAX_VALUE makes the query fire only once per call.
		if (y >= drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h) {
			drawwrappedtext_what_character_first_draws_at_or_below_this_height__output__char = first;
			drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h = Integer.MAX_VALUE;
		}
				
		switch (cur_font.GetRotation()) {
			// Rotation 1: screen x = W - logical y and screen y = logical x, which undoes
			// DrawWrappedText's y = W - x, x = y.
			case 1:
			{
				int temp = y;
				y = x;
				x = applet.dph_screen_w__use_macro_instead - temp;
			}
			break;
			// Rotation 2 mirrors both axes, so it is its own inverse.
			case 2:
				y = applet.dph_screen_h__use_macro_instead - y;
				x = applet.dph_screen_w__use_macro_instead - x;
			break;
			// Rotation 3: screen x = logical y and screen y = H - logical x.
			case 3:
			{
				int temp = y;
				y = applet.dph_screen_h__use_macro_instead - x;
				x = temp;
			}
			break;
			default:
				/* do nothing */
			break;
		}
		// With actually_draw false only the coordinates and the query are handled. This is how
		// callers measure text without drawing it.
		if (actually_draw) {
			DrawSubstring(s, first, n, x, y, relative_to_x);
		}
	}

	/* Word-wraps the text into the given box.  '\\' starts a new paragraph, '}' right-justifies the text after it.
	 * With recurring_char_offset >= 0, returns the offset to continue drawing from (-1 once all text is drawn);
	 * otherwise returns the height taken up by the text.
	 */
	public int DrawWrappedText(boolean actually_draw, String s, int x, int y, int width, int height, int scroll_yoff, int line_y_space, int paragraph_y_space, int paragraph_indent, int relative_arg, int recurring_char_offset)
	{
		/* if rotated, change up the variables to do the logic AS IF it was at rotation 0, then make the corrections after, as much as possible */
		int font_rotation = cur_font.GetRotation();
		// Moves the box into an unrotated frame, so the wrapping logic is the same for all four
		// rotations. The 90-degree cases also swap width and height.
		switch (font_rotation) {
			case 1:
			{
				int temp;
				temp = width;
				width = height;
				height = temp;
				temp = y;
				y = applet.dph_screen_w__use_macro_instead - x;
				x = temp;;
			}
			break;
			case 2:
				y = applet.dph_screen_h__use_macro_instead - y;
				x = applet.dph_screen_w__use_macro_instead - x;
			break;
			case 3:
			{
				int temp;
				temp = width;
				width = height;
				height = temp;
				temp = y;
				y = x;
				x = applet.dph_screen_h__use_macro_instead - temp;
			}
			break;
			default:
				/* do nothing */
			break;
		}
		
		// Per-call outputs are reset here; the caller reads them afterwards.
		drawwrappedtext_bad_wrap_count = 0;
	
		drawwrappedtext_line_count = 0;
		
		// A nonnegative recurring_char_offset resumes paging from that character. A negative one
		// draws the whole text from the start.
		int last_space = recurring_char_offset >= 0 ? recurring_char_offset : 0;
		int token_start = recurring_char_offset >= 0 ? recurring_char_offset : 0;
		
		// ytop is the clip top and the page limit. It stays fixed while y moves up by scroll_yoff.
		int ytop = y;
		// scroll_yoff shifts the text up without moving the clip top ytop. The vertical scroller passes
		// its slide offset here.
		y -= scroll_yoff;
		
		// Turns the caller's relative query height into an absolute one. The field is added to,
		// not replaced, so the caller must set it fresh before every call.
		drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h += y;
		drawwrappedtext_what_character_first_draws_at_or_below_this_height__output__char = -1;
		drawwrappedtext_end_of_text_x = x;
		drawwrappedtext_end_of_text_y = y;
		drawwrappedtext_last_char_width = 0;
		
		boolean was_space = false;
		boolean new_paragraph = true;
		boolean right_justified_paragraph = false;
		
		int len = 0;
		if (s !=null) {
			len = s.length();}
		
		drawwrappedtext_font_height = GetFontHeight();
		
		// Vertical advance per line.
		int dy = drawwrappedtext_font_height + line_y_space;
		
		/* start of the current line; also the return value */
		int n;
		
		// Wrapping only runs for non-empty text and a box with positive height; other cases return
		// at the bottom.
		if (/*text contains text*/ s !=null && len != 0 && /*rect has some height*/ height > 0) {
			// The clip is a full-width band from ytop of the given height. It only matches the
			// screen when unrotated, so rotated text is left unclipped.
			SetClip(0, ytop, dph_screen_w__use_macro_instead, height);
			if (font_rotation != 0) {
				NoClip();
			}
			// The full box is kept so lines clear of the avoidance box can return to it.
			int old_x = x;
			int old_width = width;
			
			int aux_x = x;
			int aux_width = width;
			
			// Prepares a narrower layout for lines that overlap the avoidance box. If the text
			// starts left of the box it loses width on the right; otherwise it starts after the
			// box. Example: x=20, width=200, box_x=150 leaves an aux width of 130.
			if (drawwrappedtext_avoidance_box_active) {
				if (x < drawwrappedtext_avoidance_box_x) {
					/* try to shrink the text width to accommodate the avoidance box at the right */
					int avoidance_area_width = x + width - drawwrappedtext_avoidance_box_x;
					if (avoidance_area_width > 0) {
						aux_width = aux_width - avoidance_area_width;
					}
				}
				else {
					/* try to shrink the text width and offset the text to accommodate the avoidance box at the left */
					int avoidance_area_width = drawwrappedtext_avoidance_box_x + drawwrappedtext_avoidance_box_w - x;
					// The box covers the left of the text, so the text moves to the box's right
					// edge and gives up the overlap.
					if (avoidance_area_width > 0) {
						aux_width = aux_width - avoidance_area_width;
						aux_x = drawwrappedtext_avoidance_box_x + drawwrappedtext_avoidance_box_w;
					}
				}
				
				/* if the current line overlaps the y-zone that is occupied by the box, use the auxes. */
				if (drawwrappedtext_font_height + y > drawwrappedtext_avoidance_box_y && y < drawwrappedtext_avoidance_box_y2) {
					// The first line uses the narrowed layout only if its band touches the box's
					// vertical span.
					x = aux_x;
					width = aux_width;
				}
			}
		
			// Runs one past the end. That final step acts as a space and flushes the last line.
			for (int i = recurring_char_offset >= 0 ? recurring_char_offset : 0; i <= len; ++i)
			{
				/* examine text char */
				char c;
				if (i == len)
					c = ' ';
				else
				{
					c = s.charAt(i);
				}

				// Lines can only break at a space, a paragraph mark '\\' or a right-justify mark
				// '}'.
				if (c == ' ' || c == '\\' || c == '}')
				{
					// Measures the whole candidate line from its start to here, not just the last
					// word, plus the indent on a paragraph's first line.
					int line_w = GetSubstringWidth(s, token_start, i - token_start);
					/* add in the extra width if this is the first line of the paragraph */
					if (new_paragraph){
						line_w += paragraph_indent;}
					// The line still fits at an ordinary space, so wrapping waits for a later
					// break point.
					if (line_w <= width && i != len && c != '\\' && c != '}')
					{
						was_space = true;
					}
					else
					{
						// n keeps the start of the line being emitted.
						n = token_start;
						boolean next_is_new_paragraph = false;
						boolean next_is_right_justified = false;
						int draw_len;
						// The line overflowed. i steps back so the current character is looked at
						// again for the next line.
						if ((i != len && c != '\\' && c != '}') || line_w > width) {
							--i;
							// No space has fitted since the line began, so one word is wider than
							// the box and must be cut.
							if (!was_space) {
								/* No word space clue since last newline/word: chop the word off at the limit */
								int end_token;
								// Shrinks the cut until the piece fits.
								for (end_token = i; GetSubstringWidth(s, token_start, end_token - token_start) > width; end_token--) {}
								/* look back for anything non-alphanumeric */
								for (int j = end_token - 1; j > token_start; j--)
								{
									// Prefers to break just after the last non-alphanumeric
									// character, such as a hyphen. Example: "abc-defghij" cut
									// after 'h' breaks after "abc-". Each forced cut is counted in
									// drawwrappedtext_bad_wrap_count.
									char p = s.charAt(j);
									if ((p < '0' || p > '9') && // excludes non-digits
											(p < 'A' || p > 'Z') && // excludes uppercase
											(p < 'a' || p > 'z')) // excludes lowercase
									{
										end_token = j + 1;
										break;
									}
								}
								draw_len = end_token - token_start;
								token_start = end_token;
								drawwrappedtext_bad_wrap_count++;
							}
							else {
								// Normal wrap: draw up to the last space that fitted and begin the
								// next line after it.
								draw_len = last_space - token_start;
								token_start = last_space + 1;
							}
						}
						else {
							// A mark or the end of the text ends the line here. The mark itself is
							// consumed and sets up the next line's mode.
							draw_len = i - token_start;
							token_start = i + 1;
							if (c == '\\') {
								next_is_new_paragraph = true;
							}
							if (c == '}') {
								next_is_right_justified = true;
							}
						}

						// Runs of zero length, such as from doubled marks, still take a line but
						// draw nothing.
						if (draw_len > 0)
						{
							if (right_justified_paragraph)
							{
								// Alignment code 2 makes DrawSubstring shift left by the full
								// width, so the run ends at the box's right edge.
								HELPER_RotatedDrawWrappedText_DrawSubstring(actually_draw, s, n, draw_len, x + width - 1, y, 2);
							}
							else
							{
								HELPER_RotatedDrawWrappedText_DrawSubstring(actually_draw, s, n, draw_len, x + (new_paragraph ? paragraph_indent : 0), y, relative_arg);
							}
							drawwrappedtext_end_of_text_y = y;
							// Records where the last drawn run ends; for right-justified text that
							// is always the right edge.
							drawwrappedtext_end_of_text_x = (right_justified_paragraph ? width - 1 : (new_paragraph ? paragraph_indent : 0) + GetSubstringWidth(s, n, draw_len)) + x;
							drawwrappedtext_last_char_width = GetSubstringWidth(s, n + draw_len - 1, 1);
						}
						
						// Empty lines are counted too.
						drawwrappedtext_line_count++;
						
						// After a '}', tries to right-align the text up to the next '\\' on this
						// same line. The gap to the left part must be at least 3 px. Otherwise i
						// is restored and that text becomes its own right-justified line.
						if (next_is_right_justified)
						{
							/* try to fit the right-justified text on the same line */
							int save_i = i;
							// Scans to the end of the paragraph.
							for (; i < len && s.charAt(i) != '\\'; i++) {}
							int right_text_w = GetSubstringWidth(s, token_start, i - token_start);
							if (right_text_w + line_w + 3 < width) {
								HELPER_RotatedDrawWrappedText_DrawSubstring(actually_draw, s, token_start, i - token_start, x + width - 1, y, 2);
								next_is_right_justified = false;
								if (i < len) {
									next_is_new_paragraph = true;
								}
								token_start = i + 1;
							}
							else {
								i = save_i;
							}
						}
						
						// Advance to the next line.
						y += dy;
						right_justified_paragraph = next_is_right_justified;
						new_paragraph = false;
						if (next_is_new_paragraph)
						{
							// Each extra '\\' directly after one adds paragraph_y_space and skips
							// one character.
							while (i + 1 < len && s.charAt(i + 1) == '\\') {
								i++;
								token_start++;
								y += paragraph_y_space;
							}
							new_paragraph = true;
						}
				
						// Picks the narrowed or full layout again for the new line's position.
						if (drawwrappedtext_avoidance_box_active) {
							if (drawwrappedtext_font_height + y > drawwrappedtext_avoidance_box_y && y < drawwrappedtext_avoidance_box_y2) {
								x = aux_x;
								width = aux_width;	
							}
							else {
								/* just reset x and width.*/
								x = old_x;
								width = old_width;
							}
						}
						// Paging mode stops at the end of the text, once the page is full, or
						// before a line that would hang past the bottom when the straddler option
						// is set. The one-shot options are cleared on the way out.
						if (recurring_char_offset >= 0 && 
								(
								i == len || 
								y >= ytop + height
								|| drawwrappedtext_font_height + y > ytop + height && drawwrappedtext_dont_draw_straddler_at_bottom
								)) {
							NoClip();
							drawwrappedtext_avoidance_box_active = false;
							drawwrappedtext_dont_draw_straddler_at_bottom = false;
						
							// The -100 tells the caller that text remains beyond this page.
							if (i != len) {
								drawwrappedtext_end_of_text_y = -100;
							}
							// If the last line fitted, the next page starts after it, or -1 is
							// returned when nothing is left. If it overflowed, n still holds that
							// line's start, so the next page draws it again.
							if (y <= ytop + height) {
								if (i == len) {
									return -1;
								}
								n = token_start;
							}
							return n;
						}
						// Each new line starts with no space yet fitted.
						was_space = false;
					}
					// Each break character becomes the latest candidate for a wrap.
					last_space = i;
				}
			}
			// Measure mode: clear the clip and the one-shot options, then return the height used.
			// Example: 3 lines of a 20 px font with 4 px spacing advance 72, so the result is 68.
			NoClip();
			drawwrappedtext_avoidance_box_active = false;
			drawwrappedtext_dont_draw_straddler_at_bottom = false;
			// Height used: total advance minus the spacing after the last line, with the scroll_yoff
			// shift added back.
			n = y - ytop + scroll_yoff - line_y_space;
		}
		else
		{
			// Nothing was drawn, but the one-shot options are cleared anyway.
			drawwrappedtext_avoidance_box_active = false;
			drawwrappedtext_dont_draw_straddler_at_bottom = false;
			
			// Text with no room: paging returns the unchanged start offset and measuring returns
			// 0.
			if (s != null && len != 0) {
				n = recurring_char_offset < 0 ? 0 : recurring_char_offset;
			}
			else {
				// No text at all: paging returns -1 (done) and measuring returns a single line
				// advance.
				if (recurring_char_offset >= 0) {
					dy = -1;
				}
				n = dy;
			}
		}
		return n;
	}

    /**
     * Draws a single line, or the longest prefix that fits followed by "...". Text containing '}'
     * is measured as its two parts plus a 3 px gap, like DrawWrappedText's right-justify mark.
     */
    public void DrawString_Ellipsis(String s, int x, int y, int w, int relative_arg)
    {
    	int len = 0;
    	if (s !=null)
    		len = s.length();
        int total_w = GetStringWidth(s);
        int length_of_substring_that_fits = 0;
        int i = 0;
        int brace_index;
    	
        for (i = 0; i < len; i++) {
        	if (s.charAt(i) == '}') {
        		break;}
        }
        brace_index = i;
        
        if (brace_index != len) {
        	total_w = GetSubstringWidth(s, 0, brace_index) + GetSubstringWidth(s, brace_index+1, len-brace_index-1) + 3;
        }
        
        // When it fits, it is drawn through DrawWrappedText with a one-line box, so '}' and '\\'
        // keep their meaning.
        if (total_w < w) {
        	DrawWrappedText(true, s, x, y, w, GetFontHeight(), 0, 0, 0, 0, relative_arg, -1);
        } else {
	        int ellipsis_size = GetStringWidth("...");
	        // Stops at the first prefix whose width reaches the limit; the decrement then gives
	        // the longest prefix that stays below w minus the ellipsis width.
	        for (length_of_substring_that_fits = 0; GetStringWidth(s, 0, length_of_substring_that_fits) < (w - ellipsis_size); length_of_substring_that_fits++);
	        length_of_substring_that_fits--;
	        if (length_of_substring_that_fits > 0) {
		        int subw = GetStringWidth(s, 0, length_of_substring_that_fits);
		        // Only centered text (1) is re-centered. Every other alignment is drawn from x as
		        // left-aligned.
		        if (relative_arg == 1) {
		        	x -= (subw + ellipsis_size) >> 1;}
		        
		        DrawSubstring(s, 0, length_of_substring_that_fits, x, y, 0);
		        x += subw;
		        DrawString("...", x, y, 0);
	        }
        }
    }

	/**
	 * Scales each RGB channel by current_state/max_state and clamps at 255, so states above max
	 * brighten. Example: 0x804020 at 1/2 gives 0x402010. max_state must be nonzero.
	 */
	public int ModulateColor(int color, int current_state, int max_state)
	{
		int r = ((color >> 16) & 0xFF) * current_state / max_state;
		int g = ((color >> 8) & 0xFF) * current_state / max_state;
		int b = (color & 0xFF) * current_state / max_state;
		if (r > 255) r = 255;
		if (g > 255) g = 255;
		if (b > 255) b = 255;
		int new_color = (r << 16) + (g << 8) + b;
		return new_color;
	}

	/**
	 * Linear blend per channel: current_state == max_state gives color_init and 0 gives
	 * color_after. Example: init 0xFF0000, after 0x0000FF, 1 of 4 gives 0x3F00BF. Alpha bits are
	 * dropped.
	 */
	public int ModulateTwoColors(int color_init, int color_after, int current_state, int max_state)
	{
		int r = (((color_init >> 16) & 0xFF) * current_state + ((color_after >> 16) & 0xFF) * (max_state - current_state)) / max_state;
		int g = (((color_init >> 8) & 0xFF) * current_state + ((color_after >> 8) & 0xFF) * (max_state - current_state)) / max_state;
		int b = ((color_init & 0xFF) * current_state + (color_after & 0xFF) * (max_state - current_state)) / max_state;
		int new_color = (r << 16) + (g << 8) + b;
		return new_color;
	}

    /**
     * Draws the left and right soft buttons from a strip of five frames and registers a hotspot
     * for each. The left one sends keycode 3 and the right one 4, with flags 24: priority 0, a
     * click on in-place release, and swallowing while in place. A negative subid hides that
     * button.
     */
    public void DrawSoftbuttons(int color_bg, int color_text, int img_left_subid, int img_right_subid, int yoff)
    {
    	/* draw the two corner softbutton hotspot types. */
    	if (this.dph_draw_softbuttons)
    	{
			// Loads the strip lazily, and again if it was released, for example after the GL
			// context was lost.
			if (menu_mgr.menuGraphicalSoftbuttons == null || menu_mgr.menuGraphicalSoftbuttons.isLoaded() == false)
			{
				if (menu_mgr.menuGraphicalSoftbuttons == null)
					menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
				menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
			}
			
			SetColor(color_text);
			int img_id = 0;
			int margin = 10;
			// The strip is split into five equal frames. Example: a 200 px image gives 40 px
			// frames.
			int subimage_w = menu_mgr.menuGraphicalSoftbuttons.getWidth() / 5;
			int subimage_h = menu_mgr.menuGraphicalSoftbuttons.getHeight() / 1;
    		
    		/* calc x positions */
    		int xpos_left = 1;
    		if (applet.positional_data != null) {
    			xpos_left = applet.positional_data[0][4];}
    		
    		// Both buttons keep row 4's inset from their screen edge.
    		int xpos_right = dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][4] : 1) - subimage_w;
    		
    		// Sits above row 2's bottom margin; yoff lets callers slide the bar.
    		int ypos = dph_screen_h__use_macro_instead + yoff - subimage_h - (applet.positional_data != null ? applet.positional_data[0][2] : 1);
			
    		if (img_left_subid >= 0)
    		{
				// The origin is moved left by subid frames, so the rectangle shows frame subid.
				applet.gs60_renderer.DrawSubImage(menu_mgr.menuGraphicalSoftbuttons,
						xpos_left, ypos,
						subimage_w,
						subimage_h,
						xpos_left - subimage_w * img_left_subid,
						ypos - img_id * subimage_h,
						0xFFFFFF, 0);

				applet.NoClip();
				// The hotspot is enlarged by a 10 px margin on every side.
				applet.Touchscreen_HotspotRegistry_AddHotspot(xpos_left - margin, ypos - margin,
						subimage_w + margin * 2,
						subimage_h + margin * 2,
						3, 24);
    		}
    		
    		if (img_right_subid >= 0)
    		{
				applet.gs60_renderer.DrawSubImage(menu_mgr.menuGraphicalSoftbuttons,
						xpos_right, ypos,
						subimage_w,
						subimage_h,
						xpos_right - subimage_w * img_right_subid,
						ypos - img_id * subimage_h,
						0xFFFFFF, 0);

				applet.NoClip();
				applet.Touchscreen_HotspotRegistry_AddHotspot(xpos_right - margin, ypos - margin,
						subimage_w + margin * 2,
						subimage_h + margin * 2,
						4, 24);
    		}
    	}
    }

    public void DrawMenuBackground()
    {
    	PROJ_DrawMenuBackgroundOverlay();
    }

    /**
     * Shows a long name one line at a time. It holds a page for 1250 ms, slides up over 500 ms,
     * then jumps to the next page, whose start the previous draw reported. After the last page it
     * waits another 500 ms and starts over. mb.starting_time of 0 means the animation has not
     * started.
     */
    public void DrawVerticallyScrollingMenuButtonOrTitle(GS60_MenuButton mb, int x, int y, int w, int relative_arg)
    {
    	int now = (int) SystemClock.uptimeMillis();
    	int delta_time = (now - mb.starting_time);
    	
    	int h = GetFontHeight();
    	int offset = 0;
    	// The first call only records the start time.
    	if (mb.starting_time == 0)
    	{
    		/* reset keyframe->begin */
    		mb.starting_time = now;
    	}
    	else if (delta_time > 1250)
    	{
    		delta_time -= 1250;
    		// A negative next page means the previous draw reached the end of the text.
    		if (mb.next_scrolling_char < 0)
    		{
    			/* we're still at the last page, restart from the first page */
    			if (delta_time > 500)
    			{
    				/* reset keyframe->begin */
    				mb.scrolling_char = 0;
    				// Back to the first page.
    				mb.starting_time = now;
    			}
    		}
    		else
    		{
    			/* scroll down to the next keyframe, which was already located by the prior page's render. */
    			if (delta_time >= 500)
    			{
    				/* reset keyframe->begin */
    				mb.scrolling_char = mb.next_scrolling_char;
    				// The page that was sliding in becomes current.
    				mb.starting_time = now;
    			}
    			else
    			{
    				/* slide into next keyframe */
    				offset = h * delta_time / 500; /* delta_time/500 = y percentage of h */
    			}
    		}
    	}
    	
    	// 22 px are kept back for the navigation arrows.
    	if (mb.navigate_to_menu_left != 0 || mb.navigate_to_menu_right != 0)
			w -= 22;
		
		if (mb.long_scrolling_name != null)
		{
			// Paging mode: the draw returns the next page's start, or -1 when all text is shown.
			// The one-line height h clips each page. During a slide the offset is h*dt/500, so 250
			// ms into a 20 px slide gives 10 px.
			mb.next_scrolling_char = DrawWrappedText(true, mb.long_scrolling_name, x, y,  w, h, offset, 0, 0, 0, relative_arg, mb.scrolling_char);
		}
    }

    /**
     * Draws left and right arrows beside the current little box's title and registers hotspots for
     * them: keycode 12 on the left, 13 on the right, each 30×18. Button flag 0x400000 suppresses
     * both.
     */
    public void DrawLeftRightNavigationArrows(GS60_MenuButton mb, int h)
    {
		if ((mb.flags & 0x400000) == 0)
		{
			if (mb.navigate_to_menu_left != 0 || mb.navigate_to_menu_right != 0)
			{
				int arrow_y;
				int arrow_x1;
				int arrow_x2;
				int arrow_hs_w = 30;
				int arrow_hs_h = 18;
				
				// Vertically centered on the title band of the current box.
				arrow_y = applet.menu_bg_screen_yoff + applet.dynamic_little_boxes__title_y[applet.dynamic_little_boxes__cur_index] + (applet.dynamic_little_boxes__title_h[applet.dynamic_little_boxes__cur_index] >> 1) - 1;
				arrow_x1 = applet.menu_bg_screen_xoff + 1 + applet.dynamic_little_boxes__title_x[applet.dynamic_little_boxes__cur_index];
				arrow_x2 = applet.menu_bg_screen_xoff - 1 + applet.dynamic_little_boxes__title_x[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__title_w[applet.dynamic_little_boxes__cur_index];
				
				// Hotspots extend past the arrow tips so they are easier to hit.
				Touchscreen_HotspotRegistry_AddHotspot(arrow_x1 - 12, arrow_y - (arrow_hs_h >> 1), arrow_hs_w, arrow_hs_h, 12, 24);
				Touchscreen_HotspotRegistry_AddHotspot(arrow_x2 - 18, arrow_y - (arrow_hs_h >> 1), arrow_hs_w, arrow_hs_h, 13, 24);
				
				// Enabled arrows pulse between gold and the dim color, following
				// arrow_modulation_factor (0..400).
				int color_bright = ModulateTwoColors(0xE5BB30, 0x2D2400, arrow_modulation_factor, 400);
				int color_dim = 0x2D2400;
				int i;
				// Each arrow is six 1-pixel columns with heights 11, 9, 7, 5, 3, 1, forming a
				// triangle that points outward.
				for (i = 0; i < 6; i++)
				{
					if (mb.navigate_to_menu_left != 0)
					{
						SetColor(color_bright);
					}
					else
					{
						SetColor(color_dim);
					}
					FillRect(arrow_x1 + 6 - 1 - i, arrow_y - (5 - i), 1, ((6 - i) << 1) - 1);
					if (mb.navigate_to_menu_right != 0)
					{
						SetColor(color_bright);
					}
					else
					{
						SetColor(color_dim);
					}
					FillRect(arrow_x2 - 6 + i, arrow_y - (5 - i), 1, ((6 - i) << 1) - 1);
				}
			}
		}
    }

    /**
     * Draws the menu title, unless the project-specific title drawing handles it.
     * @param mb
     * @param relative_arg
     * @return the title height
     */
    public int DrawMenuTitle(GS60_MenuButton mb, int relative_arg)
    {
    	// Bit 0x4000 of relative_arg asks for the title to be drawn.
    	boolean draw_title = false;
    	
    	draw_title = (relative_arg & 0x4000) != 0;
    	
    	// A nonzero return from the project hook stands in for the title height and skips the
    	// default drawing. The hook here always returns 0.
    	int title_h_overrider = PROJ_DrawMenuTitle(mb, draw_title); /* possibly consume draw call */
    	if (title_h_overrider != 0)
    		return title_h_overrider;
    	
    	if (draw_title)
    	{
			// Menus 300 and 101 get a dark text color, and every other menu white.
			applet.graphical_font__menu.SetFontAndColor(0x961B1B, (applet.menu_mgr.cur_menu_id != 300 && applet.menu_mgr.cur_menu_id != 101) ? 0xFFFFFF : 0x350808, 0);
			
			// Centered on the title band, with 2 px of padding on each side.
			DrawVerticallyScrollingMenuButtonOrTitle(mb,
					applet.dynamic_little_boxes__title_x[applet.dynamic_little_boxes__cur_index] + menu_bg_screen_xoff + (applet.dynamic_little_boxes__title_w[applet.dynamic_little_boxes__cur_index] >> 1),
					applet.dynamic_little_boxes__title_y[applet.dynamic_little_boxes__cur_index] + menu_bg_screen_yoff,
					applet.dynamic_little_boxes__title_w[applet.dynamic_little_boxes__cur_index] - 4,
					1);
			
	    	DrawLeftRightNavigationArrows(mb, applet.GetFontHeight(applet.graphical_font__menu) + 2);

    	}
    	
    	// The band height is returned whether or not the title was drawn, so callers can reserve
    	// the space.
    	return applet.dynamic_little_boxes__title_h[applet.dynamic_little_boxes__cur_index];
    }

	/**
	 * Draws bouncing up and down arrows when a list has more items than fit, and registers their
	 * hotspots: keycode 10 for up, 11 for down. Nothing is drawn when num_drawn >= num_total.
	 */
	public void DrawScrollBar(int num_total, int num_top, int num_drawn, int num_highlighted,
	int top_left_x, int top_left_y, int scrollbar_h, int color_prim_dark, int color_prim_light,
	int color_cyan_bright, int color_cyan_dark,
	int color_accent_bright)
	{
		if (num_drawn >= num_total) return;

		int up_arrow_top_y, dn_arrow_top_y;

 		ModulateTwoColors(color_cyan_bright,color_cyan_dark,arrow_modulation_factor,400);

		int up_arrow_left_x;
		int dn_arrow_left_x;
		
		int arrow_anim_factor = 0;

		{
			// menu_arrows_v.png is loaded lazily or reloaded if it was released.
			if (menu_mgr.menuVScrollArrowImage == null || menu_mgr.menuVScrollArrowImage.isLoaded() == false) {
					if (menu_mgr.menuVScrollArrowImage == null) menu_mgr.menuVScrollArrowImage = new GS60_Android_Image();
					menu_mgr.menuVScrollArrowImage.LoadImage("/menu_arrows_v.png");
			}

			arrow_anim_factor = 0;
			{
				int arrow_bounce_period=1000;					//means it completes a back-and-forth cycle within a second
				int arrow_bounce_half_period=arrow_bounce_period>>1;
				// Arrows use the lower frame row for the first 500 ms of every second, which gives
				// the bounce.
				int arrow_bounce_rel_t = 0x7fffffff & (int)SystemClock.uptimeMillis();
				arrow_bounce_rel_t = arrow_bounce_rel_t % arrow_bounce_period;
				if (arrow_bounce_rel_t < arrow_bounce_half_period) {
					arrow_anim_factor = 1;
				}
			}

			// menu_arrows_v.png holds four frames in a 2x2 grid
			int arrow_height = menu_mgr.menuVScrollArrowImage.getHeight()/2;
			// The image is a 2×2 grid: column 0 is used for up and column 1 for down, with the
			// rows as the two bounce frames.
			int arrow_width=menu_mgr.menuVScrollArrowImage.getWidth()/2;

			{
				int margin = 4;
				int arrow_color = 0xffffff;

				// The up arrow sits just above the list, clamped to the top of the screen.
				int arrow_y = top_left_y - arrow_height; if (arrow_y < 0) arrow_y = 0;

				// The up arrow appears only when the list has scrolled past its first item.
				if (num_top != 0)
				{
					up_arrow_left_x = (top_left_x);
					up_arrow_top_y = (arrow_y+arrow_height);

					up_arrow_left_x -= arrow_width>>1;
					up_arrow_top_y-= arrow_height;
				
					applet.gs60_renderer.DrawSubImage(menu_mgr.menuVScrollArrowImage,
						up_arrow_left_x,
						up_arrow_top_y,
						arrow_width,
						arrow_height,
						up_arrow_left_x, up_arrow_top_y-arrow_height*arrow_anim_factor, arrow_color, 0);

					applet.NoClip();
					Touchscreen_HotspotRegistry_AddHotspot(up_arrow_left_x-margin,
						up_arrow_top_y-margin
					,arrow_width+margin*2, arrow_height+margin*2, 10, 24
					);
				}

				// The down arrow sits right under the list, clamped so it stays on screen.
				arrow_y = top_left_y+scrollbar_h;

				if ((arrow_y  + arrow_height)>=dph_screen_h__use_macro_instead) arrow_y = dph_screen_h__use_macro_instead - arrow_height;
				// The down arrow appears only when items remain below the visible ones.
				if ((num_top + num_drawn) < num_total)
				{
					dn_arrow_left_x = (top_left_x); 
					dn_arrow_top_y = (arrow_y);
				
					dn_arrow_left_x -= arrow_width>>1;				
				
					// Moving the origin left by one arrow width selects column 1.
					applet.gs60_renderer.DrawSubImage(menu_mgr.menuVScrollArrowImage,
						dn_arrow_left_x,
						dn_arrow_top_y,
						arrow_width,
						arrow_height,
						dn_arrow_left_x-arrow_width, dn_arrow_top_y-arrow_height*arrow_anim_factor, arrow_color, 0);

					applet.NoClip();
					Touchscreen_HotspotRegistry_AddHotspot(dn_arrow_left_x-margin,
						dn_arrow_top_y-margin
					,arrow_width+margin*2, arrow_height+margin*2, 11, 24
					);
				}

			}

		}
	}


	// A full turn is 0x4000 units; sin_table holds the first quarter wave.
	public int Sin(int num) {
		// Angles are in units where 0x4000 is a full turn, and the result is in units where 16384
		// is 1.0.
		int val = 0;

		boolean isNegative = false;

		// Wraps any angle into one turn.
		num = num & 0x3fff;

		// The second half of the turn is negative: 12288..16383 mirrors to 16384-num and
		// 8192..12287 shifts down by 8192.
		if (num >= 8192) {
			isNegative = true;
			if (num >= 12288) {
				num = 16384 - num;
			} else {
				num -= 8192;
			}
		} else if (num >= 4096) {
			// The second quarter mirrors the first. Example: 5120 becomes 3072.
			num  = 8192 - num;
		}

		// 4096 quarter-turn units map to 128 table steps, 32 units per step. Example: 3072 becomes
		// index 96, and 4096 becomes 128, the peak 16384.
		num = num >> 5;
		val = sin_table[num];

		if (isNegative) {
			val *= -1;
		}

		return val;
	}

	// Bit-by-bit fixed-point square root.
	public int ComputeSqrt(int num) {

		// Square root in 14-bit fixed point: for num = v·16384 the result is about √v·16384.
		// Example: 65536 (4.0) gives 32768 + 64.
		int op  = num;
    	int res = 0;
    	int one = 1 << 22;
    	int one_sqr = 1 << 30;

		// The first loop sets result bits 1<<22 down to 1<<14, testing whether each can be added
		// without passing num.
		for (int i = 0; i < 9; ++i) {
			int new_op=(res<<(9-i))+one_sqr;
    		if (new_op <= op)
        	{
            	op   -= new_op;
            	res += one;
        	}

			one>>=1;
        	one_sqr>>=2;
		}

		// The second loop sets bits 1<<13 down to 1<<7, with the running result shifted down to
		// match the smaller steps.
		for (int i = 0; i < 7; ++i) {
			int lval = res>>i;
			int new_op=lval + one_sqr;
    		if (new_op <= op)
        	{
            	op   -= new_op;
            	res += one;
        	}

			one>>=1;
        	one_sqr>>=2;
		}

		// 64 is half of the smallest bit resolved (1<<7), so the result lands mid-way in the last
		// step.
		res+=64;

		return res;
	}



	/**
	 * Clips an axis-aligned, possibly mirrored quad to the clip rectangle before a scaled draw.
	 * Corners 1 and 2 share a top or bottom edge, and 1 and 3 share a side. For each cut edge, the
	 * retained fraction (in 1/16384 units) shrinks the source rectangle to match. A quad with zero
	 * size, or entirely outside, is not drawn.
	 */
	public void DrawScaledSubImageClippedAgainstClipRect(GS60_Android_Image img, int rel_x1, int rel_y1, int rel_x2, int rel_y2, int rel_x3, int rel_y3
		, int rel_x4, int rel_y4, int src_x, int src_y, int src_w, int src_h, int color
	, int transparency
	, int clip_x, int clip_y, int clip_w, int clip_h
	) {
		
			// Clip vertically
			if (rel_y1 < rel_y3) {
				// rel_y1 < rel_y3 means the image is upright: corner 1 is at the top.
				int clip_y_plus_clip_h = clip_y + clip_h;
				if( (rel_y3 <= clip_y )
					||
					(rel_y1 >= clip_y_plus_clip_h )
					|| (rel_y3 == rel_y1)
				) {
				// Entirely outside the clip region
				return;
				}

				if (rel_y1 < clip_y) {
					// Example: y1 = -50, y3 = 150, clip_y = 0 keeps 150/200 = 0.75 (12288). A
					// 100-row source then starts 25 rows lower and is 75 rows high.
					int percent_retained = (int)((((long)(rel_y3-clip_y))<<14)/(rel_y3-rel_y1)); 
					rel_y2 = clip_y;
					rel_y1 = clip_y;
					// Cutting the top of an upright image skips source rows, so src_y moves down.
					src_y += (int)(((long)src_h * (16384-percent_retained)) >> 14);
					src_h  = (int)(((long)src_h * percent_retained) >> 14);
					}

				// Cutting the bottom only shortens the source.
				if (rel_y3 > clip_y_plus_clip_h) {
					int percent_retained = (int)((((long)(clip_y_plus_clip_h-rel_y1))<<14)/(rel_y3-rel_y1)); 
					rel_y4 = clip_y_plus_clip_h;
					rel_y3 = clip_y_plus_clip_h;
					src_h  = (int)(((long)src_h * percent_retained) >> 14);
					}

			} else {//rel_y1 >= rel_y3

				// The vertically mirrored case: corner 1 is the bottom edge, so the source-start
				// adjustment happens on the opposite side.
				int clip_y_plus_clip_h = clip_y + clip_h;
				if( (rel_y1 <= clip_y )
					||
					(rel_y3 >= clip_y_plus_clip_h)
					||(rel_y3 == rel_y1)
				) {
				// Entirely outside the clip region
				return;
				}

				// The screen top here shows the end of the source, so only src_h shrinks.
				if (rel_y3 < clip_y) {
					int percent_retained = (int)((((long)(rel_y1-clip_y))<<14)/(rel_y1-rel_y3)); 
					rel_y4 = clip_y;
					rel_y3 = clip_y;
					src_h  = (int)(((long)src_h * percent_retained) >> 14);
					}

				if (rel_y1 > clip_y_plus_clip_h) {
					int percent_retained = (int)((((long)(clip_y_plus_clip_h-rel_y3))<<14)/(rel_y1-rel_y3)); 
					rel_y2 = clip_y_plus_clip_h;
					rel_y1 = clip_y_plus_clip_h;
					src_y += (int)(((long)src_h * (16384-percent_retained)) >> 14);
					src_h  = (int)(((long)src_h * percent_retained) >> 14);
					}
			}
			// end vertical clip
			

			// Clip horizontally
			if (rel_x1 < rel_x2) {
				// The horizontal pass mirrors the vertical one, using corners 1 and 2 and
				// src_x/src_w.
				int clip_x_plus_clip_w = clip_x + clip_w;
				if( (rel_x2 <= clip_x )
					||
					(rel_x1 >= clip_x_plus_clip_w )
					||
					(rel_x2 == rel_x1)
				) {
				// Entirely outside the clip region
				return;
				}

				// Cutting the left of a non-mirrored image skips source columns.
				if (rel_x1 < clip_x) {
					int percent_retained = (int)((((long)(rel_x2-clip_x))<<14)/(rel_x2-rel_x1)); 
					rel_x3 = clip_x;
					rel_x1 = clip_x;
					src_x += (int)(((long)src_w * (16384-percent_retained)) >> 14);
					src_w  = (int)(((long)src_w * percent_retained) >> 14);
					}

				if (rel_x2 > clip_x_plus_clip_w) {
					int percent_retained = (int)((((long)(clip_x_plus_clip_w-rel_x1))<<14)/(rel_x2-rel_x1)); 
					rel_x4 = clip_x_plus_clip_w;
					rel_x2 = clip_x_plus_clip_w;
					src_w  = (int)(((long)src_w * percent_retained) >> 14);
					}
			}
			else {//rel_x1 >= rel_x2
				// A horizontally mirrored quad: corner 1 is on the right, so cutting the left edge
				// trims the end of the source.
				int clip_x_plus_clip_w = clip_x + clip_w;
				if( (rel_x1 <= clip_x )
					||
					(rel_x2 >= clip_x_plus_clip_w)
					||(rel_x2 == rel_x1)
				) {
				// Entirely outside the clip region
				return;
				}

				if (rel_x2 < clip_x) {
					int percent_retained = (int)((((long)(rel_x1-clip_x))<<14)/(rel_x1-rel_x2)); 
					rel_x4 = clip_x;
					rel_x2 = clip_x;
					src_w  = (int)(((long)src_w * percent_retained) >> 14);
					}

				if (rel_x1 > clip_x_plus_clip_w) {
					int percent_retained = (int)((((long)(clip_x_plus_clip_w-rel_x2))<<14)/(rel_x1-rel_x2)); 
					rel_x3 = clip_x_plus_clip_w;
					rel_x1 = clip_x_plus_clip_w;
					src_x += (int)(((long)src_w * (16384-percent_retained)) >> 14);
					src_w  = (int)(((long)src_w * percent_retained) >> 14);
					}
				}
			// end horizontal clip
		
			applet.gs60_renderer.DrawScaledSubImage(img, rel_x1, rel_y1, rel_x2, rel_y2, rel_x3, rel_y3, rel_x4, rel_y4, src_x, src_y, src_w, src_h, color, transparency);
			return;
	}

	/**
	 * Decodes one string from bs just to count its characters; the terminating 0 is not counted.
	 * bs is moved past the string, so a caller that also wants the text must position the stream
	 * again.
	 */
	public int Huffman_GetStringLen(GS60_BitStreamReader bs) {
		int retval = -1;
		int bits_per_idx;
		char ch;

		// Table format: 10 bits give the symbol width, then the tree follows. Each node starts
		// with a bit: 1 is a leaf followed by its symbol, and 0 is an inner node followed by a
		// count. Every node takes symbol-width + 1 bits, so the count is the number of nodes in
		// the left subtree.
		huffman_bitstream.Init(huffman_table);
		bits_per_idx = huffman_bitstream.Read(10);
		do {
			// Counts every decoded symbol, including the terminator; starting at -1 leaves the
			// terminator out.
			++retval;
			// Each symbol decodes from the root, just after the 10-bit header.
			huffman_bitstream.SetOffset(10);

			//DECODE
			while (huffman_bitstream.Read(1) == 0) {
				if (bs.Read(1) != 0) {
					// Input bit 1 takes the right branch, skipping the whole left subtree: count ×
					// (width + 1) bits.
					int num_bits_to_skip = huffman_bitstream.Read(bits_per_idx);
					huffman_bitstream.Skip( (bits_per_idx+1) * num_bits_to_skip );
				} else {
					// Input bit 0 takes the left branch, which follows right after the count
					// field.
					huffman_bitstream.Skip(bits_per_idx);
				}	
			}
			// A symbol of 0 ends the string.
			ch = (char)huffman_bitstream.Read(bits_per_idx);
			//END DECODE
		} while (ch != 0);
		return retval;

	}

	/**
	 * Same decoder as Huffman_GetStringLen. len only pre-sizes the buffer; decoding still stops at
	 * the terminating 0.
	 */
	public String Huffman_ConstructString(GS60_BitStreamReader bs, int len) {
		StringBuffer retval = new StringBuffer(len);
		int bits_per_idx;
		char ch;

		huffman_bitstream.Init(huffman_table);
		bits_per_idx = huffman_bitstream.Read(10);
		do {
			huffman_bitstream.SetOffset(10);

			//DECODE
			while (huffman_bitstream.Read(1) == 0) {
				if (bs.Read(1) != 0) {
					int num_bits_to_skip = huffman_bitstream.Read(bits_per_idx);
					huffman_bitstream.Skip( (bits_per_idx+1) * num_bits_to_skip );
				} else {
					huffman_bitstream.Skip(bits_per_idx);
				}	
			}
			ch = (char)huffman_bitstream.Read(bits_per_idx);
			//END DECODE

			if (ch != 0) retval.append(ch);
		} while (ch != 0);

		return retval.toString();
	}


	/**
	 * Same decoder, appending to a caller's buffer instead of building a new string.
	 */
	public void Huffman_AppendToStringBuffer(StringBuffer sb, GS60_BitStreamReader bs) {
		int bits_per_idx;
		char ch;

		huffman_bitstream.Init(huffman_table);
		bits_per_idx = huffman_bitstream.Read(10);
		do {
			huffman_bitstream.SetOffset(10);

			//DECODE
			while (huffman_bitstream.Read(1) == 0) {
				if (bs.Read(1) != 0) {
					int num_bits_to_skip = huffman_bitstream.Read(bits_per_idx);
					huffman_bitstream.Skip( (bits_per_idx+1) * num_bits_to_skip );
				} else {
					huffman_bitstream.Skip(bits_per_idx);
				}	
			}
			ch = (char)huffman_bitstream.Read(bits_per_idx);
			//END DECODE

			if (ch != 0) sb.append(ch);
		} while (ch != 0);
	}

	/**
	 * A key press reaches the current canvas only when input is not blocked and the menu manager
	 * exists. PROJ_HijackKeyPress can take the key first, for the current menu.
	 */
	public void propagateKeyPressed(int keyCode) {
		if ( (consume_all_user_input__be_careful_with_this == false)
		&&
			(consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations == 0)
		&&
			(menu_mgr != null)
			) {
				if (menu_mgr.PROJ_HijackKeyPress(menu_mgr.cur_menu_id, keyCode)) {
					// Don't propagate, but don't panic
				} else if (cur_canvas != null) {
					cur_canvas.keyPressed(keyCode);
				}
		}
	}

	/**
	 * Releases are never blocked, so a canvas always sees the release of a key it saw pressed.
	 */
	public void propagateKeyReleased(int keyCode) {
		if (cur_canvas != null) {
			cur_canvas.keyReleased(keyCode);
		}
	}

	/**
	 * How hotspot clicks become key presses: the press passes through the usual filters, the
	 * release goes straight to the canvas.
	 */
	public void propagateKeyPressedAndReleased(int keyCode) {
		propagateKeyPressed(keyCode);
		propagateKeyReleased(keyCode);
	}


	/**
	 * Per-frame work shared by all canvases. Microtransactions and usage uploads are serviced even
	 * when no canvas is active.
	 */
	private void propagatePaint(GS60_Canvas can) {
		applet.m_GS60_MicrotransactionMgr.process();
		UsageTracking_Timeline__Process();

		if (can != null) {
			// Cleared just before painting, so the registry holds exactly the hotspots this frame
			// registers.
			Touchscreen_HotspotRegistry_Clear();

			can.paint();
		}

		// Drawn after the canvas, so the indicator sits on top.
		ConditionallyDrawIphoneLikeActivityIndicator();
	}


	/**
	 * Letters, digits and $-_.+!*'(), pass through unchanged; everything else becomes %XX of the
	 * character's low byte. Examples: ' ' becomes %20 and '#' becomes %23.
	 */
	public void StringBuffer_AppendChar_UrlEncoded(StringBuffer sb, char ch, int flags) {
		// flags & 1: a backslash is written as %0A
		// flags & 2: an at sign is kept verbatim
		if ( (ch >= '0' && ch <= '9')
		|| (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
		|| ch == '$'
		|| ch == '-' || ch == '_' || ch == '.' || ch == '+'
		|| ch == '!' || ch == '*' || ch == '\'' || ch == '(' || ch == ')' || ch == ','
		|| (ch == '@' && ((flags & 2)!=0))
		)
		{ sb.append(ch); } else
		if (ch == '\\' && ((flags & 1)!=0) ) { sb.append("%0A");	 } else {
			sb.append('%');
			// Only the low 8 bits are encoded, so characters above 0xFF lose their upper bits.
			int low_hex_digit_val =(ch&0xf);
			int high_hex_digit_val=((ch>>4)&0xf);
			sb.append( (char)( (high_hex_digit_val<10) ?
					('0' + high_hex_digit_val) : ('A' + (high_hex_digit_val - 10))) );
			sb.append( (char)( (low_hex_digit_val<10) ?
					('0' + low_hex_digit_val) : ('A' + (low_hex_digit_val - 10))) );
		}
	}

	/**
	 * Encodes each character of string_to_append with the same flags.
	 */
	public void StringBuffer_AppendString_UrlEncoded(StringBuffer sb, String string_to_append, int flags) {
		int len = string_to_append.length();
		int j;
		for (j=0; j<len; ++j) {
			char ch = string_to_append.charAt(j);
			applet.StringBuffer_AppendChar_UrlEncoded(sb,
				ch
				, flags);
		}
	}

	/**
	 * Records platform facts as usage entries. Each amount is written as target minus
	 * UsageTracking_GetVal, and since that always returns 0, the target value itself is logged.
	 */
	public void UsageTracking_TrackOsVersionAndWhatnot() {
		int os_ver_url_portion = 23001; 
		UsageTracking_Increment(0,100000,1-UsageTracking_GetVal(0,100000));
		UsageTracking_Increment(0,100002,os_ver_url_portion-UsageTracking_GetVal(0,100002));

		int sdk_int = -1;

		try {
			// If reading the SDK level throws, -1 is logged instead.
			sdk_int = Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}

		UsageTracking_Increment(0,100010,sdk_int-UsageTracking_GetVal(0,100010));

		UsageTracking_Increment(0,100003,33554432-UsageTracking_GetVal(0,100003));

		UsageTracking_Increment(0,100004,11-UsageTracking_GetVal(0,100004));
	}

	/**
	 * Kept as a hook; it appends nothing and returns 0.
	 */
	public int UsageTracking_AppendStatsToSB(int category, int divisor, StringBuffer sb) {
		return 0;
	}

	/**
	 * Fills the standard reflected CRC-32 table. Each entry is n run through 8 shift-and-xor steps
	 * with 0xedb88320.
	 */
	private void png_checksum__make_crc_table()
  	{
  		int c;
  		int n, k;

  		for (n = 0; n < 256; n++)
    	{
      		c = n;
      		// Masking with 0x7fffffff after >> does what an unsigned shift would do.
      		for (k = 0; k < 8; k++)
        		c = ((c & 1) != 0) ?
          		(0xedb88320 ^ (((c >> 1)) & 0x7fffffff)) :
          		(((c >> 1)) & 0x7fffffff);
      		png_checksum__crc_table[n] = c;
    	}
      	// Marks the table as built, so it is computed only once.
      	png_checksum__crc_table_computed = true;
  	}


  // Return the CRC of the bytes buf[offset..len-1].
  public int png_checksum__compute_crc(byte buf[], int len, int offset)
  {
	// The table is built on first use.
	if (!png_checksum__crc_table_computed)
		png_checksum__make_crc_table();

	// Starts with all bits set and returns the complement, as standard CRC-32 does.
	int c = -1;

	// len is an end index, not a count. Example: len 40 with offset 4 covers 36 bytes: 4 singles,
	// then 2 blocks of 16.
	int small_loop_count = len - offset;
	int big_loop_count = small_loop_count >> 4;//divide by 16
	// The leftover bytes that do not fill a block of 16 are processed first, one at a time.
	int i = small_loop_count - (big_loop_count<<4) - 1;

	// Leading bytes that don't fill a block of 16
	for (; i >=0; --i,++offset)
    {
	  // The 0xffffff mask clears the sign bits brought in by >> 8.
	  c = png_checksum__crc_table[((c ^ buf[offset]) & 0xff)] ^ (((c >> 8)) & 0x00000000ffffff);
    }

	
	//begin 16-instruction loop
	for (i = big_loop_count - 1; i >=0; --i)
    {
		// Sixteen unrolled steps per block; offset then jumps by 16.
		c = (png_checksum__crc_table[((c ^ buf[offset+0]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+1]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+2]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+3]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+4]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+5]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+6]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+7]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+8]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+9]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+10]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+11]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+12]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+13]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+14]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ buf[offset+15]) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		offset += 16;
	}

    // Final complement of the running value.
    return ~c;
  }

	// Adler-32 checksum, used for fast PNG loading. The sums are reduced every 5552 bytes so they can't overflow.
	public long png_checksum__adler32(byte[] buf, int off, int count) {
		// s1 is 1 plus the sum of the bytes, and s2 is the sum of the s1 values. Empty input
		// returns 1; the single byte 97 returns 0x00620062.
		long s1 = 1; //Adler s1
		long s2 = 0; //Adler s2

		while (count > 0) {
			int big_loop_count;
			// Full chunks of 5552 bytes run as 347 unrolled blocks of 16.
			if(count>=5552){
				big_loop_count = 347; // 5552 bytes in blocks of 16
				count -= 5552;
			} else {
				// The last short chunk does its leftover bytes first, then whole blocks.
				int small_loop_count = count;
				big_loop_count = small_loop_count >> 4;
				small_loop_count -= big_loop_count << 4;
				count = 0;
				while (small_loop_count > 0) {
					s1 += buf[off++] & 0xff;
					s2 += s1;
					small_loop_count--;
				}
			}
			// Unrolled loop, 16 bytes per pass
			while(big_loop_count>0){
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				s1 += buf[off++] & 0xff;
				s2 += s1;
				big_loop_count--;
			}

			// Reduced modulo 65521 after each chunk.
			s1 %= 65521;
			s2 %= 65521;
		}
		// s2 goes in the high 16 bits and s1 in the low 16.
		return (s2 << 16) | s1;
	}

	/**
	 * Restores the upload counters, logs this launch, and flushes those first events to a new
	 * buffer file. A missing or wrong-version state file counts as a read from a null stream: head
	 * and tail become 0.
	 */
	public void UsageTracking_Timeline__LoadState() {

		InputStream state_file;
		try {
			// Opened through the main activity's private file storage.
			state_file = new BufferedInputStream(GS60_Android_Main.gs60_android_main.openFileInput("gs60_i3tl_state.sav"));
			if(state_file!=null) {
				// The state file starts with a version byte; only 10 is accepted.
				int magic_init_value = applet.LoadSave_ReadU8(state_file);
				if(magic_init_value!=10) {
					try{
						state_file.close();
					} catch(Exception E3) {
					}
					state_file=null;
				}
			}
		} catch (Exception E1) {
			state_file=null;
		}
		
		// With a null stream these reads return 0, so a fresh install starts with nothing pending.
		usage_tracking_timeline__file_io__head = applet.LoadSave_ReadS32(state_file);
		usage_tracking_timeline__file_io__tail = applet.LoadSave_ReadS32(state_file);

		if(state_file!=null) {
			try{
				state_file.close();
			} catch(Exception E4) {
			}
		}
		
		UsageTracking_Increment(0, 100013, 1); // Counts game launches
		UsageTracking_TrackOsVersionAndWhatnot();
		
		// No upload can be in flight at launch.
		usage_tracking_timeline__presently_flushing_file=false;
		usage_tracking_timeline__networking_in_progress=false;
		// The first upload attempt waits 10 s after launch.
		usage_tracking_timeline__networking_delay=(int)SystemClock.uptimeMillis()+10000; // Wait a short while before trying to do anything
		// The launch and OS entries just logged go straight into their own numbered file.
		applet.UsageTracking_Timeline__FlushBufferToFile();
	}




	/**
	 * Writes the version byte 10, then head and tail as big-endian ints. If opening the file
	 * fails, the writes become no-ops.
	 */
	public void UsageTracking_Timeline__SaveState() {
		OutputStream state_file;
		try {
			state_file = new BufferedOutputStream(GS60_Android_Main.gs60_android_main.openFileOutput("gs60_i3tl_state.sav", Context.MODE_PRIVATE));
			int magic_init_value=10;
			applet.LoadSave_Write8(state_file, magic_init_value);
		} catch (Exception E1) {
			state_file=null;
		}
		
		
		applet.LoadSave_Write32(state_file, usage_tracking_timeline__file_io__head);
		applet.LoadSave_Write32(state_file, usage_tracking_timeline__file_io__tail);
		
		if(state_file!=null) {
			try{
				state_file.close();
			} catch(Exception E4) {
			}
		}
	}


	/**
	 * Writes the buffered entries to gs60_i3tl_buf_<head+1>.sav, empties the buffer, bumps head
	 * and saves the counters. It runs even with no entries, giving an empty block that is uploaded
	 * like any other. head advances even when the file could not be opened.
	 */
	public void UsageTracking_Timeline__FlushBufferToFile() {
		// Project hook, called before anything is written.
		GS60PROJ_Callback__UsageTrackingTimeline__BufferFlush();
		
		OutputStream buffer_file;
		try {
			String filename="gs60_i3tl_buf_"+(usage_tracking_timeline__file_io__head+1)+".sav";
			buffer_file = new BufferedOutputStream(GS60_Android_Main.gs60_android_main.openFileOutput(filename, Context.MODE_PRIVATE));
			int magic_init_value=10;
			applet.LoadSave_Write8(buffer_file, magic_init_value);
		} catch (Exception E1) {
			buffer_file=null;
		}
		
		
		// Format: version byte 10, entry count, then timestamp, item and count as big-endian ints
		// for each entry.
		int entry_count = usage_tracking__active_count;
		applet.LoadSave_Write32(buffer_file, entry_count);
		
		for(int j=0; j<entry_count; j++) {
			applet.LoadSave_Write32(buffer_file, usage_tracking__timestamp[j]);
			applet.LoadSave_Write32(buffer_file, usage_tracking__item[j]);
			applet.LoadSave_Write32(buffer_file, usage_tracking__count[j]);
		}
		// Entries are dropped from memory whether or not the write succeeded.
		usage_tracking__active_count=0;
		
		
		if(buffer_file!=null) {
			try{
				buffer_file.close();
			} catch(Exception E4) {
			}
		}
		
		// The new file's number is now head.
		usage_tracking_timeline__file_io__head++;
		
		UsageTracking_Timeline__SaveState();
		return;
	}





	/**
	 * Called every paint. Once the delay has passed and a block is pending, it sends the oldest
	 * unsent block (tail+1) with the user id and build parameters. Only one upload runs at a time,
	 * and it needs a nonzero user id and a network connection.
	 */
	public void UsageTracking_Timeline__Process() {
		int current_time = (int)SystemClock.uptimeMillis();
		
		int time_diff_since_delay_start = current_time - usage_tracking_timeline__networking_delay;
		// A positive gap means the delay has passed. A gap below -30 s means the stored time is
		// further off than any delay this code sets, so it is reset too. The 30 s retry delay sits
		// exactly at that bound and is kept.
		if(time_diff_since_delay_start>0 || time_diff_since_delay_start<-30000) {
			// We've waited long enough.
			usage_tracking_timeline__networking_delay = current_time;
			time_diff_since_delay_start=0;
		}
		
		// Runs only on frames where the gap was just reset to 0, so it waits out any pending
		// delay.
		if(usage_tracking_timeline__networking_in_progress==false && applet.network_updates__userid!=0 && usage_tracking_timeline__file_io__head!=usage_tracking_timeline__file_io__tail &&
			GS60_Net.GetCurrentNetworkType()!=0 && time_diff_since_delay_start==0
			) {

			// Blocks are sent oldest first; tail is the last one confirmed.
			int block_to_send = usage_tracking_timeline__file_io__tail+1;
			
			// Stays set until UsageTracking_Timeline__NetTransmissionComplete clears it.
			usage_tracking_timeline__networking_in_progress=true;
			
			
			// Large initial capacity, so a full block of 500 entries does not need to grow the
			// buffer.
			StringBuffer post_vals = new StringBuffer(0x7fff);
			post_vals.append("userid=");
			post_vals.append(applet.network_updates__userid);

			post_vals.append("&pid=");
			post_vals.append(23001);
			
			post_vals.append("&product=");
			post_vals.append("Afoot2");
			
			post_vals.append("&build=");
			// PROJ_DL_Param carries the size category. "error" is sent only when the lookup finds
			// nothing.
			post_vals.append(applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("PROJ_DL_Param", "error"));
			
			post_vals.append("&version=");
			post_vals.append(33554432);
			
			post_vals.append("&blocknum=");
			post_vals.append(block_to_send);
			
			post_vals.append("&data=");
			
			InputStream buffer_file;
			
			// If the file is missing or has the wrong version, the null stream reads as zero
			// entries and an empty data field is sent.
			String filename="gs60_i3tl_buf_"+(block_to_send)+".sav";
			try {
				buffer_file = new BufferedInputStream(GS60_Android_Main.gs60_android_main.openFileInput(filename));
				if(buffer_file!=null) {
					int magic_init_value = applet.LoadSave_ReadU8(buffer_file);
					if(magic_init_value!=10) {
						try{
							buffer_file.close();
						} catch(Exception E3) {
						}
						buffer_file=null;
					}
				}
			} catch (Exception E1) {
				buffer_file=null;
			}
			
			
			int timestamp;
			
			int entry_count = applet.LoadSave_ReadS32(buffer_file);

			// Each entry is sent as time since the first entry, item and count. Example: entries
			// at 1000 and 1005 give "0,a,b;5,c,d", and start_time=1000 restores the absolute
			// times.
			int start_time = 0;
			for(int j=0; j<entry_count; j++) {
				timestamp = applet.LoadSave_ReadS32(buffer_file);
				
				if(j==0) {
					start_time = timestamp;
				} else {
					post_vals.append(';');
				}
				
				// Times are relative to the first entry, which keeps the numbers short.
				post_vals.append(timestamp - start_time);
				post_vals.append(',');
				post_vals.append(applet.LoadSave_ReadS32(buffer_file)); // item
				post_vals.append(',');
				post_vals.append(applet.LoadSave_ReadS32(buffer_file)); // count
			}
			
			if(buffer_file!=null) {
				try{
					buffer_file.close();
				} catch(Exception E4) {
				}
			}
			
			post_vals.append("&start_time=");
			post_vals.append(start_time);
			
			post_vals.append("&cur_time=");
			// The device's current time in seconds, so the server can correct for clock skew.
			post_vals.append((int)(System.currentTimeMillis()/1000L));

			// Hands the body to the main activity for a background request.
			GS60_Android_Main.gs60_android_main.CustomBackgroundNetworking_UsageTrackingTimeline(post_vals);
	
		}
		
		return;
	}

	/**
	 * On success the tail moves forward, the counters are saved, and then the sent file is
	 * deleted. The order means a crash in between leaves at worst a stale file, not a block sent
	 * twice. On failure the next attempt waits 30 s.
	 */
	public void UsageTracking_Timeline__NetTransmissionComplete(boolean bSuccess) {
		if(bSuccess==true) {
			// Delete the tail
			usage_tracking_timeline__file_io__tail++;
			// Saved before deleting, so the counters never point at a deleted file as unsent.
			UsageTracking_Timeline__SaveState();
			
			// The tail was just advanced, so this names the block that was sent.
			String filename="gs60_i3tl_buf_"+(usage_tracking_timeline__file_io__tail)+".sav";
			try{
				GS60_Android_Main.gs60_android_main.deleteFile(filename);
			} catch(Exception E2)  {
			}
			
			
		} else {
			// Sent failed.  Wait a few seconds to resend.
			usage_tracking_timeline__networking_delay = (int)SystemClock.uptimeMillis()+30000;
		}
		
		// Cleared on both outcomes, so the next eligible frame can try again.
		usage_tracking_timeline__networking_in_progress=false;
		return;
	}

	/**
	 * Only buffer 0 is recorded; calls for any other buffer, such as the overlay's buffer 1, are
	 * ignored. Entries past 500 are dropped. Reaching 450 triggers a flush.
	 */
	public void UsageTracking_Increment(int buffer, int implicit_type, int how_much) {
		if(buffer==0) {
			if(usage_tracking__active_count<USAGE_TRACKING_TIMELINE_LENGTH) {
				usage_tracking__item[usage_tracking__active_count]=implicit_type;
				usage_tracking__count[usage_tracking__active_count]=how_much;
				usage_tracking__timestamp[usage_tracking__active_count]=(int)(System.currentTimeMillis()/1000L);
				usage_tracking__active_count++;
			}
			
			// Flush to file once the buffer is 90% full
			if(usage_tracking__active_count>=450 && usage_tracking_timeline__presently_flushing_file==false) {
				// Guards the flush, so a nested increment does not start another flush.
				usage_tracking_timeline__presently_flushing_file=true;
				UsageTracking_Timeline__FlushBufferToFile();
				usage_tracking_timeline__presently_flushing_file=false;
			}
		}
		
	}

	/**
	 * Always returns 0, so callers that pass "target minus current" end up logging the target.
	 */
	public int UsageTracking_GetVal(final int buffer, int implicit_type) {
		return 0;
	}

	/**
	 * Saves always record zero tracking entries here.
	 */
	public void UsageTracking_Save(OutputStream fs) throws Exception {
		applet.LoadSave_Write32(fs, 0);
	}

	/**
	 * Skips any old entries: each is 9 bytes, one byte and two ints. Its place in the save stream
	 * must be kept even though nothing is restored.
	 */
	public void UsageTracking_Load(InputStream fs) throws Exception {
		int entry_count = applet.LoadSave_ReadS32(fs);

		for(int j=0; j<entry_count; j++) {
			applet.LoadSave_ReadS8(fs);
			applet.LoadSave_ReadS32(fs);
			applet.LoadSave_ReadS32(fs);
		}
	}


	/**
	 * Parses a parameter as "0x" hex or as plain decimal digits. A sign or any other character
	 * gives default_val, and a missing parameter does too. Example: "0x1F" gives 31. Large values
	 * wrap.
	 */
	public int ExternalParam_GetInt__DontCallMe_UseMacroInstead(String param_name, int default_val) {
		String filename = ExternalParam_GetFilename__DontCallMe_UseMacroInstead(param_name, null);
		
		if(filename!=null) {
			int val=0;
			
			int len = filename.length();
			char cur_char;
			
			// Hex needs at least one digit after "0x".
			if(len>=3 && filename.charAt(0)=='0' && filename.charAt(1)=='x') {
				for(int j=2; j<len; j++) {
					val*=16;
					cur_char = filename.charAt(j);
					if(cur_char>='a' && cur_char<='f') {
						val += 10+cur_char-'a';
					} else if(cur_char>='A' && cur_char<='F') {
						val += 10+cur_char-'A';
					} else if(cur_char>='0' && cur_char<='9') {
						val += cur_char-'0';
					} else {
						return default_val; // Abort abort!
					}
				}
			} else {
				for(int j=0; j<len; j++) {
					val*=10;
					cur_char = filename.charAt(j);
					
					if(cur_char>='0' && cur_char<='9') {
						val += cur_char-'0';
					} else {
						return default_val; // Abort abort!
					}
				}
			}
			return val;
		}
		return default_val;
	}

	/**
	 * Builds the built-in parameter table: room for 20, of which 10 are used. Each tag has a
	 * filename value and a string value, and here both are the same.
	 */
	private void ExternalParam_LoadFiles() {
		external_param__tags = new String[20];
		external_param__values_filename = new String[20];
		external_param__values_string = new String[20];
		external_param__num_tag_values=0;
		
		
			external_param__tags[external_param__num_tag_values] = "PROJ_DL_URL";
			external_param__values_filename[external_param__num_tag_values] = "https://www.update-server.example/cgi-bin/sherlock2/sherlock2_dl_check.php";
			external_param__values_string[external_param__num_tag_values] = "https://www.update-server.example/cgi-bin/sherlock2/sherlock2_dl_check.php";
			external_param__num_tag_values++;
			
			
			external_param__tags[external_param__num_tag_values] = "PROJ_EPI_URL";
			external_param__values_filename[external_param__num_tag_values] = "sherlock2_epi_dl.php";
			external_param__values_string[external_param__num_tag_values] = "sherlock2_epi_dl.php";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_SCENE_URL";
			external_param__values_filename[external_param__num_tag_values] = "sherlock2_scene_dl.php";
			external_param__values_string[external_param__num_tag_values] = "sherlock2_scene_dl.php";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_STORY_URL";
			external_param__values_filename[external_param__num_tag_values] = "sherlock2_story_dl.php";
			external_param__values_string[external_param__num_tag_values] = "sherlock2_story_dl.php";
			external_param__num_tag_values++;

			
			
			external_param__tags[external_param__num_tag_values] = "PROJ_DL_Server";
			external_param__values_filename[external_param__num_tag_values] = "www.update-server.example";
			external_param__values_string[external_param__num_tag_values] = "www.update-server.example";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_DL_Path";
			external_param__values_filename[external_param__num_tag_values] = "/cgi-bin/sherlock2/";
			external_param__values_string[external_param__num_tag_values] = "/cgi-bin/sherlock2/";
			external_param__num_tag_values++;
			
			
			// The build parameter includes the device size category; PROJ_EPI_SIZE uses the same
			// category.
			external_param__tags[external_param__num_tag_values] = "PROJ_DL_Param";
			external_param__values_filename[external_param__num_tag_values] = "android_google_" + GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name();
			external_param__values_string[external_param__num_tag_values] = "android_google_" + GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name();
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_SCENE_SIZE";
			external_param__values_filename[external_param__num_tag_values] = "UNUSED!!";
			external_param__values_string[external_param__num_tag_values] = "UNUSED!!";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "MT_APP_ID";
			external_param__values_filename[external_param__num_tag_values] = "YOUR_MT_APP_ID";
			external_param__values_string[external_param__num_tag_values] = "YOUR_MT_APP_ID";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_EPI_SIZE";
			external_param__values_filename[external_param__num_tag_values] = GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name();
			external_param__values_string[external_param__num_tag_values] = GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name();
			external_param__num_tag_values++;
			
		
	}

	/**
	 * Linear search, first match wins. Unknown tags return default_value, and the table is built
	 * on the first lookup.
	 */
	public String ExternalParam_GetFilename__DontCallMe_UseMacroInstead(String param_name, final String default_value) {
		String ret_val = default_value;

		if(external_param__tags==null) {
			ExternalParam_LoadFiles();
		}

		for(int j=0; j<external_param__num_tag_values; j++) {
			if(param_name.compareTo(external_param__tags[j])==0) {
				ret_val = external_param__values_filename[j];
				break;
			}
		}
		
		
		return ret_val;
	}

	/**
	 * The same lookup as ExternalParam_GetFilename__DontCallMe_UseMacroInstead, returning the
	 * string value.
	 */
	public String ExternalParam_GetString__DontCallMe_UseMacroInstead(String param_name, String default_value) {
		String ret_val = default_value;

		if(external_param__tags==null) {
			ExternalParam_LoadFiles();
		}

		for(int j=0; j<external_param__num_tag_values; j++) {
			if(param_name.compareTo(external_param__tags[j])==0) {
				ret_val = external_param__values_string[j];
				break;
			}
		}
		
		
		return ret_val;
	}



	/**
	 * Routes a touch (0 press, 1 drag, 2 release) to hotspots first, then to PROJ_touchEvent and
	 * then the canvas. Hotspots are scanned by priority 0..8, each priority in registration order,
	 * and always against the original press point. A hotspot that matches can fire a key, swallow
	 * the event, or end its priority's scan.
	 */
	private void propagateTouchEvent(int event_type)
	{
		// Input is dropped while suspended, while the all-input block is on, or while the
		// key-block counter is nonzero.
		if(applet.suspend_flag!=false || consume_all_user_input__be_careful_with_this==true || consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations!=0) {
			// Do nothing
		} else { 
			// Hotspot priorities 0..8, taken from the top byte of the flags

			int touchscreen__hotspot_registry__override_priority__cur;
			// Lower priority values win. Hotspots with a priority above 8 never match.
			for(touchscreen__hotspot_registry__override_priority__cur=0; touchscreen__hotspot_registry__override_priority__cur<=8; touchscreen__hotspot_registry__override_priority__cur++) {
				for(int j=0; j<touchscreen__hotspot_registry__count; j++) {
					if((touchscreen__hotspot_registry__flags[j]>>24)==touchscreen__hotspot_registry__override_priority__cur) {
						// Hit test on a half-open rectangle: x <= px < x+w and y <= py < y+h.
						if(touchscreen__press_x__UNMODIFIABLE>=touchscreen__hotspot_registry__x[j] && touchscreen__press_y__UNMODIFIABLE>=touchscreen__hotspot_registry__y[j]
							&&
							touchscreen__press_x__UNMODIFIABLE<(touchscreen__hotspot_registry__x[j]+touchscreen__hotspot_registry__w[j]) &&
							touchscreen__press_y__UNMODIFIABLE<(touchscreen__hotspot_registry__y[j]+touchscreen__hotspot_registry__h[j])
						) {
							// Flag 0x20 ends this priority's scan and moves on to the next
							// priority.
							if((touchscreen__hotspot_registry__flags[j]&0x20)!=0) {
								// Skip the rest of this priority level
								break;
							} else {
								// Type 0 = pressed, 1 = dragged, 2 = released
								if(event_type==2 && touchscreen_gesture__release_in_place && (touchscreen__hotspot_registry__flags[j]&0x10)!=0) {
									// The keycode is recorded before dispatch, so handlers can
									// read which hotspot fired.
									last_raw_keycode = touchscreen__hotspot_registry__keycode[j];
									touchscreen__key_was_really_a_hotspot_click=true;
									// A tap that ended in place on a 0x10 hotspot becomes a key
									// press and release.
									propagateKeyPressedAndReleased(touchscreen__hotspot_registry__keycode[j]);
									touchscreen__key_was_really_a_hotspot_click=false;
									// A fired click ends the event; nothing further sees this
									// release.
									return;
								} else if(
										(touchscreen_gesture__release_in_place && (touchscreen__hotspot_registry__flags[j]&8)!=0) ||
										event_type==0 && (touchscreen__hotspot_registry__flags[j]&1)!=0 ||
										event_type==1 && (touchscreen__hotspot_registry__flags[j]&4)!=0 ||
										event_type==2 && (touchscreen__hotspot_registry__flags[j]&2)!=0
									) {
									// The hotspot swallows the event
									return;
								}
							}
						}
					}
				}
			}

			
			// No hotspot consumed the event, so the project hook gets it first, then the canvas.
			if(PROJ_touchEvent(event_type)==false) {
				if(cur_canvas!=null) {
					cur_canvas.touchEvent(event_type);
				}
			}
		}
	}






	/**
	 * A new gesture: press, previous and current all start at the touch point.
	 */
	public void myPointerPressed(int x_position, int y_position) {
		touchscreen__held=true;
		touchscreen_gesture__release_in_place=true;
		touchscreen__press_x = touchscreen__prev_x = touchscreen__cur_x = x_position;
		// These copies are what the hit tests and the drag threshold use.
		touchscreen__press_x__UNMODIFIABLE = touchscreen__press_x;
		touchscreen__press_y = touchscreen__prev_y = touchscreen__cur_y = y_position;
		touchscreen__press_y__UNMODIFIABLE = touchscreen__press_y;
		touchscreen__prev_time = touchscreen__cur_time = touchscreen__press_time = (int)SystemClock.uptimeMillis();
		// Event 0 is a press.
		propagateTouchEvent(0);
	}

	// ////////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////////////
	private void myPointerDraggedOrReleased_Helper(int x, int y) {
		// take a look at normal/main canvas motion first
		touchscreen__prev_x = touchscreen__cur_x;
		// The previous sample is the current one before this update, which lets handlers compute
		// motion per event.
		touchscreen__prev_y = touchscreen__cur_y;
		touchscreen__prev_time = touchscreen__cur_time;
		touchscreen__cur_x = x;
		touchscreen__cur_y = y;
		touchscreen__cur_time = (int) SystemClock.uptimeMillis();

		// normal agressive release detection
		int delta_x = x - touchscreen__press_x__UNMODIFIABLE;
		int delta_y = y - touchscreen__press_y__UNMODIFIABLE;
		// The threshold is 1/20 of width + height. Example: 480×320 gives 40 px. Once passed,
		// release_in_place stays false for the rest of the gesture.
		if (delta_x >= (applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20
				|| delta_y >= (applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20
				|| delta_x <= -(applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20
				|| delta_y <= -(applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20) {
			touchscreen_gesture__release_in_place = false;
		}
	}

	/**
	 * Drags are ignored unless a press began the gesture.
	 */
	public void myPointerDragged(int x, int y) {
		if (touchscreen__held) {
			myPointerDraggedOrReleased_Helper(x, y);
			propagateTouchEvent(1);
		}
	}

	/**
	 * Updates the position, then classifies the swipe, dispatches event 2 and ends the gesture.
	 */
	public void myPointerReleased(int x, int y) {
		if (touchscreen__held) {
			myPointerDraggedOrReleased_Helper(x, y);

			// agressive release detection
			int delta_x = x - touchscreen__press_x__UNMODIFIABLE;
			int delta_y = y - touchscreen__press_y__UNMODIFIABLE;
			int abs_delta_x = delta_x < 0 ? -delta_x : delta_x;
			int abs_delta_y = delta_y < 0 ? -delta_y : delta_y;
			touchscreen_gesture__significant_delta_x = 0;
			touchscreen_gesture__significant_delta_y = 0;

			// The swipe direction is set only past the same 40 px style threshold as the drag.
			if (abs_delta_x >= (applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20
					|| abs_delta_y >= (applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20) {

				// The dominant axis always gets ±1. The other gets ±1 too if it is at least half
				// as large. Example: dx = 60, dy = -35 gives x = +1 and, since 3500 > 3000, y =
				// -1.
				if (abs_delta_x > abs_delta_y) {
					touchscreen_gesture__significant_delta_x = (delta_x <= 0 ? -1 : 1);
					if ((abs_delta_y * 100) > (abs_delta_x * 50)) {
						touchscreen_gesture__significant_delta_y = (delta_y <= 0 ? -1 : 1);
					}
				} else {
					touchscreen_gesture__significant_delta_y = (delta_y <= 0 ? -1 : 1);
					if ((abs_delta_x * 100) > (abs_delta_y * 50)) {
						touchscreen_gesture__significant_delta_x = (delta_x <= 0 ? -1 : 1);
					}
				}
			}

			// Hotspots and handlers see the release while touchscreen__held is still true.
			propagateTouchEvent(2);
			touchscreen__held = false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////

	private int multiTouch_Helper_ConvertIdToIndex(int id) {
		// Returns the slot holding id, or -1 when the id is not held.
		for (int i = 0; i < 10; ++i) {
			if (multi_touch__held_id[i] == id)
				return i;
		}
		return -1;
	}

	/**
	 * Counts the slots in use.
	 */
	public int multiTouch_Helper_CountCurTouches() {
		int count = 0;
		for (int i = 0; i < 10; ++i) {
			if (multi_touch__held_id[i] != 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only suspend and the all-input block stop multi-touch events; the key-block counter does
	 * not.
	 */
	private void propagateTouchEvent_MultiTouch(int type, int touch_index) {
		if (applet.suspend_flag || consume_all_user_input__be_careful_with_this) {
			return;
		}

		if (cur_canvas != null) {
			cur_canvas.touchEvent_MultiTouch(type, touch_index);
		}
	}

	public void myPointerPressed_MultiTouch(int id, int x, int y) {
		// 10 means no slot. It stays that way if the id is already held or all 10 slots are taken.
		int index = 10;
		for (int i = 0; i < 10; ++i) {
			if (multi_touch__held_id[i] == id) {
				// if we get a press on a touch we're already holding, just ignore it
				index = 10;
				// A repeat press for a held id is ignored.
				break;
			}
			else if (multi_touch__held_id[i] == 0) {
				// The first free slot is used, so a new finger can go to slot 0 after the first
				// one lifts.
				index = i;
				break;
			}
		}

		// if no free slots available, just ignore the touch event
		if (index == 10) return;

		// The slot now belongs to this pointer until its release or a cancel.
		multi_touch__held_id[index] = id;

		multi_touch__press_x[index] = multi_touch__prev_x[index] = multi_touch__cur_x[index] = x;
		multi_touch__press_y[index] = multi_touch__prev_y[index] = multi_touch__cur_y[index] = y;
		// Press, previous and current all start at the touch point and time.
		multi_touch__press_time[index] = multi_touch__prev_time[index] = multi_touch__cur_time[index] = (int) SystemClock
				.uptimeMillis();

		// Only a finger that lands alone turns on mirroring to the single-touch handlers.
		if (multiTouch_Helper_CountCurTouches() == 1) {
			multi_touch__single_touch_finger_in_contact = true;
		}

		// The multi-touch handler sees the press before the single-touch one.
		propagateTouchEvent_MultiTouch(0, index);

		// Only a slot-0 finger that landed alone drives the single-touch path.
		if (multi_touch__single_touch_finger_in_contact && index == 0) {
			myPointerPressed(x, y);
		}
	}

	/**
	 * Updates one finger's samples. When exactly two fingers are down, it also sends a pinch with
	 * the ratio of their new distance to their old one.
	 */
	private void myPointerDraggedOrReleased_Helper_MultiTouch(int index, int x, int y) {
		multi_touch__prev_x[index] = multi_touch__cur_x[index];
		multi_touch__prev_y[index] = multi_touch__cur_y[index];
		multi_touch__prev_time[index] = multi_touch__cur_time[index];

		multi_touch__cur_x[index] = x;
		multi_touch__cur_y[index] = y;
		multi_touch__cur_time[index] = (int) SystemClock.uptimeMillis();

		// special pinch-to-zoom event
		if (multiTouch_Helper_CountCurTouches() == 2 && !consume_all_user_input__be_careful_with_this) {
			// Finds the one other finger that is held.
			int index_other = 0;
			for (int i = 0; i < 10; ++i) {
				if (multi_touch__held_id[i] != 0 && i != index) {
					index_other = i;
					break;
				}
			}

			// compute old distance, then compute new distance; compute ratio of
			// new/old and fire off pinch-zoom event
			int dist_prev = 0;

			// alpha max + beta min approximation of the distance between the two touches
			if (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) > Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14))) {
				// Alpha-max-plus-beta-min approximation: about 0.961·max + 0.398·min, using shifts
				// only. Coordinates are scaled by 2^14 for precision. Example: dx = 300, dy = 400
				// gives about 503.9 for a true 500.
				dist_prev = Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) - (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) >> 5) - (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) >> 7)
						+ ((Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) + (Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) >> 1)) >> 2) + ((Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) + (Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) >> 1)) >> 6);
			} else {
				dist_prev = Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) - (Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) >> 5) - (Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) >> 7)
						+ ((Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) + (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) >> 1)) >> 2) + ((Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) + (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) >> 1)) >> 6);
			}

			int dist_cur = 0;

			// alpha max + beta min approximation of the distance between the two touches
			if (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) > Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14))) {
				dist_cur = Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) - (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) >> 5) - (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) >> 7)
						+ ((Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) + (Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) >> 1)) >> 2) + ((Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) + (Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) >> 1)) >> 6);
			} else {
				dist_cur = Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) - (Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) >> 5) - (Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) >> 7)
						+ ((Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) + (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) >> 1)) >> 2) + ((Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) + (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) >> 1)) >> 6);
			}

			// 1.0 in 14-bit fixed point; the default when the old distance is 0.
			int pinch_ratio = 1 << 14;
			if (dist_prev != 0) {
				// Example: fingers moving from 400 px to 500 px apart give 20480 (1.25).
				pinch_ratio = (int) (((long) dist_cur << 14) / dist_prev);
			}
			int pinch_center_x = (multi_touch__prev_x[index] + multi_touch__cur_x[index]
					+ multi_touch__cur_x[index_other] + multi_touch__cur_x[index_other]) >> 2;
			int pinch_center_y = (multi_touch__prev_y[index] + multi_touch__cur_y[index]
					+ multi_touch__cur_y[index_other] + multi_touch__cur_y[index_other]) >> 2;

			if (cur_canvas != null) {
				// Only the canvas receives pinches; there is no project hook on this path.
				cur_canvas.touchEvent_MultiTouch_Pinch(pinch_ratio, pinch_center_x, pinch_center_y);
			}
		}
	}

	/**
	 * Unknown ids, such as a drag whose press was ignored, are dropped.
	 */
	public void myPointerDragged_MultiTouch(int id, int x, int y) {
		int index = multiTouch_Helper_ConvertIdToIndex(id);

		if (index >= 0) {
			myPointerDraggedOrReleased_Helper_MultiTouch(index, x, y);

			propagateTouchEvent_MultiTouch(1, index);

			if (multi_touch__single_touch_finger_in_contact && index == 0) {
				myPointerDragged(x, y);
			}
		}
	}

	/**
	 * Handlers see the release first, then the slot is freed and the single-touch release is
	 * copied across.
	 */
	public void myPointerReleased_MultiTouch(int id, int x, int y) {
		int index = multiTouch_Helper_ConvertIdToIndex(id);

		if (index >= 0) {
			myPointerDraggedOrReleased_Helper_MultiTouch(index, x, y);

			propagateTouchEvent_MultiTouch(2, index);

			// Freed after dispatch, so handlers still see the slot as held.
			multi_touch__held_id[index] = 0;

			if (multi_touch__single_touch_finger_in_contact && index == 0) {
				myPointerReleased(x, y);
			}

			// Releasing slot 0 ends mirroring until a finger lands alone again.
			if (index == 0) {
				multi_touch__single_touch_finger_in_contact = false;
			}
		}
	}

	/**
	 * Frees every slot, ends mirroring and sends event 3 with index 0 to the canvas.
	 */
	public void myPointerCanceled_MultiTouch() {
		// clear out all held touches
		for (int index = 0; index < 10; index++) {
			multi_touch__held_id[index] = 0;
		}
		multi_touch__single_touch_finger_in_contact = false;

		propagateTouchEvent_MultiTouch(3, 0);
	}

	/**
	 * Spinner of 8 dots around a point placed as a fraction of the screen. The brightest dot moves
	 * one place every 200 ms, and the others fade behind it.
	 */
	public void ConditionallyDrawIphoneLikeActivityIndicator() {
		if (gs60_activity_indicator__like_iphones__enable) {
			// Which dot leads, 0..7, stepping every 200 ms of uptime.
			int first_dot = (int)SystemClock.uptimeMillis()/200 % 8; //0:7
			
			int x, y, r, dist;

			if (applet.dph_screen_w__use_macro_instead>applet.dph_screen_h__use_macro_instead) {
				// The position is a 14-bit fraction of the screen, for landscape or portrait.
				x = (applet.dph_screen_w__use_macro_instead * gs60_activity_indicator__like_iphones__landscape_x)>>14;
				y = (applet.dph_screen_h__use_macro_instead * gs60_activity_indicator__like_iphones__landscape_y)>>14;
				// Dot radius is 1% and ring radius 3% of the longer screen side.
				r = applet.dph_screen_w__use_macro_instead/100;
				dist = applet.dph_screen_w__use_macro_instead/100*3;
			} else {
				x = (applet.dph_screen_w__use_macro_instead * gs60_activity_indicator__like_iphones__portrait_x)>>14;
				y = (applet.dph_screen_h__use_macro_instead * gs60_activity_indicator__like_iphones__portrait_y)>>14;
				r = applet.dph_screen_h__use_macro_instead/100;
				dist = applet.dph_screen_h__use_macro_instead/100*3;
			}
			// Dots are drawn with partial alpha, and full alpha is restored afterwards.
			gs60_renderer.cur_alpha = 80;
			int intensity, color, dot_x, dot_y;
			
			for(int j=0;j<8;j++){
				// The leading dot gets 7, and the others fall off behind it.
				intensity = 7 - (j + 8 - first_dot) % 8; //so real first dot will be 0 (highly opaque), furthest dot will be 7 (translucent)
				// Maps 0..7 to grey levels 32..224.
				intensity = intensity * 192/7 + 32;
				color = (intensity << 16) + (intensity << 8) + (intensity);
				// Dots are 2048 angle units apart, which is 1/8 turn. Adding 4096 (a quarter turn)
				// to the sine gives the cosine.
				dot_x = x - (int)((long)dist*applet.Sin(j*16384/8)>>14);
				dot_y = y + (int)((long)dist*applet.Sin(j*16384/8+4096)>>14);
				DrawCircle(dot_x, dot_y, r, color, color, true);
			}
			gs60_renderer.cur_alpha = 255;
		}
	}

	public void GS60_AsyncNetworking_Callback(int result, byte[] data, int data_len, int network_call_id, int cb_param_1,
			int cb_param_2)
	{
		// Calls with a negative cb_param_1 are dropped; the rest go to the project handler.
		if (cb_param_1>=0) {
			PROJ_AsyncNetworking_Callback(result,data,data_len,network_call_id,cb_param_1,cb_param_2);
		}
	}

	/**
	 * Returns a two-word id kept in net_swid.sav: word0 for index 0, word1 for any other index. It
	 * is loaded on first use. If that fails, or both words are 0, a new id is made from the wall
	 * clock and uptime and saved.
	 */
	public int GetNetworkingSWID(int index) {
		// 0,0 means not loaded yet; startApp sets both words to 0.
		if (NetworkingSWID_word0==0 && NetworkingSWID_word1==0) {
			InputStream load_handle=null;
			try {
				load_handle=new BufferedInputStream(com.pellerio.gameisafoot.GS60_Android_Main.gs60_android_main.openFileInput("net_swid.sav"));
				if (load_handle!=null) {
					int version=applet.LoadSave_ReadU8(load_handle);
					// Only version 10 is read. Any other version is treated as no file.
					if (version != 10) {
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
				// A null stream reads as 0,0, which triggers creating a new id.
				NetworkingSWID_word0 = applet.LoadSave_ReadS32(load_handle);
				NetworkingSWID_word1 = applet.LoadSave_ReadS32(load_handle);
			} catch (Exception e) {
				//some kind of error
			}
			try { if (load_handle != null) load_handle.close(); } catch (Exception e) { }
			if (NetworkingSWID_word0 == 0 && NetworkingSWID_word1 == 0) {
				//failed to load, create new anon SWID
				do {
					// Both words are masked nonnegative. The loop repeats only if both come out 0.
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
					// Same layout as read above: version byte 10, then both words big-endian.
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
		// Any nonzero index returns word1.
		return (index==0)?NetworkingSWID_word0:NetworkingSWID_word1;
	}

	public void PageFlip() {
		
	}

	/**
	 * Stores the color; the renderer and fonts read cur_color.
	 */
	public void SetColor(int color) {
		cur_color = color;
	}

	/**
	 * Records the clip for text; DrawSubstring uses its top and bottom.
	 */
	void SetClip(int x, int y, int w, int h) {
		clip_rect_x = x;
		clip_rect_y = y;
		clip_rect_w = w;
		clip_rect_h = h;
		clip_rect_valid = true;
		//we'll use this during font drawing
	}

	/**
	 * After NoClip, DrawSubstring passes -1,-1, meaning no vertical clip.
	 */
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

	/**
	 * Height of the current font.
	 */
	int GetFontHeight() {
		return cur_font.font_height;
	}

	int GetFontHeight(GS60_GraphicalFont f) {
		return f.font_height;
	}

	/**
	 * Width of a run in the current font.
	 */
	int GetSubstringWidth(String str,int start_index,int num_chars) {
		return cur_font.GetSubstringWidth(str,start_index,num_chars);
	}

	int GetStringWidth(String str) {
		return cur_font.GetStringWidth(str);
	}

	int GetStringWidth(String str, int start_index, int num_chars) {
		return cur_font.GetSubstringWidth(str,start_index,num_chars);
	}


	/**
	 * Alignment: 0 is left, 1 centers, and any other value right-aligns, all at x. The shift
	 * follows the font's rotation, so it always runs along the text direction.
	 */
	void DrawSubstring(String str, int draw_start, int draw_len, int x, int y, int align) {
		if (align != 0) { /* LEFT */
			int width = cur_font.GetSubstringWidth(str,draw_start,draw_len);
			// Centering moves back by half the width; other nonzero alignments move back by all of
			// it.
			if (align == 1) { /* HCENTER */
				width>>=1;
			}

			// Rotations 0 and 1 move against the screen axis; 2 and 3 are mirrored and move with
			// it.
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
		// -1 for both limits turns clipping off in the font.
		if (!clip_rect_valid) {
			clip_y_top = clip_y_bot = -1; //disable clipping
		} else {
			clip_y_top = clip_rect_y;
			clip_y_bot = clip_rect_y+clip_rect_h;
		}

		// Only vertical clip limits reach the font.
		cur_font.DrawSubstring(str,draw_start,draw_len,x,y,clip_y_top,clip_y_bot);
	}

	/**
	 * str must not be null; its length is taken here.
	 */
	void DrawString(String str, int x, int y, int align) {
		DrawSubstring(str, 0, str.length(), x, y, align);
	}

	/**
	 * Reads one byte. A null stream, end of file or an error all give 0, so short or missing saves
	 * load as zeros.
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

	/**
	 * Big-endian 16-bit value. Example: 01 2C gives 300.
	 */
	public int LoadSave_ReadU16(InputStream handle) {
		int retval=0;
		if (handle==null) return retval;
		try {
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

	/**
	 * Big-endian 32-bit value. Example: 00 00 01 2C gives 300. Missing bytes count as 0.
	 */
	public int LoadSave_ReadS32(InputStream handle) {
		int retval=0;
		if (handle==null) return retval;
		try {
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

	/**
	 * Any nonzero byte is true.
	 */
	public boolean LoadSave_ReadBool(InputStream handle) {
		return (LoadSave_ReadU8(handle)!=0);
	}

	/**
	 * A single read call, which may return fewer than count bytes. Any bytes it does not fill keep
	 * their old contents.
	 */
	public void LoadSave_ReadArray8(InputStream handle, byte[] buf, int count) {
		if (handle==null) return;
		try {
			handle.read(buf,0,count);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the low 8 bits. A null stream and write errors are silently ignored.
	 */
	public void LoadSave_Write8(OutputStream handle, int value) {
		if (handle==null) return;
		try {
			handle.write(value);
		} catch (Exception e) {
		}
	}

	/**
	 * Big-endian, the counterpart of LoadSave_ReadU16.
	 */
	public void LoadSave_Write16(OutputStream handle, int value) {
		if (handle==null) return;
		try {
			handle.write(value>>8);
			handle.write(value);
		} catch (Exception e) {
		}
	}

	/**
	 * Big-endian, the counterpart of LoadSave_ReadS32.
	 */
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

	/**
	 * Writes count bytes from the start of buf.
	 */
	public void LoadSave_WriteArray8(OutputStream handle, byte[] buf, int count) {
		if (handle==null) return;
		try {
			handle.write(buf,0,count);
		} catch (Exception e) {
		}
	}




	/**
	 * Enables the avoidance box for the next DrawWrappedText call only; that call clears it.
	 */
	public void DrawWrappedText_SetAvoidanceBox(int box_x, int box_y, int box_w, int box_h){
		drawwrappedtext_avoidance_box_active=true;
		drawwrappedtext_avoidance_box_x=box_x;
		drawwrappedtext_avoidance_box_y=box_y;
		drawwrappedtext_avoidance_box_w=box_w;
		drawwrappedtext_avoidance_box_y2=box_y+box_h;
	}


	/**
	 * Any swap already pending is finished first, without a repaint. The new canvas is only queued
	 * and takes over at the next ConsiderSwappingTheCanvas, usually at paint time.
	 */
	public void ActivateCanvas(GS60_Canvas canvas) {
		//mark this canvas as pending (will be swapped in during ConsiderSwappingTheCanvas)
		ConsiderSwappingTheCanvas(false);
		// Queued only; the swap happens later.
		next_canvas = canvas;
	}

	/**
	 * Moves next_canvas into cur_canvas, with hide and show notices. Returns true if a swap
	 * happened.
	 */
	boolean ConsiderSwappingTheCanvas(boolean issue_repaint)
	{
		boolean swapped = false;
		// Loops because the new canvas's showNotify may itself activate another canvas.
		while (next_canvas != null)
		{
			if (cur_canvas != next_canvas) {
				// Blocks input for two paints, so taps meant for the old canvas do not land on the
				// new one.
				consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations=2;
				swapped = true;
				// Code 1 means a canvas swap, for both the hide and the show notice.
				if (cur_canvas!=null) cur_canvas.hideNotify(1); //1 is canvas swap
				cur_canvas = next_canvas;
				// Cleared before showNotify, so an activation made inside it is detected below.
				next_canvas = null; //may not be the case if we activate a new canvas during initialization
				cur_canvas.showNotify(1); //1 is canvas swap
				// The repaint is scheduled only when no further swap is pending.
				if (next_canvas == null) //no new instructions came in during .init, let's paint things
				{
					if (issue_repaint) {
						// Cancelling restarts the frame timing, so the forced paint comes at the
						// shortest delay.
						this.CancelTimer();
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
		// True if any swap happened in this call.
		return swapped;
	}

	/**
	 * Runs once per suspend: stops sound, cancels the frame timer, tells the canvas (code 0), then
	 * the project hook.
	 */
	public void mySuspendNotify() {
		if (!suspend_flag) {
			suspend_flag = true;
			applet.m_GS60_SoundMgr.StopAll();
			CancelTimer();
			if (cur_canvas!=null) cur_canvas.hideNotify(0); //0 is suspend
			PROJ_suspendApp();
		}
	}

	/**
	 * On resume the canvas is told (code 0), a paint is forced after 5 ms and any queued canvas is
	 * swapped in. Input is blocked for four paints whether or not the app was suspended.
	 */
	public void myResumeNotify() {
		if (suspend_flag) {
			suspend_flag = false;
			if (cur_canvas!=null) cur_canvas.showNotify(0); //0 is resume
			PROJ_resumeApp();
			ResetOneShotTimer(5,true);
			ConsiderSwappingTheCanvas(true);
		}
		// Set even when not suspended, so a duplicate resume still absorbs stray taps.
		applet.consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations=4;
	}

	/**
	 * Runs once per move to the background: project hook first (notifications and save), then the
	 * canvas, then a tracking event and a flush, so the event reaches disk.
	 */
	public void myAppMovedToBackground() {
		if (!background_flag) {
			background_flag = true;
			PROJ_appMovedToBackground();
			if (cur_canvas!=null) cur_canvas.appMovedToBackground();
			UsageTracking_Increment(0,100015,1);
			UsageTracking_Timeline__FlushBufferToFile();
		}
	}

	/**
	 * Runs once per return. Uploads wait 10 s so startup work runs first.
	 */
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

	/**
	 * Asks the main activity to update the screen size fields; the startup flag is not used here.
	 */
	public void forceRecalcScreenDimensions_DontCallDirectly_UseMacroInstead(boolean startup) {
		GS60_Android_Main.gs60_android_main.setScreenDimensions();
	}

	/**
	 * Period 0 is raised to the 16 ms minimum, less the time already spent since the last paint.
	 */
	public void ForceRepaint() {
		ResetOneShotTimer(0,true);
	}

	/**
	 * The exit flag makes ResetOneShotTimer use a 10 ms period.
	 */
	public void Exit() {
		exit_requested = true;
		ForceRepaint();
	}


	/**
	 * Project startup. The controllers and canvases must exist before LoadGame, which hands the
	 * stream to episode_controller and proj_canvas_ebook. The save is then written back at once,
	 * and sound, text, fonts, ads and update checks follow from the loaded state.
	 */
	private void PROJ_startApp() {
		popupUp = false;
		checkForUpdates = false;
		// The billboard-ad clock starts at launch.
		timeAtLastBillboardAd = (int)(System.currentTimeMillis()/1000);

		// Phone fonts first; GraphicalFontSetup later loads the bitmap font files.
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
		// The boolean picks the episode (true) or ebook (false) form of the detail canvas.
		proj_canvas_episode_detail = new PROJ_Canvas_Episode_Detail(applet,true);
		proj_canvas_ebook_detail = new PROJ_Canvas_Episode_Detail(applet,false);
		// Reads the save, or starts from defaults when it is missing or of another version.
		LoadGame();
		// An immediate save, tagged 19, which also sets the flag for later loads.
		SaveGame(true, 19);
		// Music follows the sound setting; nothing saves a separate music flag.
		m_GS60_SoundMgr.EnableSound(applet.sound_enabled);
		m_GS60_SoundMgr.EnableMusic(applet.sound_enabled);
		debug__move_to_current_item = false;
		applet.ReloadText_Global();
		// Needs menu_mgr.cur_menu_id for one of the menu-font tints.
		GraphicalFontSetup();
		lastOverallAdTime = 0;
		// Online: show an ad and check for updates. Offline: the ad and update clocks are zeroed.
		if (GS60_Net.GetCurrentNetworkType()!= 0){
			ShowAdAtResumeOrStart();
			menu_mgr.CheckServerForUpdates();
		} else {
			timeAtLastBillboardAd = timeAtLastUpdate = timeAtLastAd = 0;
		}
		// Just over 30 minutes in the past, so the query below runs now.
		last_mt_status_query_time = ((int)SystemClock.uptimeMillis())-1800000-1;
		InitMicrotransactionsStatusQuery();

	}

	/**
	 * Project teardown: unload images and fonts, stop music, unload sounds 1..4, drop canvases and
	 * controllers, and clear the network and text strings.
	 */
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
		// Only sound slots 1..4 are unloaded here.
		applet.m_GS60_SoundMgr.Unload(applet.sound_effect[1]);
		applet.m_GS60_SoundMgr.Unload(applet.sound_effect[2]);
		applet.m_GS60_SoundMgr.Unload(applet.sound_effect[3]);
		applet.m_GS60_SoundMgr.Unload(applet.sound_effect[4]);

		// Dropping these references leaves the objects to the garbage collector.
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
		for(i=0;i<100;i++)
			epilist_names[i]=null;
		for(i=0;i<100;i++)
			storylist_names[i]=null;

		get_more_games__url = null;
		for(i=0;i<9;i++)
			upsell_volume_msg[i]=null;
	}

	/**
	 * Saves only when a load happened this session. The flag is then cleared, so a second call
	 * does nothing. Returns SaveGame's result, or true when skipped.
	 */
	private boolean PROJ_terminationSave() {
		boolean retval=true;
		if (global_save_data_loaded) {
			// Logged before saving, so the entry can go into the same save.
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

	// Releases and reloads every image that was loaded before the OpenGL context was lost.
	public void PROJ_ReloadImagesDueToLossOfOpenGLContext() {
		// reload font images

		graphical_font__menu.Release();
		// Fonts are released first and rebuilt by GraphicalFontSetup at the end.
		graphical_font__library.Release();
		graphical_font__object.Release();
		graphical_font__story[0].Release();
		graphical_font__story[1].Release();
		graphical_font__story[2].Release();
		graphical_font__title.Release();

		// The avatar is only released here, not reloaded.
		if (conversation_controller.avatar != null) {
			conversation_controller.avatar.ReleaseImage();
		}

		// Each block reloads one image from its fixed file, and only if it was loaded before, so
		// nothing new is loaded. The inner null checks always find the image present because the
		// outer test already required it.
		if ((conversation_controller.bubble != null) && (conversation_controller.bubble.isLoaded())) {
			if (conversation_controller.bubble != null)
				conversation_controller.bubble.ReleaseImage();
			if (conversation_controller.bubble == null)
				conversation_controller.bubble = new GS60_Android_Image();
			conversation_controller.bubble.LoadImage("/c_bubble.png");
		}

		if ((conversation_controller.bubble_tail != null) && (conversation_controller.bubble_tail.isLoaded())) {
			if (conversation_controller.bubble_tail != null)
				conversation_controller.bubble_tail.ReleaseImage();
			if (conversation_controller.bubble_tail == null)
				conversation_controller.bubble_tail = new GS60_Android_Image();
			conversation_controller.bubble_tail.LoadImage("/c_tail_a.png");
		}

		if ((conversation_controller.img_continue != null) && (conversation_controller.img_continue.isLoaded())) {

			if (conversation_controller.img_continue != null)
				conversation_controller.img_continue.ReleaseImage();
			if (conversation_controller.img_continue == null)
				conversation_controller.img_continue = new GS60_Android_Image();
			conversation_controller.img_continue.LoadImage("/g_continue.png");

		}

		if (proj_canvas_objfind.recharging_hint__fill_img != null && (proj_canvas_objfind.recharging_hint__fill_img.isLoaded())) {

			if (proj_canvas_objfind.recharging_hint__fill_img != null)
				proj_canvas_objfind.recharging_hint__fill_img.ReleaseImage();
			if (proj_canvas_objfind.recharging_hint__fill_img == null)
				proj_canvas_objfind.recharging_hint__fill_img = new GS60_Android_Image();
			proj_canvas_objfind.recharging_hint__fill_img.LoadImage("/g_hint_fill.png");
		}

		if (proj_canvas_objfind.hud_image_b != null && (proj_canvas_objfind.hud_image_b.isLoaded())) {
			if (proj_canvas_objfind.hud_image_b != null)
				proj_canvas_objfind.hud_image_b.ReleaseImage();
			if (proj_canvas_objfind.hud_image_b == null)
				proj_canvas_objfind.hud_image_b = new GS60_Android_Image();
			proj_canvas_objfind.hud_image_b.LoadImage("/g_hud_b.png");
		}

		if (proj_canvas_objfind.hud_image_f != null && (proj_canvas_objfind.hud_image_f.isLoaded())) {
			if (proj_canvas_objfind.hud_image_f != null)
				proj_canvas_objfind.hud_image_f.ReleaseImage();
			if (proj_canvas_objfind.hud_image_f == null)
				proj_canvas_objfind.hud_image_f = new GS60_Android_Image();
			proj_canvas_objfind.hud_image_f.LoadImage("/g_hud_f.png");
		}

		if ((conversation_controller.img_skip != null) && (conversation_controller.img_skip.isLoaded())) {

			if (conversation_controller.img_skip != null)
				conversation_controller.img_skip.ReleaseImage();
			if (conversation_controller.img_skip == null)
				conversation_controller.img_skip = new GS60_Android_Image();
			conversation_controller.img_skip.LoadImage("/g_skip.png");

		}

		if (proj_canvas_objfind.sparkle_image != null && (proj_canvas_objfind.sparkle_image.isLoaded())) {

			if (proj_canvas_objfind.sparkle_image != null)
				proj_canvas_objfind.sparkle_image.ReleaseImage();
			if (proj_canvas_objfind.sparkle_image == null)
				proj_canvas_objfind.sparkle_image = new GS60_Android_Image();
			proj_canvas_objfind.sparkle_image.LoadImage("/g_sparkle.png");

		}

		// The scroll-arrow image reloads from the same file that DrawScrollBar loads lazily.
		if ((menu_mgr.menuVScrollArrowImage != null) && (menu_mgr.menuVScrollArrowImage.isLoaded())) {

			if (menu_mgr.menuVScrollArrowImage != null)
				menu_mgr.menuVScrollArrowImage.ReleaseImage();
			if (menu_mgr.menuVScrollArrowImage == null)
				menu_mgr.menuVScrollArrowImage = new GS60_Android_Image();
			menu_mgr.menuVScrollArrowImage.LoadImage("/menu_arrows_v.png");

		}

		if ((menu_bg != null) && (menu_bg.isLoaded())) {

			if (menu_bg != null)
				menu_bg.ReleaseImage();
			if (menu_bg == null)
				menu_bg = new GS60_Android_Image();
			menu_bg.LoadImage("/menu_bg.png");

		}

		// Button slots 0..3 map to menu_button_1..4.png, the same names the overlay uses.
		if ((menu_button_bg[0] != null) && (menu_button_bg[0].isLoaded())) {

			if (menu_button_bg[0] != null)
				menu_button_bg[0].ReleaseImage();
			if (menu_button_bg[0] == null)
				menu_button_bg[0] = new GS60_Android_Image();
			menu_button_bg[0].LoadImage("/menu_button_1.png");

		}

		if ((menu_button_bg[1] != null) && (menu_button_bg[1].isLoaded())) {

			if (menu_button_bg[1] != null)
				menu_button_bg[1].ReleaseImage();
			if (menu_button_bg[1] == null)
				menu_button_bg[1] = new GS60_Android_Image();
			menu_button_bg[1].LoadImage("/menu_button_2.png");

		}

		if ((menu_button_bg[2] != null) && (menu_button_bg[2].isLoaded())) {

			if (menu_button_bg[2] != null)
				menu_button_bg[2].ReleaseImage();
			if (menu_button_bg[2] == null)
				menu_button_bg[2] = new GS60_Android_Image();
			menu_button_bg[2].LoadImage("/menu_button_3.png");

		}

		if ((menu_button_bg[3] != null) && (menu_button_bg[3].isLoaded())) {

			if (menu_button_bg[3] != null)
				menu_button_bg[3].ReleaseImage();
			if (menu_button_bg[3] == null)
				menu_button_bg[3] = new GS60_Android_Image();
			menu_button_bg[3].LoadImage("/menu_button_4.png");

		}

		if ((menu_frame != null) && (menu_frame.isLoaded())) {

			if (menu_frame != null)
				menu_frame.ReleaseImage();
			if (menu_frame == null)
				menu_frame = new GS60_Android_Image();
			menu_frame.LoadImage("/menu_frame.png");

		}

		if ((menu_locked != null) && (menu_locked.isLoaded())) {

			if (menu_locked != null)
				menu_locked.ReleaseImage();
			if (menu_locked == null)
				menu_locked = new GS60_Android_Image();
			menu_locked.LoadImage("/menu_locked.png");

		}

		if ((applet.menu_mgr.menuGraphicalSoftbuttons != null) && (applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded())) {

			if (applet.menu_mgr.menuGraphicalSoftbuttons != null)
				applet.menu_mgr.menuGraphicalSoftbuttons.ReleaseImage();
			if (applet.menu_mgr.menuGraphicalSoftbuttons == null)
				applet.menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			applet.menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");

		}

		if ((proj_canvas_objfind.hud_sb_image_focus != null) && (proj_canvas_objfind.hud_sb_image_focus.isLoaded())) {

			if (proj_canvas_objfind.hud_sb_image_focus != null)
				proj_canvas_objfind.hud_sb_image_focus.ReleaseImage();
			if (proj_canvas_objfind.hud_sb_image_focus == null)
				proj_canvas_objfind.hud_sb_image_focus = new GS60_Android_Image();
			proj_canvas_objfind.hud_sb_image_focus.LoadImage("/menu_sb_focus.png");

		}

		if ((menu_title != null) && (menu_title.isLoaded())) {

			if (menu_title != null)
				menu_title.ReleaseImage();
			if (menu_title == null)
				menu_title = new GS60_Android_Image();
			menu_title.LoadImage("menu_title.png");

		}

		if ((menu_splash != null) && (menu_splash.isLoaded())) {

			if (menu_splash != null)
				menu_splash.ReleaseImage();
			if (menu_splash == null)
				menu_splash = new GS60_Android_Image();
			menu_splash.LoadImage("/s_title.png");
		}

		if ((proj_canvas_bookconv.story_bg != null) && (proj_canvas_bookconv.story_bg.isLoaded())) {

			if (proj_canvas_bookconv.story_bg != null)
				proj_canvas_bookconv.story_bg.ReleaseImage();
			if (proj_canvas_bookconv.story_bg == null)
				proj_canvas_bookconv.story_bg = new GS60_Android_Image();
			proj_canvas_bookconv.story_bg.LoadImage("story_bg1.jpg");

		}

		if ((proj_canvas_ebook.story_bg != null) && (proj_canvas_ebook.story_bg.isLoaded())) {

			if (proj_canvas_ebook.story_bg != null)
				proj_canvas_ebook.story_bg.ReleaseImage();
			if (proj_canvas_ebook.story_bg == null)
				proj_canvas_ebook.story_bg = new GS60_Android_Image();
			proj_canvas_ebook.story_bg.LoadImage("story_bg2.jpg");

		}

		if ((proj_canvas_bookconv.story_bg_line != null) && (proj_canvas_bookconv.story_bg_line.isLoaded())) {

			if (proj_canvas_bookconv.story_bg_line != null)
				proj_canvas_bookconv.story_bg_line.ReleaseImage();
			if (proj_canvas_bookconv.story_bg_line == null)
				proj_canvas_bookconv.story_bg_line = new GS60_Android_Image();
			proj_canvas_bookconv.story_bg_line.LoadImage("story_bg2.png");

		}

		if ((proj_canvas_ebook.story_bg_line != null) && (proj_canvas_ebook.story_bg_line.isLoaded())) {

			if (proj_canvas_ebook.story_bg_line != null)
				proj_canvas_ebook.story_bg_line.ReleaseImage();
			if (proj_canvas_ebook.story_bg_line == null)
				proj_canvas_ebook.story_bg_line = new GS60_Android_Image();
			proj_canvas_ebook.story_bg_line.LoadImage("story_bg2.png");

		}

		if (proj_canvas_photohunt.recharging_hint__fill_img != null && (proj_canvas_photohunt.recharging_hint__fill_img.isLoaded())) {

			if (proj_canvas_photohunt.recharging_hint__fill_img != null)
				proj_canvas_photohunt.recharging_hint__fill_img.ReleaseImage();
			if (proj_canvas_photohunt.recharging_hint__fill_img == null)
				proj_canvas_photohunt.recharging_hint__fill_img = new GS60_Android_Image();
			proj_canvas_photohunt.recharging_hint__fill_img.LoadImage("/g_hint_fill.png");
		}

		if (proj_canvas_photohunt.hud_image_b != null && (proj_canvas_photohunt.hud_image_b.isLoaded())) {
			if (proj_canvas_photohunt.hud_image_b != null)
				proj_canvas_photohunt.hud_image_b.ReleaseImage();
			if (proj_canvas_photohunt.hud_image_b == null)
				proj_canvas_photohunt.hud_image_b = new GS60_Android_Image();
			proj_canvas_photohunt.hud_image_b.LoadImage("/g_hud_b.png");
		}

		if (proj_canvas_photohunt.hud_image_f != null && (proj_canvas_photohunt.hud_image_f.isLoaded())) {
			if (proj_canvas_photohunt.hud_image_f != null)
				proj_canvas_photohunt.hud_image_f.ReleaseImage();
			if (proj_canvas_photohunt.hud_image_f == null)
				proj_canvas_photohunt.hud_image_f = new GS60_Android_Image();
			proj_canvas_photohunt.hud_image_f.LoadImage("/g_hud_f.png");
		}

		if (proj_canvas_photohunt.sparkle_image != null && (proj_canvas_photohunt.sparkle_image.isLoaded())) {

			if (proj_canvas_photohunt.sparkle_image != null)
				proj_canvas_photohunt.sparkle_image.ReleaseImage();
			if (proj_canvas_photohunt.sparkle_image == null)
				proj_canvas_photohunt.sparkle_image = new GS60_Android_Image();
			proj_canvas_photohunt.sparkle_image.LoadImage("/g_sparkle.png");

		}

		if ((proj_canvas_photohunt.hud_sb_image_focus != null) && (proj_canvas_photohunt.hud_sb_image_focus.isLoaded())) {

			if (proj_canvas_photohunt.hud_sb_image_focus != null)
				proj_canvas_photohunt.hud_sb_image_focus.ReleaseImage();
			if (proj_canvas_photohunt.hud_sb_image_focus == null)
				proj_canvas_photohunt.hud_sb_image_focus = new GS60_Android_Image();
			proj_canvas_photohunt.hud_sb_image_focus.LoadImage("/menu_sb_focus.png");

		}

		if ((proj_canvas_bookconv.story_image != null) && (proj_canvas_bookconv.story_image.isLoaded())) {

			if (proj_canvas_bookconv.story_image != null)
				proj_canvas_bookconv.story_image.ReleaseImage();
			if (proj_canvas_bookconv.story_image == null)
				proj_canvas_bookconv.story_image = new GS60_Android_Image();

			// The book conversation image is picked by the canvas's current img_num.
			proj_canvas_bookconv.story_image.LoadImage("/a_" + proj_canvas_bookconv.img_num + ".png");

		}

		if ((story_button != null) && (story_button.isLoaded())) {

			if (story_button != null)
				story_button.ReleaseImage();
			if (story_button == null)
				story_button = new GS60_Android_Image();

			story_button.LoadImage("menu_spinebtn_5.png");

		}

		if ((story_button2 != null) && (story_button2.isLoaded())) {

			if (story_button2 != null)
				story_button2.ReleaseImage();
			if (story_button2 == null)
				story_button2 = new GS60_Android_Image();

			story_button2.LoadImage("menu_spinebtn_6.png");

		}

		if ((story_button3 != null) && (story_button3.isLoaded())) {

			if (story_button3 != null)
				story_button3.ReleaseImage();
			if (story_button3 == null)
				story_button3 = new GS60_Android_Image();

			story_button3.LoadImage("menu_spinebtn_7.png");

		}

		if ((episode_button_1 != null) && (episode_button_1.isLoaded())) {

			if (episode_button_1 != null)
				episode_button_1.ReleaseImage();
			if (episode_button_1 == null)
				episode_button_1 = new GS60_Android_Image();

			episode_button_1.LoadImage("menu_spinebtn_1.png");

		}

		if ((episode_button_2 != null) && (episode_button_2.isLoaded())) {

			if (episode_button_2 != null)
				episode_button_2.ReleaseImage();
			if (episode_button_2 == null)
				episode_button_2 = new GS60_Android_Image();

			episode_button_2.LoadImage("menu_spinebtn_2.png");

		}

		if ((episode_button_3 != null) && (episode_button_3.isLoaded())) {

			if (episode_button_3 != null)
				episode_button_3.ReleaseImage();
			if (episode_button_3 == null)
				episode_button_3 = new GS60_Android_Image();

			episode_button_3.LoadImage("menu_spinebtn_3.png");

		}

		if ((episode_button_4 != null) && (episode_button_4.isLoaded())) {

			if (episode_button_4 != null)
				episode_button_4.ReleaseImage();
			if (episode_button_4 == null)
				episode_button_4 = new GS60_Android_Image();

			episode_button_4.LoadImage("menu_spinebtn_4.png");

		}

		if ((menu_spinebtn_pressed != null) && (menu_spinebtn_pressed.isLoaded())) {

			if (menu_spinebtn_pressed != null)
				menu_spinebtn_pressed.ReleaseImage();
			if (menu_spinebtn_pressed == null)
				menu_spinebtn_pressed = new GS60_Android_Image();

			menu_spinebtn_pressed.LoadImage("menu_spinebtn_pressed.png");

		}

		if ((proj_canvas_episode_detail.menu_buttonbox != null) && (proj_canvas_episode_detail.menu_buttonbox.isLoaded())) {

			if (proj_canvas_episode_detail.menu_buttonbox != null)
				proj_canvas_episode_detail.menu_buttonbox.ReleaseImage();
			if (proj_canvas_episode_detail.menu_buttonbox == null)
				proj_canvas_episode_detail.menu_buttonbox = new GS60_Android_Image();

			proj_canvas_episode_detail.menu_buttonbox.LoadImage("menu_buttonbox_1.png");

		}

		if ((proj_canvas_episode_detail.menu_buttonbox_pressed != null) && (proj_canvas_episode_detail.menu_buttonbox_pressed.isLoaded())) {

			if (proj_canvas_episode_detail.menu_buttonbox_pressed != null)
				proj_canvas_episode_detail.menu_buttonbox_pressed.ReleaseImage();
			if (proj_canvas_episode_detail.menu_buttonbox_pressed == null)
				proj_canvas_episode_detail.menu_buttonbox_pressed = new GS60_Android_Image();

			proj_canvas_episode_detail.menu_buttonbox_pressed.LoadImage("menu_buttonbox_2.png");

		}

		if ((proj_canvas_episode_detail.play_button != null) && (proj_canvas_episode_detail.play_button.isLoaded())) {

			if (proj_canvas_episode_detail.play_button != null)
				proj_canvas_episode_detail.play_button.ReleaseImage();
			if (proj_canvas_episode_detail.play_button == null)
				proj_canvas_episode_detail.play_button = new GS60_Android_Image();

			proj_canvas_episode_detail.play_button.LoadImage("menu_play1.png");

		}

		if ((proj_canvas_episode_detail.background_image != null) && (proj_canvas_episode_detail.background_image.isLoaded())) {

			if (proj_canvas_episode_detail.background_image != null)
				proj_canvas_episode_detail.background_image.ReleaseImage();
			if (proj_canvas_episode_detail.background_image == null)
				proj_canvas_episode_detail.background_image = new GS60_Android_Image();

			proj_canvas_episode_detail.background_image.LoadImage("story_bg1.jpg");

		}

		if ((proj_canvas_episode_detail.menu_buttonbox_banner_pressed != null) && (proj_canvas_episode_detail.menu_buttonbox_banner_pressed.isLoaded())) {

			if (proj_canvas_episode_detail.menu_buttonbox_banner_pressed != null)
				proj_canvas_episode_detail.menu_buttonbox_banner_pressed.ReleaseImage();
			if (proj_canvas_episode_detail.menu_buttonbox_banner_pressed == null)
				proj_canvas_episode_detail.menu_buttonbox_banner_pressed = new GS60_Android_Image();

			proj_canvas_episode_detail.menu_buttonbox_banner_pressed.LoadImage("menu_buttonbox_5.jpg");

		}

		if ((proj_canvas_episode_detail.menu_buttonbox_banner != null) && (proj_canvas_episode_detail.menu_buttonbox_banner.isLoaded())) {

			if (proj_canvas_episode_detail.menu_buttonbox_banner != null)
				proj_canvas_episode_detail.menu_buttonbox_banner.ReleaseImage();
			if (proj_canvas_episode_detail.menu_buttonbox_banner == null)
				proj_canvas_episode_detail.menu_buttonbox_banner = new GS60_Android_Image();

			proj_canvas_episode_detail.menu_buttonbox_banner.LoadImage("menu_buttonbox_4.jpg");

		}

		if ((proj_canvas_episode_detail.removeAdsText != null) && (proj_canvas_episode_detail.removeAdsText.isLoaded())) {

			if (proj_canvas_episode_detail.removeAdsText != null)
				proj_canvas_episode_detail.removeAdsText.ReleaseImage();
			if (proj_canvas_episode_detail.removeAdsText == null)
				proj_canvas_episode_detail.removeAdsText = new GS60_Android_Image();

			proj_canvas_episode_detail.removeAdsText.LoadImage("menu_remove_ads.jpg");

		}

		if ((proj_canvas_episode_detail.greyscale_image != null) && (proj_canvas_episode_detail.greyscale_image.isLoaded())) {

			if (proj_canvas_episode_detail.greyscale_image != null)
				proj_canvas_episode_detail.greyscale_image.ReleaseImage();
			if (proj_canvas_episode_detail.greyscale_image == null)
				proj_canvas_episode_detail.greyscale_image = new GS60_Android_Image();

			// The greyscale image is picked by the selected episode, through the canvas's table.
			proj_canvas_episode_detail.greyscale_image.LoadImage("a_" + (int) proj_canvas_episode_detail.EpisodeDetailGreyscaleImageArray[applet.menu_mgr.selected_episode]
					+ ".png");

		}

		if ((proj_canvas_ebook_detail.menu_buttonbox != null) && (proj_canvas_ebook_detail.menu_buttonbox.isLoaded())) {

			if (proj_canvas_ebook_detail.menu_buttonbox != null)
				proj_canvas_ebook_detail.menu_buttonbox.ReleaseImage();
			if (proj_canvas_ebook_detail.menu_buttonbox == null)
				proj_canvas_ebook_detail.menu_buttonbox = new GS60_Android_Image();

			proj_canvas_ebook_detail.menu_buttonbox.LoadImage("menu_buttonbox_3.png");

		}

		if ((proj_canvas_ebook_detail.menu_buttonbox_pressed != null) && (proj_canvas_ebook_detail.menu_buttonbox_pressed.isLoaded())) {

			if (proj_canvas_ebook_detail.menu_buttonbox_pressed != null)
				proj_canvas_ebook_detail.menu_buttonbox_pressed.ReleaseImage();
			if (proj_canvas_ebook_detail.menu_buttonbox_pressed == null)
				proj_canvas_ebook_detail.menu_buttonbox_pressed = new GS60_Android_Image();

			proj_canvas_ebook_detail.menu_buttonbox_pressed.LoadImage("menu_buttonbox_2.png");

		}

		if ((proj_canvas_ebook_detail.play_button != null) && (proj_canvas_ebook_detail.play_button.isLoaded())) {

			if (proj_canvas_ebook_detail.play_button != null)
				proj_canvas_ebook_detail.play_button.ReleaseImage();
			if (proj_canvas_ebook_detail.play_button == null)
				proj_canvas_ebook_detail.play_button = new GS60_Android_Image();

			proj_canvas_ebook_detail.play_button.LoadImage("menu_play2.png");

		}

		if ((proj_canvas_ebook_detail.background_image != null) && (proj_canvas_ebook_detail.background_image.isLoaded())) {

			if (proj_canvas_ebook_detail.background_image != null)
				proj_canvas_ebook_detail.background_image.ReleaseImage();
			if (proj_canvas_ebook_detail.background_image == null)
				proj_canvas_ebook_detail.background_image = new GS60_Android_Image();

			proj_canvas_ebook_detail.background_image.LoadImage("story_bg3.jpg");

		}

		if ((proj_canvas_ebook_detail.menu_buttonbox_banner_pressed != null) && (proj_canvas_ebook_detail.menu_buttonbox_banner_pressed.isLoaded())) {

			if (proj_canvas_ebook_detail.menu_buttonbox_banner_pressed != null)
				proj_canvas_ebook_detail.menu_buttonbox_banner_pressed.ReleaseImage();
			if (proj_canvas_ebook_detail.menu_buttonbox_banner_pressed == null)
				proj_canvas_ebook_detail.menu_buttonbox_banner_pressed = new GS60_Android_Image();

			proj_canvas_ebook_detail.menu_buttonbox_banner_pressed.LoadImage("menu_buttonbox_5.jpg");

		}

		if ((proj_canvas_ebook_detail.menu_buttonbox_banner != null) && (proj_canvas_ebook_detail.menu_buttonbox_banner.isLoaded())) {

			if (proj_canvas_ebook_detail.menu_buttonbox_banner != null)
				proj_canvas_ebook_detail.menu_buttonbox_banner.ReleaseImage();
			if (proj_canvas_ebook_detail.menu_buttonbox_banner == null)
				proj_canvas_ebook_detail.menu_buttonbox_banner = new GS60_Android_Image();

			proj_canvas_ebook_detail.menu_buttonbox_banner.LoadImage("menu_buttonbox_6.jpg");

		}

		if ((proj_canvas_ebook_detail.removeAdsText != null) && (proj_canvas_ebook_detail.removeAdsText.isLoaded())) {

			if (proj_canvas_ebook_detail.removeAdsText != null)
				proj_canvas_ebook_detail.removeAdsText.ReleaseImage();
			if (proj_canvas_ebook_detail.removeAdsText == null)
				proj_canvas_ebook_detail.removeAdsText = new GS60_Android_Image();

			proj_canvas_ebook_detail.removeAdsText.LoadImage("menu_remove_ads.jpg");

		}

		if ((proj_canvas_ebook_detail.buyAllEbooksTextImage != null) && (proj_canvas_ebook_detail.buyAllEbooksTextImage.isLoaded())) {

			if (proj_canvas_ebook_detail.buyAllEbooksTextImage != null)
				proj_canvas_ebook_detail.buyAllEbooksTextImage.ReleaseImage();
			if (proj_canvas_ebook_detail.buyAllEbooksTextImage == null)
				proj_canvas_ebook_detail.buyAllEbooksTextImage = new GS60_Android_Image();

			proj_canvas_ebook_detail.buyAllEbooksTextImage.LoadImage("menu_remove_ads2.png");

		}

		if ((proj_canvas_ebook_detail.greyscale_image != null) && (proj_canvas_ebook_detail.greyscale_image.isLoaded())) {

			if (proj_canvas_ebook_detail.greyscale_image != null)
				proj_canvas_ebook_detail.greyscale_image.ReleaseImage();
			if (proj_canvas_ebook_detail.greyscale_image == null)
				proj_canvas_ebook_detail.greyscale_image = new GS60_Android_Image();

			proj_canvas_ebook_detail.greyscale_image.LoadImage("a_" + (int) proj_canvas_ebook_detail.EpisodeDetailGreyscaleImageArray[applet.menu_mgr.selected_episode]
					+ ".png");

		}

		if ((menu_mgr.menuGraphicalSoftbuttons != null) && (menu_mgr.menuGraphicalSoftbuttons.isLoaded())) {

			if (menu_mgr.menuGraphicalSoftbuttons != null)
				menu_mgr.menuGraphicalSoftbuttons.ReleaseImage();
			if (menu_mgr.menuGraphicalSoftbuttons == null)
				menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");

		}
		
		
		// Each game canvas reloads its own remaining images.
		proj_canvas_photohunt.reload_images();
		proj_canvas_objfind.reload_images();
		
				
		// The dimming image is only released; nothing here reloads it.
		if (episode_controller.bg_dimming__image != null) {
			episode_controller.bg_dimming__image.ReleaseImage();
		}
		
		// Rebuilds all fonts released at the start.
		GraphicalFontSetup();
	}

public void PROJ_UnloadCustomMenuAssets()
{
}

/**
 * Releases the menu background, frame, title, locked overlay and the four button images; all of
 * them reload lazily when next drawn.
 */
public void UnloadMenuAssets()
{
	if(menu_bg != null)
		menu_bg.ReleaseImage();
	if(menu_frame != null)
		menu_frame.ReleaseImage();
	if(menu_title != null)
		menu_title.ReleaseImage();
	if(menu_locked != null)
		menu_locked.ReleaseImage();
	for(int i = 0; i < 4; i++)
		if(menu_button_bg[i] != null)
			menu_button_bg[i].ReleaseImage();
}

/**
 * Always returns 0, so DrawMenuTitle uses its default drawing.
 */
private int PROJ_DrawMenuTitle(GS60_MenuButton title, boolean draw_please)
{
    return 0;
}

/**
 * Draws a dark bar and, while the network object exists, a progress fill. With a known total the
 * fill is proportional and capped at 100%. With an unknown total it grows over the first KiB, then
 * stays full. Example: 500 of 2000 bytes fills a quarter; 512 of unknown fills half.
 */
public void PROJ_DrawNetworkLoadingBar(int total_bytes_read_already, int total_bytes_to_read)
{
	SetColor(0x310000);
	FillRect( net_load_bar__x, net_load_bar__y, net_load_bar__w, net_load_bar__h);

	if(m_GS60_Net != null)
	{
		int bar_w = net_load_bar__w;
		if(total_bytes_to_read > 0)
		{
			// Reading more than the total fills the bar exactly, no further.
			if(total_bytes_read_already > total_bytes_to_read)
				total_bytes_read_already = total_bytes_to_read;
			bar_w = (bar_w * total_bytes_read_already) / total_bytes_to_read;
		}
		else
		{
			// Unknown total: under 1024 bytes the bar grows; at 1024 or more bar_w stays at the
			// full width.
			if(total_bytes_read_already > 0)
			{
    			if(total_bytes_read_already < 1024)
    				bar_w = (bar_w * total_bytes_read_already) / 1024;
			}
			else
				bar_w = 0;
		}

		if(bar_w > 0)
		{
			SetColor(0xC67F37);
			FillRect( net_load_bar__x, net_load_bar__y, bar_w, net_load_bar__h);
		}
	}
}

public void LoadPermanentAssets()
{
}

public void UnloadPermanentAssets()
{
	if(menu_splash != null)
		menu_splash.ReleaseImage();
}

/**
 * Only menu 14, reached from menu 20, gets a title here: text id 11 inset by 1/20 of the screen on
 * each side. Returns the text height, which is 0 for other menus.
 */
public int PROJ_DrawButtonAreaTitle(boolean actually_draw,  int button_area_x, int button_area_y, int button_area_w, int button_area_h)
{
	int text_height = 0;

	switch(applet.menu_mgr.cur_menu_id)
	{
	case 14:  if(applet.menu_mgr.sound__back_menu_id == 20) // prepare selected story
													{
														applet.graphical_font__story[1].SetFontAndColor(0x6E1414, 0xFFFFFF, 0x000000);
														applet.menu_mgr.sb_large.setLength(0);
														applet.external_text_mgr.AppendStringBuffer(applet.menu_mgr.sb_large, 0, 11);
														// Margins scale with the screen.
														int border_size = applet.dph_screen_w__use_macro_instead/20;
														int button_area_buffer = applet.dph_screen_h__use_macro_instead/20;
														// Measure mode (-1) returns the height the text
														// took.
														text_height = this.DrawWrappedText(actually_draw, applet.menu_mgr.sb_large.toString(), button_area_x + border_size, button_area_y + button_area_buffer, button_area_w - border_size * 2, button_area_h, 0, 0, 0, 0, 0, -1);
													}
													break;
	}

	return text_height;
}



/**
 * Reads the save in exactly the order SaveGame writes it. A missing file, wrong version or early
 * end reads as zeros, which gives default settings; an exception in the middle leaves later fields
 * unchanged. The loaded flags are set either way, so saving is enabled afterwards.
 */
public void LoadGame()
{
	InputStream handle = null;

	try
	{
		// gs60sherlock.sav in the app's private storage.
		handle = new BufferedInputStream(GS60_Android_Main.gs60_android_main.openFileInput("gs60sherlock.sav"));
		if(handle != null)
		{
			// Version byte 10; any other version is treated as no save.
			int file_version = applet.LoadSave_ReadU8(handle);
			if(file_version != 10 /*FILE VERSION*/)
			{
				try
				{
					handle.close();
				}
				catch (Exception e) {}
				handle = null;
			}
		}
	}
	catch (Exception e)
	{
		try { if (handle != null) handle.close(); } catch (Exception f) {}
		handle = null;
	}

	try
	{
    // New saves write 2 here, followed by an int version. Older saves have the sound flag at this
    // position.
    byte temp_byte = applet.LoadSave_ReadS8(handle);

	load_game__version_number = 0;
	if(temp_byte == 2)
	{
		// Only saves with the marker carry a version number; others keep 0.
		load_game__version_number = applet.LoadSave_ReadS32(handle); // 0,1,2,...
		temp_byte = applet.LoadSave_ReadS8(handle);
	}

	// The saved flag means sound off, so 0, including a missing save, means sound on.
	sound_enabled = (temp_byte == 0);
	m_GS60_SoundMgr.EnableSound(sound_enabled);

	// Also stored inverted: a missing save means vibrate on.
	vibrate_enabled = !applet.LoadSave_ReadBool(handle);

	quit_from_game_play = applet.LoadSave_ReadBool(handle);

num_builtin_episodes = applet.LoadSave_ReadS32(handle);
// With no save, the built-in episode count is worked out instead.
if(handle == null)
{
    CountNumber_Builtin_Episodes();
}
// The episode controller reads its own block from the stream here.
episode_controller.LoadGame(handle);

epilist_total_num = applet.LoadSave_ReadS32(handle);
// 100 names, each an int length followed by that many UTF-16 units. Zero units are dropped. An
// empty result leaves the slot unchanged.
for(int i = 0; i < 100; i++)
{
	int name_len = applet.LoadSave_ReadS32(handle);

	menu_mgr.sb_small.setLength(0);
	menu_mgr.sb_small.setLength(0);
	for(int char_index = 0; char_index < name_len; char_index++)
	{
		// Characters were saved as 16-bit values.
		char ch = (char)applet.LoadSave_ReadU16(handle);
		if(ch != 0)
			menu_mgr.sb_small.append(ch);
	}
	if(menu_mgr.sb_small.length() != 0)
		epilist_names[i] = menu_mgr.sb_small.toString();
}


for(int i = 0; i < 100; i++)
{
	// Same interleaved pairs as SaveGame writes.
	mask_episode_seen[i] = applet.LoadSave_ReadBool(handle);
	mask_episode_complete[i] = applet.LoadSave_ReadBool(handle);
}

// Five 100-byte arrays read whole.
applet.LoadSave_ReadArray8(handle, episode__total_time_min, 100);
applet.LoadSave_ReadArray8(handle, episode__total_hints, 100);
applet.LoadSave_ReadArray8(handle, episode__best_completion_time_min, 100);
applet.LoadSave_ReadArray8(handle, episode__best_completion_time_sec, 100);
applet.LoadSave_ReadArray8(handle, episode__best_hints_usage, 100);

count__complete_episodes = applet.LoadSave_ReadS32(handle);


////////////////////////////////////////
// Network Flag
////////////////////////////////////////
network_updates__auto_check = applet.LoadSave_ReadBool(handle);
network_updates__auto_check = true; // ignore saved user setting; network_updates__auto_check is used for all downloads (menu_updates, episodes, and updates)
// Read and then zeroed for saves with no version number.
network_updates__userid = applet.LoadSave_ReadS32(handle);
if(load_game__version_number == 0) // reset for saves without a version number
	network_updates__userid = 0;
network_updates__next_check_time = applet.LoadSave_ReadS32(handle);
// A 0 schedule, such as on a fresh install, means check again one day from now.
if(network_updates__next_check_time == 0)
	network_updates__next_check_time = (int)(System.currentTimeMillis()/1000) + 86400;
network_updates__cur_mktg_version_downloaded = applet.LoadSave_ReadS32(handle);
network_updates__cur_epilist_version_downloaded = applet.LoadSave_ReadS32(handle);
network_updates__cur_storylist_version_downloaded = applet.LoadSave_ReadS32(handle);

// Spot number and running flag written by the last SaveGame. A true flag means that save came from
// a call with program_running true, not from the termination or background save.
int save_spot_number = applet.LoadSave_ReadS32(handle);
if(applet.LoadSave_ReadBool(handle))
{
	// In that case all three downloaded update files are removed and the event is logged with the
	// spot number.
	FileDownload_RemoveUpdates(1);
	FileDownload_RemoveUpdates(2);
	FileDownload_RemoveUpdates(3);
	applet.UsageTracking_Increment(0, 1100, 1);
	applet.UsageTracking_Increment(0, 1102, save_spot_number - applet.UsageTracking_GetVal(0, 1102));
}

// scene downloads
int len = applet.LoadSave_ReadS32(handle);
// Scene download message: length-prefixed UTF-16, kept only when non-empty.
menu_mgr.sb_large.setLength(0);
menu_mgr.sb_large.setLength(0);
for(int char_index = 0; char_index < len; char_index++)
{
	char ch = (char)applet.LoadSave_ReadU16(handle);
	if(ch != 0)
		menu_mgr.sb_large.append(ch);
}
if(menu_mgr.sb_large.length() != 0)
{
	network_updates__scene_dl_msg = menu_mgr.sb_large.toString();
}

// episode downloads
len = applet.LoadSave_ReadS32(handle);
menu_mgr.sb_large.setLength(0);
menu_mgr.sb_large.setLength(0);
for(int char_index = 0; char_index < len; char_index++)
{
	char ch = (char)applet.LoadSave_ReadU16(handle);
	if(ch != 0)
		menu_mgr.sb_large.append(ch);
}
if(menu_mgr.sb_large.length() != 0)
{
	network_updates__episode_dl_msg = menu_mgr.sb_large.toString();
}


////////////////////////////////////////
// Get More Games Flag
////////////////////////////////////////
get_more_games__last_version_seen = applet.LoadSave_ReadS16(handle);
// The get-more-games versions were saved as 16-bit values.
get_more_games__cur_available_version = applet.LoadSave_ReadS16(handle);

// The get-more-games URL uses the same length-prefixed format.
len = applet.LoadSave_ReadS32(handle);
menu_mgr.sb_small.setLength(0);
menu_mgr.sb_small.setLength(0);
for(int char_index = 0; char_index < len; char_index++)
{
	char ch = (char)applet.LoadSave_ReadU16(handle);
	if(ch != 0)
		menu_mgr.sb_small.append(ch);
}
if(menu_mgr.sb_small.length() != 0)
	get_more_games__url = menu_mgr.sb_small.toString();



/////////////////
// ebook List
/////////////////
proj_canvas_ebook.LoadStory(handle);


/////////////////
// storylist List
/////////////////
storylist_total_num = applet.LoadSave_ReadS32(handle);
// Story names use the same 100-slot layout as the episode names.
for(int i = 0; i < 100; i++)
{
	int name_len = applet.LoadSave_ReadS32(handle);

	menu_mgr.sb_small.setLength(0);
	menu_mgr.sb_small.setLength(0);
	for(int char_index = 0; char_index < name_len; char_index++)
	{
		char ch = (char)applet.LoadSave_ReadU16(handle);
		if(ch != 0)
			menu_mgr.sb_small.append(ch);
	}
	if(menu_mgr.sb_small.length() != 0)
		storylist_names[i] = menu_mgr.sb_small.toString();
}

////////////////////////////
// Volume Unlock Data
////////////////////////////
for(int i = 0; i <= 8; i++)
{
	// Each volume has its unlock flag followed by a length-prefixed message.
	mask_volume_unlocked[i] = applet.LoadSave_ReadBool(handle);
	len = applet.LoadSave_ReadS32(handle);
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	for(int char_index = 0; char_index < len; char_index++)
	{
		char ch = (char)applet.LoadSave_ReadU16(handle);
		if(ch != 0)
			menu_mgr.sb_large.append(ch);
	}
	if(menu_mgr.sb_large.length() != 0)
		upsell_volume_msg[i] = menu_mgr.sb_large.toString();
}

// Skips the usage block in the save, so the fields after it line up.
UsageTracking_Load(handle);

 // Unlock flags for 100 episodes, then episodes 0 and 1 are forced unlocked whatever the save
 // says.
 for(int i = 0; i < 100; i++)
 	unlockedEpisodes[i] = applet.LoadSave_ReadBool(handle);

// First two episodes are always unlocked.
unlockedEpisodes[0] = true;
unlockedEpisodes[1] = true;


// Then come purchase flags, the two all-purchased flags and completion flags, in the order
// SaveGame writes them.
rating_dialog_shown = applet.LoadSave_ReadBool(handle);

//////////////////////////////
// Notifications Flags
//////////////////////////////

for(int i = 0; i < 100; i++)
 	purchasedEpisodes[i] = applet.LoadSave_ReadBool(handle);

// A missing save leaves both all-purchased flags false.
allEbooksPurchased = applet.LoadSave_ReadBool(handle);
purchasedAllEpisodes = applet.LoadSave_ReadBool(handle);

for(int i = 0; i < 100; i++)
	completedEpisodes[i] = applet.LoadSave_ReadBool(handle);

// Clear old text before reading:

if(notification_1_day_between_text != null)
	 notification_1_day_between_text = null;
// Each notification text is a presence flag and then UTF-16 units up to a 0. Reading past the end
// also gives 0, which ends the loop.
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	// Texts not present stay null; PROJ_appMovedToBackground fills them from the text table.
	notification_1_day_between_text = menu_mgr.sb_large.toString();
}

if(notification_1_day_during_text != null)
	notification_1_day_during_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_1_day_during_text = menu_mgr.sb_large.toString();
}
if(notification_3_day_text != null)
	notification_3_day_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_3_day_text = menu_mgr.sb_large.toString();
}
if(notification_7_day_text != null)
	notification_7_day_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_7_day_text = menu_mgr.sb_large.toString();
}
if(notification_14_day_text != null)
	notification_14_day_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_14_day_text = menu_mgr.sb_large.toString();
}
if(notification_30_day_text != null)
	notification_30_day_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_30_day_text = menu_mgr.sb_large.toString();
}

// Ad patterns for 100 episodes, each as presence flag plus zero-terminated text. Missing ones get
// a default that alternates zones 2 and 1 over scenes 0..6.
for(int episode = 0; episode < 100; episode++)
{
    if(Ad_Type_Per_Episode_Array[episode] != null)
	    {
	    	Ad_Type_Per_Episode_Array[episode] = null;
	    }
	// A pattern not in the save keeps null here and then gets the default.
	if(applet.LoadSave_ReadBool(handle))
	{
		char _ch__;
		menu_mgr.sb_large.setLength(0);
		menu_mgr.sb_large.setLength(0);
		while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
			menu_mgr.sb_large.append(_ch__);
		Ad_Type_Per_Episode_Array[episode] = menu_mgr.sb_large.toString();
	}

    // Safety default
    if(Ad_Type_Per_Episode_Array[episode] == null)
    {
        // Default pattern: scene 0 uses zone 2, scene 1 zone 1, and so on through scene 6.
        Ad_Type_Per_Episode_Array[episode] = new String("2121212");
    }
}

// Selected episode, then the notifications-off flag, are the last fields.
menu_mgr.selected_episode = applet.LoadSave_ReadS32(handle);

notificationsOff = applet.LoadSave_ReadBool(handle);

	}
	catch(Exception e) {}




	// The stream is closed whether the reads succeeded or not.
	if(handle != null)
	{
		try
		{
			handle.close();
		}
		catch (Exception e) {}
	}
	// no default... fail silently...
	global_save_data_loaded = true;
	// Set even after a failed or partial load, so SaveGame will overwrite the file.
	gs60_save_data_loaded = true;
}

	/**
	 * Writes the game state to the save file.
	 * @return true when saving is skipped or finishes, false when it failed
	 */
	public boolean SaveGame(  boolean program_running, int save_spot_number )
	{
		// Nothing is written before a load has run, so an empty state cannot overwrite a real
		// save. It returns true in that case.
		if( !gs60_save_data_loaded ) 
		{
			// nothing loaded yet, so nothing is saved
			return true;
		}
		
		// Saving is paused while a server response is being parsed; it returns true.
		if( corrupted_save_possibility__dont_save )
		{
			return true;
		}
		
		OutputStream handle = null;
        // Any failure marks the save as failed, and the file is then deleted.
        boolean save_fail = false;
		
		// Opening replaces the old file. If that fails, every write below becomes a no-op because
		// the stream is null.
		try					{	handle  				=	new BufferedOutputStream(GS60_Android_Main.gs60_android_main.openFileOutput("gs60sherlock.sav", Context.MODE_PRIVATE));
								applet.LoadSave_Write8( handle, 10   );	}	   // writes the game version
		catch( Exception e )	{	handle = null;	save_fail = true;													}		
		
		try {
		
			int i;
			
			// Marker 2 and the int version tell LoadGame to expect a version number before the
			// sound flag.
			applet.LoadSave_Write8        ( handle, 2 );  // file version
            applet.LoadSave_Write32       ( handle, 0x02000000 );  // identifying magic number for game play file
            // Stored inverted, so 0 means sound on, matching a fresh save.
            applet.LoadSave_WriteBool     ( handle, !m_GS60_SoundMgr.IsSoundEnabled() );
           
            applet.LoadSave_WriteBool     ( handle, !vibrate_enabled );
            applet.LoadSave_WriteBool     ( handle, quit_from_game_play );
            applet.LoadSave_Write32       ( handle, num_builtin_episodes );

            // the most important part, saving the current play state
            episode_controller.SaveGame( handle );

            // save the menu settings
            applet.LoadSave_Write32       ( handle, epilist_total_num );
			
            // Each of the 100 names is written as an int length plus UTF-16 units; a null name has
            // length 0.
            for(i=0; i<100; i++)
            {
            	// save the string length
            	menu_mgr.sb_small.setLength(0);
            	if( epilist_names[ i ] != null )
            	{
            		menu_mgr.sb_small.append( epilist_names[ i ] );
            	}
            	
            	// The length comes first so LoadGame knows how many units to read.
            	applet.LoadSave_Write32( handle, menu_mgr.sb_small.length() );
            	
            	int char_index;
            	for( char_index=0; char_index<menu_mgr.sb_small.length(); char_index++ )
            	{
                    char ch;
                    
                    if( menu_mgr.sb_small.length() > char_index )
                    {
                    	ch = menu_mgr.sb_small.charAt(char_index);
                    }
                    else
                    {
                    	ch = 0;                  		
                    }
            		
            		// The cast keeps all 16 bits of the char.
            		applet.LoadSave_Write16( handle, (short)ch );
            	}
            }

            // Seen and complete flags for each episode, interleaved.
            for(i=0; i< 100; i++)
            {
                applet.LoadSave_WriteBool( handle, mask_episode_seen[i] );
                applet.LoadSave_WriteBool( handle, mask_episode_complete[i] );
            }
            
            // Each of the five stat arrays is written as 100 raw bytes.
            applet.LoadSave_WriteArray8( handle, episode__total_time_min, 100 );
            applet.LoadSave_WriteArray8( handle, episode__total_hints,    100 );
            
            applet.LoadSave_WriteArray8( handle, episode__best_completion_time_min, 100 );
            applet.LoadSave_WriteArray8( handle, episode__best_completion_time_sec, 100 );

            applet.LoadSave_WriteArray8( handle, episode__best_hints_usage,         100 );
            applet.LoadSave_Write32( handle, count__complete_episodes );
            
            // This flag is still written although LoadGame overrides it.
            applet.LoadSave_WriteBool( handle, network_updates__auto_check );
            applet.LoadSave_Write32( handle, network_updates__userid );
            applet.LoadSave_Write32( handle, network_updates__next_check_time );
            applet.LoadSave_Write32( handle, network_updates__cur_mktg_version_downloaded );
            applet.LoadSave_Write32( handle, network_updates__cur_epilist_version_downloaded );
            applet.LoadSave_Write32( handle, network_updates__cur_storylist_version_downloaded );
            
            // LoadGame reads the spot number and running flag back to tell how the last session
            // ended.
            applet.LoadSave_Write32( handle, save_spot_number );
            
            applet.LoadSave_WriteBool( handle, program_running );

            
            // save the string length
        	menu_mgr.sb_large.setLength(0);
        	// Download messages are written as length-prefixed UTF-16.
        	if( network_updates__scene_dl_msg != null )
        	{
        		menu_mgr.sb_large.append( network_updates__scene_dl_msg );
        	}
        	
			
        	applet.LoadSave_Write32( handle, menu_mgr.sb_large.length() );
        	
        	int char_index;
        	for( char_index=0; char_index<menu_mgr.sb_large.length(); char_index++ )
        	{
        	    char ch;
                
                if( menu_mgr.sb_large.length() > char_index )
                {
                	ch = menu_mgr.sb_large.charAt(char_index);
                }
                else
                {
                	ch = 0;                  		
                }
        		
        		applet.LoadSave_Write16( handle, (short)ch );
        	}

            
            // save the string length
        	menu_mgr.sb_large.setLength(0);
        	if( network_updates__episode_dl_msg != null )
        	{
        		menu_mgr.sb_large.append( network_updates__episode_dl_msg );
        	}
        	
			
        	applet.LoadSave_Write32( handle, menu_mgr.sb_large.length() );
        	
        	for( char_index=0; char_index<menu_mgr.sb_large.length(); char_index++ )
        	{
        	    char ch;
                
                if( menu_mgr.sb_large.length() > char_index )
                {
                	ch = menu_mgr.sb_large.charAt(char_index);
                }
                else
                {
                	ch = 0;                  		
                }
        		
        		applet.LoadSave_Write16( handle, (short)ch );
        	}
			
			
            // get more games data
            applet.LoadSave_Write16( handle, (short)get_more_games__last_version_seen );
            
            applet.LoadSave_Write16( handle, (short)get_more_games__cur_available_version );
            
            if( get_more_games__cur_available_version == 0 )
            {
            	get_more_games__cur_available_version = 1;
            }
            
            // save the string length
        	menu_mgr.sb_small.setLength(0);
        	if( get_more_games__url != null )
        	{
        		menu_mgr.sb_small.append( get_more_games__url );
        	}
        	
			
        	applet.LoadSave_Write32( handle, menu_mgr.sb_small.length() );

        	for( char_index=0; char_index<menu_mgr.sb_small.length(); char_index++ )
        	{
        	    char ch;
                
                if( menu_mgr.sb_small.length() > char_index )
                {
                	ch = menu_mgr.sb_small.charAt(char_index);
                }
                else
                {
                	ch = 0;                  		
                }
        		
        		applet.LoadSave_Write16( handle, (short)ch );
        	}
        	

            // saves the ebook story state
            proj_canvas_ebook.SaveStory(handle);
            
            // save the total number
            applet.LoadSave_Write32(handle, storylist_total_num );
            
            // Story names use the same 100-slot length-prefixed layout as the episode names.
            for(i=0; i< 100; i++)
            {
            	// save the string length
            	menu_mgr.sb_small.setLength(0);
            	if( storylist_names[ i ] != null )
            	{
            		menu_mgr.sb_small.append( storylist_names[ i ] );
            	}
            	
            	applet.LoadSave_Write32( handle, menu_mgr.sb_small.length() );

            	for( char_index=0; char_index<menu_mgr.sb_small.length(); char_index++ )
            	{
                    char ch;
                    
                    if( menu_mgr.sb_small.length() > char_index )
                    {
                    	ch = menu_mgr.sb_small.charAt(char_index);
                    }
                    else
                    {
                    	ch = 0;                  		
                    }
            		
            		applet.LoadSave_Write16( handle, (short)ch );
            	}
            }
            
            // Nine volume records: flag plus message.
            for( i=0; i<=8; i++ )
            {	
            	applet.LoadSave_WriteBool( handle, mask_volume_unlocked[i] );
                // save the string length
            	menu_mgr.sb_large.setLength(0);
            	if( upsell_volume_msg[i] != null )
            	{
            		menu_mgr.sb_large.append( upsell_volume_msg[i] );
            	}
            	
            	applet.LoadSave_Write32( handle, menu_mgr.sb_large.length() );
				
            	for( char_index=0; char_index<menu_mgr.sb_large.length(); char_index++ )
            	{
                    char ch;
                    
                    if( menu_mgr.sb_large.length() > char_index )
                    {
                    	ch = menu_mgr.sb_large.charAt(char_index);
                    }
                    else
                    {
                    	ch = 0;                  		
                    }
            		
            		applet.LoadSave_Write16( handle, (short)ch );
            	}
            }
            
            
			// Writes a zero entry count where LoadGame expects the usage block.
			UsageTracking_Save(handle);
            
            // save unlock flags for all possible episodes
            for( i=0; i < 100; i++ )
            {
                // Unlock flags for all 100 episodes.
                applet.LoadSave_WriteBool( handle, unlockedEpisodes[i] );    
            }

            // save the request for a rating
		    applet.LoadSave_WriteBool( handle, rating_dialog_shown );
            
            // save purchase flags for all possible episodes
            for( i=0; i < 100; i++ )
            {
                applet.LoadSave_WriteBool( handle, purchasedEpisodes[i] );
            }
            
            // The two all-purchased flags sit between the purchase flags and the completion flags.
            applet.LoadSave_WriteBool( handle, allEbooksPurchased );
            applet.LoadSave_WriteBool( handle, purchasedAllEpisodes );
             
            // save completion flags for all possible episodes
            for( i=0; i < 100; i++ )
            {
                applet.LoadSave_WriteBool( handle, completedEpisodes[i] );           
            }

            //save one day between string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_1_day_between_text != null);
			// Notification texts are written as a presence flag, then UTF-16 units and a
			// terminating 0. A text containing a 0 character would end early when loaded.
			if (notification_1_day_between_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_1_day_between_text);
				for (char_index = 0; char_index<menu_mgr.sb_large.length(); char_index++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(char_index));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}

			//save one day during class string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_1_day_during_text != null);
			if (notification_1_day_during_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_1_day_during_text);
				for (char_index = 0; char_index<menu_mgr.sb_large.length(); char_index++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(char_index));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}


			//save 3 day string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_3_day_text != null);
			if (notification_3_day_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_3_day_text);
				for (char_index = 0; char_index<menu_mgr.sb_large.length(); char_index++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(char_index));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}

			//save 7 day string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_7_day_text != null);
			if (notification_7_day_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_7_day_text);
				for (char_index = 0; char_index<menu_mgr.sb_large.length(); char_index++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(char_index));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}

			//save 14 day string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_14_day_text != null);
			if (notification_14_day_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_14_day_text);
				for (char_index = 0; char_index<menu_mgr.sb_large.length(); char_index++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(char_index));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}

			//save 30 day string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_30_day_text != null);
			if (notification_30_day_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_30_day_text);
				for (char_index = 0; char_index<menu_mgr.sb_large.length(); char_index++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(char_index));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}


			// ad type per episode
		    for (int index = 0; index < 100; index++)
		    {
			    //save booleans that tell us null or not
			    applet.LoadSave_WriteBool(handle, Ad_Type_Per_Episode_Array[index] != null);
			    // Ad patterns use the same presence-flag, zero-terminated layout as the
			    // notification texts.
			    if (Ad_Type_Per_Episode_Array[index] != null)
			    {

				    menu_mgr.sb_large.setLength(0);
				    menu_mgr.sb_large.append(Ad_Type_Per_Episode_Array[index]);
				    for (char_index = 0; char_index < menu_mgr.sb_large.length(); char_index++)
				    {
					    applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(char_index));
				    }
				    //null string ender
				    applet.LoadSave_Write16(handle, (short)0);
			    }
		    }
				
			// Last two fields, read back at the end of LoadGame.
			applet.LoadSave_Write32(handle,menu_mgr.selected_episode);
			
			applet.LoadSave_WriteBool(handle,notificationsOff);

        } // top level try/catch block
        
        catch( Exception e )
        {
        	// Any exception while writing fails the save.
        	save_fail = true;
        } // top level catch block
        
		// The file is closed even after a failure; a close error also counts as a failure.
		if( handle != null )
		{
        	try                                            	{	handle.close();                                     	}
        	catch( Exception f )                           	{	save_fail = true;                                   	}
		}
        
        // A failed save deletes the file, so a half-written file is never loaded. The next launch
        // then starts from defaults.
        if( save_fail )
        {
        	try {	GS60_Android_Main.gs60_android_main.deleteFile( "gs60sherlock.sav" );                      }
        	catch( Exception f )				   		{	                                       }
        }
        
        // The failure is exposed for a dialog. It returns true on success.
        need_to_display_save_fail_dialog = save_fail;
        return !save_fail;
	}


	/**
	 * @param remove_which_content__enum defines which update file to remove (1, 2 or 3)
	 */
	public void FileDownload_DeleteUpdateFile( int remove_which_content__enum )
	{			
		// get rid of the old file if there is one
		
		if( remove_which_content__enum == 1 )
		{
			// Content 1 deletes the downloaded episode file; 2 and 3 both delete the story file.
			// Delete errors are ignored.
			try
			{
				GS60_Android_Main.gs60_android_main.deleteFile("dl_episode.bin");
			}
			catch( Exception e ) {			}
		}
		else if( remove_which_content__enum == 2 )
		{
			try
			{
				GS60_Android_Main.gs60_android_main.deleteFile("dl_story.bin");
			}
			catch( Exception e ) {			}
		}
		else if( remove_which_content__enum == 3 )
		{
			try
			{
				GS60_Android_Main.gs60_android_main.deleteFile("dl_story.bin");
			}
			catch( Exception e ) {			}
		}
		
		// Clears the asset manager, then reloads positional data from the registered filename.
		GS60_AssetMgr.Clear();
		
		// reset the positional data from this file
		if( applet != null )
		{
			applet.PositionalData_ReloadPossiblyNewFile__EngineUseOnly();
		}
				
	}

	/**
	 * Wrapper used by LoadGame for each content type.
	 */
	public void FileDownload_RemoveUpdates( int remove_which_content__enum )
	{
		FileDownload_DeleteUpdateFile( remove_which_content__enum );
	}

	/**
	 * Text set 0 needs its decompressor loaded before its file.
	 */
	public void ReloadText_Global()
	{
		applet.external_text_mgr.LoadDecompressor( 0, "/huffman_data_" );
		applet.external_text_mgr.LoadFile( 0, 0, "/text_global_" );
	}

	/**
	 * Sets the get-more-games URL from text id 128 only when none is stored.
	 */
	public void Construct_Default_GMGMessage()
	{
		if( get_more_games__url == null )
		{
			menu_mgr.sb_small.setLength(0);
			applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_small, 0, 128 );
			get_more_games__url = menu_mgr.sb_small.toString();
		}
	}

	/**
	 * Default story list: names from text ids 61..72 go into slots 1..12; slot 0 is left alone. It
	 * also marks episode 0 complete.
	 */
	public void Construct_Default_StoryList()
	{
		storylist_total_num = 12;
		mask_episode_complete[0] = true;
		
		for( int i = 1; i <= storylist_total_num; i++ )
		{
			menu_mgr.sb_small.setLength(0);
			// Slot i gets text id i+60.
			applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_small, 0, i - 1 + 61 );
			storylist_names[i] = null;
			storylist_names[i] = menu_mgr.sb_small.toString();
		}
	}

	/**
	 * Default episode list: names from text ids 73..85 go into slots 0..12. Episodes past the old
	 * count get fresh stats, so existing progress is kept. It also sets the two download messages
	 * from text ids 106 and 90.
	 */
	public void Construct_Default_EpisodeList()
	{
		int old_epi_count = epilist_total_num;
		epilist_total_num = 13;
		
		for( int i = 0; i < epilist_total_num; i++ )
		{
			menu_mgr.sb_small.setLength(0);
			// Slot i gets text id i+73, the same mapping DrawCustomMenuBackground uses for menu
			// 109.
			applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_small, 0, i + 73 );
			epilist_names[i] = null;
			epilist_names[i] = menu_mgr.sb_small.toString();
			
			// reset the stats of episodes that were not in the old list
			if( i >= old_epi_count )
			{
				// New episodes end up with 127 for both time fields, the largest value a byte slot
				// holds.
				episode__best_completion_time_min[i] = 0;
				episode__total_time_min[i] = 0;
				// Episode 0 starts with no hints and every other episode with 4.
				episode__total_hints[i] = (byte)( i == 0 ? 0 : 4 );
				
				if( episode__total_time_min[i] == 0 )
				{
					episode__total_time_min[i] = 127;
					episode__best_completion_time_min[i] = 127;
				}
			}
		}
		
		menu_mgr.sb_large.setLength(0);
		applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_large, 0, 106 );
		network_updates__scene_dl_msg = menu_mgr.sb_large.toString();
		
		menu_mgr.sb_large.setLength(0);
		applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_large, 0, 90 );
		network_updates__episode_dl_msg = menu_mgr.sb_large.toString();
	}

	public void CountNumber_Builtin_Episodes()
	{
	}

	/**
	 * Runs at most once every 30 minutes of uptime. It stamps the query time and builds a product
	 * key string for each named episode from 1 to epilist_total_num.
	 */
	public void InitMicrotransactionsStatusQuery()
	{
		int count;
		
		// query at most once every 30 minutes
		if( (int)SystemClock.uptimeMillis() - last_mt_status_query_time > 1000 * 60 * 30 )
		{
			boolean in_prog = false;
			
			if( in_prog == false )
			{				
				// Stamped before the walk, so a repeat call within 30 minutes is skipped.
				last_mt_status_query_time = (int)SystemClock.uptimeMillis();
				String mtkey;
				
				for( count = 1; count <= applet.epilist_total_num; count++ )
				{
					if( applet.epilist_names[count] != null )
					{
						mtkey = "com.pellerio.gameisafoot.episode" + count;
					}
				}
				
			}
		}
	}


    /**
     * Fills the screen with the base color, then draws the left half of menu_bg at the left edge
     * and its right half at the right edge. Wider screens therefore show plain color in between.
     * Menu 109 also draws the selected episode's name.
     */
    public void DrawCustomMenuBackground()
    {        
		// draws custom background image
    	SetColor( 0xD4CDB6 );
    	FillRect( 0, 0, dph_screen_w__use_macro_instead, dph_screen_h__use_macro_instead );
		

		// Loaded lazily, and again after a release.
		if ( menu_bg == null || !menu_bg.isLoaded() )
		{
			if( menu_bg == null )
			{		
				menu_bg = new GS60_Android_Image();
			}
			menu_bg.LoadImage( "/menu_bg.png" );
			
		}
		
		if( menu_bg != null && menu_bg.isLoaded() )
		{
			// left half of the image at the left edge, right half at the right edge
			applet.gs60_renderer.DrawSubImage( menu_bg, 0, 0, menu_bg.getWidth() >> 1, menu_bg.getHeight(), 0, 0, 0x00FFFFFF, 0 );
			applet.NoClip();
			// Drawn with the origin at W - image width, so the image's right half meets the right
			// edge.
			applet.gs60_renderer.DrawSubImage( menu_bg, applet.dph_screen_w__use_macro_instead - ( menu_bg.getWidth() >> 1 ), 0, menu_bg.getWidth() >> 1, menu_bg.getHeight(), applet.dph_screen_w__use_macro_instead - menu_bg.getWidth() , 0, 0x00FFFFFF, 0 );
			applet.NoClip();

		}
        
	    if( menu_mgr.cur_menu_id == 109 )
	    {
	        // Centered on the screen plus row 116, at the height in row 115.
	        DrawString( applet.external_text_mgr.GetString( 0, menu_mgr.selected_episode + 73 ), (applet.dph_screen_w__use_macro_instead/2)+(applet.positional_data != null?applet.positional_data[0][116]:1), (applet.positional_data != null?applet.positional_data[0][115]:1), 1 );
	    }
		
    }

	/**
	 * Loads each bitmap font file, remaps colors with Tint, then Finalizes. All tints must come
	 * before Finalize. Story slot 0 loads story_font_0.fnt in the loop below.
	 */
	public void GraphicalFontSetup()
	{
		//This sets the font, size, 
		//and color of the font for the menu and library.
		
		applet.graphical_font__menu.Init(applet, "/menu_font.fnt", 0, 3, 0);
		// Each Init gives a file and settings; the menu and library fonts use 3 where the object
		// and title fonts use 1.
		applet.graphical_font__library.Init(applet, "/menu_font_library.fnt", 0, 3, 0);
		applet.graphical_font__object.Init(applet, "/menu_font_object.fnt", 0, 1, 0);
		applet.graphical_font__title.Init(applet, "/menu_font_title.fnt", 0, 1, 0);
		
		{
			applet.graphical_font__story[1].Init(applet, "/story_font_1.fnt", 0, 3, 0);
		}
		{
			applet.graphical_font__story[2].Init(applet, "/story_font_2.fnt", 0, 2, 0);
		}
		// The loop only covers slot 0, because slots 1 and 2 were loaded with their own settings
		// just above.
		for (int i = 0; i < 3; ++i)
		{
			if (i != 1 && i != 2)
				applet.graphical_font__story[i].Init(applet, "/story_font_" + i + ".fnt", 0, 1, 0);
		}
		
		// The first menu tint depends on the current menu: dark for 300 and 101, white for the
		// rest.
		applet.graphical_font__menu.Tint(0x961b1b, (applet.menu_mgr.cur_menu_id == 300 || applet.menu_mgr.cur_menu_id == 101) ? 0x350808 : 0xffffff, 0);
		applet.graphical_font__menu.Tint(0x977146, 0x350808, 0);
		applet.graphical_font__menu.Tint(0xd19a29, 0x350808, 0);
		applet.graphical_font__library.Tint(0x977146, 0x350808, 0);
		applet.graphical_font__library.Tint(0x977146, 0x350808, 0);
		applet.graphical_font__library.Tint(0x6e1414, 0xffffff, 0);
		
		for (int i = 0; i < 3; ++i)
			applet.graphical_font__story[i].Tint(0xd4cdb6, 0, 0);
			// The loop body above is only the first Tint, so every story slot gets it and these
			// two lines apply once, to slots 1 and 2.
			applet.graphical_font__story[1].Tint(0x6e1414, 0xffffff, 0);
			applet.graphical_font__story[2].Tint(0xa17d52, 0x350808, 0);
		applet.graphical_font__object.Tint(0xa17d52, 0x350808, 0);
		applet.graphical_font__title.Tint(0xa17d52, 0xffffff, 0);
		
		// Finalize comes after every tint for every font.
		applet.graphical_font__title.Finalize();
		applet.graphical_font__menu.Finalize();
		applet.graphical_font__library.Finalize();
		applet.graphical_font__object.Finalize();
		
		// All three story slots are finalized.
		for (int i = 0; i < 3; ++i)
			applet.graphical_font__story[i].Finalize();

		
		
	}

	/**
	 * Touch control is used unless the parameter is set and starts with a character other than
	 * '0'. Since the table has no such tag, the default "0" makes this true.
	 */
	public boolean UseTouchscreenControlInGamePlay()
	{
		return applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("PROJ_USE_KEY_CONTROL_IN_GAME_PLAY", "0").charAt(0) == '0';
	}

	/**
	 * Time since the last overlay draw is logged, capped at 400 ms. Menus 300 and 101 get a dark
	 * fill and a button box from rows 103, 104, 109 and 110. Every other menu gets the custom
	 * background, frame and title, and menu 117 adds the volume button.
	 */
	public void PROJ_DrawMenuBackgroundOverlay()
	{
		int current_time = (int)SystemClock.uptimeMillis();
		int time_elapsed = current_time - time__last_draw_menu_bg_overlay;
		time__last_draw_menu_bg_overlay = current_time;
		// A negative gap (clock wrap) or a long pause counts as 400 ms.
		if (time_elapsed < 0 || time_elapsed > 400)
			time_elapsed = 400;
		// Buffer 1 is passed, which UsageTracking_Increment ignores.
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
			// Corners are a third of the image on each axis; flag 1 lets the renderer draw the
			// nine-slice.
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
				// The same frame rectangle the little boxes are placed in: inset p4+p7 on each
				// side, top at p6, bottom above rows 5 and 2.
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
				// The title is placed relative to the frame's top-left, pulled back by rows 21 and
				// 22.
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
					// Slot 3 (menu_button_4.png) when focused and slot 2 (menu_button_3.png) when
					// not.
					if (applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1] == null)
					{
						applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1] = new GS60_Android_Image();
					}
					applet.menu_button_bg[(get_volume_btn_focus ? 4 : 3) -1].LoadImage("/menu_button_" + (get_volume_btn_focus ? 4 : 3) + ".png");
				}
				// The volume button sits just below the current box's button area and matches its
				// width.
				int screen_x = applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index];
				int screen_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index];
				int screen_w = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index];
				// Height comes from menu_button_1.png, loaded above, whichever image is drawn.
				int screen_h = menu_button_bg[0].getHeight();
				
				// corner_y 0 selects the left, tiled middle and right strips. The corner width is
				// a third of the image.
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
				// Label text id 138.
				applet.external_text_mgr.AppendStringBuffer(menu_mgr.sb_small, 0, 138);

				GS60_GraphicalFont menuFont = applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu;
				
				menuFont.SetFontAndColor(0xd19a29, 0x350808, 0);
				// Centered horizontally in the button and vertically by the font height.
				DrawString(menu_mgr.sb_small.toString(), applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] + (applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] >> 1), applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index] + ((menu_button_bg[0].getHeight() - GetFontHeight()) >> 1), 1);
				
				
				
			}
			
			
			
			
		}
	}

	/**
	 * Handles the volume button on menu 117 before the canvas sees the touch. A press inside gives
	 * focus. Sliding out drops it. An in-place release inside opens menu 115 and consumes the
	 * event. Every other case returns false, so the canvas gets the touch too.
	 */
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
			// The same rectangle that PROJ_DrawMenuBackgroundOverlay draws, including the height
			// from menu_button_1.png.
			int screen_x = applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index];
			int screen_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index];
			int screen_w = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index];
			int screen_h = menu_button_bg[0].getHeight();
			
			// Uses the current finger position, not the press point, and includes the edges.
			if (touchscreen__cur_x >= screen_x && touchscreen__cur_x <= screen_x + screen_w && touchscreen__cur_y >= screen_y && touchscreen__cur_y <= screen_y + screen_h) {
				gesture_inside_btn = true;
			} else {
				gesture_inside_btn = false;
			}
			
			//Makes sure you are touching the volume button
			
			if (type == 2) {
				
					if (gesture_inside_btn && applet.touchscreen_gesture__release_in_place)
					{

						// Returning true keeps the canvas from handling this release.
						applet.menu_mgr.ActivateMenu(115);
						
						return true;
					}
					// Any other release drops the focus.
					get_volume_btn_focus = false;
				}
			 else if (type == 0) {
					
					if (gesture_inside_btn) {
						get_volume_btn_focus = true;
					}
				}
	
			// Drops the focus if your finger slides off the button while it is held
	
			if (touchscreen__held && get_volume_btn_focus) {
				// While the finger is held, focus survives only as long as it stays inside.
				get_volume_btn_focus &= gesture_inside_btn;

			}

			}
		// The canvas always gets the event unless the button consumed it.
		return false;
	}

	/**
	 * Project callback; every ad may be shown.
	 */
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
			

				
			// Missing texts come from text ids 163..168, and are saved later with the game.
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
			
			// The one-day notice uses id 6 and the "during" text while an episode is active, and
			// id 5 with the "between" text otherwise.
			if (episode_controller.active == false)
			{
				Object notification_1_day_between = GS60_Android_Main.notificationCreate(notification_1_day_between_text, 0);
				GS60_Android_Main.notificationSetOneTimeDelay(notification_1_day_between, 24*60*60);		
				GS60_Android_Main.notificationSend(notification_1_day_between, 5);
			} else {
				Object notification_1_day_during = GS60_Android_Main.notificationCreate(notification_1_day_during_text, 0);
				GS60_Android_Main.notificationSetOneTimeDelay(notification_1_day_during, 24*60*60);		
				GS60_Android_Main.notificationSend(notification_1_day_during, 6);
			}
			
			// The 3, 7, 14 and 30 day notices use ids 1..4, with delays given in seconds.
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
		
		// Spot 30 with program_running false, so the next launch does not treat this save as an
		// unclean exit.
		SaveGame(false, 30);
		

	}



	/**
	 * On return: query microtransactions (throttled to 30 minutes), cancel pending notifications,
	 * and when online check for updates if the last was over a day ago. An ad is shown if the app
	 * was away over 2 minutes and the last ad was over 5 minutes ago.
	 */
	public void PROJ_appMovedToForeground()
	{
		// Microtransactions
		InitMicrotransactionsStatusQuery();
			
		// Clear pending notifications
		if (GS60_Android_Main.notificationAvailable())
		{
			GS60_Android_Main.notificationCancelAll();
			
		}	
		if (GS60_Net.GetCurrentNetworkType() != 0) {	
			// Check for Updates
			if ((int)(System.currentTimeMillis() / 1000L) - timeAtLastUpdate > 24*60*60)
				menu_mgr.CheckServerForUpdates();
			
			if((int)(System.currentTimeMillis() / 1000L) - AppBackgroundTime > 2*60
					&& (int)(System.currentTimeMillis() / 1000L) - timeAtLastAd > 5*60)
				ShowAdAtResumeOrStart();
		}

	}


	/**
	 * No ads for purchased episodes, when everything is purchased, or for episode 0. Otherwise the
	 * pattern character at sceneNum picks zone regular1 for '1' or regular2 for '2'. Scenes past
	 * the pattern's end get none. Example: pattern "2121212" at scene 1 gives '1'.
	 */
	public boolean shouldShowAdInGame(int sceneNum){
		boolean showAd = false;
		
		if (!purchasedEpisodes[menu_mgr.selected_episode] && !purchasedAllEpisodes && menu_mgr.selected_episode != 0 && (Ad_Type_Per_Episode_Array[menu_mgr.selected_episode].length() > sceneNum))
		{
			// The zone is set on the ad manager here; the caller decides when to show it.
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

	/**
	 * Offline play of an unpurchased episode other than 0 raises alert 502 once. It uses text ids
	 * 180, 181, 179 and 183 and button ids 19 and 20, and popupUp blocks repeats.
	 */
	public void checkForInternet()
	{
		//If the player is not connected to the internet turn on a pop-up asking him to reconnect.
	
		if(GS60_Net.GetCurrentNetworkType() == 0 && !purchasedEpisodes[menu_mgr.selected_episode] && !purchasedAllEpisodes && menu_mgr.selected_episode != 0 && !popupUp) {
			popupUp = true;
			String noInternetTitle = applet.external_text_mgr.GetString(0, 180);
			String noInternetDescription = applet.external_text_mgr.GetString(0, 181);
			String noInternetLeft = applet.external_text_mgr.GetString(0, 179);
			String noInternetMainMenu = applet.external_text_mgr.GetString(0, 183);
			GS60_Android_Main.gs60_android_main.createAlert(502, noInternetTitle, noInternetDescription, noInternetLeft, 19, 0, 0, noInternetMainMenu, 20, 0, 10, null, 0, 0, 0);
		}
		
		
	}

	/**
	 * Handles async network results. Any reply hides the activity indicator. For request type 1
	 * (update check): result 9 sets status 111, other errors status 101, and success stamps the
	 * update time and parses the data.
	 */
	public void PROJ_AsyncNetworking_Callback(
			final int result,
			final byte[] final_data,
			final int final_data_len,
         final int network_call_id,
			final int cb_param_1,
			final int cb_param_2)
	{
		
      applet.gs60_activity_indicator__like_iphones__enable = false;
		switch(cb_param_1)
		{
		case 0:
			break;
			
		case 1:
			// Each error case saves with its own spot number, 5 or 4.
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
				// Stamped before parsing, so even an incomplete response counts as a recent check.
				timeAtLastUpdate = (int)(System.currentTimeMillis() / 1000l);
				processUpdate(0, final_data, final_data_len);
			}

			break;
			
			default:					
			break;
		
		}		
	}

	/**
	 * Parses an update response. Saving is blocked while it runs and buffered usage entries are
	 * discarded. It needs done=1, then reads marketing, notification and per-episode ad values,
	 * and the user id if none is set. It schedules the next check from SEC_TIL_NEXT_DOWNLOAD. It
	 * always ends by allowing saves again and opening menu 204.
	 */
	public void processUpdate(int result, byte[] final_data, int final_data_len) {
		int i;
		applet.usage_tracking__active_count = 0;
		applet.corrupted_save_possibility__dont_save = true;
		menu_mgr.network_updates__last_result = result;
		applet.network_updates__check_file = null;
		// A two-day default, replaced below when the server gives a delay.
		applet.network_updates__next_check_time__specified_by_script = (int)(System.currentTimeMillis() / 1000l) + (86400 * 2);
		
		// A private copy of the data, so the caller's buffer can be reused.
		applet.network_updates__check_file =
			new byte [final_data_len];

		applet.network_updates__check_file_len =
			final_data_len;
		
		for(i=0;i<final_data_len;i++)
		{
			applet.network_updates__check_file[i] =
				final_data[i];
		}

		menu_mgr.sb_large.setLength(0);

		// Only a response carrying done=1 is applied; anything else takes the failure branch.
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

			// -1 means no version was recorded yet, so the current one is copied in.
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

			// An unreadable version keeps the current value, passed in as the default.
			applet.get_more_games__cur_available_version =
				menu_mgr.FileDownload_ConvertStringBufferToInt(
					menu_mgr.sb_large,
					applet.get_more_games__cur_available_version);

			menu_mgr.sb_small.setLength(0);

			// Each text value replaces the stored one only when its key is present.
			if(menu_mgr.FileDownload_ExtractStringParameter(
				"MKTG_GMG_URL",
				applet.network_updates__check_file,
				final_data_len,
				menu_mgr.sb_small))
			{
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

					// Keys are EPI_0_ADS through EPI_99_ADS; missing keys keep the current
					// pattern.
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

				// A user id is taken from the response only once, while the stored id is 0. A
				// missing key leaves it 0.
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

				menu_mgr.FileDownload_ExtractStringParameter(
					"SEC_TIL_NEXT_DOWNLOAD",
					applet.network_updates__check_file,
					final_data_len,
					menu_mgr.sb_large);

				// -99999 flags a missing or unreadable delay.
				int sec_til_next_download = menu_mgr.FileDownload_ConvertStringBufferToInt(
				menu_mgr.sb_large,
					-99999);
				// A missing or unreadable delay gives -99999, which fails the update below.
				boolean delay_missing = (sec_til_next_download == -99999);

				// Next check is at most 30 days away
				if(sec_til_next_download > (86400 * 30))
				{
		         // Example: a 90-day delay is cut to 30 days; negative delays become 0.
		         sec_til_next_download = (86400 * 30);
				}
				if(sec_til_next_download < 0)
				{
					sec_til_next_download = 0;
				}
				applet.network_updates__next_check_time__specified_by_script = (int)(System.currentTimeMillis() / 1000l) + sec_til_next_download;

            // A missing delay marks the update as failed and keeps the previous check time.
            if(delay_missing)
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
			// No done=1: mark failure, try a save and log the event.
			menu_mgr.connection_status_text_id = 101;

			applet.SaveGame(true, 4);

			applet.UsageTracking_Increment(0, 100104, 1);
		}

		// Every failure logs a count and the result code, written as a difference from
		// UsageTracking_GetVal, which is 0.
		if(menu_mgr.connection_status_text_id == 101)
		{
			applet.UsageTracking_Increment(0, 2100, 1);

			applet.UsageTracking_Increment(0, 2200, 
				result - applet.UsageTracking_GetVal(0, 2200));
		}

		// Saving is allowed again before the result menu opens.
		applet.corrupted_save_possibility__dont_save = false;

		menu_mgr.ActivateMenu(204);

		applet.net_post_data = null;
	}

	/**
	 * Stamps the overall, billboard and regular ad clocks, then shows an interstitial with a
	 * placement chosen by purchase state.
	 */
	public void ShowAdAtResumeOrStart() {

			
		lastOverallAdTime = (int)(System.currentTimeMillis() / 1000l);
		timeAtLastBillboardAd = (int)(System.currentTimeMillis() / 1000l);
		timeAtLastAd = timeAtLastBillboardAd;
		
		{
			// Regular ad unless every episode from 1 to 12 (or all episodes) is purchased.
			if(!purchasedAllEpisodes && (!purchasedEpisodes[1] || !purchasedEpisodes[2] || !purchasedEpisodes[3] || !purchasedEpisodes[4] || !purchasedEpisodes[5] || !purchasedEpisodes[6] || !purchasedEpisodes[7] || !purchasedEpisodes[8] || !purchasedEpisodes[9] || !purchasedEpisodes[10] || !purchasedEpisodes[11] || !purchasedEpisodes[12])) {
				// The current menu is stored before the regular ad.
				next_menu_after_resume_with_burstly_ad = menu_mgr.cur_menu_id;
		        applet.ad_mgr.Interstitial_ShowEx("app_foregrounded", 0, 0, 131072);
			} else {
		        // Buyers of all episodes, or of all of 1..12, get the placement for the variant
		        // without the remove-ads offer.
		        applet.ad_mgr.Interstitial_ShowEx("app_foregrounded_with_remove_ads", 0, 0, 131072);
			}
		}

	}
}
