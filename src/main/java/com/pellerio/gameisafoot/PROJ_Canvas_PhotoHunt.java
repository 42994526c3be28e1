/*
 * Draws a spot-the-difference scene as two views of one scaled background: a finding view at the
 * screen origin and a matching view moved by the compare offset, each with its own objects.
 * ActivatePhotoHunt must run first; it picks a top/bottom or left/right split, sizes the views,
 * scales the background to fit and centres cursor and viewport. Each frame, paint clamps the
 * shared viewport (x_ul, y_ul), then draws both backgrounds and object sets, sparkles, cursor,
 * dimming, divider and HUD. Touch callbacks pan by drag, zoom by pinch about a fixed centre, and
 * map taps in either view to one background point before sending a select.
 * GeneralObjectClick_Execute marks hits, updates the counter the HUD animates and reports
 * completion.
 */
package com.pellerio.gameisafoot;

/**
* PROJ_Canvas_PhotoHunt
*  - Spot-the-difference canvas: the finding view and the matching view
*    are drawn side by side (or one above the other), split by a dividing line.
*
* @see         PROJ_Canvas_ObjFind
*/
class PROJ_Canvas_PhotoHunt extends PROJ_Canvas_ObjFind
{
  /**
   * Size of one view in screen pixels, set in ActivatePhotoHunt; also the clip size used when
   * trimming objects and the size checked against taps.
   */
  private int photohunt_canvas_w;
  private int photohunt_canvas_h;
  /**
   * Screen offset of the matching view from the finding view; added to every matching draw and
   * subtracted from touches inside that view. One of the two is always zero, depending on the
   * split.
   */
  private int photohunt_compare_offset_x;
  private int photohunt_compare_offset_y;
  /**
   * True when the views are stacked top and bottom, which makes the divider a horizontal line.
   */
  private boolean photohunt_devide_by_horizontal;
  /**
   * Margin the keyboard-moved cursor keeps from a view edge before the viewport scrolls; a quarter
   * of the view's size along the split axis.
   */
  private int photohunt_gap_between_cursor_screen;
  /**
   * Objects still to find, shown in the HUD; the last_time value is the count the HUD last settled
   * on, and any difference starts the scroll animation in Draw_HUD.
   */
  private int photohunt_num_item_left;
  private int photohunt_num_item_left_last_time;

	/**
	* Constructor.
	*
	* @param  app
	*/
  public PROJ_Canvas_PhotoHunt(GS60_Applet app)
  {
    super(app);
    // Clears all 100 name slots, the same slot count CleanUp walks.
    int j = 0;
    for (; j < 100; ++j) item_name[j] = null;
    vert_x = null;
    vert_y = null;
    cursor_x_fp__fractional = 0;
    cursor_y_fp__fractional = 0;
  }

	/**
	* Draw_FindingObjects.
	*/
  private void Draw_FindingObjects()
  {
    // An object is drawn here if it is in the draw mask or is still to be found, so an object
    // hidden from the draw mask shows only in this view until it is found.
    for (int j = 0; j < num_items; ++j)
    {
      // Skips slots with no image and negative item numbers; the check also keeps the mask lookups
      // below in range.
      if (item_image_number[j] <= 0 || item_number[j] < 0) continue;
      if (mask__obj_draw[item_number[j]] == false &&
        mask__obj_find_left[item_number[j]] == false) continue;

      // Loads the image on first use or after release, and records its size in item_w and item_h.
      if (item_image[j] == null || item_image[j].isLoaded() == false)
      {
        if (item_image[j] == null) item_image[j] = new GS60_Android_Image();
        item_image[j].LoadImage("/ob_" + item_image_number[j] + ".png");
        item_w[j] = (short)item_image[j].getWidth();
        item_h[j] = (short)item_image[j].getHeight();
      }

      // Collision data is read once per slot and only if the asset exists; otherwise the slot
      // stays null.
      if (item_collision_rle[j] == null && GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("/cg_" + item_image_number[j] + ".rle"))
        item_collision_rle[j] = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead("/cg_" + item_image_number[j] + ".rle");

      int scaled_item_x = PROJ_Canvas_PhotoHunt.this.ConvertOriginalToScaled(item_x[j]);
      int scaled_item_y = PROJ_Canvas_PhotoHunt.this.ConvertOriginalToScaled(item_y[j]);
      int scaled_item_w = PROJ_Canvas_PhotoHunt.this.ConvertOriginalToScaled(item_image[j].getWidth());
      int scaled_item_h = PROJ_Canvas_PhotoHunt.this.ConvertOriginalToScaled(item_image[j].getHeight());

      // Trims the right and bottom overhang so an object never spills past the finding view into
      // the matching view. Example: canvas_w 240, x_ul 100, scaled x 300, scaled width 60 gives
      // 300+60-100 = 260, so 20 scaled pixels, converted back to image pixels, are cut from the
      // source width.
      int x_off = 0;
      if (photohunt_canvas_w <= scaled_item_x + scaled_item_w - x_ul)
        x_off = ConvertScaledToOriginal(scaled_item_x + scaled_item_w - x_ul - photohunt_canvas_w);
      int y_off = 0;
      if (photohunt_canvas_h <= scaled_item_y + scaled_item_h - y_ul)
        y_off = ConvertScaledToOriginal(scaled_item_y + scaled_item_h - y_ul - photohunt_canvas_h);

      // Fills the shared img_scaled__screen and img_scaled__source corner arrays that the draw
      // call reads; it must run right before each draw because every other draw reuses them.
      ContructParamatersForScaledSubImage(item_x[j], item_y[j], 0, 0,
        item_image[j].getWidth() - x_off, item_image[j].getHeight() - y_off);
      applet.gs60_renderer.DrawScaledSubImage(item_image[j],
        img_scaled__screen_x[0], img_scaled__screen_y[0],
        img_scaled__screen_x[1], img_scaled__screen_y[1],
        img_scaled__screen_x[2], img_scaled__screen_y[2],
        img_scaled__screen_x[3], img_scaled__screen_y[3],
        img_scaled__source[0], img_scaled__source[1],
        img_scaled__source[2], img_scaled__source[3],
        0xFFFFFF, 0);
    }
  }

