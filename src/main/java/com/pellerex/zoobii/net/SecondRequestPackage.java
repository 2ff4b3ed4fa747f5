/*
 * Static helpers for the framed packets used by the request classes: building a frame (0x03,
 * command byte, 4-byte big-endian body length, body), reading the length, session and time fields,
 * removing headers of 6, 22 or 28 bytes, and joining buffers. Multi-byte integers are big-endian,
 * except in getLong, which reads little-endian.
 */
package com.pellerex.zoobii.net;

public class SecondRequestPackage {

	/**
	 * For a 10-byte body and cmd 0x20 the result is 16 bytes: 03 20 00 00 00 0A followed by the
	 * body.
	 */
	public static byte[] getPhotoContentByte(int cmd, byte[] bodyData) {
		int length = bodyData.length;
		byte[] fullPackageData = new byte[length + 6];
		fullPackageData[0] = (byte) 0x03;
		fullPackageData[1] = (byte) cmd;
		byte[] body_lens = toHH(length);
		fullPackageData[2] = body_lens[0];
		fullPackageData[3] = body_lens[1];
		fullPackageData[4] = body_lens[2];
		fullPackageData[5] = body_lens[3];
		System.arraycopy(bodyData, 0, fullPackageData, 6, bodyData.length);
		return fullPackageData;
	}

	/**
	 * Big-endian: 258 becomes {0, 0, 1, 2}.
	 */
	public static byte[] toHH(int n) {
		byte[] b = new byte[4];
		b[3] = (byte) (n & 0xff);
		b[2] = (byte) (n >> 8 & 0xff);
		b[1] = (byte) (n >> 16 & 0xff);
		b[0] = (byte) (n >> 24 & 0xff);
		return b;
	}

	/**
	 * Reads bytes 2..5 as a big-endian int, so the input needs at least 6 bytes, and a first
	 * length byte of 0x80 or more gives a negative value.
	 */
	public static int getByteArrayLength(byte[] length) {
		byte[] array = new byte[4];
		System.arraycopy(length, 2, array, 0, array.length);
		return byte2int(array);
	}
	
	/**
	 * Little-endian: bb[0] is the lowest byte, so {1, 0, 0, 0, 0, 0, 0, 0} gives 1.
	 */
	public static long getLong(byte[] bb) {
        return ((((long) bb[7] & 0xff) << 56)
                | (((long) bb[6] & 0xff) << 48)
        		| (((long) bb[5] & 0xff) << 40)
                | (((long) bb[4] & 0xff) << 32) 
                | (((long) bb[3] & 0xff) << 24)
                | (((long) bb[2] & 0xff) << 16) 
                | (((long) bb[1] & 0xff) << 8) 
                | (((long) bb[0] & 0xff)));
    }

	public static String getByteArrayTime(byte[] length) {
		byte[] array = new byte[6];
		System.arraycopy(length, 16, array, 0, array.length);
		return toHexString(array);
	}
	
	/**
	 * Bytes 8..15 read little-endian through getLong.
	 */
	public static long getByteArraySession(byte[] length) {
		byte[] array = new byte[8];
		System.arraycopy(length, 8, array, 0, array.length);
		return getLong(array);
	}

	public static byte[] getSubByteArray(byte[] oldArray) {
		// An input shorter than 6 bytes makes the size negative and throws
		// NegativeArraySizeException; the 22- and 28-byte variants below behave the same way.
		byte[] array = new byte[oldArray.length - 6];
		System.arraycopy(oldArray, 6, array, 0, array.length);
		return array;
	}
	
	public static byte[] getSubByteRecordArray(byte[] oldArray) {
		byte[] array = new byte[oldArray.length - 22];
		System.arraycopy(oldArray, 22, array, 0, array.length);
		return array;
	}
	
	public static byte[] getSubByteRecordArray2(byte[] oldArray) {
		byte[] array = new byte[oldArray.length - 28];
		System.arraycopy(oldArray, 28, array, 0, array.length);
		return array;
	}

	public static byte[] getMergeByteArray(byte[] oldData, byte[] newData) {
		byte[] brandNewData = new byte[oldData.length + newData.length];
		System.arraycopy(oldData, 0, brandNewData, 0, oldData.length);
		System.arraycopy(newData, 0, brandNewData, oldData.length,
				newData.length);
		return brandNewData;
	}

	/**
	 * Inverse of toHH: {0, 0, 1, 2} gives 258.
	 */
	public static int byte2int(byte[] b) {
		int targets = (b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16
				| (b[0] & 0xff) << 24;
		return targets;
	}
	public static int byteToint(byte b) {
		int targets = (b & 0xff);
		return targets;
	}

	/**
	 * Each byte becomes two lowercase hex digits and a space, so {0x0A, 0xFF} gives "0a ff ".
	 */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			int n = (int) data[i] & 0xff;
			if (n > 0xf) {
				sb.append(Integer.toHexString(n) + " ");
			} else {
				sb.append("0" + Integer.toHexString(n) + " ");
			}
		}
		return sb.toString();
	}
}
