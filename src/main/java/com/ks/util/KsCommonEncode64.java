/*
 * Wraps the JDK MIME Base64 codec for credential strings and raw bytes. Encoding failures give an
 * empty string. Decoding failures give an empty string from decodeAuth and null from decodeAuth2.
 */
package com.ks.util;

import java.util.Base64;

public class KsCommonEncode64
{
	public static String decodeAuth( String encodeStr )
	{
		String retDecode = "";
		try
		{
			// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks.
			Base64.Decoder decoder = Base64.getMimeDecoder();
			byte[] dec = decoder.decode(encodeStr);
			// The platform default charset turns the decoded bytes into text.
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
		Base64.Encoder encoder = Base64.getMimeEncoder();
		// The id and password are joined with a colon before encoding. The MIME encoder breaks
		// output longer than 76 characters into lines.
		String encodeBase = userid + ":" + password;
		try {
			retEncode = encoder.encodeToString(encodeBase.getBytes());
		} catch (RuntimeException e) {
			retEncode = "";
			e.printStackTrace();
		}		
		return retEncode;
	}
	
	public static String encodeAuth(byte[] encodeStr)
	{
		String retEncode = "";
		Base64.Encoder encoder = Base64.getMimeEncoder();
		try {
			retEncode = encoder.encodeToString( encodeStr );
		} catch (RuntimeException e) {
			retEncode = "";
			e.printStackTrace();
		}		
		return retEncode;
	}

	public static byte[] decodeAuth2( String encodeStr )
	{
		byte[] dec = null;
		try
		{
			Base64.Decoder decoder = Base64.getMimeDecoder();
			dec = decoder.decode(encodeStr);
		}
		catch ( Exception ex )
		{
			// The exception is printed and null is returned, so callers must check for null.
			ex.printStackTrace();
		}
		return dec;
	}
}
