// Stand-in for the Facebook SDK's app events logger: each event is one logcat line under the tag
// AppEventsLogger.
package com.facebook.f0;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class g {
	private static final String TAG = "AppEventsLogger";

	public static g i(Context context) {
		return new g();
	}

	// Logs an event.
	public void g(String eventName, Bundle params) {
		Log.i(TAG, "event " + eventName + " " + params);
	}

	// Logs a purchase.
	public void h(BigDecimal amount, Currency currency, Bundle params) {
		Log.i(TAG, "purchase " + amount + " " + currency + " " + params);
	}
}
