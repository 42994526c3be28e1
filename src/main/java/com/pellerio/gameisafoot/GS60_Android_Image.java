/*
 * Turns decoded bitmaps, asset or web images, and palette-indexed dynamic images into RGBA byte
 * buffers padded to power-of-two sizes, then splits them into a grid of textures no larger than
 * MAX_IMAGE_DIMENSION on either side. A Texture created on the OpenGL thread uploads its buffer at
 * once; one created on any other thread is pushed onto a shared stack guarded by img_sync, which
 * Batch_ConvertByteBufferToOpenGL later drains. Building a tile grid first releases the previous
 * textures, and img_loaded turns true only once the grid exists.
 */
package com.pellerio.gameisafoot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

class GS60_Android_Image
{
	/**
	 * Set only at the end of LoadImageFromByteBuffer and cleared by ReleaseImage, so a failed
	 * decode or download leaves it false.
	 */
	public boolean img_loaded = false;
	/**
	 * Unpadded content size of the whole image, not the padded buffer size.
	 */
	public int imsize_w;
	public int imsize_h;
	/**
	 * Row-major grid: the tile in row i, column j sits at i * textureColumns + j, and num_images
	 * equals rows times columns.
	 */
	public Texture[] textureArray = null;
	public int num_images = 0;
	private int textureColumns;
	private int textureRows;

	/**
	 * Pops queued textures one at a time under img_sync and uploads each outside the lock; GetName
	 * issues GL calls, so this has to run where that GL context is current.
	 */
	public static void Batch_ConvertByteBufferToOpenGL()
	{
		while (true)
		{
			Texture temp = null;

			synchronized (img_sync)
			{
				if (first_texture_to_load_to_opengl != null)
				{
					temp = first_texture_to_load_to_opengl;
					first_texture_to_load_to_opengl = temp.next_texture_to_load_to_opengl;
					temp.next_texture_to_load_to_opengl = null;
				}
				if (temp == null)
				{
					break;
				}
			}

			// A texture released after it was queued has its pending data cleared, so it is
			// skipped here.
			if (temp.unconverted_image_data != null)
			{
				temp.GetName();
			}
		}
	}

	static String[] valid_image_extensions = {".png", ".jpg"};
	/**
	 * Used as a divisor when tiling, so it must be above zero before any image is loaded.
	 */
	static int MAX_IMAGE_DIMENSION = 0;
	/**
	 * Head of a last-in, first-out list linked through next_texture_to_load_to_opengl, read and
	 * written only under img_sync.
	 */
	public static Texture first_texture_to_load_to_opengl = null;
	public static Object img_sync = new Object();

	public GS60_Android_Image()
	{

	}

	public void ReleaseImage()
	{
		if (textureArray != null)
		{
			for (int j = 0; j < num_images; ++j)
			{
				if (textureArray[j] != null)
				{
					textureArray[j].Release();
					textureArray[j] = null;
				}
			}
		}

		textureArray = null;
		num_images = 0;
		img_loaded = false;
	}

	public boolean isLoaded()
	{
		return img_loaded;
	}

	public int getWidth()
	{
		return imsize_w;
	}

	public int getHeight()
	{
		return imsize_h;
	}

	/**
	 * Strips a leading slash and the extension, then tries each extension in
	 * valid_image_extensions; the name must contain a '.' at or after the start index, or
	 * substring throws.
	 */
	public static boolean ImageExists(String filename)
	{
		boolean result = false;

		int first_index = 0;
		if (filename.charAt(0) == '/')
		{
			first_index = 1;
		}

		int last_index = filename.lastIndexOf('.');
		String basename = filename.substring(first_index, last_index);

		for (int j = 0; j < valid_image_extensions.length; ++j)
		{
			String f = basename + valid_image_extensions[j];

			if (GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead(f))
			{
				result = true;
				break;
			}
		}

		return result;
	}

