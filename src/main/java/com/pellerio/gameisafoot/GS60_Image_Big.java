/*
 * Decodes a run-length-encoded, paletted bitmap stream into a column of horizontal strips and
 * draws those strips stacked one below another. Each strip holds at most 2048 pixels. LoadImage
 * reads the header and can crop the picture to the screen around a given center. It writes the
 * palette once into a temporary bitmap, which it reuses for every strip, and then decodes the rows
 * strip by strip. The pipeline methods build the same strip layout in a different way:
 * Pipeline_Init comes first, then content is added to the current strip and Pipeline_Finalize is
 * called, repeating until Finalize returns false.
 */
package com.pellerio.gameisafoot;

class GS60_Image_Big
{
    /**
     * Index of the strip that the pipeline is currently building.
     */
    private int cur_pipeline_index;
    /**
     * Top row of the current pipeline strip within the whole image; it is subtracted from callers'
     * y coordinates to make them strip-local.
     */
    private int cur_pipeline_y_off;
    
    /**
     * Rows per strip, from 2048 / width, so each strip covers at most 2048 pixels; for example,
     * width 100 gives 20 rows.
     */
    private int subimage_height;
    private GS60_Android_Image [] little_images = null;
    public int num_images;          // max # of little images we can have in our big image
    public int width;               // width of big image in pixels
    public int height;              // height of big image in pixels
    /**
     * Number of source pixels cut from the left edge by horizontal cropping.
     */
    public int trimmed_x;
    /**
     * Number of source rows cut from the top by vertical cropping.
     */
    public int trimmed_y;
    public GS60_Image_Pipeline pipeline_image = null;

