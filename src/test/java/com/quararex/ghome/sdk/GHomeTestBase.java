package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.viewhodler.CountryCodeView;
import com.nornetia.gameplus.viewhodler.GLoginDialog;
import com.nornetia.gameplus.viewhodler.LoginInputPasswordView;
import com.nornetia.stubs.StubServer;
import com.nornetia.testing.TestSupport;
import com.quararex.ghome.sdk.common.IGHomeApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A game's activity calling the GHome layer; every callback is recorded in order. */
@RunWith(RobolectricTestRunner.class)
public abstract class GHomeTestBase {
	protected StubServer server;
	protected Activity act;
	protected final List<Integer> codes = new ArrayList<>();
	protected String message;
	protected Map<String, String> data;
	protected final IGHomeApi.Callback cb = (code, msg, d) -> {
		codes.add(code);
		message = msg;
		data = d;
	};

	@Before
	public void setUpGame() {
		server = TestSupport.server();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		GLoginDialog.hasShowDialog = false;
		GamePlus.setLoginInfo(act, null);
		GamePlus.setUpgradeForLogin(false);
		GamePlus.resetSecureKey();
		LoginInputPasswordView.phoneNum = "";
		CountryCodeView.countryCode = null;
	}

	/** The next callback's code. */
	protected int await() {
		TestSupport.waitUntil(() -> !codes.isEmpty());
		return codes.remove(0);
	}

	protected void assertNext(int code) {
		assertEquals(code, await());
	}

	protected View view(String id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(ResourceUtil.getId(act, id));
	}

	protected void click(String id) {
		TestSupport.waitUntil(() -> view(id) != null);
		view(id).performClick();
		TestSupport.idle();
	}

	protected void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}
}
