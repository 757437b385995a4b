/*
 * Tests GHomeOnlineBase through Channel, whose channel hooks answer at once. Login yields a map
 * holding uid, pay marks the order paid on the StubServer before reporting success, and
 * initialisation hands the config straight back. The base class sends login and order requests to
 * the StubServer paths built from Config.SERVER_URL. The @Before method initializes and logs in,
 * so every test starts signed in with a channel user new to the server.
 */
package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Config;
import com.nornetia.testing.TestSupport;
import com.quararex.ghome.sdk.common.GHomeOnlineBase;
import com.quararex.ghome.sdk.common.IGHomeApi.FloatIconPosition;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GHomeOnlineBaseTest extends GHomeTestBase {
	private final Channel channel = new Channel();

	/** A third-party channel whose SDK logs "uid" in and pays at once (the stand-in marks the order paid). */
	class Channel extends GHomeOnlineBase {
		/**
		 * Unique per instance, so each test logs in a user the server has not seen.
		 */
		String uid = "u" + System.nanoTime();

		public String getChannelCode() {
			return "T1";
		}

		protected String getChannelKey() {
			return "key";
		}

		protected String getChannelSDKVersion() {
			return "1.0";
		}

		/**
		 * Reads Config.SERVER_URL at call time, so it follows the URL TestSupport set.
		 */
		protected String getLoginUrl() {
			return Config.SERVER_URL + "/thirdlogin";
		}

		protected String getOrderUrl() {
			return Config.SERVER_URL + "/channelorder";
		}

		protected void channelInitial(Activity a, Map<String, String> config, Callback c) {
			c.callback(0, "", config);
		}

		protected void channelLogin(Activity a, Callback c) {
			c.callback(0, "", new HashMap<>(Collections.singletonMap("uid", uid)));
		}

		protected void channelLogout(Activity a, Callback c) {
			c.callback(0, "", new HashMap<>());
		}

		/**
		 * Exposes the protected getFloatIconPos to the test.
		 */
		int floatIconPos(Context c) {
			return getFloatIconPos(c);
		}

		protected void channelPay(Activity a, Map<String, String> order, Callback c) {
			// Marked paid before success is reported, so the order counts as paid when the result
			// comes back.
			server.markPaid(order.get("order_id"));
			c.callback(0, "", order);
		}
	}

	@Before
	public void login() {
		channel.initialize(act, "1000", cb);
		assertNext(0);
		channel.login(act, cb);
		assertNext(0);
	}

	@Test
	public void loginKeepsThirdLoginTicket() {
		assertNotNull(data.get("ticket"));
		assertEquals(data.get("userid"), GamePlus.getLoginInfo(act).getUserid());
	}

	@Test
	public void gameWithoutConfigFile() {
		Activity bare = Robolectric.buildActivity(GHomeOfflineTest.NoAssetsActivity.class).setup().get();
		channel.destroy(act);
		channel.initialize(bare, "1000", cb);
		assertNext(0);
		// Without the config file the float icon position is Auto.
		assertEquals(FloatIconPosition.Auto, channel.floatIconPos(bare));
	}

	@Test
	public void channelTokenWithPlusAmpersandEquals() {
		// A uid holding '+', '&' and '='. Replacing '+' with a space must give a different userid,
		// so these characters reach the server unchanged.
		channel.uid = "t+" + System.nanoTime() + "&a=b";
		channel.login(act, cb);
		assertNext(0);
		String userid = data.get("userid");
		channel.uid = channel.uid.replace('+', ' ');
		channel.login(act, cb);
		assertNext(0);
		assertNotEquals(userid, data.get("userid"));
	}

	@Test
	public void activationScreenComesFirstThenLogsIn() {
		channel.uid = "a" + System.nanoTime();
		// The server keys channel accounts as "third:" followed by the uid map's toString, with no
		// password.
		server.addAccount("third:{uid=" + channel.uid + "}", null);
		server.setAccountFlag("third:{uid=" + channel.uid + "}", "activation", "1");
		channel.login(act, cb);
		TestSupport.waitUntil(() -> view("gl_edit_active_code") != null);
		type("gl_edit_active_code", server.activationCode("third:{uid=" + channel.uid + "}"));
		click("gl_btn_login");
		// The activation screen comes before the callback, and the callback only gets 0 after the
		// correct code.
		assertNext(0);
		assertEquals(data.get("userid"), GamePlus.getLoginInfo(act).getUserid());
	}

	@Test
	public void payThroughChannelOrder() {
		channel.pay(act, "g1", "1", "p1", "ext", cb);
		assertNext(0);
		// The "orderid" in the result is the first argument given to pay.
		assertEquals("g1", data.get("orderid"));
	}

	@Test
	public void logout() {
		channel.logout(act, cb);
		assertNext(0);
		assertNull(GamePlus.getLoginInfo(act));
	}
}
