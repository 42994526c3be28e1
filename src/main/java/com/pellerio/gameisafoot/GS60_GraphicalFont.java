package com.pellerio.gameisafoot;

class GS60_GraphicalFont {

	private int first_char_in_font;
	private int last_char_in_font;
	private int num_extended_chars;
	private char extended_char[];
	private int extended_chars_offset;

	private GS60_Android_Image font_images[];
	private int[] fg_color;
	private int[] bg_color;
	private boolean[] font_slot_tinted;
	private int[] rotation;
	private short[] split_image_num;
	private short[] split_image_x;
	private short[] split_image_y;
	private short[] split_image_w;
	private short[] split_image_h;
	private short[] split_image_yoff;
	private int num_split_images;

	public int font_height;
	private int font_yoff;
	public int font_kerning;
	public boolean fullcolor_font;
	public boolean is_phone_font;
	public int phone_font_id;

	private int cur_tint_index;
	private int num_tint_combos;

	private int tile_file_data__first_image_index;
	private byte temp_file_data[] = null; // for storing the byte[] array
	// of file data
	private int exact_fg_color;

	GS60_Applet applet;

	// -------------------------------------------------------------
	// HELPER_ConvertCharToArrayIndex() Supply a printable character and
	// return the array index for our struct/arrays which corresponds to that
	// character.
	// -------------------------------------------------------------
	private int HELPER_ConvertCharToArrayIndex(char ch) {
		// Characters above last_char_in_font are looked up in the extended list, which is only
		// filled for 16-bit fonts. An unknown one maps to index 0, the glyph of
		// first_char_in_font. Characters below first_char_in_font are not handled here, so callers
		// must not pass them.
		if (ch > last_char_in_font) {
			// character is not a "normal" character, so search the
			// extended characters for it
			int j;
			for (j = 0; j < num_extended_chars; j++) {
				if (extended_char[j] == ch) {
					// Extended glyph entries are stored after the normal range, starting at
					// extended_chars_offset.
					return (extended_chars_offset + j);
				}
			}
			return 0; // unknown character
		} else {
			return (ch - first_char_in_font);
		}
	}