    public void LoadImage(GS60_Applet g, String j2me_fname, int flags, int x_center, int y_center)
    {
        // FIXME - could allow the most recently loaded image cached
        byte [] data;
        data = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead(j2me_fname);

        GS60_BitStreamReader bs = new GS60_BitStreamReader();
        int x, y, row, col;

        bs.Init(data);

        // Only compression codes 1 and 2 are decoded; any other code returns before width, height
        // or the strips are touched.
        int compression_code = bs.Read(8);

        if(compression_code != 1 && compression_code != 2)
        {
            // FIXME - handle errors better
            return;
        }

        int nbits_like_run;
        int nbits_unlike_run;

        // A width byte of zero means the real width follows as a 16-bit value; height uses the
        // same scheme.
        width = bs.Read(8);

        if(width == 0)
        {
            width = bs.Read(16);
        }

        height = bs.Read(8);

        if(height == 0)
        {
            height = bs.Read(16);
        }

        int bmap_index;

        GS60_DynamicImage temp_image;

        // NOTE - due to the image pipeline, we're going to really trim this
        // image by the same boundaries, even though it will end up not technically
        // trimmed -- the net effect will be identical

        int y_rows_to_bypass = 0;
        
        // height
        if((flags & 2) != 0)
        {
            int outside_of_screen_room;

            // Example: height 300, y_center 100, screen height 240 gives y = -50 and an overflow
            // of 10. Height becomes 290, then 240, with 50 top rows skipped.
            y = y_center - (height >> 1);;
            outside_of_screen_room = y + height - g.dph_screen_h__use_macro_instead;

            if(outside_of_screen_room > 0)
            {
                height -= outside_of_screen_room;
            }

            if(y < 0)
            {
                y_rows_to_bypass = -y;
                height += y;
            }            
        }

        trimmed_y = y_rows_to_bypass;

        int uncropped_width = width;

        int x_pixels_to_bypass = 0;

        // width
        if((flags & 1) != 0)
        {
            int outside_of_screen_room;

            // Horizontal cropping uses the uncropped width to find the left edge, the same way the
            // vertical case does.
            x = x_center - (uncropped_width >> 1);;
            outside_of_screen_room = x + width - g.dph_screen_w__use_macro_instead;

            if(outside_of_screen_room > 0)
            {
                width -= outside_of_screen_room;
            }

            if(x < 0)
            {
                x_pixels_to_bypass = -x;
                width += x;
            }
        }

        trimmed_x = x_pixels_to_bypass;

        // make width even
        if((width & 1) != 0)
        {
            // Grows the width by one when source pixels remain right of the crop, otherwise
            // shrinks it; for example, an uncropped width of 101 with no cropping becomes 100.
            if(width < uncropped_width - x_pixels_to_bypass)
            {
                width++;
            }
            else
            {
                width--;
            }
        }

        // A palette size byte of zero stands for 256 entries.
        int palette_size = bs.Read(8);
        if(palette_size == 0)
        {
            palette_size = 256;
        }

        int nbits_color = GS60_BitStreamReader.Utility_BitsReqdToRepresentIntRange(palette_size);
        // Each color component is stored in nbits_rgb bits and shifted to the top of its byte; for
        // example, 4 bits holding 0xA give 0xA0.
        int nbits_rgb = bs.Read(4);

        int j, strip_h;
        byte r_, g_, b_;
        int palette_pos;

        subimage_height = 2048 / width;

        temp_image = new GS60_DynamicImage();

        temp_image.Init(width, subimage_height, false);

        // palette starts after the 54-byte bitmap header
        bmap_index = 54;
        palette_pos = bmap_index;

        // Sized to the full source width, because every encoded row spans the whole uncropped
        // width before the crop window is copied out.
        byte [] temp_row_buffer = new byte[uncropped_width];
        int temp_row_buffer_index;

        j = palette_size;

        for(row = 0; row < j; row++)
        {
            r_ = (byte)(bs.Read(nbits_rgb) << (8 - nbits_rgb));
            g_ = (byte)(bs.Read(nbits_rgb) << (8 - nbits_rgb));
            b_ = (byte)(bs.Read(nbits_rgb) << (8 - nbits_rgb));

            // place proper r,g,b nibble pattern into colormap
            temp_image.bmp[palette_pos++] = b_;
            temp_image.bmp[palette_pos++] = 
                g_;
            temp_image.bmp[palette_pos++] =
                r_;

            // The fourth byte makes each palette entry four bytes, in blue, green, red, zero
            // order.
            temp_image.bmp[palette_pos++] = 0;
        }

        // Ceiling division; height 250 with 20-row strips needs 13 strips, the last one 10 rows
        // high.
        num_images = (height + subimage_height - 1) / subimage_height;
        little_images = new GS60_Android_Image[num_images];
        int row_index;

        // Bit widths of the run-length fields for like runs and unlike runs.
        nbits_like_run = bs.Read(3);
        nbits_unlike_run = bs.Read(3);

        int rle_index;
        int little_image_index = 0;
        int run_length;

        boolean bypassing_y;
        if(y_rows_to_bypass != 0)
        {
            bypassing_y = true;
        }
        else
        {
            bypassing_y = false;
        }
            
        // y counts only rows that are kept, so it advances inside the row loop instead of here.
        for(y = 0; y < height; /* nothing here on purpose */)
        {
            strip_h = subimage_height;

            // The final strip may be shorter, so the temporary bitmap is resized to the remaining
            // rows.
            if(height - y < subimage_height)
            {
                strip_h = height - y;
                temp_image.Resize(width, strip_h);
            }

            for(j = 0; j < strip_h; j++)
            {
                // for this row, loop through the encoded data and fill in the
                // color table indices for the bitmap

                temp_row_buffer_index = 0;
                row_index = temp_image.GetPixelRow(j);

                x = 0;
                while(x < uncropped_width)
                {
                    // A set flag bit starts a run of one color index repeated run_length times; a
                    // clear bit starts run_length separate indices. Decoding keeps going until the
                    // runs reach the uncropped width.
                    if(bs.Read(1) != 0)
                    {
                        run_length = bs.Read(nbits_like_run);
                        x += run_length;
                        b_ = (byte)bs.Read(nbits_color);

                        for(rle_index = 0; rle_index < run_length; rle_index++)
                        {
                            temp_row_buffer[temp_row_buffer_index++] = b_;
                        }
                    }
                    else
                    {
                        run_length = bs.Read(nbits_unlike_run);
                        x += run_length;

                        for(rle_index = 0; rle_index < run_length; rle_index++)
                        {
                            b_ = (byte)bs.Read(nbits_color);

                            temp_row_buffer[temp_row_buffer_index++] = b_;
                        }
                    }
                }

                // Bypass rows above the y centerline
                if(bypassing_y)
                {
                    // Rows above the crop are still decoded to advance the bit stream, then
                    // discarded; j-- keeps the strip row slot free for the next row.
                    y_rows_to_bypass--;

                    // If it's time to stop bypassing
                    if(y_rows_to_bypass == 0)
                    {
                        // Leaving the strip here drops it. Because bypassing_y is still true, no
                        // image is made, and the outer loop starts a fresh strip with y still at
                        // 0.
                        break;
                    }
                    else
                    {
                        j--;
                        continue;
                    }
                }

                // Copies only the cropped window, starting x_pixels_to_bypass pixels into the
                // decoded source row.
                for(col = 0; col < width; col++)
                {
                    temp_image.bmp[row_index++] = temp_row_buffer[col + x_pixels_to_bypass];
                }

                // Only increment valid rows
                y++;
            }

            if(!bypassing_y)
            {
                // Only create an image if we're not waiting
                if(little_images[little_image_index] == null)
                {
                    little_images[little_image_index] = new GS60_Android_Image();
                    
                }
                // Passes the whole temporary bitmap, header and palette included, to the strip
                // image.
                little_images[little_image_index].LoadImageFromMemoryImage(temp_image.GetBMP(), 0, temp_image.GetBMPSize(), false);

                little_image_index++;
            }

            bypassing_y = false;
        }

        temp_image.Release();
    }

