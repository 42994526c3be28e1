package com.pellerio.gameisafoot;

/**
 * An 8-bit palette image held as a complete Windows BMP file in bmp: 54 bytes of headers, 256
 * palette entries of B,G,R,0 at 54, then the pixel rows at 1078, bottom-up, each padded to a
 * multiple of 4 bytes. BitmapFactory can decode GetBMP() directly.
 *
 * The RLE image stream read here is the GS60_Image_Big one: code (1 or 2), width and height (8
 * bits, or 0 and then 16 bits), palette size (0 = 256), nbits_rgb, the palette as R,G,B of
 * nbits_rgb bits each, like_bits, unlike_bits, then for each row from the top runs until the row is
 * full: a 1 bit, a length and one index repeated, or a 0 bit, a length and that many indices.
 */
class GS60_DynamicImage
{
	public int w;
	public int h;
	public byte[] bmp;
	private int stride;

	// The flag has no use in this BMP form.
	public void Init(int _w, int _h, boolean unused)
	{
		// 1078 bytes hold the headers and the palette. Resize grows the array for the pixel rows.
		bmp = new byte[1078];
		Resize(_w, _h);
	}

	// New size with the palette kept; the pixels are not rearranged.
	public void Resize(int _w, int _h)
	{
		w = _w;
		h = _h;
		// Rows are padded to 4 bytes, e.g. width 5 gives stride 8.
		stride = (w + 3) & ~3;
		// The array only grows. After a shrink, bmp stays longer than the file size written at
		// offset 2.
		if (bmp.length < GetBMPSize())
		{
			byte[] b = new byte[GetBMPSize()];
			// Copying the first 1078 bytes keeps the palette.
			System.arraycopy(bmp, 0, b, 0, 1078);
			bmp = b;
		}
		bmp[0] = 'B';
		bmp[1] = 'M';
		// Header fields: 2 file size, 10 pixel offset, 14 info size 40, 18/22 width and height (a
		// positive height means bottom-up), 26 planes and bpp, 34 pixel bytes, 46 colours used.
		Put32(2, GetBMPSize());
		Put32(10, 1078);
		Put32(14, 40);
		Put32(18, w);
		Put32(22, h);
		Put32(26, 1 | (8 << 16));   // 1 plane, 8 bits per pixel
		Put32(34, stride * h);
		Put32(46, 256);
	}

	private void Put32(int pos, int v)
	{
		for (int i = 0; i < 4; i++)
		{
			bmp[pos + i] = (byte)(v >> (8 * i));
		}
	}

	public int GetPixelRow(int y)
	{
		// Rows are stored bottom-up, e.g. h = 10 and stride 8 put row 0 at 1078 + 72 = 1150.
		return 1078 + (h - 1 - y) * stride;
	}

	public byte[] GetBMP()
	{
		return bmp;
	}

	public int GetBMPSize()
	{
		return 1078 + stride * h;
	}

	public void Release()
	{
		bmp = null;
	}

	private int GetPaletteColor(int i)
	{
		// Each palette entry is stored as B,G,R,0.
		int p = 54 + (i << 2);
		return ((bmp[p + 2] & 0xFF) << 16) | ((bmp[p + 1] & 0xFF) << 8) | (bmp[p] & 0xFF);
	}

	private void SetPaletteColor(int i, int rgb)
	{
		Put32(54 + (i << 2), rgb & 0xFFFFFF);
	}

	// 0xRRGGBB of pixel (x, y).
	int GetColorAtXY(int x, int y)
	{
		return GetPaletteColor(bmp[GetPixelRow(y) + x] & 0xFF);
	}

	/**
	 * Reads the header and palette of an RLE image. Returns { width, height, nbits_color,
	 * like_bits, unlike_bits } with pal filled as 0xRRGGBB, or null if the code is not 1 or 2.
	 */
	private static int[] ReadRleHeader(GS60_BitStreamReader bs, int[] pal)
	{
		int code = bs.Read(8);
		if (code != 1 && code != 2)
		{
			return null;
		}
		int width = bs.Read(8);
		if (width == 0)
		{
			width = bs.Read(16);
		}
		int height = bs.Read(8);
		if (height == 0)
		{
			height = bs.Read(16);
		}
		int n = bs.Read(8);
		if (n == 0)
		{
			n = 256;
		}
		int nbits_rgb = bs.Read(4);
		for (int i = 0; i < n; i++)
		{
			for (int c = 0; c < 3; c++)
			{
				// Three passes shift R, G, B into 0xRRGGBB, so pal must be all zeros on entry. A
				// component goes to the top bits, e.g. nbits_rgb 5 and value 31 give 248.
				pal[i] = (pal[i] << 8) | ((bs.Read(nbits_rgb) << (8 - nbits_rgb)) & 0xFF);
			}
		}
		int like_bits = bs.Read(3);
		// nbits_color is the bits needed to index n entries, e.g. n = 16 gives 4.
		return new int[] { width, height, GS60_BitStreamReader.Utility_BitsReqdToRepresentIntRange(n), like_bits, bs.Read(3) };
	}

