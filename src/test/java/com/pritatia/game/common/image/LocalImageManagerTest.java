/*
 * Exercises the static LocalImageManager API against its real cache directory: saving bytes and
 * streams, reading sizes, loading, deleting, clearing, and evicting when the cache is full. Both
 * tests write into that one shared directory, and only the first test empties it at its end.
 */
package com.pritatia.game.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalImageManagerTest {
	private final String dir = LocalImageManager.getPath();

	@Test
	public void imagesAreSavedSizedLoadedAndDeleted() {
		assertTrue(new File(dir).isDirectory());
		assertEquals(LocalImageManager.SUCCESS, LocalImageManager.saveImage("a", new byte[] { 1, 2, 3 }));
		// A second save under an existing name is refused rather than overwriting, so the size
		// read next still counts the first three bytes.
		assertEquals(LocalImageManager.ERR_FILE_EXISTS, LocalImageManager.saveImage("a", new byte[] { 9 }));
		assertEquals(3, LocalImageManager.getFileSize("a"));
		// -1 is the size reported for a name that has no file.
		assertEquals(-1, LocalImageManager.getFileSize("none"));
		assertEquals(LocalImageManager.SUCCESS, LocalImageManager.saveImage("b", new ByteArrayInputStream(new byte[1500])));
		assertEquals(1500, LocalImageManager.getFileSize("b"));
		// A stream that yields 700 bytes and then throws, as a dropped connection would partway
		// through a download.
		InputStream dropped = new InputStream() {
			int left = 700;

			@Override
			public int read() throws IOException {
				if (left-- <= 0)
					throw new IOException("connection reset");
				return 1;
			}
		};
		assertEquals(LocalImageManager.ERR_IO, LocalImageManager.saveImage("cut", dropped));
		// The partial file left by the failed stream is removed, which is why the next save under
		// "cut" succeeds instead of getting ERR_FILE_EXISTS.
		assertEquals(-1, LocalImageManager.getFileSize("cut"));
		assertEquals(LocalImageManager.SUCCESS, LocalImageManager.saveImage("cut", new ByteArrayInputStream(new byte[9])));

		assertEquals(LocalImageManager.SUCCESS, LocalImageManager.saveBmp(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), "c.png"));
		// Backdating the file shows that loadImage refreshes its modification time, the order that
		// eviction below is based on.
		new File(dir + "c.png").setLastModified(1000);
		Bitmap loaded = LocalImageManager.loadImage("c.png");
		assertNotNull(loaded);
		assertEquals(4, loaded.getWidth());
		assertTrue(new File(dir + "c.png").lastModified() > 1000);

		assertTrue(LocalImageManager.delImage("b"));
		assertFalse(LocalImageManager.delImage("b"));
		// clean removes the files but keeps the directory, otherwise list() would return null
		// here.
		LocalImageManager.clean();
		assertEquals(0, new File(dir).list().length);
	}

	@Test
	public void aFullCacheEvictsItsOldestFifthAndRefusesTheWrite() {
		// 101 one-byte images whose modification times are a second apart, img0 being the oldest,
		// fill the cache past its limit.
		for (int i = 0; i < 101; i++) {
			LocalImageManager.saveImage("img" + i, new byte[] { 1 });
			new File(dir + "img" + i).setLastModified(1000000L + i * 1000L);
		}
		// The write that finds the cache full deletes the 20 oldest files, img0 to img19, leaving
		// 81, and still returns ERR_NO_SPACE; only the retry succeeds.
		assertEquals(LocalImageManager.ERR_NO_SPACE, LocalImageManager.saveImage("new", new byte[] { 1 }));
		assertEquals(81, new File(dir).list().length);
		assertFalse(new File(dir + "img19").exists());
		assertTrue(new File(dir + "img20").exists());
		assertEquals(LocalImageManager.SUCCESS, LocalImageManager.saveImage("new", new byte[] { 1 }));
	}
}
