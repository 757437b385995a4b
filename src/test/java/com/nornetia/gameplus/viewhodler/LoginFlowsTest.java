/*
 * Walks the phone-number login paths from the dialog's first screen. Each test uses a fresh number
 * and the SMS and picture codes the StubServer recorded. A test ends either on code 0 in the
 * callback list, or, when input is refused, on a toast with the screen still open. After a
 * successful registration, the next open fills the password screen with the saved number.
 */
package com.nornetia.gameplus.viewhodler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.testing.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Phone-number logins from CHOOSE_TYPE: register, password, forgot password, SMS code, country code. */
public class LoginFlowsTest extends DialogTestBase {

	@Test
	public void registerNewNumberLogsInAndRemembersIt() {
		String phone = newPhone();
		open();
		click("gl_btn_register");
		enterPhone(phone);
		waitView("gl_btn_get_code");
		enterSmsCode(phone, "pw1234");
		waitCode(0);
		assertEquals("+86-" + phone, data.get("phone"));
		assertNotNull(data.get("userid"));
		assertNotNull(data.get("ticket"));
		assertFalse(dialog.isShowing());
		// GLoginDialog.init reads the number back from "gl_phone"
		LoginInputPasswordView.phoneNum = "";
		// With the static cleared, the number shown can only come from what registration saved. It
		// appears without the "+86-" prefix.
		open();
		click("gl_btn_password_login");
		assertEquals(phone, ((TextView) view("gl_edit_login_phone")).getText().toString());
	}

	@Test
	public void passwordLogin() {
		String phone = newPhone();
		server.addAccount("+86-" + phone, "pw1234");
		passwordLogin(phone, "pw1234");
		waitCode(0);
		assertEquals("+86-" + phone, data.get("phone"));
	}

	@Test
	public void wrongPasswordToastsAndStays() {
		String phone = newPhone();
		server.addAccount("+86-" + phone, "pw1234");
		passwordLogin(phone, "wrong");
		waitToast("密码错误");
		assertTrue(dialog.isShowing());
		// A wrong password leaves the dialog on the password screen, where the forgot-password
		// button is still present.
		assertNotNull(view("gl_btn_forget_password"));
		assertFalse(codes.contains(0));
	}

	@Test
	public void emptyOrShortPhoneIsRefused() {
		open();
		click("gl_btn_register");
		enterPhone("");
		enterPhone("13912");
		// Both the empty number and the five-digit one are refused, giving one toast each and
		// staying on the phone screen.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		assertNotNull(view("gl_btn_login_next"));
	}

	@Test
	public void forgotPasswordSetsNewOne() {
		String phone = newPhone();
		server.addAccount("+86-" + phone, "old123");
		open();
		click("gl_btn_password_login");
		click("gl_btn_forget_password");
		enterPhone(phone);
		waitView("gl_btn_get_code");
		enterSmsCode(phone, "new123");
		waitCode(0);
		// Cleared so the next waitCode(0) waits for the login with the new password, not the
		// earlier reset.
		codes.clear();
		passwordLogin(phone, "new123");
		waitCode(0);
	}

	@Test
	public void smsLoginWithPictureCode() {
		Assembly.smsCodeLoginEnable = 1;
		String phone = newPhone();
		server.addAccount("+86-" + phone, "pw1234");
		open();
		click("gl_btn_sms_login");
		enterPhone(phone); // first code is sent at once
		waitView("gl_btn_get_code");
		click("gl_btn_get_code"); // the second one asks for a picture code
		// The picture code is typed into the same "gl_edit_login_phone" field, which this screen
		// reuses.
		waitView("iv_graphic_verification_code");
		String guid = InputPhoneView.checkCodeGuid;
		type("gl_edit_login_phone", "wrong");
		click("gl_btn_login_next");
		// A wrong picture code brings a new picture, which shows as a changed checkCodeGuid.
		TestSupport.waitUntil(() -> !guid.equals(InputPhoneView.checkCodeGuid));
		assertNotNull(view("iv_graphic_verification_code"));
		type("gl_edit_login_phone", server.lastPicCode());
		click("gl_btn_login_next");
		waitView("gl_edit_sms_code");
		// SMS-code login hides the password field.
		assertEquals(android.view.View.GONE, view("gl_edit_login_password").getVisibility());
		type("gl_edit_sms_code", server.lastSmsCode("+86-" + phone));
		click("gl_btn_login");
		waitCode(0);
	}

	@Test
	public void chosenCountryCodeShowsOnPhoneScreen() {
		open();
		click("gl_btn_register");
		click("gl_edit_login_phone_countrycode");
		ListView list = (ListView) view("gl_list_country_code");
		// Choosing position 1 shows "+852" on the phone screen.
		list.performItemClick(null, 1, 0);
		TestSupport.idle();
		assertEquals("+852", ((TextView) view("gl_login_phone_countrycode")).getText().toString());
	}
}