    public void DrawImage(GS60_Applet g, int x, int y)
    {
        int little_image = 0;
        int little_y = 0;

        // Each strip is drawn subimage_height rows below the previous one.
        for(; little_image < num_images; little_image++)
        {
            g.gs60_renderer.DrawImage(little_images[little_image], x, y + little_y, 0x00ffffff, 0);
            little_y += subimage_height;
        }
    }

    public boolean isLoaded()
    {
        // Also returns true right after Pipeline_Init, before any strip has been filled.
        if(little_images != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public void ReleaseImage()
    {
        if(little_images != null)
        {
            // Releases each strip that was created, then drops the array and any pipeline strip.
            for(int i = 0; i < num_images; i++)
            {
                if(little_images[i] != null)
                {
                    little_images[i].ReleaseImage();
                }
            }

            little_images = null;
        }

        Pipeline_ReleaseImage();
    }

    public void Pipeline_ReleaseImage()
    {
        if(pipeline_image != null)
        {
            pipeline_image.Unload();
            pipeline_image = null;
        }
    }

    public void Pipeline_AllocateNextImage()
    {
        // Unload the current
        Pipeline_ReleaseImage();

        // Create the next chunk
        int h;
        
        // The last strip takes the remaining rows; for example, height 50 with 20-row strips makes
        // the third strip 10 rows high.
        if(cur_pipeline_index == num_images - 1)
        {
            h = height - (subimage_height * (num_images - 1));
        }
        else
        {
            h = subimage_height;
        }

        pipeline_image = new GS60_Image_Pipeline();
        pipeline_image.Init(width, h);
    }

    public void Pipeline_Init(int w, int h)
    {
        // Any earlier strips and pipeline data are released before the layout is rebuilt.
        ReleaseImage();

        // Make stuff even so we aren't wasting pixels at the end of any row
        width = (w + 1) & (~1);
        height = h;

        subimage_height = 2048 / width;
        num_images = (height + subimage_height - 1) / subimage_height;
        little_images = new GS60_Android_Image[num_images];

        cur_pipeline_index = 0;
        cur_pipeline_y_off = 0;
        Pipeline_AllocateNextImage();
    }

    public void Pipeline_Fill(int fill_color)
    {
        // Acts on the current strip only; Pipeline_Init must have run so that pipeline_image
        // exists.
        pipeline_image.Fill(fill_color);
    }

    public void Pipeline_AddStencil(byte [] rle_bytes, int start_x, int start_y, int bg_colr, int fg_colr, int order)
    {
        // The y coordinate is made strip-local, and 0x20 is added to the order bits to mark a
        // stencil; lightmaps use 0x10 and images use 8 in the same shared call.
        pipeline_image.AddFromRLE_LightmapStencilOrImage(rle_bytes, start_x, start_y - cur_pipeline_y_off, bg_colr, fg_colr, order | 0x20);
    }

    public void Pipeline_AddLightmap(byte [] rle_bytes, int start_x, int start_y, int order)
    {
        pipeline_image.AddFromRLE_LightmapStencilOrImage(rle_bytes, start_x, start_y - cur_pipeline_y_off, 0, 0, order | 0x10);
    }

    public void Pipeline_AddSpotlight(int start_x, int start_y, int brightness, int radius, int min_light)
    {
        // As with the other add calls, content is placed relative to the current strip's top row.
        pipeline_image.AddSpotlight(start_x, start_y - cur_pipeline_y_off, brightness, radius,  min_light);
    }

    public void Pipeline_AddImage(byte [] rle_bytes, int start_x, int start_y, int order)
    {
        pipeline_image.AddFromRLE_LightmapStencilOrImage(rle_bytes, start_x, start_y - cur_pipeline_y_off, 0, 0, order | 8);
    }

    public boolean Pipeline_Finalize(GS60_Applet g, boolean contains_rle_bmp_trans)
    {
        // Turns the current strip into an image, creating the image object on first use. It
        // returns false after the last strip and true once the next strip is allocated for
        // filling.
        if(little_images[cur_pipeline_index] == null)
            little_images[cur_pipeline_index] = new GS60_Android_Image();
        pipeline_image.CreateImage(g, little_images[cur_pipeline_index], contains_rle_bmp_trans);
        cur_pipeline_y_off += subimage_height;
        cur_pipeline_index++;

        if(cur_pipeline_index >= num_images)
        {
            Pipeline_ReleaseImage();
            return false;            
        }

        Pipeline_AllocateNextImage();
        return true;
    }

    public GS60_Image_Big()
    {
    }
}
