/*
 * Static helpers with no shared state: emptiness checks, package and meta-data lookups, a file's
 * MD5, stack-trace text and reading a stream into bytes. Failed lookups give false or null instead
 * of throwing. inputStreamToBytes is the exception and passes IOException on.
 */
package com.pritatia.game.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;

public class Tools {
	public static boolean isEmpty(String str) {
		// Only null and "" count as empty. A string of spaces does not.
		return str == null || str.length() == 0;
	}

	public static boolean checkInstalledApp(Context context, String packageName) {
		try {
			// Installed means the package manager knows the name. NameNotFoundException is the
			// only answer that counts as not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Lower-case hex MD5 of the file; null when it can't be read. */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Reads 8 KB at a time, so a large file is never held in memory whole.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff maps the signed byte to 0..255 so %02x prints exactly two digits; for
				// example, -1 becomes ff. The 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The manifest's SPREAD_NAME meta-data, null when absent. */
	public static String getSpreadName(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData == null || appInfo.metaData.get("SPREAD_NAME") == null) {
				return null;
			}
			return appInfo.metaData.get("SPREAD_NAME").toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getStackTrace(Throwable tr) {
		StringWriter writer = new StringWriter();
		tr.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static byte[] inputStreamToBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads to the end of the stream without closing it, so the caller closes it.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
