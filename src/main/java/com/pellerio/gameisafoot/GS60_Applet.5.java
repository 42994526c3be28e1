package com.pellerio.gameisafoot;
import android.os.SystemClock;

class GS60_Applet
{
	public PROJ_Menu_Mgr menu_mgr;
	
	public int drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h;
	public int drawwrappedtext_what_character_first_draws_at_or_below_this_height__output__char;
	public int drawwrappedtext_end_of_text_x;
	public int drawwrappedtext_end_of_text_y;
	public int drawwrappedtext_line_count;
	public boolean drawwrappedtext_dont_draw_straddler_at_bottom;
	public int drawwrappedtext_last_char_width;
	public int drawwrappedtext_bad_wrap_count; /* keeps track of how many times the wrapping engine has to force-wrap in the middle of words */
	public boolean drawwrappedtext_avoidance_box_active;
	public int drawwrappedtext_avoidance_box_x;
	public int drawwrappedtext_avoidance_box_y;
	public int drawwrappedtext_avoidance_box_y2; /* bottom edge of the avoidance box */
	public int drawwrappedtext_avoidance_box_w;
	public int drawwrappedtext_font_height; /* set by DrawWrappedText */
	
	public int arrow_modulation_factor;
	
	public int menu_bg_screen_xoff;
	public int menu_bg_screen_yoff;
	
	public boolean dph_draw_softbuttons;
	
	public int dph_screen_w__use_macro_instead;
	public int dph_screen_h__use_macro_instead;
	
	private GS60_Applet applet;
	GS60_GraphicalFont cur_font;

	/**
	 * Shorthand for DrawExpandingBoxEx with every extra argument fixed: 0, 0, 1 and the colour
	 * 0xFFFFFF.
	 */
	public void DrawExpandingBox(GS60_Android_Image img, int x, int y, int final_box_w, int final_box_h, int img_body_w, int img_body_h, int borderx, int bordery)
	{
		DrawExpandingBoxEx(img, x, y, final_box_w, final_box_h, img_body_w, img_body_h, borderx, bordery, 0, 0, 1, 0xFFFFFF);
	}
	
