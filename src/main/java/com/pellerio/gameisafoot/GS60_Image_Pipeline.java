package com.pellerio.gameisafoot;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A true-colour picture built in layers (fills, RLE images, stencils, lightmaps, spotlights) and
 * then turned into a GS60_Android_Image. Layers are applied in call order and clipped to the
 * picture; pixels are 0xRRGGBB.
 */
class GS60_Image_Pipeline
{
	private int w;
	private int h;
	private int[] pixels;

	public void Init(int _w, int _h)
	{
		w = _w;
		h = _h;
		// Pixels start at 0 (black) until Fill or a layer sets them.
		pixels = new int[w * h];
	}

	public void Fill(int rgb)
	{
		Arrays.fill(pixels, rgb & 0xFFFFFF);
	}

	// Channel by channel product of two colours, 0xFF being 1.
	private static int Mul(int a, int b)
	{
		int r = 0;

		for (int s = 16; s >= 0; s -= 8)
		{
			// 0xFF acts as 1, e.g. 0x80 times 0x80 gives 0x40, and 0xFF times 0xFF gives 0xFF.
			r |= ((a >> s & 0xFF) * (b >> s & 0xFF) / 255) << s;
		}
		return r;
	}

	/**
	 * Draws an RLE image (GS60_DynamicImage stream) with its top left at (x, y). The mode bit in
	 * order_and_mode: 0x20 = stencil (the image's brightness blends bg to fg), 0x10 = lightmap
	 * (each channel of the picture is multiplied by the image's), 0x08 = image. Magenta pixels of
	 * stencils and images are transparent.
	 */
	public void AddFromRLE_LightmapStencilOrImage(byte[] rle, int x, int y, int bg, int fg, int order_and_mode)
	{
		GS60_BitStreamReader bs = new GS60_BitStreamReader();
		GS60_DynamicImage img = new GS60_DynamicImage();

		bs.Init(rle);
		img.LoadFromAdaptiveRleBitstream(bs, false);
		// The stencil palette is applied first, so the magenta test below sees the stencilled
		// colour.
		if ((order_and_mode & 0x20) != 0)
		{
			img.StencilPalette(bg, fg);
		}
		// Loops start at the first visible pixel, e.g. x = -3 starts at i = 3.
		for (int j = Math.max(0, -y); j < img.h && y + j < h; j++)
		{
			for (int i = Math.max(0, -x); i < img.w && x + i < w; i++)
			{
				int c = img.GetColorAtXY(i, j);
				int k = (y + j) * w + x + i;
				if ((order_and_mode & 0x10) != 0)
				{
					// A lightmap multiplies every pixel. Magenta is not transparent here.
					pixels[k] = Mul(pixels[k], c);
				}
				else if (c != 0xFF00FF)
				{
					pixels[k] = c;
				}
			}
		}
	}

	/**
	 * Darkens the picture outside a circle of light around (x, y): the light is brightness
	 * (0..255) at the centre and falls off linearly to 0 at distance radius, but never below min_light.
	 */
	public void AddSpotlight(int x, int y, int brightness, int radius, int min_light)
	{
		for (int j = 0; j < h; j++)
		{
			for (int i = 0; i < w; i++)
			{
				int d = (int)Math.sqrt((i - x) * (i - x) + (j - y) * (j - y));
				// e.g. brightness 200, radius 100 and d = 50 give light 100, raised to min_light
				// if that is higher.
				int light = d < radius ? brightness * (radius - d) / radius : 0;
				// The factor repeated in all three channels darkens without changing hue.
				pixels[j * w + i] = Mul(pixels[j * w + i], Math.min(255, Math.max(min_light, light)) * 0x010101);
			}
		}
	}

	// Loads the picture into dst; with contains_rle_bmp_trans, magenta pixels become transparent.
	public void CreateImage(GS60_Applet g, GS60_Android_Image dst, boolean contains_rle_bmp_trans)
	{
		int[] argb = new int[w * h];

		for (int k = 0; k < argb.length; k++)
		{
			// Magenta becomes fully transparent 0. Every other pixel becomes opaque.
			argb[k] = (contains_rle_bmp_trans && pixels[k] == 0xFF00FF) ? 0 : 0xFF000000 | pixels[k];
		}
		Bitmap b = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The picture goes through PNG because LoadImageFromMemoryImage takes encoded image bytes.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		b.recycle();
		byte[] png = out.toByteArray();
		dst.LoadImageFromMemoryImage(png, 0, png.length, false);
	}

	public void Unload()
	{
		pixels = null;
	}
}
