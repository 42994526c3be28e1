/*
 * Shows a scrollable block of word-wrapped text inside a boxed menu area, with a title,
 * softbuttons and a scroll bar. Each paint draws the page at scrolling_y_off, then runs
 * SmoothScrolling_Process and re-arms a 50 ms one-shot timer. Arrow keys and held flags, touch
 * drags and flings all move scrolling_y_off, and the spring-back pulls it back inside the text.
 * Select, cancel and left/right navigation pass a menu id to the menu manager's ActivateMenu. Key
 * presses are ignored until paint has run twice, which is also when the background load is
 * triggered.
 */
package com.pellerio.gameisafoot;

import android.os.SystemClock;

class GS60_MenuScreen_Text extends GS60_Canvas {
	private GS60_MenuButton title;
	private String body;
	public int cancel_menu;
	public int select_menu;
	public int scrolling_y_off;
	/**
	 * Height returned by DrawWrappedText on the last drawPage; it starts at -1 so no scrolling is
	 * possible before the first draw.
	 */
	private int scrolling_text_h;
	/**
	 * The four most recent touch samples, index 0 oldest and 3 newest, used to compute the fling
	 * velocity on release.
	 */
	private int[] scrolling_ts_buf_time = new int[4];
	private int[] scrolling_ts_buf_y = new int[4];
	private boolean scrolling_ts_held;
	/**
	 * Pixels added to scrolling_y_off per frame after a fling, shrunk to 80% each frame.
	 */
	private int scrolling_ts_fling_velocity;
	/**
	 * A hit flag gives one scroll step even if the key is released before the next paint; a held
	 * flag keeps stepping every paint.
	 */
	private boolean up_hit;
	private boolean down_hit;
	private boolean up_held;
	private boolean down_held;
	private int scrolling_draw_area_h;
	private int button_title_height;
	private int softbutton_text_advance;
	private int softbutton_text_back;
	private int flags;
	/**
	 * Counts paints; keyPressed acts only once this reaches 2.
	 */
	private int frame_counter_for_triggering_background_load;
	private GS60_Menu_Mgr menu_mgr;

	@Override
	public int getCanvasType() {
		return 2;
	}

	@Override
	public void showNotify(int show_mode) {
		// Clears held states so a key or drag in progress when the screen was hidden does not keep
		// scrolling.
		scrolling_ts_held = false;
		down_held = false;
		up_held = false;

	}

	@Override
	public void keyReleased(int keyCode) {
		// Any key release stops both scroll directions.
		down_held = false;
		up_held = false;

	}

	@Override
	public void keyPressed(int keyCode) {
		if (frame_counter_for_triggering_background_load >= 2) {
			// Map raw key codes onto the internal navigation codes
			if (keyCode == 56)
				keyCode = 11;
			if (keyCode == 50)
				keyCode = 10;
			if (keyCode == 53)
				keyCode = 1;
			if (keyCode == 52)
				keyCode = 12;
			if (keyCode == 54)
				keyCode = 13;

			// Keys 4 and 3 act as select and cancel only when the matching softbutton text is not
			// -1; otherwise the press is dropped.
			if (keyCode == 4) {
				if (softbutton_text_advance == -1)
					return;
				else
					keyCode = 1;
			}

			if (keyCode == 3) {
				if (softbutton_text_back == -1)
					return;
				else
					keyCode = 2;
			}

			// A menu id of 0 means no target, so the press does nothing; cancel sets
			// play_cancel_sound before ActivateMenu, which clears it again.
			if (keyCode == 2) {
				if (cancel_menu != 0) {
					menu_mgr.play_cancel_sound = true;
					menu_mgr.ActivateMenu(cancel_menu);
				}
			} else if (keyCode == 1) {
				if (select_menu != 0) {
					menu_mgr.ActivateMenu(select_menu);
					// Sound effect 4 plays only if the sound manager is idle, so rapid presses do
					// not stack sounds.
					if (applet.m_GS60_SoundMgr.IsIdle())
						applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
				}
			} else if (keyCode == 12 && title.navigate_to_menu_left != 0) {
				menu_mgr.ActivateMenu(title.navigate_to_menu_left);
				if (applet.m_GS60_SoundMgr.IsIdle())
					applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
			} else if (keyCode == 13 && title.navigate_to_menu_right != 0) {
				menu_mgr.ActivateMenu(title.navigate_to_menu_right);
				if (applet.m_GS60_SoundMgr.IsIdle())
					applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
			} else if (keyCode == 10) {
				up_hit = true;
				up_held = true;
				applet.ForceRepaint();
			} else if (keyCode == 11) {
				down_hit = true;
				down_held = true;
				applet.ForceRepaint();
			}
		}
	}

