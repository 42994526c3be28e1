/*
 * Runs an on-screen dialogue in one of two modes: a timed pause, or a speech bubble with an
 * optional avatar, wrapped text shown a page at a time, a continue image and an optional skip
 * button. ActivateDelay or ActivateConversation starts it and sets active, after which paint is
 * called every frame and key and touch input is forwarded here. ActivateConversation loads the
 * images, then computes the avatar position, the text size and the bubble position, in that order,
 * because each step uses the previous result. Paint fades the avatar in before showing the bubble
 * and text. drawText records where the next page begins, and keyPressed either moves to it or,
 * once it is negative, releases the images and reports completion to the episode controller.
 */
package com.pellerio.gameisafoot;

import android.os.SystemClock;

class PROJ_Conversation {
	public GS60_Applet applet;

	/**
	 * Counts up despite its name: paint clamps it to 300 and adds the controller's delta_time each
	 * frame. The bubble, text and continue image appear only at 300, and avatar alpha is
	 * value*255/300, so 150 gives 127.
	 */
	private int avatar_fade_in_remaining_time;

	public boolean active;
	/**
	 * True selects the timed pause: paint then only checks the clock, and keyPressed ignores every
	 * key.
	 */
	private boolean is_delay_command;
	/**
	 * Uptime in milliseconds truncated to int; paint tests the difference against zero instead of
	 * comparing the two values directly.
	 */
	private int delay_until;
	private String text;
	private boolean browser_launch;

	/**
	 * Start of the page being shown; it changes only in keyPressed, which copies
	 * text_next_char_offset into it.
	 */
	private int text_current_char_offset;
	/**
	 * Set from DrawWrappedText's return on each drawText call; a negative value makes the next
	 * advance key end the conversation.
	 */
	private int text_next_char_offset;

	private PROJ_Canvas_Base cur_canvas;
	private GS60_GraphicalFont font;
	private int color_bg;
	private int color_font;
	private int font_alignment;
	private int avatar_pos;
	private int avatar_num;
	private int hud_height;
	private boolean draw_skip_button;

	public GS60_Android_Image img_skip;
	public GS60_Android_Image img_continue;

	private int text_width;
	private int text_height;

	/**
	 * Avatar number last requested for loading; -1 after CleanUp forces a reload on the next
	 * activation.
	 */
	public int prev_avatar_num = -1;
	public GS60_Android_Image avatar;
	public GS60_Android_Image bubble;
	public GS60_Android_Image bubble_tail;

	private int avatar_x;
	private int avatar_y;
	private int bubble_x;
	private int bubble_y;

	public StringBuffer sb_skip = new StringBuffer(20);

	public PROJ_Conversation(GS60_Applet _applet) {
		applet = _applet;

		active = false;
		text = null;
		sb_skip.setLength(0);
		draw_skip_button = false;
	}

	/**
	 * Called on every way out of a conversation; the image objects are kept, so later activations
	 * reuse them by reloading whatever isLoaded reports as released.
	 */
	public void CleanUp() {
		text = null;
		if (avatar != null)
			avatar.ReleaseImage();
		prev_avatar_num = -1;
		if (bubble != null)
			bubble.ReleaseImage();
		if (bubble_tail != null)
			bubble_tail.ReleaseImage();
		if (img_skip != null)
			img_skip.ReleaseImage();
		if (img_continue != null)
			img_continue.ReleaseImage();
	}
	
	
	
	public void ActivateDelay(int msec) {
		active = true;

		is_delay_command = true;
		delay_until = (int) SystemClock.uptimeMillis() + msec;
		draw_skip_button = false;
	}

