/*
 * Tests image picking around the notice screen under Robolectric. A content provider registered
 * before each test serves eleven album paths, p0.jpg to p10.jpg. One test checks the request code
 * and target each popup choice starts. The others open the album grid and the single picker
 * directly, tap cells and read the result intent, and one feeds a preview's result back into the
 * notice screen to check that the thumbnail list shrinks. Cells are reached through Views.layout
 * and getChildAt, so clicks land on real cell views.
 */
package com.valritia.productions.gardenworld.maap.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.activity.ImageSingleEditActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgGridViewCheckActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgSingleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SendNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** 选图片：相册多选（最多9张）或拍照，单张预览并决定是否删除，单选一张 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

	/** the phone's album: /sdcard/DCIM/p0.jpg .. p10.jpg */
	public static class Album extends TestSupport.Media {

		/**
		 * Ignores the query arguments and always returns the same eleven rows with only the DATA
		 * column, so every grid sees p0 to p10 in order.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = 0; i < 11; i++)
				c.addRow(new Object[] { "/sdcard/DCIM/p" + i + ".jpg" });
			return c;
		}
	}

	@Before
	public void album() {
		// Registered under the MediaStore authority, so the pickers' image queries reach Album.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
	}

	private static View cell(GridView grid, int position) {
		Views.layout(grid);
		// The child index is the adapter position minus the first visible position, e.g. position
		// 9 with the first visible position 0 gives child 9.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static void tap(GridView grid, int position) {
		// Passes the cell view itself, with the position doubling as the id, so the listener can
		// change that cell's tick mark.
		grid.performItemClick(cell(grid, position), position, position);
	}

	@Test
	public void albumOrCameraFromTheNoticeScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNotificationActivity.class);
		intent.putStringArrayListExtra("child_ids", new ArrayList<String>(Arrays.asList("GC01")));
		intent.putExtra("flag", "child");
		SendNotificationActivity a = Robolectric.buildActivity(SendNotificationActivity.class, intent).setup().get();

		a.findViewById(R.id.tvAddImg).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_photo).performClick();
		// Choosing the album closes the popup before starting the picker.
		assertFalse(popup.isShowing());
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		// The album pick is expected under request code 8 and the camera under 9, which is how the
		// two results are told apart.
		assertEquals(8, album.requestCode);
		assertEquals(ImgGridViewCheckActivity.class.getName(), album.intent.getComponent().getClassName());

		a.findViewById(R.id.tvAddImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_cameia).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera output must be a file directly inside Constants.CAMERAIMG; the failure
		// message shows the path that was given.
		assertTrue(out.getPath(), new File(out.getPath()).getParentFile().equals(new File(Constants.CAMERAIMG)));
	}

	@Test
	public void albumPicksUpToNineAndReturnsThem() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgGridViewCheckActivity.class);
		// p0 arrives already selected, so it starts ticked and counts toward the limit of nine.
		intent.putStringArrayListExtra("selectedList", new ArrayList<String>(Arrays.asList("/sdcard/DCIM/p0.jpg")));
		ImgGridViewCheckActivity a = Robolectric.buildActivity(ImgGridViewCheckActivity.class, intent).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		assertEquals(11, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.image2).getVisibility());

		// p1 to p8 bring the count to nine. The tap on p9 is then refused with a toast and leaves
		// that cell unticked.
		for (int i = 1; i <= 8; i++)
			tap(grid, i);
		assertEquals(View.VISIBLE, cell(grid, 8).findViewById(R.id.image2).getVisibility());
		tap(grid, 9);
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, cell(grid, 9).findViewById(R.id.image2).getVisibility());
		// Tapping a ticked cell unticks it, which drops p3 from the result.
		tap(grid, 3);
		assertEquals(View.GONE, cell(grid, 3).findViewById(R.id.image2).getVisibility());

		// sendfiles is called directly, with null in place of a clicked view.
		a.sendfiles(null);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList<String> files = shadowOf(a).getResultIntent().getStringArrayListExtra("files");
		// Eight paths in ascending order: p0, p1, p2, then p4 to p8, without p3.
		assertEquals(Arrays.asList("/sdcard/DCIM/p0.jpg", "/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p2.jpg",
				"/sdcard/DCIM/p4.jpg", "/sdcard/DCIM/p5.jpg", "/sdcard/DCIM/p6.jpg", "/sdcard/DCIM/p7.jpg",
				"/sdcard/DCIM/p8.jpg"), files);
	}

	@Test
	public void previewReturnsWhetherTheImageIsRemoved() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNotificationActivity.class);
		intent.putStringArrayListExtra("child_ids", new ArrayList<String>(Arrays.asList("GC01")));
		intent.putExtra("flag", "child");
		SendNotificationActivity send = Robolectric.buildActivity(SendNotificationActivity.class, intent).setup().get();
		// The test expects the thumbnail grid to then hold p1 at index 0 and p2 at index 1.
		Views.pickImages(send, "/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p2.jpg");
		GridView thumbs = (GridView) send.findViewById(R.id.gridView1);
		// Tapping the second thumbnail opens the preview for p2 under request code 3.
		tap(thumbs, 1);
		IntentForResult preview = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(3, preview.requestCode);
		assertEquals("file://sdcard/DCIM/p2.jpg", preview.intent.getStringExtra("imgMainUrl"));

		// kept: the box stays ticked
		ImageSingleEditActivity keep = Robolectric.buildActivity(ImageSingleEditActivity.class, preview.intent).setup().get();
		keep.findViewById(R.id.btnConfirmImg).performClick();
		// The default of true makes this check fail if the extra is missing.
		assertFalse(shadowOf(keep).getResultIntent().getBooleanExtra("isCanle", true));

		// removed: untick, confirm, and the notice screen drops it
		ImageSingleEditActivity remove = Robolectric.buildActivity(ImageSingleEditActivity.class, preview.intent).setup().get();
		((CheckBox) remove.findViewById(R.id.cBox)).setChecked(false);
		remove.findViewById(R.id.btnConfirmImg).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
		// The default of false likewise makes a missing extra fail here.
		assertTrue(shadowOf(remove).getResultIntent().getBooleanExtra("isCanle", false));
		// The removal result is handed back under the preview's request, and the grid drops p2,
		// leaving only p1.
		shadowOf(send).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(remove).getResultIntent());
		assertEquals(1, thumbs.getAdapter().getCount());
		assertEquals("/sdcard/DCIM/p1.jpg", thumbs.getAdapter().getItem(0));
	}

	@Test
	public void singlePickReturnsThePath() {
		ImgSingleActivity a = Robolectric.buildActivity(ImgSingleActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		assertEquals(11, grid.getAdapter().getCount());
		// A single tap returns at once: the result holds p4's path and the picker finishes.
		tap(grid, 4);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The paths are compared as Files, so forms that File normalizes alike, such as one with a
		// trailing slash, still match.
		assertEquals(new File("/sdcard/DCIM/p4.jpg"), new File(shadowOf(a).getResultIntent().getStringExtra("path")));
		assertTrue(a.isFinishing());
	}
}
