package com.telsafen.android.solitaires;

import java.util.Arrays;

/**
 * Bit fields back to back in a byte array. Each byte is filled from its highest bit down and a
 * field's highest bit comes first: 3 in 2 bits, then 12 in 4 bits, gives the byte 0xF0.
 */
public final class BitStack
{
	private byte[] mData;
	private int mSize;
	private int mPos;

	public BitStack()
	{  mData = new byte[16];  }

	public BitStack(byte[] data)
	{
		mData = data;
		mSize = data.length * 8;
	}

	/**
	 * Reads the text toString gives: two hex digits per byte.
	 */
	public BitStack(String text)
	{
		this(new byte[text.length() / 2]);
		for (int i = 0; i < mData.length; i++)
			mData[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
	}

	public void resetPos()
	{  mPos = 0;  }

	public int readInt(int bits)
	{
		int value = 0;
		for (int i = 0; i < bits; i++, mPos++)
			value = (value << 1) | ((mData[mPos >> 3] >> (7 - (mPos & 7))) & 1);
		return value;
	}

	public boolean readFlag()
	{  return readInt(1) != 0;  }

	/**
	 * An a-bit value; all a bits set means the value follows in b bits. With (8, 12), 0..254 take
	 * 8 bits and 300 takes 20 (0xFF, then 0x12C).
	 */
	public int readInt(int a, int b)
	{
		int value = readInt(a);
		return (value == (1 << a) - 1) ? readInt(b) : value;
	}

	/**
	 * A flag, then the value in b bits when it is set, else in a bits.
	 */
	public int getIntF(int a, int b)
	{  return readFlag() ? readInt(b) : readInt(a);  }

	/**
	 * Appends the low bits of value after the last field written.
	 */
	public void writeInt(int value, int bits)
	{
		if (mSize + bits > mData.length * 8)
			mData = Arrays.copyOf(mData, (mSize + bits) / 4 + 1);
		for (int i = bits - 1; i >= 0; i--, mSize++) {
			if (((value >> i) & 1) != 0)
				mData[mSize >> 3] |= (byte) (0x80 >> (mSize & 7));
		}
	}

	public void writeFlag(boolean flag)
	{  writeInt(flag ? 1 : 0, 1);  }

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < (mSize + 7) / 8; i++)
			builder.append(Character.forDigit((mData[i] >> 4) & 0xF, 16)).append(Character.forDigit(mData[i] & 0xF, 16));
		return builder.toString();
	}
}
