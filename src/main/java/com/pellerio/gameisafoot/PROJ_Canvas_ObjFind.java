/*
 * Runs a hidden-object scene. It reads a scene file of polygon, bitmap and rectangle items and
 * picks which objects must be found. Each frame it scrolls or zooms the view, draws the
 * background, objects, sparkles, cursor and HUD, and turns clicks into hits or misses. Item
 * geometry is in original image pixels, while cursor_x/y, x_ul/y_ul, bg_w/bg_h and the hint
 * destination are in zoomed pixels; pinch__scale_f_absolute (1 << 14 is 1.0) links the two through
 * ConvertOriginalToScaled and ConvertScaledToOriginal. ParseOfiFile must run before
 * ActivateObjFind, which builds the find list and the starting zoom, and paint then drives every
 * frame. A hit starts Sparkle_Object, and the object-click callback waits until Draw_Sparkle sees
 * every sparkle finished, then fires at the end of paint.
 */
package com.pellerio.gameisafoot;

import android.os.SystemClock;

/**
 * Keeps all scene, view, input and HUD state in fields. Per-item data lives in parallel arrays of
 * 100 entries indexed by list position, while the boolean masks are indexed by the object number
 * stored in item_number.
 */
class PROJ_Canvas_ObjFind extends PROJ_Canvas_Base {

	// frame timing and random state
	public int now;
	/**
	 * Milliseconds since the previous frame. paint copies it, together with now, from
	 * episode_controller before any timer below uses them.
	 */
	public int delta_time;
	/**
	 * Shared linear congruential state for hint placement and sparkle jitter. Each step keeps 31
	 * bits, and callers use rng >> 8 so the short-period low bits are dropped before the modulo.
	 */
	public int rng;

	// scene data
	public int num_items;
	/**
	 * Column start offsets and the widest name per column for Draw_HUD_Fullsize. They are computed
	 * once while first_time is below 1, and ParseOfiFile resets first_time to 0.
	 */
	int[] objNameStringXPos = new int[4];
	int[] maxWidthOfStrings = new int[4];
	/**
	 * Set by ParseOfiFile to 1 << t for a 2-bit t, so 1, 2, 4 or 8. Only type 1 items get a name
	 * and vertices and can be clicked as found, type 4 is hit-tested as a rectangle, and type 2
	 * takes its object number from its image number.
	 */
	public byte[] item_type = new byte[100];
	/**
	 * Object number that indexes the masks. Type 8 items have no number and keep -1, and type 2
	 * items get image number % 100.
	 */
	public short[] item_number = new short[100];
	public short[] item_image_number = new short[100];
	public short[] item_x = new short[100];
	public short[] item_y = new short[100];
	public short[] item_w = new short[100];
	public short[] item_h = new short[100];
	/**
	 * First index into vert_x/vert_y for a type 1 item. Every other type gets -1 with a count of
	 * 1, and type 1 items with a count of 0 use the collision bitmap instead.
	 */
	public short[] item_vert_start = new short[100];
	public byte[] item_vert_count = new byte[100];
	public String[] item_name = new String[100];
	public GS60_Android_Image[] item_image = new GS60_Android_Image[100];
	/**
	 * RLE collision bitmaps are loaded lazily by Draw_Objects when a matching asset exists.
	 * CollisionDetect_One reads them only for type 1 items without vertices.
	 */
	public byte[][] item_collision_rle = new byte[100][];
	public short[] vert_x;
	public short[] vert_y;
	public GS60_BitStreamReader collision_bs = new GS60_BitStreamReader();
	/**
	 * Sparkle slots. A start time of 0 marks a free or finished slot. Positions are in original
	 * pixels, because Draw_Sparkle scales them through ContructParamatersForScaledSubImage.
	 */
	public short[] sparkle_x = new short[200];
	public short[] sparkle_y = new short[200];
	public int[] sparkle_start_time = new int[200];
	public StringBuffer sb_hud = new StringBuffer(100);
	public StringBuffer sb_hint = new StringBuffer(100);
	public int bg_num;
	public int bg_w;
	public int bg_h;
	public int bg_tile_size;
	public GS60_Android_Image[] bg_image = new GS60_Android_Image[100];
	/**
	 * All four masks are indexed by object number 0..99, not list index. ParseObjectListCommand
	 * clears and rebuilds them, and GeneralObjectClick_Execute clears the draw and find-left
	 * entries of a found object.
	 */
	public boolean[] mask__obj_draw = new boolean[100];
	public boolean[] mask__obj_find_left = new boolean[100];
	public boolean[] mask__obj_exclude = new boolean[100];
	public boolean[] mask__obj_find_original = new boolean[100];

	// area of interest and cursor state
	public int aoi_x1;
	/**
	 * Inclusive scroll bounds in zoomed pixels. aoi_x2/aoi_y2 are bg_w - 1 and bg_h - 1 after
	 * every resize.
	 */
	public int aoi_y1;
	public int aoi_x2;
	public int aoi_y2;
	/**
	 * Target of a hint slide, in zoomed pixels, picked by Hint_Activate inside the scene.
	 */
	public int hint_destination_x;
	public int hint_destination_y;
	/**
	 * Time the current direction key began, used by HeldKeyAcceleration's ramp. Pressing a new
	 * direction, or any motion blocked by hints, sparkles or conversations, resets it.
	 */
	public int key_time;
	/**
	 * Holds a pair of bits per direction. The even bit means the key is held, and the odd bit is a
	 * pending single step that HeldKeyAcceleration consumes once.
	 */
	public int key_state;
	public int ofi;
	protected GS60_Applet applet;
	public int game_id;
	public int cursor_x;
	public int cursor_y;
	/**
	 * Sub-pixel remainders in 1/16384 pixel units. After each update they are kept between -16384
	 * and 16384, exclusive, by the normalising code in CursorMotionCallback and
	 * Process_SlideTowardXY.
	 */
	public int cursor_x_fp__fractional;
	public int cursor_y_fp__fractional;
	/**
	 * Set by Draw_Sparkle when an object's sparkles finish. paint clears it at the start of each
	 * frame and acts on it after everything is drawn.
	 */
	protected boolean delayed_object_click_callback;
	/**
	 * 0 makes Draw_HUD_Fullsize recompute its column layout. The layout increments it after one
	 * pass.
	 */
	public int first_time;

	// hud item names
	public int item_named_in_hud;
	/**
	 * List indexes, not object numbers. item_named_in_hud is the name shown, or -1 when none is
	 * left, and this field is the name Draw_HUD is scrolling away from.
	 */
	public int last_item_name_in_hud;
	public int hud_text_scroll_h;
	public boolean hud_slide_up;
	public boolean hud_sliding;
	public int hud_slide_h;
	public int HUD_SLIDING_MIN_HEIGHT;

	/**
	 * Horizontal text scale for the full HUD in 1/16384 units. 16384 means names are drawn
	 * unscaled.
	 */
	public int scaleX;

	// Multi-object find
	public int counter__wrong_clicks;
	/**
	 * counter__wrong_clicks counts consecutive misses and is reset by any hit. GetTimePenalty
	 * reacts once it reaches 5, and clock_ticking_active blocks key input and pauses the clock.
	 */
	public boolean clock_ticking_active;
	public int clock_ticking_time;

	// object find centered background zooming
	public boolean done_move_to_center;
	/**
	 * Progress flags for BackgroundDimming_ScaleSceneToDefault. paint passes both, ANDed, to
	 * BackgroundDimming_CalculateAlpha.
	 */
	public boolean done_scale_to_default;
	/**
	 * View top-left in zoomed scene pixels. The old_* copies are the baseline that pinches and the
	 * dimming shrink scale from.
	 */
	public int x_ul;
	public int y_ul;
	public int old_x_ul;
	public int old_y_ul;
	public int old_bg_w;
	public int old_bg_h;
	public int pinch__center_x;
	public int pinch__center_y;
	/**
	 * The relative factor is measured against old_bg_w/old_bg_h. The absolute factor is bg_w over
	 * the background image width, both in 1/16384 units.
	 */
	public int pinch__scale_f_relative;
	public int pinch__scale_f_absolute;

	// touchscreen
	public boolean is_multi_touch;

	// background screen corners, used to center the dimming image
	public int bg_corner__x0;
	/**
	 * Background corners on screen in 1/16384 pixel units. Index 0 is top-left and index 3 is
	 * bottom-right, recorded by Draw_Background.
	 */
	public int bg_corner__x3;
	public int bg_corner__y0;
	public int bg_corner__y3;

	public int expand_hud__x;
	public int expand_hud__y;
	public int expand_hud__h;
	/**
	 * True while the dimming shrink runs. Touch scrolling and pinching are ignored until
	 * done_scale_to_default turns true.
	 */
	public boolean fource_zoom_to_default;

	public GS60_Android_Image sparkle_image;
	public boolean sparkle_active;
	public int sparkle_item;
	public boolean hint_slide_active;

	public GS60_Android_Image cursor_image;

	// graphical hud
	public GS60_Android_Image hud_image_b;
	public GS60_Android_Image hud_image_f;
	public GS60_Android_Image recharging_hint__fill_img;
	/**
	 * Milliseconds of the current recharge. The hint becomes usable again at 30000.
	 */
	public int recharging_hint__cur_fill_time;
	public boolean recharging_hint__active;
	public int recharging_hint__cur_fill_height;
	public GS60_Android_Image hud_sb_image_focus;
	public int recharging_hint__cur_fade_time;
	public int recharging_hint__delta_fade_time;
	public int touchscreen_old_dx;
	public int touchscreen_old_dy;

	/**
	 * Names and collision data start empty. The vertex arrays are allocated later by ParseOfiFile
	 * for each scene.
	 */
	public PROJ_Canvas_ObjFind(GS60_Applet _applet) {
		super(_applet);
		applet = _applet;

		for (int i = 0; i < 100; i++) {
			item_name[i] = null;
			item_collision_rle[i] = null;
		}
		vert_x = null;
		vert_y = null;
		cursor_x_fp__fractional = 0;
		cursor_y_fp__fractional = 0;
	}

	/**
	 * Does collision detection with 1 object
	 * 
	 * @param i
	 *            = Item number in the OFI item list.
	 */
	public boolean CollisionDetect_One(int i, int cursor_x, int cursor_y) {
		// Coordinates are original image pixels, so callers convert the cursor with
		// ConvertScaledToOriginal first. Only type 1 and type 4 items can ever report a hit, and
		// every other type falls through to false.
		int num_crossings = 0;

		// A type 1 item with vertices uses the polygon crossing test. One without vertices uses
		// its box plus the collision bitmap.
		if (item_type[i] == 1) {
			// item_w and item_h of a type 1 item are read as 0 from the scene file and only set
			// when Draw_Objects loads its image. The box test here therefore fails until the item
			// has been drawn once.
			if (item_vert_count[i] == 0) {
				// No vertices: use the bounding box, then the collision bitmap
				if ((cursor_x >= item_x[i])
						&& (cursor_y >= item_y[i])
						&& (cursor_x < item_x[i] + item_w[i])
						&& (cursor_y < item_y[i] + item_h[i])) {

					// The lookup takes coordinates relative to the item's top-left. The pixel
					// counts as solid when bits 16..23 of the returned colour exceed 0x80; for
					// example, 0xFF in that byte gives 255 > 128 and a hit.
					collision_bs.Init(item_collision_rle[i]);
					int new_pixel = GS60_DynamicImage
							.GetColorAtXYFromRLEBitstream(collision_bs,
									cursor_x - item_x[i], cursor_y - item_y[i]);
					if (((new_pixel >> 16) & 0x000000ff) > 0x80) {
						return true;
					}
				}
			}

			// Otherwise walk through each vertex
			else {
				// Run an imaginary horizontal line from the given X,Y and count
				// how many sides of this polygon we cross. If it's an even
				// number, we're outside. If it's an odd number, we're inside.
				for (int jj = 0; jj < item_vert_count[i]; ++jj) {
					// the line segment from this vertex to the next one
					int edge_x0 = vert_x[item_vert_start[i] + jj];
					int edge_y0 = vert_y[item_vert_start[i] + jj];
					// The modulo wraps the last vertex back to the first, closing the polygon. For
					// example, with 4 vertices jj = 3 pairs vertex 3 with vertex 0.
					int edge_x1 = vert_x[item_vert_start[i]
							+ ((jj + 1) % item_vert_count[i])];
					int edge_y1 = vert_y[item_vert_start[i]
							+ ((jj + 1) % item_vert_count[i])];
					// Orient every edge so that "edge_y0" is the lower y. The half-open test below (y
					// >= edge_y0, y < edge_y1) then counts a vertex shared by two edges only once, so the
					// odd/even rule holds at corners.
					if (edge_y1 < edge_y0) {

						int temp;
						temp = edge_y1;
						edge_y1 = edge_y0;
						edge_y0 = temp;

						temp = edge_x1;
						edge_x1 = edge_x0;
						edge_x0 = temp;
					}

					// does this edge span the current scanline?
					if ((edge_y0 < edge_y1) && (cursor_y >= edge_y0)
							&& ((cursor_y < edge_y1))) {
						// The sign of (cursor_x - edge_x0) * (edge_y1 - edge_y0) - (cursor_y - edge_y0) * (edge_x1
						// - edge_x0) tells which side of the edge the point lies on. A negative sum
						// means the edge crosses the scanline to the right of the cursor, so the
						// ray is cast toward +x. Example: edge (10,0)-(10,20) and cursor (5,5)
						// gives d1 = -5 * 20 = -100 and d2 = 0, so one crossing is counted.
						int d1 = cursor_x - edge_x0;
						d1 *= (edge_y1 - edge_y0);
						int d2 = cursor_y - edge_y0;
						d2 *= edge_x1 - edge_x0;
						d2 = 0 - d2;
						if ((d1 + d2 < 0)) {
							num_crossings += 1;
						}

					}
				}

				// if we counted an odd number of crossings, we are inside.
				if ((num_crossings & 1) != 0)

				{
					return (true);
				}

			}

		}

		else if (item_type[i] == 4) {
			// Rectangle items include their right and bottom edges, unlike the half-open box test
			// of bitmap items. So x = item_x + item_w still hits here.
			if ((cursor_x >= item_x[i]) && (cursor_y >= item_y[i])
					&& (cursor_x <= (item_x[i] + item_w[i]))
					&& (cursor_y <= (item_y[i] + item_h[i])))
				return true;

			return (false);
		}

		return (false);
	}

	/**
	 * Collision test at the cursor, then on a grid of points around it.
	 */
	public boolean CollisionDetect_All_HelperForSubsampling(int i,
			int cursor_x, int cursor_y) {

		// First, do the collision detect with the actual cursor coordinates
		if (CollisionDetect_One(i, cursor_x, cursor_y))
			return true;

		// Then search rings of points around the cursor; the number of rings
		// grows for touchscreens and large screens.
		{
			int rad = 1;

			if (applet.UseTouchscreenControlInGamePlay()) {
				rad++;
			}
			if ((applet.dph_screen_w__use_macro_instead > 450)
					|| (applet.dph_screen_h__use_macro_instead > 450)) {
				rad++;
			}

			// Ring j probes eight points at distance 3 * j, along the axes and the diagonals. With
			// rad = 3 the offsets are 3, 6 and 9, so at most 25 tests including the centre. The
			// first hit returns, so nearer rings are tried first.
			for (int j = 1; j <= rad; ++j) {
				if ((CollisionDetect_One(i, cursor_x - (j * 3), cursor_y))
						|| (CollisionDetect_One(i, cursor_x + (j * 3), cursor_y))
						|| (CollisionDetect_One(i, cursor_x, cursor_y - (j * 3)))
						|| (CollisionDetect_One(i, cursor_x, cursor_y + (j * 3)))
						|| (CollisionDetect_One(i, cursor_x - (j * 3),
								cursor_y - (j * 3)))
						|| (CollisionDetect_One(i, cursor_x + (j * 3),
								cursor_y - (j * 3)))
						|| (CollisionDetect_One(i, cursor_x - (j * 3),
								cursor_y + (j * 3)))
						|| (CollisionDetect_One(i, cursor_x + (j * 3),
								cursor_y + (j * 3))))
					return true;

			}

		}
		return false;
	}

