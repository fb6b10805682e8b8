// Stand-in for Firebase Analytics, which no registry here serves: each event is one logcat line
// under the tag FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	private static FirebaseAnalytics sInstance;

	public static class Param {
		public static final String ITEM_NAME = "item_name";
		public static final String SCORE = "score";
		public static final String SUCCESS = "success";
	}

	public static class Event {
		public static final String SIGN_UP = "sign_up";
		public static final String PURCHASE = "purchase";
		public static final String LEVEL_UP = "level_up";
		public static final String TUTORIAL_COMPLETE = "tutorial_complete";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}

	// Logs an event.
	public void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", "event " + name + " " + params);
	}
}