	private void LoadImageFromByteBuffer(ByteBuffer bb, int w, int h, int pow2_w, int pow2_h)
	{
		GS60_Applet applet = GS60_Android_Main.applet;
		ReleaseImage();

		imsize_w = w;
		imsize_h = h;
		// Ceiling division: width 1500 with a limit of 1024 gives (1499 / 1024) + 1 = 2 columns.
		textureColumns = ((imsize_w - 1) / MAX_IMAGE_DIMENSION) + 1;
		textureRows = ((imsize_h - 1) / MAX_IMAGE_DIMENSION) + 1;

		num_images = textureRows * textureColumns;
		textureArray = new Texture[num_images];

		// A single tile keeps the master buffer as it is; only multi-tile images are copied out
		// piece by piece.
		if (num_images == 1)
		{
			textureArray[0] = new Texture();
			textureArray[0].Init(bb, pow2_w, pow2_h, 0, 0, imsize_w, imsize_h);
		}
		else
		{
			byte[] temp_buf = new byte[MAX_IMAGE_DIMENSION * 4];

			for (int i = 0; i < textureRows; ++i)
			{
				// Determine the content height of this row of images.
				int splitImageHeight;
				if (i == (textureRows - 1))
				{
					splitImageHeight = (imsize_h % MAX_IMAGE_DIMENSION);
				}
				else
				{
					splitImageHeight = MAX_IMAGE_DIMENSION;
				}
				// A remainder of zero means the size is an exact multiple, so the last tile is
				// full: height 2048 with a limit of 1024 gives 2048 % 1024 = 0, which becomes
				// 1024.
				if (splitImageHeight == 0)
				{
					splitImageHeight = MAX_IMAGE_DIMENSION;
				}

				// The current row index's vertical offset within the master image.
				int yoff = i * MAX_IMAGE_DIMENSION;

				for (int j = 0; j < textureColumns; ++j)
				{
					// The current column index's horizontal offset within the master image.
					int xoff = j * MAX_IMAGE_DIMENSION;

					// Determine the content width of this column of images.
					int splitImageWidth;
					if (j == (textureColumns - 1))
					{
						splitImageWidth = (imsize_w % MAX_IMAGE_DIMENSION);
					}
					else
					{
						splitImageWidth = MAX_IMAGE_DIMENSION;
					}
					if (splitImageWidth == 0)
					{
						splitImageWidth = MAX_IMAGE_DIMENSION;
					}

					// The tile texture is padded to a power of two; the master buffer was sized so
					// these padded reads stay inside it.
					int new_pow2_w = applet.HELPER_RoundUpToPow2(splitImageWidth);
					int new_pow2_h = applet.HELPER_RoundUpToPow2(splitImageHeight);

					int cell = (i * textureColumns + j);
					textureArray[cell] = new Texture();
					ByteBuffer new_bb = ByteBuffer.allocateDirect(new_pow2_w * new_pow2_h * 4);
					new_bb.order(ByteOrder.BIG_ENDIAN);

					// Copy each row of this tile out of the master buffer.
					for (int y = 0; y < new_pow2_h; ++y)
					{
						// For width 1500, the second column has xoff 1024 and a padded width of
						// 512, so each copied row covers master columns 1024 to 1535 of the
						// 1536-wide buffer.
						bb.position(((y + yoff) * pow2_w + xoff) * 4);
						bb.get(temp_buf, 0, new_pow2_w * 4);
						new_bb.put(temp_buf, 0, new_pow2_w * 4);
					}

					textureArray[cell].Init(new_bb, new_pow2_w, new_pow2_h, xoff, yoff, splitImageWidth, splitImageHeight);
				}
			}
		}

		img_loaded = true;
	}

