package com.pellerio.gameisafoot;

/**
 * This file holds part of the GS60_Applet class. This part covers shutdown,
 * positional data loading and parsing, server response parsing, and drawing helpers.
 * It relies on these members declared in other parts of the class:
 *
 * void TerminateBackgroundThread()
 * public int ModulateTwoColors(int color1, int color2, int numerator, int denominator)
 * public void UsageTracking_Timeline__FlushBufferToFile()
 * public void UsageTracking_Increment(int category, int item, int value_to_add)
 * public void SetColor(int color)
 * void FillRect(int x, int y, int w, int h)
 * private void PROJ_destroyApp()
 * private boolean PROJ_terminationSave()
 */
class GS60_Applet {
    private GS60_Applet applet;
    public GS60_Canvas cur_canvas;
    public boolean dph_draw_softbuttons;
    public GS60_SoundMgr m_GS60_SoundMgr;
    public PROJ_Menu_Mgr menu_mgr;
    public boolean destroy_app_called;
    public boolean termination_save_performed;

    
    /*---------------------------------------------------------------------
     * destroyApp()
     *   - Shutdown: stops sound, hides the canvas, releases ads and
     *     microtransactions, performs the termination save once, then
     *     releases the remaining resources.
     *---------------------------------------------------------------------
     */
    public void destroyApp( boolean unconditional )
    { 
        // This is set before any release step, so it stays true even if a later step throws.
        destroy_app_called = true;

        // Every step in this block shares one catch. The first exception skips the rest of the
        // block, but the termination save below still runs.
        try
        {

            // stop the sound first
            applet.m_GS60_SoundMgr.Music_StopAndUnload();
            // Music is unloaded before all sounds are stopped. Sound goes quiet before the canvas
            // is hidden.
            applet.m_GS60_SoundMgr.StopAll();

            // end the currently active Canvas
            if( cur_canvas != null )
            {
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

        
        // This second try block keeps usage tracking, the save and the releases apart from
        // failures in the first block.
        try
        {

            UsageTracking_Increment(0, 100014, 1); // applet ends

            // The timeline buffer is flushed after the "applet ends" event, so that event is
            // included.
            UsageTracking_Timeline__FlushBufferToFile();

            // Ensure that this is only executed once
            if( termination_save_performed == false )
            {
                PROJ_terminationSave();
            }

            // The flag is only reached if the save call returns without throwing. A throwing save
            // leaves it false, so a repeat destroyApp tries again.
            termination_save_performed = true;
            
            // project "destroy app" hook
            {
                // The project hook has its own catch, so a failure there still lets the network,
                // sound and renderer be released.
                try 
                {
                    PROJ_destroyApp();
                } catch (Exception e) { }
            }
            menu_mgr = null;

            if( applet.m_GS60_Net != null )
            {
                applet.m_GS60_Net.Release();
                applet.m_GS60_Net = null;
            }

            m_GS60_SoundMgr.Release();

            gs60_renderer.Release();
        } catch (Exception e) { }
        
        // These two calls are outside every try block, so they run even when a release step above
        // throws.
        TerminateBackgroundThread();

        PositionalData_Release__EngineUseOnly();
    }

    private void GS60_CalculateCustomSettings()
    {
        dph_draw_softbuttons = true;
    }

    public GS60_AdMgr ad_mgr;

    // positional data 
    private String[] positional_data__filenames = new String[1]; // one set of positional data
    public int[][] positional_data;
    private int[][] positional_data__files;
    private int[] positional_data__num_rows = new int[1]; // number of rows for each positional data set

    public GS60_ExternalText external_text_mgr = new GS60_ExternalText();
    public GS60_Renderer_OpenGL gs60_renderer = new GS60_Renderer_OpenGL();

    /**
     * Only records the name. Nothing is read until
     * PositionalData_ReloadPossiblyNewFile__EngineUseOnly runs.
     */
    public void PositionalData_LoadFile__Dont_Call_Directly__Use_Macro(String fname, int file_index) {
        positional_data__filenames[file_index] = fname;
    }

    /**
     * Decodes the anchor flags of one positional entry into a pixel offset along one axis. Bit
     * 0x01 means no offset. Bit 0x02 selects the height instead of the width. Bits 0x0c choose the
     * amount: 0x04 is half the screen and 0x08 is the whole screen. 0x00 or 0x0c add nothing.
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
                        // The shift halves the size and rounds down, so a height of 801 gives 400.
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
     * This runs again whenever the screen shape changes. Values are rebuilt from the raw file
     * ints, so the screen size must be current before the call.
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
                    // The header is four ints read in this order: unique id, screen width, row
                    // count, screen height. The rows start at offset 4.
                    int unique_id = positional_data__files[i][offset++];
                    int screen_w = positional_data__files[i][offset++];
                    int num_rows = positional_data__files[i][offset++];
                    int screen_h = positional_data__files[i][offset++];

                    // The row array is only reallocated when it must grow. A smaller data set
                    // reuses the larger array, so entries past num_rows keep their old values.
                    if( num_rows > positional_data__num_rows[i] )
                    {
                        positional_data[i] = null;
                        positional_data[i] = new int[num_rows];
                        positional_data__num_rows[i] = num_rows;
                    }
                    
                    // The file holds several row blocks after the header, and the orientation
                    // picks one. Landscape uses block 0 and portrait uses block 2, so portrait
                    // starts reading 2*num_rows entries past the header.
                    offset += (set_num * num_rows);

                    for( j = 0; j < num_rows; j++ )
                    {
                        // upper 24 bits are the value, lower 8 bits the flags
                        int temp_val = positional_data__files[i][offset] >> 8;
                        int flags = positional_data__files[i][offset] & 0x000000ff;
                        
                        // The final coordinate is the packed value plus the screen-relative offset
                        // from the flags. For example, value 20 with flags 0x08 on a 480-wide
                        // screen gives 500.
                        positional_data[i][j] = temp_val + PositionalData_GetOffsetDueToFlags( flags );

                        offset++;
                    }
                }
            }
        }
    }

    public void PositionalData_ReloadPossiblyNewFile__EngineUseOnly()
    {
        // The arrays are only created on the first load. Later reloads keep them and replace the
        // file contents per set.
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
                // The old raw data is dropped before loading. If the load returns null, this set
                // stays null and is skipped when rows are built.
                positional_data__files[i] = null;

                final byte[] file_data = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead( positional_data__filenames[i] );

                if( file_data != null )
                {
                    int offset = 0;

                    int j;

                    // The byte count is truncated to whole 4-byte ints. Trailing bytes beyond a
                    // multiple of 4 are ignored.
                    final int new_len = applet.gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead / 4; // this division holds true for positional data (this is NOT general purposes)

                    positional_data__files[i] = new int[new_len];

                    // little-endian 32 bit values
                    for( j = 0; j < new_len; j++ )
                    {
                        // Builds a little-endian int. The bytes 01 02 00 00 give 0x0201 = 513. The
                        // & 0xff stops sign extension of Java's signed bytes.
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

        // Rows are rebuilt right away so positional_data matches the newly loaded file.
        PositionalData_SetDataSetDueToOrientationChangeOrWhatever__EngineUseOnly();
    }
    
    
    /**
     * Clears file names and both arrays. A later reload must register a file name again before any
     * data is produced.
     */
    public void PositionalData_Release__EngineUseOnly()
    {
        int i;
        for( i = 0; i < 1; i++ ) // MAX_SETS
        {
            positional_data__filenames[i] = null;
        }

        for( i = 0; i < 1; i++ ) // MAX_SETS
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
        // Scans raw bytes for a segment "~~~name=value~~~". The value of the first segment whose
        // text starts with name followed by '=' is appended one byte per char. Returns false on
        // null or empty input or when no closing "~~~" follows.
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

                // The segment must be at least the name plus '=' long before comparing. This keeps
                // file[z] inside the segment.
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

                    // if the name is followed by '=' then output the value
                    if( found_it && file[z] == '=' )
                    {
                        int j;
                        for( j = z+1; j < segment_end; j++ )
                        {
                            output_param.append( (char)file[j] );
                        }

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
                        // The count starts at -1 because the text before the first "%%" is not a
                        // list entry.
                        int found_instance_num = -1;

                        // look for "%%" to see how far the content goes
                        int content_start = z + 1;
                        int content_end = content_start;
                        while( true )
                        {
                            if( content_end < segment_end && (file[content_end] != "%%".charAt(0) || file[content_end+1] != "%%".charAt(1)) )
                            {
                                content_end++;
                                continue;
                            }

                            // An entry that has no "%%" after it before the segment end is not
                            // returned. The call then fails.
                            if( content_end >= segment_end )
                            {
                                return false;
                            }

                            if( found_instance_num == return_the_x_th_match )
                            {
                                int positive_counter;
                                // content_start points at the preceding "%%", so 2 is added to
                                // skip it.
                                for( positive_counter = content_start + 2; positive_counter < content_end; positive_counter++ )
                                {
                                    output_.append( (char)file[positive_counter] );
                                }

                                return true;
                            }

                            // continue onto next value
                            found_instance_num++;
                            // The next entry starts at this "%%". Stepping past it avoids finding
                            // the same separator again.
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
     * Parses an optional leading '-' followed by decimal digits. Any other character, or an empty
     * buffer, returns default_value. A lone "-" returns 0, and values beyond int range wrap
     * without notice. "-42" gives -42.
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

            // A '-' counts as a sign only in the first position. Anywhere else it is a non-digit
            // and makes the call return the default.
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
     * Outline drawn as four 1-pixel fills, so each corner pixel is drawn twice. A width or height
     * of 1 still fills its single column or row.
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


    public void DrawVerticalGradient( int draw_x, int draw_y, int draw_w, int draw_h, int top_color, int bottom_color )
    {
        int i;
        for( i = 0; i < draw_h; i++ )
        {
            // Each row uses the color for i out of draw_h, starting from the top color at row 0.
            // The loop stops at draw_h, so the last row falls one step short of the bottom color.
            applet.SetColor(ModulateTwoColors( bottom_color, top_color, i, draw_h ));
            applet.FillRect( draw_x, draw_y+i, draw_w, 1 );
        }
    }

    public void DrawHorizontalGradient( int draw_x, int draw_y, int draw_w, int draw_h, int left_color, int right_color )
    {
        int i;
        for( i = 0; i < draw_w; i++ )
        {
            // Same stepping as the vertical gradient, with one column per step.
            applet.SetColor(ModulateTwoColors( right_color, left_color, i, draw_w ));
            applet.FillRect( draw_x+i, draw_y, 1, draw_h );
        }
    }


    public void DrawCircle( int _x, int _y, int radius, int border_color, int fill_color, boolean is_filled_circle )
	{
        if( is_filled_circle )
        {
            // The renderer fills with the current color, so the color must be set before this
            // call.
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
                // 0.5. Radius 10 gives an outer edge of 10.5*16384 = 172032.
                int circle_outer_radius_fx14 = ((radius << 14) + 8192);
                int circle_inner_radius_fx14 = ((radius << 14) - 8192);

                // The square is taken in long and shifted back to fx14. 172032^2 overflows int,
                // while 10.5^2 = 110.25 becomes 1806336.
                circle_outer_radius_fx14 = (int) ((((long)circle_outer_radius_fx14) * circle_outer_radius_fx14) >> 14);
                circle_inner_radius_fx14 = (int) ((((long)circle_inner_radius_fx14) * circle_inner_radius_fx14) >> 14);

                // walk one octant; the others are mirrored
                while( yy >= last_xx_inner )
                {

                    // yy squared is done in long for the same reason. It stays in fx14 so it can
                    // be subtracted from the squared radii.
                    int radius_y_squared_fx14 = (int) ((((long)(yy << 14)) * (yy << 14)) >> 14);

                    int temp_xx_inner = 0;

                    // Rows at or beyond the inner radius have no hole, so the inner span stays 0.
                    if( radius_y_squared_fx14 <= circle_inner_radius_fx14 )
                    {      
                        // Adding 8192 before the shift rounds to the nearest pixel instead of
                        // truncating.
                        temp_xx_inner = (applet.ComputeSqrt( (circle_inner_radius_fx14 - radius_y_squared_fx14) ) + 8192) >> 14;
                    }

                    int temp_xx = applet.ComputeSqrt( (circle_outer_radius_fx14 - radius_y_squared_fx14) ) + 8192; temp_xx = temp_xx >> 14;

                    // The inner edge is clamped to the outer one so span widths never go negative.
                    if( temp_xx < temp_xx_inner )
                    {
                        temp_xx_inner = temp_xx;
                    }

                    {
                        SetColor(border_color);

                        // horizontal spans
                        FillRect( (_x+temp_xx_inner),  _y+yy, (temp_xx-temp_xx_inner),  1 );   // right bottom
                        // The left spans start at -temp_xx+1 so they mirror the right spans pixel
                        // for pixel around the center column.
                        FillRect( (_x-temp_xx+1),  _y+yy, (temp_xx-temp_xx_inner),  1 );   // left bottom
                        FillRect( (_x+temp_xx_inner),  (_y-yy),    (temp_xx-temp_xx_inner),  1 );   // right top
                        FillRect( (_x-temp_xx+1),  (_y-yy),    (temp_xx-temp_xx_inner),  1 );   // left top

                        // vertical spans (x and y swapped)
                        FillRect( (_x+yy),  (_y+temp_xx_inner),    1,  (temp_xx - temp_xx_inner) );   // right bottom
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

                    last_xx_inner = temp_xx_inner;
                            
                    --yy;
                }
            }
        }
    }
    
    public void DrawExpandingBoxEx( GS60_Android_Image image_clamshell_or_android,
                            int draw_x, int draw_y, int draw_w_final, int draw_h_final,
                            int img_w, int img_h,
                            int corner_x, int corner_y,

                            int flags )
    {
        DrawExpandingBoxEx( image_clamshell_or_android, draw_x, draw_y, draw_w_final, draw_h_final, img_w, img_h, corner_x, corner_y, 0, 0, flags, 0xFFFFFF );
    }

    public void DrawExpandingBoxEx( GS60_Android_Image image_clamshell_or_android,
                            int draw_x, int draw_y, int draw_w_final, int draw_h_final,
                            int img_w, int img_h,
                            int corner_x, int corner_y,

                            int flags,

                            final int color_mod )
    {
        	DrawExpandingBoxEx( image_clamshell_or_android, draw_x, draw_y, draw_w_final, draw_h_final, img_w, img_h, corner_x, corner_y, 0, 0, flags, color_mod );
    }

    public void DrawExpandingBoxEx( GS60_Android_Image image_clamshell_or_android,
                            int draw_x, int draw_y, int draw_w_final, int draw_h_final,
                            int img_w, int img_h,
                            int corner_x, int corner_y,

                            // this is to offset the drawing inside the image file since it may not be
                            // a true square.
                            int img_draw_xoff, int img_draw_yoff,

                            int flags )
    {
        	DrawExpandingBoxEx( image_clamshell_or_android, draw_x, draw_y, draw_w_final, draw_h_final, img_w, img_h, corner_x, corner_y, img_draw_xoff, img_draw_yoff, flags, 0xFFFFFF );
    }

    public void DrawExpandingBoxEx( GS60_Android_Image image_clamshell_or_android,
                            int draw_x, int draw_y, int draw_w_final, int draw_h_final,
                            int img_w, int img_h,
                            int corner_x, int corner_y,

                            // this is to offset the drawing inside the image file since it may not be
                            // a true square.
                            int img_draw_xoff, int img_draw_yoff,

                            int flags,

                            final int color_mod )
    {
        // With no corners, the whole box is one sub-image drawn at full size. The image is placed
        // by the draw position minus the offset.
        if( corner_x == 0 && corner_y == 0 )
        {
            applet.gs60_renderer.DrawSubImage( image_clamshell_or_android,draw_x,draw_y, draw_w_final, draw_h_final,
                                      draw_x - img_draw_xoff, draw_y - img_draw_yoff, color_mod, 0 );
            applet.NoClip();
        }
        else
            if( corner_x == 0 )
            {
                // top
                applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x, draw_y, img_w, corner_y, draw_x, draw_y - img_draw_yoff,
                                          color_mod, 0 );
                applet.NoClip();

                // middle
                int draw_h_middle = draw_h_final - (corner_y*2);
                int img_h_middle = img_h - (corner_y*2);

                // The middle is tiled with the image's middle band, and the last tile is cut to
                // fit. With img_h 30, corner_y 10 and draw_h 55, the middle is 35 and draws tiles
                // of 10, 10, 10 and 5.
                int draw_h_so_far = draw_h_middle;
                int xi = 0;
                while( draw_h_so_far > 0 )
                {
                    int draw_h_used = (draw_h_so_far < img_h_middle) ? draw_h_so_far : img_h_middle;
                    applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x, draw_y+corner_y+(xi*img_h_middle), img_w, draw_h_used, draw_x,
                                              ((xi*img_h_middle)+draw_y) - img_draw_yoff, color_mod, 0 );
                    applet.NoClip();
                    draw_h_so_far -= img_h_middle;
                    xi++;
                }

                // bottom
                applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x, (draw_y+draw_h_final)-corner_y, img_w, corner_y, draw_x, (draw_y+draw_h_final) - img_h - img_draw_yoff,
                                          color_mod, 0 );
                applet.NoClip();
            }
            else
                if( corner_y == 0 )
                {
                    // left
                    applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x, draw_y, corner_x, img_h, draw_x - img_draw_xoff, draw_y,
                                              color_mod, 0 );
                    applet.NoClip();

                    // middle
                    int draw_w_middle = draw_w_final - (corner_x*2);
                    int img_w_middle = img_w - (corner_x*2);

                    int draw_w_so_far = draw_w_middle;
                    int xi = 0;
                    while( draw_w_so_far > 0 )
                    {
                        int draw_w_used = (draw_w_so_far < img_w_middle) ? draw_w_so_far : img_w_middle;
                        applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x+corner_x+(xi*img_w_middle), draw_y, draw_w_used, img_h,
                                                  ((xi*img_w_middle)+draw_x) - img_draw_xoff, draw_y, color_mod, 0 );
                        applet.NoClip();
                        draw_w_so_far -= img_w_middle;
                        xi++;
                    }

                    // right
                    applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, (draw_x+draw_w_final)-corner_x, draw_y, corner_x, img_h, (draw_x+draw_w_final) - img_w - img_draw_xoff, draw_y,
                                              color_mod, 0 );
                    applet.NoClip();
                }
                else
                {
                    // Flag 0x01 hands the whole 9-slice to the renderer. The manual path below is
                    // skipped.
                    if( (flags & 0x01) != 0x00 ) // let the renderer draw the whole box
                    {
                    	gs60_renderer.DrawExpandingBoxEx( image_clamshell_or_android, draw_x, draw_y, draw_w_final, draw_h_final, img_w, img_h,
                                                        corner_x, corner_y, img_draw_xoff, img_draw_yoff,
                                                        flags, color_mod );

                    }
                    else
                    {

                        // corners
                        int img_w_middle = img_w - (corner_x*2);
                        int img_h_middle = img_h - (corner_y*2);

                            // top left
                            applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x, draw_y, corner_x, corner_y, draw_x - img_draw_xoff, draw_y - img_draw_yoff,
                                                      color_mod, 0 );
                            applet.NoClip();

                            // top right
                            applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x + (draw_w_final - corner_x), draw_y, corner_x, corner_y, (draw_x + draw_w_final) - img_w - img_draw_xoff, draw_y - img_draw_yoff,
                                                      color_mod, 0 );
                            applet.NoClip();

