/*
 * Checks how the login dialog and ShowBox message boxes close, and which code each way of closing
 * reports. back() sends a back key the way a hardware press arrives. latest() idles the looper
 * first, so a dialog that was just requested exists before ShadowDialog returns it. Also covers
 * the agreement box, which records acceptance, and takeShotBox, which writes a PNG into the
 * gallery through Robolectric's content resolver.
 */
package com.nornetia.gameplus.viewhodler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.AgreementUtil;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.testing.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Closing the login dialog, and the message boxes. */
public class DialogCloseTest extends DialogTestBase {

	/**
	 * Android's Dialog acts on the back key only when a tracked key-down is followed by a key-up,
	 * so both events are sent.
	 */
	private static void back(Dialog box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void closeButtonsAndBackKeyCloseWithMinus100() {
		open();
		click("gl_btn_password_login");
		// Closing the password screen only goes back and adds no code. The later close and the
		// back key each add -100, so codes ends as two entries after three actions.
		click("gl_btn_close"); // back to CHOOSE_TYPE
		assertNotNull(view("gl_btn_password_login"));
		click("gl_btn_close");
		assertFalse(dialog.isShowing());
		open();
		click("gl_btn_register");
		back(dialog);
		// Runs pending main-looper work before checking that the dialog is gone.
		TestSupport.idle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of(-100, -100), codes);
	}

	private Dialog latest() {
		TestSupport.idle();
		return ShadowDialog.getLatestDialog();
	}

	private void press(Dialog box, String button) {
		box.findViewById(ResourceUtil.getId(act, button)).performClick();
	}

	@Test
	public void showBoxButtonsAndBack() {
		List<Integer> got = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			ShowBox.showUI(act, "标题", "内容", "确定", "取消", (c, m, d) -> got.add(c), ShowBox.ShowTwoBut);
			Dialog box = latest();
			if (i == 0) {
				press(box, "boxpositive");
			} else if (i == 1) {
				press(box, "boxnegative");
			} else {
				back(box);
			}
			assertFalse(box.isShowing());
		}
		// Positive gives 0, negative gives -100, and back also gives 0.
		assertEquals(List.of(0, -100, 0), got);
	}

	@Test
	public void agreementBoxRecordsAgreement() {
		// A version unique to this run, so no earlier acceptance stored on the device can match
		// it.
		Assembly.agreementVersion = "9.9." + System.nanoTime();
		GamePlus.my_updateAgreement(act);
		press(latest(), "boxnegative");
		// The negative button leaves the agreement still needing an update, while closing with
		// back records it.
		assertTrue(AgreementUtil.isAgreementNeedUpdate(act, Assembly.agreementVersion));
		GamePlus.my_updateAgreement(act);
		back(latest());
		assertFalse(AgreementUtil.isAgreementNeedUpdate(act, Assembly.agreementVersion));
	}

	@Test
	public void takeShotBoxSavesPicture() {
		// A box is on screen before the shot is taken.
		ShowBox.showUI(act, "标题", "内容", "确定", "取消", (c, m, d) -> { }, ShowBox.ShowTwoBut);
		latest();
		// the gallery (MediaStore) as Robolectric's resolver stands for it: the picture goes to this stream
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		shadowOf(act.getContentResolver()).setNextDatabaseIdForInserts(0); // the next insert is ".../1"
		shadowOf(act.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
		ShowBox.takeShotBox(act);
		assertEquals("截图已保存到相册", ShadowToast.getTextOfLatestToast());
		// Bytes 1 to 3 of any PNG file are the ASCII letters "PNG". Decoding the bytes then checks
		// that the whole image is readable.
		assertEquals("PNG", new String(saved.toByteArray(), 1, 3));
		assertNotNull(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));
	}
}
