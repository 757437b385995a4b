/*
 * Tests the GHomeOffline singleton through the cb callback, checking each outcome with assertNext.
 * The instance is shared, so reset() destroys it and turns guest sub-login off before each test.
 * login() initializes with "1000" and then logs in. NoAssetsActivity serves the system's assets,
 * so the game's own files are absent.
 */
package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.nornetia.gameplus.GamePlus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GHomeOfflineTest extends GHomeTestBase {
	private final GHomeOffline offline = GHomeOffline.getInstance();

	/** A game packed without assets/ghome/config.json. */
	public static class NoAssetsActivity extends Activity {
		@Override
		public AssetManager getAssets() {
			// The system AssetManager holds none of the game's files.
			return Resources.getSystem().getAssets();
		}
	}

	@Before
	public void reset() {
		offline.destroy(act);
		GamePlus.setGuestSubLoginEnable(false);
	}

	private void login() {
		offline.initialize(act, "1000", cb);
		assertNext(0);
		offline.login(act, cb);
		assertNext(0);
	}

	@Test
	public void initializeWithAndWithoutGameAssets() {
		offline.initialize(Robolectric.buildActivity(NoAssetsActivity.class).setup().get(), "1000", cb);
		assertNext(0);
		// Without the game's assets guest sub-login stays off; initializing again with act's
		// assets turns it on.
		assertFalse(GamePlus.isGuestSubLoginEnable());
		offline.destroy(act);
		offline.initialize(act, "1000", cb);
		assertNext(0);
		assertTrue(GamePlus.isGuestSubLoginEnable());
	}

	@Test
	public void loginFromInitializeCallback() {
		// Starting login from inside the initialize callback also completes.
		offline.initialize(act, "1000", (code, msg, d) -> offline.login(act, cb));
		assertNext(0);
		assertNotNull(data.get("userid"));
	}

	@Test
	public void guestLoginAndThirdLoginIntentLogsInAgain() {
		login();
		assertEquals(GamePlus.getLoginInfo(act).getUserid(), data.get("userid"));
		assertNotNull(data.get("ticket"));
		// An intent with "thirdLogin" set makes the SDK log in again and report to cb, with the
		// ticket then saved as login info.
		offline.onNewIntent(new Intent().putExtra("thirdLogin", true));
		assertNext(0);
		assertEquals(GamePlus.getLoginInfo(act).getTicket(), data.get("ticket"));
	}

	@Test
	public void logout() {
		login();
		offline.logout(act, cb);
		assertNext(0);
		assertNull(GamePlus.getLoginInfo(act));
	}

	@Test
	public void paysAndOrderCheck() {
		login();
		offline.pay(act, "g1", "1", "p1", "ext", cb);
		// An unpaid order reports -10869604. Once it is marked paid, doExtend with 1010 reports 0.
		// The six-argument pay is refused with -1 and a message.
		assertNext(-10869604);
		server.markPaid(data.get("order_id"));
		offline.doExtend(act, 1010, null, cb);
		assertNext(0);
		offline.pay(act, "g2", "1", "gold", "6", "ext", cb);
		assertNext(-1);
		assertEquals("暂不支持话费支付", message);
	}
}
