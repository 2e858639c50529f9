/*
 * Stores images as files in one directory, each named by its key and found by joining the
 * directory path and the key, and reads them back as Bitmaps. Loads refresh a file's modification
 * time, and the byte-array save prunes the oldest files when space runs short or there are too
 * many files, so the directory works as a least-recently-used cache. The directory path is shared
 * static state; changing it makes every key resolve against the new directory.
 */
package com.pritatia.game.common.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片本地存储管理类，图片的存和取删..等都通过此类进行。注意:在同一时间同一文件只允许一次操作。
 * 
 */
public class LocalImageManager {

	/**
	 * Every error code is negative and SUCCESS is zero, so callers can test a result with < 0.
	 */
	public static final int ERR_SD_INVALID = -1; // 存储卡无效
	public static final int ERR_NO_SPACE = -2; // 无有效空间
	public static final int ERR_FILE_EXISTS = -3; // 已经存在
	public static final int ERR_CREATE_FILE = -4; // 不能创建文件
	public static final int ERR_IO = -5;
	public static final int SUCCESS = 0;

	/**
	 * A byte-array save is refused once the directory holds more than 100 entries, that is, from
	 * 101 on.
	 */
	private static final int MAX_CACHE = 100; // 图片缓存上限
	/**
	 * This is the share of files that removeLocal deletes. With 101 files, (int)(101 * 0.2 + 0.5)
	 * = (int)20.7 = 20 of the oldest files are removed.
	 */
	private static final float DEL_ITEM_FACTOR = 0.2f; // 当缓存超额时，删除缓存的比例
	@SuppressLint("SdCardPath")
	private static String path = "/mnt/sdcard/";
	
	// 设置储存路径
	public static void setPath(String path) {
		// Keys are appended to this path with no separator, so a new path must end with one, as
		// the default path does.
		LocalImageManager.path = path;
		File file = new File(path);
		if (!file.exists()) {
			// The result of mkdirs is not checked. If it fails, the problem only appears later,
			// when a save cannot create its file.
			file.mkdirs();
		}
	}

	// 获取存储路径
	public static String getPath() {
		return path;
	}
	
	/*
	 * 清空所有有缓存
	 */
	public static void clean() {
		// Only the direct entries are deleted. File.delete fails on a subdirectory that is not
		// empty, so such a subdirectory and its contents remain.
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}
	
