/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, wrapping the ciphertext
 * as Base64 and URL-encoding it so it fits in a URL parameter. encrypt appends "&end=" to the
 * plaintext before encrypting, and decrypt returns that suffix untouched. The byte helpers pad or
 * cut the key to 32 bytes and the IV to 16, and they return null instead of throwing when the
 * cipher fails.
 */
package mezzo.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC helper used to encrypt and decrypt URL parameters.
 */

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AesCrypto
{
	/**
	 * Shared IV for encrypt and decrypt; both must use the same value for a string to round-trip.
	 */
	public static String defaultIv = "YOUR_AES_IV";

	/**
	 * Reverses encrypt: URL-decode, Base64-decode with default flags, decrypt, then read the bytes
	 * as UTF-8. A null from decryptBytes, for example after bad padding, becomes
	 * IllegalArgumentException.
	 */
	public static String decrypt(String encValue) throws UnsupportedEncodingException {
		byte[] bytes = Base64.decode(URLDecoder.decode(encValue, "UTF-8"), 0);
		byte[] decryptBytes = decryptBytes("YOUR_AES_KEY", bytes, defaultIv);
		if (decryptBytes == null)
			throw new IllegalArgumentException("Value could not be decrypted");
		return new String(decryptBytes, "UTF-8");
	}

	public static String encrypt(String value) throws UnsupportedEncodingException {
		byte[] bytes = encryptBytes("YOUR_AES_KEY", value+"&end=", defaultIv);
		int length = bytes.length;
		// Base64 with default flags inserts a newline every 76 characters. Removing them keeps the
		// token on one line before URL-encoding turns '+', '/' and '=' into percent escapes.
		String base64 = Base64.encodeToString(bytes, 0).replace("\n", "");
		return URLEncoder.encode(base64, "UTF-8");
	}

	/**
	 * Returns null rather than throwing on any cipher or encoding failure, so callers must check
	 * the result.
	 */
	private static byte[] decryptBytes(String key, byte[] encryptedData, String customIV)
	{
		byte[] decryptedBytes = null;
		try
		{
			byte[] keyData = key.getBytes("UTF-8");
			// Arrays.copyOf zero-pads a shorter key or truncates a longer one to exactly 32 bytes,
			// so AES-256 is used. For example, a 12-byte key becomes those 12 bytes plus 20 zero
			// bytes.
			keyData = Arrays.copyOf(keyData, 32);
			if (customIV != null)
			{
				byte[] ivData = customIV.getBytes("UTF-8");
				// Same sizing rule for the IV: exactly 16 bytes, one AES block.
				ivData = Arrays.copyOf(ivData, 16);
				System.out.println(ivData.length);

				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				IvParameterSpec spec = new IvParameterSpec(ivData);
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyData, "AES"), spec);
				decryptedBytes = cipher.doFinal(encryptedData);
			}
			else
			{
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyData, "AES"));
				decryptedBytes = cipher.doFinal(encryptedData);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return decryptedBytes;
	}

	/**
	 * Sizes the key and IV the same way as decryptBytes. The plaintext is UTF-8 encoded, and PKCS5
	 * pads it to the next multiple of 16 bytes, so 20 bytes become 32. Returns null on failure.
	 */
	public static byte[] encryptBytes(String key, String value, String customIV)
	{
		byte[] encryptedBytes = null;
		try
		{
			byte[] keyData = key.getBytes("UTF-8");
			keyData = Arrays.copyOf(keyData, 32);

			byte[] textData = value.getBytes("UTF-8");

			if (customIV != null)
			{
				byte[] ivData = customIV.getBytes("UTF-8");
				ivData = Arrays.copyOf(ivData, 16);

				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				IvParameterSpec spec = new IvParameterSpec(ivData);
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyData, "AES"), spec);
				encryptedBytes = cipher.doFinal(textData);
			}
			else
			{
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyData, "AES"));
				encryptedBytes = cipher.doFinal(textData);
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return encryptedBytes;
	}

}
