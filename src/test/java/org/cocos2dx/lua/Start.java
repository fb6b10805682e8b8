/*
 * Launches AppActivity once under Robolectric and prints its package, requested orientation,
 * fullscreen flag and launch data. Every logcat line is streamed to standard output, so the stub
 * bridge's Lua calls show as they happen.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts AppActivity as Android does: mvn -q test -Dtest=Start [-Dlink=cocos2dxlua://open?room=7].
 * It is kept out of the default test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		// With no link property it starts as the home screen would; otherwise it starts as a VIEW
		// of the link, whose query becomes the launch data.
		String link = System.getProperty("link");
		Intent intent = link == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).create().start().resume().get();
		boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		// getLaunchData() is read once here, and reading it consumes the query.
		System.out.println(activity.getPackageName() + " orientation=" + activity.getRequestedOrientation()
				+ " fullscreen=" + fullscreen + " launchData=" + AppActivity.getLaunchData());
	}
}
