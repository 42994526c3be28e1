package com.pellerio.gameisafoot;

/**
 * Huffman-compressed text. Slot 0 holds the global text, slot 1 the current episode script and
 * slot 2 the current story; each has a decompressor (a raw tree, used as applet.huffman_table) and
 * a text file. A text file is a 32-bit string count, a table of 32-bit absolute bit offsets (one
 * per string) and the strings, each ending with the code of char 0. Files are named
 * prefix + language + ".dat".
 */
class GS60_ExternalText
{
	private GS60_Applet applet;
	public String loaded_language;
	public int[] file_num_strings = new int[3];
	private byte[][] decompressor = new byte[3][];
	private byte[][] file_data = new byte[3][];
	private int[] file_decompressor = new int[3];
	private GS60_BitStreamReader bs = new GS60_BitStreamReader();

	public void Init(GS60_Applet app)
	{
		applet = app;
	}

	public void SetLanguage(String language)
	{
		loaded_language = language;
	}

	public synchronized boolean LoadDecompressor(int slot, String prefix)
	{
		// The name includes loaded_language, so SetLanguage must come first.
		decompressor[slot] = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead(prefix + loaded_language + ".dat");
		return decompressor[slot] != null;
	}

	public synchronized void LoadFile(int slot, int decompressor_slot, String prefix)
	{
		// A missing file leaves the count at 0, so every string of the slot reads as "".
		file_data[slot] = GS60_AssetMgr.LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead(prefix + loaded_language + ".dat");
		file_decompressor[slot] = decompressor_slot;
		file_num_strings[slot] = 0;
		if (file_data[slot] != null)
		{
			bs.Init(file_data[slot]);
			file_num_strings[slot] = bs.Read(32);
		}
	}

	// Puts the reader on string idx of a file and selects that file's tree; false if there is no such string.
	private boolean Seek(int file, int idx)
	{
		if (file_data[file] == null || idx < 0 || idx >= file_num_strings[file])
		{
			return false;
		}
		// The applet's Huffman readers decode with huffman_table, so the file's tree is selected
		// before any read.
		applet.huffman_table = decompressor[file_decompressor[file]];
		bs.Init(file_data[file]);
		// Entry idx of the offset table sits at bit 32 + 32 * idx. Its value is the string's
		// absolute bit offset.
		bs.SetOffset(32 + 32 * idx);
		bs.SetOffset(bs.Read(32));
		return true;
	}

	// String idx of a file, or "" if there is none.
	public synchronized String GetString(int file, int idx)
	{
		if (!Seek(file, idx))
		{
			return "";
		}
		// The string is decoded twice: once for its length, then again from the same start to
		// build it.
		int start = bs.GetOffset();
		int len = applet.Huffman_GetStringLen(bs);
		bs.SetOffset(start);
		return applet.Huffman_ConstructString(bs, len);
	}

	public synchronized void AppendStringBuffer(StringBuffer sb, int file, int idx)
	{
		if (Seek(file, idx))
		{
			applet.Huffman_AppendToStringBuffer(sb, bs);
		}
	}

	public synchronized void Destroy()
	{
		// loaded_language is kept.
		for (int i = 0; i < 3; i++)
		{
			decompressor[i] = null;
			file_data[i] = null;
			file_num_strings[i] = 0;
		}
	}
}
