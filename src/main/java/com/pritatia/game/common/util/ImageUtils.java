/*
 * Shrinks local images so neither side exceeds 1000 pixels and re-encodes them as JPEG through
 * saveBmp; it also reports image sizes and computes power-of-two sample sizes. resizeImage reads
 * only the bounds first, then decodes the image scaled or full, and falls back to the input path
 * on any failure.
 */
package com.pritatia.game.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.image.LocalImageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理辅助类
 * 
 */
public class ImageUtils
{
	/** 图片最大长/宽的像素数 */
	private static int MAX_BOUND = 1000;
	private static String POSTFIX_PNG = ".png";

	/**
	 * 对本机图片进行尺寸缩放后保存为JPEG文件
	 * 
	 * @param imgFilePath
	 *            欲转换的图片文件路径
	 * @return 转换后的文件路径，失败时返回原路径
	 */
	public static String resizeImage(String imgFilePath)
	{
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgFilePath, opt);
			// The sample size is the longer side divided by 1000, rounded up: 2500x1800 gives
			// (2500+999)/1000 = 3.
			if (opt.outWidth > MAX_BOUND || opt.outHeight > MAX_BOUND)// 超过最大值，需要转换
			{
				BitmapFactory.Options opt2 = new BitmapFactory.Options();
				opt2.inJustDecodeBounds = false;
				if (opt.outHeight > opt.outWidth)
				{
					opt2.inSampleSize = (opt.outHeight + MAX_BOUND - 1)
							/ MAX_BOUND;
				} else
				{
					opt2.inSampleSize = (opt.outWidth + MAX_BOUND - 1)
							/ MAX_BOUND;
				}

				opt2.inJustDecodeBounds = false;
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(new File(imgFilePath)));
				Bitmap mBitmap;
				try {
					mBitmap = BitmapFactory.decodeStream(bis, null, opt2);
				} finally {
					bis.close();
				}
				// 最终的图片宽度或高度仍大于约定的，需进一步缩放
				if (opt2.outWidth > MAX_BOUND || opt2.outHeight > MAX_BOUND)
				{
					float factor;
					if (opt2.outHeight > opt2.outWidth)
					{
						factor = (float) MAX_BOUND / opt2.outHeight;
					} else
					{
						factor = (float) MAX_BOUND / opt2.outWidth;
					}

					Matrix m = new Matrix();
					m.postScale(factor, factor);
					int w = mBitmap.getWidth();
					int h = mBitmap.getHeight();
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, m, true);
				}

				// Scaled results go to the app cache directory, named by final width, height and
				// the current time.
				String imgName = AppContext.getInstance().getContext()
						.getCacheDir()
						+ File.separator
						+ mBitmap.getWidth()
						+ "-"
						+ mBitmap.getHeight()
						+ "_"
						+ System.currentTimeMillis();
				String newFilePath = imgName
						+ // 文件标识
						".jpg";// 后缀名

				saveBmp(mBitmap, newFilePath);
				return newFilePath;

			} else
			{
				BitmapFactory.Options opt2 = new BitmapFactory.Options();
				opt2.inJustDecodeBounds = false;
				Bitmap mBitmap = BitmapFactory.decodeFile(imgFilePath, opt2);
				// Images already within bounds are still re-encoded as JPEG and saved under
				// LocalImageManager's path, with the original size in the name.
				String imgName = LocalImageManager.getPath() + opt.outWidth
						+ "-" + opt.outHeight + "_"
						+ System.currentTimeMillis();
				String newFilePath = imgName
						+ // 文件标识
						".jpg";// 后缀名
				saveBmp(mBitmap, newFilePath);
				return newFilePath;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			// 不能处理图片
			oom.printStackTrace();
		}
		// Reached only after an exception, including a null bitmap from an unreadable file, or an
		// OutOfMemoryError; the caller then gets imgFilePath unchanged.
		return imgFilePath;
	}

	/**
	 * 将图片路径转换为获得图片宽，高字符串
	 * 
	 * @param imgFilePath
	 *            欲转换的图片文件路径
	 * @return 图片宽高信息字符串
	 */
	public static String getImageSize(String imgFilePath)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Only the bounds are decoded, so no pixels are loaded; a file that cannot be decoded
		// leaves both sizes at -1, giving "-1*-1".
		BitmapFactory.decodeFile(imgFilePath, opt);
		int width = opt.outWidth;
		int height = opt.outHeight;
		StringBuilder sb = new StringBuilder();
		sb.append(width);
		sb.append('*');
		sb.append(height);

		return sb.toString();
	}

	/**
	 * 保存图片到指定路径,文件不存在时自动创建
	 * 
	 * @param bitmap
	 *            被保存图片
	 * @param fileParh
	 *            保存文件路径
	 * @return 保存结果
	 */
	public static boolean saveBmp(Bitmap bitmap, String fileParh)
	{
		try
		{
			File newfile = new File(fileParh);
			// Any existing file is replaced; when the new file cannot be created, whether
			// createNewFile returns false or throws, the method returns false.
			if (newfile.exists())
			{
				newfile.delete();
			}
			if (newfile.createNewFile())
			{
				FileOutputStream fos = new FileOutputStream(newfile);
				try {
					// Always JPEG at quality 80, whatever the file name's extension.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} else
			{
				return false;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 根据需求的宽以及图片实际的宽计算samplesize
	 * @param options
	 * @param reqWidth
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth) {
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		// Doubling stops when half the width divided by the sample is no longer above reqWidth:
		// width 4000 and reqWidth 500 give 2, then 4, so the decoded width is 1000, never below
		// reqWidth.
		if (width > reqWidth) {
			final int halfWidth = width / 2;
			while ((halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
	
		return inSampleSize;
	}
}
