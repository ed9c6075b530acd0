package com.ks.util;

/**
 * 电文数据转换
 */
public class KsConvert {

	/**
	 * 16进制字符串转字节数组，字节之间的空格忽略。如："5A A5 08" → {0x5A, 0xA5, 0x08}
	 * 
	 * @param str 16进制字符串
	 * @return 字节数组
	 */
	public static byte[] strToByte(String str) {
		String hex = str.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Character.digit(hex.charAt(i * 2), 16) << 4 | Character.digit(hex.charAt(i * 2 + 1), 16));
		}
		return bytes;
	}

	/**
	 * 字节数组转10进制字符串，每个字节至少两位，以空格分隔。如：{0x5A, 0x08} → "90 08"
	 * 
	 * @param bytes 字节数组
	 * @return 10进制字符串
	 */
	public static String byteArrayToDecimalString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(" ");
			}
			sb.append(String.format("%02d", bytes[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 16进制字符串转2进制字符串，每个字节8位。如："0a" → "00001010"
	 * 
	 * @param hex 16进制字符串
	 * @return 2进制字符串
	 */
	public static String hexStringToBinary(String hex) {
		StringBuilder sb = new StringBuilder();
		for (byte b : strToByte(hex)) {
			String bin = Integer.toBinaryString(b & 0xFF);
			sb.append("00000000".substring(bin.length())).append(bin);
		}
		return sb.toString();
	}
}
