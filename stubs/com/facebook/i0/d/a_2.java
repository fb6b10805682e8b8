// Stand-in for the Facebook SDK's share dialog: it starts an ACTION_SEND for result, of text/plain
// with the link or of image/* with the photo's bitmap, and its result goes to the callback that
// g() registered with the callback manager.
package com.facebook.i0.d;

import android.app.Activity;
import android.content.Intent;

import com.facebook.e_2;
import com.facebook.f_2;
import com.facebook.i0.c.d_2;
import com.facebook.i0.c.t;

public class a_2 {
	static final int REQUEST_CODE = 1001;

	/**
	 * The activity is ignored here, unlike the SDK's share dialog, which keeps it.
	 */
	public a_2(Activity activity) {
	}

	public void g(e_2 callbackManager, f_2<com.facebook.i0.a_2> callback) {
		callbackManager.register(REQUEST_CODE, callback);
	}

	public static void x(Activity activity, d_2 content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (content instanceof t) {
			intent.setType("image/*");
			intent.putExtra("data", ((t) content).photo.bitmap);
		} else {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, ((com.facebook.i0.c.f_2) content).link.toString());
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
