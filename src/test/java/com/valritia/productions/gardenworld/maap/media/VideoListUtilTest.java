/*
 * Checks VideoListUtil's two sources of .mp4 files: a recursive scan of a temporary folder tree,
 * and a query of the video library answered by a content provider registered under the MediaStore
 * authority. The folder scan fills the given list after the call returns, so the test polls the
 * list size. The library query reports through a Handler on the main looper, so the test idles
 * that looper until a message arrives, then inspects the list and whether the cursor it handed out
 * was closed.
 */
package com.valritia.productions.gardenworld.maap.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.entity.VideoInfo;
import com.valritia.productions.gardenworld.maap.utils.VideoListUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/** VideoListUtil: the .mp4 files of a folder tree and of the system's video library. */
@RunWith(RobolectricTestRunner.class)
public class VideoListUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the system video library: two rows, one of them no .mp4 */
	public static class VideoLibrary extends TestSupport.Media {
		/**
		 * Keeps the cursor from the latest query so the test can check that the caller closed it
		 * after reading.
		 */
		static MatrixCursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection as its columns, and values are filled in by
			// position. Only the first row ends in .mp4, so one library entry is expected.
			MatrixCursor c = last = new MatrixCursor(projection);
			c.addRow(new Object[] { "party.mp4", 2048L, 5000L, "/sdcard/DCIM/party.mp4" });
			c.addRow(new Object[] { "old.3gp", 1024L, 3000L, "/sdcard/DCIM/old.3gp" });
			return c;
		}
	}

	@Test
	public void listsTheMp4FilesOfAFolderAndOfTheLibrary() throws Exception {
		File root = tmp.getRoot();
		new File(root, "a.mp4").createNewFile();
		new File(root, "notes.txt").createNewFile();
		new File(root, "sub").mkdir();
		new File(root, "sub/b.mp4").createNewFile();

		// A CopyOnWriteArrayList lets the test iterate the list while the scan may still be adding
		// to it.
		List<VideoInfo> found = VideoListUtil.getVideoFile(new CopyOnWriteArrayList<VideoInfo>(), root);
		long end = System.currentTimeMillis() + 5000;
		while (found.size() < 2 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// After two entries appear, a short extra sleep gives the scan time to add an unwanted
		// third file, such as notes.txt, before the set is built.
		Thread.sleep(100);
		// A TreeSet sorts the entries, so the assertion does not depend on the order the scan
		// found them.
		TreeSet<String> paths = new TreeSet<String>();
		for (VideoInfo v : found)
			paths.add(v.getDisplayName() + " " + v.getPath());
		assertEquals("[a.mp4 " + new File(root, "a.mp4").getAbsolutePath() + ", b.mp4 " + new File(root, "sub/b.mp4").getAbsolutePath() + "]",
				paths.toString());

		Robolectric.setupContentProvider(VideoLibrary.class, MediaStore.AUTHORITY);
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		List<VideoInfo> library = new ArrayList<VideoInfo>();
		VideoListUtil.getVideoList(RuntimeEnvironment.getApplication(), library, handler);
		end = System.currentTimeMillis() + 5000;
		while (got.isEmpty() && System.currentTimeMillis() < end) {
			// Idling the main looper delivers the handler's pending message; without it the loop
			// would only time out.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The first message must carry what == 1, and by then the library list holds only the .mp4
		// row, with its name and path taken from the cursor.
		assertEquals(1, got.get(0).what);
		assertEquals(1, library.size());
		assertEquals("party.mp4", library.get(0).getDisplayName());
		assertEquals("/sdcard/DCIM/party.mp4", library.get(0).getPath());
		assertTrue(VideoLibrary.last.isClosed());
	}
}