	public void SmoothScrolling_Process() {
		// Runs only while no finger is down and the text is taller than the area.
		if (!scrolling_ts_held && scrolling_text_h > scrolling_draw_area_h) {
			int spring_back = 0;
			if (scrolling_y_off < 0)
				spring_back = -scrolling_y_off;
			// Example: text 500, area 200, offset 340 gives spring_back -40, step -16, offset 324.
			if (scrolling_y_off > scrolling_text_h - scrolling_draw_area_h)
				spring_back = -(scrolling_y_off - scrolling_text_h + scrolling_draw_area_h);
			if (spring_back != 0) {
				int spring_step = spring_back * (40) / 100;
				// Integer truncation gives 0 for small overshoots (2 * 40 / 100 = 0), so the step
				// is forced to 1 or -1 and the offset still reaches the bound.
				if (spring_step == 0) {
					if (spring_back < 0)
						spring_step = -1;
					else
						spring_step = 1;
				}
				scrolling_y_off += spring_step;
			}

			if (scrolling_ts_fling_velocity != 0) {
				int vel = scrolling_ts_fling_velocity;
				// The decayed value is what gets added, so a velocity of 10 moves the offset 8
				// this frame.
				scrolling_ts_fling_velocity = ((scrolling_ts_fling_velocity) * (80)) / 100;
				if (vel == scrolling_ts_fling_velocity)
					scrolling_ts_fling_velocity = vel = 0;
				scrolling_y_off += scrolling_ts_fling_velocity;
			}
		}
	}