  /**
   * Reloads only images that are currently loaded; slots that were never loaded or were released
   * are left for the lazy loads in the draw methods. Collision data is not touched.
   */
  public void reload_images() {
	    for (int j = 0; j < num_items; ++j) {
	      if ((item_image[j] != null) && (item_image[j].isLoaded())) {
	        if (item_image[j] != null) item_image[j].ReleaseImage(); 
	        if (item_image[j] == null) item_image[j] = new GS60_Android_Image();
	        item_image[j].LoadImage("/ob_" + item_image_number[j] + ".png");
	      }
	    }
	    
	      // The background slot follows the same rule: it is reloaded only if it is loaded now.
	      if (bg_image[0] != null && bg_image[0].isLoaded())
	      {
	  		    if (bg_image[0] != null) bg_image[0].ReleaseImage(); 
			      if (bg_image[0] == null) bg_image[0] = new GS60_Android_Image();
	        bg_image[0].LoadImage("/bg_" + bg_num + "_0.png");
	      }	    
	    
	}
	  /**
	* Draw_MatchingObjects.
	*/
  private void Draw_MatchingObjects()
  {
    // Only objects in the draw mask appear here, unlike the finding view, which also draws hidden
    // objects still to be found.
    for (int j = 0; j < num_items; ++j)
    {
      if (item_image_number[j] <= 0 || item_number[j] < 0 ||
        mask__obj_draw[item_number[j]] == false) continue;

      // Lazy load as in the finding view, but item_w, item_h and collision data are not refreshed
      // here.
      if (item_image[j] == null || item_image[j].isLoaded() == false)
      {
        if (item_image[j] == null) item_image[j] = new GS60_Android_Image();
        item_image[j].LoadImage("/ob_" + item_image_number[j] + ".png");
      }
      int scaled_item_x = PROJ_Canvas_PhotoHunt.this.ConvertOriginalToScaled(item_x[j]);
      int scaled_item_y = PROJ_Canvas_PhotoHunt.this.ConvertOriginalToScaled(item_y[j]);

      // Trims the part left of or above the viewport so the object does not bleed across the
      // divider into the finding view. Example: x_ul 100 and scaled x 80 cut 20 scaled pixels,
      // converted to image pixels, from the start of the source.
      int x_off = 0;
      if (scaled_item_x - x_ul < 0)
        x_off = ConvertScaledToOriginal(x_ul - scaled_item_x);
      int y_off = 0;
      if (scaled_item_y - y_ul < 0)
        y_off = ConvertScaledToOriginal(y_ul - scaled_item_y);

      ContructParamatersForScaledSubImage(item_x[j], item_y[j],
        x_off, y_off,
        item_image[j].getWidth() - x_off, item_image[j].getHeight() - y_off);
      // Moves all four corners into the matching view and forward by the trimmed amount, so the
      // rest of the object stays in place; corners are fixed point with 14 fraction bits, hence
      // the shift.
      for (int i = 0; i < 4; i++) {
        img_scaled__screen_x[i] += (photohunt_compare_offset_x + ConvertOriginalToScaled(x_off)) << 14;
        img_scaled__screen_y[i] += (photohunt_compare_offset_y + ConvertOriginalToScaled(y_off)) << 14;
      }
      applet.gs60_renderer.DrawScaledSubImage(item_image[j],
        img_scaled__screen_x[0], img_scaled__screen_y[0],
        img_scaled__screen_x[1], img_scaled__screen_y[1],
        img_scaled__screen_x[2], img_scaled__screen_y[2],
        img_scaled__screen_x[3], img_scaled__screen_y[3],
        img_scaled__source[0], img_scaled__source[1],
        img_scaled__source[2], img_scaled__source[3],
        0xFFFFFF, 0);
    }
  }