	public void Init(GS60_Applet app, String j2me_fname, int alternate_phone_font,
			int num_tint_combinations, int flags) {
		boolean is_16_bit = false;
		int num_chars_in_font;
		int nbits_x, nbits_y, nbits_w, nbits_h, nbits_yoff;
		int ascent, descent;

		applet = app; // give the font a hint what our parent "system" is
		cur_tint_index = 0;
		font_kerning = 0x7F; // use sentinel value 0x7f to indicate that we just
		// want to autodect the best font kerning
		fullcolor_font = false; // only applicable for font files that contain
		// their own color information
		phone_font_id = alternate_phone_font;
		is_phone_font = false;
		num_tint_combos = num_tint_combinations;

		temp_file_data = GS60_AssetMgr
				.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead(j2me_fname);

		GS60_BitStreamReader bs = new GS60_BitStreamReader();
		bs.Init(temp_file_data);

		// A type 3 file has an extra header with its own byte count, type 2 is always 16-bit, and
		// any other type is read as an 8-bit font with no extra header.
		int _type = bs.Read(8);
		if (_type==3) {
			int nbytes_header = bs.Read(8);
			byte file_flags = (byte) bs.Read(8);
			is_16_bit = ((file_flags & (1 << 0)) != 0);
			fullcolor_font = ((file_flags & (1 << 1)) != 0);
			// Kerning is read as a signed byte, so a file can give negative kerning, and a stored
			// 0x7F still means autodetect below.
			font_kerning = (byte) bs.Read(8);
			// now read any extra info that we don't know what to do with yet...
			for (int j = 2; j < nbytes_header; j++) {
				bs.Read(8);
			}
		} else if (_type==2) {
			is_16_bit = true;
		} 

		font_height = bs.Read(8);
		descent = bs.Read(8);
		ascent = bs.Read(8);

		num_split_images = bs.Read(8);

		nbits_x = bs.Read(4);
		nbits_y = bs.Read(4);
		nbits_w = bs.Read(4);
		nbits_h = bs.Read(4);
		nbits_yoff = bs.Read(4);

		// if kerning is unspecified, choose one based on font height
		if (font_kerning == 0x7F) {
			// For example, height 11 gives 1, height 12 gives 2, and height 24 gives 3.
			font_kerning = (font_height + 12) / 12; // very small fonts
			// kern at 1 pixel, then
			// from 12-23 to kern at 2
			// pixels, from 24-35 to kern
			// at 3 pixels, and so on.
		}

		// Sizes the field that holds each glyph's image number, so it has to follow
		// num_split_images being read.
		int nbits_img = GS60_BitStreamReader.Utility_BitsReqdToRepresentIntRange(num_split_images);

		// OK, header is read: set up internal structures
		first_char_in_font = bs.Read(8);
		last_char_in_font = bs.Read(8);

		// we might be looking at a 16 bit font file. If so, we'll need to
		// do some more work.
		num_chars_in_font = last_char_in_font - first_char_in_font + 1;

		if (is_16_bit) {
			// In a 16-bit file a 10-bit count, at most 1023, and a 5-bit field width follow; each
			// extended character code is then stored in that many bits.
			num_extended_chars = bs.Read(10);
			int nbits_biggest_extended_char = bs.Read(5);
			extended_char = new char[num_extended_chars];
			for (int j = 0; j < num_extended_chars; j++) {
				extended_char[j] = (char) bs.Read(nbits_biggest_extended_char);
			}
			extended_chars_offset = num_chars_in_font;
			num_chars_in_font += num_extended_chars;

		}

		split_image_num = new short[num_chars_in_font];
		split_image_x = new short[num_chars_in_font];
		split_image_y = new short[num_chars_in_font];
		split_image_w = new short[num_chars_in_font];
		split_image_h = new short[num_chars_in_font];
		split_image_yoff = new short[num_chars_in_font];

		fg_color = new int[num_tint_combinations];
		bg_color = new int[num_tint_combinations];
		font_slot_tinted = new boolean[num_tint_combinations];
		int j;
		for (j = 0; j < num_tint_combinations; j++) {
			fg_color[j] = 0x000000;
			bg_color[j] = 0x000000;
			font_slot_tinted[j] = false;
		}

		rotation = new int[num_tint_combinations];

		font_images = new GS60_Android_Image[num_split_images
				* num_tint_combinations];

		for (j = 0; j < num_chars_in_font; j++) {
			// A 0 bit marks a character with no glyph. Its width of 0 makes the width and draw
			// code treat it as empty, while kerning is still added.
			if (bs.Read(1) != 0) {
				split_image_num[j] = (short) bs.Read(nbits_img);
				split_image_x[j] = (short) bs.Read(nbits_x);
				split_image_y[j] = (short) bs.Read(nbits_y);
				split_image_w[j] = (short) bs.Read(nbits_w);
				split_image_h[j] = (short) bs.Read(nbits_h);
				split_image_yoff[j] = (short) bs.Read(nbits_yoff);
			} else {
				split_image_w[j] = 0;
			}
		}

		// now we may need some adjusting if we need to completely replace real font metrics with our
		// "fake font meterics"
		if(ascent < descent*3/4) {
			// replace
			int new_ascent = descent*3/4;
			font_yoff = new_ascent-ascent;
			
			ascent = new_ascent;
			font_height = font_height + font_yoff;
			
		}
		if(descent < ascent*3/4) {
			// replace
			int new_descent = ascent*3/4;
			int descent_adjustment = new_descent-descent;
			descent = new_descent;
			font_height = font_height + descent_adjustment;
		}
			
		// Images start on a byte boundary, and Tint starts reading them at this saved offset.
		bs.SyncToByteBoundary();
		tile_file_data__first_image_index = bs.GetOffset();
	}

	// -------------------------------------------------------------
	public void InitPhoneFont(GS60_Applet app, int phone_font, int flags) {
		applet = app; // give the font a hint what our parent "system" is
		is_phone_font = true;
		phone_font_id = phone_font;
	}