	/**
	 * Lays the text box out from the current dynamic box: 3 px left margin, 2 px top margin plus
	 * the area title, width less 6 and height less 4 and the title; with really_draw false it only
	 * measures.
	 */
	private void drawPage(int cur_page, boolean really_draw, boolean scroll_bar, int title_height) {
		int x = applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] + 3
				+ applet.menu_bg_screen_xoff;
		int y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + 2 + button_title_height
				+ applet.menu_bg_screen_yoff;
		int wrap_w = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] - 6;
		int max_y = applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index] - 4
				- button_title_height;

		applet.drawwrappedtext_dont_draw_straddler_at_bottom = true;
		int center_text = 0;
		// Flag 0x8000 centres each line, so x moves to the middle of the wrap width.
		if ((flags & 0x8000) != 0)
		{
			center_text = 1;
			x += wrap_w >> 1;
		}
		// Save the avoidance box so a measuring pass does not disturb it
		boolean avoidance_box_was_active = !really_draw && applet.drawwrappedtext_avoidance_box_active;
		int avbox_x = applet.drawwrappedtext_avoidance_box_x;
		int avbox_y = applet.drawwrappedtext_avoidance_box_y;
		int avbox_w = applet.drawwrappedtext_avoidance_box_w;
		int avbox_y2 = applet.drawwrappedtext_avoidance_box_y2;

		scrolling_draw_area_h = max_y;
		scrolling_text_h = applet.DrawWrappedText(really_draw, body, x, y, wrap_w, max_y, scrolling_y_off, 0,
				applet.GetFontHeight() / 2, 0, center_text, -1);

		if (avoidance_box_was_active) {
			applet.drawwrappedtext_avoidance_box_active = true;
			applet.drawwrappedtext_avoidance_box_x = avbox_x;
			applet.drawwrappedtext_avoidance_box_y = avbox_y;
			applet.drawwrappedtext_avoidance_box_w = avbox_w;
			applet.drawwrappedtext_avoidance_box_y2 = avbox_y2;
		}
	}

	@Override
	public void paint() {
		// The counter keeps rising, so the background load fires only on the second paint.
		if (++frame_counter_for_triggering_background_load == 2)
			menu_mgr.PROJ_SplashScreenBackgroundLoad(menu_mgr.cur_menu_id);

		int title_height = applet.DrawMenuTitle(title, title.flags);

		applet.DrawMenuBackground();

		button_title_height = applet.PROJ_DrawButtonAreaTitle(true,
				applet.menu_bg_screen_xoff
						+ applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index],
				applet.menu_bg_screen_yoff
						+ applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index],
				applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index],
				applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index]);

		applet.graphical_font__story[1].SetFontAndColor(0x6e1414, 0xffffff, 0);

		// Arrow scrolling moves 5% of screen height per paint, e.g. 40 px on an 800 px screen; the
		// offset is not clamped here, the spring-back handles overshoot.
		if (scrolling_text_h > scrolling_draw_area_h) {
			if (up_held || up_hit) {
				scrolling_y_off -= ((applet.dph_screen_h__use_macro_instead) * (1) / (1) * (50)) / 1000;
				up_hit = false;
			}
			if (down_held || down_hit) {
				scrolling_y_off += ((applet.dph_screen_h__use_macro_instead) * (1) / (1) * (50)) / 1000;
				down_hit = false;
			}
		}

		applet.graphical_font__story[1].SetFontAndColor(0x6e1414, 0xffffff, 0);
		drawPage(0, true, false, title_height);

		applet.DrawSoftbuttons(0x775f1e, 0, softbutton_text_back, softbutton_text_advance, 0);

		applet.DrawMenuTitle(title, title.flags | 0x4000);

		int scroll_x = applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index]
				+ (applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] >> 1)
				+ applet.menu_bg_screen_xoff;
		int scroll_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + 1
				+ applet.menu_bg_screen_yoff;
		int scroll_h = applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index] - 2;

		// The position argument is 0 at the top, 2 at the bottom and 1 in between.
		applet.DrawScrollBar(scrolling_text_h > scrolling_draw_area_h ? 3 : 1,
				scrolling_y_off <= 0 ? 0
						: scrolling_y_off + scrolling_draw_area_h >= scrolling_text_h ? 2 : 1, 1, 1, scroll_x,
				scroll_y + button_title_height, scroll_h - button_title_height, 0, 0xf05858,
				0xe5bb30, 0x2d2400, 0x2d2400);

		// Spring-back and fling run after drawing, so their change shows on the next frame.
		SmoothScrolling_Process();

		applet.PageFlip();

		applet.ResetOneShotTimer(50, true);
	}

	@Override
	public void touchEvent(int type) {
		switch (type) {
		case 0:
			if (scrolling_text_h > scrolling_draw_area_h) {
				scrolling_ts_held = true;
				// Filling all four slots with the press sample makes a quick release measure from
				// the press point.
				for (int j = 0; j < 4; j++) {
					scrolling_ts_buf_time[j] = applet.touchscreen__cur_time;
					scrolling_ts_buf_y[j] = applet.touchscreen__cur_y;
				}
			}
			break;
		case 1:
			if (scrolling_ts_held) {
				// Moving the finger up (negative dy) raises the offset, scrolling the text up with
				// the finger.
				int dy = applet.touchscreen__cur_y - applet.touchscreen__prev_y;

				// Drag at half speed once past either end
				if (scrolling_y_off < 0 || scrolling_y_off > scrolling_text_h - scrolling_draw_area_h)
					dy /= 2;

				scrolling_y_off -= dy;

				for (int j = 1; j < 4; j++) {
					scrolling_ts_buf_time[j - 1] = scrolling_ts_buf_time[j];
					scrolling_ts_buf_y[j - 1] = scrolling_ts_buf_y[j];
				}
				scrolling_ts_buf_time[3] = applet.touchscreen__cur_time;
				scrolling_ts_buf_y[3] = applet.touchscreen__cur_y;
			}
			break;
		case 2:
		case 3:
			if (scrolling_ts_held) {
				// Velocity spans the oldest buffered sample to now: a 120 px upward move over 200
				// ms gives 120 * 50 / 200 = 30 px per frame.
				int delta_time = ((int) SystemClock.uptimeMillis()) - scrolling_ts_buf_time[0];
				int delta_y = scrolling_ts_buf_y[3] - scrolling_ts_buf_y[0];
				if (delta_time > 0)
					scrolling_ts_fling_velocity = -delta_y * 50 / delta_time;
				scrolling_ts_held = false;
			}
			break;
		}

		// A horizontal swipe released away from its start is sent as key 13 when delta_x is -1,
		// else key 12, reaching keyPressed's left/right navigation.
		if (type == 2 && applet.touchscreen_gesture__release_in_place == false
				&& applet.touchscreen_gesture__significant_delta_y == 0
				&& applet.touchscreen_gesture__significant_delta_x != 0) {
			if (applet.touchscreen_gesture__significant_delta_x == -1)
				applet.propagateKeyPressedAndReleased(13);
			else
				applet.propagateKeyPressedAndReleased(12);
		}
	}

	public GS60_MenuScreen_Text(GS60_Applet applet, GS60_Menu_Mgr _menu_mgr, String _title, String _body,
			int _cancel_menu, int _softbutton_text_back, int _select_menu, int _softbutton_text_advance, int _flags) {
		super(applet);

		flags = _flags;
		menu_mgr = _menu_mgr;
		// The title button gets the screen flags plus 0x1000.
		title = new GS60_MenuButton(null, _title, 0, 0, 0,
				_flags | 0x1000);
		body = _body;
		cancel_menu = _cancel_menu;
		select_menu = _select_menu;
		scrolling_y_off = 0;
		scrolling_text_h = -1;
		scrolling_ts_held = false;
		scrolling_ts_fling_velocity = 0;
		up_hit = false;
		down_hit = false;
		softbutton_text_advance = _softbutton_text_advance;
		softbutton_text_back = _softbutton_text_back;
		frame_counter_for_triggering_background_load = 0;
		is_menu = true;
	}

	/**
	 * An id of 0 disables that direction in keyPressed.
	 */
	public void SetLeftRightNavigation(int left_nav_id, int right_nav_id) {
		title.navigate_to_menu_left = left_nav_id;
		title.navigate_to_menu_right = right_nav_id;
	}

}