                            // bottom left
                            applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x, draw_y + (draw_h_final - corner_y), corner_x, corner_y, draw_x - img_draw_xoff, (draw_y + draw_h_final) - img_h - img_draw_yoff,
                                                      color_mod, 0 );
                            applet.NoClip();

                            // bottom right
                            applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x + (draw_w_final - corner_x), draw_y + (draw_h_final - corner_y), corner_x, corner_y, (draw_x + draw_w_final) - img_w - img_draw_xoff, (draw_y + draw_h_final) - img_h - img_draw_yoff,
                                                      color_mod, 0 );
                            applet.NoClip();

                            // horizontal middle
                            {
                                int xi = draw_x + corner_x; // running x position
                                int draw_w_remaining = draw_w_final - (corner_x*2);
                                while( draw_w_remaining > 0 )
                                {
                                    int render_w;
                                    render_w = (draw_w_remaining < img_w_middle ) ? draw_w_remaining : img_w_middle;
                                // The image is shifted back by corner_x so its middle band lines
                                // up with the running x position.
                                applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, xi, draw_y, render_w, corner_y, xi - corner_x - img_draw_xoff, draw_y - img_draw_yoff,
                                                              color_mod, 0 );
                                    applet.NoClip();

                                applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, xi, draw_y+(draw_h_final - corner_y), render_w, corner_y, xi - corner_x - img_draw_xoff, (draw_y+draw_h_final) - img_h - img_draw_yoff,
                                                              color_mod, 0 );
                                    applet.NoClip();

                                    xi += img_w_middle;
                                    draw_w_remaining -= img_w_middle;
                                }
                            }

                            // vertical middles
                            {
                                int yi = draw_y + corner_y; // running y position
                                int draw_h_remaining = draw_h_final - (corner_y*2);
                                while( draw_h_remaining > 0 )
                                {
                                    int render_h;
                                    render_h = (draw_h_remaining < img_h_middle ) ? draw_h_remaining : img_h_middle;
                                applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x, yi, corner_x, render_h, draw_x - img_draw_xoff, yi - corner_y - img_draw_yoff,
                                                              color_mod, 0 );
                                    applet.NoClip();

                                applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, draw_x+(draw_w_final - corner_x), yi, corner_x, render_h, (draw_x+draw_w_final) - img_w - img_draw_xoff, yi - corner_y - img_draw_yoff,
                                                              color_mod, 0 );
                                    applet.NoClip();

                                    yi += img_h_middle;
                                    draw_h_remaining -= img_h_middle;
                                }
                            }

                            // middle
                            if( (flags & 0x02) == 0x00 ) // flag 2: leave the interior empty
                            {
                                if( (flags & 0x04) != 0x00 ) // flag 4: fill the interior with the current color
                                {
                                    // The interior becomes one flat rectangle in the current color
                                    // instead of tiled image pixels.
                                    FillRect( draw_x + corner_x, draw_y + corner_y, draw_w_final - (corner_x*2), draw_h_final - (corner_y*2) );
                                }
                                else
                                {
                                    {
                                        int yi = draw_y + corner_y; // running y position
                                        int draw_h_remaining = draw_h_final - (corner_y*2);
                                        // The interior is tiled row by row. Tiles in the last row
                                        // and column are cut to the remaining size.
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

                                        applet.gs60_renderer.DrawSubImage( image_clamshell_or_android, xi, yi, render_w, render_h, xi - corner_x - img_draw_xoff, yi - corner_y - img_draw_yoff,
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
}
