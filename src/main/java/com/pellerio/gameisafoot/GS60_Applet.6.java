package com.pellerio.gameisafoot;

import android.os.Build;
import android.os.SystemClock;

class GS60_Applet {

	public int dph_screen_h__use_macro_instead;
	public boolean consume_all_user_input__be_careful_with_this;
	public int consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations;

	public GS60_Canvas cur_canvas;

	private GS60_Applet applet;

	public int arrow_modulation_factor;

	public PROJ_Menu_Mgr menu_mgr;

	public void DrawScrollBar(int num_total, int num_top, int num_drawn, int num_highlighted,
	int top_left_x, int top_left_y, int scrollbar_h, int color_prim_dark, int color_prim_light,
	int color_cyan_bright, int color_cyan_dark,
	int color_accent_bright)
	{
		// Nothing is drawn when every item already fits.
		if (num_drawn >= num_total) return;

		int up_arrow_center_y, dn_arrow_center_y;

 		ModulateTwoColors(color_cyan_bright,color_cyan_dark,arrow_modulation_factor,400);

		int up_arrow_left_x;
		int dn_arrow_left_x;
		
		int arrow_anim_factor = 0;

		{
			if (menu_mgr.menuVScrollArrowImage == null || menu_mgr.menuVScrollArrowImage.isLoaded() == false) {
					if (menu_mgr.menuVScrollArrowImage == null) menu_mgr.menuVScrollArrowImage = new GS60_Android_Image();
					menu_mgr.menuVScrollArrowImage.LoadImage("/menu_arrows_v.png");
			}

			arrow_anim_factor = 0;
			{
				int arrow_bounce_period=1000;					//means it completes a back-and-forth cycle within a second
				int arrow_bounce_half_period=arrow_bounce_period>>1;
				// The uptime is masked to a non-negative value so that the modulo is never
				// negative. The arrow frame switches every 500 ms.
				int arrow_bounce_rel_t = 0x7fffffff & (int)SystemClock.uptimeMillis();
				arrow_bounce_rel_t = arrow_bounce_rel_t % arrow_bounce_period;
				if (arrow_bounce_rel_t < arrow_bounce_half_period) {
					arrow_anim_factor = 1;
				}
			}

			// menu_arrows_v.png holds four frames in a 2x2 grid
			int arrow_height = menu_mgr.menuVScrollArrowImage.getHeight()/2;
			int arrow_width=menu_mgr.menuVScrollArrowImage.getWidth()/2;

			{
				int margin = 4;
				int arrow_transparency = 0xffffff;

				int arrow_y = top_left_y - arrow_height; if (arrow_y < 0) arrow_y = 0;

				// The up arrow is shown only when rows are scrolled off the top. It registers a
				// touch hotspot 10 that is padded by margin on each side.
				if (num_top != 0)
				{
					up_arrow_left_x = (top_left_x);
					up_arrow_center_y = (arrow_y+arrow_height);

					up_arrow_left_x -= arrow_width>>1;
					up_arrow_center_y-= arrow_height;
				
					applet.gs60_renderer.DrawSubImage(menu_mgr.menuVScrollArrowImage,
						up_arrow_left_x,
						up_arrow_center_y,
						arrow_width,
						arrow_height,
						up_arrow_left_x, up_arrow_center_y-arrow_height*arrow_anim_factor, arrow_transparency, 0);

					applet.NoClip();
					Touchscreen_HotspotRegistry_AddHotspot(up_arrow_left_x-margin,
						up_arrow_center_y-margin
					,arrow_width+margin*2, arrow_height+margin*2, 10, 24
					);
				}

				arrow_y = top_left_y+scrollbar_h;

				// The down arrow is kept on screen. It is shown only when rows remain below, and
				// it registers hotspot 11.
				if ((arrow_y  + arrow_height)>=dph_screen_h__use_macro_instead) arrow_y = dph_screen_h__use_macro_instead - arrow_height;
				if ((num_top + num_drawn) < num_total)
				{
					dn_arrow_left_x = (top_left_x); 
					dn_arrow_center_y = (arrow_y);
				
					dn_arrow_left_x -= arrow_width>>1;				
				
					applet.gs60_renderer.DrawSubImage(menu_mgr.menuVScrollArrowImage,
						dn_arrow_left_x,
						dn_arrow_center_y,
						arrow_width,
						arrow_height,
						dn_arrow_left_x-arrow_width, dn_arrow_center_y-arrow_height*arrow_anim_factor, arrow_transparency, 0);

					applet.NoClip();
					Touchscreen_HotspotRegistry_AddHotspot(dn_arrow_left_x-margin,
						dn_arrow_center_y-margin
					,arrow_width+margin*2, arrow_height+margin*2, 11, 24
					);
				}

			}

		}
	}


