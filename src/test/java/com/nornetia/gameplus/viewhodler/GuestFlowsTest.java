/*
 * Drives guest login and upgrading a guest to a phone account through the DialogTestBase helpers.
 * box() waits for a ShowBox newer than the last one pressed, because prompts appear asynchronously
 * and the previous box can still be the latest dialog. upgrade() runs the shared path to the
 * verification screen and finishes by SMS code or by uplink SMS. Tests then check the callback
 * data, the saved login info, or the failure screen. global keeps what my_setGlobalCallback
 * delivers.
 */
package com.nornetia.gameplus.viewhodler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.testing.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Guest login, and its upgrade to a phone account. */
public class GuestFlowsTest extends DialogTestBase {

	private Map<?, ?> global;
	private Dialog lastBox;
	private String guestid;

	/** Clicks a button of the ShowBox on top. */
	private void box(String button) {
		// The identity check keeps the test from pressing a box it has already handled.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShowBox && ShadowDialog.getLatestDialog() != lastBox);
		lastBox = ShadowDialog.getLatestDialog();
		lastBox.findViewById(ResourceUtil.getId(act, button)).performClick();
		TestSupport.idle();
	}

	/** Guest login, "立即升级", the number, "继续", then the SMS code or (uplink) an upgrade SMS. */
	private void upgrade(String phone, boolean uplink) {
		// Guest sub-login, an SMS center and smsLogin_enable are all set, so the guest prompt and
		// the one-step button both appear.
		GamePlus.setGuestSubLoginEnable(true);
		GamePlus.setSmsCenter(act, "10690000");
		Assembly.smsLogin_enable = 1;
		open();
		click("gl_btn_guest_login");
		box("boxnegative");
		// Taken before the upgrade, so guestUpgradesToNewNumber can check that the new account
		// carries the same guest id.
		guestid = GamePlus.getLoginInfo(act).getGuestid();
		enterPhone(phone);
		box("boxnegative");
		waitView("gl_btn_get_code");
		if (uplink) {
			server.receiveUplinkSms("+86-" + phone, sendUplink("gl_btn_onestep_login"));
			// The uplink reply only comes through looper time passing, so this ticks until any
			// code arrives.
			tickUntil(() -> !codes.isEmpty());
		} else {
			enterSmsCode(phone, null);
		}
	}

	@Test
	public void guestEntersGame() {
		GamePlus.setGuestSubLoginEnable(true);
		open();
		click("gl_btn_guest_login");
		// The positive button enters the game as a guest, without upgrading.
		box("boxpositive");
		waitCode(0);
		assertTrue(GamePlus.getLoginInfo(act).isGuest());
	}

	@Test
	public void guestPayOffersUpgradeFirstThenPays() {
		guestEntersGame();
		Map<?, ?>[] paid = new Map<?, ?>[1];
		GamePlus.my_payInGameProduct(act, "g1", "1", "p1", "ext", (code, msg, d) -> paid[0] = d);
		// Paying as a guest first opens the upgrade offer. dialog is switched to it so click()
		// finds "gl_btn_continue_pay" there.
		dialog = ShadowDialog.getLatestDialog();
		click("gl_btn_continue_pay");
		TestSupport.waitUntil(() -> paid[0] != null);
		assertNotNull(paid[0].get("order_id"));
	}

	@Test
	public void guestUpgradesToNewNumber() {
		GamePlus.my_setGlobalCallback(d -> global = d);
		String phone = newPhone();
		upgrade(phone, true);
		waitCode(0);
		assertEquals("+86-" + phone, data.get("phone"));
		assertEquals(guestid, data.get("guestid"));
		// The callback's userid is also what the client saved as the current login.
		assertEquals(data.get("userid"), GamePlus.getLoginInfo(act).getUserid());
		waitView("gl_edit_login_password"); // the new account has no password yet
		type("gl_edit_login_password", "pw1234");
		click("gl_btn_login");
		waitView("gl_btn_account_upgrade_confirm");
		click("gl_btn_account_upgrade_confirm");
		// Confirming the upgrade reports "-10869624" as a string to the global callback and closes
		// the dialog.
		assertEquals("-10869624", global.get("code"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void numberWithRoleCannotTakeGuest() {
		String phone = newPhone();
		server.addAccount("+86-" + phone, "pw1234");
		// With the "role" flag set, the number is refused for the upgrade. The failure text names
		// the number, and no code 0 is ever reported.
		server.setAccountFlag("+86-" + phone, "role", "1");
		upgrade(phone, false);
		waitView("gl_text_account_update_failure");
		assertTrue(((TextView) view("gl_text_account_update_failure")).getText().toString().contains(phone));
		assertFalse(codes.contains(0));
	}
}
