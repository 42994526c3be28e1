package com.pellerio.gameisafoot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Game data by name, with or without a leading '/'. Downloaded content comes first, then the
 * packaged assets. Downloads are appended to one file in the app's files folder, "dl_episode.bin",
 * as records of name (writeUTF), length (writeInt) and bytes; a later record of a name wins.
 */
class GS60_AssetMgr
{
	// The downloaded records by name, read on first use and forgotten by Clear().
	private static HashMap<String, byte[]> downloaded;

	/**
	 * A missing file leaves the map empty. On a read error, the records read before it are kept.
	 * put lets a later record of the same name replace an earlier one.
	 */
	private static void LoadDownloaded()
	{
		downloaded = new HashMap<String, byte[]>();
		try
		{
			DataInputStream in = new DataInputStream(GS60_Android_Main.gs60_android_main.openFileInput("dl_episode.bin"));
			// available() > 0 is the end-of-records test.
			while (in.available() > 0)
			{
				String name = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				downloaded.put(name, data);
			}
			in.close();
		}
		catch (IOException e)
		{
		}
	}

	private static InputStream Open(String name)
	{
		// Strips the leading '/', so "/a.bin" and "a.bin" find the same entry.
		if (name.charAt(0) == '/')
		{
			name = name.substring(1);
		}
		if (downloaded == null)
		{
			LoadDownloaded();
		}

		// A downloaded record hides a packaged asset of the same name.
		byte[] data = downloaded.get(name);
		if (data != null)
		{
			return new ByteArrayInputStream(data);
		}
		try
		{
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
			// read returns -1 at the end, which stops the loop.
			while ((n = in.read(chunk)) > 0)
			{
				out.write(chunk, 0, n);
			}
			in.close();
		}
		catch (IOException e)
		{
			// On a read error the last-load length is left as it was.
			return null;
		}

		byte[] data = out.toByteArray();
		// Set only when a load succeeds.
		GS60_Applet.static_applet.gs60_load_binary_data__last_load_length__dont_use_directly__use_macro_instead = data.length;
		return data;
	}

	// Forgets the downloaded records, so a removed or extended download file is read again.
	public static synchronized void Clear()
	{
		downloaded = null;
	}
}
