// Stand-in for the Facebook SDK's callback manager, which no registry here serves with its share
// library: it hands an activity result to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
	private final Map<Integer, f_2<com.facebook.i0.a_2>> callbacks = new HashMap<>();

	public static class a_2 {
		public static e_2 a() {
			return new e_2();
		}
	}

	public void register(int requestCode, f_2<com.facebook.i0.a_2> callback) {
		callbacks.put(requestCode, callback);
	}

	// Returns whether a callback was registered for requestCode.
	public boolean a(int requestCode, int resultCode, Intent data) {
		f_2<com.facebook.i0.a_2> callback = callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			callback.b(new com.facebook.i0.a_2());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.a();
		} else {
			callback.c(new i("result code " + resultCode));
		}
		return true;
	}
}
