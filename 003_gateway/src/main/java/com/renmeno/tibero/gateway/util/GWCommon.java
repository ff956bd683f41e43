/*
 * Static helpers for a binary wire format that read and write integers of a caller-given byte
 * count at a buffer offset. Names ending in R use little-endian order and the others use
 * big-endian order. Other helpers compute alignment and 4-byte padding, test bitmap bits and
 * replace null strings. No state is kept, so the calls may come in any order.
 */
package com.renmeno.tibero.gateway.util;

public class GWCommon {

	/**
	 * Rounds n up to the next multiple of 8.
	 * 0 => 0, 1..8 => 8, 9..16 => 16
	 */
	public static int getTBAlign64(int n) {
		return  (n+7) & ~7;
	}

	/**
	 * Tests bit n of the int. Java uses only the low five bits of a shift count, so n=33 tests bit
	 * 1. For example, n=2 with array=5 (binary 101) gives false.
	 */
	public static boolean getBitmapAt(int n, int array) {
		int bitPos = 1;
		bitPos = bitPos << n;
		return ((array & bitPos) != 0);
	}

	public static int getRpLen(byte[] buf) {
		int rpLen = byte2int(buf,0,1);
		// lengths above 250 are stored in the following two bytes
		if(rpLen > 250) {
			// For example, bytes FE 01 2C give 254, which exceeds 250, so the result is 0x012C =
			// 300.
			rpLen = byte2int(buf,1,2);
		}
		return rpLen;
	}

	public static String getEmptyString(String str) {
		return (str != null ? str : _NOT_NULL_EMPTY_STRING_);
	}

	private static String _NOT_NULL_EMPTY_STRING_ = "";

	public static String getEmptyString(String str, String newValue) {
		return (str != null ? str : newValue);
	}



	public static int getPadLength(int payloadLen) {
		// The result is always 1 to 4, never 0. A payload of 5 gives 3, and a payload of 8 gives
		// 0, which becomes 4.
		int padLength =  (4 - (payloadLen % 4)) % 4;
		if (padLength == 0) 
			padLength = 4;
		return padLength;
	}

	public static int byte2intR(byte[] buf, int offset, int chunks) {
		int result = 0;
		for (int i=0; i<chunks; i++) {
			// Byte i is shifted left by 8*i, so bytes 34 12 give 0x1234.
			result |= ((0xff & buf[offset+i]) << (8 * i));
		}
		return result;
	}

	public static long byte2longR(byte[] buf, int offset, int chunks) {
		long result = 0;
		for (int i=0; i<chunks; i++) {
			result |= ((0xffL & buf[offset+i]) << (8 * i));
		}
		return result;
	}

	public static int byte2short(byte[] buf, int offset, int chunks) {
		short result = 0;
		for (int i=0; i<chunks; i++) {
			// The compound assignment narrows to short, so anything past 16 bits is lost and the
			// result is sign-extended. Bytes FF FF therefore return -1, not 65535.
			result |= ((0xff & buf[offset+i]) << (8 * (chunks - 1 - i)));
		}
		return result;
	}

	public static int byte2int(byte[] buf, int offset, int chunks) {
		int result = 0;
		for (int i=0; i<chunks; i++) {
			result |= ((0xff & buf[offset+i]) << (8 * (chunks - 1 - i)));
		}
		return result;
	}

	public static long byte2long(byte[] buf, int offset, int chunks) {
		long result = 0;
		for (int i=0; i<chunks; i++) {
			result |= ((0xffL & buf[offset+i]) << (8 * (chunks - 1 - i)));
		}
		return result;
	}

	/**
	 *  Big Endian 기반의 대수를 리틀엔디안의 바이트배열로 변환
	 */
	public static int short2bytesR(
			int nVal, byte[] buf, int offset, int length
			){
		for(int i=0; i<length; i++){
			// Byte i holds bits 8*i and up, lowest byte first. The return value is the number of
			// bytes written.
			buf[offset+i] = (byte)(0xFF & (nVal >> (8*i)));
		}
		return length;
	}

	/**
	 *  Big Endian 기반의 대수를 리틀엔디안의 바이트배열로 변환
	 */
	public static int int2bytesR(
			int nVal, byte[] buf, int offset, int length
			){
		for(int i=0; i<length; i++){
			buf[offset+i] = (byte)(0xFF & (nVal >> (8*i)));
		}
		return length;
	}

	/**
	 *  Big Endian 기반의 대수를 리틀엔디안의 바이트배열로 변환
	 */
	public static int long2bytesR(
			long nVal, byte[] buf, int offset, int length
			){
		for(int i=0; i<length; i++){
			buf[offset+i] = (byte)(0xFF & (nVal >> (8*i)));
		}
		return length;
	}




	/**
	 *  Big Endian 기반의 대수를 바이트배열로 변환
	 */
	public static int short2bytes(
			short nVal, byte[] buf, int offset, int length
			){
		for (int i=0; i<length; i++) {
			buf[offset+length-1-i] = (byte)(0xFF & (nVal >> (8*i)));
		}
		return length;
	}

	/**
	 *  Big Endian 기반의 대수를 바이트배열로 변환
	 */
	public static int int2bytes(
			int nVal, byte[] buf, int offset, int length
			){
		for (int i=0; i<length; i++) {
			// Writes from the end backwards, so 300 with length 2 stores 01 2C.
			buf[offset+length-1-i] = (byte)(0xFF & (nVal >> (8*i)));
		}
		return length;
	}

	/**
	 *  Big Endian 기반의 대수를 바이트배열로 변환
	 */
	public static int long2bytes(
			long nVal, byte[] buf, int offset, int length
			){
		for (int i=0; i<length; i++) {
			buf[offset+length-1-i] = (byte)(0xFF & (nVal >> (8*i)));
		}
		return length;
	}

	public static void writePadding(byte[] buf, int bitmapOffset, int padLength) {
		// A padLength of zero or below writes nothing.
		if (padLength != 0) {
			for (int i=0; i<padLength; i++) {
				buf[bitmapOffset+i] = 0;
			}
		}
	}

}
