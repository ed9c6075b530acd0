package com.ks.util;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class KsCommonEncode64
{
	/**
	 * The decoded bytes become a String in the platform charset. Any decoding failure returns "".
	 */
	public static String decodeAuth( String encodeStr )
	{
		String retDecode = "";
		try
		{
			BASE64Decoder decoder = new BASE64Decoder();
			byte[] dec;
			dec = decoder.decodeBuffer(encodeStr);
			retDecode = new String(dec);			
		}
		catch ( Exception ex )
		{
			retDecode = "";
		}
		return retDecode;
	}

	public static String encodeAuth(String userid,String password)
	{
		String retEncode = "";
		BASE64Encoder encoder = new BASE64Encoder();
		// This is the user:password form used in HTTP Basic credentials. A null part becomes
		// "null".
		String encodeBase = userid + ":" + password;
		try {
			retEncode = encoder.encode(encodeBase.getBytes());
		} catch (RuntimeException e) {
			retEncode = "";
			e.printStackTrace();
		}		
		return retEncode;
	}
	
	public static String encodeAuth(byte[] encodeStr)
	{
		String retEncode = "";
		BASE64Encoder encoder = new BASE64Encoder();
		try {
			retEncode = encoder.encode( encodeStr );
		} catch (RuntimeException e) {
			retEncode = "";
			e.printStackTrace();
		}		
		return retEncode;
	}

	/**
	 * Returns null on failure, where decodeAuth returns "".
	 */
	public static byte[] decodeAuth2( String encodeStr )
	{
		byte[] dec = null;
		try
		{
			BASE64Decoder decoder = new BASE64Decoder();
			dec = decoder.decodeBuffer(encodeStr);
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		return dec;
	}
}