	/**
	* Draw_FindingBackground.
	*/
  private void Draw_FindingBackground()
  {
    // In keyboard mode only, clamps the cursor to the area of interest, then scrolls the viewport
    // when the cursor gets within the gap of a view edge. Example: width 240, gap 60, x_ul 100,
    // cursor 150: 150-100 = 50 < 60, so x_ul becomes 90.
    if (applet.UseTouchscreenControlInGamePlay() == false)
    {
      if (cursor_x < aoi_x1) cursor_x = aoi_x1;
      if (cursor_y < aoi_y1) cursor_y = aoi_y1;
      if (cursor_x > aoi_x2) cursor_x = aoi_x2;
      if (cursor_y > aoi_y2) cursor_y = aoi_y2;

      // The left test reduces to cursor_x - x_ul < gap, and the right test reduces to cursor_x -
      // x_ul > width - gap.
      if (x_ul - (cursor_x - (photohunt_canvas_w >> 1))>
        (photohunt_canvas_w >> 1) - photohunt_gap_between_cursor_screen)
        x_ul = cursor_x - photohunt_gap_between_cursor_screen;
      else if (cursor_x - (photohunt_canvas_w >> 1) - x_ul>
        (photohunt_canvas_w >> 1) - photohunt_gap_between_cursor_screen)
        x_ul = cursor_x  - photohunt_canvas_w + photohunt_gap_between_cursor_screen;

      if (y_ul - (cursor_y - (photohunt_canvas_h >> 1))>
        (photohunt_canvas_h >> 1) - photohunt_gap_between_cursor_screen)
        y_ul = cursor_y - photohunt_gap_between_cursor_screen;
      else if (cursor_y - (photohunt_canvas_h >> 1) - y_ul>
        (photohunt_canvas_h >> 1) - photohunt_gap_between_cursor_screen)
        y_ul = cursor_y  - photohunt_canvas_h + photohunt_gap_between_cursor_screen;
    }

    // Clamps the viewport to the area of interest for touch and keys alike, after drags and
    // pinches have moved it. If the background is narrower than the view, the later right/bottom
    // clamp wins.
    if (x_ul < aoi_x1) x_ul = aoi_x1;
    if (y_ul < aoi_y1) y_ul = aoi_y1;
    if (x_ul + photohunt_canvas_w > aoi_x2)
      x_ul = aoi_x2 - photohunt_canvas_w + 1;
    if (y_ul + photohunt_canvas_h > aoi_y2)
      y_ul = aoi_y2 - photohunt_canvas_h + 1;

    if (bg_image[0] == null || bg_image[0].isLoaded() == false)
    {
      if (bg_image[0] == null) bg_image[0] = new GS60_Android_Image();
      bg_image[0].LoadImage("/bg_" + bg_num + "_0.png");
    }
    // The finding background is drawn at the screen origin with no added offset.
    ContructParamatersForScaledImage(bg_image[0], 0, 0);
    applet.gs60_renderer.DrawScaledSubImage(bg_image[0],
      img_scaled__screen_x[0], img_scaled__screen_y[0],
      img_scaled__screen_x[1], img_scaled__screen_y[1],
      img_scaled__screen_x[2], img_scaled__screen_y[2],
      img_scaled__screen_x[3], img_scaled__screen_y[3],
      img_scaled__source[0], img_scaled__source[1],
      img_scaled__source[2], img_scaled__source[3],
      0xFFFFFF, 0);
  }

