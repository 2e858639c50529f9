/*
 * Checks SdkManager login, logout, pay and exit against MiCommplatform, whose next result each
 * test sets with setLoginResult or setPayResult and whose calls are logged under its own tag.
 * Replies reach Lua through PSJNIHelper and are read with lua(listener). Most SDK results arrive
 * as posted work, so tests run idle() before checking, and registering a listener twice releases
 * the first Lua function.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.util.AppBridge;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SdkTest extends AppTestBase {
	@Test
	public void loginAnswersLuaWithTheXiaomiAccount() throws Exception {
		launch();
		MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("u42", "session-7"));
		SdkManager.registerLoginListener(json("listener", "onLogin"));
		SdkManager.login(new JSONObject());
		// The SDK's result is posted, so the looper runs before the reply is read.
		idle();

		JSONObject answer = lua("onLogin");
		assertEquals(1, answer.getInt("isSuccess"));
		assertEquals("u42", answer.getString("sdkUid"));
		assertEquals("session-7", answer.getString("sdkToken"));
		assertEquals("xiaomi", answer.getString("loginType"));
		// sdkAppId is the same appId that launch logged at init.
		assertEquals("2882303761520000001", answer.getString("sdkAppId"));
		assertEquals("u42", answer.getJSONObject("payInfos").getString("uid"));
	}

	@Test
	public void failedLoginAnswersZeroWithAToastAndALoginUnderWayIsNotStartedTwice() throws Exception {
		launch();
		SdkManager.registerLoginListener(json("listener", "onLogin"));
		// With no login result set the login fails; the autoLogin and second login come while the
		// first is still under way.
		SdkManager.login(new JSONObject());
		SdkManager.autoLogin(new JSONObject());
		SdkManager.login(new JSONObject());
		idle();
		// Only one miLogin is logged, so calls made while a login is under way are dropped.
		assertEquals(1, logs("MiCommplatform").stream().filter(m -> m.equals("miLogin")).count());
		assertEquals(0, lua("onLogin").getInt("isSuccess"));
		assertEquals("登录失败(" + MiCommplatform.LOGIN_FAILED + ")", ShadowToast.getTextOfLatestToast());

		// Once the failed login has finished, autoLogin starts a new one, bringing the count to
		// two.
		SdkManager.autoLogin(new JSONObject());
		assertEquals(2, logs("MiCommplatform").stream().filter(m -> m.equals("miLogin")).count());
	}

	@Test
	public void logoutAnswersOnlyARegisteredListener() throws Exception {
		launch();
		SdkManager.logout(new JSONObject());
		// Before any logout listener is registered, exactly one reply has reached Lua.
		assertTrue(lua().size() == 1);
		SdkManager.registerLogoutListener(json("listener", "onLogout"));
		SdkManager.registerLogoutListener(json("listener", "onLogout2"));
		SdkManager.logout(new JSONObject());
		assertEquals(1, lua("onLogout2").getInt("isSuccess"));
		// The second registration released onLogout, so only onLogout2 got the reply.
		assertTrue(logs("PSJNIHelper").contains("releaseFunction onLogout"));
	}

	@Test
	public void payAnswersLuaWithXiaomisResult() throws Exception {
		launch();
		MiCommplatform.getInstance().setPayResult(0);
		AppBridge.openPay(json("listener", "onPay", "price", "600", "orderId", "o1", "userId", "u42", "userName", "Ann"));
		idle();
		// The bridge's arguments map onto the SDK call: orderId to cpOrderId, userId to
		// cpUserInfo, price to amount and userName to roleName.
		assertTrue(logs("MiCommplatform").contains("miUniPay cpOrderId=o1 cpUserInfo=u42 amount=600 roleName=Ann"));
		assertEquals(1, lua("onPay").getInt("isSuccess"));
	}

	@Test
	public void payFailureAndCancelReplyAndBadPricesNeverReachTheSdk() throws Exception {
		launch();
		// PAY_UNPAID answers isCancel 0 and -18004 answers isCancel 1; neither reply has
		// isSuccess.
		for (int code : new int[] { MiCommplatform.PAY_UNPAID, -18004 }) {
			MiCommplatform.getInstance().setPayResult(code);
			SdkManager.openPay(json("listener", "onPay" + code, "price", "6"));
			idle();
			JSONObject answer = lua("onPay" + code);
			assertFalse(answer.has("isSuccess"));
			assertEquals(code == -18004 ? 1 : 0, answer.optInt("isCancel"));
		}
		// Result -1 gets no reply at all.
		MiCommplatform.getInstance().setPayResult(-1);
		SdkManager.openPay(json("listener", "onPayOther", "price", "6"));
		idle();
		assertNull(lua("onPayOther"));

		// An empty, zero or negative price answers without isSuccess and never calls miUniPay, so
		// the count stays at three: two from the loop above and one for -1.
		for (String price : Arrays.asList("", "0", "-5")) {
			SdkManager.openPay(json("listener", "onBadPrice" + price, "price", price));
			assertFalse(lua("onBadPrice" + price).has("isSuccess"));
		}
		assertEquals(3, logs("MiCommplatform").stream().filter(m -> m.startsWith("miUniPay")).count());
	}

	@Test
	public void globalPayListenerReplacesThePreviousOne() throws Exception {
		launch();
		SdkManager.registerGlobalPayListener(json("listener", "onAnyPay"));
		SdkManager.registerGlobalPayListener(json("listener", "onAnyPay2"));
		// The last three messages show the first listener retained, then released when the second
		// arrives, then the second retained.
		assertEquals(Arrays.asList("retainFunction onAnyPay", "releaseFunction onAnyPay", "retainFunction onAnyPay2"),
				logs("PSJNIHelper").subList(logs("PSJNIHelper").size() - 3, logs("PSJNIHelper").size()));
	}

	@Test
	public void exitEndsTheGameWhenThePlayerConfirms() throws Exception {
		AppActivity activity = launch();
		SdkManager.onExit(new JSONObject());
		// onExit does not finish the activity by itself; the exit runs as posted work during
		// idle().
		assertFalse(activity.isFinishing());
		idle();
		assertTrue(logs("MiCommplatform").contains("miAppExit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void channelFactsReachLuaAtStart() throws Exception {
		launch();
		assertTrue(SdkManager.isThirdLoginChannel());
		assertTrue(SdkManager.isThirdPayChannel());
		assertFalse(SdkManager.isThirdVisitorCanPay());
		assertFalse(SdkManager.isThirdHaveVisitorMode());
		// getChannelInfo() is null, so start leaves "channelInfo" out of its reply.
		assertNull(SdkManager.getChannelInfo());
		// The pay SDK version set here comes back in the start reply as "sdkPayVersion".
		SdkManager.SetPaySDKVersion("3.2.1");
		AppBridge.start(json("listener", "onStart"));
		JSONObject answer = lua("onStart");
		assertEquals(1, answer.getInt("isThirdLoginChannel"));
		assertEquals(0, answer.getInt("isThirdHaveVisitorMode"));
		assertEquals("3.2.1", answer.getString("sdkPayVersion"));
		assertFalse(answer.has("channelInfo"));
	}
}
