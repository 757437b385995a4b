/*
 * Exercises GamePlus's static network calls end to end against the StubServer from TestSupport, on
 * a Robolectric activity. Each test starts a call whose callback fills a Got holder, and Got.await
 * idles the main looper until that callback has run. setUp resets static state that outlives a
 * test: the key, the error-code table, saved login info and the upgrade flag. Tests that point
 * Config.SERVER_URL elsewhere need no cleanup, because TestSupport.server() sets the URL back on
 * the next setUp. The server keeps its accounts for the whole run, so every phone number comes
 * from a shared counter.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.GeneralModel;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.SmallAccountModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.stubs.StubServer;
import com.nornetia.testing.TestSupport;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GamePlus's own calls against the stand-in server (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class GamePlusTest {

	/**
	 * Shared by all tests in the class loader; each newPhone call takes the next value.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	private StubServer server;
	private Activity act;

	/** One callback's result; await() idles the main looper until it has come. */
	static class Got<T> {
		/**
		 * Volatile so that a set made on another thread is seen by await's polling loop.
		 */
		volatile boolean done;
		T value;
		/**
		 * Only the two-argument set fills this; otherwise it stays 0.
		 */
		int code;

		/**
		 * The value is stored before done, so once await sees done the value is already in place.
		 */
		void set(T v) {
			value = v;
			done = true;
		}

		/**
		 * Used by three-argument callbacks (code, message, data); the message is dropped.
		 */
		void set(int c, T v) {
			code = c;
			set(v);
		}

		/**
		 * Fails with an AssertionError from waitUntil if the callback never comes; returns
		 * whatever was set, which may be null.
		 */
		T await() {
			TestSupport.waitUntil(() -> done);
			return value;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Static fields keep their values between tests in one class loader, so they are cleared
		// here.
		Config.RANDOM_KEY = "";
		// An empty JSON table makes getMessageByErrorCode return its fallback, which
		// fetchedErrorCodesReplaceTheFallback checks first.
		ErrorCodeUtil.setErrorCodes("{}");
		GamePlus.setLoginInfo(act, null);
		GamePlus.setUpgradeForLogin(false);
	}

	/** A number no other test uses (the stand-in lives for the whole run). */
	private static String newPhone() {
		// The counter is zero-padded to four digits, e.g. the seventh call gives
		// "+86-13977000007".
		return String.format("+86-1397700%04d", SEQ.incrementAndGet());
	}

	/**
	 * Returns the raw reply map: "code" is the outcome, "data" is the encrypted body.
	 */
	private Map<?, ?> smsCode(String phone) {
		Got<Map<?, ?>> r = new Got<>();
		GamePlus.my_requestSmsCode(act, r::set, phone, "4");
		return r.await();
	}

	/**
	 * Asserts the transport code "0" before returning. Unlike the SMS reply, "data" here is plain
	 * JSON, so callers parse it without decrypting.
	 */
	private Map<?, ?> isRegister(String phone) throws Exception {
		Got<Map<?, ?>> r = new Got<>();
		GamePlus.my_isRegister(act, r::set, phone);
		assertEquals("0", r.await().get("code"));
		return r.value;
	}

	@Test
	public void handshakeThenEncryptedSmsCodeReplyDecrypts() throws Exception {
		String phone = newPhone();
		Map<?, ?> reply = smsCode(phone);

		// The first secured call leaves a 24-character key, which is then used to decrypt "data"
		// with DESUtil.des3decrypt.
		assertEquals(24, Config.RANDOM_KEY.length());
		assertEquals("0", reply.get("code"));
		String json = DESUtil.des3decrypt((String) reply.get("data"), Config.RANDOM_KEY);
		GeneralModel model = JsonUtils.bindData(json, GeneralModel.class);
		assertEquals("0", model.getResult());
		assertEquals("", model.getCheckCodeUrl());
		// The server records the code it sent; isRegisterBeforeAndAfterRegistering reads it back
		// to register.
		assertNotNull(server.lastSmsCode(phone));
	}

	@Test
	public void isRegisterBeforeAndAfterRegistering() throws Exception {
		String phone = newPhone();
		// Result "0" for an unknown number; after my_register the same query gives "1".
		assertEquals("0", new JSONObject((String) isRegister(phone).get("data")).getString("result"));

		smsCode(phone);
		Got<Map<?, ?>> reg = new Got<>();
		GamePlus.my_register(act, reg::set, phone, server.lastSmsCode(phone), "secret1");
		assertEquals("0", reg.await().get("code"));

		assertEquals("1", new JSONObject((String) isRegister(phone).get("data")).getString("result"));
	}

	/**
	 * The second half aims at a port with nothing listening, so the call fails, gives empty data
	 * and reports a nonzero code.
	 */
	@Test
	public void appConfigurationDataAndEmptyDataWhenServerDown() throws Exception {
		Got<String> r = new Got<>();
		GamePlus.my_getAppConfiguration(act, "A1", (code, msg, data) -> r.set(code, data));
		assertTrue(new JSONObject(r.await()).length() > 0);
		assertEquals(0, r.code);

		// Port 0 lets the system pick a free loopback port, and closing the socket right away
		// leaves no listener on it.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		// This URL only lasts until the next setUp.
		Config.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort();
		Config.RANDOM_KEY = "";
		Got<String> down = new Got<>();
		GamePlus.my_getAppConfiguration(act, "A1", (code, msg, data) -> down.set(code, data));
		assertEquals("", down.await());
		assertNotEquals(0, down.code);
	}

	@Test
	public void fetchedErrorCodesReplaceTheFallback() {
		assertEquals("备用", ErrorCodeUtil.getMessageByErrorCode("1002", "备用"));
		GamePlus.my_getErrorCode(act, "g1", "A1", true);
		TestSupport.waitUntil(() -> "密码错误".equals(ErrorCodeUtil.getMessageByErrorCode("1002", "备用")));
		assertEquals("未知", ErrorCodeUtil.getMessageByErrorCode("-5", "未知"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		String phone = newPhone();
		server.addAccount(phone, "right1");
		Got<Map<?, ?>> r = new Got<>();
		GamePlus.my_login(act, r::set, phone, "wrong1");
		// "1002" is also the code that fetchedErrorCodesReplaceTheFallback looks up in the fetched
		// table.
		assertEquals("1002", r.await().get("code"));
	}

	@Test
	public void expiredKeyAnswers18AndResetSecureKeyRecovers() {
		assertEquals("0", smsCode(newPhone()).get("code"));
		server.forgetKeys();
		assertEquals("18", smsCode(newPhone()).get("code"));

		GamePlus.resetSecureKey();
		assertEquals("0", smsCode(newPhone()).get("code"));
	}

	@Test
	public void wrongSignIsRefused() {
		assertEquals("0", smsCode(newPhone()).get("code"));
		// A key of the right length but not the one the server issued makes the request answer
		// "1009".
		Config.RANDOM_KEY = "0123456789abcdefghijklmn"; // not the key the server holds
		assertEquals("1009", smsCode(newPhone()).get("code"));
	}

	@Test
	public void loginAndSmallAccountRepliesBindToModels() throws Exception {
		String phone = newPhone();
		server.addAccount(phone, "right1");
		server.addSmallAccount(phone, "sub1");
		server.addSmallAccount(phone, "sub2");
		Got<Map<?, ?>> login = new Got<>();
		GamePlus.my_login(act, login::set, phone, "right1");
		String data = (String) login.await().get("data");
		LoginInfoModel info = JsonUtils.bindData(DESUtil.des3decrypt(data, Config.RANDOM_KEY), LoginInfoModel.class);
		// Both small accounts were added before login, and the login reply carries extendAcc "1".
		assertEquals("1", info.getExtendAcc());
		assertFalse(info.isGuest());

		Got<Map<?, ?>> subs = new Got<>();
		GamePlus.my_querySmallAccount(act, subs::set, info.getUserid());
		data = DESUtil.des3decrypt((String) subs.await().get("data"), Config.RANDOM_KEY);
		SmallAccountModel model = JsonUtils.bindData(data, SmallAccountModel.class);
		assertEquals(0, model.getResult());
		assertEquals(phone, model.getMasterAcc().getUsername());
		// Small accounts come back in the order they were added, so "sub2" is at index 1.
		assertEquals(2, model.getExtendAccs().size());
		assertEquals("sub2", model.getExtendAccs().get(1).getAccname());
		assertNull(JsonUtils.bindData("not json", SmallAccountModel.class));

		// only the signed-in account's own small accounts
		String other = newPhone();
		server.addAccount(other, "right1");
		server.addSmallAccount(other, "sub3");
		Got<Map<?, ?>> refused = new Got<>();
		GamePlus.my_smallAccountLogin(act, refused::set, "sub3");
		// "sub3" belongs to another account, so switching to it is refused with "1001"; "sub2"
		// belongs to the signed-in one and logs in.
		assertEquals("1001", refused.await().get("code"));
		Got<Map<?, ?>> sub = new Got<>();
		GamePlus.my_smallAccountLogin(act, sub::set, "sub2");
		info = JsonUtils.bindData(DESUtil.des3decrypt((String) sub.await().get("data"), Config.RANDOM_KEY), LoginInfoModel.class);
		assertEquals("sub2", info.getPhone());
	}

	/**
	 * Guest login that also asserts the client now counts as logged in; the payment and logout
	 * tests start from it.
	 */
	private void guestLogin() {
		Got<Map<?, ?>> r = new Got<>();
		GamePlus.my_guestLoginWithPay(act, r::set);
		assertEquals("0", r.await().get("code"));
		assertTrue(GamePlus.isLogin(act));
	}

	@Test
	public void unpaidOrderFailsThenCheckSucceedsOncePaid() {
		guestLogin();
		Got<Map<String, String>> pay = new Got<>();
		// An order placed before payment still returns an order_id, but with a nonzero code.
		GamePlus.my_payInGameProduct(act, "game-1", "1", "p1", "ext", (code, msg, data) -> pay.set(code, data));
		String orderId = pay.await().get("order_id");
		assertNotNull(orderId);
		assertNotEquals(0, pay.code);

		server.markPaid(orderId);
		Got<Map<String, String>> check = new Got<>();
		// No order id is passed, yet the check reports the order just placed, as the order_id
		// comparison shows.
		GamePlus.my_payCheckOrderStatus(act, (code, msg, data) -> check.set(code, data));
		assertEquals(orderId, check.await().get("order_id"));
		assertEquals(0, check.code);
	}

	@Test
	public void logoutClearsLogin() {
		guestLogin();
		Got<Map<String, String>> r = new Got<>();
		GamePlus.my_logout(act, (code, msg, data) -> r.set(code, data));
		r.await();
		assertEquals(0, r.code);
		// A zero-code logout leaves isLogin false.
		assertFalse(GamePlus.isLogin(act));
	}
}