	public void ActivateConversation(int _avatar_num, int _avatar_pos,
			String _text, boolean _browser_launch, boolean _draw_skip) {

		applet.consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations = 4;
		active = true;
		is_delay_command = false;
		text_current_char_offset = 0;
		text_next_char_offset = 0;
		text = _text;
		browser_launch = _browser_launch;
		avatar_pos = _avatar_pos;
		hud_height = 0;
		draw_skip_button = _draw_skip;

		avatar_num = _avatar_num;
		cur_canvas = applet.episode_controller.proj_cur_canvas;
		font = cur_canvas
				.Conv__GetFont(applet.graphical_font__story[1]);
		color_bg = cur_canvas
				.Conv__GetDialogBackgroundColor(0xE1D9C1);
		color_font = cur_canvas.Conv__GetDialogFontColor(0);
		font_alignment = cur_canvas
				.Conv__GetFontAlignment(0);
		// Both Conv__ arguments default to 1 without positional_data, so the HUD value passed is 1
		// + (1 << 1) = 3.
		hud_height = cur_canvas
				.Conv__GetHudH((applet.positional_data != null ? applet.positional_data[0][47] : 1)
						+ ((applet.positional_data != null ? applet.positional_data[0][2] : 1) << 1));
		avatar_fade_in_remaining_time = cur_canvas.Conv__GetFadeInRemainingTime(0);

		// // - - - avatar - - - // // //
		try {
			// A number of 0 or less means no avatar; the image is reloaded only when the number
			// changed or the image is absent or released. Load errors are swallowed, so layout
			// falls back to the centered, tail-less bubble.
			if (avatar_num > 0
					&& ((avatar_num != prev_avatar_num) || (avatar == null) || (!avatar
							.isLoaded()))) {
				prev_avatar_num = avatar_num;
				if (avatar == null)
					avatar = new GS60_Android_Image();
				avatar.LoadImage("/a_" + avatar_num + ".png");
			}

			if ((bubble == null) || (!bubble.isLoaded())) {
				if (bubble == null)
					bubble = new GS60_Android_Image();
				bubble.LoadImage("/c_bubble.png");
			}

			if ((bubble_tail == null) || (!bubble_tail.isLoaded())) {
				if (bubble_tail == null)
					bubble_tail = new GS60_Android_Image();
				bubble_tail.LoadImage("/c_tail_a.png");
			}
		} catch (Exception e) {
			// avatar image load error - program fallback
		}

		font.SetFontAndColor(color_bg, color_font, 0);

		// Order matters: calculateBubblePosition reads avatar_x and text_width/text_height set by
		// the two calls before it.
		calculateAvatarPosition();

		calculateTextSize();
		calculateBubblePosition();
	}
	

	public void paint() {
		if (!is_delay_command) {
			// // // avatar fade in // // //
			avatar_fade_in_remaining_time = (avatar_fade_in_remaining_time > 300 ? 300 : avatar_fade_in_remaining_time);

			if (avatar_fade_in_remaining_time >= 300) {
				// The default bubble is drawn only when the canvas hook returns false.
				if (!cur_canvas.Conv__DrawFrame()) {
					drawBubble();
				}
			}
			if (!cur_canvas.Conv__DrawAvatar()) {
				try {
					// Repeats the activation load, since CleanUp or an earlier failure may have
					// left the avatar released.
					if (avatar_num > 0
							&& ((avatar_num != prev_avatar_num)
									|| (avatar == null) || (!avatar.isLoaded()))) {
						prev_avatar_num = avatar_num;
						if (avatar == null)
							avatar = new GS60_Android_Image();
						avatar.LoadImage("/a_" + avatar_num + ".png");
					}
				} catch (Exception e) {
					// avatar image load error - program fallback
				}
				if (avatar != null && avatar.isLoaded()) // quiet failure conditions
				{
					applet.gs60_renderer.cur_alpha = (avatar_fade_in_remaining_time * 255) / 300;
					applet.gs60_renderer.DrawImage(avatar, avatar_x, avatar_y,
							0xFFFFFF, 0);
					// Restores full opacity so later drawing in the frame is not faded.
					applet.gs60_renderer.cur_alpha = 255;
				}
			}
			if (avatar_fade_in_remaining_time >= 300) {
				drawText();
			}

			// Must run before the hotspot below, because drawSkip creates img_skip when it is null
			// and the hotspot width reads it.
			drawSkip();
			applet.Touchscreen_HotspotRegistry_AddHotspot(
					(applet.positional_data != null ? applet.positional_data[0][47] : 1), 
					0,
					applet.dph_screen_w__use_macro_instead
							- (applet.positional_data != null ? applet.positional_data[0][47] : 1)
							- (applet.positional_data != null ? applet.positional_data[0][34] : 1)
							- img_skip.getWidth(), applet.dph_screen_h__use_macro_instead, 1,
					24);
			applet.Touchscreen_HotspotRegistry_AddHotspot(
					0,
					0,
					applet.dph_screen_w__use_macro_instead,
					applet.dph_screen_h__use_macro_instead - hud_height,
					1, 24);
			avatar_fade_in_remaining_time = avatar_fade_in_remaining_time
					+ applet.episode_controller.delta_time;
		}
		if (is_delay_command) {
			// Once the deadline passes, the pause ends exactly like a finished conversation.
			if (((int) SystemClock.uptimeMillis() - delay_until) > 0) {
				active = false;
				CleanUp();
				applet.episode_controller.Callback_ConversationComplete();
			}
		}
	}

