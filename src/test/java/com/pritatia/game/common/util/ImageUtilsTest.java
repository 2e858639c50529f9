/*
 * Checks ImageUtils.resizeImage, which takes a saved picture's path and returns a path to a
 * version at most 1000 pixels each way. It also checks calculateInSampleSize, the power-of-two
 * factor used when decoding. Oversized pictures come back in the app cache directory. Small ones
 * come back under LocalImageManager's path with a name starting with their width and height.
 */
package com.pritatia.game.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pritatia.game.common.image.LocalImageManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
	/**
	 * Writes a blank bitmap of the given size to the cache directory and returns its path.
	 */
	private static String picture(int width, int height) {
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".jpg").getPath();
		ImageUtils.saveBmp(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), path);
		return path;
	}

	@Test
	public void resizeKeepsPicturesWithinAThousandPixels() {
		String big = ImageUtils.resizeImage(picture(2400, 1200));
		assertTrue(big, big.startsWith(RuntimeEnvironment.getApplication().getCacheDir() + File.separator));
		for (String resized : new String[] { big, ImageUtils.resizeImage(picture(900, 3100)) }) {
			// getImageSize answers "width*height".
			String[] size = ImageUtils.getImageSize(resized).split("\\*");
			assertTrue(resized, Integer.parseInt(size[0]) <= 1000 && Integer.parseInt(size[1]) <= 1000);
		}
		String[] wide = ImageUtils.getImageSize(big).split("\\*");
		// Scaling keeps the aspect ratio: 2400x1200 stays twice as wide as tall.
		assertEquals(Integer.parseInt(wide[0]), 2 * Integer.parseInt(wide[1]));

		String small = ImageUtils.resizeImage(picture(400, 300));
		assertTrue(small, small.startsWith(LocalImageManager.getPath() + "400-300_") && small.endsWith(".jpg"));
		assertEquals("400*300", ImageUtils.getImageSize(small));
	}

	@Test
	public void sampleSizeHalvesWhileHalfTheWidthExceedsTheRequest() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Each row is width, requested width, expected sample; the sample doubles while half the
		// width divided by the sample exceeds the request, so 2400 gives 2 (1200 > 1000, then 600)
		// and 9000 gives 8 (4500, 2250, 1125, then 562).
		int[][] cases = { { 800, 1000, 1 }, { 2400, 1000, 2 }, { 4001, 1000, 2 }, { 5000, 1000, 4 }, { 9000, 1000, 8 } };
		for (int[] c : cases) {
			options.outWidth = c[0];
			assertEquals("width " + c[0], c[2], ImageUtils.calculateInSampleSize(options, c[1]));
		}
	}
}
