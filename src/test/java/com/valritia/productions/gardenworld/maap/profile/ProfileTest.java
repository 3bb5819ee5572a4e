/*
 * Tests the profile screen and the custom head-picture screen under Robolectric, against the test
 * server and database that TestSupport starts. setUp resets the user row and the application's
 * session, nickname, head and stored user number before each test. It also registers Album as the
 * MediaStore provider, so the head screen's image query returns whatever paths the static album
 * array holds. Tests open the profile, wait for its asynchronously loaded fields, drive clicks,
 * then check the latest toast, the database row and the application state. The head tests reach
 * the head screen through the intent the profile starts for a result, and hand that screen's
 * result back to the profile.
 */
package com.valritia.productions.gardenworld.maap.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.ui.activity.AddHeadImgActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.Db;

/** 个人资料：查看、改昵称；自定头像：选图、上传、设为头像 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** the album: the files named in album[] */
	static String[] album = new String[0];

	/**
	 * Answers every query with a one-column cursor of the DATA column, whatever the URI,
	 * projection, selection or order. It holds one row per entry of album, in array order, so an
	 * empty album gives an empty cursor. The array is read at query time, so a test must assign
	 * album before the head screen queries.
	 */
	public static class Album extends TestSupport.Media {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Row order becomes grid order: album {other, mine} puts the 48×48 file at position 1,
			// which is the one picked later.
			for (String path : album)
				c.addRow(new Object[] { path });
			return c;
		}
	}

	/**
	 * Kept as BaseApplication so tests can set and read the user's nickname and head path
	 * directly.
	 */
	private BaseApplication app;

	@Before
	public void setUp() {
		TestSupport.start();
		// Puts the user row back to what the assertions expect: the shown nickname, an empty head
		// and the sex that checks the sex_w radio button.
		TestSupport.update("UPDATE pub_user SET nickname = '王老师', headimg = '', sex = '女' WHERE user_id = 'E001'");
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Opens a session for user E001 in the test database, so the screens' requests are
		// answered for that row.
		BaseApplication.setSessionId(Db.newSession("E001"));
		app.setUserNickName("王老师");
		app.setUserHeadImg("");
		// The profile's number field shows this stored preference value, as showsTheProfileAndHead
		// asserts.
		new SharedPreferencesUtil(app).setValue("user_no", "yuanzhang");
		// Registering under the MediaStore authority routes the app's media queries to Album; this
		// must happen before any head screen is built.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
	}

	/** a w×h PNG at path */
	static File png(File f, int w, int h) throws Exception {
		// Creates missing parent directories, then writes a black RGB image. The width is what
		// headWidth later reads back to tell which picture a view shows.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/**
	 * Reads a view's text as a String; the cast fails if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fails with a ClassCastException until the view holds a BitmapDrawable, which is why callers
	 * test the type before calling it.
	 */
	private static int headWidth(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * setup() runs the screen through resume, but its fields fill only when the profile request
	 * answers. The wait is on the real-name field, up to 30 s, so assertions never see empty
	 * fields.
	 */
	private PersonalInfoActivity openProfile() {
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		TestSupport.waitFor(() -> !text(a, R.id.truename).isEmpty(), 30000);
		return a;
	}

	@Test
	public void showsTheProfileAndHead() throws Exception {
		// Written under target/stub-files so the server can serve it at the relative path that is
		// stored as the head next.
		png(new File("target/stub-files/client/app/profile-head.png"), 40, 40);
		app.setUserHeadImg("client/app/profile-head.png");
		PersonalInfoActivity a = openProfile();
		assertEquals("个人资料", text(a, R.id.tvTitle));
		assertEquals("yuanzhang", text(a, R.id.no));
		assertEquals("王园长", text(a, R.id.truename));
		assertEquals("王老师", text(a, R.id.nickname));
		assertEquals("wang@example.com", text(a, R.id.mail));
		assertEquals("13800000001", text(a, R.id.phone));
		assertEquals("10001", text(a, R.id.qq));
		assertTrue(((RadioButton) a.findViewById(R.id.sex_w)).isChecked());
		// The nickname field stays read-only until the change button is tapped.
		assertFalse(a.findViewById(R.id.nickname).isEnabled());
		// the stored head (40×40) replaces the 64×64 default, both cut round
		ImageView head = (ImageView) a.findViewById(R.id.imgHead);
		// The head loads asynchronously, so the test polls until the view holds a bitmap 40 wide:
		// the stored picture, not the 64-wide default.
		TestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && headWidth(head) == 40, 30000);
	}

	@Test
	public void editsTheNickname() {
		PersonalInfoActivity a = openProfile();
		EditText nickname = (EditText) a.findViewById(R.id.nickname);

		// The change button is what enables the nickname field for editing.
		a.findViewById(R.id.btnChangeNick).performClick();
		assertTrue(nickname.isEnabled());
		// The trailing "!" fails validation: a toast plus an error on the field, and the screen
		// does not save.
		nickname.setText("王老师!");
		a.findViewById(R.id.btnSure).performClick();
		assertEquals("昵称信息错误，请重新填写！", ShadowToast.getTextOfLatestToast());
		assertEquals("非法字符！", nickname.getError().toString());
		nickname.setText("园长妈妈");
		a.findViewById(R.id.btnSure).performClick();
		// The valid name is saved over the network, so the test waits for the success toast before
		// checking state.
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 30000);

		assertFalse(nickname.isEnabled());
		assertEquals("园长妈妈", app.getUserNickName());
		assertEquals("园长妈妈", TestSupport.scalar("SELECT nickname FROM pub_user WHERE user_id = 'E001'"));
		// the other fields go back as they were shown
		assertEquals("女", TestSupport.scalar("SELECT sex FROM pub_user WHERE user_id = 'E001'"));
		// The save writes the other profile fields too, so sex and mail must come back with the
		// values the screen showed.
		assertEquals("wang@example.com", TestSupport.scalar("SELECT mail FROM pub_user WHERE user_id = 'E001'"));
	}

	/** opens the head screen from the profile as the profile does (tap on the head) */
	private AddHeadImgActivity openHeadScreen(PersonalInfoActivity profile, IntentForResult[] started) {
		// Taps the head, then takes the recorded start-for-result and checks its target and
		// request code 2. It builds the head screen from that same intent and keeps it in
		// started[0], so the test can later pass the result back to the profile.
		profile.findViewById(R.id.imgHead).performClick();
		started[0] = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(AddHeadImgActivity.class.getName(), started[0].intent.getComponent().getClassName());
		assertEquals(2, started[0].requestCode);
		return Robolectric.buildActivity(AddHeadImgActivity.class, started[0].intent).setup().get();
	}

	/**
	 * GridView has no children until measured and laid out, so it gets a fixed 720×1280 size
	 * first. The child at the position is then clicked, and the main looper is drained so the UI
	 * work the click posts runs.
	 */
	private static void pick(AddHeadImgActivity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 720, 1280);
		grid.getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 设为头像 and OK in the confirm dialog; waits for the screen to close */
	private static void setHead(AddHeadImgActivity a) {
		a.findViewById(R.id.btnSetHead).performClick();
		// MessageDialog.dialogDel holds the confirm dialog the button just opened; its confirm
		// button starts the upload.
		assertTrue(MessageDialog.dialogDel.isShowing());
		MessageDialog.dialogDel.findViewById(R.id.btn_confirm).performClick();
		// The upload runs off the main thread and the screen finishes only after it, so the wait
		// is on isFinishing rather than on a toast.
		TestSupport.waitFor(a::isFinishing, 30000);
	}

	@Test
	public void picksUploadsAndSetsTheHead() throws Exception {
		File dir = new File(app.getExternalFilesDir(null), "DCIM");
		File other = png(new File(dir, "other.png"), 30, 30);
		File mine = png(new File(dir, "mine.png"), 48, 48);
		album = new String[] { other.getPath(), mine.getPath() };
		PersonalInfoActivity profile = openProfile();
		IntentForResult[] started = new IntentForResult[1];
		AddHeadImgActivity a = openHeadScreen(profile, started);
		// The grid gets one cell per album row, here 2.
		assertEquals(2, ((GridView) a.findViewById(R.id.gridView1)).getAdapter().getCount());

		pick(a, 1);
		// Picking shows the frage1 panel and writes the chosen file's path into tvSelectImgPath.
		assertEquals(View.VISIBLE, a.findViewById(R.id.frage1).getVisibility());
		assertEquals(mine, new File(text(a, R.id.tvSelectImgPath)));
		setHead(a);

		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
		String head = (String) TestSupport.scalar("SELECT headimg FROM pub_user WHERE user_id = 'E001'");
		// The stored name is client/app/ plus 36 hex digits or dashes plus .png, a new name rather
		// than the album file's name.
		assertTrue(head, head.matches("client/app/[0-9a-f-]{36}\\.png"));
		assertEquals(head, app.getUserHeadImg());
		// The server keeps the uploaded file under target/stub-files at that relative path, and it
		// must decode as an image.
		File stored = new File("target/stub-files/" + head);
		assertTrue(stored.length() > 0);
		assertNotNull(ImageIO.read(stored));
		// "noset" left the other fields alone
		assertEquals("王老师", TestSupport.scalar("SELECT nickname FROM pub_user WHERE user_id = 'E001'"));
		assertEquals("女", TestSupport.scalar("SELECT sex FROM pub_user WHERE user_id = 'E001'"));

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(mine, new File(shadowOf(a).getResultIntent().getStringExtra("selectImgPath")));
		// Passing the head screen's result back makes the profile show the picked local file, 48
		// wide.
		shadowOf(profile).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals(48, headWidth((ImageView) profile.findViewById(R.id.imgHead)));
	}

	@Test
	public void warnsFromTheUploadThreadAndStillUploads() throws Exception {
		// four dot-separated parts: the upload thread warns about the name
		File odd = png(new File(app.getExternalFilesDir(null), "DCIM/a.b.c.png"), 20, 20);
		// A single file with an odd name; the upload thread only warns about it.
		album = new String[] { odd.getPath() };
		PersonalInfoActivity profile = openProfile();
		AddHeadImgActivity a = openHeadScreen(profile, new IntentForResult[1]);

		// Tapping set-as-head before any pick only toasts, and no dialog or upload follows.
		a.findViewById(R.id.btnSetHead).performClick();
		assertEquals("选择图片出现问题，请重新选择", ShadowToast.getTextOfLatestToast());

		pick(a, 0);
		setHead(a);
		// showedToast searches every toast shown, because the latest toast is already the success
		// one.
		assertTrue(ShadowToast.showedToast("图片名称不对，请确认是否为正确的名称，如：8花生.jpg或.png等"));
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
		String head = (String) TestSupport.scalar("SELECT headimg FROM pub_user WHERE user_id = 'E001'");
		assertTrue(head, head.endsWith(".png") && new File("target/stub-files/" + head).isFile());
	}
}