	/**
	 * Determines if cursor_x, cursor_y is over one of the items. All items are
	 * searched for collision
	 * 
	 * @param cursor_x
	 * @param cursor_y
	 * @return The item number in the OFI item list. NOT the actual OFI item
	 *         number.
	 */
	public int CollisionDetect_All(int cursor_x, int cursor_y) {
		// Traverse from the largest item index down to the smallest.
		for (int i = num_items - 1; i >= 0; --i) {
			// The descending order returns the topmost item where items overlap, because
			// Draw_Objects draws in ascending order. Items whose object number is no longer in
			// mask__obj_find_left are skipped even though they may still be drawn.
			if ((mask__obj_find_left[item_number[i]])
					&& (CollisionDetect_All_HelperForSubsampling(i, cursor_x,
							cursor_y))) {
				return (i);
			}
		}

		return (-1);
	}

	// Advance item_named_in_hud to the next polygon item still to be found
	public void FindNextNamedItem() {
		// The loop runs num_items + 1 times, so every index is visited even when starting from -1,
		// which ActivateObjFind relies on to land first on index 0. Only type 1 items whose object
		// is still to be found qualify.
		int max_iter = num_items;

		for (int i = max_iter; i >= 0; i--) {

			// Increment global item_named_in_hud pointer
			item_named_in_hud = (item_named_in_hud + 1) % num_items;

			if ((item_type[item_named_in_hud] == 1)
					&& (mask__obj_find_left[item_number[item_named_in_hud]])) {
				return;
			}
		}

		// No item is left to find
		item_named_in_hud = -1;
	}

	public int temp_bbox__min_x;
	public int temp_bbox__max_x;
	public int temp_bbox__min_y;
	public int temp_bbox__max_y;

	// given an index in the item list (not an OFI item number), set temp min/max x/y
	public void GetBoundingBox(int item) {

		// The sentinels are replaced by the first vertex. Items with a vertex count of 0 use the
		// stored box instead. Results are original pixels held in the shared temp_bbox fields, so
		// callers read them straight after the call.
		temp_bbox__min_x = 99999999;
		temp_bbox__max_x = -99999999;
		temp_bbox__min_y = 99999999;
		temp_bbox__max_y = -99999999;
		if (item_vert_count[item] != 0) {
			for (int j = item_vert_start[item]; j < (item_vert_start[item] + item_vert_count[item]); ++j) {
				if (vert_x[j] < temp_bbox__min_x) {
					temp_bbox__min_x = vert_x[j];
				}
				if (vert_x[j] > temp_bbox__max_x) {
					temp_bbox__max_x = vert_x[j];
				}
				if (vert_y[j] < temp_bbox__min_y) {
					temp_bbox__min_y = vert_y[j];
				}
				if (vert_y[j] > temp_bbox__max_y) {
					temp_bbox__max_y = vert_y[j];
				}
			}
		} else {
			temp_bbox__min_x = item_x[item];
			temp_bbox__max_x = item_x[item] + item_w[item];
			temp_bbox__min_y = item_y[item];
			temp_bbox__max_y = item_y[item] + item_h[item];

		}

	}

	/**
	 * Uses up a hint and picks a random point near the named item, which Hint_ProcessSlide then
	 * moves toward. It also starts the recharge, and keyPressed ignores the hint key until
	 * Draw_HUD_RechargingHint finishes the 30 second refill.
	 */
	public void Hint_Activate() {
		// Have hints available?
		if ((applet.episode__total_num_of_hints > 0)
				|| applet.episode_controller.hints_unlimited) {
			// If we have objects to find
			if (item_named_in_hud >= 0) {
				hint_slide_active = true; // activate slide
				recharging_hint__active = true;

				GetBoundingBox(item_named_in_hud);
				// Box centre in original pixels. It is converted to zoomed pixels only after the
				// random offset is added.
				int item_center_x = (temp_bbox__min_x + temp_bbox__max_x) >> 1;
				int item_center_y = (temp_bbox__min_y + temp_bbox__max_y) >> 1;

				// Random distance from the item center, between a quarter and
				// a half of the hint radius
				rng = (rng * 1664525 + 1013904223) & 0x7fffffff;
				// With R = positional_data[0][31] * 80 / 176, the distance is (rng >> 8) % (R/2 -
				// R/4 + 1) + R/4, so it lies in R/4..R/2. For example, a value of 176 gives R = 80
				// and a distance of 20..40.
				int distance = rng >> 8;
				distance %= ((((applet.positional_data != null ? applet.positional_data[0][31]
						: 1) * 80 / 176) >> 1)
						- (((applet.positional_data != null ? applet.positional_data[0][31]
								: 1) * 80 / 176) >> 2) + 1);
				distance += (applet.positional_data != null ? applet.positional_data[0][31]
						: 1) * 80 / 176 >> 2;

				// Draws new angles until the converted point lies within 0..bg_w-1 and 0..bg_h-1,
				// so the slide never targets outside the scene. The distance stays fixed across
				// retries.
				do {
					// Random angle until the destination lies inside the scene
					rng = (rng * 1664525 + 1013904223) & 0x7fffffff;
					// Angles run 0..16383. The second coordinate uses Sin with the angle shifted
					// by 4096, a quarter of that range, the same pairing Hint_ProcessSlide uses
					// for its ring.
					int rand_angle = rng >> 8;
					rand_angle %= 16384;

					// The Sin result is treated as a 1/16384 fraction, so the product shifted
					// right 14 gives a pixel offset up to distance. The long cast keeps the
					// intermediate product wide.
					int circle_X = (int) ((distance * (long) applet
							.Sin(rand_angle)) >> 14);
					int circle_Y = (int) ((distance
							* (long) applet.Sin(rand_angle + 4096)) >> 14);

					hint_destination_x = ConvertOriginalToScaled(item_center_x + circle_X);
					hint_destination_y = ConvertOriginalToScaled(item_center_y + circle_Y);

				} while ((hint_destination_x < 0) || (hint_destination_y < 0)
						|| (hint_destination_x >= bg_w)
						|| (hint_destination_y >= bg_h));
			}
			// With unlimited hints the count is left alone, but the usage counter below still
			// rises on every activation that passes the availability check.
			if (!applet.episode_controller.hints_unlimited) {
				applet.episode__total_num_of_hints--;
				applet.episode_controller.Callback_HintsUsageWarning();
			}
			applet.episode__hints_usage++;
		}
	}

	/**
	 * Slides the view (touchscreen) or the cursor toward x, y.
	 * 
	 * @return True once the destination is reached or the view can move no
	 *         further, false while the slide is in progress.
	 */
	public boolean Process_SlideTowardXY(int x, int y,
			int velocity__screens_per_second, int delta_time) {
		// x and y are zoomed scene pixels. With touch control the view centre (x_ul + canvas_w /
		// 2) is moved, otherwise the cursor itself; both paths share the fractional accumulators.
		int dst_cursor_x__original = x;
		int dst_cursor_y__original = y;

		int canvas_w = Custom__GetCurrentCanvasW();
		int canvas_h = Custom__GetCurrentCanvasH();

		// determine the difference between current position and destination
		int dx;
		int dy;
		// Differences are in 1/16384 pixel units and include the sub-pixel remainder, so motion
		// carries over smoothly between frames.
		if (applet.UseTouchscreenControlInGamePlay()) {
			dx = ((dst_cursor_x__original) << 14)
					- ((((x_ul + (canvas_w >> 1)) << 14) + cursor_x_fp__fractional));
			dy = ((dst_cursor_y__original) << 14)
					- (((y_ul + (canvas_h >> 1)) << 14) + cursor_y_fp__fractional);
		} else {
			dx = ((dst_cursor_x__original) << 14)
					- (((cursor_x) << 14) + cursor_x_fp__fractional);
			dy = ((dst_cursor_y__original) << 14)
					- (((cursor_y) << 14) + cursor_y_fp__fractional);
		}

		// already there
		if ((dx == 0) && (dy == 0)) {
			return true;
		}

		// convert delta time to a multiplier
		int multiplier = ((delta_time) << 14) / 1000;

		// convert to normalized velocity
		int v = ((applet.positional_data != null ? applet.positional_data[0][31]
				: 1) << 14);
		// multiplier is the frame time in seconds as a fraction of 16384; 50 ms gives 819. v
		// becomes positional_data[0][31] pixels per second times the requested speed, where 1 <<
		// 14 is 1.0. For example, a value of 176 at speed 1.0 and 50 ms gives frame_step = 176 *
		// 819 = 144144, about 8.8 pixels.
		v = (int) ((v * (long) velocity__screens_per_second) >> 14);

		// distance to travel this frame in FP
		int frame_step = (int) ((v * (long) multiplier) >> 14);

		// if the remaining distance is shorter than this frame's travel,
		// jump straight to the destination
		int dist_left = (int) (((long) dx * dx) >> 24) + (int) (((long) dy * dy) >> 24);
		dist_left = applet.ComputeSqrt(dist_left);
		dist_left <<= 5;
		if (dist_left < frame_step) {
			// Arrival snaps the view centre, or the cursor, exactly onto the destination. The
			// touch view is clamped so it still shows only scene area.
			if (applet.UseTouchscreenControlInGamePlay()) {
				x_ul = dst_cursor_x__original - (canvas_w >> 1);
				y_ul = dst_cursor_y__original - (canvas_h >> 1);
				if (x_ul < aoi_x1)
					x_ul = aoi_x1;
				if (y_ul < aoi_y1)
					y_ul = aoi_y1;
				if (x_ul + canvas_w > bg_w)
					x_ul = bg_w - canvas_w;
				if (y_ul + canvas_h > bg_h)
					y_ul = bg_h - canvas_h;
			}

			else {
				// set the destination as the position
				cursor_x = dst_cursor_x__original;
				cursor_y = dst_cursor_y__original;
			}
			cursor_x_fp__fractional = 0;
			cursor_y_fp__fractional = 0;

			return (true);
		}

		// move frame_step along the dx,dy direction from the current position
		cursor_x_fp__fractional += (int) ((((long) dx * frame_step) / dist_left));
		cursor_y_fp__fractional += (int) ((((long) dy * frame_step) / dist_left));

		// The step was split along dx and dy in proportion to dist_left and added to the
		// fractional accumulators. Here their whole part moves the view centre with touch control,
		// or the cursor otherwise, and the view centre is turned back into a top-left corner.
		if (applet.UseTouchscreenControlInGamePlay()) {
			x_ul = ((cursor_x_fp__fractional + ((x_ul + (canvas_w >> 1)) << 14)) >> 14)
					- (canvas_w >> 1);
			y_ul = ((cursor_y_fp__fractional + ((y_ul + (canvas_h >> 1)) << 14)) >> 14)
					- (canvas_h >> 1);

		} else {
			cursor_x = ((cursor_x << 14) + cursor_x_fp__fractional) >> 14;
			cursor_y = ((cursor_y << 14) + cursor_y_fp__fractional) >> 14;
		}

		// If positive, strip high bits so the fraction is in [0, 1), i.e.
		// 0..16383
		if (cursor_x_fp__fractional >= 0)
			cursor_x_fp__fractional = cursor_x_fp__fractional & 0x3fff;
		// If negative, only allow the fraction to be in (-1, 0)
		else {
			while (cursor_x_fp__fractional <= (-16384))
				cursor_x_fp__fractional += 16384;
		}

		if (cursor_y_fp__fractional >= 0)
			cursor_y_fp__fractional = cursor_y_fp__fractional & 0x3fff;
		else {
			while (cursor_y_fp__fractional <= (-16384))
				cursor_y_fp__fractional += 16384;
		}

		// keep the view in the bg
		if (applet.UseTouchscreenControlInGamePlay()) {
			if (x_ul < aoi_x1)
				x_ul = aoi_x1;
			if (y_ul < aoi_y1)
				y_ul = aoi_y1;
			if (x_ul + canvas_w > bg_w) {
				x_ul = bg_w - canvas_w;
			}
			if (y_ul + canvas_h > bg_h) {
				y_ul = bg_h - canvas_h;
			}
			// stop once the view is pinned in a corner or no longer moves
			if ((x_ul <= aoi_x1 && y_ul <= aoi_y1)
					|| ((x_ul + canvas_w >= bg_w && y_ul + canvas_h >= bg_h)))
				return (true);
			// An unchanged dx, dy pair from the previous frame means clamping held the view in
			// place. The slide then ends instead of repeating forever.
			if ((dx == touchscreen_old_dx) && (dy == touchscreen_old_dy))
				return (true);
			touchscreen_old_dx = dx;
			touchscreen_old_dy = dy;
		}

		return (false);
	}

	/**
	 * Moves toward the hint destination and, once there, places a ring of
	 * sparkles around it.
	 */
	public void Hint_ProcessSlide() {
		// When the slide reports arrival, a ring of sparkles is placed around the destination.
		// Clearing hint_slide_active then lets key, touch and pinch input through again.
		if (hint_slide_active) {
			if (Process_SlideTowardXY(hint_destination_x, hint_destination_y,
					(((1 << 14))), delta_time)) {

				// Same base radius as in Hint_Activate, here the full R rather than a random
				// fraction of it.
				int hint_radius = (((applet.positional_data != null ? applet.positional_data[0][31]
						: 1) * 80 / 176));

				int canvas_w = Custom__GetCurrentCanvasW();
				int canvas_h = Custom__GetCurrentCanvasH();
				// Only when zoomed past 1.0 is the radius capped, at 60 % of half the canvas
				// width, then of half the height. For example, a 480 pixel wide canvas caps at 240
				// * 6 / 10 = 144.
				if (pinch__scale_f_absolute > (1 << 14)) {

					int scaled_hint_radius = ConvertOriginalToScaled(hint_radius);
					if (scaled_hint_radius > ((((canvas_w / 2)) * 6) / 10))
						hint_radius = ((((canvas_w / 2)) * 6) / 10);

					if (scaled_hint_radius > ((((canvas_h / 2)) * 6) / 10))
						hint_radius = ((((canvas_h / 2)) * 6) / 10);
				}

				sparkle_active = true;
				sparkle_item = -1; // only used for object sparkle
				int sparkle_num = 0;
				hint_slide_active = false;

				// N = positional_data[0][36] sparkles. Angles step by 16384 / N and start times by
				// 1000 / N ms, so the ring appears one sparkle at a time over a second; for
				// example, N = 8 gives steps of 2048 and 125 ms.
				int angle_delta = (1 << 14) / (applet.positional_data != null ? applet.positional_data[0][36]
						: 1);
				int angle_index = 0;

				int time_delta = (1000 / (applet.positional_data != null ? applet.positional_data[0][36]
						: 1));
				int sparkle_start = now;

				for (int i = 0; i < (applet.positional_data != null ? applet.positional_data[0][36]
						: 1); i++) {
					int temp_sin = applet.Sin(angle_index);
					int temp_cos = applet.Sin(angle_index + 4096);
					// The destination is turned back into original pixels, because Draw_Sparkle
					// scales sparkle positions itself. sparkle_item stays -1, so these sparkles
					// never trigger the object-click callback.
					sparkle_x[sparkle_num] = (short) ((ConvertScaledToOriginal(hint_destination_x) + ((hint_radius
							* (long) temp_sin) >> 14)));
					sparkle_y[sparkle_num] = (short) ((ConvertScaledToOriginal(hint_destination_y) + ((hint_radius
							* (long) temp_cos) >> 14)));
					sparkle_start_time[sparkle_num] = sparkle_start;
					sparkle_num++;
					sparkle_start += time_delta;
					angle_index += angle_delta;
				}

				// Hook with an empty body here. MoveToCurrentItem_DEBUG calls it too when its
				// slide ends.
				Custom__AfterSlide();
			}
		}
	}

