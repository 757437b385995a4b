package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nornetia.gameplus.GamePlus;
import com.quararex.ghome.sdk.common.GHomeWXPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

public class GHomeTest extends GHomeTestBase {
	private final GHome ghome = GHome.getInstance();

	@Before
	public void reset() {
		ghome.destroy(act);
	}

	private void init() {
		ghome.initialize(act, "1000", cb);
		assertNext(0);
	}

	/** Password login through the dialog of an account the stand-in holds. */
	private void login() {
		init();
		String phone = String.format("137%08d", System.nanoTime() % 100000000);
		server.addAccount("+86-" + phone, "pw1234");
		ghome.login(act, cb);
		click("gl_btn_password_login");
		type("gl_edit_login_phone", phone);
		type("gl_edit_login_password", "pw1234");
		click("gl_btn_login");
		assertNext(0);
	}

	@Test
	public void initializeThenAgainAtOnceAndBadConfigFails() throws Exception {
		init();
		ghome.initialize(act, "1000", cb);
		assertEquals(Collections.singletonList(0), codes);
		codes.clear();
		ghome.destroy(act);
		server.setConfig("not json");
		try {
			ghome.initialize(act, "1000", cb);
			assertNext(-10869610);
		} finally {
			server.setConfig(new String(Files.readAllBytes(Paths.get("stubs", "config.json")), "UTF-8").trim());
		}
	}

	@Test
	public void loginNeedsInitialize() {
		ghome.login(act, cb);
		assertNext(-10869611);
		init();
		ghome.destroy(act);
		ghome.login(act, cb);
		assertNext(-10869611);
	}

	@Test
	public void loginThroughDialogThenLogout() {
		login();
		assertNotNull(data.get("userid"));
		assertEquals(GamePlus.getLoginInfo(act).getTicket(), data.get("ticket"));
		ghome.logout(act, cb);
		assertNext(0);
		assertNull(GamePlus.getLoginInfo(act));
	}

	@Test
	public void bothPaysStayUnpaid() {
		login();
		ghome.pay(act, "g1", "1", "p1", "ext", cb);
		assertNext(-10869604);
		assertNotNull(data.get("order_id"));
		ghome.pay(act, "g2", "1", "gold", "6", "ext", cb);
		assertNext(-10869604);
		assertNotNull(data.get("order_id"));
	}

	@Test
	public void doExtendCommands() {
		ghome.doExtend(act, 1006, Collections.singletonMap("marketCode", "B2"), cb);
		assertNext(0);
		assertEquals("1006", data.get("doExtendRequestCommand"));
		ghome.doExtend(act, 1006, null, cb);
		assertNext(-10869612);
		ghome.doExtend(act, 2000, null, cb);
		assertNext(-10869613);
		GamePlus.my_guestLoginWithPay(act, d -> codes.add(1));
		assertNext(1);
		ghome.doExtend(act, 1009, null, cb);
		click("gl_btn_upgrade");
		assertNotNull(view("gl_btn_login_next"));
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void scanQRCodeReportsDecodedTextAndExtend() throws Exception {
		ghome.scanQRCode(act, "ext9", cb);
		Intent intent = shadowOf(act).getNextStartedActivity();
		QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, intent).setup().get();
		ViewGroup content = scan.findViewById(android.R.id.content);
		scan.surfaceCreated(((SurfaceView) content.getChildAt(0)).getHolder());
		BitMatrix qr = new QRCodeWriter().encode("ghome-qr", BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				frame[y * 640 + x] = (byte) (x < 300 && y < 300 && qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(scan.camera).invokePreviewCallback(frame);
		assertNext(0);
		assertEquals("ghome-qr", data.get("result"));
		assertEquals("ext9", data.get("extend"));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void thirdLoginIntentOpensLoginAgain() {
		init();
		ghome.login(act, cb);
		Dialog first = ShadowDialog.getLatestDialog();
		click("gl_btn_close");
		assertNext(-100);
		ghome.onNewIntent(act, new Intent().putExtra("thirdLogin", true));
		assertNotSame(first, ShadowDialog.getLatestDialog());
		click("gl_btn_close");
		assertNext(-100);
	}

	@Test
	public void ticketCheckOrderAndSwitchAccount() {
		login();
		String userid = data.get("userid");
		ghome.getTicket(act, "1", "role", cb);
		assertNext(0);
		assertEquals(userid, data.get("userid"));
		ghome.pay(act, "g3", "1", "p1", "ext", cb);
		assertNext(-10869604);
		server.markPaid(data.get("order_id"));
		ghome.checkOrder(act, cb);
		assertNext(0);
		ghome.switchAccount(act, cb);
		click("gl_btn_close");
		assertNext(-100);
		ghome.getTicket(act, "1", "role", cb);
		assertNext(-10869607);
	}

	@Test
	public void wxPayActivityClosesOnlyWhileHandled() {
		GHomeWXPayHandler.getInstance().handle();
		assertTrue(Robolectric.buildActivity(GHomeWXPayActivity.class).setup().get().isFinishing());
		GHomeWXPayHandler.getInstance().destroy();
		assertFalse(Robolectric.buildActivity(GHomeWXPayActivity.class).setup().get().isFinishing());
	}
}
