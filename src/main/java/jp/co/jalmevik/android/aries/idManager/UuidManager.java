/*
 * Supplies a per-install device ID. getUuid first reads the encrypted value stored under "uuid" in
 * the named SharedPreferences. Only when none can be read does it build a new ID from the
 * ANDROID_ID and MAC hashes, encrypt it with the install-derived key and save it.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UuidManager {
	private Context mContext;
	private String mPreferenceName;
	public static String mNonce = null;

	public UuidManager(Context context, String preferenceName) {
		this.mContext = context;
		this.mPreferenceName = preferenceName;
	}

	public String getUuid() {
		String uuid = getCachedUuid();
		// Null covers both a missing entry and one that fails to decrypt, so an unreadable entry
		// is regenerated and overwritten.
		if (uuid == null) {
			uuid = generateUuid();
			try {
				// The empty keyString is unused because the flag is false; the CBC path uses the
				// Key from getKey.
				String encryptedString = Encryption.encryptString(uuid, "", Encryption.getKey(mContext), false);

				SharedPreferences.Editor editor = mContext.getSharedPreferences(mPreferenceName, Activity.MODE_PRIVATE).edit();
				editor.putString("uuid", encryptedString);
				// commit writes synchronously, so the value is saved before the ID is returned.
				editor.commit();
			} catch (Exception e) {
				LogUtil.e(this,e.getStackTrace().toString());
			}
		}
		return uuid;
	}

	private String getCachedUuid() {
		String encryptedUuid = mContext.getSharedPreferences(mPreferenceName, Activity.MODE_PRIVATE).getString("uuid", "");
		if (!encryptedUuid.isEmpty()) {
			return Encryption.decryptString(encryptedUuid, "", Encryption.getKey(mContext), false);
		}
		return null;
	}

	private String generateUuid() {
		DeviceInfomation d = new DeviceInfomation(mContext);

		String android_id_hash = CommonIDUtils.getHash(d.getAndroidId());
		String macAdress_hash = CommonIDUtils.getHash(d.getMacAdress());

		// Hashes the two 64-character hex hashes joined into one 128-character string, producing
		// another 64-character hex ID.
		return CommonIDUtils.getHash(android_id_hash + macAdress_hash);
	}
}