	/**
	 * Debug path that paint runs instead of Hint_ProcessSlide. While hint_slide_active is set, it
	 * slides straight to the centre of the named item's box and shows no sparkles.
	 */
	public void MoveToCurrentItem_DEBUG() {
		// Handle automatic motion to item
		if (hint_slide_active) {
			if (item_named_in_hud >= 0) {
				GetBoundingBox(item_named_in_hud);
				// + binds tighter than >>, so this is the box midpoint, taken in original pixels
				// before conversion.
				hint_destination_x = ConvertOriginalToScaled(temp_bbox__min_x
						+ temp_bbox__max_x >> 1);
				hint_destination_y = ConvertOriginalToScaled(temp_bbox__min_y
						+ temp_bbox__max_y >> 1);

				if (Process_SlideTowardXY(hint_destination_x,
						hint_destination_y, ((((1 << 14)))), delta_time)) {
					hint_slide_active = false;
					Custom__AfterSlide();
				}
			}
		}

	}

	/**
	 * Does actual sparkling.
	 * 
	 * @param i
	 *            = Item number in the OFI item list. NOT the actual OFI item
	 *            number.
	 */
	public void Sparkle_Object(int i) {
		// Game 1 limits the queue to 99 sparkles. Otherwise the whole 200-slot array may be used.
		int max_sparkle_queue = 200;
		if (game_id == 1)
			max_sparkle_queue = 99;

		sparkle_active = true; // activate sparkle
		sparkle_item = i;
		// The box comes from the item's vertices or its stored size and is widened by two pitches
		// on every side, so grid points just outside the outline can still catch it through the
		// corner probes.
		GetBoundingBox(i);
		int pitch = (applet.positional_data != null ? applet.positional_data[0][35]
				: 1);
		// Each grid point is moved by (rng >> 8) % jitter - jitter / 2. For example, pitch 12
		// gives jitter 8 and offsets of -4..3.
		int jitter = 2 * pitch / 3;
		temp_bbox__min_x -= pitch << 1;
		temp_bbox__max_x += pitch << 1;
		temp_bbox__min_y -= pitch << 1;
		temp_bbox__max_y += pitch << 1;

		int num = 0;
		// Probing four corners half a pitch away lets thin shapes still catch grid points that
		// fall just beside them.
		int dist = (applet.positional_data != null ? applet.positional_data[0][35]
				: 1) >> 1;

		boolean inside_found = false;

		int passes = 0;
		// If no point lands on the item, the whole grid is retried with fresh jitter, at most
		// max_sparkle_queue passes. Once any point hits, the current pass completes and the loop
		// stops.
		while (!inside_found) {
			for (int j = temp_bbox__min_y; j < temp_bbox__max_y; j += pitch) {
				for (int k = temp_bbox__min_x; k < temp_bbox__max_x; k += pitch) {
					// Set up a random X,Y around this location
					int rx = k;
					rng = (rng * 1664525 + 1013904223) & 0x7fffffff;
					int temp = rng >> 8;
					temp %= jitter;
					rx += temp - (jitter >> 1);
					int ry = j;
					rng = (rng * 1664525 + 1013904223) & 0x7fffffff;
					temp = rng >> 8;
					temp %= jitter;
					ry += temp - (jitter >> 1);

					// Is (rx,ry) or a nearby corner in the poly?
					if (CollisionDetect_One(i, rx, ry)
							|| (CollisionDetect_One(i, rx - dist, ry - dist))
							|| (CollisionDetect_One(i, rx + dist, ry - dist))
							|| (CollisionDetect_One(i, rx - dist, ry + dist))
							|| (CollisionDetect_One(i, rx + dist, ry + dist))) {
						sparkle_x[num] = (short) rx;
						sparkle_y[num] = (short) ry;
						rng = (rng * 1664525 + 1013904223) & 0x7fffffff;
						temp = rng >> 8;
						temp %= 400;
						// Random start delay of 0..399 ms, so sparkles do not all animate in step.
						sparkle_start_time[num] = (now + temp);

						num++;
						inside_found = true;
						if (num >= max_sparkle_queue) {
							Custom__SparkleObject(num);
							return;
						}
					}
				}
			}
			if (++passes >= max_sparkle_queue) {
				Custom__SparkleObject(num);
				return;
			}
		}

		// Add the polygon vertices that are not too close to an existing
		// sparkle
		int max_dist_squared = (((applet.positional_data != null ? applet.positional_data[0][35]
				: 1)) * ((applet.positional_data != null ? applet.positional_data[0][35]
				: 1)));
		// A vertex is added only when it is at least one pitch from every sparkle so far, compared
		// by squared distance to avoid a root. For example, pitch 12 rejects a vertex 10 pixels
		// away, since 100 < 144. Bitmap-only items have no vertices and skip this.
		for (int j = item_vert_start[i]; j < item_vert_start[i]
				+ item_vert_count[i]; j++) {
			int x = vert_x[j];
			int y = vert_y[j];
			boolean too_close = false;

			for (int k = 0; k < num; k++) {
				int dist_squared = ((x - sparkle_x[k]) * (x - sparkle_x[k]))
						+ ((y - sparkle_y[k]) * (y - sparkle_y[k]));
				if (dist_squared < max_dist_squared) {
					too_close = true;
					break;
				}
			}
			if (too_close)
				continue;

			sparkle_x[num] = (short) x;
			sparkle_y[num] = (short) y;
			rng = (rng * 1664525 + 1013904223) & 0x7fffffff;
			int temp = rng >> 8;
			temp %= 400; // random start delay in msec

			sparkle_start_time[num] = (now + temp);

			if (++num >= max_sparkle_queue) {
				Custom__SparkleObject(num);
				return;
			}
		}
		// The subclass hook receives the final sparkle count, which also ends the method early
		// whenever the queue fills.
		Custom__SparkleObject(num);
	}

	public void Draw_Sparkle() {
		if (sparkle_active) {
			// Cleared first and set again by any slot still running, so it ends false only in the
			// frame the last sparkle finishes. While it is true, keys, touches and pinches are
			// ignored.
			sparkle_active = false;
			int frame;
			for (int j = 0; j < 200; j++) {
				if (sparkle_start_time[j] != 0) {

					// step ten frames in the animation in 1 second
					frame = 10 * (now - sparkle_start_time[j]);
					frame = frame / 1000;

					// For example, a sparkle started 350 ms ago gives 3500 / 1000 = frame 3. Frame
					// 10 or more frees the slot by zeroing its start time.
					if (frame >= 10) {
						// No more
						sparkle_start_time[j] = 0;
					} else {

						// keep the sparkle running
						sparkle_active = true;
						// A negative frame means its delayed start time has not come yet. The slot
						// keeps sparkle_active true but is not drawn.
						if (frame >= 0) {

							if (sparkle_image == null
									|| sparkle_image.isLoaded() == false) {
								if (sparkle_image == null) {
									sparkle_image = new GS60_Android_Image();
								}
								// The image is loaded on first use and released once every sparkle
								// has finished.
								sparkle_image.LoadImage("/g_sparkle.png");
							}

							// Centres the pitch-sized frame on the stored point, offset by one
							// pixel.
							int x = sparkle_x[j]
									+ 1
									- ((applet.positional_data != null ? applet.positional_data[0][35]
											: 1) >> 1);
							int y = sparkle_y[j]
									+ 1
									- ((applet.positional_data != null ? applet.positional_data[0][35]
											: 1) >> 1);
							// Frames sit side by side in the image, each pitch pixels square, so
							// frame f is read from x = f * pitch, y = 0.
							ContructParamatersForScaledSubImage(
									x,
									y,
									(frame * (applet.positional_data != null ? applet.positional_data[0][35]
											: 1)),
									0,
									(applet.positional_data != null ? applet.positional_data[0][35]
											: 1),
									(applet.positional_data != null ? applet.positional_data[0][35]
											: 1));
							applet.gs60_renderer.DrawScaledSubImage(
									sparkle_image, img_scaled__screen_x[0],
									img_scaled__screen_y[0],
									img_scaled__screen_x[1],
									img_scaled__screen_y[1],
									img_scaled__screen_x[2],
									img_scaled__screen_y[2],
									img_scaled__screen_x[3],
									img_scaled__screen_y[3],
									img_scaled__source[0], img_scaled__source[1],
									img_scaled__source[2], img_scaled__source[3],
									0xFFFFFF, 0x00);
						}
					}
				}
			}

			// get rid of sparkle image
			if (!sparkle_active)
			{
				if (sparkle_image != null) {
					sparkle_image.ReleaseImage();
				}

				// the object click callback runs only after the sparkles are
				// done
				if (sparkle_item >= 0)
					delayed_object_click_callback = true;
			}
		}
	}

	public void Draw_CollisionGeometry_DEBUG() {
		boolean cursor_was_over_item;

		// Uses the same hit test as a click to highlight the item under the cursor. Only items
		// still to be found are outlined.
		int debug__obj_cursor_is_over = CollisionDetect_All(
				ConvertScaledToOriginal(this.cursor_x),
				ConvertScaledToOriginal(this.cursor_y));

		// Draw collision geometry for all polygon objects
		for (int i = 0; i < num_items; i++) {
			// Is this item still in play?
			if ((this.mask__obj_find_left[this.item_number[i]])) {
				cursor_was_over_item = false;

				// check to see if the cursor was over this item
				if (i == debug__obj_cursor_is_over)
					cursor_was_over_item = true;

				if (cursor_was_over_item == true) {
					// Set color to yellow
					applet.SetColor(255 << 16 | 255 << 8 | 64);
				}

				else {
					// Set color to olive
					applet.SetColor((128 << 16) | (128 << 8) | (0));
				}

				// Draw the lines of the polygon
				for (int j = 0; j < item_vert_count[i]; ++j) {

					int v0x = vert_x[this.item_vert_start[i] + j];
					int v0y = vert_y[this.item_vert_start[i] + j];
					int v1x = vert_x[this.item_vert_start[i]
							+ ((j + 1) % item_vert_count[i])];
					int v1y = vert_y[this.item_vert_start[i]
							+ ((j + 1) % item_vert_count[i])];

					// Edges are drawn from the stored vertex coordinates minus the view offset.
					applet.DrawLine(((v0x - x_ul)), ((v0y - y_ul)),
							((v1x - x_ul)), ((v1y - y_ul)));

				}
			}

		}
	}

	public void Draw_Cursor() {
		// Hide cursor in touchscreen devices
		if (applet.UseTouchscreenControlInGamePlay() == false) {
			// The cursor is in zoomed scene pixels, so subtracting x_ul, y_ul gives screen pixels.
			// The image is then shifted left and up by positional_data[0][37] and [38].
			int xPos = cursor_x - x_ul;
			int yPos = cursor_y - y_ul;

			if (cursor_image == null || cursor_image.isLoaded() == false) {
				if (cursor_image == null) {
					cursor_image = new GS60_Android_Image();
				}
				cursor_image.LoadImage("/g_cursor.png");
			}

			applet.gs60_renderer.DrawImage(cursor_image,
					xPos - (applet.positional_data != null ? applet.positional_data[0][37]
							: 1),
					yPos - (applet.positional_data != null ? applet.positional_data[0][38]
							: 1), 0xFFFFFF, 0x00);

		}

	}

	/**
	 * Reloads the item and background images that are currently loaded.
	 */
	public void reload_images() {
		// Only images that are currently loaded are released and loaded again under the same asset
		// names. Unloaded ones are left for the draw methods to load on demand.
		for (int i = 0; i < num_items; i++) {
			if ((item_image[i] != null) && (item_image[i].isLoaded() == true)) {
				if (item_image[i] != null) {
					item_image[i].ReleaseImage();
				}

				// now reload it
				if (item_image[i] == null)
					item_image[i] = new GS60_Android_Image();
				item_image[i].LoadImage("/ob_" + item_image_number[i] + ".png");

			}
		}

		if ((bg_image[0] != null) && (bg_image[0].isLoaded() == true)) {
			if (bg_image[0] != null)
				bg_image[0].ReleaseImage();
			if (bg_image[0] == null)
				bg_image[0] = new GS60_Android_Image();
			bg_image[0].LoadImage("/bg_" + bg_num + "_0.png");

		}

	}

	/**
	 * Draws all the objects used in the current ofi, loading their images and
	 * collision data on first use.
	 */
	private void Draw_Objects() {
		for (int i = 0; i < this.num_items; i++) {
			// Items without an image number or an object number are never drawn. The draw mask,
			// indexed by object number, hides excluded and found objects.
			if ((item_image_number[i] > 0) && item_number[i] >= 0)

			{
				if ((mask__obj_draw[item_number[i]] == true)) {
					if ((item_image[i] == null)
							|| (item_image[i].isLoaded() == false)) {
						if (item_image[i] == null) {
							item_image[i] = new GS60_Android_Image();
						}
						item_image[i].LoadImage("/ob_" + item_image_number[i]
								+ ".png");
						// Sizes come from the loaded image, which the bitmap branch of
						// CollisionDetect_One depends on for its box.
						item_w[i] = (short) item_image[i].getWidth();
						item_h[i] = (short) item_image[i].getHeight();
					}

					// load the collision bitmap if it exists
					if (item_collision_rle[i] == null) {
						// A missing .rle asset leaves the entry null, so the existence check
						// repeats in every frame for that item.
						if (GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead(
								"/cg_" + item_image_number[i] + ".rle") == true)
							item_collision_rle[i] = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead("/cg_"
									+ item_image_number[i] + ".rle");
					}

					// Draw the image at the correct location
					ContructParamatersForScaledImage(item_image[i],
							item_x[i], item_y[i]);
					// Drawn at the item's original-pixel position, which the helper turns into
					// zoomed screen corners.
					applet.gs60_renderer.DrawScaledSubImage(item_image[i],
							img_scaled__screen_x[0], img_scaled__screen_y[0],
							img_scaled__screen_x[1], img_scaled__screen_y[1],
							img_scaled__screen_x[2], img_scaled__screen_y[2],
							img_scaled__screen_x[3], img_scaled__screen_y[3],
							img_scaled__source[0], img_scaled__source[1],
							img_scaled__source[2], img_scaled__source[3],
							0xFFFFFF, 0x00);
				}
			}
		}
	}

