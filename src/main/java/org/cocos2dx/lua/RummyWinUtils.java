/*
 * Static helpers that each take a Context and read one fact from Android's services or storage.
 * Between calls they keep nothing except the UUID, which lives in the "device" preferences file.
 * The two network checks share one lookup of the active network, and every helper may be called in
 * any order.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

/**
 * Device and app facts that AppActivity hands to Lua.
 */
public class RummyWinUtils {

	// The game's documents go to the app's external files folder, or to its internal one when
	// external storage isn't mounted.
	public static String getSDCardDocPath(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can also give null while storage reads as mounted, so this second
		// check covers both cases, and dir is the internal folder in either.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Both network checks go through here. A missing ConnectivityManager and no active network
	 * both give null, and the callers turn that into false.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isAvailable();
	}

	/**
	 * Connected is stricter than available: a network can be available while still connecting, so
	 * this can be false where isNetworkAvailable is true.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	// WifiManager gives the IPv4 address as an int with its lowest byte first.
	public static String getHostIpAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	// Made on the first call and kept, so that every later call gives the same UUID.
	public static String getDeviceUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// apply() stores the value in memory at once, so a call right after this one in the
			// same process reads it back before the disk write ends.
			prefs.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}
}
