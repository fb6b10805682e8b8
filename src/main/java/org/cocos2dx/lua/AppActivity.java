/*
 * Connects the Lua game layer to Android. Static methods called from Lua wrap each request in a
 * Message with a numeric code and post it to a main-looper Handler, whose switch in initHandler
 * opens the browser or dialer, uses the clipboard, shares, changes orientation and logs analytics
 * and Adjust events. Results go back to Lua through toLuaFunC and toLuaGlobalFunC, which run on
 * the GL thread. A Lua function ID is released after one use, and its stored field is reset to -1.
 * Static entry points that touch instance depend on onCreate having run. Shared state includes the
 * battery level, the launch query string and the drag-button JSON read when back is pressed.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.facebook.e_2;
import com.facebook.f0.g;
import com.facebook.f_2;
import com.facebook.i;
import com.facebook.i0.a_2;
import com.facebook.i0.c.d_2;
import com.facebook.i0.c.s;
import com.facebook.i0.c.t;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

	/**
	 * Assigned in onCreate just before initHandler, so it stays null until the activity has been
	 * created.
	 */
	static AppActivity instance = null;
	/**
	 * Filled asynchronously by the callback in getDataUserAdid, so getUserAdid returns null until
	 * that callback has fired.
	 */
	public static String googleAdId=null;
	public static FirebaseAnalytics mFirebaseAnalytics;
	private g logger;

	static final String g_LuaToastFun = "g_NativeToast";

	/**
	 * Holds 100 until the first battery broadcast arrives. After that it holds the raw "level"
	 * extra, or -1 when the extra is missing.
	 */
	private static int m_nBatteryLevel = 100;
	private Handler m_hHandler = null;
	/**
	 * Lua function ID waiting for the clipboard text from case 66, where -1 means none is pending.
	 */
	private int m_nGetCopyDataFunC = -1;
	private String m_szDeviceToken = "";
	/**
	 * Query string of the last VIEW intent, which getLaunchData hands out once and then clears.
	 */
	private String m_szLaunchData = "";

	public e_2 callbackManager;
	private BatteryChangedReceiver m_batteryReceiver = new BatteryChangedReceiver();

	public class BatteryChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in onCreate
				// delivers the current level at once rather than waiting for a change.
				m_nBatteryLevel = intent.getIntExtra("level", -1);
			}
		}
	}

	
	/**
	 * purchaseTotalcoins must be a decimal integer string such as "500". Case 3002 parses it,
	 * which throws on the main thread for anything else.
	 */
	public static void onRevenue(String purchaseTotalcoins){
		Message message = Message.obtain();
		message.what = 3002;
		message.obj = purchaseTotalcoins;
		instance.sendMessageWith(message);
	}
	
	public static void onRegistration(){
		Message message = Message.obtain();
		message.what = 3001;
		instance.sendMessageWith(message);
	}
	
	public static void onGetLevel(String levelno){
		// Logged at error level on every call, before the string is parsed as an integer in case
		// 3003.
		Log.e("getlevel",levelno);
		Message message = Message.obtain();
		message.what = 3003;
		message.obj = levelno;
		instance.sendMessageWith(message);
	}
	
	public static void adjustID(String token){
		// Messages on one looper are handled in send order, so calling adjustID before adjustEvent
		// makes sure the Adjust SDK is configured before the first trackEvent.
		Message message = Message.obtain();
		message.what = 3006;
		message.obj = token;
		instance.sendMessageWith(message);
	}
	
	public static void adjustEvent(String token){
		Message message = Message.obtain();
		message.what = 3007;
		message.obj = token;
		instance.sendMessageWith(message);
	}
	
	public static void onDescription(String json){
		
	}
	
	public static void onPlayGame(String gid){
		Message message = Message.obtain();
		message.what = 3004;
		message.obj = gid;
		instance.sendMessageWith(message);
	}
	
	public static void openBrowser(String url) {
		Message message = Message.obtain();
		message.what = 44;
		message.obj = url;
		instance.sendMessageWith(message);
	}
	
	public static void systemCall(String url) {
		Message message = Message.obtain();
		message.what = 88;
		message.obj = url;
		instance.sendMessageWith(message);
	}
	/**
	 * Returns true as soon as the message is posted, before case 55 has written to the clipboard.
	 */
	public static boolean copyToClipboard(String _str) {
		Message message = Message.obtain();
		message.what = 55;
		message.obj = _str;
		instance.sendMessageWith(message);

		return true;
	}

	public static String getClientPackageName(){
		// If instance is still null, the NullPointerException is caught here and "" is returned.
		try {
			return instance.getPackageName();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The value is the raw level extra, not scaled against the intent's "scale" extra.
	 */
	public static int getBatteryLevel() {
		return m_nBatteryLevel;
	}

	public static String getSDCardDocPath(){
		Log.i("tag", RummyWinUtils.getSDCardDocPath(instance));
		return RummyWinUtils.getSDCardDocPath(instance);
	}

	public static boolean isNetworkAvailable(){
		return RummyWinUtils.isNetworkAvailable(instance);
	}

	private boolean isNetworkConnected() {
		return RummyWinUtils.isNetworkConnected(this);
	}

	public static String getHostAdress(){
		return RummyWinUtils.getHostIpAddress(instance);
	}

	public static String getOSVersion(){
		return Build.VERSION.RELEASE;
	}

	public static String getUUID(){
		return RummyWinUtils.getDeviceUUID(instance);
	}
	
	public static String getUserAdid(){
		return googleAdId;
	}

	public static native void nativeLogData(String ip);

	public static void goToSetting(){
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		instance.startActivity(intent);
	}

	/**
	 * The result comes back asynchronously: case 66 passes the clipboard text to nFun and then
	 * resets the stored ID to -1.
	 */
	public static void getCopyBoardData(int nFun){
		instance.m_nGetCopyDataFunC = nFun;
		Message message = Message.obtain();
		message.what = 66;
		instance.sendMessageWith(message);
	}

	public static void installClient(String path){
		// An empty path or a missing file returns without starting any activity.
		if ("".equals(path)) return;
		File targetFile = new File(path);

		if(!targetFile.exists()) return;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(targetFile),
				"application/vnd.android.package-archive");
		instance.startActivity(intent);
	}

	public boolean checkApplication(String pkg) {
		// A null or empty package name is false; otherwise the result depends only on whether the
		// package manager can find the package.
		if (pkg == null || "".equals(pkg))
			return false;
		try {
			getPackageManager().getApplicationInfo(pkg,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static String getStringType() {
		return stringType;
	}

	public static String getStringStatus() {
		return stringStatus;
	}

	private static String stringStatus;
	private static String stringType;
	private int m_nsetDragButton = -1;
	private JSONObject m_alertJson = null;
	private static String referrerUrl;
	public static String referrerUrl(){
		return referrerUrl;
	}

	/**
	 * Carries one share request from shareToTarget to case 22 on the main thread; sTarget 0 and 1
	 * are the only values case 22 acts on.
	 */
	public static class GamemobelParam {
		public String sContent = "";
		public String sTargetURL = "";
		public String sMedia = "";
		public int sTarget = 0;
		public boolean bImageOnly = false;
	};

	public static void setScreenOrientation(String strVer)
	{
		// strVer must be a decimal integer, because case 9999 parses it. 1 means landscape, 2
		// portrait, 3 user choice, and any other number leaves the orientation unchanged.
		Message message = Message.obtain();
		message.what = 9999;
		message.obj = strVer;
		instance.sendMessageWith(message);
	}

	/**
	 * target is 0 or 1, targetURL is the share URL or text, and media is the asset image.
	 * imageOnly must be non-null, and exactly "true" selects an image-only share. shareFunC is the
	 * Lua function that gets the share result.
	 */
	public static void shareToTarget(int target, String sTargetFile, String strContent, String targetURL, String media, String imageOnly, int shareFunC )
	{
		GamemobelParam param = new GamemobelParam();
		param.sContent = strContent;
		param.sTargetURL = targetURL;
		param.sTarget = target;
		param.sMedia = media;
		instance.m_nShareFunC = shareFunC;

		if(imageOnly.equals("true")){
			param.bImageOnly = true;
		}

		// Posts the request under code 22 so that sharing starts on the main thread.
		instance.sendMessageWithObj(22, param);
	}

	// Reads base/res/google-services.json from the assets and extracts the Firebase settings for this package
	public static Map<String, String> readJsonFile(Context context) {
		String json = null;
		try {
			InputStream is = context.getResources().getAssets().open("base/res/google-services.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies the asset in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			// ISO-8859-1 maps each byte to one char, so ASCII JSON comes through unchanged.
			json = new String(out.toByteArray(), "ISO-8859-1");
			out.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f2");
		// json stays null only when opening or reading the asset threw, and in that case the
		// caller gets null instead of a map.
		if (json == null) {
			Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f3");
			return null;
		}
		return parse(json, context.getPackageName());
	}

	public static Map<String, String> parse(String json, String packageName) {
		// Empty JSON or an empty package name returns null before any parsing.
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(packageName)) {
			return null;
		}
		Map<String, String> map = new HashMap<>();
		try {
			Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f4");
			JSONObject root = new JSONObject(json);
			Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f6");
			// getJSONObject and getString throw JSONException when a key is missing. The catch
			// below then returns the keys gathered up to that point.
			JSONObject projectInfo = root.getJSONObject("project_info");
			map.put("ProjectId", projectInfo.getString("project_id"));
			map.put("DatabaseUrl", projectInfo.getString("firebase_url"));
			map.put("GcmSenderId", projectInfo.getString("project_number"));
			map.put("StorageBucket", projectInfo.getString("storage_bucket"));
			Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f5");
			JSONArray clients = root.getJSONArray("client");
			if (clients == null || clients.length() <= 0) {
				return null;
			}
			JSONObject client = null;
			// Stops at the first client whose package_name equals packageName. If none matches,
			// client still refers to the last array entry, so ApiKey and client_id are read from
			// that entry and ApplicationId is absent.
			for (int index = 0; index < clients.length(); index++) {
				client = clients.getJSONObject(index);
				JSONObject clientInfo = client.getJSONObject("client_info");
				if (packageName.equals(clientInfo.getJSONObject("android_client_info").optString("package_name"))) {
					map.put("ApplicationId", clientInfo.getString("mobilesdk_app_id"));
					break;
				}
			}
			Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f7");
			if (client == null) {
				return null;
			}
			Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f8");
			// Only the first api_key entry is used.
			map.put("ApiKey", client.getJSONArray("api_key").getJSONObject(0).getString("current_key"));
			JSONArray oauthClients = client.getJSONArray("oauth_client");
			if (oauthClients == null || oauthClients.length() <= 0) {
				return null;
			}
			Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f9");
			for (int index = 0; index < oauthClients.length(); index++) {
				JSONObject oauthClient = oauthClients.getJSONObject(index);
				// Only the first oauth entry whose client_type is 3 supplies client_id; with no
				// such entry the key is absent.
				if (oauthClient.getInt("client_type") == 3) {
					map.put("client_id", oauthClient.getString("client_id"));
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("TAG", "FirebaseAnalytics\u521d\u59cb\u5316 \u6210\u529f11");
		return map;
	}

	public static boolean saveImgToSystemGallery(String filePath, String fileName) {
		boolean saved;
		try {
			// Inserts the file into the media store under fileName. The scan broadcast below then
			// asks the scanner to index the same path.
			MediaStore.Images.Media.insertImage(instance.getContentResolver(), filePath, fileName, null);
			instance.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
					Uri.parse("file://" + filePath)));
			saved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			saved = false;
		}
		return saved;
	}


	private void initHandler()
	{
		// Bound to the main looper, so every case below runs on the UI thread no matter which
		// thread posted the message.
		m_hHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 104: // back confirmed, pass it to the drag button callback
				{
					String event = (String) message.obj;
					if (event != null) {
						// toLuaFunC releases the callback after this call, so another back event
						// reaches Lua only after setDragButtonAndCallBack supplies a new ID.
						toLuaFunC(m_nsetDragButton, event);
					}
				}
					break;

				case 105: // setDragbutton显示
					String str = (String) message.obj;
					String filePath = "";
					int png_cloudmove = 0;
					int height = 50;

					// If parsing fails, the defaults stay in place (empty path, cloudMove 0, 50).
					// Values read before the failing key are kept.
					try {
						JSONObject json = new JSONObject(str);
						filePath = json.getString("filepath");
						png_cloudmove = json.getInt("cloudMove");
						// The "width" key feeds the height argument of setDrabuttonAndShow.
						height = json.getInt("width");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// decodeFile returns null when the path is empty or cannot be decoded, and
					// that null is passed on as the bitmap.
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					setDrabuttonAndShow(bitmap, png_cloudmove, height);
					break;

				case 22: // 分享
				{
					GamemobelParam param = (GamemobelParam) message.obj;
					// Target 0 takes the facebookShare flow. Target 1 sends sTargetURL as plain
					// text to one package through ACTION_SEND, and it never reports a result to
					// Lua. Any other target does nothing.
					if (param.sTarget == 0) {
						facebookShare(param);
					} else if (param.sTarget == 1) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.setPackage("com.whatsapp");
						sendIntent.putExtra(Intent.EXTRA_TEXT, param.sTargetURL);
						// If that package is not installed, startActivity throws
						// ActivityNotFoundException, which is swallowed so the share silently does
						// nothing.
						try {
							startActivity(sendIntent);
						} catch (ActivityNotFoundException e) {
						}
					}
				}
				break;
				case 44: // 打开网页
				{
					String url = (String) message.obj;
					// Returning here ends handleMessage for an empty URL, just as break would.
					if ("".equals(url))
						return;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
					break;
				case 55: // 复制
				{
					String name = (String) message.obj;
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// The text is replaced even when it is empty. The string must be non-null,
					// because equals is called on it next.
					cmb.setPrimaryClip(ClipData.newPlainText("txt copy", name));

					if (!name.equals("")) {
						// The toast is queued 500 ms later through toLuaToast, and only for
						// non-empty text.
						toLuaToast("Copy successfully!");
					}
				}
					break;
				case 66: // 获取复制数据
				{
					String strClipboard = "";
					ClipboardManager copy = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
					// Only the first clip item's text is read. No clip, a null clip or a non-text
					// item all send "" to Lua.
					if (copy.hasPrimaryClip()) {
						ClipData clip = copy.getPrimaryClip();
						if (clip != null) {
							ClipData.Item item = clip.getItemAt(0);
							if (item.getText() != null) {
								strClipboard = item.getText().toString();
							}
						}
					}
					toLuaFunC(m_nGetCopyDataFunC, strClipboard);
					// Cleared after use because toLuaFunC has already queued the release of that
					// Lua function.
					m_nGetCopyDataFunC = -1;
				}
					break;
				case 77: // lua toast
				{
					String toast = (String) message.obj;
					if (toast != null)
						toLuaGlobalFunC(g_LuaToastFun, toast);
				}
					break;

				case 88:// 调用拨号盘
				{
					String phone = (String) message.obj;
					// A null or blank number is ignored. Otherwise the trimmed number fills the
					// dialer, which only opens and does not place a call.
					if (phone == null || phone.trim().length() == 0) {
						return;
					}
					Intent dialIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone.trim()));
					startActivity(dialIntent);
				}
					break;
					
					
				case 9999:
				{
					String strVer = (String) message.obj;
					// Parsing throws on a non-numeric string, so callers must pass "1", "2" or
					// "3".
					int nVer = Integer.parseInt(strVer);
					if(nVer == 1){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else if(nVer == 2){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					else if(nVer == 3){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
				}
					
					break;
				case 3001:
					Bundle params3001 = new Bundle();
					params3001.putString(FirebaseAnalytics.Param.ITEM_NAME, "Phone");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP,params3001);
					// The same Bundle goes to Firebase and to logger.g, so both sinks receive
					// identical parameters.
					logger.g("fb_mobile_complete_registration",params3001);
					break;
				case 3002:
					String revenue = (String) message.obj;
					if (revenue != null) {
						// For example, "500" becomes the SCORE "500" and a BigDecimal of 500
						// passed with the INR currency to logger.h.
						int purchaseTotalcoins = Integer.parseInt(revenue);
						Bundle params3002 = new Bundle();
						params3002.putString(FirebaseAnalytics.Param.SCORE, "" + purchaseTotalcoins);
						params3002.putString("CURRENCY","INR");
						params3002.putString("quantity", "1");
						params3002.putString("price", "001");
						params3002.putString("order_id", "237489");
						params3002.putString("transaction_id", "758633");
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE,params3002);
						BigDecimal value =new BigDecimal(purchaseTotalcoins);
						logger.h(value,Currency.getInstance("INR"),params3002);
					}
					break;
				case 3003:
					String levelno = (String) message.obj;
					if (levelno != null) {
						// Parsing and reformatting normalises the level, so "007" is logged as
						// "7". A non-numeric string throws on this thread.
						int level = Integer.parseInt(levelno);
						Bundle params3003 = new Bundle();
						params3003.putString("level", "" + level);
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP,params3003);
						logger.g("fb_mobile_level_achieved",params3003);
					}
					break;

				case 3004:
					String gid = (String) message.obj;
					if (gid != null) {
						Bundle params3004 = new Bundle();
						params3004.putString(FirebaseAnalytics.Param.SUCCESS, "true");
						// The raw gid string is logged as given, without parsing.
						params3004.putString("game_id", gid);
						params3004.putString("content","Game Started");
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params3004);
						logger.g("fb_mobile_tutorial_completion",params3004);
					}
					break;
				case 3006:
					String adjust_token = (String) message.obj;
					if(adjust_token!=null) {
						// Creates the Adjust configuration from the token sent by Lua, in the
						// production environment with verbose logging and sending allowed in the
						// background.
						AdjustConfig config = new AdjustConfig(instance, adjust_token, AdjustConfig.ENVIRONMENT_PRODUCTION, true);
						config.setLogLevel(LogLevel.VERBOSE); // enable all logging
						config.setSendInBackground(true);
						Adjust.onCreate(config);
					}
					break;
				case 3007:
					String adjusteventtoken = (String) message.obj;
					if(adjusteventtoken!=null) {
						AdjustEvent adevent = new AdjustEvent(adjusteventtoken);
						// A null token is skipped; any other token is tracked as a new
						// AdjustEvent.
						Adjust.trackEvent(adevent);
					}
					break;
				}
			}
		};
	}

	/**
	 * Both send helpers need m_hHandler, which exists only after initHandler has run in onCreate.
	 */
	public void sendMessageWithObj(int what, Object obj) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		m_hHandler.sendMessage(message);
	}

	public void sendMessageWith(Message message) {
		m_hHandler.sendMessage(message);
	}

	private void toLuaToast(String str) {
		Message message = Message.obtain();
		message.what = 77;
		message.obj = str;
		// Unlike the other messages, this one is delayed by 500 ms before case 77 shows it.
		m_hHandler.sendMessageDelayed(message, 500);
	}

	public void toLuaGlobalFunC(final String funName, final String paramStr) {
		// Switches to the GL thread because the Lua bridge is called from there, not from the main
		// thread that runs the handler.
		instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funName, paramStr); 
			}
		});
	}
	
	public void toLuaFunC(final int nLuaFunID, final String paramStr) {
		// An ID of -1 or a missing instance is skipped, so clearing a stored ID to -1 turns off
		// later results.
		if (-1 != nLuaFunID && null != instance) {
			instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nLuaFunID, paramStr); // lua返回一个string到lua，供lua使用
					// Released right after the single call, so each Lua function ID delivers
					// exactly one result.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(nLuaFunID);
				}
			});
		}
	}

    
    /**
     * buttonJson is a JSON string. Case 105 parses it for the drag button, and it is parsed again
     * here and kept for backButtonClick.
     */
    public static void setDragButtonAndCallBack(String buttonJson, int callBack)
    {
		// Stored before the message is posted, so case 104 finds the callback when back is
		// confirmed.
		instance.m_nsetDragButton = callBack;
        
		Message message = Message.obtain();
		message.what = 105;
		message.obj = buttonJson;
		instance.sendMessageWith(message); // 传值


		try {
			// If parsing fails, m_alertJson keeps its previous value, which is null on first use,
			// and backButtonClick then returns early.
			instance.m_alertJson = new JSONObject(buttonJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/*
	 * app back , click one , show alert
	 */
	@Override
	public  void backButtonClick(){
		if(instance.m_alertJson == null) return; // 在按back的时候，如果没有设置dragbutton，就直接返回

		int showAlert = 0;

		String titleString = "";
		String contentString = "";
		String buttonTitleString = "";
		String backButtonTitleString = "";
		try {
			// If isShowAlert reads as 1 but a later key is missing, the dialog still opens with
			// empty strings for the remaining fields.
			showAlert = instance.m_alertJson.getInt("isShowAlert");
			titleString = instance.m_alertJson.getString("titleString");
			contentString = instance.m_alertJson.getString("contentString");
			buttonTitleString = instance.m_alertJson.getString("sureString");
			backButtonTitleString = this.m_alertJson.getString("cancleString");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// When isShowAlert is 1 a confirm dialog is shown first. Any other value sends the "back"
		// event and hides the drag button at once.
		if(showAlert == 1){
			//show sure from lua
			final AlertDialog.Builder normalDialog=new AlertDialog.Builder(this);
			normalDialog.setTitle(titleString);
			normalDialog.setMessage(contentString);

			normalDialog.setPositiveButton(buttonTitleString,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//exit droid

							Message message = Message.obtain();
							message.what = 104;
							message.obj = "back"; // means sure
							instance.sendMessageWith(message);
							// Hides the drag button right after posting message 104, so it
							// disappears even before Lua receives the event.
							instance.disShowDragbutton();
						}
					});

			normalDialog.setNegativeButton(backButtonTitleString,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});

			normalDialog.create().show();

		}else{
			//exit droid
			Message message = Message.obtain();
			message.what = 104;
			message.obj = "back"; // means sure
			instance.sendMessageWith(message);
			instance.disShowDragbutton();
		}

	}

	/*
	 hidden button and ready for click
	 */
	@Override
	public void disShowDragbutton(){
		super.disShowDragbutton();

	}

	@Override
	public void setDrabuttonAndShow(Bitmap bmp,int cloudMove,int height){

		super.setDrabuttonAndShow(bmp,cloudMove,height);

	}


	// The back key is ignored
	@Override
	public void onBackPressed() {

	}

	private void hideNavigationBar() {
		// Hides both the navigation and status bars, with layout flags so the content keeps its
		// size while the bars are hidden.
		int uiOptions=View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN;
		// On KitKat and later the sticky immersive flag keeps the bars hidden after a swipe; older
		// versions only dim them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			uiOptions =uiOptions| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions =uiOptions| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The order below matters: instance must be set before initHandler, and both must run
		// before any Lua call can reach a static entry point.
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// This is the starting orientation; a Lua call to setScreenOrientation can change it later
		// through case 9999.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		hideNavigationBar();

		// Hides the bars again whenever the system UI visibility changes, for example after the
		// user swipes them in.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				hideNavigationBar();
			}
		});

		// logger and callbackManager are created before initHandler, so cases 3001 to 3004 and the
		// share flow never find them null.
		logger = g.i(this);


		callbackManager = e_2.a_2.a();

		instance = this;
		initHandler();

		// Reads a VIEW intent that launched the activity. onResume reads it again and then clears
		// the intent.
		getURLData(); // 获取url传入的值

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		getDataUserAdid();

		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(m_batteryReceiver, getFilter());
	}


	//获取Application的IntentFilter
	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		return filter;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(m_batteryReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the intent after reading it makes each VIEW intent fill m_szLaunchData only
		// once, even across several resumes.
		getURLData();
		setIntent(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that the onResume that follows passes it to getURLData.
		setIntent(intent);
	}
	public void getDataUserAdid(){
		// The ID arrives later through the callback, which overwrites the static googleAdId.
		Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
			@Override
			public void onGoogleAdIdRead(String googleAdId) {

				AppActivity.googleAdId=googleAdId;
			}
		});

	}

	//获取传入的url参数
	private void getURLData() {

		Intent intent = getIntent();
		// Intents that are not ACTION_VIEW, including the null set in onResume, leave
		// m_szLaunchData untouched.
		if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
			return;
		}
		Uri uri = intent.getData();
		if (uri != null) {
			// Only the query part is kept, so a URI with query a=1&b=2 stores "a=1&b=2". A URI
			// without a query stores null.
			m_szLaunchData = uri.getQuery();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the same object that facebookShare registers shareCallback with.
		if (callbackManager != null) {
			callbackManager.a(requestCode, resultCode, data);
		}
	}

	public static String getDeviceToken() {
		return instance.m_szDeviceToken;
	}

	public static String getLaunchData() {
		// Reading clears the value, so a second call returns "" until another VIEW intent arrives.
		String ret = instance.m_szLaunchData;
		instance.m_szLaunchData = "";
		return ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hides the bars again whenever the window regains focus, for example after a dialog
		// closes.
		if(hasFocus)hideNavigationBar();
	}

	private static Bitmap getImageFromAssetsFile(Activity activity, String fileName) {
		Bitmap image = null;
		AssetManager am = activity.getResources().getAssets();
		try {
			// Removes every "assets/" substring, so "assets/img/a.png" opens "img/a.png". A
			// missing file returns null after printing the stack trace.
			InputStream is = am.open(fileName.replace("assets/", ""));
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	//facebook share handling
	f_2<a_2> shareCallback
			= new f_2<a_2>() {
		// Each outcome sends one fixed string to the Lua callback stored by shareToTarget and then
		// clears the ID to -1: a sends "share cancel", c sends "share Error" and b sends "share
		// Success".
		@Override
		public void a() {

			toLuaFunC(m_nShareFunC, "share cancel");
			m_nShareFunC = -1;
		}

		@Override
		public void c(i error) {

			toLuaFunC(m_nShareFunC, "share Error");
			m_nShareFunC = -1;

		}

		@Override
		public void b(a_2 sharerResult) {
			toLuaFunC(m_nShareFunC, "share Success");
			m_nShareFunC = -1;
		}
	};
	public void facebookShare(GamemobelParam param) {
		com.facebook.i0.d.a_2 mShare = new com.facebook.i0.d.a_2(this);
		// The callback is registered on every call, so each share reports to the m_nShareFunC
		// value current at that moment.
		mShare.g(callbackManager, shareCallback);
		d_2 shareContent=null;
		if (param.bImageOnly) {
			// An image-only share loads sMedia from the assets; if the asset is missing, the photo
			// is built with a null bitmap.
			Bitmap image = getImageFromAssetsFile(this, param.sMedia);
			s sharePhoto = new s.b_2()
					.o(image)
					.i();
			shareContent = new t.b_2()
					.o(sharePhoto)
					.q();
		} else {
			// A link share without a URL reports "share Error" to Lua at once and starts no share.
			if(param.sTargetURL==null){
				toLuaFunC(m_nShareFunC, "share Error");
				m_nShareFunC = -1;
				return;
			}
			shareContent = new com.facebook.i0.c.f_2.b_2()
					.h(Uri.parse(param.sTargetURL))
					.r();
		}
		com.facebook.i0.d.a_2.x(this, shareContent);
	}

	/**
	 * Set by shareToTarget before posting code 22, and reset to -1 once a share result or error
	 * has been sent to Lua.
	 */
	private int m_nShareFunC = -1;

}
