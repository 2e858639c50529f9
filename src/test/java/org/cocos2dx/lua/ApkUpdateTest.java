/*
 * Checks AppBridge's package update flow: checkDownLoadAPK downloads the file named in a JSON
 * message only on Wi-Fi. A partial file is resumed by HTTP range when the server advertises byte
 * ranges. installDownLoadAPK shows an install prompt only when the file on external storage has
 * the expected MD5. A local server serves a fixed 5000-byte package, answering HEAD with its
 * length and GET with the whole file or the part after the requested offset. Launch, JSON building
 * and waiting come from AppTestBase.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pritatia.game.common.util.Tools;
import com.pritatia.game.util.AppBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ApkUpdateTest extends AppTestBase {
	/**
	 * Package bytes, filled with a fixed pattern by apkServer; one test alters a byte so its MD5
	 * no longer matches.
	 */
	private final byte[] apk = new byte[5000];
	private String md5;
	private File target;

	/**
	 * Builds the package and records its MD5, fixes the download target on mounted external
	 * storage with that MD5 in its name, and starts a server; ranges decides whether it sends
	 * Accept-Ranges.
	 */
	private LocalServer apkServer(boolean ranges) throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		File whole = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whole.apk");
		write(whole, apk, apk.length);
		md5 = Tools.getFileMD5(whole);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		target = new File(Environment.getExternalStorageDirectory() + File.separator + "yuqi" + md5 + ".apk");
		return new LocalServer((exchange, body) -> {
			if (ranges) {
				exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
			}
			if (exchange.getRequestMethod().equals("HEAD")) {
				exchange.getResponseHeaders().add("Content-Length", String.valueOf(apk.length));
				// Length -1 sends headers with no body, as a HEAD answer needs.
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Takes the start offset from a header such as bytes=2000- by dropping every
			// non-digit; no header means the whole file with 200, otherwise 206 and the bytes from
			// that offset.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
			exchange.getResponseBody().write(Arrays.copyOfRange(apk, from, apk.length));
		});
	}

	private static void write(File file, byte[] data, int length) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data, 0, length);
		out.close();
	}

	/**
	 * Makes ConnectivityManager report a connected Wi-Fi or mobile network as active.
	 */
	private void onWifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void apkIsDownloadedOnWifiCheckedAndOfferedForInstall() throws Exception {
		try (LocalServer server = apkServer(true)) {
			launch();
			onWifi(true);
			AppBridge.checkDownLoadAPK(json("fileMD5", md5, "fileUrl", "http://" + server.host() + "/game.apk"));
			// The download runs in the background, so the test waits for the file to reach full
			// length before checking its hash.
			waitFor(() -> target.length() == apk.length);
			assertEquals(md5, Tools.getFileMD5(target));

			// With a matching file present, the install call shows a dialog asking whether to
			// install now.
			AppBridge.installDownLoadAPK(json("fileMD5", md5));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("新版本已下载完成，是否立即安装？", shadowOf(dialog).getMessage().toString());
		}
	}

	@Test
	public void aPartDownloadResumesByRangeOnlyWhereTheServerOffersIt() throws Exception {
		try (LocalServer server = apkServer(true)) {
			launch();
			onWifi(true);
			// The first 2000 bytes of the package are already on disk before the check.
			write(target, apk, 2000);
			AppBridge.checkDownLoadAPK(json("fileMD5", md5, "fileUrl", "http://" + server.host() + "/game.apk"));
			// Two requests reach the server, a probe and then the fetch; with ranges offered the
			// fetch asks for bytes=2000-.
			waitFor(() -> server.requests.size() == 2 && target.length() == apk.length);
			assertEquals("bytes=2000-", server.headers.get(1).getFirst("Range"));
			assertEquals(md5, Tools.getFileMD5(target));
		}
		try (LocalServer server = apkServer(false)) {
			launch();
			onWifi(true);
			write(target, apk, 2000);
			AppBridge.checkDownLoadAPK(json("fileMD5", md5, "fileUrl", "http://" + server.host() + "/game.apk"));
			waitFor(() -> server.requests.size() == 2 && target.length() == apk.length);
			// Without Accept-Ranges the fetch asks for the whole file, and the result is exactly
			// the package rather than the old part plus a full copy.
			assertEquals(null, server.headers.get(1).getFirst("Range"));
			assertEquals(md5, Tools.getFileMD5(target));
		}
	}

	@Test
	public void nothingIsFetchedOffWifiOrWhenTheFileIsWholeAndNoInstallForAWrongFile() throws Exception {
		try (LocalServer server = apkServer(true)) {
			launch();
			onWifi(false);
			// Off Wi-Fi nothing is requested, and on Wi-Fi with the complete file already present
			// nothing is requested either.
			AppBridge.checkDownLoadAPK(json("fileMD5", md5, "fileUrl", "http://" + server.host() + "/game.apk"));
			onWifi(true);
			write(target, apk, apk.length);
			AppBridge.checkDownLoadAPK(json("fileMD5", md5, "fileUrl", "http://" + server.host() + "/game.apk"));
			// With no event to wait for, the test sleeps and drains the main looper before
			// checking that the server saw no request.
			Thread.sleep(300);
			idle();
			assertTrue(server.requests.isEmpty());

			// Changing one byte makes the file's MD5 differ from the expected one, so the install
			// call shows no dialog.
			apk[0]++;
			write(target, apk, apk.length);
			AppBridge.installDownLoadAPK(json("fileMD5", md5));
			assertEquals(null, ShadowAlertDialog.getLatestDialog());
			assertFalse(md5.equals(Tools.getFileMD5(target)));
		}
	}
}
