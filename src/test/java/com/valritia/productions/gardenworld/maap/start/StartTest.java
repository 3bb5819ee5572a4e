/*
 * Runs the app from SplashActivity on a 360x640 dp xhdpi screen with native graphics so views
 * really draw, follows it to LoginActivity, and saves each screen as a PNG under target/screens
 * through shoot. A second test writes a crash log into the files dir and makes Wi-Fi the active
 * network. It then expects the log's text to be stored under log_key maap_debug, as read back by
 * TestSupport.scalar.
 */
package com.valritia.productions.gardenworld.maap.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * 启动：从启动页开始运行应用（启动页在WIFI下上传收集的日志），跟到它打开的登录页，每个界面截图存到 target/screens/（README 的启动命令）
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void splashShowsTheVersionThenOpensLogin() throws Exception {
		TestSupport.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
		// The same name is shot before and after the animation, so the second PNG overwrites the
		// first.
		shoot(splash, "1-splash");
		// the progress animation runs on drawing; when it ends the splash routes and finishes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		shoot(splash, "1-splash");
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The login screen is built from the intent the splash started, so it sees the same
		// extras.
		shoot(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), "2-login");
	}

	@Test
	public void splashUploadsTheCollectedLog() throws Exception {
		TestSupport.start();
		Application app = RuntimeEnvironment.getApplication();
		// The nanoTime suffix makes the content unique, so the query finds this run's row and not
		// one left from another test.
		String trace = "crash " + System.nanoTime();
		Files.write(new File(app.getFilesDir(), "maap_crash.log").toPath(), trace.getBytes());
		// A connected Wi-Fi network is made the active one before the splash opens, because that
		// is when the splash uploads.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shoot(splash, "1-splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		shoot(splash, "1-splash");
		// The upload completes later than the looper step, so the test polls up to 10 s for the
		// row.
		TestSupport.waitFor(() -> TestSupport.scalar("SELECT log_key FROM debug_log WHERE content = ?", trace) != null, 10000);
		assertEquals("maap_debug", TestSupport.scalar("SELECT log_key FROM debug_log WHERE content = ?", trace));
	}

	/**
	 * Draws the decor view into a bitmap of its current size. The view must already be laid out,
	 * as setup has done; otherwise width or height is zero and createBitmap throws.
	 */
	static void shoot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		// mkdirs returns false when the folder already exists. The result is ignored, and the
		// write below fails if the folder truly could not be made.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
