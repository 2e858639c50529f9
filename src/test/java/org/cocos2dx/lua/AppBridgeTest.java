/*
 * Checks the static AppBridge entry points that Lua calls, each on a game started by launch(). A
 * test passes its arguments as a JSONObject built by json(), then reads the reply with
 * lua(listener), which returns the last JSON logged under PSJNIHelper whose "listener" field
 * matches, or null if none came. Other effects are read from Robolectric shadows of system
 * services, from intents the game activity started, and from messages logged under other tags.
 * Singletons such as AppConfig and AppContext keep their values between calls inside one test, and
 * several tests depend on that order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.pritatia.game.common.activities.NPWebViewActivity;
import com.pritatia.game.common.activities.WebViewActivity;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.util.UrlTool;
import com.pritatia.game.util.AppBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowWifiInfo;

public class AppBridgeTest extends AppTestBase {
	@Test
	public void startSendsDeviceFactsAndKeepsTheServerSettings() throws Exception {
		launch();
		// The "version" sent here is 9.9, yet the reply and LTRepository both report 1.0.0, so the
		// app's own version is reported rather than the one Lua sends, while host and domain are
		// stored in AppConfig.
		AppBridge.start(json("listener", "onStart", "version", "9.9", "host", "game.local:8080", "domain", "act.local"));
		JSONObject answer = lua("onStart");
		assertEquals("xiaomi", answer.getString("channel"));
		assertEquals("1.0.0", answer.getString("version"));
		assertEquals("xiaomi", answer.getString("sdkType"));
		assertTrue(answer.has("deviceModel"));
		assertEquals("1.0.0", LTRepository.getVersion());
		assertEquals("game.local:8080", AppConfig.getInstance().getURLBase());
		assertEquals("act.local", AppConfig.getInstance().getUrlDomain());

		// A second start with an empty host keeps the host stored by the first call, so an empty
		// value does not clear the URL base.
		AppBridge.start(json("listener", "onStart2", "host", ""));
		assertEquals("game.local:8080", AppConfig.getInstance().getURLBase());
	}

	@Test
	public void getChannelNamesTheChannelAndDevice() throws Exception {
		launch();
		AppBridge.getChannel(json("listener", "onChannel"));
		assertEquals("xiaomi", lua("onChannel").getString("channel"));
		// The same reply also names the device maker, which differs per device, so only the key's
		// presence is checked.
		assertTrue(lua("onChannel").has("deviceManufacturer"));
	}

	@Test
	public void networkAndBatteryInfoIsListenedToOnlyWhileResumed() throws Exception {
		AppActivity activity = launch();
		Context app = activity.getApplicationContext();
		// The shadow reports an active, connected Wi-Fi network, which is what makes "networkType"
		// come back as "wifi".
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// With scale fixed at 100 by battery(), level 45 gives 45 / 100 = 0.45 as
		// "batteryPercentage".
		battery(activity, 45);
		AppBridge.networkAndBatteryInfo(json("listener", "onInfo"));
		JSONObject answer = lua("onInfo");
		assertEquals(0.45, answer.getDouble("batteryPercentage"), 1e-9);
		assertEquals("wifi", answer.getString("networkType"));
		assertTrue(answer.has("signalLevel"));

		// After pause, the 10% broadcast still leaves 0.45 in the reply, so the bridge follows
		// battery broadcasts only while the activity is resumed and otherwise reports the last
		// level it had.
		game.pause();
		battery(activity, 10);
		AppBridge.networkAndBatteryInfo(json("listener", "onPaused"));
		assertEquals(0.45, lua("onPaused").getDouble("batteryPercentage"), 1e-9);
	}

	/**
	 * Broadcasts the battery change the bridge listens for, then runs the main looper so the
	 * receiver has handled it before the next bridge call reads the level.
	 */
	private static void battery(Context context, int level) {
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
		idle();
	}

	@Test
	public void signalLevelComesFromTheLteCellOfTheRadioReport() throws Exception {
		AppActivity activity = launch();
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// UNAVAILABLE marks a measurement the cell does not report, so each row sets only the
		// values it is about.
		int u = CellInfo.UNAVAILABLE;
		// rsrp (dBm), rssnr (dB), rssi (dBm), level
		int[][] cases = { { -80, u, u, 4 }, { -100, u, u, 2 }, { -80, 5, u, 3 }, { u, u, -93, 3 } };
		// The rows show rsrp -80 alone giving 4 and -100 giving 2, while adding rssnr 5 to rsrp
		// -80 lowers the level to 3; with rsrp and rssnr both missing, rssi -93 gives 3.
		for (int[] c : cases) {
			CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(c[0]).setRssnr(c[1]).setRssi(c[2]).build();
			// The LTE cell is the only one in the signal strength the telephony shadow returns, so
			// it alone decides "signalLevel".
			telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(lte)).build());
			AppBridge.networkAndBatteryInfo(json("listener", "onSignal"));
			// The row is the failure message, so a broken case names its own inputs.
			assertEquals(Arrays.toString(c), c[3], lua("onSignal").getInt("signalLevel"));
		}
	}

	@Test
	public void wifiLevelBucketsTheRssi() throws Exception {
		launch();
		WifiManager wifi = (WifiManager) AppBridge.getGameActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Each row is rssi then expected "wifiLevel": -45 and -50 give 4, -60 and -70 give 2, -75
		// and -80 give 1, -85 gives 0, and the positive reading 5 also gives 0, so a value outside
		// the usual negative range falls to the lowest level.
		int[][] cases = { { -45, 4 }, { -50, 4 }, { -60, 2 }, { -70, 2 }, { -75, 1 }, { -80, 1 }, { -85, 0 }, { 5, 0 } };
		for (int[] c : cases) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setRssi(c[0]);
			// The connection info is replaced for each row, so every call reads a fresh rssi.
			shadowOf(wifi).setConnectionInfo(info);
			AppBridge.networkAndBatteryInfo(json("listener", "onWifi"));
			assertEquals("rssi " + c[0], c[1], lua("onWifi").getInt("wifiLevel"));
		}
	}

	@Test
	public void luaHearsTheScreenGoOffAndOnThroughItsRegisteredCallback() throws Exception {
		launch();
		AppBridge.registerScreenChangeListener(json("listener", "onScreen"));
		// Pausing the game activity is what the bridge reports as the screen going "off".
		game.pause();
		assertEquals("off", lua("onScreen").getString("status"));
		// Registering again releases the earlier Lua function, seen as "releaseFunction onScreen",
		// so the "on" event on resume reaches only onScreen2.
		AppBridge.registerScreenChangeListener(json("listener", "onScreen2"));
		assertTrue(logs("PSJNIHelper").contains("releaseFunction onScreen"));
		game.resume();
		assertEquals("on", lua("onScreen2").getString("status"));
	}

	@Test
	public void splashFadesOutOnTheFirstRenderedScene() throws Exception {
		AppActivity activity = launch();
		// The frame layout holds the game view and the splash image; removing the splash leaves
		// one child.
		assertEquals(2, activity.getmFrameLayout().getChildCount());
		AppBridge.onFirstSceneRendered(new JSONObject());
		// The fade-out is posted work, so the main looper is run one second ahead before the
		// splash is expected to be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, activity.getmFrameLayout().getChildCount());
	}

	@Test
	public void customerServiceOpensUdeskWithTheUsersData() throws Exception {
		launch();
		AppBridge.openCustomerService(json("userId", "u42", "userName", "Ann", "desc", "vip", "sdkToken", "tk",
				"UDESK_DOMAIN", "help.local", "UDESK_SECRETKEY", "s", "UDESK_APPID", "app1"));
		// The message at index 1 is the one that opens the chat, which assumes exactly one message
		// is logged under this tag before it; it carries domain, app id and token from the
		// arguments, and userId and userName become customer_token and nick_name.
		String chat = logs("UdeskSDKManager").get(1);
		assertTrue(chat, chat.startsWith("entryChat domain=help.local appId=app1 sdkToken=tk"));
		assertTrue(chat, chat.contains("customer_token=u42") && chat.contains("nick_name=Ann"));
	}

	@Test
	public void pingTimesAReachabilityCheck() throws Exception {
		launch();
		AppBridge.ping(json("host", "localhost", "listener", "onPing"));
		// The ping runs off the main thread, so the test polls for up to ten seconds until a reply
		// reaches onPing.
		waitFor(() -> lua("onPing") != null);
		JSONObject answer = lua("onPing");
		assertEquals("localhost", answer.getString("host"));
		assertEquals(1, answer.getInt("success"));
		assertTrue(answer.getLong("time") >= 0);
	}

	@Test
	public void vibrateRunsForTheGivenTimesAndCancelStopsIt() throws Exception {
		AppActivity activity = launch();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The "times" value is used as the vibration length in milliseconds: 300 gives
		// getMilliseconds() of 300.
		AppBridge.vibrate(json("times", 300));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		AppBridge.cancelVibrate(new JSONObject());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void webViewLoadsThePageAndClosingTellsLua() throws Exception {
		AppActivity activity = launch();
		AppBridge.openWebView(json("url", "https://pages.local/help", "title", "Help", "listener", "onWeb"));
		// openWebView only starts an intent; the test builds WebViewActivity from that intent and
		// drives it through setup itself.
		ActivityController<WebViewActivity> page = Robolectric
				.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals("https://pages.local/help", shadowOf(webViewOf(page.get())).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.get().getRequestedOrientation());
		// The title bar has three children, and the one at index 2 is the button that closes the
		// page.
		assertEquals(3, titleBarOf(page.get()).getChildCount());
		assertNull(lua("onWeb"));

		((Button) titleBarOf(page.get()).getChildAt(2)).performClick();
		assertTrue(page.get().isFinishing());
		// The click only marks the page as finishing, and onWeb gets its reply when the page is
		// destroyed, so the lifecycle must run through destroy before the check.
		page.pause().stop().destroy();
		assertNotNull(lua("onWeb"));
	}

	@Test
	public void npWebViewLoadsThePageWithoutTitleBar() throws Exception {
		AppActivity activity = launch();
		AppBridge.openNPWebView(json("url", "https://pages.local/np", "listener", "onNp"));
		ActivityController<NPWebViewActivity> page = Robolectric
				.buildActivity(NPWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals("https://pages.local/np", shadowOf(webViewOf(page.get())).getLastLoadedUrl());
		// NPWebViewActivity is a WebViewActivity, so the same helpers find its title bar, which
		// here is hidden.
		assertEquals(View.GONE, titleBarOf(page.get()).getVisibility());
		// Back closes the page, and as with the titled page the reply reaches onNp only after
		// destroy.
		page.get().onBackPressed();
		page.pause().stop().destroy();
		assertNotNull(lua("onNp"));
	}

	@Test
	public void sendMailSplitsTheReceivers() throws Exception {
		AppActivity activity = launch();
		// The comma-separated receivers become the EXTRA_EMAIL array, one entry per address, in
		// order.
		AppBridge.sendMail(json("receivers", "a@mail.local,b@mail.local", "title", "Hi", "content", "Body"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("a@mail.local", "b@mail.local"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// An empty receiver string starts the mail intent without EXTRA_EMAIL at all rather than
		// with an empty entry.
		AppBridge.sendMail(json("receivers", "", "title", "Hi"));
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void closeImeHidesTheKeyboardAndSystemExitReturnsUnderTheHost() throws Exception {
		AppActivity activity = launch();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Robolectric's activity reports the focus its host sets.
		shadowOf(activity).setCurrentFocus(activity.getmFrameLayout().findFocus());
		// Shows the keyboard on the focused view so closeIME has something to hide.
		imm.showSoftInput(activity.getCurrentFocus(), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		AppBridge.closeIME();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// The call returns and the test goes on, so its effect is read from the message logged
		// under the tag "systemExit".
		AppBridge.systemExit();
		assertTrue(logs("systemExit").contains("systemExit"));
	}

	@Test
	public void touristLoginSetsTheSessionThatUrlToolAddsToPages() throws Exception {
		launch();
		// Flag 1 logs the session in, and addToken then adds the user name, trimmed of spaces and
		// in lower case, to page URLs.
		AppBridge.setTouristLogin("u1", "tok", " Ann@Mail.Local ", 1);
		assertTrue(AppContext.getInstance().getSession().isLoggedIn());
		assertTrue(UrlTool.addToken("http://pages.local/p.html").contains("userName=ann@mail.local"));

		// Flag 0 logs the session out, after which addToken returns the URL unchanged.
		AppBridge.setTouristLogin("u1", "tok", "ann", 0);
		assertFalse(AppContext.getInstance().getSession().isLoggedIn());
		assertEquals("http://pages.local/p.html", UrlTool.addToken("http://pages.local/p.html"));

		// A null user id leaves the stored token as "tok" rather than taking "tok2".
		AppBridge.setTouristLogin(null, "tok2", "bob", 1);
		assertEquals("tok", AppContext.getInstance().getSession().getUserToken());
	}

	@Test
	public void dateDistanceIsSameOnTheDayMarkedAndDifferentAfter() throws Exception {
		launch();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// setDateDistance marks today; getDateDistance then answers the Lua function whose handle
		// is its argument with "same" or "different".
		AppBridge.setDateDistance();
		AppBridge.getDateDistance(7);
		// Moving the marked day back by one makes handle 8 hear "different", and marking again
		// brings "same" back for handle 9.
		AppContext.getInstance().setDayDistance(today - 1);
		AppBridge.getDateDistance(8);
		AppBridge.setDateDistance();
		AppBridge.getDateDistance(9);
		// Replies and releases of the handles are read from messages under Cocos2dxLuaJavaBridge,
		// and handle 9 is also released.
		List<String> bridge = logs("Cocos2dxLuaJavaBridge");
		assertTrue(bridge.containsAll(Arrays.asList("callLuaFunctionWithString 7 same",
				"callLuaFunctionWithString 8 different", "callLuaFunctionWithString 9 same", "releaseLuaFunction 9")));
	}

	@Test
	public void appsAreCheckedAndOpenedOnlyWhenInstalled() throws Exception {
		AppActivity activity = launch();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		// Only com.other.app is installed in the shadow package manager and com.missing.app is
		// not, which splits each pair of calls into a yes and a no.
		shadowOf(activity.getPackageManager()).installPackage(other);

		AppBridge.checkCanOpenApp(json("pkg", "com.other.app", "listener", "onCheck"));
		assertEquals(1, lua("onCheck").getInt("success"));
		AppBridge.checkCanOpenApp(json("pkg", "com.missing.app", "listener", "onCheck2"));
		assertEquals(0, lua("onCheck2").getInt("success"));

		AppBridge.openApp(json("pkg", "com.other.app", "cls", "com.other.app.Main", "listener", "onOpen"));
		assertEquals(1, lua("onOpen").getInt("success"));
		// The started intent names the "cls" class from the arguments as its component.
		assertEquals("com.other.app.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		AppBridge.openApp(json("pkg", "com.missing.app", "cls", "x.Main", "listener", "onOpen2"));
		assertEquals(0, lua("onOpen2").getInt("success"));
		// A missing package answers 0 and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void clipboardCopiesAndReadsText() throws Exception {
		AppActivity activity = launch();
		AppBridge.getClipboard(json("listener", "onEmpty"));
		// With nothing on the clipboard the reply still has "text", as an empty string.
		assertEquals("", lua("onEmpty").getString("text"));
		AppBridge.copyToClipboard(json("text", "code-123"));
		AppBridge.getClipboard(json("listener", "onClip"));
		assertEquals("code-123", lua("onClip").getString("text"));
		assertTrue(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
	}

	@Test
	public void imagesAreCopiedIntoTheAlbum() throws Exception {
		AppActivity activity = launch();
		File image = new File(activity.getCacheDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// The three bytes written above are the whole image, so the album copy must also be three
		// bytes long.
		AppBridge.saveImageToAlbum(json("imagePath", image.getPath(), "listener", "onSave"));
		assertEquals(1, lua("onSave").getInt("success"));
		assertEquals(0, lua("onSave").getInt("code"));
		// listFiles() gives no order, so taking the first entry assumes the album folder under
		// external storage holds only this copy.
		File[] album = new File(Environment.getExternalStorageDirectory(), "gamewin3").listFiles();
		assertEquals(3, album[0].length());

		AppBridge.saveImageToAlbum(json("imagePath", "/missing.jpg", "listener", "onMissing"));
		// A path that does not exist still answers onMissing, but without a "success" key.
		assertFalse(lua("onMissing").has("success"));
	}

	@Test
	public void appIconIsWrittenOnFirstAskAndReused() throws Exception {
		AppActivity activity = launch();
		// The host's launcher icon, as Android's package manager gives it.
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
				activity.getDrawable(com.common.lib.R.drawable.launch_screen));
		// The first request draws the icon into a file and answers with its path.
		AppBridge.getAppIconPath(json("listener", "onIcon"));
		File icon = new File(lua("onIcon").getString("iconPath"));
		assertTrue(icon.length() > 0);
		// The second request must return the same path without rewriting the file, which shows as
		// an unchanged modification time.
		long written = icon.lastModified();
		AppBridge.getAppIconPath(json("listener", "onIcon2"));
		assertEquals(icon.getPath(), lua("onIcon2").getString("iconPath"));
		assertEquals(written, icon.lastModified());
	}

	@Test
	public void dataCollectEventsGoToAdjust() throws Exception {
		launch();
		AppBridge.pushDataCollectEvent(json("eventName", "evt001", "eventString", "level5", "revenue", "6.5", "orderId", "o9"));
		AppBridge.pushDataCollectEvent(json("eventName", "evt002", "eventString", "tap", "revenue", ""));
		// Index 0 under the Adjust tag is the start-up message, so the two events sit at 1 and 2.
		List<String> adjust = logs("Adjust");
		assertEquals("trackEvent token=evt001 callback={value=level5} revenue=6.5 CNY orderId=o9", adjust.get(1));
		// With an empty revenue the event carries no revenue or currency, logged as "null null",
		// and a missing orderId is logged as empty.
		assertEquals("trackEvent token=evt002 callback={value=tap} revenue=null null orderId=", adjust.get(2));
	}

	@Test
	public void jsonBecomesMapsAndListsAtEveryDepth() throws Exception {
		// "b" is an object holding the array "c", which mixes a number, an object and an inner
		// array.
		JSONObject json = new JSONObject("{\"a\":1,\"b\":{\"c\":[1,{\"d\":\"x\"},[2]]}}");
		Map<String, Object> map = AppBridge.jsonToMap(json);
		assertEquals(1, map.get("a"));
		List<?> list = (List<?>) ((Map<?, ?>) map.get("b")).get("c");
		// Every level is converted, objects to maps and arrays to lists, and numbers stay Integer,
		// so plain Java collections compare equal.
		assertEquals(Arrays.asList(1, Collections.singletonMap("d", "x"), Arrays.asList(2)), list);
		assertEquals(Arrays.asList("p", "q"), AppBridge.toList(new JSONArray("[\"p\",\"q\"]")));
	}

	/**
	 * The content view's first child holds the title bar at index 0 and the WebView at index 1;
	 * both helpers depend on that order.
	 */
	private static WebView webViewOf(WebViewActivity page) {
		return (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	private static ViewGroup titleBarOf(WebViewActivity page) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}
}
