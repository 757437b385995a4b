/*
 * Covers password logins whose reply sends the dialog to an extra screen before the game's
 * callback gets code 0. Each test seeds an account on the StubServer under "+86-" plus the number,
 * sets a flag or adds small accounts, and logs in with the DialogTestBase helpers. It then drives
 * the screen that appears. The one-step SMS login instead uses tickUntil, which moves the main
 * looper clock a second at a time while the client keeps asking the server.
 */
package com.nornetia.gameplus.viewhodler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.testing.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login replies that lead to another screen first: real name, activation, sub-accounts, one-step login. */
public class AccountStateTest extends DialogTestBase {

	/**
	 * Sets the named account flag to "1", logs in by password, and returns the bare number; server
	 * lookups need the "+86-" prefix added again.
	 */
	private String flagged(String field) {
		String phone = newPhone();
		server.addAccount("+86-" + phone, "pw1234");
		server.setAccountFlag("+86-" + phone, field, "1");
		passwordLogin(phone, "pw1234");
		return phone;
	}

	@Test
	public void realNameRequiredBeforeLogin() {
		flagged("realInfo_status");
		waitView("gl_edit_real_name");
		// The first click with empty fields is refused with a toast; once a name and ID number are
		// typed, the same button completes the login.
		click("gl_btn_login");
		waitToast("请输入正确姓名");
		type("gl_edit_real_name", "张三");
		type("gl_edit_id_card", "110101199001011234");
		click("gl_btn_login");
		waitCode(0);
	}

	@Test
	public void activationCodeBeforeLogin() {
		String phone = flagged("activation");
		waitView("gl_edit_active_code");
		type("gl_edit_active_code", "wrong");
		click("gl_btn_login");
		waitToast("激活码错误");
		// After a wrong code is refused, the code the server holds for this account is typed in.
		type("gl_edit_active_code", server.activationCode("+86-" + phone));
		click("gl_btn_login");
		waitCode(0);
	}

	@Test
	public void subAccountPickedFromList() {
		String phone = newPhone();
		server.addAccount("+86-" + phone, "pw1234");
		server.addSmallAccount("+86-" + phone, "小号1");
		server.addSmallAccount("+86-" + phone, "小号2");
		passwordLogin(phone, "pw1234");
		waitView("gl_list_login_small_account");
		ListView list = (ListView) view("gl_list_login_small_account");
		// The adapter is set after the reply arrives, so the test waits for it.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		// Two small accounts give three rows, so the second small account is at position 2. The
		// callback still reports the main number.
		assertEquals(3, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(2, null, list)
				.findViewById(com.nornetia.gameplus.util.ResourceUtil.getId(act, "tv_item_small_account_content"));
		assertEquals("小号2", row.getText().toString());
		list.performItemClick(null, 2, 0);
		waitCode(0);
		assertEquals("+86-" + phone, data.get("phone"));
	}

	@Test
	public void oneStepLoginBySms() {
		GamePlus.setSmsCenter(act, "10690000");
		// With an SMS center set and smsLogin_enable on, the one-step button sends its SMS to
		// "10690000", as the assertion below checks.
		Assembly.smsLogin_enable = 1;
		open();
		click("gl_btn_password_login");
		// no uplink ever comes: the server's message once the wait is over, and the screen stays usable
		sendUplink("gl_btn_onestep_login");
		// Each tick idles one second of looper time, letting the client's repeated checks run
		// until it stops and reports -10869602.
		tickUntil(() -> codes.contains(-10869602));
		assertEquals("10690000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("尚未收到上行短信", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// the uplink reaches the server after its first "not yet"
		String phone = newPhone();
		server.receiveUplinkSms("+86-" + phone, sendUplink("gl_btn_onestep_login"));
		tickUntil(() -> view("gl_btn_enter_game") != null); // a new account: password may be set first
		type("gl_edit_login_password", "pw1234");
		click("gl_btn_enter_game");
		waitCode(0);
		assertEquals("+86-" + phone, data.get("phone"));
	}
}
