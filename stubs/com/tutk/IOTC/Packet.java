/* Stand-in for the ThroughTek IOTC SDK's byte-order helpers. */
package com.tutk.IOTC;

public class Packet {
	/** Reads four bytes from pos, lowest first; a short array throws. */
	public static int byteArrayToInt_Little(byte[] b, int pos) {
		if (b == null || pos < 0 || pos + 4 > b.length)
			throw new ArrayIndexOutOfBoundsException("need 4 bytes at " + pos);
		return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8) | ((b[pos + 2] & 0xFF) << 16) | ((b[pos + 3] & 0xFF) << 24);
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}