	/*
	 * 存储文件为png格式的文件
	 */
	public static int saveBmp(Bitmap bitmap, String key) {
		// A null bitmap is reported as ERR_IO before any file is created.
		if (bitmap == null) {
			return ERR_IO;
		}
		try {
			File file = new File(path + key);
			// An existing key is never overwritten, so to replace an image, remove it with
			// delImage first.
			if (file.exists()) {
				return ERR_FILE_EXISTS;
			}
			// Unlike the byte-array save, this path checks neither free space nor the cache count
			// limit.
			if (file.createNewFile()) {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality argument 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				return SUCCESS;
			} else {
				return ERR_CREATE_FILE;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return ERR_IO;
		}
	}

	/*
	 * 将输入流写入文件，读到流末尾时结束；中途出错时删除已写的部分
	 */
	public static int saveImage(String key, InputStream input) {

		// The finally block closes the input stream on every return path, including
		// ERR_FILE_EXISTS, so the caller must not reuse it.
		try {
			File file = new File(path + key);
			if (file.exists()) {
				return ERR_FILE_EXISTS;
			}
			if (file.createNewFile()) {
				FileOutputStream output = new FileOutputStream(file);
				byte[] buffer = new byte[512];
				// num starts at 0, so if the very first read throws, num is still not -1 and the
				// partial file is deleted below.
				int num = 0;

				try {
					// The copy loop ends at the end of the stream, or early by an exception. The
					// output is then flushed and closed.
					while ((num = input.read(buffer)) != -1) {
						output.write(buffer, 0, num);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				output.flush();
				output.close();
				// A copy cut short leaves no part file, so the key can be saved again.
				if (num != -1) {
					file.delete();
					return ERR_IO;
				}
			}
			else
			{
				return ERR_CREATE_FILE;
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("finish write:" + key);
			return ERR_IO;
		} finally {
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This line is reached only after the copy hit the end of the stream.
		return SUCCESS;
	}

	/**
	 * 获取剩余磁盘可用空间
	 * 
	 * @return
	 */
	public static long getFreeSpace() {
		// File.getFreeSpace exists from API 9 (Gingerbread). On older systems Integer.MAX_VALUE is
		// returned, so the space check in saveImage never fails there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			File file = new File(path);
			return file.getFreeSpace();
		} else {
			return Integer.MAX_VALUE;
		}
	}

	public static int saveImage(String key, byte[] value) {
		// listFiles returns null when path is not a readable directory. In that case only the
		// free-space test applies.
		File[] files = new File(path).listFiles();
		// 判断存储卡空间是否足够，缓存数量是否超出上限。
		if (getFreeSpace() < value.length || (files != null && files.length > MAX_CACHE)) {
			// When either limit is hit, the oldest files are pruned but this value is not written,
			// and the caller gets ERR_NO_SPACE. For example, with 101 files and ample space, 20
			// files are removed and ERR_NO_SPACE is returned.
			removeLocal();
			return ERR_NO_SPACE;
		}
		try {
			File file = new File(path + key);
			if (file.exists()) {
				return ERR_FILE_EXISTS;
			} else if (file.createNewFile()) {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					fileOutputStream.write(value);
				} finally {
					fileOutputStream.close();
				}
				return SUCCESS;
			} else {
				return ERR_CREATE_FILE;
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("finish write:" + key);
			return ERR_IO;
		}	
	}

	public static Bitmap loadImage(String key) {
		Bitmap bt = null;
		try {
			// decodeFile returns null rather than throwing when the file is missing or cannot be
			// decoded as an image.
			bt = BitmapFactory.decodeFile(path + key);
		} catch (Exception ex) {
			delImage(key);
		} catch (OutOfMemoryError ex) {
			System.gc();
			bt = null;
			ex.printStackTrace();
		}
		// Any null result, whether from a failed decode or after an OutOfMemoryError, removes the
		// file for this key. delImage does nothing if the file is already absent.
		if (bt == null) {
			delImage(key);
		}
		if (bt != null) {
			// Touching the modification time marks the image as recently used. removeLocal deletes
			// the oldest files first, so this image is kept longer.
			updateFileTime(key);
		}
		return bt;
	}
	
	/**
	 * Decodes with density scaling, where each side is scaled by inTargetDensity / inDensity; for
	 * example, 160 and 320 double each side. Unlike loadImage, a null decode keeps the file, and
	 * only an exception deletes it.
	 */
	public static Bitmap loadImageWithTargetDensity(String key, int inDensity, int inTargetDensity) {
		Bitmap bt = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDensity = inDensity;
			opts.inTargetDensity = inTargetDensity;
			bt = BitmapFactory.decodeFile(path + key, opts);
		} catch (OutOfMemoryError ex) {
			System.gc();
			ex.printStackTrace();
		} catch (Exception e) {
			delImage(key);
		}
		if (bt != null) {
			updateFileTime(key);
		}
		return bt;
	}

	/**
	 * 获取图片的大小
	 * 
	 * @param key
	 * @return 文件大小
	 */
	public static long getFileSize(String key) {
		File file = new File(path + key);
		if (!file.exists()) {
			// -1 marks a missing file, which keeps it distinct from an empty file of length 0.
			return -1;
		}
		return file.length();
	}

	public static boolean delImage(String key) {
		boolean bool = false;
		try {
			File file = new File(path + key);
			if (file.exists()) {
				// Returns false when the file is absent or when File.delete fails.
				bool = file.delete();
			}
		} catch (Exception e) {
			bool = false;
			e.printStackTrace();
		}
		return bool;
	}
	
	/**
	 * 更新指定文件的最后修改时间
	 * 
	 * @param key
	 */
	public static void updateFileTime(String key) {
		File file = new File(path + key);
		// The result of setLastModified is ignored, so for a missing file nothing changes.
		file.setLastModified(System.currentTimeMillis());
	}

	// 删除最久未修改的一部分缓存文件
	private static void removeLocal() {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		// The files are sorted ascending by modification time, so the least recently saved or
		// loaded come first and are the ones deleted.
		Arrays.sort(files, new FileLastModifSort());
		// Adding 0.5 before the int cast rounds to the nearest whole number. With 2 files, 0.4 +
		// 0.5 truncates to 0 and nothing is deleted.
		int num = (int) (files.length * DEL_ITEM_FACTOR + 0.5f);

		for (int i = 0; i < num; i++) {
			files[i].delete();
		}
	}

	// 按文件最后修改时间升序排列
	private static class FileLastModifSort implements Comparator<File> {

		@Override
		public int compare(File file1, File file2) {
			// The timestamps are compared directly rather than subtracted, because the difference
			// of two longs cast to int could have the wrong sign.
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}

	}

}