	/**
	 * Maps a rotation-0 layout position to screen space for the font's rotation, then draws only
	 * when actually_draw is set. Records the first character at or below the probe height even on
	 * measure-only passes.
	 */
	public void HELPER_RotatedDrawWrappedText_DrawSubstring(boolean actually_draw, String s, int first, int n, int x, int y, int relative_to_x)
	{
		// The probe fires at most once per call: setting the height to Integer.MAX_VALUE means no
		// later line can match again.
		if (y >= drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h) {
			drawwrappedtext_what_character_first_draws_at_or_below_this_height__output__char = first;
			drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h = Integer.MAX_VALUE;
		}
				
		switch (cur_font.GetRotation()) {
			// Rotation 1 swaps the axes and mirrors the old y across the screen width, e.g. width
			// 240, (x 10, y 30) becomes (x 210, y 10).
			case 1:
			{
				int temp = y;
				y = x;
				x = applet.dph_screen_w__use_macro_instead - temp;
			}
			break;
			// Rotation 2 mirrors both axes, turning the text upside down.
			case 2:
				y = applet.dph_screen_h__use_macro_instead - y;
				x = applet.dph_screen_w__use_macro_instead - x;
			break;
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
		if (actually_draw) {
			DrawSubstring(s, first, n, x, y, relative_to_x);
		}
	}
	
	/* Word-wraps the text into the given box.  '\\' starts a new paragraph, '}' right-justifies the text after it.
	 * With recurring_char_offset >= 0, returns the offset to continue drawing from (-1 once all text is drawn);
	 * otherwise returns the height taken up by the text.
	 */
	public int DrawWrappedText(boolean actually_draw, String s, int x, int y, int width, int height, int XOFF, int line_y_space, int paragraph_y_space, int paragraph_indent, int relative_arg, int recurring_char_offset)
	{
		/* if rotated, change up the variables to do the logic AS IF it was at rotation 0, then make the corrections after, as much as possible */
		int font_rotation = cur_font.GetRotation();
		// The layout runs as if unrotated, so for rotations 1 and 3 the box's width and height
		// swap and the origin moves into the rotated frame.
		// HELPER_RotatedDrawWrappedText_DrawSubstring undoes this for every piece it draws.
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
		
		// These counters are reset on every call, so they only describe the most recent layout.
		drawwrappedtext_bad_wrap_count = 0;
	
		drawwrappedtext_line_count = 0;
		
		int last_space = recurring_char_offset >= 0 ? recurring_char_offset : 0;
		int token_start = recurring_char_offset >= 0 ? recurring_char_offset : 0;
		
		int ytop = y;
		// XOFF shifts the text up without moving the clip top ytop. The vertical scroller passes
		// its slide offset here.
		y -= XOFF;
		
		// The caller sets the probe height relative to the box top; this makes it absolute. The
		// field is never restored here, so it has to be set again before each call that relies on
		// it.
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
		
		// Distance between baselines, e.g. a 12-pixel font with line_y_space 2 gives dy = 14.
		int dy = drawwrappedtext_font_height + line_y_space;
		
		/* start of the current line; also the return value */
		int n;
		
		if (/*text contains text*/ s !=null && len != 0 && /*rect has some height*/ height > 0) {
			// Clipping only works in screen coordinates at rotation 0, so rotated text is drawn
			// without a clip.
			SetClip(0, ytop, dph_screen_w__use_macro_instead, height);
			if (font_rotation != 0) {
				NoClip();
			}
			int old_x = x;
			int old_width = width;
			
			int aux_x = x;
			int aux_width = width;
			
			// A line uses the narrowed aux_x and aux_width only while its vertical span overlaps
			// the box's rows from y to y2. Otherwise it uses old_x and old_width.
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
					if (avoidance_area_width > 0) {
						aux_width = aux_width - avoidance_area_width;
						aux_x = drawwrappedtext_avoidance_box_x + drawwrappedtext_avoidance_box_w;
					}
				}
				
				/* if the current line overlaps the y-zone that is occupied by the box, use the auxes. */
				if (drawwrappedtext_font_height + y > drawwrappedtext_avoidance_box_y && y < drawwrappedtext_avoidance_box_y2) {
					x = aux_x;
					width = aux_width;
				}
			}
		
			// The loop runs one step past the end (i == len) with a fake space, so the last word
			// is flushed by the same break logic.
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

				if (c == ' ' || c == '\\' || c == '}')
				{
					int m = GetSubstringWidth(s, token_start, i - token_start);
					/* add in the extra width if this is the first line of the paragraph */
					if (new_paragraph){
						m += paragraph_indent;}
					// A break is needed when the text up to here overflows, the text ends, or a
					// '\\' or '}' forces one.
					if (m <= width && i != len && c != '\\' && c != '}')
					{
						was_space = true;
					}
					else
					{
						n = token_start;
						boolean next_is_new_paragraph = false;
						boolean next_is_right_justified = false;
						int draw_len;
						// On overflow, i steps back so the current word is looked at again at the
						// start of the next line.
						if ((i != len && c != '\\' && c != '}') || m > width) {
							--i;
							// No space on this line yet, so the word alone is too wide. Shrink it
							// until it fits, then break just after the last non-alphanumeric
							// character if there is one. Each forced break adds to bad_wrap_count.
							if (!was_space) {
								/* No word space clue since last newline/word: chop the word off at the limit */
								int end_token;
								// If even one character is wider than the box, end_token can fall
								// to token_start, and draw_len becomes 0.
								for (end_token = i; GetSubstringWidth(s, token_start, end_token - token_start) > width; end_token--) {}
								/* look back for anything non-alphanumeric */
								for (int j = end_token - 1; j > token_start; j--)
								{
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
								draw_len = last_space - token_start;
								token_start = last_space + 1;
							}
						}
						else {
							draw_len = i - token_start;
							token_start = i + 1;
							if (c == '\\') {
								next_is_new_paragraph = true;
							}
							if (c == '}') {
								next_is_right_justified = true;
							}
						}

						if (draw_len > 0)
						{
							if (right_justified_paragraph)
							{
								HELPER_RotatedDrawWrappedText_DrawSubstring(actually_draw, s, n, draw_len, x + width - 1, y, 2);
							}
							else
							{
								HELPER_RotatedDrawWrappedText_DrawSubstring(actually_draw, s, n, draw_len, x + (new_paragraph ? paragraph_indent : 0), y, relative_arg);
							}
							drawwrappedtext_end_of_text_y = y;
							// A right-justified line ends at the box's right edge. Otherwise the
							// end is the indent plus the drawn width.
							drawwrappedtext_end_of_text_x = (right_justified_paragraph ? width - 1 : (new_paragraph ? paragraph_indent : 0) + GetSubstringWidth(s, n, draw_len)) + x;
							drawwrappedtext_last_char_width = GetSubstringWidth(s, n + draw_len - 1, 1);
						}
						
						drawwrappedtext_line_count++;
						
						// After a '}', the text up to the next '\\' or the end goes on the same
						// line, right-aligned, if it fits with 3 pixels to spare. If it does not
						// fit, it becomes the next line, right-justified.
						if (next_is_right_justified)
						{
							/* try to fit the right-justified text on the same line */
							int save_i = i;
							for (; i < len && s.charAt(i) != '\\'; i++) {}
							int m2 = GetSubstringWidth(s, token_start, i - token_start);
							if (m2 + m + 3 < width) {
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
						
						y += dy;
						right_justified_paragraph = next_is_right_justified;
						new_paragraph = false;
						if (next_is_new_paragraph)
						{
							// Each extra '\\' in a row is an empty paragraph, and adds
							// paragraph_y_space.
							while (i + 1 < len && s.charAt(i + 1) == '\\') {
								i++;
								token_start++;
								y += paragraph_y_space;
							}
							new_paragraph = true;
						}
				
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
						// Paged mode stops once the text is done, the next line would start below
						// the box, or, when straddlers are suppressed, the next line would hang
						// over the bottom edge.
						if (recurring_char_offset >= 0 && 
								(
								i == len || 
								y >= ytop + height
								|| drawwrappedtext_font_height + y > ytop + height && drawwrappedtext_dont_draw_straddler_at_bottom
								)) {
							// Like the normal exit, this clears the avoidance box and the
							// straddler flag, so both apply to one call only.
							NoClip();
							drawwrappedtext_avoidance_box_active = false;
							drawwrappedtext_dont_draw_straddler_at_bottom = false;
						
							if (i != len) {
								// end_of_text_y = -100 tells the caller that the text was cut off
								// on this page.
								drawwrappedtext_end_of_text_y = -100;
							}
							if (y <= ytop + height) {
								if (i == len) {
									// Returns -1 only when all the text fit. Otherwise it returns
									// the offset where the next page should start.
									return -1;
								}
								n = token_start;
							}
							return n;
						}
						was_space = false;
					}
					last_space = i;
				}
			}
			NoClip();
			drawwrappedtext_avoidance_box_active = false;
			drawwrappedtext_dont_draw_straddler_at_bottom = false;
			// Height used: total advance minus the spacing after the last line, with the XOFF
			// shift added back.
			n = y - ytop + XOFF - line_y_space;
		}
		else
		{
			drawwrappedtext_avoidance_box_active = false;
			drawwrappedtext_dont_draw_straddler_at_bottom = false;
			
			if (s != null && len != 0) {
				n = recurring_char_offset < 0 ? 0 : recurring_char_offset;
			}
			else {
				// Empty text in paged mode returns -1 ("done"). In height mode it returns one
				// line's height.
				if (recurring_char_offset >= 0) {
					dy = -1;
				}
				n = dy;
			}
		}
		return n;
	}
    
    public void DrawString_Ellipsis(String s, int x, int y, int w, int relative_arg)
    {
    	int len = 0;
    	if (s !=null)
    		len = s.length();
        int total_w = GetStringWidth(s);
        int length_of_substring_that_fits = 0;
        int i = 0;
        int ell_index_ht;
        int len_title = len;
    	
        for (i = 0; i < len; i++) {
        	if (s.charAt(i) == '}') {
        		break;}
        }
        ell_index_ht = i;
        
        // A '}' is drawn as a gap instead of a glyph, so the width leaves it out and adds the
        // 3-pixel gap that DrawWrappedText needs before it places right-aligned text on the same
        // line.
        if (ell_index_ht != len_title) {
        	total_w = GetSubstringWidth(s, 0, ell_index_ht) + GetSubstringWidth(s, ell_index_ht+1, len_title-ell_index_ht-1) + 3;
        }
        
        if (total_w < w) {
        	DrawWrappedText(true, s, x, y, w, GetFontHeight(), 0, 0, 0, 0, relative_arg, -1);
        } else {
	        int ellipsis_size = GetStringWidth("...");
	        // Stops at the first prefix that no longer fits beside "...", then steps back one
	        // character. If nothing fits, nothing is drawn.
	        for (length_of_substring_that_fits = 0; GetStringWidth(s, 0, length_of_substring_that_fits) < (w - ellipsis_size); length_of_substring_that_fits++);
	        length_of_substring_that_fits--;
	        if (length_of_substring_that_fits > 0) {
		        int subw = GetStringWidth(s, 0, length_of_substring_that_fits);
		        if (relative_arg == 1) {
		        	// relative_arg 1 centres the shortened text plus ellipsis on x. The pieces
		        	// themselves are drawn left-aligned.
		        	x -= (subw + ellipsis_size) >> 1;}
		        
		        DrawSubstring(s, 0, length_of_substring_that_fits, x, y, 0);
		        x += subw;
		        DrawString("...", x, y, 0);
	        }
        }
    }
	
	/**
	 * Scales each channel by current_state/max_state, e.g. 0x804020 at 1/2 gives 0x402010. Each
	 * channel is capped at 255 so states above max overbrighten instead of carrying into the next
	 * channel. max_state must not be 0.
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
	 * Linear blend: current_state == max_state gives color_init, and 0 gives color_after.
	 * current_state must stay within 0..max_state, because nothing here clamps the result.
	 */
	public int ModulateTwoColors(int color_init, int color_after, int current_state, int max_state)
	{
		int r = (((color_init >> 16) & 0xFF) * current_state + ((color_after >> 16) & 0xFF) * (max_state - current_state)) / max_state;
		int g = (((color_init >> 8) & 0xFF) * current_state + ((color_after >> 8) & 0xFF) * (max_state - current_state)) / max_state;
		int b = ((color_init & 0xFF) * current_state + (color_after & 0xFF) * (max_state - current_state)) / max_state;
		int new_color = (r << 16) + (g << 8) + b;
		return new_color;
	}

    public void DrawSoftbuttons(int color_bg, int color_text, int img_left_subid, int img_right_subid, int yoff)
    {
    	/* draw the two corner softbutton hotspot types. */
    	if (this.dph_draw_softbuttons)
    	{
			if (menu_mgr.menuGraphicalSoftbuttons == null || menu_mgr.menuGraphicalSoftbuttons.isLoaded() == false)
			{
				if (menu_mgr.menuGraphicalSoftbuttons == null)
					menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
				menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
			}
			
			SetColor(color_text);
			int img_id = 0;
			int margin = 10;
			// The softbutton strip holds five equal frames side by side, and the subid picks one.
			int subimage_w = menu_mgr.menuGraphicalSoftbuttons.getWidth() / 5;
			int subimage_h = menu_mgr.menuGraphicalSoftbuttons.getHeight() / 1;
    		
    		/* calc x positions */
    		int xpos_left = 1;
    		if (applet.positional_data != null) {
    			xpos_left = applet.positional_data[0][4];}
    		
    		int xpos_right = dph_screen_w__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][4] : 1) - subimage_w;
    		
    		int ypos = dph_screen_h__use_macro_instead + yoff - subimage_h - (applet.positional_data != null ? applet.positional_data[0][2] : 1);
			
    		if (img_left_subid >= 0)
    		{
				applet.gs60_renderer.DrawSubImage(menu_mgr.menuGraphicalSoftbuttons,
						xpos_left, ypos,
						subimage_w,
						subimage_h,
						xpos_left - subimage_w * img_left_subid,
						ypos - img_id * subimage_h,
						0xFFFFFF, 0);

				// The hotspots extend a 10-pixel margin past the image on each side, which makes
				// them easier to tap.
				applet.NoClip();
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
    
    public void DrawVerticallyScrollingMenuButtonOrTitle(GS60_MenuButton mb, int x, int y, int w, int relative_arg)
    {
    	int now = (int) SystemClock.uptimeMillis();
    	// Animation cycle: hold a page for 1250 ms, then slide one line height over 500 ms to the
    	// next page. After the last page, hold 500 ms more and go back to the start.
    	int delta_time = (now - mb.starting_time);
    	
    	int h = GetFontHeight();
    	int offset = 0;
    	// starting_time 0 means the animation has not started, so this frame only stamps the start
    	// time.
    	if (mb.starting_time == 0)
    	{
    		/* reset keyframe->begin */
    		mb.starting_time = now;
    	}
    	else if (delta_time > 1250)
    	{
    		delta_time -= 1250;
    		if (mb.next_scrolling_char < 0)
    		{
    			/* we're still at the last page, restart from the first page */
    			if (delta_time > 500)
    			{
    				/* reset keyframe->begin */
    				mb.scrolling_char = 0;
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
    				mb.starting_time = now;
    			}
    			else
    			{
    				/* slide into next keyframe */
    				offset = h * delta_time / 500; /* delta_time/500 = y percentage of h */
    			}
    		}
    	}
    	
    	// Leaves room for the left and right arrows drawn by DrawLeftRightNavigationArrows.
    	if (mb.navigate_to_menu_left != 0 || mb.navigate_to_menu_right != 0)
			w -= 22;
		
		if (mb.long_scrolling_name != null)
		{
			// The return value is the offset where the next page starts, or -1 after the last
			// page, which drives the branches above.
			mb.next_scrolling_char = DrawWrappedText(true, mb.long_scrolling_name, x, y,  w, h, offset, 0, 0, 0, relative_arg, mb.scrolling_char);
		}
    }
    
    public void DrawLeftRightNavigationArrows(GS60_MenuButton mb, int h)
    {
		// Flag 0x400000 turns the arrows off for this button.
		if ((mb.flags & 0x400000) == 0)
		{
			if (mb.navigate_to_menu_left != 0 || mb.navigate_to_menu_right != 0)
			{
				int arrow_y;
				int arrow_x1;
				int arrow_x2;
				int arrow_hs_w = 30;
				int arrow_hs_h = 18;
				
				arrow_y = applet.menu_bg_screen_yoff + applet.dynamic_little_boxes__title_y[applet.dynamic_little_boxes__cur_index] + (applet.dynamic_little_boxes__title_h[applet.dynamic_little_boxes__cur_index] >> 1) - 1;
				arrow_x1 = applet.menu_bg_screen_xoff + 1 + applet.dynamic_little_boxes__title_x[applet.dynamic_little_boxes__cur_index];
				arrow_x2 = applet.menu_bg_screen_xoff - 1 + applet.dynamic_little_boxes__title_x[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__title_w[applet.dynamic_little_boxes__cur_index];
				
				Touchscreen_HotspotRegistry_AddHotspot(arrow_x1 - 12, arrow_y - (arrow_hs_h >> 1), arrow_hs_w, arrow_hs_h, 12, 24);
				Touchscreen_HotspotRegistry_AddHotspot(arrow_x2 - 18, arrow_y - (arrow_hs_h >> 1), arrow_hs_w, arrow_hs_h, 13, 24);
				
				int color_bright = ModulateTwoColors(0xE5BB30, 0x2D2400, arrow_modulation_factor, 400);
				int color_dim = 0x2D2400;
				int i;
				// Draws each arrow as 6 one-pixel columns with heights 11, 9, 7, 5, 3, 1 around
				// arrow_y, pointing outward. A direction with no target is drawn in the dim
				// colour.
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
    	boolean draw_oh_bagle = false;
    	
    	draw_oh_bagle = (relative_arg & 0x4000) != 0;
    	
    	// A non-zero result from the project hook replaces the default drawing and is returned as
    	// the title height.
    	int title_h_overrider = PROJ_DrawMenuTitle(mb, draw_oh_bagle); /* possibly consume draw call */
    	if (title_h_overrider != 0)
    		return title_h_overrider;
    	
    	if (draw_oh_bagle)
    	{
			applet.graphical_font__menu.SetFontAndColor(0x961B1B, (applet.menu_mgr.cur_menu_id != 300 && applet.menu_mgr.cur_menu_id != 101) ? 0xFFFFFF : 0x350808, 0);
			
			DrawVerticallyScrollingMenuButtonOrTitle(mb,
					applet.dynamic_little_boxes__title_x[applet.dynamic_little_boxes__cur_index] + menu_bg_screen_xoff + (applet.dynamic_little_boxes__title_w[applet.dynamic_little_boxes__cur_index] >> 1),
					applet.dynamic_little_boxes__title_y[applet.dynamic_little_boxes__cur_index] + menu_bg_screen_yoff,
					applet.dynamic_little_boxes__title_w[applet.dynamic_little_boxes__cur_index] - 4,
					1);
			
	    	DrawLeftRightNavigationArrows(mb, applet.GetFontHeight(applet.graphical_font__menu) + 2);

    	}
    	
    	return applet.dynamic_little_boxes__title_h[applet.dynamic_little_boxes__cur_index];
    }
}
