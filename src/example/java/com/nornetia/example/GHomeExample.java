/*
 * Runs one full session under Robolectric against a StubServer started in-process: it registers a
 * known account, points Config.SERVER_URL at the server, then calls GHome initialize, login, pay
 * and logout in that order on a built Activity, printing every callback. Each call that answers
 * asynchronously is followed by await, so its callback has run before the next step begins. The
 * login step works the dialog the way a player would: it finds views by resource name, fills in
 * the phone and password, and clicks the login button.
 */
package com.nornetia.example;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.stubs.StubServer;
import com.quararex.ghome.sdk.GHome;
import com.quararex.ghome.sdk.common.IGHomeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part: starts the stand-in server, then calls GHome initialize, login, pay and logout
 * from an Activity and prints each callback. Run alone: mvn -q test -Dtest=GHomeExample
 */
@RunWith(RobolectricTestRunner.class)
public class GHomeExample {

	/**
	 * Set by the callback that print builds and cleared each time print is called, so await waits
	 * only for the answer to the newest call.
	 */
	private boolean answered;

	/**
	 * The call label is captured in the returned callback, so each printed line shows which step
	 * answered.
	 */
	private IGHomeApi.Callback print(final String call) {
		answered = false;
		return new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				System.out.println(call + ": code=" + code + " message=" + message + " data=" + data);
				answered = true;
			}
		};
	}

	/**
	 * Results are posted to the main looper through a Handler, and under Robolectric they run only
	 * when that looper is idled. The loop tries up to 1000 times with 10 ms sleeps, about 10
	 * seconds in all, and then returns even if no answer came.
	 */
	private void await() throws InterruptedException {
		for (int i = 0; i < 1000 && !answered; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		// a player who already has an account on the (stand-in) server
		server.addAccount("+86-13800138000", "secret1");
		// Must be set before the first request, because every request URL is built as
		// Config.SERVER_URL + "/" + endpoint.
		Config.SERVER_URL = server.url();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GHome ghome = GHome.getInstance();

		ghome.initialize(activity, "1000", print("initialize"));
		await();

		ghome.login(activity, print("login"));
		// Lets pending main-looper work run before looking up the newest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = dialog.findViewById(ResourceUtil.getId(activity, "gl_txt_title"));
		// Prints the dialog's class name instead when the current layout has no title view.
		System.out.println("login screen: " + (title != null ? title.getText() : dialog.getClass().getSimpleName()));
		// the player logs in with phone and password
		dialog.findViewById(ResourceUtil.getId(activity, "gl_btn_password_login")).performClick();
		// Idles again so the password-login view is in place before its fields are looked up and
		// filled.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) dialog.findViewById(ResourceUtil.getId(activity, "gl_edit_login_phone"))).setText("13800138000");
		((EditText) dialog.findViewById(ResourceUtil.getId(activity, "gl_edit_login_password"))).setText("secret1");
		dialog.findViewById(ResourceUtil.getId(activity, "gl_btn_login")).performClick();
		await();

		ghome.pay(activity, "game-order-1", "1", "product-1", "extend", print("pay"));
		await();

		ghome.logout(activity, print("logout"));
		await();
		server.stop();
	}
}
