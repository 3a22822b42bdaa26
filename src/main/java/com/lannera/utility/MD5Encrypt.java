/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as hex; any failure is
 * logged and gives an empty string.
 */
package com.lannera.utility;

import java.security.MessageDigest;

public class MD5Encrypt {

	//返回32位小写十六进制的MD5
	public static String createMD5(String str)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			iout.println("MD5Encrypt createMD5 fail: " + e.getMessage());
		}
		return "";
	}
}