	// A full turn is 0x4000 units; sin_table holds the first quarter wave.
	public int Sin(int num) {
		int val = 0;

		boolean isNegative = false;

		num = num & 0x3fff;

		if (num >= 8192) {
			isNegative = true;
			if (num >= 12288) {
				num = 16384 - num;
			} else {
				num -= 8192;
			}
		} else if (num >= 4096) {
			num  = 8192 - num;
		}

		num = num >> 5;
		val = sin_table[num];

		if (isNegative) {
			val *= -1;
		}

		return val;
	}


	public short[] sin_table = new short[128+1];

	// Bit-by-bit fixed-point square root.
	public int ComputeSqrt(int num) {

		int op  = num;
    	int res = 0;
    	int one = 1 << 22;
    	int one_sqr = 1 << 30;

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

		res+=64;

		return res;
	}



	public void DrawScaledSubImageClippedAgainstClipRect(GS60_Android_Image img, int rel_x1, int rel_y1, int rel_x2, int rel_y2, int rel_x3, int rel_y3
		, int rel_x4, int rel_y4, int src_x, int src_y, int src_w, int src_h, int color
	, int transparency
	, int clip_x, int clip_y, int clip_w, int clip_h
	) {
		
			// Clip vertically
			if (rel_y1 < rel_y3) {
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
					// The subtraction is widened to long before the shift so that large spans
					// don't overflow int. The divisor can't be zero here because equal edges
					// already returned above.
					int percent_retained = (int)((((long)(rel_y3-clip_y))<<14)/(rel_y3-rel_y1)); 
					rel_y2 = clip_y;
					rel_y1 = clip_y;
					src_y += (int)(((long)src_h * (16384-percent_retained)) >> 14);
					src_h  = (int)(((long)src_h * percent_retained) >> 14);
					}

				if (rel_y3 > clip_y_plus_clip_h) {
					int percent_retained = (int)((((long)(clip_y_plus_clip_h-rel_y1))<<14)/(rel_y3-rel_y1)); 
					rel_y4 = clip_y_plus_clip_h;
					rel_y3 = clip_y_plus_clip_h;
					src_h  = (int)(((long)src_h * percent_retained) >> 14);
					}

			} else {//rel_y1 >= rel_y3

				int clip_y_plus_clip_h = clip_y + clip_h;
				if( (rel_y1 <= clip_y )
					||
					(rel_y3 >= clip_y_plus_clip_h)
					||(rel_y3 == rel_y1)
				) {
				// Entirely outside the clip region
				return;
				}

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
	
	public GS60_BitStreamReader huffman_bitstream = new GS60_BitStreamReader();
	public byte huffman_table[];

	public int Huffman_GetStringLen(GS60_BitStreamReader bs) {
		// This starts at -1 so that the terminating 0 char is not counted in the length.
		int retval = -1;
		int bits_per_idx;
		char ch;

		// The decoder walks the tree stored in huffman_table. The first 10 bits give the width of
		// each index, and each symbol restarts at bit 10 at the tree root. A bit of 0 means an
		// inner node, where a 1 from bs skips the left subtree and a 0 steps past the stored skip
		// count. A bit of 1 means a leaf that holds the char. A decoded 0 ends the string.
		huffman_bitstream.Init(huffman_table);
		bits_per_idx = huffman_bitstream.Read(10);
		do {
			++retval;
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
		} while (ch != 0);
		return retval;

	}

	/**
	 * This consumes the same bits from bs as Huffman_GetStringLen. Using a separate reader at the
	 * same position gives matching text. len only presizes the buffer.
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
	
	public void propagateKeyPressed(int keyCode) {
		// Key presses are dropped while input is consumed, during loading, or before the menu
		// manager exists. Key releases are still always passed on.
		if ( (consume_all_user_input__be_careful_with_this == false)
		&&
			(consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations == 0)
		&&
			(menu_mgr != null)
			) {
				// A menu that claims the key keeps it away from the canvas.
				if (menu_mgr.PROJ_HijackKeyPress(menu_mgr.cur_menu_id, keyCode)) {
					// Don't propagate, but don't panic
				} else if (cur_canvas != null) {
					cur_canvas.keyPressed(keyCode);
				}
		}
	}

	public void propagateKeyReleased(int keyCode) {
		if (cur_canvas != null) {
			cur_canvas.keyReleased(keyCode);
		}
	}

	public void propagateKeyPressedAndReleased(int keyCode) {
		propagateKeyPressed(keyCode);
		propagateKeyReleased(keyCode);
	}

	
	private void propagatePaint(GS60_Canvas can) {
		applet.m_GS60_MicrotransactionMgr.process();
		UsageTracking_Timeline__Process();

		if (can != null) {
			// Hotspots are rebuilt every frame, so the clear must come before paint registers new
			// ones.
			Touchscreen_HotspotRegistry_Clear();

			can.paint();
		}

		ConditionallyDrawIphoneLikeActivityIndicator();
	}

	
	/**
	 * Unreserved URL characters are copied as they are, and everything else becomes %XX. Only the
	 * low 8 bits of ch are encoded, so 'é' (0xE9) gives %E9 and characters above 0xFF lose their
	 * high byte.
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
			int low_hex_digit_val =(ch&0xf);
			int high_hex_digit_val=((ch>>4)&0xf);
			sb.append( (char)( (high_hex_digit_val<10) ?
					('0' + high_hex_digit_val) : ('A' + (high_hex_digit_val - 10))) );
			sb.append( (char)( (low_hex_digit_val<10) ?
					('0' + low_hex_digit_val) : ('A' + (low_hex_digit_val - 10))) );
		}
	}

	public void StringBuffer_AppendString_UrlEncoded(StringBuffer sb, String string_to_append_with_escaped_spaces, int flags) {
		int len = string_to_append_with_escaped_spaces.length();
		int j;
		for (j=0; j<len; ++j) {
			char ch = string_to_append_with_escaped_spaces.charAt(j);
			applet.StringBuffer_AppendChar_UrlEncoded(sb,
				ch
				, flags);
		}
	}

	public void UsageTracking_TrackOsVersionAndWhatnot() {
		int os_ver_url_portion = 23001; 
		// Each stat is set to an absolute value by adding the difference from its current value.
		UsageTracking_Increment(0,100000,1-UsageTracking_GetVal(0,100000));
		UsageTracking_Increment(0,100002,os_ver_url_portion-UsageTracking_GetVal(0,100002));

		int sdk_int = -1;

		// If reading the SDK level fails, the stat records -1.
		try {
			sdk_int = Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}

		UsageTracking_Increment(0,100010,sdk_int-UsageTracking_GetVal(0,100010));

		UsageTracking_Increment(0,100003,33554432-UsageTracking_GetVal(0,100003));

		UsageTracking_Increment(0,100004,11-UsageTracking_GetVal(0,100004));
	}

	public int UsageTracking_AppendStatsToSB(int category, int divisor, StringBuffer sb) {
		return 0;
	}

	private int[] png_checksum__crc_table = new int[256];
	private boolean png_checksum__crc_table_computed;
	
	private void png_checksum__make_crc_table()
  	{
  		int c;
  		int n, k;

  		for (n = 0; n < 256; n++)
    	{
      		c = (int)n;
      		for (k = 0; k < 8; k++)
        		c = ((c & 1) != 0) ?
          		(0xedb88320 ^ (((c >> 1)) & 0x7fffffff)) :
          		(((c >> 1)) & 0x7fffffff);
      		png_checksum__crc_table[n] = c;
    	}
      	png_checksum__crc_table_computed = true;
  	}

  
  // Return the CRC of the bytes buf[offset..len-1].
  public int png_checksum__compute_crc(byte buf[], int len, int offset)
  {
	if (!png_checksum__crc_table_computed)
		png_checksum__make_crc_table();

	// The CRC starts at all ones and the result is inverted at the end, which is the standard
	// CRC-32 used by PNG and zlib.
	int c = -1;

	int small_loop_count = len - offset;
	int big_loop_count = small_loop_count >> 4;//divide by 16
	// i counts the leading bytes modulo 16. For 37 bytes, big_loop_count is 2 and i starts at 4,
	// so 5 single-byte steps run before two 16-byte blocks. The bytes covered are
	// buf[offset..len-1], so len is an end index and not a count.
	int i = small_loop_count - (big_loop_count<<4) - 1;

	// Leading bytes that don't fill a block of 16
	for (; i >=0; --i,++offset)
    {
	  // The mask after >> 8 clears the sign bits that an arithmetic shift copies in. This stands
	  // in for an unsigned shift.
	  c = png_checksum__crc_table[((c ^ ((int)buf[offset])) & 0xff)] ^ (((c >> 8)) & 0x00000000ffffff);
    }

	
	//begin 16-instruction loop
	for (i = big_loop_count - 1; i >=0; --i)
    {
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+0])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+1])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+2])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+3])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+4])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+5])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+6])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+7])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+8])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+9])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+10])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+11])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+12])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+13])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+14])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		c = (png_checksum__crc_table[((c ^ ((int)buf[offset+15])) & 0xff)] ^ (((c >>8)) & 0x000000ffffff));
		offset += 16;
	}

    return ~c;
  }

}