	public void keyPressed(int keyCode) {
		if (!is_delay_command) {
			// Advance keys: codes 1, 11, 13 and the characters '5', '6' and '8'; touch releases
			// arrive here as code 1.
			if ((keyCode == 1) || (keyCode == '5') || (keyCode == 13) || (keyCode == 11)
					|| (keyCode == '6') || (keyCode == '8')) {
				// Before the fade finishes drawText has not run, so text_next_char_offset is still
				// 0 from activation and an early press just redraws the first page.
				if (text_next_char_offset < 0) {
					active = false;
					CleanUp();
					applet.episode_controller.Callback_ConversationComplete();
				} else {
					final int sound_id = cur_canvas.Conv__GetSoundEffectID(0);
					if (sound_id != 0)
						applet.episode_controller.PlaySound(sound_id);
					
					text_current_char_offset = text_next_char_offset;
				}
			}
			// Completion is reported before the browser launch callback.
			if ((keyCode == '*') && browser_launch) {
				active = false;
				CleanUp();
				applet.episode_controller.Callback_ConversationComplete();
				applet.episode_controller.Callback_BrowserLaunch();
			}
			// Code 4 is also the action of the skip hotspot registered in drawSkip; the click
			// sound plays only if the sound manager is idle.
			if ((keyCode == 4) && draw_skip_button) {
				active = false;
				CleanUp();
				if (applet.m_GS60_SoundMgr.IsIdle()) {
					applet.m_GS60_SoundMgr.Play(applet.sound_effect[4],
							50, 0);
				}
				applet.episode_controller.Callback_ConversationComplete();
				applet.episode_controller.Callback_ConversationSkip();
			}
		}
	}

	public void TouchEventCallback(int raw_touch_action_code) {
		switch (raw_touch_action_code) {
			// A purely horizontal swipe with delta_x of -1, or a purely vertical swipe with
			// delta_y other than -1, acts as advance key 1; taps with no delta and diagonal swipes
			// are ignored.
			case 2: // released
				if ((applet.touchscreen_gesture__significant_delta_y == 0)
						&& (applet.touchscreen_gesture__significant_delta_x != 0)) {
					if (applet.touchscreen_gesture__significant_delta_x == -1) {
						keyPressed(1);
					}
				} else if ((applet.touchscreen_gesture__significant_delta_y != 0)
						&& (applet.touchscreen_gesture__significant_delta_x == 0)) {
					if (applet.touchscreen_gesture__significant_delta_y != -1) {
						keyPressed(1);
					}
				}
				break;
			default:
				break;
		}
	}