	/**
	 * Draws the scene background, scrolling the view to follow the cursor when
	 * not using touch control.
	 */
	private void Draw_Background() {
		{
			// The whole screen is cleared to black first, so any area outside the zoomed
			// background stays black.
			applet.SetColor(0x0);
			applet.FillRect(0, 0,
					applet.dph_screen_w__use_macro_instead,
					applet.dph_screen_h__use_macro_instead);

			// Keys can push the cursor past the scene, so it is pulled back inside the inclusive
			// bounds before the view follows it.
			if (!applet.UseTouchscreenControlInGamePlay()) {
				if (cursor_x < aoi_x1)
					cursor_x = aoi_x1;
				if (cursor_y < aoi_y1)
					cursor_y = aoi_y1;
				if (cursor_x > aoi_x2)
					cursor_x = aoi_x2;
				if (cursor_y > aoi_y2)
					cursor_y = aoi_y2;

				// scroll when the cursor gets within a quarter screen of an
				// edge
				if (x_ul - (cursor_x - (applet.dph_screen_w__use_macro_instead >> 1)) > ((applet.dph_screen_w__use_macro_instead >> 1) - (applet.dph_screen_w__use_macro_instead >> 2))) {
					// For example, on a 480 wide screen a cursor screen offset below 120 moves
					// x_ul so the cursor sits at 120, and one above 360 moves it so the cursor
					// sits at 360. Between the two, the view holds still.
					x_ul = cursor_x - (applet.dph_screen_w__use_macro_instead >> 2);
				} else if ((cursor_x - (applet.dph_screen_w__use_macro_instead >> 1)) - x_ul > ((applet.dph_screen_w__use_macro_instead >> 1) - (applet.dph_screen_w__use_macro_instead >> 2))) {
					x_ul = (cursor_x - applet.dph_screen_w__use_macro_instead) + (applet.dph_screen_w__use_macro_instead >> 2);
				}

				// Vertically, the centre uses the canvas height (screen minus the HUD), while the
				// margin is a quarter of the full screen height. The view is pulled so the cursor
				// stays at least that far from the canvas top and bottom.
				if (y_ul - (cursor_y - ((applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1))) >> 1)) > (((applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1))) >> 1) - (applet.dph_screen_h__use_macro_instead >> 2))) {
					y_ul = cursor_y - (applet.dph_screen_h__use_macro_instead >> 2);
				} else if ((cursor_y - ((applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1))) >> 1)) - y_ul > (((applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1))) >> 1) - (applet.dph_screen_h__use_macro_instead >> 2))) {
					y_ul = ((cursor_y - ((applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
							: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
							: 1) << 1)))))
							+ (applet.dph_screen_h__use_macro_instead >> 2));
				}
			}

			// Put x_ul inside the allowed region

			if (x_ul < aoi_x1)
				x_ul = aoi_x1;
			if (y_ul < aoi_y1)
				y_ul = aoi_y1;
			// The right and bottom clamps use aoi_x2/aoi_y2, which are last pixels, hence the + 1.
			// These clamps also run under touch control, where drags and pinches may have moved
			// x_ul anywhere.
			if (x_ul + applet.dph_screen_w__use_macro_instead > aoi_x2)
				x_ul = aoi_x2 - applet.dph_screen_w__use_macro_instead + 1;
			if (y_ul + applet.dph_screen_h__use_macro_instead
					- ((applet.positional_data != null ? applet.positional_data[0][47]
							: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
							: 1) << 1)) > aoi_y2)
				y_ul = aoi_y2
						- (applet.dph_screen_h__use_macro_instead
								- ((applet.positional_data != null ? applet.positional_data[0][47]
										: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
										: 1) << 1))) + 1;
		}

		if ((bg_image[0] == null) || (bg_image[0].isLoaded() == false)) {
			if (bg_image[0] == null) {
				bg_image[0] = new GS60_Android_Image();
			}
			bg_image[0].LoadImage("/bg_" + bg_num + "_0.png");
		}
		// The background is placed at scene origin, so its scaled corners give the scene's
		// on-screen rectangle, which BackgroundDimming_ConditionallyDraw_ObjFind centres on.
		ContructParamatersForScaledImage(bg_image[0], 0, 0);

		bg_corner__x0 = img_scaled__screen_x[0];
		bg_corner__x3 = img_scaled__screen_x[3];

		bg_corner__y0 = img_scaled__screen_y[0];
		bg_corner__y3 = img_scaled__screen_y[3];

		applet.gs60_renderer.DrawScaledSubImage(bg_image[0],
				img_scaled__screen_x[0], img_scaled__screen_y[0],
				img_scaled__screen_x[1], img_scaled__screen_y[1],
				img_scaled__screen_x[2], img_scaled__screen_y[2],
				img_scaled__screen_x[3], img_scaled__screen_y[3],
				img_scaled__source[0], img_scaled__source[1],
				img_scaled__source[2], img_scaled__source[3], 0xFFFFFF, 0x00);

	}

	/**
	 * Moves the cursor by a fixed-point delta, unless a hint, sparkle or
	 * conversation is active.
	 */
	public void CursorMotionCallback(boolean from_camera, int fp_delta_x,
			int fp_delta_y) {
		// While a hint, sparkle or conversation runs, motion is dropped and key_time reset, so
		// acceleration restarts from zero afterwards.
		if ((hint_slide_active == true) || (sparkle_active == true)
				|| (applet.conversation_controller.active == true)) {
			key_time = now;
			cursor_x_fp__fractional = 0;
			cursor_y_fp__fractional = 0;
		} else {

			cursor_x_fp__fractional += fp_delta_x;
			cursor_y_fp__fractional += fp_delta_y;

			// If positive, move by the whole part and keep the fraction in
			// [0, 1), i.e. 0..16383
			if (cursor_x_fp__fractional >= 0) {
				// For example, a fraction of 20000 moves the cursor 1 pixel and leaves 3616.
				cursor_x += ((cursor_x_fp__fractional) >> 14);
				cursor_x_fp__fractional = cursor_x_fp__fractional & 0x3fff;
			}

			// If negative, keep the fraction in (-1, 0)
			else {
				// For example, -20000 gives 20000 >> 14 = 1, so the cursor moves back 1 pixel and
				// the loop leaves -3616.
				cursor_x -= (-((cursor_x_fp__fractional)) >> 14);
				while (cursor_x_fp__fractional <= (-16384))
					cursor_x_fp__fractional += 16384;
			}

			if (cursor_y_fp__fractional >= 0) {
				cursor_y += ((cursor_y_fp__fractional) >> 14);
				cursor_y_fp__fractional = cursor_y_fp__fractional & 0x3fff;
			} else {
				cursor_y -= (-((cursor_y_fp__fractional)) >> 14);
				while (cursor_y_fp__fractional <= (-16384))
					cursor_y_fp__fractional += 16384;
			}
		}
	}

	/**
	 * Handles single touch events: dragging scrolls the view, a press in place
	 * acts as a click at that position.
	 */
	@Override
	public void TouchEventCallback(int type) {
		// if the hint is active, do not process touches
		if (hint_slide_active || sparkle_active
				|| applet.conversation_controller.active
				|| applet.episode_controller.bg_dimming__cur_alpha != 0) {
			return;
		}

		// disallow movement if the second finger hasn't released yet
		if (is_multi_touch == true) {

			// Type 0 clears the flag. The same call then falls through and refreshes the pinch
			// baseline below.
			if (type == 0) {
				is_multi_touch = false;
			}

		}

		if ((is_multi_touch == false) && (fource_zoom_to_default == false)
				&& applet.UseTouchscreenControlInGamePlay()) {
			// keep the current values as the base for the next pinch
			old_x_ul = x_ul;
			old_y_ul = y_ul;
			old_bg_w = bg_w;
			old_bg_h = bg_h;
			pinch__scale_f_relative = (1 << 14);
			pinch__center_x = -1;
			pinch__center_y = -1;
			done_scale_to_default = false;

			if (type != 0) {
				// Scroll the view if touched in the region not covered by the
				// hud
				if (applet.touchscreen__press_y < (applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1)))) {
					// Subtracting the finger's movement drags the scene with the finger.
					// Draw_Background clamps the result to the scene later in the frame.
					int dx = applet.touchscreen__cur_x
							- applet.touchscreen__prev_x;
					int dy = applet.touchscreen__cur_y
							- applet.touchscreen__prev_y;
					x_ul -= dx;
					y_ul -= dy;
				}
				// Pressed in place outside the hud
				if (type == 2 && applet.touchscreen_gesture__release_in_place
								&& applet.touchscreen__cur_y < (applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
								: 1)
										+ ((applet.positional_data != null ? applet.positional_data[0][2]
										: 1) << 1)))) {
					// A tap becomes zoomed scene pixels by adding the view offset. It is handed to
					// episode_controller.keyPressed with code 1, the code keyPressed here treats
					// as a click.
					cursor_x = x_ul + applet.touchscreen__cur_x;
					cursor_y = y_ul + applet.touchscreen__cur_y;
					applet.episode_controller.keyPressed(1);
				}

			}

		}
	}

	@Override
	public void TouchEventMultiTouchCallback(int type, int pointerId) {
		// if the hint is active, do not process touches
		if ((hint_slide_active == true) || (sparkle_active == true)
				|| (applet.conversation_controller.active == true))
			return;

		// Any non-zero pointer id marks a second finger. Only a type 0 event in TouchEventCallback
		// clears the flag again.
		is_multi_touch = (pointerId != 0) ? true : is_multi_touch;
	}

	/**
	 * Detects pinch to zoom.
	 */
	@Override
	public void TouchEventPinchCallback(int scale_f, int cx, int cy) {
		if ((fource_zoom_to_default == false)) {
			// Ignore pinch&zoom during conversation, hints or sparkle
			if ((is_multi_touch == true) && (hint_slide_active == false)
					&& (sparkle_active == false)
					&& (applet.conversation_controller.active == false)) {

				// A pinch must not also end as a tap, so the release-in-place flag is dropped.
				applet.touchscreen_gesture__release_in_place = false;
				Custom__SetPinchCenter(cx, cy);

				// scale_f multiplies the relative factor accumulated since the last single-touch
				// event. Sizes are derived from the old_* snapshot rather than the current values,
				// so rounding does not build up over a gesture.
				int tmp_pinch__scale_f_relative = (int) ((pinch__scale_f_relative * (long) scale_f) >> 14);

				int tmp_bg_w = ((int) (((tmp_pinch__scale_f_relative) * (long) (old_bg_w << 14)) >> 14)) >> 14;
				int tmp_bg_h = ((int) (((tmp_pinch__scale_f_relative) * (long) (old_bg_h << 14)) >> 14)) >> 14;

				// the scene must cover the canvas and stay below 3x the image
				// width
				if (((tmp_bg_w > applet.dph_screen_w__use_macro_instead)
						&& (tmp_bg_h > (applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
								: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
								: 1) << 1)))) &&

						(tmp_bg_w << 14) < ((int) (49152L * (long) ((bg_image[0]
								.getWidth()) << 14) >> 14))

				)) {
					// Reached only while the zoomed scene stays larger than the canvas in both
					// directions and narrower than 3 times the image (49152 is 3.0). Otherwise
					// this gesture step changes nothing.
					pinch__scale_f_relative = tmp_pinch__scale_f_relative;

					// scale the view offset around the pinch center
					x_ul = ((int) (((pinch__scale_f_relative) * (long) ((-old_x_ul - (pinch__center_x)) << 14)) >> 14)) >> 14;
					x_ul += pinch__center_x;
					y_ul = ((int) (((pinch__scale_f_relative) * (long) ((-old_y_ul - pinch__center_y) << 14)) >> 14)) >> 14;
					y_ul += pinch__center_y;

					// Together these give x_ul = s * (old_x_ul + c) - c, keeping the scene point
					// under the pinch centre fixed. For example, old_x_ul 100, c 200 and s 2.0
					// give 400.
					x_ul = -x_ul;
					y_ul = -y_ul;

					bg_w = (int) (((pinch__scale_f_relative) * (long) (old_bg_w << 14)) >> 14);
					bg_w = bg_w >> 14;
					bg_h = (int) (((pinch__scale_f_relative) * (long) (old_bg_h << 14)) >> 14);
					bg_h = bg_h >> 14;

					// Update scene area of interest corners
					aoi_x2 = bg_w - 1;
					// The absolute factor set next is bg_w over the image width in 1/16384 units.
					// For example, 1440 over 960 gives 24576, which is 1.5.
					aoi_y2 = bg_h - 1;

					// new absolute zoom relative to the original image
					pinch__scale_f_absolute = (int) (((((long) (bg_w << 14)) << 14)) / ((bg_image[0]
							.getWidth()) << 14));
				}
			}
		}
	}

	/**
	 * Sets the pinch center only if none is set yet.
	 */
	public void Custom__SetPinchCenter(int c_x, int c_y) {
		// The centre is reset to -1 by TouchEventCallback. After that only the first call sets it,
		// keeping the anchor fixed for a whole pinch or dimming shrink.
		if ((pinch__center_x == -1) && (pinch__center_y == -1)) {
			pinch__center_x = c_x;
			pinch__center_y = c_y;
		}
	}

	/**
	 * Output of the two ContructParamaters methods in 1/16384 pixel units. Screen corners 0..3 are
	 * top-left, top-right, bottom-left and bottom-right, and source holds x, y, width and height.
	 */
	public int img_scaled__screen_x[] = new int[4];
	public int img_scaled__screen_y[] = new int[4];
	public int img_scaled__source[] = new int[4];

	public void ContructParamatersForScaledImage(GS60_Android_Image img, int x,
											 int y) {

		int xpixels = img.getWidth();
		int ypixels = img.getHeight();

		int scaled_x = (x << 14);
		int scaled_y = (y << 14);

		// Screen position is x times the zoom minus the view offset. For example, zoom 8192 (0.5),
		// x 200 and x_ul 30 give 100 - 30 = 70 pixels, stored as 70 << 14.
		scaled_x = (int) ((pinch__scale_f_absolute * (long) scaled_x) >> 14)
				- (x_ul << 14);
		scaled_y = (int) ((pinch__scale_f_absolute * (long) scaled_y) >> 14)
				- (y_ul << 14);

		xpixels = (xpixels << 14);
		ypixels = (ypixels << 14);

		xpixels = (int) ((pinch__scale_f_absolute * (long) xpixels) >> 14);
		ypixels = (int) ((pinch__scale_f_absolute * (long) ypixels) >> 14);

		img_scaled__screen_x[0] = scaled_x;
		img_scaled__screen_x[1] = scaled_x + xpixels;
		img_scaled__screen_x[2] = scaled_x;
		img_scaled__screen_x[3] = scaled_x + xpixels;

		img_scaled__screen_y[0] = scaled_y;
		img_scaled__screen_y[1] = scaled_y;
		img_scaled__screen_y[2] = scaled_y + ypixels;
		img_scaled__screen_y[3] = scaled_y + ypixels;

		img_scaled__source[0] = 0;
		img_scaled__source[1] = 0;
		img_scaled__source[2] = img.getWidth() << 14;
		img_scaled__source[3] = img.getHeight() << 14;

	}

	public void ContructParamatersForScaledSubImage(int x, int y, int src_x,
													int src_y, int src_w, int src_h) {
		// Like ContructParamatersForScaledImage but for a source rectangle, so single sprite-sheet
		// frames can be drawn. The source size also serves as the unscaled on-screen size.
		int scaled_x = (x << 14);
		int scaled_y = (y << 14);

		scaled_x = (int) ((pinch__scale_f_absolute * (long) scaled_x) >> 14)
				- (x_ul << 14);
		scaled_y = (int) ((pinch__scale_f_absolute * (long) scaled_y) >> 14)
				- (y_ul << 14);

		src_w = (src_w << 14);
		src_h = (src_h << 14);

		int scaled_w = (int) ((pinch__scale_f_absolute * (long) src_w) >> 14);
		int scaled_h = (int) ((pinch__scale_f_absolute * (long) src_h) >> 14);

		img_scaled__screen_x[0] = scaled_x;
		img_scaled__screen_x[1] = scaled_x + scaled_w;
		img_scaled__screen_x[2] = scaled_x;
		img_scaled__screen_x[3] = scaled_x + scaled_w;

		img_scaled__screen_y[0] = scaled_y;
		img_scaled__screen_y[1] = scaled_y;
		img_scaled__screen_y[2] = scaled_y + scaled_h;
		img_scaled__screen_y[3] = scaled_y + scaled_h;

		img_scaled__source[0] = (src_x << 14);
		img_scaled__source[1] = (src_y << 14);
		img_scaled__source[2] = (src_w);
		img_scaled__source[3] = (src_h);
	}

	public int ConvertScaledToOriginal(int p) {
		// Divides by the zoom with 28 fractional bits before dropping 14. For example, zoom 8192
		// and p 100 give 200.
		return (((int) ((((long) (p << 14) << 14) / (pinch__scale_f_absolute))))) >> 14;
	}

	public int ConvertOriginalToScaled(int p) {
		// For example, zoom 8192 and p 200 give 100. Results truncate toward smaller values for
		// positive inputs.
		return ((pinch__scale_f_absolute * p) >> 14);
	}

	/**
	 * Moves the cursor according to held keys, accelerating with hold time.
	 */
	public void HeldKeyAcceleration() {
		// The first four tests read the odd one-step bits, each adding one whole pixel. The held
		// even bits add the accelerating velocity further down. Afterwards key_state &= ~43690
		// (0xAAAA) clears every odd bit, so a press yields its single step only once.
		int fp_aim_delta_x = 0;
		int fp_aim_delta_y = 0;
		int vel;

		if ((key_state & 32) != 0
				|| (key_state & 512) != 0
				|| (key_state & 2048) != 0) {
			fp_aim_delta_y -= (1 << 14);
		}
		if ((key_state & 128) != 0
				|| (key_state & 32768) != 0
				|| (key_state & 8192) != 0) {
			fp_aim_delta_y += (1 << 14);
		}

		if ((key_state & 2) != 0
				|| (key_state & 512) != 0
				|| (key_state & 32768) != 0) {
			fp_aim_delta_x -= (1 << 14);
		}

		if ((key_state & 8) != 0
				|| (key_state & 2048) != 0
				|| (key_state & 8192) != 0) {
			fp_aim_delta_x += (1 << 14);
		}

		// Velocity is 0 until a key has been held down for 100 msec, reaches
		// its maximum after 1200 msec, and interpolates linearly in between
		if (now - key_time < 100) {
			vel = 0;
		}

		else if (now - key_time > 1200) {
			// Full speed is the screen height per 1000 ms in 1/16384 units. For example, a 480
			// pixel screen gives 7864.
			vel = ((applet.dph_screen_h__use_macro_instead << 14) / 1000);
		} else {
			// Linear ramp over 1100 ms. For example, held 650 ms with a 7864 peak gives 550 * 7864
			// / 1100 = 3932.
			vel = (int) (((now - key_time - 100) * (long) ((applet.dph_screen_h__use_macro_instead << 14) / 1000)) / 1100);
		}

		// Scale by the frame time
		int mult = (delta_time * 3) / 2;

		// Multiplying by delta_time * 3 / 2 turns the per-ms rate into this frame's step at 1.5
		// times the rate. For example, 40 ms gives 60, so full speed moves 7864 * 60 / 16384,
		// about 28.8 pixels.
		vel *= mult;

		// If the cursor is moving diagonally, scale its velocity by about
		// .70711 so diagonal moves are as fast as straight ones
		if ((key_state & (1 << 10)) != 0
				|| (key_state & (1 << 8)) != 0
				|| (key_state & (1 << 12)) != 0
				|| (key_state & (1 << 14)) != 0) {
			// 11583 / 16384 is about 0.707.
			vel = (int) ((vel * 11583L) >> 14);
		}

		if ((key_state & (1 << 4)) != 0
				|| (key_state & (1 << 10)) != 0
				|| (key_state & (1 << 8)) != 0) {
			fp_aim_delta_y -= vel;
		}

		if ((key_state & (1 << 6)) != 0
				|| (key_state & (1 << 12)) != 0
				|| (key_state & (1 << 14)) != 0) {
			fp_aim_delta_y += vel;
		}

		if ((key_state & (1 << 0)) != 0
				|| (key_state & (1 << 8)) != 0
				|| (key_state & (1 << 14)) != 0) {
			fp_aim_delta_x -= vel;
		}

		if ((key_state & (1 << 2)) != 0
				|| (key_state & (1 << 10)) != 0
				|| (key_state & (1 << 12)) != 0) {
			fp_aim_delta_x += vel;
		}

		// clear the one-step flags
		key_state &= (~43690);

		// Call the common callback with the calculated deltas
		CursorMotionCallback(false, fp_aim_delta_x, fp_aim_delta_y);
	}

	public void BackgroundDimming_ConditionallyDraw_ObjFind() {
		// The dimming image is drawn only while the controller's alpha is non-zero and its image
		// is loaded. The renderer alpha is set just for this draw and restored to 255 afterwards.
		if ((applet.episode_controller.bg_dimming__cur_alpha != 0)
				&& (applet.episode_controller.bg_dimming__image != null)
				&& (applet.episode_controller.bg_dimming__image.isLoaded())) {

			// draw the dimming image centered on the background
			applet.gs60_renderer.cur_alpha = applet.episode_controller.bg_dimming__cur_alpha;

			int half_h = applet.episode_controller.bg_dimming__image
					.getHeight() / 2;
			int half_w = applet.episode_controller.bg_dimming__image.getWidth() / 2;

			// The corners are fixed-point, so halving their sum and shifting right 14 gives the
			// centre in pixels.
			int centerbg_x = ((bg_corner__x0 + bg_corner__x3) / 2) >> 14;
			int centerbg_y = ((bg_corner__y0 + bg_corner__y3) / 2) >> 14;

			int destinationPosX = centerbg_x - half_w;
			int destinationPosY = centerbg_y - half_h;

			applet.gs60_renderer.DrawImage(
					applet.episode_controller.bg_dimming__image,
					destinationPosX, destinationPosY, 0xffffff, 0x00);

			applet.gs60_renderer.cur_alpha = 255;

		}
	}

	/**
	 * paint calls this each frame while BackgroundDimming_CalculateAlpha returns false. It shrinks
	 * the zoom step by step until the scene fits the canvas, then eases the view to the centre and
	 * sets done_move_to_center.
	 */
	public void BackgroundDimming_ScaleSceneToDefault() {

		// Keeps touch scrolling and pinching blocked until the shrink has finished.
		fource_zoom_to_default = !done_scale_to_default;

		int canvas_w = Custom__GetCurrentCanvasW();
		int canvas_h = Custom__GetCurrentCanvasH();

		if (done_scale_to_default == false) {
			done_scale_to_default = false;

			// Anchors the shrink at the canvas centre unless a pinch centre is still set; - binds
			// tighter than >>, so this is half the canvas height.
			Custom__SetPinchCenter(
					(applet.dph_screen_w__use_macro_instead) >> 1,
					applet.dph_screen_h__use_macro_instead
							- ((applet.positional_data != null ? applet.positional_data[0][47]
									: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
									: 1)) << 1)) >> 1);

			// shrink a step per frame until the scene fits the canvas
			int scale_amount = -4916;
			// Each call lowers the relative factor by 4916 / 16384, about 0.3, against the old_*
			// snapshot rather than the current size.
			int tmp_pinch__scale_f_relative = pinch__scale_f_relative + scale_amount;

			int tmp_bg_w = ((int) (((tmp_pinch__scale_f_relative) * (long) (old_bg_w << 14)) >> 14)) >> 14;
			int tmp_bg_h = ((int) (((tmp_pinch__scale_f_relative) * (long) (old_bg_h << 14)) >> 14)) >> 14;

			// once the scene fits by width or height, snap to that scale
			if (tmp_bg_w <= applet.dph_screen_w__use_macro_instead) {
				// Snaps to the exact fitting factor. For example, a 480 wide screen and old_bg_w
				// 960 give 480 * 16384 / 960 = 8192.
				tmp_pinch__scale_f_relative = (int) (((long) applet.dph_screen_w__use_macro_instead << 14) / (old_bg_w));
				done_scale_to_default = true;

			} else if (tmp_bg_h <= (applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
					: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
					: 1) << 1)))) {
				tmp_pinch__scale_f_relative = (int) ((((long) (applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1))) << 14)) / (old_bg_h));
				done_scale_to_default = true;

			}

			{
				pinch__scale_f_relative = tmp_pinch__scale_f_relative;

				// scale the view offset around the pinch center
				x_ul = ((int) (((pinch__scale_f_relative) * (long) ((-old_x_ul - pinch__center_x) << 14)) >> 14)) >> 14;
				x_ul += pinch__center_x;
				y_ul = ((int) (((pinch__scale_f_relative) * (long) ((-old_y_ul - pinch__center_y) << 14)) >> 14)) >> 14;
				y_ul += pinch__center_y;

				x_ul = -x_ul;
				y_ul = -y_ul;

				bg_w = (int) (((pinch__scale_f_relative) * (long) (old_bg_w << 14)) >> 14);
				bg_w = bg_w >> 14;
				bg_h = (int) (((pinch__scale_f_relative) * (long) (old_bg_h << 14)) >> 14);
				bg_h = bg_h >> 14;

				// Update scene area of interest corners
				aoi_x2 = bg_w - 1;
				aoi_y2 = bg_h - 1;

				// new absolute zoom relative to the original image
				pinch__scale_f_absolute = (int) ((((long) ((done_scale_to_default && tmp_bg_w <= applet.dph_screen_w__use_macro_instead ? applet.dph_screen_w__use_macro_instead
						: bg_w)
						<< 14)
						<< 14)
						/ ((bg_image[0].getWidth()) << 14)));
			}
		}

		if (done_scale_to_default) {
			// move halfway toward the centered position each frame
			x_ul = (x_ul - ((bg_w - canvas_w) >> 1)) / 2 == 0 ? (bg_w - canvas_w) >> 1
					: x_ul - (x_ul - ((bg_w - canvas_w) >> 1)) / 2;

			// Both axes move half the remaining distance per frame and snap when the half rounds
			// to 0. For example, from 100 to a target of 20 the view goes 60, 40, 30, 25, 23, 22,
			// 21, 20.
			y_ul = (y_ul - ((bg_h - canvas_h) >> 1)) / 2 == 0 ? (bg_h - canvas_h) >> 1
					: y_ul - (y_ul - ((bg_h - canvas_h) >> 1)) / 2;

			// Only both axes sitting exactly on the centred position count as done, which paint
			// reports back to the dimming controller.
			done_move_to_center = (x_ul == ((bg_w - canvas_w) >> 1))
					&& (y_ul == ((bg_h - canvas_h) >> 1));

		}

	}

	@Override
	public void paint() {
		// Cleared each frame, so only a sparkle run that ends in this frame's Draw_Sparkle fires
		// the click at the end.
		delayed_object_click_callback = false;

		now = applet.episode_controller.now;
		delta_time = applet.episode_controller.delta_time;

		// Fill the timer text
		applet.episode_controller.GetTimer(sb_hud);

		if (applet.conversation_controller.active == true)
			key_state = 0;

		// In the debug mode the hint key just sets hint_slide_active, so this path moves straight
		// to the named item.
		if (applet.debug__move_to_current_item)
			MoveToCurrentItem_DEBUG();
		else
			Hint_ProcessSlide();

		// Keys are applied before Draw_Background, so its cursor clamping and scrolling see this
		// frame's movement.
		HeldKeyAcceleration();

		Draw_Background();
		Draw_Objects();

		// sparkle if active
		Draw_Sparkle();

		Draw_Cursor();

		// while dimming, zoom the scene back to its default size
		if (applet.episode_controller
				.BackgroundDimming_CalculateAlpha(done_scale_to_default
						& done_move_to_center) == false) {
			BackgroundDimming_ScaleSceneToDefault();

		}
		BackgroundDimming_ConditionallyDraw_ObjFind();

		// HUD and recharging hint
		if(parse_to_start_command) {
			Draw_HUD_Fullsize();
			Draw_HUD_RechargingHint();
		} else
			Draw_HUD_Conversation();

		Draw_HUD_Softbuttons();

		applet.episode_controller.Callback_ShowTipsAtTheFirstLaunch();

		// Runs after all drawing. item_number converts the sparkled list index into the object
		// number passed to the controller.
		if (delayed_object_click_callback) {
			delayed_object_click_callback = false;
			applet.episode_controller.Callback_ObjectClick(
					item_number[sparkle_item], game_id);
		}
	}

	@Override
	public void showNotify(int mode) {
		// Clears every held and pending direction when the canvas is shown again.
		key_state = 0;
	}

	@Override
	public void hideNotify(int mode) {
	}

	@Override
	public void keyPressed(int keyCode) {
		int old_key_state;

		// Each mapping assigns one direction's pair of bits and replaces any other, so only one
		// direction is active at a time. For example, 48 sets bits 4 and 5.
		old_key_state = key_state;

		// each direction sets a held bit and a one-step bit
		if (keyCode == 10 || keyCode == 50)
			key_state = 48;
		if (keyCode == 11 || keyCode == 56)
			key_state = 192;
		if (keyCode == 12 || keyCode == 52)
			key_state = 3;
		if (keyCode == 13 || keyCode == 54)
			key_state = 12;
		if (keyCode == 49)
			key_state = 768;
		if (keyCode == 51)
			key_state = 3072;
		if (keyCode == 55)
			key_state = 49152;
		if (keyCode == 57)
			key_state = 12288;

		// A new direction restarts the acceleration ramp and drops leftover sub-pixel motion.
		if (key_state != old_key_state) {
			key_time = now;
			cursor_x_fp__fractional = 0;
			cursor_y_fp__fractional = 0;
		}

		// If the sparkle is active, then ignore all key input
		if (sparkle_active == false && hint_slide_active == false
				&& clock_ticking_active == false) {

			// Key code 4 triggers the hint unless a recharge is running, in which case the method
			// returns before Custom__Keypressed.
			if (keyCode == 4) {
				// do nothing while the hint is recharging
				if (recharging_hint__active)
					return;

				// Activate hint slider
				if (applet.debug__move_to_current_item) {
					hint_slide_active = true;
				} else {
					Hint_Activate();
				}
			}

			// Key codes 1 and 53 click at the cursor, converted from zoomed to original pixels for
			// the hit test.
			if ((keyCode == 1)
					|| (keyCode == 53))

			{
				boolean object_found = false;
				int i = CollisionDetect_All(ConvertScaledToOriginal(cursor_x),
						ConvertScaledToOriginal(cursor_y));
				if (i >= 0) {
					// CollisionDetect_All already skips found objects, so this narrows hits to
					// type 1 items. A hit on a rectangle item is treated as a miss.
					if (item_type[i] == 1)

					{
						// Is the item still around?
						if (mask__obj_find_left[item_number[i]]) {
							applet.episode_controller.PlaySound(1);

							Sparkle_Object(i); // to be cleared by Draw_Sparkle
							object_found = true;
						}
					}
				}

				if (object_found == false) {
					if (applet.vibrate_enabled) {
					}
					// A miss plays sound 2 and reports object number -1 to the controller.
					applet.episode_controller.PlaySound(2);
					applet.episode_controller.Callback_ObjectClick(-1, game_id);
				}

			}
			// Custom__Keypressed sees every key code that passes the sparkle, hint and clock
			// checks, including clicks and hint presses.
			Custom__Keypressed(keyCode);
		}

	}

	@Override
	public void keyReleased(int keyCode) {
		// Masking with 43690 keeps only the odd bits. It drops the held bit but leaves a pending
		// single step, so a tap released before the next frame still moves one pixel.
		if ((keyCode == 10) || (keyCode == 11)
				|| (keyCode == 12) || (keyCode == 13)
				|| (keyCode == 49) || (keyCode == 50)
				|| (keyCode == 51) || (keyCode == 52)
				|| (keyCode == 54) || (keyCode == 55)
				|| (keyCode == 56) || (keyCode == 57))
			key_state &= 43690;
	}

	public void CleanUp() {
		// Shared by ParseOfiFile, ActivateMiniGame and Terminate. Images are released but the
		// objects kept, so the lazy loaders can load them again, and sparkle start times return to
		// the free value 0.
		if (sparkle_image != null) {
			sparkle_image.ReleaseImage();
		}

		if (cursor_image != null)
			cursor_image.ReleaseImage();

		if(hud_image_b != null)
			hud_image_b.ReleaseImage();

		if(hud_image_f != null)
			hud_image_f.ReleaseImage();

		if(recharging_hint__fill_img != null)
			recharging_hint__fill_img.ReleaseImage();
		recharging_hint__cur_fill_time = 0;

		if(hud_sb_image_focus != null)
			hud_sb_image_focus.ReleaseImage();

		for (int imageLoop = 0; imageLoop < 100; imageLoop++) {
			item_name[imageLoop] = null;
			if (item_image[imageLoop] != null) {
				item_image[imageLoop].ReleaseImage();
			}
			item_collision_rle[imageLoop] = null;
			item_collision_rle[imageLoop] = null;
		}

		for (int imageLoop = 0; imageLoop < 100; imageLoop++) {
			if (bg_image[imageLoop] != null) {
				bg_image[imageLoop].ReleaseImage();
			}
		}

		for (int i = 0; i < 200; i++) {
			sparkle_start_time[i] = 0;
		}

		vert_x = null;
		vert_y = null;

	}

	public boolean ParseOfiFile(int _ofi, int _game_id) {

		// Everything from the previous scene is released before the new file is read.
		CleanUp();

		ofi = _ofi;
		game_id = _game_id;
		first_time = 0;
		sparkle_active = false;
		hint_slide_active = false;
		recharging_hint__active = false;
		GS60_BitStreamReader bs;
		StringBuffer sb = new StringBuffer(128);

		if (GS60_AssetMgr
				.BinaryDataExists_DontCallMe_UseMacroInstead("/of_" + ofi
						+ ".ofi") == false)
		{
			// scene data missing: offer to download it
			applet.episode_controller.pc += 2;

			// pc on the episode controller advances by 2, and the scene number is stored for
			// download. The first attempt opens menu 214 and later ones menu 207 with a status
			// text. The false result tells the caller the scene was not loaded.
			applet.menu_mgr.network_updates__scene_to_download = ofi;

			if (applet.menu_mgr.network_updates__download_try_count == 0) {
				applet.menu_mgr.ActivateMenu(214);
			} else {
				applet.menu_mgr.connection_status_text_id = 101;
				applet.menu_mgr.ActivateMenu(207);
			}
			return false;
		} else
		{
			applet.menu_mgr.network_updates__download_try_count = 0;
		}
		// Read the data from the ofi file and parse it into the structures
		byte[] buf = GS60_AssetMgr
				.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead("/of_"
						+ ofi + ".ofi");
		bs = new GS60_BitStreamReader();
		bs.Init(buf);

		// Header
		int header__size_in_bytes = bs.Read(8);
		// Header in bits: size in bytes 8, background number 8, width 16, height 16, vertex count
		// 16, item count 8, then five 8-bit field widths used by the records that follow.
		bg_num = bs.Read(8);
		aoi_x1 = 0;
		aoi_y1 = 0;
		bg_w = bs.Read(16);
		// Set to the width here and decremented after the items, making it the last pixel.
		aoi_x2 = bg_w;
		bg_h = bs.Read(16);
		aoi_y2 = bg_h;

		int num_vert = bs.Read(16);

		num_items = bs.Read(8);

		// More header
		int nbits_coordinate = bs.Read(8);
		int nbits_wh = bs.Read(8);
		int nbits_image_number = bs.Read(8);
		int nbits_num_vertices = bs.Read(8);
		int nbits_character = bs.Read(8);

		// Skip the rest of the header
		bs.Skip(header__size_in_bytes * 8 - bs.GetOffset());

		// All polygons share these arrays, each coordinate a signed field of nbits_coordinate
		// bits.
		vert_x = new short[num_vert];
		vert_y = new short[num_vert];
		for (int i = 0; i < num_vert; i++) {
			vert_x[i] = (short) bs.ReadSigned(nbits_coordinate);
			vert_y[i] = (short) bs.ReadSigned(nbits_coordinate);
		}

		short cur_vert = 0;

		sb.setLength(0);
		for (int i = 0; i < num_items; i++) {
			// Each record starts with a 2-bit type t stored as 1 << t. Types 1 and 4 read a 7-bit
			// object number and types 1 and 2 an image number. Every type reads a signed x and y,
			// type 4 a width and height, and type 1 a zero-terminated name and a vertex count.
			int t = bs.Read(2);
			item_type[i] = (byte) (1 << t);

			// Numbers
			item_number[i] = (short) ((item_type[i] & 5) != 0 ? bs
					.Read(7) : -1);
			item_image_number[i] = (short) ((item_type[i] & 3) != 0 ? bs
					.Read(nbits_image_number) : -1);

			// if this is an image, then set the item number as the image number
			// % 100
			if ((item_type[i] & 2) != 0) {
				// For example, image 312 gives object number 12.
				item_number[i] = (short) (item_image_number[i] % 100);
			}

			item_x[i] = (short) bs.ReadSigned(nbits_coordinate);
			item_y[i] = (short) bs.ReadSigned(nbits_coordinate);
			// Type 1 items get zero width and height here, and Draw_Objects later sets them from
			// the image size.
			item_w[i] = (short) ((item_type[i] & 4) != 0 ? bs
					.Read(nbits_wh) : 0);
			item_h[i] = (short) ((item_type[i] & 4) != 0 ? bs
					.Read(nbits_wh) : 0);

			// Item name, terminated by a zero character
			if (item_type[i] == 1) {
				char c;
				sb.setLength(0);
				while ((c = (char) bs.Read(nbits_character)) != '\0') {
					sb.append(c);
				}
				item_name[i] = sb.toString();
			}

			// Assign vertices
			if (item_type[i] == 1) {
				// Polygons take consecutive runs of the shared vertex list in record order. For
				// example, counts 5 then 4 give starts 0 and 5.
				item_vert_start[i] = cur_vert;
				item_vert_count[i] = (byte) bs.Read(nbits_num_vertices);
				cur_vert += item_vert_count[i];

			} else {
				// A count of 1 with start -1 marks items that have no polygon.
				item_vert_start[i] = -1;
				item_vert_count[i] = 1;
			}
		}

		cursor_x = bg_w >> 1;
		cursor_y = bg_h >> 1;

		aoi_x2--;
		aoi_y2--;

		if ((bg_image[0] == null)) {
			bg_image[0] = new GS60_Android_Image();
		}
		bg_image[0].LoadImage("/bg_" + bg_num + "_0.png");
		// The tile size is simply the background image width.
		bg_tile_size = bg_image[0].getWidth();

		return true;
	}

	public void ActivateObjFind() {

		// The object list is parsed only once per scene. ParseObjectListCommand sets the flag that
		// skips this call later.
		if (!object_list_command_already_parsed)
			ParseObjectListCommand();

		// Starting from -1 makes FindNextNamedItem land on the first remaining type 1 item, or
		// leave -1 if there is none.
		item_named_in_hud = -1;
		FindNextNamedItem();
		last_item_name_in_hud = item_named_in_hud;
		hud_text_scroll_h = 0;
		hud_sliding = false;
		hud_slide_up = false;
		// Half of the HUD height left after one line of text. Draw_HUD_Sliding grows its box
		// upward from this value.
		HUD_SLIDING_MIN_HEIGHT = ((applet.positional_data != null ? applet.positional_data[0][40]
				: 1) - applet.GetFontHeight(applet.graphical_font__object)) >> 1;
		hud_slide_h = HUD_SLIDING_MIN_HEIGHT;

		expand_hud__x = (applet.dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][41]
				: 1)) >> 1;

		expand_hud__y = applet.dph_screen_h__use_macro_instead
				- (applet.positional_data != null ? applet.positional_data[0][2]
						: 1)
				- (applet.positional_data != null ? applet.positional_data[0][40]
						: 1);
		expand_hud__h = ((applet.positional_data != null ? applet.positional_data[0][40]
				: 1));

		// Multi-object finding initialisation
		counter__wrong_clicks = 0;
		clock_ticking_active = false;
		clock_ticking_time = 0;

		// scale factor that fits the scene to the canvas
		int min_scale_factor;
		// When the screen width exceeds the canvas height, the factor fits the scene width,
		// otherwise its height. For example, screen 480 and bg_w 960 give (480 << 28) / (960 <<
		// 14) = 8192, which is 0.5.
		if (applet.dph_screen_w__use_macro_instead > applet.dph_screen_h__use_macro_instead
				- ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1))) {
			min_scale_factor = (int) (((long) (applet.dph_screen_w__use_macro_instead << 14) << 14)
					/ (bg_w << 14));
		} else {
			min_scale_factor = (int) (((long) ((applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
					: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
					: 1) << 1))) << 14) << 14) / (bg_h << 14));
		}

		// Multiplying by 1.0 leaves the fitting factor as the starting absolute zoom.
		pinch__scale_f_absolute = (int) ((min_scale_factor * (long) (1 << 14)) >> 14);

		// bg_w and bg_h now hold zoomed sizes. For example, 960 at 0.5 becomes 480, and the aoi
		// bounds follow.
		bg_w = ((int) ((pinch__scale_f_absolute * (long) (bg_w << 14)) >> 14)) >> 14;
		bg_h = ((int) ((pinch__scale_f_absolute * (long) (bg_h << 14)) >> 14)) >> 14;

		aoi_x2 = bg_w;
		aoi_y2 = bg_h;

		cursor_x = bg_w >> 1;
		cursor_y = bg_h >> 1;

		aoi_x2--;
		aoi_y2--;

		// The view is centred on the cursor, which starts at the middle of the zoomed scene.
		x_ul = cursor_x - (applet.dph_screen_w__use_macro_instead >> 1);
		y_ul = cursor_y
				- ((applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1))) >> 1);

		// The baseline that the first pinch or dimming shrink scales from, with the pinch centre
		// preset to the canvas centre.
		old_x_ul = x_ul;
		old_y_ul = y_ul;
		old_bg_w = bg_w;
		old_bg_h = bg_h;

		pinch__center_x = applet.dph_screen_w__use_macro_instead >> 1;
		pinch__center_y = ((applet.dph_screen_h__use_macro_instead
				- ((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
						: 1) << 1)) >> 1));
		pinch__scale_f_relative = (1 << 14);

		is_multi_touch = false;
		fource_zoom_to_default = false;

		recharging_hint__cur_fade_time = 0;
		recharging_hint__delta_fade_time = 100;
	}

	@Override
	public boolean ClockRunning() {
		// The episode clock pauses during sparkles, hint slides and penalty ticking.
		return !(sparkle_active || hint_slide_active || clock_ticking_active);
	}

	@Override
	public int GetTimePenalty() {
		int time_penalty = 0;

		// Five or more consecutive misses give a 30000 ms penalty. Usage tracking is incremented
		// on every call made while the counter stays at 5 or more.
		if (counter__wrong_clicks >= 5) {
			applet.UsageTracking_Increment(0, 4600,
					applet.episode_controller.cur_ofi_num);

			time_penalty = 30000;
		}

		return time_penalty;
	}

	@Override
	public void ResetTimePenalty() {

		clock_ticking_active = false;
		counter__wrong_clicks = 0;
		clock_ticking_time = 0;

		// The penalty is added to the episode total, and the miss counter starts over.
		applet.episode__total_time_penalty += 30000;

	}

	@Override
	public boolean IsTimePenaltyDone() {

		// Always reports done, so no penalty phase is waited on here.
		return true;
	}

	@Override
	public void ActivateMiniGame(int game_number) {
		// Clears the current scene, so ParseOfiFile must run again before objects can be drawn.
		CleanUp();
		game_id = game_number;
	}

	@Override
	public void Terminate() {
		CleanUp();
	}

	/**
	 * Parses the object list command: an optional count of random objects,
	 * then object numbers to include (positive) or exclude (negative).
	 */
	public void ParseObjectListCommand() {

		// Counts type 1 list entries, not distinct object numbers.
		int includable_obj_num = 0;

		int biggest_object_num = -999999;

		// Local mask of object numbers that belong to type 1 items, the only ones that can join
		// the find list.
		boolean[] mask__obj_allow = new boolean[100];

		// zero the state
		for (int lc = 0; lc < 100; lc++) {
			mask__obj_draw[lc] = false;
			mask__obj_find_left[lc] = false;
			mask__obj_exclude[lc] = false;
			mask__obj_allow[lc] = false;
			mask__obj_find_original[lc] = false;
		}

		// collect the polygon items that can be found
		for (int loop_var = 0; loop_var < num_items; loop_var++) {
			// Only type 1 items are allowed, and the largest number bounds the random draw.
			if (item_type[loop_var] == 1) {
				mask__obj_allow[item_number[loop_var]] = true;
				++includable_obj_num;

				if (item_number[loop_var] > biggest_object_num)
					biggest_object_num = item_number[loop_var];
			}

		}

		int num_random_objects = 0;

		// The first number on the command line, if any, is how many random objects to add.
		if (!applet.episode_controller.ParseIsEoln()) {
			num_random_objects = applet.episode_controller.ParseInt();
		}

		// Parse include/exclude parameters (exclusions are negative numbers)
		while (!applet.episode_controller.ParseIsEoln()) {
			int obj_num = applet.episode_controller.ParseInt();

			// The lookup uses the absolute value. A 0 that names a known object is accepted but
			// changes no mask, and any unknown number adds one random object instead.
			if (mask__obj_allow[obj_num < 0 ? 0 - obj_num : obj_num]) {
				if ((obj_num < 0)) {
					mask__obj_exclude[0 - obj_num] = true;
				}
				else if (obj_num > 0) {
					mask__obj_find_left[obj_num] = true;
				}
			} else {
				// unknown objects are replaced by random ones
				num_random_objects++;
			}
		}

		// Asking for at least as many objects as there are type 1 entries puts every allowed
		// object on the find list.
		if(num_random_objects >= includable_obj_num)
		{
			// Take all objects if at least as many are required
			for (int loop_var = 0; loop_var < num_items; loop_var++) {
				if (mask__obj_allow[item_number[loop_var]]) {
					mask__obj_find_left[item_number[loop_var]] = true;
				}
			}
		}
		else
		{
			int rand_obj_count = 0;
			// The pick is seeded from uptime, so it differs between runs. The loop draws
			// 0..biggest_object_num until enough new, non-excluded objects are found; the count is
			// first cut to the number of such objects.
			int obj_rand_seed = (int) (SystemClock.uptimeMillis()) & 0x7FFFFFFF;
			int candidates = 0;
			for (int lc = 0; lc < 100; lc++) {
				if (mask__obj_allow[lc] && !mask__obj_find_left[lc] && !mask__obj_exclude[lc]) candidates++;
			}
			// Without this cap the drawing loop below could never collect enough new objects and
			// would not end.
			if (num_random_objects > candidates) num_random_objects = candidates;
			if (num_random_objects < includable_obj_num) {
				// Pick random objects that are neither included nor excluded
				while (rand_obj_count < num_random_objects) {
					obj_rand_seed = ((obj_rand_seed * 1664525) + 1013904223) & 0x7FFFFFFF;
					int rand_obj_num = obj_rand_seed;
					rand_obj_num = rand_obj_num >> 8;
					// For example, a largest number of 20 draws 0..20. Numbers that are not
					// allowed, already chosen or excluded are simply drawn again.
					rand_obj_num %= (biggest_object_num + 1);

					if (mask__obj_allow[rand_obj_num]
							&& (mask__obj_find_left[rand_obj_num] == false)
							&& !(mask__obj_exclude[rand_obj_num])) {
						{
							mask__obj_find_left[rand_obj_num] = true;
							++rand_obj_count;
						}
					}
				}
			}
		}

		// Now fill the draw and original-find masks
		for (int loop_var = 0; loop_var < num_items; loop_var++) {
			// Everything not excluded is drawn, so objects off the find list still appear but
			// cannot be hit, since CollisionDetect_All requires mask__obj_find_left.
			if (mask__obj_exclude[item_number[loop_var]] == false) {
				mask__obj_draw[item_number[loop_var]] = true;
			}
			// Records the starting find list, which Draw_HUD_Fullsize uses for its fixed layout.
			if (mask__obj_find_left[item_number[loop_var]] == true) {
				mask__obj_find_original[item_number[loop_var]] = true;
			}
		}
		// Stops ActivateObjFind from parsing the command a second time.
		object_list_command_already_parsed = true;

	}

	// takes obj_num
	public void GeneralObjectClick_Execute(int obj_num) {
		// a click on no object counts as a wrong click
		if (obj_num < 0) {
			counter__wrong_clicks++;
		} else {
			// A hit breaks the run of misses that leads to the time penalty.
			counter__wrong_clicks = 0;

			mask__obj_draw[obj_num] = false;
			mask__obj_find_left[obj_num] = false;

			// Both values are list indexes. sparkle_item comes from Sparkle_Object, so the HUD
			// moves on only when the found item was the one named.
			if (sparkle_item == item_named_in_hud) {
				FindNextNamedItem(); // Go to the next item name to find
			}

			// Counts list entries whose object is still to be found, so an object number shared by
			// several entries counts once per entry.
			int num_left = 0;
			for (int loop_var = 0; loop_var < num_items; loop_var++) {
				if (mask__obj_find_left[item_number[loop_var]] == true) {
					++num_left;
				}
			}

			// The scene ends once the count reaches the controller's termination condition. For
			// example, 0 requires every object.
			if (num_left <= applet.episode_controller.termination_condition) {
				applet.episode_controller.Callback_ObjectFindingComplete();

				return;
			} else {
				// Progress is saved after each hit that does not end the scene.
				applet.SaveGame(true, 2);
			}
		}
	}

	public void ForceComplete_DEBUG()
	{
		// Clears the find and draw masks of all remaining objects without callbacks, sounds or
		// saving.
		for (int loop_var = 0; loop_var < num_items; loop_var++) {
			if (mask__obj_find_left[item_number[loop_var]] == true) {
				mask__obj_find_left[item_number[loop_var]] = false;
				mask__obj_draw[item_number[loop_var]] = false;
			}

		}
	}

	/**
	 * Key 42 cycles the named item, key 48 toggles the sliding hud.
	 */
	public void Custom__Keypressed(int keycode) {
		if (keycode == 42)
			FindNextNamedItem();

		// Show/hide the hud
		if (keycode == 48)
		{
			hud_sliding = true;
			// Key 48 starts the slide and flips its direction on each press.
			hud_slide_up = hud_slide_up?false:true;
		}
	}

	public void Custom__AfterSlide() {
	}

	@Override
	public int Conv__GetHudH(int _d) {

		// The full HUD height when parse_to_start_command is set, otherwise the shorter
		// conversation bar. Both add two margins of positional_data[0][2].
		if (parse_to_start_command)
			return (applet.positional_data != null ? applet.positional_data[0][40]
					: 1)
					+ ((applet.positional_data != null ? applet.positional_data[0][2]
					: 1) << 1);

		else
			return (applet.positional_data != null ? applet.positional_data[0][47]
					: 1)
					+ ((applet.positional_data != null ? applet.positional_data[0][2]
					: 1) << 1);
	}

	public int Custom__GetCurrentCanvasW() {
		return applet.dph_screen_w__use_macro_instead;
	}

	/**
	 * The canvas height always subtracts the conversation bar size, the same amount
	 * Draw_Background and the touch handlers use.
	 */
	public int Custom__GetCurrentCanvasH() {
		// screen height minus the hud
		return applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][47]
				: 1) + ((applet.positional_data != null ? applet.positional_data[0][2]
				: 1) << 1));
	}

	public void Custom__SparkleObject(int total_num_sparkle) {
		// hook for subclasses
	}

	public void Draw_HUD_Conversation()
	{
		// Draws only the back box across the full width, at the conversation bar height.
		if (hud_image_b == null || hud_image_b.isLoaded() == false) {
			if (hud_image_b == null) {
				hud_image_b = new GS60_Android_Image();
			}
			hud_image_b.LoadImage("/g_hud_b.png");
		}

		applet.DrawExpandingBox(
				hud_image_b,
				0,
				applet.dph_screen_h__use_macro_instead
						- ((applet.positional_data != null ? applet.positional_data[0][47]
								: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
								: 1)) << 1)),
				applet.dph_screen_w__use_macro_instead,
				((applet.positional_data != null ? applet.positional_data[0][47]
						: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
						: 1)) << 1)), hud_image_b.getWidth(),
				hud_image_b.getHeight(), hud_image_b.getWidth() / 3,
				hud_image_b.getHeight() / 3);
	}

	/**
	 * Single-name HUD. When the named item changes, it scrolls the old name out and the new one in
	 * by 4 pixels per frame, then draws the new name plainly.
	 */
	public void Draw_HUD() {
		// Draw back bubble
		if (hud_image_b == null || hud_image_b.isLoaded() == false) {
			if (hud_image_b == null) {
				hud_image_b = new GS60_Android_Image();
			}
			hud_image_b.LoadImage("/g_hud_b.png");
		}

		applet.DrawExpandingBox(
				hud_image_b,
				0,
				applet.dph_screen_h__use_macro_instead
						- ((applet.positional_data != null ? applet.positional_data[0][40]
								: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
								: 1)) << 1)),
				applet.dph_screen_w__use_macro_instead,
				((applet.positional_data != null ? applet.positional_data[0][40]
						: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
						: 1)) << 1)), hud_image_b.getWidth(),
				hud_image_b.getHeight(), hud_image_b.getWidth() / 3,
				hud_image_b.getHeight() / 3);

		// Draw front bubble
		if (hud_image_f == null || hud_image_f.isLoaded() == false) {
			if (hud_image_f == null) {
				hud_image_f = new GS60_Android_Image();
			}
			hud_image_f.LoadImage("/g_hud_f.png");
		}
		applet.DrawExpandingBox((hud_image_f),
				(applet.dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][41]
						: 1)) >> 1,
				applet.dph_screen_h__use_macro_instead
						- (applet.positional_data != null ? applet.positional_data[0][2]
								: 1)
						- (applet.positional_data != null ? applet.positional_data[0][40]
								: 1),
				(applet.positional_data != null ? applet.positional_data[0][41]
						: 1),
				(applet.positional_data != null ? applet.positional_data[0][40]
						: 1), hud_image_f.getWidth(), hud_image_f.getHeight(),
				hud_image_f.getWidth() / 3, hud_image_f.getHeight() / 3);

		// Set the font and print the currently highlighted name
		applet.graphical_font__object.SetFontAndColor(0xa17d52, 0x350808, 0);

		int hud_text__area_h = applet.GetFontHeight(applet.graphical_font__object);
		int hud_text__x = (applet.dph_screen_w__use_macro_instead) >> 1;
		// Centres one line of text vertically in the HUD, one pixel higher.
		int hud_text__y = applet.dph_screen_h__use_macro_instead
				- (((applet.positional_data != null ? applet.positional_data[0][40]
						: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
						: 1)) << 1)) >> 1)
				- (hud_text__area_h >> 1) - 1;

		if ((item_named_in_hud >= 0) && (hud_sliding == false)) {

			// A changed index starts the scroll. Once it has covered the text height, the new name
			// becomes the resting one.
			if (last_item_name_in_hud != item_named_in_hud) {

				// scroll the old name out and the new name in
				if (hud_text_scroll_h < hud_text__area_h) {
					applet.DrawWrappedText(true,
							item_name[last_item_name_in_hud], hud_text__x,
							hud_text__y,
							(applet.positional_data != null ? applet.positional_data[0][41]
									: 1),
							hud_text__area_h, hud_text_scroll_h, 0x0, 0x0, 0, 1,
							0);
					applet.DrawWrappedText(true,
							item_name[item_named_in_hud],
							hud_text__x,
							hud_text__y,
							(applet.positional_data != null ? applet.positional_data[0][41]
									: 1),
							hud_text__area_h,
							-(hud_text__area_h - hud_text_scroll_h), 0x0, 0x0,
							0, 1, 0);

					// Increment scroller
					hud_text_scroll_h += 4;
				} else {
					last_item_name_in_hud = item_named_in_hud;
					hud_text_scroll_h = 0;

					applet.DrawString(
							item_name[item_named_in_hud],
							hud_text__x,
							hud_text__y,
							1);
				}
			} else {
				applet.DrawString(
						item_name[item_named_in_hud],
						hud_text__x,
						hud_text__y,
						1);
			}
		}
	}

	// Scrollable HUD

	private void Draw_HUD_Sliding() {

		// Expanding list of remaining names toggled by Custom__Keypressed. It grows upward from
		// HUD_SLIDING_MIN_HEIGHT while hud_slide_up is set and shrinks back otherwise.
		applet.graphical_font__object.SetFontAndColor(0xa17d52, 0x350808, 0);

		// Stop sliding if no item is left
		if (item_named_in_hud == -1) {
			hud_sliding = false;
		}

		if (hud_sliding) {

			// Counting starts at the named item and wraps once around the list, stopping when it
			// is back at the start.
			int current_item_draw = item_named_in_hud;

			// Count the number of objects to draw
			int num_count = 0;
			do {
				if ((item_type[current_item_draw] == 1)
						&& (mask__obj_find_left[item_number[current_item_draw]])) {
					++num_count;
				}

				current_item_draw = (current_item_draw + 1) % num_items;
			} while (current_item_draw != item_named_in_hud);

			// Calculate maximum height
			int HUD_SLIDING_MAX_HEIGHT = HUD_SLIDING_MIN_HEIGHT
					+ ((applet.GetFontHeight(applet.graphical_font__object)) + (applet.positional_data != null ? applet.positional_data[0][39]
							: 1))
					* (num_count - 1);

			// Calculate the text at the bottom
			int bottom_text_y = applet.dph_screen_h__use_macro_instead
					- (((applet.positional_data != null ? applet.positional_data[0][40]
							: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
							: 1)) << 1))
							>> 1);
			bottom_text_y -= applet.GetFontHeight(applet.graphical_font__object) >> 1;
			bottom_text_y -= 1;

			// Sliding speed
			int delta_vel = ((applet.dph_screen_h__use_macro_instead << 14) / 1000);

			// Set expand HUD variables
			expand_hud__x = (applet.dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][41]
					: 1)) >> 1;
			// The box top rises by the current slide height. extra_h is how far it extends above
			// the normal HUD box.
			expand_hud__y = bottom_text_y - hud_slide_h;
			int extra_h = applet.dph_screen_h__use_macro_instead
					- (applet.positional_data != null ? applet.positional_data[0][2]
							: 1)
					- (applet.positional_data != null ? applet.positional_data[0][40]
							: 1) - expand_hud__y;

			// never smaller than the normal hud
			if (extra_h < 0) {
				extra_h = 0;
				expand_hud__y = applet.dph_screen_h__use_macro_instead
						- (applet.positional_data != null ? applet.positional_data[0][2]
								: 1)
						- (applet.positional_data != null ? applet.positional_data[0][40]
								: 1);
			}

			expand_hud__h = (applet.positional_data != null ? applet.positional_data[0][40]
					: 1) + extra_h;

			// Now draw the HUD
			if (hud_image_f == null || hud_image_f.isLoaded() == false) {
				if (hud_image_f == null) {
					hud_image_f = new GS60_Android_Image();
				}
				hud_image_f.LoadImage("/g_hud_f.png");
			}
			applet.DrawExpandingBox((hud_image_f), expand_hud__x, expand_hud__y,
					(applet.positional_data != null ? applet.positional_data[0][41]
							: 1), expand_hud__h, hud_image_f.getWidth(),
					hud_image_f.getHeight(), hud_image_f.getWidth() / 3,
					hud_image_f.getHeight() / 3);

			// Now draw the individual hud items, bottom up
			current_item_draw = item_named_in_hud;
			num_count = 0;

			do {
				if ((item_type[current_item_draw] == 1)
						&& (mask__obj_find_left[item_number[current_item_draw]])) {

					// Only draw items that fit within the current hud height
					if (((applet.GetFontHeight(applet.graphical_font__object)) + (applet.positional_data != null ? applet.positional_data[0][39]
							: 1))
							* num_count <= (hud_slide_h - HUD_SLIDING_MIN_HEIGHT)) {
						applet.DrawString(
								item_name[current_item_draw],
								(applet.dph_screen_w__use_macro_instead) >> 1,
								bottom_text_y
										- ((applet.GetFontHeight(applet.graphical_font__object)) + (applet.positional_data != null ? applet.positional_data[0][39]
												: 1))
										* num_count,
								1);

					}
					// num_count advances for every remaining name, drawn or not, so name k sits k
					// lines above the bottom one and appears only once the box is tall enough.
					++num_count;
				}

				current_item_draw = (current_item_draw + 1) % num_items;
			} while (current_item_draw != item_named_in_hud);

			// Show scrolling
			if (hud_slide_up) {

				// Speed is one screen height per second. For example, a 480 pixel screen at 20 ms
				// moves 20 * 7864 >> 14 = 9 pixels.
				hud_slide_h += (this.delta_time * delta_vel) >> 14;
			} else if (hud_slide_up == false) {
				hud_slide_h -= (this.delta_time * delta_vel) >> 14;
			}

			// The slide stops growing at the height of all names. Shrinking to the minimum ends
			// the slide.
			if ((hud_slide_h >= HUD_SLIDING_MAX_HEIGHT) && (hud_slide_up)) {
				hud_slide_h = HUD_SLIDING_MAX_HEIGHT;
			} else if ((hud_slide_h <= HUD_SLIDING_MIN_HEIGHT)
					&& (hud_slide_up == false)) {
				hud_sliding = false;
				hud_slide_h = HUD_SLIDING_MIN_HEIGHT;
			}

			last_item_name_in_hud = item_named_in_hud;
		}
	}

	/**
	 * Full HUD showing the starting find list in up to four columns of three rows. Found names
	 * leave gaps, because slots are counted over mask__obj_find_original.
	 */
	private void Draw_HUD_Fullsize() {
		// Draw back bubble
		if (hud_image_b == null || hud_image_b.isLoaded() == false) {
			if (hud_image_b == null) {
				hud_image_b = new GS60_Android_Image();
			}
			hud_image_b.LoadImage("/g_hud_b.png");
		}

		applet.DrawExpandingBox(
				hud_image_b,
				0,
				applet.dph_screen_h__use_macro_instead
						- ((applet.positional_data != null ? applet.positional_data[0][40]
								: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
								: 1)) << 1)),
				applet.dph_screen_w__use_macro_instead,
				((applet.positional_data != null ? applet.positional_data[0][40]
						: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
						: 1)) << 1)), hud_image_b.getWidth(),
				hud_image_b.getHeight(), hud_image_b.getWidth() / 3,
				hud_image_b.getHeight() / 3);

		// Draw middle bubble
		if (hud_image_f == null || hud_image_f.isLoaded() == false) {
			if (hud_image_f == null) {
				hud_image_f = new GS60_Android_Image();
			}
			hud_image_f.LoadImage("/g_hud_f.png");
		}
		applet.DrawExpandingBox((hud_image_f),
				(applet.dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][41]
						: 1)) >> 1,
				applet.dph_screen_h__use_macro_instead
						- (applet.positional_data != null ? applet.positional_data[0][2]
								: 1)
						- (applet.positional_data != null ? applet.positional_data[0][40]
								: 1),
				(applet.positional_data != null ? applet.positional_data[0][41]
						: 1),
				(applet.positional_data != null ? applet.positional_data[0][40]
						: 1), hud_image_f.getWidth(), hud_image_f.getHeight(),
				hud_image_f.getWidth() / 3, hud_image_f.getHeight() / 3);

		applet.graphical_font__object.SetFontAndColor(0xa17d52, 0x350808, 0);

		// A third of the front box image width serves as the gap before the first column.
		int object_gap = hud_image_f.getWidth() / 3;
		int object_x = ((applet.dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][41]
				: 1)) >> 1)
				+ object_gap;
		int object_y = applet.dph_screen_h__use_macro_instead
				- (((applet.positional_data != null ? applet.positional_data[0][40]
						: 1) + (((applet.positional_data != null ? applet.positional_data[0][2]
						: 1)) << 1)) >> 1);
		// Starts one and a half lines above the HUD centre, so three rows are centred.
		object_y -= (applet.GetFontHeight(applet.graphical_font__object) * 3) >> 1;

		if (first_time < 1) {
			// Measure the widest name of each column of three
			maxWidthOfStrings[0] = 0;
			maxWidthOfStrings[1] = 0;
			maxWidthOfStrings[2] = 0;
			maxWidthOfStrings[3] = 0;
			int num_count = 0;
			for (int current_item_draw = 0; current_item_draw < num_items; ++current_item_draw) {
				if (mask__obj_find_original[item_number[current_item_draw]]) {
					// Entry k of the original list goes to column k / 3, so each column's width is
					// the widest of its three names.
					if (maxWidthOfStrings[num_count / 3] < applet
							.GetStringWidth(item_name[current_item_draw])) {
						maxWidthOfStrings[num_count / 3] = applet
								.GetStringWidth(item_name[current_item_draw]);
					}
					++num_count;
				}
			}

			// Horizontal scale that fits the columns into the hud
			int sumOfWidths = 0;
			for (int column = 0; column < 4; ++column) {
				sumOfWidths += maxWidthOfStrings[column];
			}
			// Space left after the names and two side margins, never less than three times
			// positional_data[0][114].
			int extraSpace = (applet.positional_data != null ? applet.positional_data[0][41]
					: 1)
					- sumOfWidths
					- (applet.positional_data != null ? applet.positional_data[0][113]
							: 1) * 2;
			if (extraSpace < (applet.positional_data != null ? applet.positional_data[0][114]
					: 1) * 3) {
				extraSpace = (applet.positional_data != null ? applet.positional_data[0][114]
						: 1) * 3;
			}

			// Names are squeezed so the columns plus spacing fit the box. For example, box 400,
			// margins 10 and widths 100, 90, 80 leave 110 spare and give scaleX = 270 * 16384 /
			// 270 = 16384, which is unscaled.
			scaleX = ((((applet.positional_data != null ? applet.positional_data[0][41]
					: 1)
					- (applet.positional_data != null ? applet.positional_data[0][113]
							: 1) * 2 - extraSpace) << 14) / (maxWidthOfStrings[0]
					+ maxWidthOfStrings[1] + maxWidthOfStrings[2] + maxWidthOfStrings[3]));
			// Each column starts after the scaled width of the previous one plus a third of the
			// spare space. In the example above that is 0, 136, 262 and 378.
			objNameStringXPos[0] = 0;
			objNameStringXPos[1] = objNameStringXPos[0]
					+ ((scaleX * maxWidthOfStrings[0]) >> 14) + extraSpace / 3;
			objNameStringXPos[2] = objNameStringXPos[1]
					+ ((scaleX * maxWidthOfStrings[1]) >> 14) + extraSpace / 3;
			objNameStringXPos[3] = objNameStringXPos[2]
					+ ((scaleX * maxWidthOfStrings[2]) >> 14) + extraSpace / 3;
			// The layout is computed only once per scene.
			first_time++;
		}

		// Draw the names of the items still to find
		int num_count = 0;
		for (int current_item_draw = 0; current_item_draw < num_items; ++current_item_draw) {
			if (mask__obj_find_original[item_number[current_item_draw]]) {
				if (mask__obj_find_left[item_number[current_item_draw]])
				{
					// The row is k % 3 and the column k / 3 for the k-th entry of the original
					// list.
					int y_off = num_count % 3;

					int text_x = objNameStringXPos[num_count / 3];

					text_x += object_x - object_gap
							+ (applet.positional_data != null ? applet.positional_data[0][113]
									: 1);

					int text_y = object_y
							+ applet.GetFontHeight(applet.graphical_font__object)
							* y_off;

					// The scale is applied through a pushed modelview matrix anchored at the text
					// position and popped right after the name is drawn.
					if (scaleX != (1 << 14)) {
						// Scale font
						applet.gs60_renderer.modelviewMatrix_Push_SetScaleTranslationRotation(
								scaleX, (1 << 14), text_x << 14,
								text_y << 14, 0);
					}
					applet.DrawString(item_name[current_item_draw],
							text_x, text_y, 0);

					if (scaleX != (1 << 14)) {
						applet.gs60_renderer.modelviewMatrix_Pop();
					}
				}
				++num_count;
			}
		}
	}

	public void Draw_HUD_Softbuttons() {
		// Reload the softbutton image if it was unloaded
		if(applet.menu_mgr.menuGraphicalSoftbuttons == null || applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded() == false) {
			if (applet.menu_mgr.menuGraphicalSoftbuttons == null) {
				applet.menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			}
			applet.menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
		}

		// The softbutton sheet holds five equal-width icons. The touch hotspot extends 10 pixels
		// beyond the icon on each side.
		int softbutton_x = (applet.positional_data != null ? applet.positional_data[0][34]
				: 1);
		int y = applet.dph_screen_h__use_macro_instead
				- (applet.positional_data != null ? applet.positional_data[0][2]
						: 1)
				- applet.menu_mgr.menuGraphicalSoftbuttons.getHeight();
		int icon_w = applet.menu_mgr.menuGraphicalSoftbuttons.getWidth() / 5;

		applet.gs60_renderer.DrawSubImage(
				applet.menu_mgr.menuGraphicalSoftbuttons,
				softbutton_x,
				y,
				icon_w,
				applet.menu_mgr.menuGraphicalSoftbuttons.getHeight(),
				softbutton_x - (icon_w * 1),
				y, 0xFFFFFF, 0x00);
		applet.NoClip();
		applet.Touchscreen_HotspotRegistry_AddHotspot(softbutton_x - 10,
				y - 10, icon_w + 20,
				applet.menu_mgr.menuGraphicalSoftbuttons.getHeight() + 20, 2,
				24);
	}

	public void Draw_HUD_Hint() {
		// Reload the softbutton image if it was unloaded
		if(applet.menu_mgr.menuGraphicalSoftbuttons == null || applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded() == false) {
			if (applet.menu_mgr.menuGraphicalSoftbuttons == null) {
				applet.menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			}
			applet.menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
		}

		int icon_w = applet.menu_mgr.menuGraphicalSoftbuttons.getWidth() / 5;
		// Placed at the right edge, mirroring the softbutton's margin on the left. The remaining
		// count is drawn beside it unless hints are unlimited.
		int x = applet.dph_screen_w__use_macro_instead - icon_w
				- (applet.positional_data != null ? applet.positional_data[0][34]
				: 1);
		int y = applet.dph_screen_h__use_macro_instead
				- (applet.positional_data != null ? applet.positional_data[0][2]
						: 1)
				- applet.menu_mgr.menuGraphicalSoftbuttons.getHeight();

		applet.gs60_renderer.DrawSubImage(
				applet.menu_mgr.menuGraphicalSoftbuttons,
				x,
				y,
				icon_w,
				applet.menu_mgr.menuGraphicalSoftbuttons.getHeight(),
				x - (icon_w * 4),
				y, 0xFFFFFF, 0x00);
		applet.NoClip();
		applet.Touchscreen_HotspotRegistry_AddHotspot(x - 10, y - 10, icon_w
				+ 20, applet.menu_mgr.menuGraphicalSoftbuttons.getHeight() + 20,
				4, 24);

		if (applet.episode_controller.hints_unlimited == false) {
			sb_hint.setLength(0);
			sb_hint.append(applet.episode__total_num_of_hints);
			applet.graphical_font__menu.SetFontAndColor(0xa17d52, 0x350808,
					0);
			applet.DrawString(sb_hint.toString(), x
					+ (applet.positional_data != null ? applet.positional_data[0][32]
							: 1), y
					+ (applet.positional_data != null ? applet.positional_data[0][33]
							: 1), 0);
		}
	}

	public void Draw_HUD_RechargingHint() {
		// Reload the softbutton image if it was unloaded
		if(applet.menu_mgr.menuGraphicalSoftbuttons == null || applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded() == false) {
			if (applet.menu_mgr.menuGraphicalSoftbuttons == null) {
				applet.menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			}
			applet.menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
		}

		if(recharging_hint__fill_img == null || recharging_hint__fill_img.isLoaded() == false) {
			if (recharging_hint__fill_img == null) {
				recharging_hint__fill_img = new GS60_Android_Image();
			}
			recharging_hint__fill_img.LoadImage("/g_hint_fill.png");
		}

		int icon_w = applet.menu_mgr.menuGraphicalSoftbuttons.getWidth() / 5;
		int icon_x = applet.dph_screen_w__use_macro_instead - icon_w
				- (applet.positional_data != null ? applet.positional_data[0][34]
						: 1);
		int icon_y = applet.dph_screen_h__use_macro_instead
				- (applet.positional_data != null ? applet.positional_data[0][2]
						: 1)
				- applet.menu_mgr.menuGraphicalSoftbuttons.getHeight();
		// The fill image is split into two halves of fill_w width.
		int fill_w = recharging_hint__fill_img.getWidth() / 2;
		int fill_h = recharging_hint__fill_img.getHeight();

		// Not recharging: the full fill is drawn.
		if(recharging_hint__active == false)
		{
			applet.gs60_renderer.DrawSubImage(
					recharging_hint__fill_img,
					(applet.positional_data != null ? applet.positional_data[0][45]
							: 1)
							+ (icon_x),
					(applet.positional_data != null ? applet.positional_data[0][46]
							: 1)
							+ (icon_y),
							fill_w,
							fill_h,
					(applet.positional_data != null ? applet.positional_data[0][45]
							: 1)
							+ (icon_x),
					(applet.positional_data != null ? applet.positional_data[0][46]
							: 1)
							+ (icon_y), 0xFFFFFF, 0x00);
			applet.NoClip();
		}
		else
		{
			// After 30000 ms the recharge ends. Because recharging_hint__active is then false, the
			// timer update below resets it to 0.
			if(recharging_hint__cur_fill_time >= 30000) {
				recharging_hint__active = false;
				recharging_hint__cur_fill_height = fill_h;
			}

			// fill level grows over 30 seconds
			recharging_hint__cur_fill_height = ((recharging_hint__cur_fill_time * fill_h)/30000);

			// The fill grows in proportion to elapsed time and is drawn from the bottom up. For
			// example, 15000 ms with fill_h 40 shows 20 pixels starting 20 below the top.
			applet.gs60_renderer.DrawSubImage(
					recharging_hint__fill_img,
					(icon_x)
					+ (applet.positional_data != null ? applet.positional_data[0][45]
							: 1),
					(applet.positional_data != null ? applet.positional_data[0][46]
							: 1)
							+ (icon_y)
							+ (fill_h - recharging_hint__cur_fill_height),
							fill_w,
							recharging_hint__cur_fill_height,
					(applet.positional_data != null ? applet.positional_data[0][45]
							: 1)
							+ (icon_x) - fill_w,
					(icon_y)
					+ (applet.positional_data != null ? applet.positional_data[0][46]
							: 1), 0xFFFFFF, 0x00);
			applet.NoClip();

			// Advances by the frame time only while still recharging, so the next recharge starts
			// from 0.
			recharging_hint__cur_fill_time = recharging_hint__active ? recharging_hint__cur_fill_time + delta_time : 0;
		}

		applet.gs60_renderer.DrawSubImage(
				applet.menu_mgr.menuGraphicalSoftbuttons,
				icon_x,
				icon_y,
				icon_w,
				applet.menu_mgr.menuGraphicalSoftbuttons.getHeight(),
				icon_x - (icon_w * 4),
				icon_y, 0xFFFFFF, 0x00);
		applet.NoClip();

		// Flash the hint button once it has recharged
		final int HINT_FLASH_TIME = 3000;
		if(hud_sb_image_focus == null || hud_sb_image_focus.isLoaded() == false) {
			if (hud_sb_image_focus == null) {
				hud_sb_image_focus = new GS60_Android_Image();
			}
			hud_sb_image_focus.LoadImage("/menu_sb_focus.png");
		}

		// While recharging, the flash restarts from 0, and its step is taken from this frame's
		// delta_time, capped at 100 ms.
		if(recharging_hint__active == true)
		{
			recharging_hint__cur_fade_time = 0;
			recharging_hint__delta_fade_time = delta_time > 100 ? 100 : delta_time;
		}
		else
		{
			// fade in and out
			if((recharging_hint__cur_fade_time + recharging_hint__delta_fade_time) >= HINT_FLASH_TIME)
			{
				recharging_hint__cur_fade_time = HINT_FLASH_TIME;
				recharging_hint__delta_fade_time = -recharging_hint__delta_fade_time;
			}
			else if((recharging_hint__cur_fade_time + recharging_hint__delta_fade_time) <= 0)
			{
				recharging_hint__cur_fade_time = 0;
				recharging_hint__delta_fade_time = -recharging_hint__delta_fade_time;
			}

			// Alpha follows the fade time linearly. For example, 1500 of 3000 ms gives 127.
			applet.gs60_renderer.cur_alpha = (recharging_hint__cur_fade_time * 255) / HINT_FLASH_TIME;

			applet.gs60_renderer.DrawSubImage(
					hud_sb_image_focus,
					icon_x,
					icon_y,
					icon_w,
					hud_sb_image_focus.getHeight(),
					icon_x - (icon_w * 4),
					icon_y, 0xFFFFFF, 0x00);
			applet.NoClip();

			applet.gs60_renderer.cur_alpha = 255;

			recharging_hint__cur_fade_time += recharging_hint__delta_fade_time;
		}

		// Registers the same padded hotspot as Draw_HUD_Hint for the hint button.
		applet.Touchscreen_HotspotRegistry_AddHotspot(icon_x - 10, icon_y - 10, icon_w
				+ 20, applet.menu_mgr.menuGraphicalSoftbuttons.getHeight() + 20,
				4, 24);

	}


}
