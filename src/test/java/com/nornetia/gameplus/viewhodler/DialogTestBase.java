package com.nornetia.gameplus.viewhodler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.stubs.StubServer;
import com.nornetia.testing.TestSupport;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Opens the login dialog as a game does and drives it: type, click, wait for the stand-in's reply. */
@RunWith(RobolectricTestRunner.class)
public abstract class DialogTestBase {
	private static int seq = new Random().nextInt(90000000);

	protected StubServer server;
	protected Activity act;
	protected Dialog dialog;
	protected final List<Integer> codes = new ArrayList<>();
	protected Map<String, String> data;

	@Before
	public void setUp() {
		server = TestSupport.server();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.resetSecureKey(); // the device id changes from test to test
		GLoginDialog.hasShowDialog = false;
		GamePlus.setLoginInfo(act, null);
		GamePlus.setGuestSubLoginEnable(false);
		GamePlus.setSmsCenter(act, "");
		Assembly.smsCodeLoginEnable = 0;
		Assembly.smsLogin_enable = 0;
		LoginInputPasswordView.phoneNum = "";
		CountryCodeView.countryCode = null;
	}

	/** A number no test has used yet: "139xxxxxxxx" (the server keys it as "+86-" + number). */
	protected static String newPhone() {
		return String.format("139%08d", ++seq);
	}

	protected void open() {
		GamePlus.my_loginView(act, (code, message, d) -> {
			codes.add(code);
			data = d;
		}, false, false);
		dialog = ShadowDialog.getLatestDialog();
	}

	protected View view(String id) {
		return dialog.findViewById(ResourceUtil.getId(act, id));
	}

	protected void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected void click(String id) {
		view(id).performClick();
		TestSupport.idle();
	}

	protected void waitView(String id) {
		TestSupport.waitUntil(() -> view(id) != null);
	}

	protected void waitCode(int code) {
		TestSupport.waitUntil(() -> codes.contains(code));
	}

	protected void waitToast(String text) {
		TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the button that sends an uplink SMS, the network reports it sent, the server answers "not yet"; returns the SMS. */
	protected String sendUplink(String button) {
		click(button);
		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		act.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		TestSupport.waitUntil(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
		return sms;
	}

	/** Waits with the clock a second further each time: the client asks again every second. */
	protected void tickUntil(BooleanSupplier done) {
		TestSupport.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return done.getAsBoolean();
		});
	}

	/** CHOOSE_TYPE -> password screen -> login. */
	protected void passwordLogin(String phone, String password) {
		open();
		click("gl_btn_password_login");
		type("gl_edit_login_phone", phone);
		type("gl_edit_login_password", password);
		click("gl_btn_login");
	}

	/** On the phone screen: the number, then "next". */
	protected void enterPhone(String phone) {
		type("gl_edit_login_phone", phone);
		click("gl_btn_login_next");
	}

	/** On a code screen: get the SMS code, type it (and a password when shown), confirm. */
	protected void enterSmsCode(String phone, String password) {
		click("gl_btn_get_code");
		waitToast("验证码已发送");
		type("gl_edit_sms_code", server.lastSmsCode("+86-" + phone));
		if (password != null) {
			type("gl_edit_login_password", password);
		}
		click("gl_btn_login");
	}
}
