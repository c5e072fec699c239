package com.eg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The encoding of the passwords that the ini files hold. */
public class EgCrypt
{
	private static final SecretKeySpec KEY = new SecretKeySpec("IniPasswordKey16".getBytes(StandardCharsets.US_ASCII), "AES");
	private static int cryptMode = 1;

	/** 0: passwords are stored as given; 1: encrypted (the default). */
	public static void setCryptMode(int mode)
	{
		cryptMode = mode;
	}

	public static String encrypt(String text)
	{
		return cryptMode == 0 ? text : AESencrypt(text);
	}

	/** The inverse of encrypt; text that is not encrypted comes back as it is. */
	public static String decrypt(String text)
	{
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, KEY);
			return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return text;
		}
	}

	/** AES, as printable Base64. */
	public static String AESencrypt(String text)
	{
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