	// -------------------------------------------------------------
	public void Release() {
		// explicitly remove references to things that we allocated
		fg_color = null;
		bg_color = null;
		font_slot_tinted = null;
		rotation = null;
		extended_char = null;
		split_image_num = null;
		split_image_x = null;
		split_image_y = null;
		split_image_w = null;
		split_image_h = null;
		split_image_yoff = null;
		if (font_images != null) {
			// The count matches how font_images was allocated in Init.
			for (int j = 0; j < (num_split_images * num_tint_combos); j++) {
				if (font_images[j] != null) {
					font_images[j].ReleaseImage();
				}
			}
		}
		font_images = null;
		// This also drops the file data, so no Tint can follow a Release.
		Finalize(); // see if we can GC away the temp_file_data
	}

	// -------------------------------------------------------------
	// Build the font images for the next tint slot from the tile file data.
	// Only the first slot is ever built, always as white on black; the
	// actual color is applied when drawing.
	// -------------------------------------------------------------
	public void Tint(int _bg_color, int _fg_color, int flags) {
		int j, k;

		try {

			// Only the first call builds anything; later calls, after cur_tint_index has moved on,
			// return straight away.
			if (cur_tint_index != 0) { // only the default slot gets built
				return;
			}
			int starting_img_index;
			GS60_BitStreamReader bs;

			// The requested colors are ignored: slot 0 is always built white on black, and the
			// unrotated draw path applies the real color through exact_fg_color.
			_fg_color = 0x00FFFFFF;
			_bg_color = 0x00000000;
			
			if (cur_tint_index >= num_tint_combos) {
				return;
			}

			// fill in the next available bank
			int tint_index = cur_tint_index;
			cur_tint_index = tint_index + 1;
			font_slot_tinted[tint_index] = true;
			// The low two bits of flags pick the rotation, 0 to 3. Any nonzero value takes the RLE
			// path instead of the PNG path.
			rotation[tint_index] = flags & 0x3;
			fg_color[tint_index] = _fg_color;
			bg_color[tint_index] = _bg_color;

			// make the new font bank

			// make a bitstream reader from the font information
			bs = new GS60_BitStreamReader();
			bs.Init(temp_file_data);
			// The image data starts where Init stopped reading the header and glyph table. This
			// reader needs temp_file_data, so Tint has to run before Finalize or Release drops it.
			bs.SetOffset(tile_file_data__first_image_index); // position the
			// stream on the
			// first bit of
			// the first image
			starting_img_index = tint_index * num_split_images;

			for (j = 0; j < num_split_images; j++) {
				GS60_DynamicImage dy_img = new GS60_DynamicImage();

				int img_index = starting_img_index + j;
				if (font_images[img_index] != null) {
					font_images[img_index].ReleaseImage();
				}

				// Images in the file are byte-aligned, so every image read starts on a byte
				// boundary.
				bs.SyncToByteBoundary();

				if (rotation[tint_index] != 0) {
					// first load our character image from file
					GS60_DynamicImage rotated_img = new GS60_DynamicImage();

					dy_img.LoadFromAdaptiveRleBitstream(bs, true);
					dy_img.StencilPalette(bg_color[tint_index],
							fg_color[tint_index]);
					// change the transparent color for the soon-to-be
					// rotated image.
					dy_img.ChangePaletteColor(bg_color[tint_index],
							0xFF00FF);

					// now make a rotated, mirrored img
					rotated_img.CreateFromDynamicImage_Special(dy_img,
							rotation[tint_index]);

					// set the image with the rotated version
					if (font_images[img_index] == null) {
						font_images[img_index] = new GS60_Android_Image();
					}

					// COPY the BMP to our permanent font store
					font_images[img_index].LoadImageFromMemoryImage(
							rotated_img.GetBMP(), 0, rotated_img.GetBMPSize(),
							false);
					dy_img.Release();
					rotated_img.Release();

				} else { // rotation == 0

					bg_color[tint_index] = 0x000000;
					// let's see if we've done this color before
					for (k = 0; k < tint_index; k++) {
						if (fg_color[tint_index] == fg_color[k]) {
							break;
						}
					}
					// A slot whose fg color matches an earlier slot returns without building any
					// images. With only slot 0 ever built, the loop never finds a match.
					if (k != tint_index) { // already built for an earlier slot
						return;
					}

					// walk the chunks of the PNG stored in the file data
					byte[] PNG_ITERATOR_png_buf = temp_file_data;
					int PNG_ITERATOR_png_offset = bs.byte_offset;
					int PNG_ITERATOR_temp_csum_loc;
					int PNG_ITERATOR_png_iter =  PNG_ITERATOR_png_offset;
					int png_palette_offset = 0;
					int png_palette_len = 0;
					int png_alpha_offset = 0;
					if(!fullcolor_font) {
						while(true) {
							// step to the data of the next chunk: at the start skip the
							// signature and the first chunk header, otherwise skip the
							// current chunk data, its crc and the next chunk header
							if (PNG_ITERATOR_png_iter == PNG_ITERATOR_png_offset) {
								// The first step skips the 8-byte PNG signature plus the 8-byte
								// header of the first chunk, landing on its data.
								PNG_ITERATOR_png_iter += 16;
							} else {
								// Each PNG chunk is a 4-byte big-endian length, a 4-byte type, the
								// data and a 4-byte CRC, and the iterator always points at the
								// first data byte of a chunk, so iter-8 is its length and iter-4
								// its type. Stepping on adds the data length plus 12 (CRC, next
								// length, next type); for a chunk of 768 bytes starting at 100,
								// the next data starts at 880.
								PNG_ITERATOR_png_iter += (((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+0]&0xff) << 24) 
									+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+1]&0xff) << 16) 
									+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+2]&0xff) << 8) 
									+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+3]&0xff) << 0) 
									+ 12);
							} 

							// found the end
							if (PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-4] == 'I'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-3] == 'E'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-2] == 'N'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-1] == 'D') {
								// Recoloring happens only when both a palette and a transparency
								// chunk were seen, so palettes without transparency keep their
								// file colors.
								if(png_palette_offset != 0 && png_alpha_offset != 0) {
									// PLTE and tRNS chunks located: recolor the palette
									for(k=0;k<png_palette_len;k=k+3) {
										temp_file_data[png_palette_offset+k+0]=
										(byte)(fg_color[tint_index]>>16&0xff);
										temp_file_data[png_palette_offset+k+1]=
										(byte)(fg_color[tint_index]>>8&0xff);
										temp_file_data[png_palette_offset+k+2]=
										(byte)(fg_color[tint_index]>>0&0xff);
									}
									// have to recompute the chunk checksum now
									PNG_ITERATOR_temp_csum_loc = png_palette_offset
										+ (((PNG_ITERATOR_png_buf[png_palette_offset-8+0]&0xff) << 24) 
										+ ((PNG_ITERATOR_png_buf[png_palette_offset-8+1]&0xff) << 16) 
										+ ((PNG_ITERATOR_png_buf[png_palette_offset-8+2]&0xff) << 8) 
										+ ((PNG_ITERATOR_png_buf[png_palette_offset-8+3]&0xff) << 0));
									PNG_ITERATOR_png_buf[PNG_ITERATOR_temp_csum_loc+0]=(byte)(GS60_Applet.static_applet.png_checksum__compute_crc( PNG_ITERATOR_png_buf,PNG_ITERATOR_temp_csum_loc,(png_palette_offset-4))>>24); 
									PNG_ITERATOR_png_buf[PNG_ITERATOR_temp_csum_loc+1]=(byte)(GS60_Applet.static_applet.png_checksum__compute_crc( PNG_ITERATOR_png_buf,PNG_ITERATOR_temp_csum_loc,(png_palette_offset-4))>>16); 
									PNG_ITERATOR_png_buf[PNG_ITERATOR_temp_csum_loc+2]=(byte)(GS60_Applet.static_applet.png_checksum__compute_crc( PNG_ITERATOR_png_buf,PNG_ITERATOR_temp_csum_loc,(png_palette_offset-4))>>8); 
									PNG_ITERATOR_png_buf[PNG_ITERATOR_temp_csum_loc+3]=(byte)(GS60_Applet.static_applet.png_checksum__compute_crc( PNG_ITERATOR_png_buf,PNG_ITERATOR_temp_csum_loc,(png_palette_offset-4))>>0); 
								}
								break;
							} 

							// palette chunk
							if (PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-4] == 'P'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-3] == 'L'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-2] == 'T'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-1] == 'E') {
								png_palette_offset = PNG_ITERATOR_png_iter;
								png_palette_len = (((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+0]&0xff) << 24) 
										+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+1]&0xff) << 16) 
										+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+2]&0xff) << 8) 
										+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+3]&0xff) << 0) 
										);
							} 

							// transparency chunk
							if (PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-4] == 't'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-3] == 'R'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-2] == 'N'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-1] == 'S') {
								png_alpha_offset = PNG_ITERATOR_png_iter;
							} 
						}
					} else {
						
						// only look for the end
						while(true) {
							if (PNG_ITERATOR_png_iter == PNG_ITERATOR_png_offset) {
								PNG_ITERATOR_png_iter += 16;
							} else {
								PNG_ITERATOR_png_iter += (((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+0]&0xff) << 24) 
									+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+1]&0xff) << 16) 
									+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+2]&0xff) << 8) 
									+ ((PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-8+3]&0xff) << 0) 
									+ 12);
							} 		
						
							if (PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-4] == 'I'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-3] == 'E'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-2] == 'N'
									&& PNG_ITERATOR_png_buf[PNG_ITERATOR_png_iter-1] == 'D') {
								break;
							}
						}
					}
					
					// png iteration completed here....
					if (font_images[img_index]==null) {
						font_images[img_index] = new GS60_Android_Image();
					}
					// The PNG ends 4 bytes past the IEND type, where IEND's CRC ends, hence the +4
					// in this length and in the stream skip below.
					font_images[img_index].LoadImageFromMemoryImage(PNG_ITERATOR_png_buf,PNG_ITERATOR_png_offset,(PNG_ITERATOR_png_iter - PNG_ITERATOR_png_offset + 4),false);

					// update the stream to reflect how far we've come
					bs.Skip(( PNG_ITERATOR_png_iter - PNG_ITERATOR_png_offset + 4)*8);
				} // rotation==0
			} // for all the font images
		}
		catch (Exception e) {
		}

	}

	// -------------------------------------------------------------
	public void Finalize() {
		try {
			if (temp_file_data != null) {
				temp_file_data = null; // GC
				temp_file_data = null; // GC
			}
		} catch (Exception e) {
		}
	}

	// -------------------------------------------------------------
	// Select this font and pick the tinted slot closest to the requested
	// colors for the requested rotation.
	// -------------------------------------------------------------
	public void SetFontAndColor(int _bg_color, int _fg_color, int flags) {
		int j;
		// Kept for the unrotated draw, which tints at draw time with this exact color rather than
		// the slot's color.
		exact_fg_color = _fg_color;
		applet.cur_font = this;
		int fg_red, fg_grn, fg_blu;
		int bg_red, bg_grn, bg_blu;
		if (is_phone_font) {
			applet.SetColor(_fg_color);
			return;
		}
		fg_red = (_fg_color >> 16) & 0xFF;
		fg_grn = (_fg_color >> 8) & 0xFF;
		fg_blu = (_fg_color >> 0) & 0xFF;
		bg_red = (_bg_color >> 16) & 0xFF;
		bg_grn = (_bg_color >> 8) & 0xFF;
		bg_blu = (_bg_color >> 0) & 0xFF;

		int best_index = 0;
		int cur_best_score = 999999999;
		int cur_diff_score, cur_diff_color;
		// Only built slots with a matching rotation count. If none match, best_index stays 0.
		for (j = 0; j < num_tint_combos; j++) {
			if (((flags & 0x3) == rotation[j]) && (font_slot_tinted[j])) {
				// sum of the per-component differences, with the fg_color
				// difference weighted twice as much as the bg_color difference
				cur_diff_color = fg_color[j];
				cur_diff_score = Math.abs(((cur_diff_color >> 16) & 0xFF) - fg_red)
						+ Math.abs(((cur_diff_color >> 8) & 0xFF) - fg_grn)
						+ Math.abs((cur_diff_color & 0xFF) - fg_blu);
				cur_diff_score *= 2;
				cur_diff_color = bg_color[j];
				cur_diff_score += Math.abs(((cur_diff_color >> 16) & 0xFF) - bg_red)
						+ Math.abs(((cur_diff_color >> 8) & 0xFF) - bg_grn)
						+ Math.abs((cur_diff_color & 0xFF) - bg_blu);
				if (cur_diff_score < cur_best_score) {
					cur_best_score = cur_diff_score;
					best_index = j;
				}
			}
		}
		cur_tint_index = best_index;
	}

	// -------------------------------------------------------------
	// GetSubstringWidth(String string,int offset,int length)
	//
	// return the number of pixels required to print the specified substring of
	// the given text in this font. The desired substring is
	// specified by giving its offset into the text and its length.
	// -------------------------------------------------------------
	public int GetSubstringWidth(String str, int start_index, int num_chars) {
		int j;
		int retval;
		int ch;
		if (is_phone_font) {
			// Phone fonts report a fixed width of 10 whatever the text is.
			return (10);
		}
		retval = 0;
		for (j = start_index; j < (start_index + num_chars); j++) {
			ch = HELPER_ConvertCharToArrayIndex(str.charAt(j));
			retval = retval + split_image_w[ch];
		}
		// Kerning goes between characters only: widths 5, 6 and 5 with kerning 1 give 16 + 2 = 18.
		if (num_chars > 1) { // apply kerning only if it matters
			retval = retval + ((num_chars - 1) * font_kerning);
		}
		return (retval);
	}

	// -------------------------------------------------------------
	// GetStringWidth(String string)
	//
	// return the number of pixels required to print the specified text in
	// this font
	// -------------------------------------------------------------
	public int GetStringWidth(String str) {
		int len;
		len = str.length();
		return (GetSubstringWidth(str, 0, len));
	}

	// -------------------------------------------------------------
	// DrawSubstring(String str,int offset,int length,int x,int y
	//
	// Draw a portion of a text string. The string to be rendered is str,
	// the number of characters is draw_len and its offset is draw_start.
	// When clip_y_top is not negative, the glyphs are clipped vertically
	// to clip_y_top..clip_y_bot.
	// -------------------------------------------------------------
	public void DrawSubstring(String str, int draw_start, int draw_len, int x,
			int y, int clip_y_top, int clip_y_bot) {
		int j, draw_color, screen_y;
		int base_image;
		int screen_h;
		int img_w, img_h;
		int ch; // the character's array index

		if (draw_len == 0)
			return;

		if (is_phone_font) {
			return;
		} else {
			base_image = (cur_tint_index * num_split_images);

			// Rotated slots draw from the rotated images, and each rotation moves the pen along a
			// different axis: 1 down, 2 left, 3 up.
			if (rotation[cur_tint_index] != 0) {
				// complicated rotated version
				switch (rotation[cur_tint_index]) {
				case 0:
					y = y + font_yoff;
					break;
				case 1:
					x = x - font_yoff;
					break;
				case 2:
					y = y - font_yoff;
					break;
				case 3:
					x = x + font_yoff;
					break;
				}
				for (j = draw_start; j < draw_start + draw_len; j++) {
					ch = HELPER_ConvertCharToArrayIndex(str.charAt(j));
					
					// characters may have zero width
					if (split_image_w[ch] > 0) {
						GS60_Android_Image img = font_images[split_image_num[ch] + base_image];
						img_w = img.getWidth();
						img_h = img.getHeight();

						switch (rotation[cur_tint_index]) {
						case 0:
							break;
						case 1:
							applet.gs60_renderer.DrawSubImage(img,
								(x - split_image_yoff[ch]-split_image_h[ch]),
								y, 
								split_image_h[ch], 
								split_image_w[ch],
								// xoffset
								(x - split_image_yoff[ch]- img_w)+split_image_y[ch],
								// yoffset
								(y-split_image_x[ch]),
								
								
								0xFFFFFF, 0);
							// The renderer may leave a clip set, so it is cleared after each
							// glyph.
							applet.NoClip();
							break;
						case 2:
							applet.gs60_renderer.DrawSubImage(img,
									(x - split_image_w[ch]),
									(y-split_image_yoff[ch]-split_image_h[ch]), 
									split_image_w[ch],
									split_image_h[ch],
									(x - img_w)+split_image_x[ch],
									(y-split_image_yoff[ch]-img_h)+split_image_y[ch],
									0xFFFFFF, 0);
							applet.NoClip();
							break;
						case 3:
							applet.gs60_renderer.DrawSubImage(img,
									(x+split_image_yoff[ch]), 
									(y - split_image_w[ch]),
									// dst_w
									split_image_h[ch], 
									split_image_w[ch],
									// xoffset correction
									(x+split_image_yoff[ch])-split_image_y[ch],
									// yoffset correction
									(y-img_h)+split_image_x[ch],
									0xFFFFFF, 0);
							applet.NoClip();
							break;
						}

						switch (rotation[cur_tint_index]) {
						case 0:
							x += split_image_w[ch];
							break;
						case 1:
							y += split_image_w[ch];
							break;
						case 2:
							x -= split_image_w[ch];
							break;
						case 3:
							y -= split_image_w[ch];
							break;
						}
					}
					switch (rotation[cur_tint_index]) {
					case 0:
						x += font_kerning;
						break;
					case 1:
						y += font_kerning;
						break;
					case 2:
						x -= font_kerning;
						break;
					case 3:
						y -= font_kerning;
						break;
					}
				}
			} else { // DRAW unrotated font
				// font_yoff is the extra ascent added in Init, which moves glyphs down to the
				// enlarged baseline.
				y = y + font_yoff;
				if(fullcolor_font) {
					// Full-color fonts are drawn with white so the renderer leaves their own
					// colors as they are.
					draw_color = 0x00FFFFFF;
				} else {
					draw_color = exact_fg_color;
				}
				for (j = draw_start; j < draw_start+draw_len; j++) {
					char cur_char = str.charAt(j);
					ch = HELPER_ConvertCharToArrayIndex(cur_char);
					
					// characters may have zero width
					if(split_image_w[ch] > 0) {
						screen_y = y + split_image_yoff[ch];
						screen_h = split_image_h[ch];
						if (clip_y_top >= 0)
						{
							// Glyph rows above the clip are dropped by moving the top down; with
							// clip_y_top 10 and screen_y 6, 4 rows are cut. The bottom is then cut
							// to clip_y_bot, and a height of 0 or less skips the glyph.
							if (clip_y_top > screen_y)
							{
								int diff = clip_y_top - screen_y;
								screen_y += diff;
								screen_h -= diff;
							}
							if (clip_y_bot < (screen_y + screen_h))
								screen_h = clip_y_bot - screen_y;
						}

						// Spaces are never drawn, but they still advance the pen by their width
						// and the kerning.
						if (screen_h > 0 && cur_char != ' ') {
							applet.gs60_renderer.DrawSubImage(
								// font image
								font_images[split_image_num[ch] + base_image], 
								// dst_x 
								x, 
								// dst_y
								screen_y, 
								// dst_w
								split_image_w[ch], 
								// dst_h
								screen_h, 
								// xoffset_correction
								x - split_image_x[ch], 
								// yoffset_correction 
								y + split_image_yoff[ch] - split_image_y[ch], 
								// rgb888 draw_color
								draw_color, 
								// rotation - no rotation here
								0);
							applet.NoClip();

							// NoClip above cleared the clip, so the caller's vertical band is set
							// again for the next glyph, across the full screen width.
							if (clip_y_top >= 0) {
								// restore the vertical clip
								applet.SetClip(0, clip_y_top,applet.dph_screen_w__use_macro_instead, clip_y_bot - clip_y_top);
							}
						}
						// advance the pen
						x += split_image_w[ch];
					}
					// Kerning is added after every character, including empty and last ones.
					x += font_kerning;
					
				}
			}
		}
	}

	public void SetReTintIndex(int index) {
		cur_tint_index = index;
	}
	public int GetRotation() {
		// Phone fonts have no rotation array, so they always report 0.
		return is_phone_font?0:rotation[cur_tint_index];
	}


}
