/*
 * Robolectric tests that drive AppActivity through its static Lua entry points and its Android
 * callbacks, then check what comes out: started intents, window flags, the clipboard, dialogs, and
 * the logcat lines that the stub bridge and analytics classes write. launch() makes a fresh
 * activity before every test, and each test's checks are made against that instance. Many calls
 * finish only after the main looper runs, so tests idle it before asserting. Lua traffic is
 * compared as ordered lists of bridge lines, which shows both the value each callback got and that
 * it was released exactly once.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Each feature, called as Android or Lua calls it, then the rules that they rest on.
 * What reaches Lua is read from the logcat lines of the engine's stand-in bridge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppActivityTest {
	/**
	 * Recreated before every test by launch(), so each test starts with a fresh window and an
	 * empty queue of started intents.
	 */
	private AppActivity activity;

	@Before
	public void launch() {
		// A launcher intent carries no link data, so getLaunchData() has nothing to read, which
		// the first test relies on.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start, postCreate, resume and visible, so the window flags and the
		// content view exist before any test body runs.
		activity = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
	}

	/**
	 * Collects the message text of every logcat line under one tag, in the order written since the
	 * test began, so later asserts also see earlier calls.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Lines from the stub Lua bridge: for example, "callLuaFunctionWithString 7 pasted" means
	 * callback id 7 was handed "pasted".
	 */
	private static List<String> lua() {
		return logs("Cocos2dxLuaJavaBridge");
	}

	/**
	 * Runs every task posted to the main looper that is due now. Delayed posts stay queued until
	 * idleFor moves the clock forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Removes and returns the oldest intent the activity started, or null when none is left, so
	 * each call checks exactly one start.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Writes a real 4x4 PNG, so code that decodes a file gets a valid image. NATIVE graphics mode
	 * makes compress produce real bytes.
	 */
	private File pngFile() throws Exception {
		File file = new File(activity.getCacheDir(), "img.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void launchGoesFullScreenInSensorLandscapeAndIgnoresBack() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		View decor = activity.getWindow().getDecorView();
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
		// The flags are cleared by hand, and regaining focus must restore all three. Comparing
		// only the masked bits lets other flags vary.
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
		decor.setSystemUiVisibility(0);
		// A visibility change to 0 means the bars were shown, and the activity's listener must
		// hide them again.
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
		// A launcher intent gives the empty string here, not null.
		assertEquals("", AppActivity.getLaunchData());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void deepLinkQueryIsReadOnceAtLaunchAndAfterNewIntent() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cocos2dxlua://open?room=7"));
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, link).setup();
		assertEquals("room=7", AppActivity.getLaunchData());
		// Reading consumes the query: the second read gives "" although the activity still holds
		// the same intent.
		assertEquals("", AppActivity.getLaunchData());
		// pause, newIntent, resume is how Android delivers a link to a running activity, and the
		// new query can then be read once.
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cocos2dxlua://open?gift=2"))).resume();
		assertEquals("gift=2", AppActivity.getLaunchData());
		// A resume with no new intent must not bring back the query that was already read.
		controller.pause().resume();
		assertEquals("", AppActivity.getLaunchData());
	}

	@Test
	public void openBrowserStartsViewOfTheUrl() {
		AppActivity.openBrowser("");
		idle();
		// idle() ran any posted work first, so null here means nothing was started at all, not
		// merely not yet.
		assertNull(nextStarted());
		AppActivity.openBrowser("https://example.com/news");
		idle();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());
	}

	@Test
	public void systemCallDialsTheTrimmedNumber() {
		AppActivity.systemCall("   ");
		idle();
		assertNull(nextStarted());
		// Whitespace-only input starts nothing, and a real number is trimmed before it becomes the
		// URI, so " 5551234 " dials tel:5551234.
		AppActivity.systemCall(" 5551234 ");
		idle();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:5551234", intent.getDataString());
	}

	@Test
	public void copyFillsTheClipboardAndToastsLater() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Even empty text is copied and gives true. But it gives no toast: a full second of clock
		// passes and the bridge stays silent.
		assertTrue(AppActivity.copyToClipboard(""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(lua().isEmpty());
		AppActivity.copyToClipboard("invite code 42");
		idle();
		assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Right after the copy the toast hasn't reached Lua. It is posted with a delay of at most
		// 500 ms and arrives through the global g_NativeToast.
		assertTrue(lua().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(List.of("callLuaGlobalFunctionWithString g_NativeToast Copy successfully!"), lua());
	}

	@Test
	public void pasteHandsTheClipboardToLuaOnce() {
		// With no clip set, callback 7 is still called once, with an empty string, and then
		// released.
		AppActivity.getCopyBoardData(7);
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("t", "pasted"));
		AppActivity.getCopyBoardData(8);
		idle();
		// Each request id is called once and released right after, so Lua must register a new
		// function for every paste.
		assertEquals(List.of("callLuaFunctionWithString 7 ", "releaseLuaFunction 7",
				"callLuaFunctionWithString 8 pasted", "releaseLuaFunction 8"), lua());
	}

	@Test
	public void deviceAndAppFacts() throws Exception {
		assertEquals("org.cocos2dx.lua", AppActivity.getClientPackageName());
		// The level comes from the level extra of an ACTION_BATTERY_CHANGED broadcast. The
		// activity must have a receiver registered for it by launch, and idle() delivers the
		// broadcast.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
		idle();
		assertEquals(42, AppActivity.getBatteryLevel());
		File docs = new File(AppActivity.getSDCardDocPath());
		assertTrue(docs.isDirectory() && docs.canWrite());
		assertTrue(AppActivity.isNetworkAvailable());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network reported, availability must read false rather than throw.
		assertFalse(AppActivity.isNetworkAvailable());
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 1, 2, (byte) 200}));
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("10.1.2.200", AppActivity.getHostAdress());
		String uuid = AppActivity.getUUID();
		// Round-tripping through UUID.fromString shows the value is a canonical UUID string, and
		// the second call shows it is kept.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, AppActivity.getUUID());
		assertTrue(activity.checkApplication("org.cocos2dx.lua"));
		// An empty package name and a package that isn't installed both give false.
		assertFalse(activity.checkApplication(""));
		assertFalse(activity.checkApplication("com.example.absent"));
	}

	@Test
	public void goToSettingOpensSettings() {
		// There is no idle() here, so the settings screen must be started within the call itself.
		AppActivity.goToSetting();
		assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void installClientViewsAnExistingApk() throws Exception {
		AppActivity.installClient("");
		// An empty path and a missing file both start nothing. The APK only needs to exist, and
		// one byte is enough.
		AppActivity.installClient(new File(activity.getCacheDir(), "absent.apk").getPath());
		assertNull(nextStarted());
		File apk = new File(activity.getCacheDir(), "update.apk");
		Files.write(apk.toPath(), new byte[] {1});
		AppActivity.installClient(apk.getPath());
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void setScreenOrientationMapsLuaCodes() {
		// Lua's codes "1" and "7" both mean landscape and "2" means portrait, while "3" gives
		// USER, so the user's rotation setting decides.
		String[] codes = {"1", "7", "2", "3"};
		int[] expected = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_USER};
		for (int index = 0; index < codes.length; index++) {
			AppActivity.setScreenOrientation(codes[index]);
			idle();
			assertEquals(expected[index], activity.getRequestedOrientation());
		}
	}

	@Test
	public void shareReportsEachDialogResultToLuaOnce() {
		// Each result maps to one Lua word: OK to Success, CANCELED to cancel, and any other code
		// to Error.
		int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER};
		for (int index = 0; index < results.length; index++) {
			// The callback ids 20, 21 and 22 differ per round, so the log shows which result
			// reached which callback.
			AppActivity.shareToTarget(0, "", "", "https://example.com/invite", "", "false", 20 + index);
			idle();
			Intent share = nextStarted();
			assertEquals("text/plain", share.getType());
			assertEquals("https://example.com/invite", share.getStringExtra(Intent.EXTRA_TEXT));
			shadowOf(activity).receiveResult(share, results[index], null);
			// The same result is delivered twice, and the expected log still holds one
			// call-and-release pair per id, so repeats must be dropped.
			shadowOf(activity).receiveResult(share, results[index], null);
		}
		assertEquals(List.of("callLuaFunctionWithString 20 share Success", "releaseLuaFunction 20",
				"callLuaFunctionWithString 21 share cancel", "releaseLuaFunction 21",
				"callLuaFunctionWithString 22 share Error", "releaseLuaFunction 22"), lua());
	}

	@Test
	public void shareTargetsImageNullLinkAndWhatsApp() {
		// A picture path with "true" as the sixth argument makes an image share.
		AppActivity.shareToTarget(0, "", "", null, "assets/share.png", "true", 5);
		idle();
		assertEquals("image/*", nextStarted().getType());
		// With neither a link nor a picture nothing starts, and Lua hears Error at once.
		AppActivity.shareToTarget(0, "", "", null, "", "false", 6);
		idle();
		assertNull(nextStarted());
		assertEquals(List.of("callLuaFunctionWithString 6 share Error", "releaseLuaFunction 6"), lua());
		// Target 1 sends the text as an ACTION_SEND addressed to com.whatsapp, with the text in
		// EXTRA_TEXT.
		AppActivity.shareToTarget(1, "", "", "join us", "", "false", 7);
		idle();
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals("join us", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void dragButtonConfirmsBackBeforeTellingLua() throws Exception {
		// Before any drag button is set, a back click shows no dialog.
		activity.backButtonClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The JSON has unquoted keys and single-quoted values, which the activity's parser must
		// accept. isShowAlert 1 asks for a confirm dialog with the given texts, and cancleString
		// is the key as the code spells it.
		String json = "{filepath:'" + pngFile() + "',cloudMove:1,width:80,isShowAlert:1,"
				+ "titleString:Leave,contentString:'Leave the table?',sureString:Yes,cancleString:No}";
		AppActivity.setDragButtonAndCallBack(json, 3);
		idle();
		// The stub activity's FrameLayout is the only child of the content view, and the button is
		// its first child.
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ImageView button = (ImageView) frame.getChildAt(0);
		assertEquals(View.VISIBLE, button.getVisibility());
		// The JSON's width of 80 becomes the button's layout height of 80 pixels.
		assertEquals(80, button.getLayoutParams().height);
		assertNotNull(((BitmapDrawable) button.getDrawable()).getBitmap());
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the table?", shadowOf(dialog).getMessage().toString());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Cancel closes the dialog without telling Lua.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(lua().isEmpty());
		button.performClick();
		// Confirm sends "back" to callback 3, releases it, and hides the button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("callLuaFunctionWithString 3 back", "releaseLuaFunction 3"), lua());
		assertEquals(View.GONE, button.getVisibility());
		// With isShowAlert 0 a click goes to Lua straight away, and the new id 4 is used in place
		// of the released 3.
		AppActivity.setDragButtonAndCallBack("{filepath:'',cloudMove:0,width:50,isShowAlert:0}", 4);
		idle();
		button.performClick();
		idle();
		// Index 2 is the first line after the two written for callback 3.
		assertEquals("callLuaFunctionWithString 4 back", lua().get(2));
	}

	@Test
	public void analyticsLogsFirebaseAndFacebookEvents() {
		AppActivity.onRegistration();
		AppActivity.onRevenue("500");
		AppActivity.onGetLevel("3");
		AppActivity.onPlayGame("g9");
		idle();
		List<String> firebase = logs("FirebaseAnalytics");
		assertEquals(4, firebase.size());
		// Each call is logged on both Firebase and Facebook: registration with item_name Phone,
		// revenue as score, and the level and game id under their own keys.
		assertTrue(firebase.get(0).startsWith("event sign_up ") && firebase.get(0).contains("item_name=Phone"));
		assertTrue(firebase.get(1).startsWith("event purchase ") && firebase.get(1).contains("score=500"));
		assertTrue(firebase.get(2).startsWith("event level_up ") && firebase.get(2).contains("level=3"));
		assertTrue(firebase.get(3).startsWith("event tutorial_complete ") && firebase.get(3).contains("game_id=g9"));
		List<String> facebook = logs("AppEventsLogger");
		assertEquals(4, facebook.size());
		assertTrue(facebook.get(0).startsWith("event fb_mobile_complete_registration "));
		// Facebook gets the revenue as a purchase of 500 INR, with INR also in its parameters.
		assertTrue(facebook.get(1).startsWith("purchase 500 INR ") && facebook.get(1).contains("CURRENCY=INR"));
		assertTrue(facebook.get(2).startsWith("event fb_mobile_level_achieved ") && facebook.get(2).contains("level=3"));
		assertTrue(facebook.get(3).startsWith("event fb_mobile_tutorial_completion ") && facebook.get(3).contains("game_id=g9"));
	}

	@Test
	public void adjustStartsWithTheTokenAndQueuesTheEvent() throws Exception {
		// Adjust needs INTERNET granted to start, and offline mode keeps its packages queued on
		// disk rather than sent.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Adjust.setOfflineMode(true);
		AppActivity.adjustID("abc123def456");
		AppActivity.adjustEvent("ev1234");
		idle();
		File queue = new File(activity.getFilesDir(), "AdjustIoPackageQueue");
		String saved = "";
		// The SDK writes its queue on its own thread, so the test polls up to 100 times, 100 ms
		// apart, for about ten seconds in all.
		for (int tries = 0; tries < 100 && !saved.contains("ev1234"); tries++) {
			Thread.sleep(100);
			// ISO-8859-1 maps every byte to one char, so the binary queue file can be searched for
			// ASCII tokens without decoding errors.
			saved = queue.exists() ? new String(Files.readAllBytes(queue.toPath()), StandardCharsets.ISO_8859_1) : "";
		}
		assertTrue(saved.contains("ev1234"));
		// The queued package must carry the app token and the production environment.
		assertTrue(saved.contains("abc123def456") && saved.contains("production"));
	}

	@Test
	public void saveImgToSystemGalleryInsertsAndScans() throws Exception {
		// A missing file gives false before anything is inserted, so entry 0 below belongs to the
		// real save.
		assertFalse(AppActivity.saveImgToSystemGallery(new File(activity.getCacheDir(), "absent.png").getPath(), "x"));
		String path = pngFile().getPath();
		assertTrue(AppActivity.saveImgToSystemGallery(path, "photo"));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		// After the MediaStore insert, a scanner broadcast naming the file's own path is sent as
		// well.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals("file://" + path, scan.getDataString());
	}

	@Test
	public void readJsonFileReadsTheShippedFirebaseSettings() {
		// The shipped settings file is parsed for this app's package, and each key checked here is
		// one field of the result.
		Map<String, String> settings = AppActivity.readJsonFile(activity);
		assertEquals("placeholder-project", settings.get("ProjectId"));
		assertEquals("https://placeholder-project.firebaseio.com", settings.get("DatabaseUrl"));
		assertEquals("000000000000", settings.get("GcmSenderId"));
		assertEquals("placeholder-project.appspot.com", settings.get("StorageBucket"));
		assertEquals("1:000000000000:android:0000000000000000", settings.get("ApplicationId"));
		assertEquals("placeholder-api-key", settings.get("ApiKey"));
		assertEquals("000000000000-placeholder.apps.googleusercontent.com", settings.get("client_id"));
	}

	@Test
	public void parseRules() {
		// A minimal settings tree in the lenient unquoted form, with two clients that differ in
		// package name and in their oauth lists.
		String project = "{project_info:{project_id:p,firebase_url:u,project_number:n,storage_bucket:b},client:";
		String clients = "[{client_info:{mobilesdk_app_id:one,android_client_info:{package_name:a.one}},"
				+ "api_key:[{current_key:k1}],oauth_client:[{client_type:1,client_id:c1},{client_type:3,client_id:c3}]},"
				+ "{client_info:{mobilesdk_app_id:two,android_client_info:{package_name:a.two}},"
				+ "api_key:[{current_key:k2}],oauth_client:[]}]}";
		// Empty input and an empty client list both give null rather than a partial map.
		assertNull(AppActivity.parse("", "a.one"));
		assertNull(AppActivity.parse(project + "[]}", "a.one"));
		Map<String, String> first = AppActivity.parse(project + clients, "a.one");
		assertEquals("one", first.get("ApplicationId"));
		assertEquals("k1", first.get("ApiKey"));
		// Of the two oauth clients, the one with client_type 3 is chosen, so the result is c3, not
		// c1.
		assertEquals("c3", first.get("client_id"));
		// When no client matches the package name, the result is null.
		assertNull(AppActivity.parse(project + clients, "a.other"));
		// When client is missing, the project fields already read are kept, so the map holds just
		// ProjectId.
		Map<String, String> broken = AppActivity.parse("{project_info:{project_id:p}}", "a.one");
		assertEquals("p", broken.get("ProjectId"));
		assertEquals(1, broken.size());
	}
}
