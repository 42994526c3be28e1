package com.pellerio.gameisafoot;

/**
 * Reads bit fields from a byte array, most significant bit of each byte first, so a Read(16) at a
 * byte boundary is a big-endian 16-bit value. Offsets are in bits from the start of the buffer.
 * Bits past the end of the buffer read as 0.
 */
class GS60_BitStreamReader
{
	byte[] buf;
	private int bit_offset;
	public int byte_offset;     // byte that holds the next unread bit

	public void Init(byte[] data)
	{
		buf = data;
		bit_offset = 0;
		byte_offset = 0;
	}

	// Next n bits as an unsigned value; the first bit read is the most significant.
	public int Read(int n)
	{
		int v = 0;

		for (int i = 0; i < n; i++)
		{
			int k = bit_offset + i;
			int bit = 0;
			// Bits past the end read as 0, so a truncated stream yields zeros rather than an
			// exception.
			if ((k >> 3) < buf.length)
			{
				bit = (buf[k >> 3] >> (7 - (k & 7))) & 1;
			}
			v = (v << 1) | bit;
		}
		SetOffset(bit_offset + n);
		return v;
	}

	// Next n bits as a two's complement value; e.g. Read(4) = 0xE gives -2.
	public int ReadSigned(int n)
	{
		int v = Read(n);

		// When n is 32 the int is already two's complement. When n is 0 the result is 0.
		if (n > 0 && n < 32 && (v & (1 << (n - 1))) != 0)
		{
			v -= (1 << n);
		}
		return v;
	}

	public void Skip(int n)
	{
		SetOffset(bit_offset + n);
	}

	public void SetOffset(int bit)
	{
		bit_offset = bit;
		byte_offset = bit >> 3;
	}

	public int GetOffset()
	{
		return bit_offset;
	}

	public void SyncToByteBoundary()
	{
		// Rounds up to a multiple of 8, e.g. 13 gives 16. An aligned offset stays where it is.
		SetOffset((bit_offset + 7) & ~7);
	}

	// Bits needed to index n values (0..n-1); e.g. 256 gives 8, 5 gives 3, 1 gives 0.
	public static int Utility_BitsReqdToRepresentIntRange(int n)
	{
		int b = 0;

		// n of 0 or 1 gives 0.
		while ((1 << b) < n)
		{
			b++;
		}
		return b;
	}
}