	private void calculateAvatarPosition() {
		if ((avatar != null) && (avatar.isLoaded())) {
			// Example: screen 480, avatar 160 wide, avatar_pos 4 gives 4*320/8 = 160; 0 is flush
			// left and 8 flush right.
			avatar_x = (avatar_pos * (applet.dph_screen_w__use_macro_instead - avatar.getWidth())) / 8;	//8 = evenly spaced horizontal avatar stops

			avatar_y = applet.dph_screen_h__use_macro_instead
					- avatar.getHeight()
					- hud_height;
									
		}
	}

	private void calculateTextSize() {
		// Calculate w and h of text
		int image_h = 0;

		if ((avatar != null) && (avatar.isLoaded())) {
			image_h = avatar.getHeight();
		}

		// Width minus twice the margin plus padding; without positional_data that is width - 4.
		int text_max_w = applet.dph_screen_w__use_macro_instead
				- (((applet.positional_data != null ? applet.positional_data[0][50] : 1) + (applet.positional_data != null ? applet.positional_data[0][49] : 1)) << 1);

		// Leaves room for the top margin, padding, the avatar and its gap, bottom padding and the
		// HUD.
		int text_max_h = applet.dph_screen_h__use_macro_instead
				- ((applet.positional_data != null ? applet.positional_data[0][51] : 1) + (applet.positional_data != null ? applet.positional_data[0][49] : 1))
				- (image_h + (applet.positional_data != null ? applet.positional_data[0][53] : 1))
				- (applet.positional_data != null ? applet.positional_data[0][49] : 1)
				- hud_height;

		if (text_max_h < applet.GetFontHeight()) // font too big to fit in max
													// possible box
			text_max_h = applet.GetFontHeight();

		// Starts at half the maximum width and widens by 20 while DrawWrappedText reports bad
		// wraps. Because guess_w grows after the last measurement, text_width ends 20 past the
		// first good width: with max 400, bad at 200 and 220 and good at 240, text_width is 260.
		int guess_w = 0;
		do {
			applet.drawwrappedtext_dont_draw_straddler_at_bottom = true;
			applet.DrawWrappedText(false, text, 0, 0, (text_max_w >> 1)
					+ guess_w, applet.dph_screen_h__use_macro_instead, 0, 0,
					applet.GetFontHeight(), 0, 0, -1);
			guess_w += 20;
		} while (applet.drawwrappedtext_bad_wrap_count > 0);
		text_width = (text_max_w >> 1) + guess_w;

		applet.drawwrappedtext_dont_draw_straddler_at_bottom = true;
		text_height = applet.DrawWrappedText(false, text, 0, 0, text_width,
				applet.dph_screen_h__use_macro_instead, 0, 0, applet.GetFontHeight(), 0, 0, -1);

		// check if box too big to draw
		if (text_height > text_max_h) {
			// Quick check to fill the highest allowable box with wordwrapped
			// text
			// this way we have NO straddlers at the bottom of the text region
			text_width = text_max_w;

			applet.drawwrappedtext_dont_draw_straddler_at_bottom = true;
			text_height = applet.DrawWrappedText(false, text, 0, 0, text_width,
					applet.dph_screen_h__use_macro_instead, 0, 0, applet.GetFontHeight(), 0, 0, -1);

			if (text_height > text_max_h) // too high - string is probably too
											// big!
			{
				text_height = text_max_h;	// curtail height
			}
		} else // Widen the dialog window step by step until its proportions fit the text
		{
			// Fixed point for roughly width*0.2: width 300 gives 300*3276 >> 14 = 59, so the box
			// widens by 20 while the text is taller than about a fifth of its width.
			while ((((int) (((long) (text_width << 14) * 3276) >> 14)) >> 14) < text_height
					&& text_width < text_max_w) {
				applet.drawwrappedtext_dont_draw_straddler_at_bottom = true;
				text_height = applet.DrawWrappedText(false, text, 0, 0,
						text_width, applet.dph_screen_h__use_macro_instead, 0, 0,
						applet.GetFontHeight(), 0, 0, -1);

				text_width += 20;
			}
			// The final += 20 can overshoot the limit, so width is clamped and height measured
			// once more at that width.
			if (text_width > text_max_w) {
				text_width = text_max_w;
			}
			applet.drawwrappedtext_dont_draw_straddler_at_bottom = true;
			text_height = applet.DrawWrappedText(false, text, 0, 0, text_width,
					applet.dph_screen_h__use_macro_instead, 0, 0, applet.GetFontHeight(), 0, 0, -1);
			if (text_height > text_max_h) // too high - string is probably too
											// big!
			{
				text_height = text_max_h;	// curtail height
			}
		}
	}