	private void LoadImageFromBitmap_AndRecycleTheBitmap(Bitmap bmp)
	{
		GS60_Applet applet = GS60_Android_Main.applet;

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		int pow2_w = applet.HELPER_RoundUpToPow2(w);
		int pow2_h = applet.HELPER_RoundUpToPow2(h);

		// Images smaller than 8 pixels on a side are still padded to at least 8.
		if (pow2_w < 8)
			pow2_w = 8;
		if (pow2_h < 8)
			pow2_h = 8;

		// For wide images the buffer is full tiles plus a power-of-two last tile, e.g. width 1500
		// with limit 1024 gives 1024 + RoundUpToPow2(476).
		if (w > MAX_IMAGE_DIMENSION)
		{
			int tempValue;

			// First, determine the constant from the base image width. This is the number of
			//  partitions we've got.
			tempValue = ((w - 1) / MAX_IMAGE_DIMENSION);
			pow2_w = MAX_IMAGE_DIMENSION * tempValue;
			// Now add in the non-constant.
			tempValue = ((w - 1) % MAX_IMAGE_DIMENSION) + 1;
			tempValue = applet.HELPER_RoundUpToPow2(tempValue);
			pow2_w += tempValue;
		}

		if (h > MAX_IMAGE_DIMENSION)
		{
			int tempValue;

			// First, determine the constant from the base image height. This is the number of
			//  partitions we've got.
			tempValue = ((h - 1) / MAX_IMAGE_DIMENSION);
			pow2_h = MAX_IMAGE_DIMENSION * tempValue;
			// Now add in the non-constant.
			tempValue = ((h - 1) % MAX_IMAGE_DIMENSION) + 1;
			tempValue = applet.HELPER_RoundUpToPow2(tempValue);
			pow2_h += tempValue;
		}

		ByteBuffer bb = ByteBuffer.allocateDirect(pow2_w * pow2_h * 4);
		bb.order(ByteOrder.BIG_ENDIAN);
		IntBuffer ib = (bb.asIntBuffer());

		// getPixels writes only the first w entries of this row buffer, so entries from w to
		// pow2_w stay zero and form a transparent right margin in every row.
		int src_pixs[] = new int[pow2_w];
		for (int j = pow2_w - 1; j >= 0; j--)
		{
			src_pixs[j] = 0;
		}

		for (int y = 0; y < h; ++y)
		{
			bmp.getPixels(src_pixs, 0, w, 0, y, w, 1);

			// Convert ARGB to premultiplied 0xRRGGBBAA.
			for (int x = w - 1; x >= 0; x--)
			{
				int pix = src_pixs[x];
				// Each channel is multiplied by alpha and the top byte of the product is kept,
				// which is about channel * alpha / 256; red 255 with alpha 255 gives 65025 >> 8 =
				// 0xFE.
				int alpha = (pix >> 24) & 0x00FF;
				int red   = (pix & 0x00FF0000) * alpha & 0xFF000000;
				int green = (pix & 0x0000FF00) * alpha & 0x00FF0000;
				int blue  = (pix & 0x000000FF) * alpha & 0x0000FF00;

				src_pixs[x] = red | green | blue | alpha;
			}

			ib.put(src_pixs);
		}

		for (int j = w; j < pow2_w; ++j)
		{
			src_pixs[j] = 0;
		}

		// Only the columns from w onward were cleared, so each padding row below h repeats the
		// last image row's pixels followed by the transparent margin.
		for (int j = h; j < pow2_h; ++j)
		{
			ib.put(src_pixs);
		}

		// The bitmap is recycled before tiling; from here on, bb holds the only copy of the
		// pixels.
		bmp.recycle();
		LoadImageFromByteBuffer(bb, w, h, pow2_w, pow2_h);
	}

	public void LoadImageFromMemoryImage(byte[] data, int offset, int size, boolean release_data)
	{
		// If decoding fails, nothing is loaded and any earlier textures stay as they are.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, offset, size);

		if (bmp != null)
		{
			LoadImageFromBitmap_AndRecycleTheBitmap(bmp);
		}
	}

