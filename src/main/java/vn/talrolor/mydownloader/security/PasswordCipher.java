/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, keyed from a Base64 SHA
 * hash of the app's signing certificate, so the key depends on the certificate the app is signed
 * with. encryptWithSignature turns cleartext into lowercase hex, and decryptWithSignature parses
 * that hex back and decrypts it. Both derive the key through getSignatureHash and makeKey and use
 * the same fixed IV, so text written by one is read back by the other only while the signing
 * certificate and that IV stay the same.
 */
package vn.talrolor.mydownloader.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PasswordCipher
{
	/**
	 * Shared by encrypt and decrypt; changing it would make previously stored hex undecryptable.
	 */
	private static final byte[] iv = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	public static boolean enabled = true;
	
	/**
	 * Forces the seed to exactly 16 characters by cutting it or right-padding it with '0'; for
	 * example a 28-character hash keeps its first 16 characters and "abc" becomes
	 * "abc0000000000000", giving a 16-byte AES-128 key when all characters are single-byte in
	 * UTF-8.
	 */
	private static SecretKeySpec makeKey(String key) throws UnsupportedEncodingException
	{
		if (key.length() > 16) {
			key = key.substring(0, 16);
		} else if (key.length() < 16) {

			for (int i = key.length(); i < 16; i++) {
				key += "0";
			}
		}
		
		byte[] raw = key.getBytes("UTF-8");
		return new SecretKeySpec(raw, "AES");
	}
	
	// Base64 SHA hash of the last signing certificate of this app
	public static String getSignatureHash(Context context)
	{
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			String hash = null;
			
			// When several signatures are present, each pass overwrites hash, so only the last
			// signature's hash is returned; Base64.DEFAULT adds a trailing newline, which
			// makeKey's 16-character cut drops.
			for (Signature signature : info.signatures) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				hash = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
			}
			
			if (hash != null) {
				return hash;
			}
		} catch (PackageManager.NameNotFoundException e) {			
		} catch (NoSuchAlgorithmException e) {			
		} catch (Exception e) {
		}
		
		// Returns null when there are no signatures or when any exception was caught above.
		return null;
	}
	
	/**
	 * Failures are printed and turned into a null result here, whereas decryptWithSignature lets
	 * GeneralSecurityException reach its caller.
	 */
	public static String encryptWithSignature(Context context, String cleartext)
	{
		String protectedText = null;
		
		try {
			protectedText = encrypt(getSignatureHash(context), cleartext);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		
		return protectedText;
	}
	
	private static String encrypt(String seed, String cleartext) throws GeneralSecurityException
	{
		try {
			SecretKeySpec skeySpec = makeKey(seed);
			byte[] rawKey = iv;
			byte[] clear = cleartext.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(rawKey));
			byte[] encrypted = cipher.doFinal(clear);
			// The ciphertext bytes are stored as lowercase hex, two characters per byte, which
			// decrypt parses back.
			return PasswordCipher.toHex(encrypted);
		} catch (UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}
	
	public static String decryptWithSignature(Context context, String encrypted) throws GeneralSecurityException
	{
		return decrypt(getSignatureHash(context), encrypted);
	}
	
	private static String decrypt(String seed, String encrypted) throws GeneralSecurityException
	{
		try {
			SecretKeySpec skeySpec = makeKey(seed);		
			// Parse the hex string back into bytes
			int len = encrypted.toCharArray().length / 2;
			byte[] text = new byte[len];

			for (int i = 0; i < len; i++) {
				// For example "f3" gives (15 << 4) | 3 = 243.
				int value = (Character.digit(encrypted.toCharArray()[i * 2], 16) << 4) | (Character.digit(encrypted.toCharArray()[i * 2 + 1], 16));

				// Values above 127 are shifted into the signed byte range, so 243 becomes -13
				// before being stored.
				if (value > 127) {
					value -= 256;
				}

				text[i] = (byte) value;
			}

			byte[] rawKey = iv;
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(rawKey));
			byte[] decrypted = cipher.doFinal(text);
			return new String(decrypted, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}
	
	private static String toHex(byte[] buf)
	{
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < buf.length; i++) {
			// The byte is sign-extended when promoted to int, so the mask keeps only the high
			// nibble; for byte 0xF3 this gives 15, then the second pass takes 3, appending "f3".
			int halfbyte = (buf[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					result.append((char) ('0' + halfbyte));
				} else {
					result.append((char) ('a' + (halfbyte - 10)));
				}
				
				halfbyte = buf[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		
		return result.toString();
	}
}
