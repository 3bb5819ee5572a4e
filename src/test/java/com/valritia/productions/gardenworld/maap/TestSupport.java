package com.valritia.productions.gardenworld.maap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Db;
import stubserver.StubServer;

/**
 * Test support: the stand-in backend (started once per JVM), waiting on the main looper, and access to
 * the stand-in's database.
 */
public class TestSupport {

	/** starts the stand-in backend unless it runs */
	public static void start() {
		StubServer.start();
	}

	/** runs the main looper until cond holds; fails after timeoutMs */
	public static void waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static List<Map<String, Object>> query(String sql, Object... args) {
		return Db.query(sql, args);
	}

	public static Object scalar(String sql, Object... args) {
		return Db.scalar(sql, args);
	}

	public static int update(String sql, Object... args) {
		return Db.update(sql, args);
	}
}
