package com.nornetia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornetia.gameplus.config.Config;
import com.nornetia.stubs.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/** Shared test helpers: the stand-in server (one per sandbox class loader) and main-looper waiting. */
public final class TestSupport {

	private static StubServer server;

	private TestSupport() {
	}

	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		Config.SERVER_URL = server.url();
		return server;
	}

	/** Idles the main looper every 10 ms until done, for at most about 10 s (counted, not clocked: the clock is Robolectric's). */
	public static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("等待超时");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
