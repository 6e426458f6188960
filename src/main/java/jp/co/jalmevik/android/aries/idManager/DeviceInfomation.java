/*
 * Reads the device's ANDROID_ID and Wi-Fi MAC address once, at construction, and returns them
 * unchanged through getters; UuidManager hashes both to build an ID.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class DeviceInfomation {
	private String mAndroidId;
	private String mMacAdress;

	public DeviceInfomation(Context context) {
		init(context);
	}

	/**
	 * Either value can come back null; CommonIDUtils.getHash treats null the same as an empty
	 * string.
	 */
	private void init(Context context) {
		mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		mMacAdress = wifiInfo.getMacAddress();
	}

	public String getAndroidId() {
		return mAndroidId;
	}

	public String getMacAdress() {
		return mMacAdress;
	}
}
