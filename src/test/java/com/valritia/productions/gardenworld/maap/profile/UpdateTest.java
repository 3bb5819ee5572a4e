/*
 * Tests the update check, the update screen and the background download service, against the
 * app_version table and a package the server serves from test resources. setUp resets the static
 * serverVersion and turns update reminders on; tearDown deletes every version row above 1, so rows
 * added by publish do not outlive a test. check runs UpdateManager from a bare host activity and
 * waits on a condition the caller supplies, because the answer arrives from another thread. The
 * tests then inspect what the host started. The download tests compare the written update file
 * byte for byte with the resource, and read progress from the screen's views or from
 * MessageDialog's static fields.
 */
package com.valritia.productions.gardenworld.maap.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.components.UpdateManager;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.activity.SystemUpdateActivity;
import com.valritia.productions.gardenworld.maap.ui.service.UpdateService;
import com.valritia.productions.gardenworld.maap.utils.FileUtil;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** 检查更新、下载安装包（更新界面与更新服务） */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The URL the server answers with the same bytes that stored() reads from the test resources.
	 */
	private static final String PACKAGE = PssUrlConstants.DOWNLOAD_IMG + "update/gw_maap.apk";

	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() {
		TestSupport.start();
		prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		// Tests wait for serverVersion to become 2, so it must start at 0 or a value left from an
		// earlier check would satisfy the wait at once.
		BaseApplication.serverVersion = 0;
		// "1" means remind; the update screen's checkbox switches it to "0" and back.
		prefs.setValue("is_warn_update", "1");
	}

	@After
	public void tearDown() {
		// Removes every version that publish added, leaving only version 1, which matches
		// localVersion.
		TestSupport.update("DELETE FROM app_version WHERE versioncode > 1");
	}

	/**
	 * Adds version 2 ("1.0.1") with its package path and notes. forced fills the last column: 0
	 * for an optional update, 1 for a forced one.
	 */
	private static void publish(int forced) {
		TestSupport.update("INSERT INTO app_version VALUES ('gw_maap', 2, '1.0.1', 'update/gw_maap.apk', '修复了若干问题', DATE '2015-10-08', ?)", forced);
	}

	/**
	 * The expected package content, read from the same classpath resource the server serves.
	 */
	private static byte[] stored() throws Exception {
		try (InputStream in = UpdateTest.class.getResourceAsStream("/static/update/gw_maap.apk")) {
			return in.readAllBytes();
		}
	}

	/** runs checkUpdate from a screen and waits for the answer (a started screen or a toast) */
	private static Activity check(boolean showNoUpdateMsg, java.util.function.BooleanSupplier done) {
		// Runs from a plain Activity so any started screen is recorded on its shadow. The looper
		// is idled 2 s of virtual time so posted and delayed work runs, then the test waits up to
		// 30 s of real time for done.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateManager m = new UpdateManager(host);
		m.setShowNoUpdateMsg(showNoUpdateMsg);
		m.checkUpdate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(done, 30000);
		return host;
	}

	@Test
	public void checkOpensTheUpdateScreenOrSaysNewest() {
		assertEquals(1, BaseApplication.localVersion);
		// Version 1 on the server equals localVersion 1, so there is no update; with
		// showNoUpdateMsg true, the check says so in a toast.
		check(true, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您当前使用的已是最新版本，无需升级！", ShadowToast.getTextOfLatestToast());

		publish(0);
		// With version 2 published, serverVersion becomes 2 and the update screen is started,
		// carrying the version data as extras.
		Activity host = check(false, () -> BaseApplication.serverVersion == 2);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(SystemUpdateActivity.class.getName(), started.getComponent().getClassName());
		SystemUpdateActivity a = Robolectric.buildActivity(SystemUpdateActivity.class, started).setup().get();
		assertEquals("1.0.1", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
		assertEquals("2015-10-08", ((TextView) a.findViewById(R.id.tvDate)).getText().toString());
		assertEquals("修复了若干问题", ((TextView) a.findViewById(R.id.tvContent)).getText().toString());
		// down_url is DOWNLOAD_IMG joined with the stored package path, which equals PACKAGE.
		assertEquals(PACKAGE, started.getStringExtra("down_url"));
	}

	@Test
	public void optionalUpdatesHonourDontRemindForcedOnesDoNot() {
		publish(0);
		// "0" means do not remind, so the optional version 2 is found but no screen opens.
		prefs.setValue("is_warn_update", "0");
		Activity host = check(false, () -> BaseApplication.serverVersion == 2);
		// Drains anything still posted, so a late start would show up before the null check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(host).getNextStartedActivity());

		// Forcing version 2 opens the screen despite "0", and the check sets the preference back
		// to "1".
		TestSupport.update("UPDATE app_version SET forced = 1 WHERE versioncode = 2");
		// Reset so the wait below needs this check's answer, not the 2 from the first check.
		BaseApplication.serverVersion = 0;
		host = check(false, () -> BaseApplication.serverVersion == 2);
		assertEquals(SystemUpdateActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", prefs.getValue("is_warn_update", ""));
	}

	/**
	 * Builds the update screen with the extras the check would pass, so a test can choose the
	 * download URL.
	 */
	private static SystemUpdateActivity updateScreen(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemUpdateActivity.class);
		intent.putExtra("app_name", RuntimeEnvironment.getApplication().getString(R.string.app_id));
		intent.putExtra("down_url", url);
		intent.putExtra("content", "修复了若干问题");
		intent.putExtra("version", "1.0.1");
		intent.putExtra("updateTime", "2015-10-08");
		return Robolectric.buildActivity(SystemUpdateActivity.class, intent).setup().get();
	}

	@Test
	public void updateScreenDownloadsAndInstalls() throws Exception {
		SystemUpdateActivity a = updateScreen(PACKAGE);
		// Each tap flips the reminder preference: the first writes "0", the second writes "1"
		// again.
		a.findViewById(R.id.cbNowarn).performClick();
		assertEquals("0", prefs.getValue("is_warn_update", ""));
		a.findViewById(R.id.cbNowarn).performClick();
		assertEquals("1", prefs.getValue("is_warn_update", ""));

		a.findViewById(R.id.btnConfirm).performClick();
		a.findViewById(R.id.btnConfirm).performClick(); // a second tap while downloading starts no second download
		// After the download the screen starts the install and finishes, so isFinishing marks the
		// end.
		TestSupport.waitFor(a::isFinishing, 30000);
		byte[] want = stored();
		assertArrayEquals(want, Files.readAllBytes(FileUtil.updateFile.toPath()));
		ProgressBar pb = (ProgressBar) a.findViewById(R.id.pbUpdate);
		// The bar counts bytes: its max and final progress both equal the package length.
		assertEquals(want.length, pb.getMax());
		assertEquals(want.length, pb.getProgress());
		assertTrue(((TextView) a.findViewById(R.id.tvProgress)).getText().toString().endsWith("%"));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent views the downloaded file's file URI as a package archive.
		assertEquals(Uri.fromFile(FileUtil.updateFile), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Leaves time for a second download, had the second tap started one, then drains; no
		// second install intent may appear.
		Thread.sleep(1000);
		TestSupport.waitFor(() -> true, 0);
		assertNull(shadowOf(a).getNextStartedActivity());

		SystemUpdateActivity b = updateScreen(PACKAGE);
		// Cancel finishes the screen at once, with no download.
		b.findViewById(R.id.btnCancel).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void updateScreenShowsAFailedDownload() {
		// The server has no such package, so the download fails: red "更新失败" text, the screen stays
		// open, and nothing installs.
		SystemUpdateActivity a = updateScreen(PssUrlConstants.DOWNLOAD_IMG + "update/none.apk");
		a.findViewById(R.id.btnConfirm).performClick();
		TextView progress = (TextView) a.findViewById(R.id.tvProgress);
		TestSupport.waitFor(() -> "更新失败".equals(progress.getText().toString()), 30000);
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.red), progress.getCurrentTextColor());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Creates the service, then calls onStartCommand directly with the intent, so the download
	 * starts without a real start call. forced is passed as an int extra.
	 */
	private static UpdateService startService(int forced) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class);
		intent.putExtra("app_name", RuntimeEnvironment.getApplication().getString(R.string.app_id));
		intent.putExtra("down_url", PACKAGE);
		intent.putExtra("forced", forced);
		UpdateService s = Robolectric.buildService(UpdateService.class, intent).create().get();
		s.onStartCommand(intent, 0, 1);
		return s;
	}

	@Test
	public void serviceDownloadsWithProgress() throws Exception {
		byte[] want = stored();
		// forced: the dialog stays and its button installs
		MessageDialog.dialogDel2 = null;
		startService(1);
		// downloaded: the service stops itself, the dialog stays
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null, 30000);
		assertEquals(want.length, MessageDialog.progressBar1.getProgress());
		assertArrayEquals(want, Files.readAllBytes(FileUtil.updateFile.toPath()));
		assertEquals(want.length, MessageDialog.progressBar1.getMax());
		assertTrue(MessageDialog.tvSize.getText().toString().endsWith("%"));
		assertTrue(MessageDialog.dialogDel2.isShowing());
		// The dialog's confirm button starts the install and closes the dialog.
		MessageDialog.dialogDel2.findViewById(R.id.btn_confirm).performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(FileUtil.updateFile), install.getData());
		assertFalse(MessageDialog.dialogDel2.isShowing());

		// optional: installs by itself once downloaded, and stops itself by an explicit Intent
		startService(0);
		// peek leaves the intent queued, so the next line can consume and check it.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
		assertEquals("application/vnd.android.package-archive",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
		assertFalse(MessageDialog.dialogDel2.isShowing());
		// The service stops itself with an explicit intent naming UpdateService.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(UpdateService.class.getName(), stopped.getComponent().getClassName());
	}
}
