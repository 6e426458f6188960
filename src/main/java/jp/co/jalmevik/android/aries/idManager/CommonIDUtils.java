/*
 * Turns a string into a lowercase hex SHA-256 digest of a fixed salt prefix plus the value. It
 * returns the constant EMPTY_HASH instead when the input is null or empty, or when hashing throws.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.text.TextUtils;

import java.security.MessageDigest;

public class CommonIDUtils {
	private static final String EMPTY_HASH = "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@";
	private static final String SALT2 = "3102@diuuekop";

	public static String getHash(String value) {
		if (TextUtils.isEmpty(value)){
			LogUtil.d(CommonIDUtils.class,"value is empty");
			return EMPTY_HASH;
		}
		// Because the salt is prepended, equal inputs always give equal hashes, and changing SALT2
		// changes every hash this method returns.
		value = SALT2 + value;

		StringBuffer result = new StringBuffer();
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			digest.update(value.getBytes());
			byte[] resultBytes = digest.digest();
			for (byte b : resultBytes) {
				// The "%02x" format keeps leading zeros, so each of the 32 digest bytes adds
				// exactly two characters, giving 64 in all.
				result.append(String.format("%02x", b));
			}
		} catch (Exception e) {
			LogUtil.d(CommonIDUtils.class,"getHash Exception"  + e);
			return EMPTY_HASH;
		}
		return result.toString();
	}
}
