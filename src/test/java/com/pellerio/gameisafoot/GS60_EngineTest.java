/*
 * Robolectric unit tests for engine pieces: the bit reader, asset lookup, Huffman text, RLE
 * collision bitmaps and big images, image tiling, glyph clipping, sound queueing, object-list
 * parsing, scene scaling and book avatar scaling. Test data is written as strings of '0' and '1'
 * and packed by Bits. Download appends files to dl_episode.bin as records of UTF name, int length
 * and bytes, the same format as the menus' download, and then clears the asset cache so that later
 * lookups find them. setUp builds the activity, points static_applet at its applet and sets the
 * image size limit back to 1024, since one test lowers that static limit.
 */
package com.pellerio.gameisafoot;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GS60_EngineTest
{
	// A 2x2 RLE image: palette black, red (8 bits each); rows {red, black} and {black, black}.
	static final String RLE = "00000001" + "00000010" + "00000010" + "00000010" + "1000"
			+ "000000000000000000000000" + "111111110000000000000000" + "010" + "010"
			+ "0" + "10" + "1" + "0" + "1" + "10" + "0";

	// Packs a string of '0'/'1' into bytes, first bit in the top bit of byte 0.
	static byte[] Bits(String s)
	{
		// Rounds up to whole bytes, so 10 bits take 2 bytes and the unused low bits stay 0.
		byte[] b = new byte[(s.length() + 7) / 8];
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '1')
			{
				// Bit i goes to byte i >> 3 under mask 0x80 >> (i & 7); for example, bit 9 sets
				// 0x40 in byte 1.
				b[i >> 3] |= 0x80 >> (i & 7);
			}
		}
		return b;
	}

	static String Int32(int v)
	{
		// Pads the binary form to 32 digits, so 2 becomes thirty zeros followed by "10".
		return String.format("%32s", Integer.toBinaryString(v)).replace(' ', '0');
	}

	// Adds a file to the downloaded content, as the menus' downloads do.
	static void Download(String name, byte[] data) throws Exception
	{
		// Opened in append mode so that earlier records survive; the cache is cleared afterwards
		// so the new name can be found.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(GS60_Android_Main.gs60_android_main.getFilesDir(), "dl_episode.bin"), true));
		out.writeUTF(name);
		out.writeInt(data.length);
		out.write(data);
		out.close();
		GS60_AssetMgr.Clear();
	}

	// Loads a blank w x h picture through the engine's PNG path.
	static GS60_Android_Image Png(int w, int h)
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank bitmap compressed to PNG, so the picture goes through the same byte decoding as
		// any PNG data.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		GS60_Android_Image img = new GS60_Android_Image();
		img.LoadImageFromMemoryImage(png.toByteArray(), 0, png.size(), false);
		return img;
	}

	@Before
	public void setUp()
	{
		Robolectric.buildActivity(GS60_Android_Main.class).create();
		GS60_Applet.static_applet = GS60_Android_Main.applet;
		// The limit is static and one test sets it to 8, so every test resets it here.
		GS60_Android_Image.MAX_IMAGE_DIMENSION = 1024;
	}

	@Test
	public void bitReaderRules()
	{
		GS60_BitStreamReader bs = new GS60_BitStreamReader();
		// The bytes are 0xA5 and 0xCE. Read(0) returns 0 and moves nothing, and Read(4) returns
		// 0xA. Read(8) then takes 0101 from the first byte and 1100 from the second, giving 0x5C,
		// which leaves 12 bits read and byte_offset at 1. ReadSigned(4) reads 1110 as two's
		// complement, giving -2. A range of 256 values needs 8 bits and a range of 1 needs none.
		bs.Init(Bits("1010" + "0101" + "1100" + "1110"));
		assertEquals(0, bs.Read(0));
		assertEquals(0, bs.GetOffset());
		assertEquals(0xA, bs.Read(4));
		assertEquals(0x5C, bs.Read(8));     // across the byte boundary
		assertEquals(1, bs.byte_offset);
		assertEquals(-2, bs.ReadSigned(4));
		assertEquals(8, GS60_BitStreamReader.Utility_BitsReqdToRepresentIntRange(256));
		assertEquals(0, GS60_BitStreamReader.Utility_BitsReqdToRepresentIntRange(1));
	}

	@Test
	public void missingAssetIsNullAndDownloadsAreFound() throws Exception
	{
		// A missing asset returns null rather than throwing, and ImageExists reports false.
		assertNull(GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead("/no_such_file.dat"));
		assertFalse(GS60_Android_Image.ImageExists("/no_such_image.png"));
		Download("engine_test.dat", new byte[] { 1, 2, 3 });
		// A downloaded name is found both with and without the leading slash, and the load records
		// its length of 3.
		assertTrue(GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("engine_test.dat"));
		assertEquals(3, GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead("/engine_test.dat").length);
		assertEquals(3, GS60_Applet.static_applet.gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead);
	}

	@Test
	public void textDecodesThroughTheAppletHuffmanMethods() throws Exception
	{
		// Tree (a | (0 | b)), 7-bit payloads: a = 0, char 0 = 10, b = 11.
		Download("test_huf_eng.dat", Bits("0000000111" + "00000001" + "11100001" + "00000001" + "10000000" + "11100010"));
		Download("test_txt_eng.dat", Bits(Int32(2) + Int32(96) + Int32(101) + "01110" + "11010"));
		GS60_ExternalText text = new GS60_ExternalText();
		text.Init(GS60_Android_Main.applet);
		text.SetLanguage("eng");
		// With language "eng", the "/test_huf_" prefix finds the test_huf_eng.dat record added
		// above.
		assertTrue(text.LoadDecompressor(1, "/test_huf_"));
		text.LoadFile(1, 1, "/test_txt_");
		assertEquals(2, text.file_num_strings[1]);
		assertEquals("ba", text.GetString(1, 1));
		assertEquals("ab", text.GetString(1, 0));
		StringBuffer sb = new StringBuffer("x");
		text.AppendStringBuffer(sb, 1, 1);
		assertEquals("xba", sb.toString());
		// Asking for index 2 when the file holds two strings gives an empty string.
		assertEquals("", text.GetString(1, 2));
	}

	@Test
	public void collisionBitmapHitTest()
	{
		PROJ_Canvas_ObjFind of = new PROJ_Canvas_ObjFind(GS60_Android_Main.applet);
		// Item 0 is a 2x2 object placed at (10, 20).
		of.item_type[0] = 1;
		of.item_x[0] = 10;
		of.item_y[0] = 20;
		of.item_w[0] = 2;
		of.item_h[0] = 2;
		// Without collision data a hit is never reported.
		assertFalse(of.CollisionDetect_One(0, 10, 20));     // no cg file
		of.item_collision_rle[0] = Bits(RLE);
		// Only the top-left pixel is red, so only (10, 20) hits; the black pixels at (11, 20) and
		// (10, 21) miss.
		assertTrue(of.CollisionDetect_One(0, 10, 20));
		assertFalse(of.CollisionDetect_One(0, 11, 20));
		assertFalse(of.CollisionDetect_One(0, 10, 21));
		GS60_BitStreamReader bs = new GS60_BitStreamReader();
		bs.Init(Bits(RLE));
		assertEquals(0, GS60_DynamicImage.GetColorAtXYFromRLEBitstream(bs, 2, 0));
	}

	@Test
	public void bigImageDecodesToItsSize() throws Exception
	{
		// The same RLE bits, stored as a .big file, decode to a single 2x2 image.
		Download("engine_test.big", Bits(RLE));
		GS60_Image_Big img = new GS60_Image_Big();
		img.LoadImage(GS60_Android_Main.applet, "/engine_test.big", 0, 0, 0);
		assertEquals(2, img.width);
		assertEquals(2, img.height);
		assertEquals(1, img.num_images);
	}

	@Test
	public void aPipelineBuiltImageIsStoredAndDrawn()
	{
		GS60_Applet applet = GS60_Android_Main.applet;
		GS60_Android_Image[] drawn = new GS60_Android_Image[1];
		// The renderer subclass only records which image it is handed, so the test can check that
		// the built image was loaded.
		applet.gs60_renderer = new GS60_Renderer_OpenGL()
		{
			@Override
			public void DrawImage(GS60_Android_Image img, int x, int y, int color, int flags)
			{
				drawn[0] = img;
			}
		};
		GS60_Image_Big img = new GS60_Image_Big();
		img.Pipeline_Init(4, 2);
		img.Pipeline_Fill(0xff0000);
		assertFalse(img.Pipeline_Finalize(applet, false));
		img.DrawImage(applet, 0, 0);
		assertTrue(drawn[0] != null && drawn[0].isLoaded());
	}

	// With an 8-pixel limit a 13x13 picture is four tiles; the last ones hold 5 pixels in 8.
	@Test
	public void anImageOverTheTextureLimitIsSplitIntoTiles()
	{
		GS60_Android_Image.MAX_IMAGE_DIMENSION = 8;
		GS60_Android_Image img = Png(13, 13);
		assertTrue(img.isLoaded());
		assertEquals(4, img.num_images);
	}

	@Test
	public void aGlyphCutByTheClipKeepsItsImagePlace()
	{
		GS60_Applet applet = GS60_Android_Main.applet;
		GS60_GraphicalFont font = new GS60_GraphicalFont();
		font.Init(applet, "/menu_font.fnt", 0, 1, 0);
		// seen holds the screen y and the image row of the last sub-image drawn.
		int[] seen = new int[2];
		applet.gs60_renderer = new GS60_Renderer_OpenGL()
		{
			@Override
			public void DrawSubImage(GS60_Android_Image img, int x, int y, int w, int h, int img_x, int img_y, int color, int flags)
			{
				seen[0] = y;
				seen[1] = img_y;
			}
		};
		font.DrawSubstring("A", 0, 1, 0, 0, -1, 0);
		int top = seen[0], img_y = seen[1];
		// The second call's last two arguments are expected to cut off the glyph's top two rows:
		// the screen y moves down by 2 while the image row stays the same.
		font.DrawSubstring("A", 0, 1, 0, 0, top + 2, 1000);
		assertEquals(top + 2, seen[0]);
		assertEquals(img_y, seen[1]);
	}

	@Test
	public void musicIsStreamedAndStopAllDropsTheQueuedSound()
	{
		GS60_SoundMgr sound = new GS60_SoundMgr(GS60_Android_Main.applet);
		GS60_Sound music = new GS60_Sound();
		// Loading with true makes the sound a streamed media player sound.
		sound.Load(music, "/menu_music", true);
		assertTrue(music.IsMediaPlayerSound());
		sound.bg_sound_to_play = music;
		sound.StopAll();
		assertNull(sound.bg_sound_to_play);
	}

	// "1,1,-2;": one random object, object 1 included and 2 excluded, leaves no object to pick.
	@Test
	public void theRandomPickEndsWhenTooFewObjectsAreLeft() throws Exception
	{
		GS60_Applet applet = GS60_Android_Main.applet;
		applet.episode_controller = new PROJ_EpisodeController(applet);
		applet.episode_controller.inst.append("1,1,-2;");
		PROJ_Canvas_ObjFind of = new PROJ_Canvas_ObjFind(applet);
		of.num_items = 2;
		of.item_type[0] = of.item_type[1] = 1;
		of.item_number[0] = 1;
		of.item_number[1] = 2;
		// The parse runs on a daemon thread and is joined with a 10000 limit, so a parse that
		// never ends fails the test instead of hanging it.
		Thread parse = new Thread(of::ParseObjectListCommand);
		parse.setDaemon(true);
		parse.start();
		parse.join(10000);
		assertFalse(parse.isAlive());
		// The mask is indexed by item_number: object 1 stays to be found and the excluded object 2
		// does not.
		assertTrue(of.mask__obj_find_left[1]);
		assertFalse(of.mask__obj_find_left[2]);
	}

	// An 160x60 scene on an 80x48 screen fits its height (45 under the bar) first, at scale 0.75.
	@Test
	public void theDimmingZoomOutEndsAtTheSceneScale()
	{
		GS60_Applet applet = GS60_Android_Main.applet;
		applet.dph_screen_w__use_macro_instead = 80;
		applet.dph_screen_h__use_macro_instead = 48;
		PROJ_Canvas_ObjFind of = new PROJ_Canvas_ObjFind(applet);
		of.bg_image[0] = Png(160, 60);
		of.old_bg_w = 160;
		of.old_bg_h = 60;
		of.pinch__scale_f_relative = 1 << 14;
		of.BackgroundDimming_ScaleSceneToDefault();
		assertTrue(of.done_scale_to_default);
		assertEquals(45, of.bg_h);
		// The scale is fixed point with 1 << 14 meaning 1.0, so 3 << 12 = 12288 is 0.75. The width
		// would allow 80 / 160 = 0.5 and the height 45 / 60 = 0.75, and bg_h = 60 × 0.75 = 45.
		assertEquals(3 << 12, of.pinch__scale_f_absolute);
	}

	@Test
	public void theBookAvatarIsScaledByItsPercentage()
	{
		GS60_Applet applet = GS60_Android_Main.applet;
		applet.positional_data = new int[1][118];
		// Entry 117 of the first row holds the avatar's percentage, here 50, so the avoidance box
		// is half the image's width.
		applet.positional_data[0][117] = 50;
		PROJ_Canvas_BookConv book = new PROJ_Canvas_BookConv(applet);
		book.img_num = 1;
		book.story_image = new GS60_Android_Image();
		book.story_image.LoadImage("/a_1.png");
		book.Conv__SetAvoidanceBox();
		assertEquals(book.story_image.getWidth() / 2, applet.drawwrappedtext_avoidance_box_w);
	}
}
