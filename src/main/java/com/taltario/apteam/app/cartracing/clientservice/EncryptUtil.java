/*
 * Static helpers for hashing, HMAC, hex encoding, AES-CBC string encryption and zero padding.
 * encryptAes first runs its key argument through decryptAes, so both AES methods share the
 * built-in key and fixed IV, and the key passed in must be Base64 ciphertext under that key. On
 * failure the AES and HMAC methods return null instead of throwing.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

	public static byte[] sha256(final String input) {
		return digestString(input, "SHA-256");
	}

	public static byte[] md5(final byte[] input) {
		return digest(input, "MD5");
	}

	private static byte[] digestString(final String input, final String type) {
		// Uses the platform default charset, so non-ASCII input can hash differently across
		// devices.
		return digest(input.getBytes(), type);
	}




	private static byte[] digest(final byte[] input, final String type) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(type);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.i("EncryptUtil",Log.getStackTraceString(e));
		}
		md.reset();
		return md.digest(input);
	}


	public static byte[] hmacSha256(byte[] key, byte[] inputMsg) {
		try {
			SecretKeySpec key2 = new SecretKeySpec(key, "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(key2);
			return mac.doFinal(inputMsg);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		// Reached only when the algorithm or key is rejected, so callers must handle null.
		return null;
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; bytes != null && i < bytes.length; i++) {
			// Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff", and a
			// one-digit result gets a leading zero, so 5 becomes "05"; a null array yields an
			// empty string.
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	// The given key is itself AES-encrypted and is decrypted before use
	public static String encryptAes(String value, String key){
		byte[] keytext;
		String password1;
		String encoded =null;
		try {
			// A null from decryptAes makes the getBytes below throw, which the catch turns into a
			// null result.
			password1 = decryptAes(key);
			byte[] iv = "1234567890123456".getBytes("UTF-8");

			keytext =password1.getBytes("UTF-8");
			byte[] testing = value.getBytes("UTF-8");

			IvParameterSpec iv2 = new IvParameterSpec(iv);
			// AES takes only 16, 24 or 32 key bytes, so the decrypted key must encode to one of
			// those lengths or init fails and null is returned.
			SecretKeySpec skeySpec = new SecretKeySpec(keytext, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv2);
			byte[] encrypted = cipher.doFinal(testing);

			encoded=  Base64.encodeToString(encrypted,Base64.NO_WRAP);


		} catch (Exception e) {
			Log.d("momo","EncryptAES Exception==>"+e);
		}

		return encoded;


	}


	public static String decryptAes(String value){

		String decoded =null;
		try{

			byte[] iv = "1234567890123456".getBytes("UTF-8");

			byte[] keytext = "AES_KEY_PLACEHOLDER".getBytes("UTF-8");

			byte[] encryptedMsg=  value.getBytes("UTF-8");

			byte[] data = Base64.decode(encryptedMsg, Base64.NO_WRAP);
			IvParameterSpec iv2 = new IvParameterSpec(iv);
			SecretKeySpec skeySpec = new SecretKeySpec(keytext, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv2);
			byte[] decrypted = cipher.doFinal(data);
			// Bad Base64, wrong padding, a mismatched key or null input all end in the catch,
			// returning null.
			decoded = new String(decrypted, "UTF-8");

		} catch (Exception e) {
			Log.d("EncryptUtil","DecryptAES Exception==>"+e.toString());
		}

		return decoded;

	}
	public static String zeroPad(int number) {

		// Pads to eight digits, so 42 becomes "00000042"; values of 100000000 and above give an
		// empty string.
		return (number < 10 ? "0000000" + String.valueOf(number) :
				(number < 100 ? "000000" +  String.valueOf(number) :
						(number < 1000 ? "00000" +  String.valueOf(number) :
								(number < 10000 ? "0000" +  String.valueOf(number) :
										(number < 100000 ? "000" +  String.valueOf(number) :
												(number < 1000000 ? "00" +  String.valueOf(number) :
														(number < 10000000 ? "0" +  String.valueOf(number) :
																(number < 100000000 ?  String.valueOf(number) : "")
														)))))));

	}
}
