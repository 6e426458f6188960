/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as Base64 text. A boolean
 * picks the key: either a raw key made from the UTF-8 bytes of a string (ECB), or a Key passed in
 * and used in CBC mode with the fixed IV. getKey derives that Key by PBE from the app's
 * first-install time and package name, so it stays the same for as long as the install does.
 * Decryption only works with the same flag and key used to encrypt. Every method logs its
 * exceptions and returns null instead of throwing.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, };

	private static final byte[] IV = new byte[] { 16, 73, 71, -30, 32, 101, -47, 72, 107, -14, 0, -29, 70, 55, -12, 74, };

	public static String encryptString(String string, String keyString, Key secretKey, Boolean encryptFromString, Boolean noWrap) {
		String encodedString = null;
		try {
			Cipher cipher;
			if (encryptFromString) {
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				// On this path keyString's UTF-8 length must be a valid AES key size of 16, 24 or
				// 32 bytes; otherwise this step throws and the method returns null.
				SecretKeySpec spec = new SecretKeySpec(keyString.getBytes("UTF-8"), "AES");
				cipher.init(Cipher.ENCRYPT_MODE, spec);
			} else {
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));

			}
			byte[] encryptData = cipher.doFinal(string.getBytes("UTF-8"));
			// NO_WRAP drops the line breaks that DEFAULT inserts; decryptString decodes with
			// DEFAULT, which accepts either form.
			if (noWrap) {
				encodedString = Base64.encodeToString(encryptData, Base64.NO_WRAP);
			} else {
				encodedString = Base64.encodeToString(encryptData, Base64.DEFAULT);
			}
		} catch (Exception e) {
			LogUtil.d("Common", e.getMessage());
		}
		return encodedString;
	}
	/**
	 * Keeps the default wrapped Base64 output.
	 */
	public static String encryptString(String string, String keyString, Key secretKey, Boolean encryptFromString) {
		return encryptString(string,keyString,secretKey,encryptFromString,false);
	}

	public static String decryptString(String encodedString, String keyString, Key secretKey, Boolean decryptFromString) {
		String string = null;
		try {
			// The string-key path must use the same transformation as encryptString.
			Cipher cipher = Cipher.getInstance(decryptFromString ? "AES/ECB/PKCS7Padding" : "AES/CBC/PKCS5Padding");
			if (decryptFromString) {
				SecretKeySpec spec = new SecretKeySpec(keyString.getBytes("UTF-8"), "AES");
				cipher.init(Cipher.DECRYPT_MODE, spec);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
			}
			// Malformed Base64, a wrong key or bad padding makes decode or doFinal throw, which
			// leaves the result null.
			byte[] encryptData = Base64.decode(encodedString, Base64.DEFAULT);
			byte[] stringData = cipher.doFinal(encryptData);
			string = new String(stringData, "UTF-8");
		} catch (Exception e) {
			LogUtil.d("Encryption", e.getMessage());
		}
		return string;
	}

	public static Key getKey(Context context) {
		SecretKey secretKey = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
			long time = pi.firstInstallTime;
			String packageString = context.getPackageName();
			// The password is the install time in milliseconds followed by the package name, e.g.
			// 1500000000000 and "com.example.app" give "1500000000000com.example.app".
			String keyString = String.valueOf(time) + packageString;
			char[] keyChar = keyString.toCharArray();
			KeySpec spec = new PBEKeySpec(keyChar, SALT, 1024, 256);
			// If this algorithm or its provider is missing, secretKey stays null, and both encrypt
			// and decrypt on the CBC path then fail and return null.
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
			secretKey = factory.generateSecret(spec);
		} catch (Exception e) {
			LogUtil.d("Encryption", e.getMessage());
		}
		return secretKey;
	}
}
