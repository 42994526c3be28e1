package com.pellerio.gameisafoot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Game data by name, with or without a leading '/'. Downloaded content in the app's files folder
 * comes first, then the packaged assets. Nothing is cached: every call reads the file afresh.
 */
class GS60_AssetMgr
{
	private static InputStream Open(String name)
	{
		if (name.charAt(0) == '/')
		{
			name = name.substring(1);
		}

		try
		{
			File f = new File(GS60_Android_Main.gs60_android_main.getFilesDir(), name);
			if (f.isFile())
			{
				return new FileInputStream(f);
			}
			return GS60_Android_Main.gs60_android_main.getAssets().open(name);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static synchronized boolean BinaryDataExists_DontCallMe_UseMacroInstead(String name)
	{
		InputStream in = Open(name);

		if (in == null)
		{
			return false;
		}
		try
		{
			in.close();
		}
		catch (IOException e)
		{
		}
		return true;
	}

	/**
	 * Returns the whole file, or null when it exists nowhere. The length is also left in the
	 * applet's last-load-length field, which GS60_Android_Image and the positional data read.
	 */
	public static synchronized byte[] LoadBinaryDataIntoNewByteBuffer_DontCallMe_UseMacroInstead(String name)
	{
		InputStream in = Open(name);

		if (in == null)
		{
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		try
		{
			int n;
			while ((n = in.read(chunk)) > 0)
			{
				out.write(chunk, 0, n);
			}
			in.close();
		}
		catch (IOException e)
		{
			return null;
		}

		byte[] data = out.toByteArray();
		GS60_Applet.static_applet.gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead = data.length;
		return data;
	}

	// Nothing is cached, so a removed download is never served again and there is nothing to forget.
	public static void Clear()
	{
	}
}
