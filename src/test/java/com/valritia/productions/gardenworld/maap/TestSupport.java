package com.valritia.productions.gardenworld.maap;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maap.common.GlobalVariables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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

	/** starts the stand-in backend unless it runs; gives the test device its media provider */
	public static void start() {
		// Called from every test's setup, so it must be harmless when the server is already
		// running.
		StubServer.start();
		// Each test gets a fresh application, so the provider is checked again every time.
		ContentProviderClient media = RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient(MediaStore.AUTHORITY);
		// The instanceof test also accepts subclasses, so a test's own Media subclass is left in
		// place rather than replaced.
		if (!(media.getLocalContentProvider() instanceof Media))
			Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The client is needed only for the check above and is released straight away.
		media.release();
	}

	/**
	 * The device's media provider, as far as a camera intent with a file Uri needs it (an app of
	 * target SDK 22 has the file scanned when it starts the camera); Robolectric has none. Tests
	 * that fill the album extend it with their query.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Any method name gets the same answer: the file Uri of the path in arg, under
			// EXTRA_STREAM; extras are ignored.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// No rows by default; tests that fill the album override this.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** runs the main looper until cond holds; fails after timeoutMs */
	public static void waitFor(BooleanSupplier cond, long timeoutMs) {
		// The looper is idled and cond is tested before the deadline check, so cond runs at least
		// once, even with a timeout of 0.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			try {
				// The pause lets work on other threads move on before the looper is idled again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * logs the seed principal in as LoginActivity does after SESSION_LOGIN (a new session in the
	 * stand-in); the principal's pub_user row
	 */
	public static Map<String, Object> login() {
		start();
		// The seed principal is the pub_user row whose post is '200501'.
		Map<String, Object> u = Db.one("SELECT * FROM pub_user WHERE post = '200501'");
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// ouid also serves as the nursery's secret_code when the nursery name is looked up.
		BaseApplication.setOuId((String) u.get("ouid"));
		app.setNkName((String) Db.scalar("SELECT name FROM nursery WHERE secret_code = ?", u.get("ouid")));
		BaseApplication.setSessionId(Db.newSession((String) u.get("user_id")));
		app.setUserId((String) u.get("user_id"));
		app.setUserName((String) u.get("user_name"));
		app.setUserNickName((String) u.get("nickname"));
		app.setUserHeadImg((String) u.get("headimg"));
		app.setArriveTime((String) u.get("arrive_time"));
		app.setLeaveTime((String) u.get("leave_time"));
		app.setAccountId((String) u.get("account_id"));
		// Both the application flag and GlobalVariables are set, so screens that read either one
		// see a login.
		app.setIsLogin(true);
		GlobalVariables.setLogin(true);
		return u;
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