  private void Draw_DividingLine() {
	  // The colour is set first because FillRect uses the current colour.
	  applet.SetColor(0x360909);
	  // positional_data[0][44] serves as the line thickness, with 1 used when no layout table is
	  // loaded; a vertical line is centred on the screen.
	  int line_x = (applet.dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][44] : 1)) / 2;
	  // A horizontal line sits just above the matching view and runs the full screen width.
	  int line_y = photohunt_compare_offset_y - (photohunt_devide_by_horizontal ? (applet.positional_data != null ? applet.positional_data[0][44] : 1) : 0);
	  int line_w = (photohunt_devide_by_horizontal ? applet.dph_screen_w__use_macro_instead : (applet.positional_data != null ? applet.positional_data[0][44] : 1));
	  int line_h;
	  if (photohunt_devide_by_horizontal) line_h = (applet.positional_data != null ? applet.positional_data[0][44] : 1);
	  else line_h = applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][47] : 1)) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1));
	  applet.FillRect(line_x, line_y, line_w, line_h);
  }
  /**
	* Draw_MatchingBackground.
	*/
  private void Draw_MatchingBackground()
  {
    if (bg_image[0] == null || bg_image[0].isLoaded() == false)
    {
        if (bg_image[0] == null) bg_image[0] = new GS60_Android_Image();
        bg_image[0].LoadImage("/bg_" + bg_num + "_0.png");
    }

    // x_ul and y_ul are scaled pixels; converting them to image pixels gives the source corner, so
    // only the part from the viewport onward is drawn.
    int ori_x_ul = ConvertScaledToOriginal(x_ul);
    int ori_y_ul = ConvertScaledToOriginal(y_ul);

    ContructParamatersForScaledSubImage(0, 0, ori_x_ul, ori_y_ul,
      bg_image[0].getWidth() - ori_x_ul,
      bg_image[0].getHeight() - ori_y_ul);

    // Moves the corners by the view offset and by x_ul, the scaled amount cut from the source
    // start, in 14-bit fixed point.
    for (int i = 0; i < 4; i++) {
      img_scaled__screen_x[i] += (photohunt_compare_offset_x + x_ul) << 14;
      img_scaled__screen_y[i] += (photohunt_compare_offset_y + y_ul) << 14;
    }
    applet.gs60_renderer.DrawScaledSubImage(bg_image[0],
      img_scaled__screen_x[0], img_scaled__screen_y[0],
      img_scaled__screen_x[1], img_scaled__screen_y[1],
      img_scaled__screen_x[2], img_scaled__screen_y[2],
      img_scaled__screen_x[3], img_scaled__screen_y[3],
      img_scaled__source[0], img_scaled__source[1],
      img_scaled__source[2], img_scaled__source[3],
      0xFFFFFF, 0);
  }

  /**
	* TouchEventCallback.
	*
	* @param  type  touchscreen_event
	*/
  public void TouchEventCallback(int type)
  {
    // Touches are ignored during a hint slide, a sparkle, a conversation or background dimming.
    if (hint_slide_active || sparkle_active || applet.conversation_controller.active
      || applet.episode_controller.bg_dimming__cur_alpha != 0) return;
    // A type 0 event clears the multi-touch flag, so single-finger handling resumes from that
    // event.
    if (is_multi_touch && type == 0)
    {
      is_multi_touch = false;
    }
    // No drag or tap while a multi-touch gesture runs, while a forced zoom is active, or in
    // keyboard mode.
    if (is_multi_touch || fource_zoom_to_default || 
      applet.UseTouchscreenControlInGamePlay() == false) return;

    // Saves the current viewport and size as the base for the next pinch, resets the relative
    // scale to 1.0 and sets the centre to -1 so Custom__SetPinchCenter takes the next pinch
    // centre. This runs on every single-touch event.
    old_x_ul = x_ul;
    old_y_ul = y_ul;
    old_bg_w = bg_w;
    old_bg_h = bg_h;
    pinch__scale_f_relative = (1 << 14);
    pinch__center_x = -1;
    pinch__center_y = -1;
    done_scale_to_default = false;

    if (type != 0)
    {
      // Pans when the press began before the far edge of the matching view, an area that covers
      // both views. The viewport moves against the finger so the content follows it.
      if (applet.touchscreen__press_y < photohunt_compare_offset_y + photohunt_canvas_h
        && applet.touchscreen__press_x < photohunt_compare_offset_x + photohunt_canvas_w)
      {
        int dx = applet.touchscreen__cur_x - applet.touchscreen__prev_x;
        int dy = applet.touchscreen__cur_y - applet.touchscreen__prev_y;
        x_ul -= dx;
        y_ul -= dy;
      }
      // A type 2 release in place counts as a tap. A tap in the matching view is shifted by the
      // offset so both views map to one background point. Example: side by side, offset_x 241, tap
      // x 300 becomes 59, and cursor_x = x_ul + 59. The applet's touch fields are changed in
      // place.
      if (type == 2 &&
        true == applet.touchscreen_gesture__release_in_place)
      {
        if (applet.touchscreen__cur_y >= photohunt_compare_offset_y &&
          applet.touchscreen__cur_x >= photohunt_compare_offset_x &&
          applet.touchscreen__cur_y < photohunt_compare_offset_y + photohunt_canvas_h
          && applet.touchscreen__cur_x < photohunt_compare_offset_x + photohunt_canvas_w) {
          applet.touchscreen__cur_x -= photohunt_compare_offset_x;
          applet.touchscreen__cur_y -= photohunt_compare_offset_y;
        }
        if (applet.touchscreen__cur_y < photohunt_canvas_h
          && applet.touchscreen__cur_x < photohunt_canvas_w) {
          cursor_x = x_ul + applet.touchscreen__cur_x;
          cursor_y = y_ul + applet.touchscreen__cur_y;
          // Sends the tap through the episode controller as key 1, the same path as a select key.
          applet.episode_controller.keyPressed(1);
        }
      }
    }
  }

	/**
	* TouchEventMultiTouchCallback.
	*
	* @param  type   touchscreen_event
	* @param  index  touch index
	*/
  public void TouchEventMultiTouchCallback(int type, int index)
  {
    if (hint_slide_active || sparkle_active || applet.conversation_controller.active) return;
    // Any event on an index other than 0 sets multi-touch; index 0 leaves it unchanged, so only
    // TouchEventCallback or activation clears it.
    is_multi_touch = (index == 0 ? is_multi_touch : true);
  }

	/**
	* TouchEventPinchCallback.
	*
	* @param  pinch_factor
	* @param  center_x
	 *@param  center_y
	*/
  public void TouchEventPinchCallback(int pinch_factor, int center_x, int center_y)
  {
    if (fource_zoom_to_default || is_multi_touch == false || hint_slide_active
      || sparkle_active || applet.conversation_controller.active) return;
    // Clears release_in_place so lifting the fingers after a pinch is not taken as a tap.
    applet.touchscreen_gesture__release_in_place = false;
    Custom__SetPinchCenter(center_x, center_y);
    // pinch_factor is fixed point with 14 fraction bits and is applied to the base size saved at
    // the last touch event. Example: old_bg_w 480, factor 1.25 (20480) gives 600.
    int tmp_pinch__scale_f_relative = (int)(((long)pinch__scale_f_relative * pinch_factor) >> 14);    
    int tmp_bg_w = (int)((((long)tmp_pinch__scale_f_relative * (old_bg_w << 14)) >> 14)) >> 14;
    int tmp_bg_h = (int)((((long)tmp_pinch__scale_f_relative * (old_bg_h << 14)) >> 14)) >> 14;

    // The new scale is kept only if the background stays wider than the screen, taller than the
    // play area, and narrower than three times the image width; otherwise nothing changes.
    if (tmp_bg_w > applet.dph_screen_w__use_macro_instead &&
      tmp_bg_h > applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][47] : 1)) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1)) 
      && tmp_bg_w << 14 < (int)(((long)3 << 14) * (bg_image[0].getWidth() << 14) >> 14))
    {
      pinch__scale_f_relative = tmp_pinch__scale_f_relative;
      // Keeps the point under the pinch centre fixed: x_ul = s*(old_x_ul + c) - c. Example: old
      // 100, c 120, s 1.25 gives 1.25*220 - 120 = 155.
      x_ul = (((int)(((long)pinch__scale_f_relative * ((-old_x_ul - pinch__center_x) << 14)) >> 14))>>14) + pinch__center_x;
      y_ul = (((int)(((long)pinch__scale_f_relative * ((-old_y_ul - pinch__center_y) << 14)) >> 14))>>14) + pinch__center_y;
      x_ul = -x_ul;
      y_ul = -y_ul;

      bg_w = (int)((((long)pinch__scale_f_relative * (old_bg_w << 14)) >> 14)) >> 14;
      bg_h = (int)((((long)pinch__scale_f_relative * (old_bg_h << 14)) >> 14)) >> 14;

      // The area of interest follows the new size, so the viewport clamp uses the zoomed bounds.
      aoi_x2 = bg_w - 1;
      aoi_y2 = bg_h - 1;

      // Absolute scale is background width over image width, in 14-bit fixed point.
      pinch__scale_f_absolute = 
        (int)((((long)(bg_w << 14) << 14)/(bg_image[0].getWidth() << 14)));
    }
  }
  
  public void Custom__SetPinchCenter(int c_x, int c_y)
  {
    // -1 is the unset marker; only the first centre after a reset is taken, so the centre holds
    // for the whole pinch.
    if (pinch__center_x != -1 || pinch__center_y != -1) return; //only once
    // A centre inside the matching view is shifted into view-local coordinates, as taps are.
    if (c_y >= photohunt_compare_offset_y &&
      c_x >= photohunt_compare_offset_x &&
      c_y < photohunt_compare_offset_y + photohunt_canvas_h
      && c_x < photohunt_compare_offset_x + photohunt_canvas_w) {
      c_x -= photohunt_compare_offset_x;
      c_y -= photohunt_compare_offset_y;
    }
    pinch__center_x = c_x;
    pinch__center_y = c_y;
  }
  
  public void BackgroundDimming_ConditionallyDraw_PhotoHunt()
  {
  // Nothing is drawn when the alpha is zero or the dimming image is missing or not loaded.
  if (applet.episode_controller.bg_dimming__cur_alpha == 0 ||
    applet.episode_controller.bg_dimming__image == null ||
    applet.episode_controller.bg_dimming__image.isLoaded() == false) return;

  // The alpha applies to both draws below and is put back to 255 afterwards, so later draws are
  // opaque.
  applet.gs60_renderer.cur_alpha = applet.episode_controller.bg_dimming__cur_alpha;
  // The dimming image is centred over the finding view, and the same centred part is drawn again
  // at the matching offset.
  applet.gs60_renderer.DrawSubImage(applet.episode_controller.bg_dimming__image,
    0, 0, photohunt_canvas_w, photohunt_canvas_h,
    -(applet.episode_controller.bg_dimming__image.getWidth() - photohunt_canvas_w) / 2,
    -(applet.episode_controller.bg_dimming__image.getHeight() - photohunt_canvas_h) / 2,
    0xFFFFFF, 0); //draw background area
  applet.NoClip();
  applet.gs60_renderer.DrawSubImage(applet.episode_controller.bg_dimming__image,
    photohunt_compare_offset_x, photohunt_compare_offset_y, photohunt_canvas_w, photohunt_canvas_h,
    photohunt_compare_offset_x - (applet.episode_controller.bg_dimming__image.getWidth() - photohunt_canvas_w) / 2,
    photohunt_compare_offset_y - (applet.episode_controller.bg_dimming__image.getHeight() - photohunt_canvas_h) / 2,
    0xFFFFFF, 0); //draw matching area
    applet.NoClip();
  applet.gs60_renderer.cur_alpha = 255;
  }

	/**
	* The drawing manager method - draws canvas.
	*/
  public void paint()
  {
    // The flag is reset here and checked after the HUD, so an object click raised by this frame's
    // calls is reported once, after the whole frame is drawn.
    delayed_object_click_callback = false;
    now = applet.episode_controller.now;
    delta_time = applet.episode_controller.delta_time;
    applet.episode_controller.GetTimer(sb_hud);
    // During a conversation held keys are cleared so the cursor does not move.
    if (applet.conversation_controller.active) key_state = 0;
    if (applet.debug__move_to_current_item) MoveToCurrentItem_DEBUG();
    else Hint_ProcessSlide();
    HeldKeyAcceleration();
    // Backgrounds go before their objects and the finding view before the matching view; dimming,
    // divider and HUD come later so they cover the scene.
    Draw_FindingBackground();
    Draw_FindingObjects();
    Draw_MatchingBackground();
    Draw_MatchingObjects();
    Draw_Sparkle();
    Draw_Cursor();
    // The dimming step learns whether the scale and the move back to default are done; false runs
    // another scaling step.
    if (applet.episode_controller.BackgroundDimming_CalculateAlpha(
      done_scale_to_default & done_move_to_center) == false) {
      BackgroundDimming_ScaleSceneToDefault();
    }
    BackgroundDimming_ConditionallyDraw_PhotoHunt();
    Draw_DividingLine();
    // parse_to_start_command selects the gameplay HUD over the conversation HUD.
    if (parse_to_start_command) {
    Draw_HUD();
    Draw_HUD_RechargingHint();
    } else Draw_HUD_Conversation();
    Draw_HUD_Softbuttons();
    if (delayed_object_click_callback)
    {
      delayed_object_click_callback = false;
      applet.episode_controller.Callback_ObjectClick(item_number[sparkle_item], game_id);
    }
  }

  /**
	* CleanUp.
	*/
  public void CleanUp()
  {
    // Images are released but kept as objects, so the lazy loads later see isLoaded() false and
    // load again.
    if (sparkle_image != null) sparkle_image.ReleaseImage();
    if (cursor_image != null) cursor_image.ReleaseImage();
    if (hud_image_b != null) hud_image_b.ReleaseImage();
    if (hud_image_f != null) hud_image_f.ReleaseImage();
    if (recharging_hint__fill_img != null) recharging_hint__fill_img.ReleaseImage();
    recharging_hint__cur_fill_time = 0;
    int j = 0;
    // Walks all 100 slots regardless of num_items.
    for (; j < 100; ++j)
    {
      item_name[j] = null;
      if (item_image[j] != null) item_image[j].ReleaseImage();
      item_collision_rle[j] = null;
      item_collision_rle[j] = null;
    }
    for (j = 0; j < 100; ++j) if (bg_image[j] != null) bg_image[j].ReleaseImage();
    // 200 start times are cleared because Custom__SparkleObject keeps a mirrored second half for
    // the matching view.
    for (j = 0; j < 200; ++j) sparkle_start_time[j] = 0;
    vert_x = null;
    vert_y = null;
  }

	/**
	* ActivatePhotoHunt.
	*/
  public void ActivatePhotoHunt()
  {
   // The play area is the screen height minus [0][47] and twice [0][2].
   if (applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][47] : 1)) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1))
    >= applet.dph_screen_w__use_macro_instead) { // tall play area: split into top and bottom views
     photohunt_canvas_w = applet.dph_screen_w__use_macro_instead;
     // Each view gets half the play area height with the matching view below it; the gap is a
     // quarter of the view height.
     photohunt_canvas_h = (applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][47] : 1)) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1))) >> 1;
     photohunt_compare_offset_x = 0;
     photohunt_compare_offset_y = photohunt_canvas_h;
     photohunt_gap_between_cursor_screen = photohunt_canvas_h >> 2;  
     photohunt_devide_by_horizontal = true;
    } else {
      // Side by side: each view is half the screen width, and the matching view starts after half
      // the divider thickness. Example: width 800, thickness 4 gives canvas_w 400 and offset 402.
      photohunt_canvas_w = applet.dph_screen_w__use_macro_instead >> 1;
      photohunt_canvas_h = (applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][47] : 1)) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1)));
      photohunt_compare_offset_x = photohunt_canvas_w + ((applet.positional_data != null ? applet.positional_data[0][44] : 1)) / 2;
      photohunt_compare_offset_y = 0;
      photohunt_gap_between_cursor_screen = photohunt_canvas_w >> 2;
      photohunt_devide_by_horizontal = false;
    }

    // The object list is parsed only once; type 1 items are removed from the draw mask, so they
    // appear only in the finding view while still to be found.
    if (object_list_command_already_parsed == false)
    {
      ParseObjectListCommand();
      for (int item_index=0; item_index<num_items; item_index++)
        if (item_type[item_index]==1) mask__obj_draw[item_number[item_index]] = false;
    }

    // last_time is set equal to the count so the HUD does not animate on entry.
    photohunt_num_item_left = 0;
    for (int item_index = 0; item_index < num_items; item_index++) {
	if (mask__obj_find_left[item_number[item_index]]) photohunt_num_item_left++;
    }
    photohunt_num_item_left_last_time = photohunt_num_item_left;
    item_named_in_hud = -1;
            FindNextNamedItem();


    x_ul = cursor_x - (photohunt_canvas_w >> 1);
    y_ul = cursor_y - (photohunt_canvas_h >> 1);
    hud_text_scroll_h = 0;
        clock_ticking_active = false;
    counter__wrong_clicks = 0;
    clock_ticking_time = 0;

    // Fit scale in 14-bit fixed point: the width ratio if the screen is wider than the play area,
    // otherwise the height ratio. Example: screen 800, bg_w 1600 gives 8192, that is 0.5.
    pinch__scale_f_absolute =
      (int)((((long)(1 << 14) *
      ((applet.dph_screen_w__use_macro_instead >
      (applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][47] : 1)) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1))) ?
      (int)((((long)(applet.dph_screen_w__use_macro_instead << 14) << 14) / ((bg_w << 14)))) :
      ((int)(((long)((applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null ? applet.positional_data[0][47] : 1)) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1)) << 14)) << 14) / (bg_h << 14)))))) >> 14));

    // Scales the background size; the area-of-interest limits then become the last pixel index.
    // Example: 1600 at 0.5 gives 800, so aoi_x2 is 799.
    aoi_x2 = bg_w = (int)((((long)pinch__scale_f_absolute * (bg_w << 14)) >> 14)) >> 14;
    aoi_y2 = bg_h = (int)((((long)pinch__scale_f_absolute * (bg_h << 14)) >> 14)) >> 14;

    // Cursor and viewport start centred on the scaled background.
    cursor_x = bg_w >> 1;
    cursor_y = bg_h >> 1;

    aoi_x2--;
    aoi_y2--;

    x_ul = cursor_x - (photohunt_canvas_w >> 1);
    y_ul = cursor_y - (photohunt_canvas_h >> 1);

    old_x_ul = x_ul;
    old_y_ul = y_ul;
    old_bg_w = bg_w;
    old_bg_h = bg_h;
    // The pinch centre defaults to the middle of a view.
    pinch__center_x = photohunt_canvas_w >> 1;
    pinch__center_y = photohunt_canvas_h >> 1;
    // The pinch base holds the fit-to-screen sizes, so the relative scale starts at 1.
    pinch__scale_f_relative = (1 << 14);

    // Clears gesture state left over from an earlier session.
    is_multi_touch = false;
    fource_zoom_to_default = false;

        recharging_hint__cur_fade_time = 0;
    recharging_hint__delta_fade_time = 100;
  }

  public void ActivateMiniGame(int game_id)
  {
    // Releases the previous game's resources before storing the new id.
    CleanUp();
    this.game_id = game_id;
  }

  public void Terminate()
  {
    CleanUp();
  }

  public void GeneralObjectClick_Execute(int obj_u_id)
  {
    // A negative id is a miss; misses are counted in a row and reset by a hit.
    if (obj_u_id < 0) counter__wrong_clicks++;
    else
    {
      counter__wrong_clicks = 0;
        // Marks the object found and lowers the HUD count, which now differs from last_time, so
        // Draw_HUD animates it.
        mask__obj_find_left[obj_u_id] = false;
        photohunt_num_item_left--;
	FindNextNamedItem();
	
        // Completion is recounted from the masks instead of the HUD counter; reaching the
        // episode's termination_condition or fewer ends the hunt, otherwise the game is saved.
        int i, num_left = 0;
        for (i=0; i<num_items; i++)
            if (mask__obj_find_left[item_number[i]]) num_left++;
	   if (num_left <= applet.episode_controller.termination_condition) applet.episode_controller.Callback_PhotoHuntComplete();
    else applet.SaveGame(true, 2);
    }
  }

  public void Custom__Keypressed(int param_u_key) {}
  public void Custom__AfterSlide() {
    FindNextNamedItem();
  }
  public int Custom__GetCurrentCanvasW() {return photohunt_canvas_w;}
  public int Custom__GetCurrentCanvasH() {return photohunt_canvas_h;}
  public void Custom__SparkleObject(int total_num_sparkle) {
    int i;
    // The finding view's bounds, converted to image coordinates so they compare with sparkle
    // positions.
    int x_ul_image_coords = ConvertScaledToOriginal(x_ul);
    int y_ul_image_coords = ConvertScaledToOriginal(y_ul);
    int x_lr_image_coords = ConvertScaledToOriginal(x_ul) + ConvertScaledToOriginal(photohunt_canvas_w);
    int y_lr_image_coords = ConvertScaledToOriginal(y_ul) + ConvertScaledToOriginal(photohunt_canvas_h);

    // Sparkles outside the finding viewport get a start time of 0.
    for (i = 0; i < total_num_sparkle; i++) {
      if (sparkle_x[i] < x_ul_image_coords ||
          sparkle_y[i] < y_ul_image_coords ||
          sparkle_x[i] >= x_lr_image_coords ||
          sparkle_y[i] >= y_lr_image_coords) {
        sparkle_start_time[i] = 0;
      }
    }
    // The second half of the arrays mirrors the first, shifted by the view offset in image pixels,
    // so each sparkle has a twin in the matching view; the arrays must hold twice
    // total_num_sparkle.
    for (i = 0; i < total_num_sparkle; i++) {
      sparkle_x[i + total_num_sparkle] = (short)(sparkle_x[i] + ConvertScaledToOriginal(photohunt_compare_offset_x));
      sparkle_y[i + total_num_sparkle] = (short)(sparkle_y[i] + ConvertScaledToOriginal(photohunt_compare_offset_y));
      sparkle_start_time[i + total_num_sparkle] = sparkle_start_time[i];
    }
  }

  /**
   * canvas_h is ignored; the HUD height is [0][42] plus twice the [0][2] margin.
   */
  public int Conv__GetHudH(int canvas_h) { return (applet.positional_data != null ? applet.positional_data[0][42] : 1) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1);}

  /**
	* Draw_HUD.
	*/
  public void Draw_HUD()
  {
    if (hud_image_b == null || hud_image_b.isLoaded() == false)
    {
      if (hud_image_b == null) hud_image_b = new GS60_Android_Image();
      hud_image_b.LoadImage("/g_hud_b.png");
    }
    // Background box across the full screen width at the bottom, HUD height tall, with a third of
    // the image used as each border.
    applet.DrawExpandingBox(hud_image_b, 0, applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][42] : 1) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1)),
      applet.dph_screen_w__use_macro_instead, ((applet.positional_data != null ? applet.positional_data[0][42] : 1) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1)),
      hud_image_b.getWidth(), hud_image_b.getHeight(), hud_image_b.getWidth() / 3, hud_image_b.getHeight() / 3);
    if (hud_image_f == null || hud_image_f.isLoaded() == false)
    {
      if (hud_image_f == null) hud_image_f = new GS60_Android_Image();
      hud_image_f.LoadImage("/g_hud_f.png");
    }
    // Foreground box of width [0][43], centred horizontally and resting one margin above the
    // bottom.
    applet.DrawExpandingBox(hud_image_f, (applet.dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][43] : 1)) >> 1,
      applet.dph_screen_h__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][2] : 1) - (applet.positional_data != null ? applet.positional_data[0][42] : 1)
      , (applet.positional_data != null ? applet.positional_data[0][43] : 1), (applet.positional_data != null ? applet.positional_data[0][42] : 1), hud_image_f.getWidth(), hud_image_f.getHeight(), hud_image_f.getWidth() / 3, hud_image_f.getHeight() / 3);

    applet.graphical_font__story[2].SetFontAndColor(0xA17D52, 0x350808, 0);
    int hud_text__area_h = applet.GetFontHeight(applet.graphical_font__story[2]);
    int hud_text__x = applet.dph_screen_w__use_macro_instead >> 1;
    // Because + binds tighter than >>, this is half the HUD height; text is centred vertically in
    // the HUD.
    int hud_text__y =
      applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][42] : 1) + ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1) >> 1) - (hud_text__area_h >> 1);


    // Text is built from text entries 27 and 28 or 29, the last chosen by whether the count is
    // above one; nothing is drawn at zero.
    if (photohunt_num_item_left > 0) {
	   sb_hud.setLength(0); 
	   applet.external_text_mgr.AppendStringBuffer(sb_hud, 0, 27);
	   sb_hud.append(photohunt_num_item_left);
	   applet.external_text_mgr.AppendStringBuffer(sb_hud, 0, photohunt_num_item_left > 1 ? 28 : 29); 
    // When the count changes, the new and old lines are drawn at offsets -(area_h - scroll) and
    // scroll, with scroll growing by 4 each frame. Example: area height 20 gives 5 animated
    // frames, then last_time catches up and plain text resumes.
    if (photohunt_num_item_left != photohunt_num_item_left_last_time) {
	  if (hud_text_scroll_h < hud_text__area_h) {
	  applet.DrawWrappedText(true, sb_hud.toString(), hud_text__x, hud_text__y, (applet.positional_data != null ? applet.positional_data[0][43] : 1), hud_text__area_h, -(hud_text__area_h - hud_text_scroll_h), 0, 0, 0, 1, 0);
          sb_hud.setLength(0);
          applet.external_text_mgr.AppendStringBuffer(sb_hud, 0, 27);
          sb_hud.append(photohunt_num_item_left_last_time);
          applet.external_text_mgr.AppendStringBuffer(sb_hud, 0, photohunt_num_item_left_last_time > 1 ? 28 : 29); 
          applet.DrawWrappedText(true, sb_hud.toString(), hud_text__x, hud_text__y, (applet.positional_data != null ? applet.positional_data[0][43] : 1), hud_text__area_h, hud_text_scroll_h, 0, 0, 0, 1, 0);
          hud_text_scroll_h += 4;
	  } else {
            photohunt_num_item_left_last_time = photohunt_num_item_left;
             hud_text_scroll_h = 0;
             applet.DrawString(sb_hud.toString(), hud_text__x, hud_text__y, 1);
          }
        } else applet.DrawString(sb_hud.toString(), hud_text__x, hud_text__y, 1);
      }
    }
  }