	private void calculateBubblePosition() {
		// Bubble size is the canvas-adjusted text box plus padding [49] on each side.
		int bubble_w = cur_canvas.Conv__GetTextW(text_width)
				+ ((applet.positional_data != null ? applet.positional_data[0][49] : 1) << 1);
		int bubble_h = cur_canvas.Conv__GetTextH(text_height)
				+ ((applet.positional_data != null ? applet.positional_data[0][49] : 1) << 1);

		if ((avatar == null) || (!avatar.isLoaded())) {
			bubble_x = (applet.dph_screen_w__use_macro_instead >> 1) - ((bubble_w) >> 1);
			bubble_y = (applet.dph_screen_h__use_macro_instead >> 1) - ((bubble_h) >> 1);
		} else {
			// The bubble's bottom edge sits the gap [53] above the avatar's top, which itself
			// rests on the HUD.
			bubble_y = applet.dph_screen_h__use_macro_instead
					- avatar.getHeight()
					- (applet.positional_data != null ? applet.positional_data[0][53] : 1)
					- bubble_h
					- hud_height; 

			// Avatar stops 0 to 3 put the bubble to the left of the avatar and overlapping it; the
			// bubble is clamped to the [50] margin on that side.
			if (avatar_pos < 4) // left side
			{
				bubble_x = avatar_x 
						+ avatar.getWidth() 
						+ (applet.positional_data != null ? applet.positional_data[0][52] : 1)
						+ (bubble.getWidth() / 3) 
						- bubble_w;
				if (bubble_x < (applet.positional_data != null ? applet.positional_data[0][50] : 1))
					bubble_x = (applet.positional_data != null ? applet.positional_data[0][50] : 1);
			} else // right side
			{
				// Stops 4 and up place the bubble's left edge [52] plus a third of the bubble
				// image width left of the avatar; it is pushed back so its right edge stays [50]
				// from the screen edge.
				bubble_x = avatar_x 
						- (applet.positional_data != null ? applet.positional_data[0][52] : 1)
						- (bubble.getWidth() / 3);
				if ((bubble_x + bubble_w) > (applet.dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][50] : 1)))
					bubble_x = (applet.dph_screen_w__use_macro_instead
							- (applet.positional_data != null ? applet.positional_data[0][50] : 1) - bubble_w);
			}
		}
	}

	private void drawBubble() {
		int bubble_w = text_width
				+ ((applet.positional_data != null ? applet.positional_data[0][49] : 1) << 1);
		int bubble_h = text_height
				+ ((applet.positional_data != null ? applet.positional_data[0][49] : 1) << 1);

		applet.DrawExpandingBox(bubble, bubble_x, bubble_y, bubble_w,
				bubble_h, bubble.getWidth(), bubble.getWidth(),
				bubble.getWidth() / 3, bubble.getWidth() / 3);

		if ((avatar != null) && (avatar.isLoaded())) {
			final int tail_w = bubble_tail.getWidth();
			final int tail_h = bubble_tail.getHeight() >> 1;
			final int tx = avatar_x;

			int offset_x = 0; // keep x aligned
			int offset_y = 0; // keep y aligned

			int draw_x;

			// The tail is drawn half its image height tall, with its top that far above the
			// avatar's top; on the right side the source position passed to DrawSubImage is also
			// shifted by that half height.
			final int ty = avatar_y - (bubble_tail.getHeight() >> 1);
			int draw_y = ty;

			if (avatar_pos < 4) {
				draw_x = tx + avatar.getWidth();
			} else {
				draw_x = tx - bubble_tail.getWidth();
				offset_x = 0;
				offset_y = bubble_tail.getHeight() >> 1;
				draw_y = ty;
			}
			applet.gs60_renderer.DrawSubImage(bubble_tail, draw_x,// target x
					draw_y,// target y
					tail_w,// desired w
					tail_h,// desired h
					draw_x - offset_x,
					draw_y - offset_y,
					0xFFFFFF,  0);
			applet.NoClip();
		}
	}

	private void drawText() {

		font.SetFontAndColor(color_bg, color_font, 0);
		
		cur_canvas.Conv__SetAvoidanceBox();
		applet.drawwrappedtext_dont_draw_straddler_at_bottom = true;
		// Draws the page starting at text_current_char_offset inside the padded bubble; the return
		// value becomes the next page start.
		text_next_char_offset = applet.DrawWrappedText(true, text,
				cur_canvas.Conv__GetTextX(bubble_x
						+ (applet.positional_data != null ? applet.positional_data[0][49] : 1)),
				cur_canvas.Conv__GetTextY(bubble_y
						+ (applet.positional_data != null ? applet.positional_data[0][49] : 1)),
				cur_canvas.Conv__GetTextW(text_width),
				cur_canvas.Conv__GetTextH(text_height), 0, 0,
				applet.GetFontHeight(font), 0, font_alignment,
				text_current_char_offset);
	}

	private void drawSkip() {
		// The skip image is loaded even when the button is hidden, because paint's hotspot reads
		// its width.
		if ((img_skip == null) || (!img_skip.isLoaded())) {
			if (img_skip == null)
				img_skip = new GS60_Android_Image();
			img_skip.LoadImage("/g_skip.png");
		}
		if ((img_skip != null) && img_skip.isLoaded() && draw_skip_button) {

			int skip_w = img_skip.getWidth();
			int skip_h = img_skip.getHeight();

			int sx = applet.dph_screen_w__use_macro_instead
					- (applet.positional_data != null ? applet.positional_data[0][34] : 1) - skip_w;
			int sy = applet.dph_screen_h__use_macro_instead
					- (applet.positional_data != null ? applet.positional_data[0][2] : 1)
					- skip_h;

			applet.gs60_renderer.DrawImage(img_skip, sx, sy, 0xFFFFFF, 0);
			// The hotspot extends 10 pixels beyond each edge of the image and carries action 4,
			// the skip code in keyPressed.
			applet.Touchscreen_HotspotRegistry_AddHotspot(sx - 10, sy - 10,
					skip_w + 20, skip_h + 20, 4, 24);
		}

		if ((img_continue == null) || (!img_continue.isLoaded())) {
			if (img_continue == null)
				img_continue = new GS60_Android_Image();
			img_continue.LoadImage("/g_continue.png");
		}

		// The continue image is centered horizontally under the bubble's bottom edge, is kept
		// inside the screen bottom, and is shown only after the fade completes.
		int x = bubble_x
				+ (((cur_canvas.Conv__GetTextW(text_width) + ((applet.positional_data != null ? applet.positional_data[0][49] : 1) << 1)) - img_continue.getWidth()) >> 1);
		int y = bubble_y + cur_canvas.Conv__GetTextH(text_height)
				+ ((applet.positional_data != null ? applet.positional_data[0][49] : 1) << 1);

		if ((y + img_continue.getHeight()) > applet.dph_screen_h__use_macro_instead)
			y = applet.dph_screen_h__use_macro_instead - img_continue.getHeight();

		if (avatar_fade_in_remaining_time >= 300)
			applet.gs60_renderer.DrawImage(img_continue, x, y, 0xFFFFFF, 0);
	}
}