	// Decodes one row of hdr[0] palette indices into dst from pos.
	private static void ReadRleRow(GS60_BitStreamReader bs, int[] hdr, byte[] dst, int pos)
	{
		int end = pos + hdr[0];

		while (pos < end)
		{
			// A 1 bit marks a run of one repeated index. A 0 bit marks a literal run of len
			// indices.
			if (bs.Read(1) != 0)
			{
				int len = bs.Read(hdr[3]);
				byte idx = (byte)bs.Read(hdr[2]);
				for (int i = 0; i < len; i++)
				{
					dst[pos++] = idx;
				}
			}
			else
			{
				for (int len = bs.Read(hdr[4]); len > 0; len--)
				{
					dst[pos++] = (byte)bs.Read(hdr[2]);
				}
			}
		}
	}

	// Reads an RLE image from bs's current position and leaves bs just after it.
	public void LoadFromAdaptiveRleBitstream(GS60_BitStreamReader bs, boolean unused)
	{
		int[] pal = new int[256];
		int[] hdr = ReadRleHeader(bs, pal);

		if (hdr == null)
		{
			return;
		}
		// Init gives a fresh, zeroed palette. Entries past the stream's n stay 0 (black).
		Init(hdr[0], hdr[1], false);
		for (int i = 0; i < 256; i++)
		{
			SetPaletteColor(i, pal[i]);
		}
		for (int y = 0; y < h; y++)
		{
			ReadRleRow(bs, hdr, bmp, GetPixelRow(y));
		}
	}

	/**
	 * The colour 0xRRGGBB at (x, y) of the RLE image in bs (Init'ed at its start), decoding only the
	 * rows down to y; 0 outside the image or when bs holds no data.
	 */
	public static int GetColorAtXYFromRLEBitstream(GS60_BitStreamReader bs, int x, int y)
	{
		if (bs.buf == null)
		{
			return 0;
		}
		int[] pal = new int[256];
		int[] hdr = ReadRleHeader(bs, pal);

		if (hdr == null || x < 0 || y < 0 || x >= hdr[0] || y >= hdr[1])
		{
			return 0;
		}
		byte[] row = new byte[hdr[0]];
		// Rows can only be found by decoding every earlier one. y + 1 rows go through the same
		// buffer, and the last one is row y.
		for (int j = 0; j <= y; j++)
		{
			ReadRleRow(bs, hdr, row, 0);
		}
		return pal[row[x] & 0xFF];
	}

	// Turns the palette into a stencil: each entry's brightness blends from bg (black) to fg (white).
	public void StencilPalette(int bg, int fg)
	{
		for (int i = 0; i < 256; i++)
		{
			int c = GetPaletteColor(i);
			// t is the average brightness 0..255. t = 0 gives bg and 255 gives fg, e.g. bg 0, fg
			// 0xFFFFFF and grey 0x808080 give t = 128 and 0x808080.
			int t = (((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF)) / 3;
			int rgb = 0;
			for (int s = 16; s >= 0; s -= 8)
			{
				int b = (bg >> s) & 0xFF;
				rgb |= (b + (((fg >> s) & 0xFF) - b) * t / 255) << s;
			}
			SetPaletteColor(i, rgb);
		}
	}

	// Every palette entry equal to from (0xRRGGBB) becomes to.
	public void ChangePaletteColor(int from, int to)
	{
		for (int i = 0; i < 256; i++)
		{
			// from is masked, so any top byte in it is ignored.
			if (GetPaletteColor(i) == (from & 0xFFFFFF))
			{
				SetPaletteColor(i, to);
			}
		}
	}

	// This image becomes src turned clockwise by rot quarter turns (0..3), with src's palette.
	public void CreateFromDynamicImage_Special(GS60_DynamicImage src, int rot)
	{
		int sw = src.w;
		int sh = src.h;

		rot &= 3;
		if ((rot & 1) != 0)
		{
			Init(sh, sw, false);
		}
		else
		{
			Init(sw, sh, false);
		}
		// The 1024-byte palette at 54 is taken from src.
		System.arraycopy(src.bmp, 54, bmp, 54, 1024);
		for (int y = 0; y < h; y++)
		{
			int p = GetPixelRow(y);
			for (int x = 0; x < w; x++)
			{
				int sx = x, sy = y;
				if (rot == 1)
				{
					// For rot 1 with sw = 4 and sh = 2, target (0,0) takes src (0,1), src's
					// bottom-left pixel.
					sx = y;
					sy = sh - 1 - x;
				}
				else if (rot == 2)
				{
					sx = sw - 1 - x;
					sy = sh - 1 - y;
				}
				else if (rot == 3)
				{
					sx = sw - 1 - y;
					sy = x;
				}
				bmp[p + x] = src.bmp[src.GetPixelRow(sy) + sx];
			}
		}
	}
}
