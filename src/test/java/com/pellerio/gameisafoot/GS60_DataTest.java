package com.pellerio.gameisafoot;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GS60_DataTest
{
	GS60_Applet applet;

	@Before
	public void setUp()
	{
		Robolectric.buildActivity(GS60_Android_Main.class).create();
		applet = GS60_Applet.static_applet = GS60_Android_Main.applet;
		GS60_Android_Image.MAX_IMAGE_DIMENSION = 1024;
	}

	GS60_ExternalText Text(String huf, String txt)
	{
		GS60_ExternalText text = new GS60_ExternalText();
		text.Init(applet);
		text.SetLanguage("eng");
		assertTrue(text.LoadDecompressor(0, huf));
		text.LoadFile(0, 0, txt);
		return text;
	}

	@Test
	public void packagedDataLoadsThroughTheProgramsLoaders() throws Exception
	{
		GS60_ExternalText text = Text("/huffman_data_", "/text_global_");
		assertTrue(text.file_num_strings[0] > 196);
		assertEquals("Case 1: The Study", text.GetString(0, 73));

		text = Text("/epi_huf_0_", "/epi_txt_0_");
		assertEquals(Files.readAllLines(Path.of("src/main/gamedata/epi_0.txt")).size(), text.file_num_strings[0]);
		assertEquals("e", text.GetString(0, text.file_num_strings[0] - 1));

		for (String name : new String[] { "menu_font", "menu_font_library", "menu_font_object", "menu_font_title", "story_font_0", "story_font_1", "story_font_2" })
		{
			GS60_GraphicalFont font = new GS60_GraphicalFont();
			font.Init(applet, "/" + name + ".fnt", 0, 1, 0);
			assertTrue(name, font.font_height > 10);
			assertTrue(name, font.GetStringWidth("Ab") > font.GetStringWidth("\u0002A\u0003"));
		}

		byte[] pd = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead("/positional_data__general.bin");
		assertEquals(118, pd[12]);
		assertEquals(4 * (4 + 3 * 118), pd.length);

		applet.menu_mgr = new PROJ_Menu_Mgr(applet);
		PROJ_Canvas_ObjFind scene = new PROJ_Canvas_ObjFind(applet);
		assertTrue(scene.ParseOfiFile(1, 0));
		assertEquals(640, scene.bg_w);
		assertEquals("Red book", scene.item_name[0]);
		assertTrue(GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("/cg_13.rle"));
	}

	@Test
	public void aStringAddedToTheSourceComesOutUnchanged() throws Exception
	{
		Path src = Files.createTempDirectory("gamedata");
		for (File f : new File("src/main/gamedata").listFiles())
		{
			Files.copy(f.toPath(), src.resolve(f.getName()));
		}
		String added = "An added line, with commas; a backslash \\ and \u00fc.";
		Files.writeString(src.resolve("text_global.txt"), "450\t" + added + "\n", StandardOpenOption.APPEND);
		Path out = src.resolve("out");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", src.resolve("GS60_DataGen.java").toString(),
				src.toString(), out.toString(), src.resolve("srv").toString()).inheritIO().start();
		assertEquals(0, p.waitFor());
		for (String name : new String[] { "huffman_data_eng.dat", "text_global_eng.dat" })
		{
			GS60_EngineTest.Download(name, Files.readAllBytes(out.resolve(name)));
		}
		assertEquals(added, Text("/huffman_data_", "/text_global_").GetString(0, 450));
	}
}