	public void LoadImageFromURL(String url)
	{
		URL img_url = null;

		try
		{
			img_url = new URL(url);
		}
		catch (MalformedURLException e)
		{
			img_url = null;
		}

		try
		{
			// A malformed URL leaves img_url null, so this call throws, and the empty catch below
			// ends the load with img_loaded false.
			HttpURLConnection conn = (HttpURLConnection) img_url.openConnection();
			conn.setDoInput(true);
			conn.connect();

			InputStream inputStream = null;
			try
			{
				inputStream = conn.getInputStream();
				Bitmap bmp = BitmapFactory.decodeStream(inputStream);
				if (bmp != null)
				{
					LoadImageFromBitmap_AndRecycleTheBitmap(bmp);
				}
			}
			finally
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public void LoadImage(String filename)
	{
		ReleaseImage();

		if (filename.startsWith("http://"))
		{
			LoadImageFromURL(filename);
		}
		else
		{
			int first_index = 0;
			if (filename.charAt(0) == '/')
			{
				first_index = 1;
			}

			int last_index = filename.lastIndexOf('.');
			String basename = filename.substring(first_index, last_index);

			// The first extension whose asset loads is used, so a ".png" asset takes precedence
			// over a ".jpg" asset with the same base name.
			for (int j = 0; j < valid_image_extensions.length; ++j)
			{
				String f = basename + valid_image_extensions[j];
				byte[] data = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead(f);

				if (data != null)
				{
					// The byte count comes from a static field that the load call just above sets,
					// so the two calls must stay in this order.
					LoadImageFromMemoryImage(data, 0, GS60_Applet.static_applet.gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead, true);
					break;
				}
			}
		}
	}

	public void LoadImageFromDynamicImage(GS60_DynamicImage dyn)
	{
		GS60_Applet applet = GS60_Android_Main.applet;

		int w = dyn.w;
		int h = dyn.h;

		int pow2_w = applet.HELPER_RoundUpToPow2(w);
		int pow2_h = applet.HELPER_RoundUpToPow2(h);

		if (pow2_w < 8)
			pow2_w = 8;
		if (pow2_h < 8)
			pow2_h = 8;

		ByteBuffer bb = ByteBuffer.allocateDirect(pow2_w * pow2_h * 4);
		bb.order(ByteOrder.BIG_ENDIAN);
		IntBuffer ib = (bb.asIntBuffer());

		for (int y = 0; y < h; ++y)
		{
			// Returns the offset of row y's first palette index within dyn.bmp.
			int img_iter = dyn.GetPixelRow(y);

			int pal_iter;
			byte temp_blu;

			byte temp_grn;

			byte temp_red;

			int color_rgb;
			int index;

			for (int x = 0; x < w; ++x)
			{
				// Bytes are signed in Java, so the mask yields a palette index from 0 to 255.
				index = dyn.bmp[img_iter];
				index &= 0x000000FF;

				++img_iter;

				// The palette starts at byte 54 and stores BGR entries of 4 bytes each.
				pal_iter = (index << 2) + 54;
				temp_blu = dyn.bmp[pal_iter++];
				temp_grn = dyn.bmp[pal_iter++];
				temp_red = dyn.bmp[pal_iter++];

				// Don't swap the red and blue.
				color_rgb  = (temp_red & 0xFF) << 16;
				color_rgb += (temp_grn & 0xFF) << 8;
				color_rgb += (temp_blu & 0xFF);

				int red   = (color_rgb >> 16) & 0x000000FF;
				int green = (color_rgb >> 8) & 0x000000FF;
				int blue  = color_rgb & 0x000000FF;
				int alpha = 0xFF;

				// Magenta marks transparent pixels.
				if ( (red == 255) && (blue == 255) && (green == 0) )
				{
					alpha = 0;
				}

				// Here, we use 0xRRGGBBAA without premultiplied alpha.
				int colorDatum;
				colorDatum  = (red << 24) & 0xFF000000;
				colorDatum += (green << 16) & 0x00FF0000;
				colorDatum += (blue << 8) & 0x0000FF00;
				colorDatum += alpha;

				ib.put(colorDatum);
			}

			// Needed to prevent bleeding when interpolating the texture along the
			//  right edge of each texture. It ensures that the faux "padding"
			//  side appears transparent.
			for (int j = w; j < pow2_w; ++j)
			{
				ib.put(0);
			}
		}

		// Needed to prevent bleeding when interpolating the texture along the
		//  bottom edge of each texture. It ensures that the faux "padding"
		//  edge appears transparent.
		for (int j = (pow2_h - h) * pow2_w; j > 0; --j)
		{
			ib.put(0);
		}

		LoadImageFromByteBuffer(bb, w, h, pow2_w, pow2_h);
	}

	/**
	 * One tile of an image: its padded size, its offset within the whole image, and either pending
	 * pixel data or an uploaded GL texture.
	 */
	class Texture
	{
		public int int_pow2_w;
		public int int_pow2_h;
		public float float_pow2_w;
		public float float_pow2_h;
		public int content_size_w;
		public int content_size_h;
		public Texture next_texture_to_load_to_opengl;
		/**
		 * Non-null while the pixels still wait for upload; set to null once uploaded or released.
		 */
		public ByteBuffer unconverted_image_data;
		
		/**
		 * Zero means no GL texture has been allocated yet.
		 */
		private int texture_index = 0;
		private int texture_name  = 0;

		public int offset_y = 0;
		public int offset_x = 0;

		public Texture()
		{
		}

		public void Release()
		{
			synchronized (img_sync)
			{
				if (texture_index != 0)
				{
					// While images are being reloaded after the GL context was lost, no delete is
					// requested for the old index; it is only reset to zero.
					if (GS60_Android_Main.reloading_images_due_to_loss_of_opengl_context == false)
					{
						if (Thread.currentThread() == GS60_Android_Main.opengl_thread)
						{
							GS60_Android_Main.applet.gs60_renderer.textureName_DeleteTexture(texture_index);
						}
						else
						{
							GS60_Android_Main.applet.gs60_renderer.textureName_DeleteTexture__DELAYED(texture_index);
						}
					}

					texture_index = 0;
					texture_name = 0;
				}
				
				// Clearing this makes a tile still waiting on the queue a no-op when
				// Batch_ConvertByteBufferToOpenGL reaches it.
				unconverted_image_data = null;
			}
		}

		public void Init(ByteBuffer bb, int pow2_w, int pow2_h, int _offset_x, int _offset_y, int _content_size_w, int _content_size_h)
		{
			int_pow2_w = pow2_w;
			int_pow2_h = pow2_h;
			float_pow2_w = pow2_w;
			float_pow2_h = pow2_h;

			offset_x = _offset_x;
			offset_y = _offset_y;

			content_size_w = _content_size_w;
			content_size_h = _content_size_h;

			if (Thread.currentThread() == GS60_Android_Main.opengl_thread)
			{
				synchronized (img_sync)
				{
					unconverted_image_data = bb;
				}
				
				GetName();
			}
			else
			{
				// Queue the texture for upload on the OpenGL thread.
				synchronized (img_sync)
				{
					unconverted_image_data = bb;
					next_texture_to_load_to_opengl = first_texture_to_load_to_opengl;
					first_texture_to_load_to_opengl = this;
				}

				try
				{
					// The calling thread pauses 18 ms for textures under 512 by 512 pixels and 36
					// ms for larger ones.
					int time = (int_pow2_w * int_pow2_h < 512 * 512) ? 18 : 36;
					Thread.sleep(time);
				}
				catch (Exception e)
				{
				}
			}
		}

		/**
		 * The check outside the lock skips locking when nothing is pending; the second check
		 * inside the lock means that, if two callers race, only one of them uploads.
		 */
		public int GetName()
		{
			if (unconverted_image_data != null)
			{
				synchronized (img_sync)
				{
					if (unconverted_image_data != null)
					{
						try
						{
							GL10 gl = GS60_Android_Main.gs60_android_main.gl;

							texture_index = GS60_Android_Main.applet.gs60_renderer.textureName_Allocate();
							texture_name = GS60_Android_Main.applet.gs60_renderer.textureName_GetFromIndex(texture_index);

							GS60_Android_Main.applet.gs60_renderer.InvalidateTexture();
							GS60_Android_Main.applet.gs60_renderer.TextureBind(texture_name);
							GS60_Android_Main.applet.gs60_renderer.InvalidateTexture();

							// Writing the pixels left the buffer's position at its end, and
							// glTexImage2D reads from the current position, so it is reset to the
							// start.
							unconverted_image_data.position(0);
							gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, int_pow2_w, int_pow2_h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, unconverted_image_data);

							gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
							gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

							unconverted_image_data = null;
						}
						catch (Exception e)
						{
							// The buffer stays pending after a failure, so a later GetName call
							// tries the upload again.
							e.printStackTrace();
						}
					}
				}
			}

			// Returns 0 while the upload is still pending.
			return texture_name;
		}
	}
}
