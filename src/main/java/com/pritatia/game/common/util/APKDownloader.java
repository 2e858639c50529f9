/*
 * Downloads an update APK over HTTP into external storage, resumes a partial file when the server
 * allows byte ranges, and offers the file for install once its MD5 matches. checkDownLoadAPK fixes
 * the target file and calls download. download checks for an SD card and Wi-Fi, registers this
 * receiver for the cancel broadcast and starts a DownloadRequest background task. That task
 * reports progress through onProgress and ends in onRequestComplete, which unregisters the
 * receiver except after a 301/302; in that case the handler starts a fresh request for the new
 * location. stopLoad, isDownLoading and tempFile are shared between the UI-thread methods and the
 * background read loop.
 */
package com.pritatia.game.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.common.lib.R;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.types.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class APKDownloader extends BroadcastReceiver {

	/**
	 * Result of one background request; retCode holds either one of these constants or a raw HTTP
	 * status such as 301, 302 or 404, copied in by doInBackground.
	 */
	class APKDownloaderResponse {
		public static final int ERR_SUCCESS = 100;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_NET = -1;
		public static final int ERR_TIMEOUT = -3;
		public static final int ERR_SERVER = -4;
		public static final int ERR_NO_SPACE = -5; // 空间不足

		/**
		 * Starts as success, so a 200/206 transfer that reaches the end of doInBackground without
		 * setting a code counts as a finished download.
		 */
		int retCode = ERR_SUCCESS;
		String retDesc;
		long size;

		public void setSize(long size) {
			this.size = size;
		}

		public void setRetCode(int retCode) {
			this.retCode = retCode;
		}

		public void setRetDesc(String desc) {
			this.retDesc = desc;
		}
	}

	Notification notification;
	int notifycationId;
	RemoteViews contentView;
	NotificationManager mNotificationManager;
	PendingIntent cancelIntent;
	private static String cancelIntentAction = "";
	/**
	 * Static, so isShowed and exitDialog are shared by every instance: once any instance shows the
	 * install dialog, showInstallDialog returns early for all of them, because nothing here resets
	 * isShowed.
	 */
	private static boolean isShowed = false;
	private static Dialog exitDialog;
	/**
	 * True while this receiver is not registered; register and unRegister flip it so
	 * unregisterReceiver is called at most once per registration.
	 */
	boolean unRegisterFlag = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 取消下载
		if (cancelIntentAction.equals(intent.getAction())) {
			// Cancelling the task and setting stopLoad both end the read loop in doInBackground;
			// the notification is removed at once rather than waiting for onRequestComplete.
			if (request != null) {
				request.cancel(true);
				stopLoad = true;
				if (mNotificationManager != null) {
					mNotificationManager.cancel(notifycationId);
				}
			}
			unRegister();
		}
	}

	Context context;
	private String verDesc;
	/**
	 * 从哪个服务器下载
	 */
	private String url;
	/**
	 * 是否中断下载
	 */
	boolean stopLoad = false;
	/**
	 * 当前是否处于下载中
	 */
	boolean isDownLoading = false;
	/**
	 * 存储在本地的文件
	 */
	File tempFile = null;

	public APKDownloader(Context context, String url) {
		this.context = context;
		this.url = url;

	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(cancelIntentAction);
		if (context != null) {
			// Android 14 and later refuse a receiver for app broadcasts that doesn't say who may send.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				context.registerReceiver(this, filter);
			// Marks the receiver as registered so the next unRegister actually calls
			// unregisterReceiver.
			unRegisterFlag = false;
		}
	}

	/**
	 * Called from onReceive, onRequestComplete and updateNotification; the flag turns repeat calls
	 * into no-ops, and a failing unregisterReceiver still sets the flag so it is not retried.
	 */
	private void unRegister() {
		try {
			if (context != null && !unRegisterFlag) {
				context.unregisterReceiver(this);
				unRegisterFlag = true;
			}
		} catch (Exception e) {
			unRegisterFlag = true;
		}
	}

	/**
	 * The isUnderWifi value only lasts until the next download or checkUnderWifi call, which
	 * replaces it with the live network state.
	 */
	public APKDownloader(Context context, String url, boolean isUnderWifi) {
		this.context = context;
		this.url = url;
		this.isUpdateUnderWifi = isUnderWifi;
	}

	public boolean isUpdateUnderWifi() {
		return isUpdateUnderWifi;
	}

	public void setUpdateUnderWifi(boolean isUnderWifi) {
		this.isUpdateUnderWifi = isUnderWifi;
	}

	public String getVerDesc() {
		return verDesc;
	}

	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}

	public void checkDownLoadAPK(String md5, String url) {
		// 开始下载APK
		this.url = url;
		// tempFile is fixed by the first call that has both an SD card and an md5; later calls
		// keep that path even with a different md5. With no SD card or a null md5 the file stays
		// null and nothing is downloaded.
		if (tempFile == null) {
			if (hasSD() && (md5 != null)) {
				tempFile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "yuqi" + md5 + ".apk");
			}
		}
		if (tempFile != null) {
			// An existing file whose MD5 matches is taken as complete and not fetched again; a
			// mismatch goes to download, where the partial file may be resumed rather than
			// restarted.
			if (tempFile.exists()) {
				// 检查MD5
				String fileMd5 = Tools.getFileMD5(tempFile);
				if (fileMd5 == null || !fileMd5.equals(md5)) {
					// 如果md5不一致，重新下载
					download();
				}
			} else {
				download();
			}
		}
	}

	public void installDownLoadAPK(String md5, String url) {
		// Shows the install prompt only when the stored file exists and its MD5 equals md5;
		// otherwise nothing happens.
		if (tempFile != null && tempFile.exists()) {
			// 检查MD5
			String fileMd5 = Tools.getFileMD5(tempFile);
			if (fileMd5 != null && fileMd5.equals(md5)) {
				// 提示安装
				showInstallDialog();

			}
		}

	}

	public void showInstallDialog() {
		if (isShowed)
			return;
		isShowed = true;

		// The dialog is built once per process with the first caller's context, and its install
		// button opens that caller's tempFile with the package-archive MIME type in a new task.
		if (exitDialog == null) {
			exitDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.install_title)
					.setMessage(R.string.install_message).setCancelable(true)
					.setPositiveButton(R.string.install_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(android.content.Intent.ACTION_VIEW);

									intent.setDataAndType(Uri.fromFile(tempFile),
											"application/vnd.android.package-archive");
									context.startActivity(intent);
									exitDialog.dismiss();
								}
							})
					.setNegativeButton(R.string.install_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									exitDialog.dismiss();
								}
							}).create();
		}
		exitDialog.show();
	}

	public void checkUnderWifi() {
		// 检查是否为wifi条件，然后才能下载
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = cm.getActiveNetworkInfo();
		// Reset first so that with no active network, or any type other than Wi-Fi, the flag ends
		// false.
		isUpdateUnderWifi = false;
		if (network_info != null) {
			if (network_info.getType() == ConnectivityManager.TYPE_WIFI) {
				// 表示只有在wifi网络环境下才接受更新提示
				isUpdateUnderWifi = true;
			}
		}
	}

	/**
	 * 在有SD卡且处于wifi网络、当前未在下载时开始下载
	 */
	public void download() {
		// The network is rechecked on every call. The isDownLoading test keeps a second task from
		// starting while one runs, and register comes before startRequest so a cancel broadcast
		// sent at any point during the transfer is received.
		checkUnderWifi();
		if (hasSD() && isUpdateUnderWifi && !isDownLoading) {
			// 有SD卡，并且为wifi状态
			request = new DownloadRequest();
			startNotification();
			register();
			request.startRequest(url);
			stopLoad = false;
			isDownLoading = true;
		}

	}

	DownloadRequest request = null;

	/**
	 * 从手机浏览器开始下载
	 */
	private void downloadFromWap() {
		Uri uri = Uri.parse(url);
		Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
		try {
			context.startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isUpdateUnderWifi = false;

	/**
	 * 进度回调
	 */
	public void onProgress(int percentage, int downloadSize, int totalSize) {
		if (!isUpdateUnderWifi) {
			// 如果不是在wifi状态下则显示notification通知
			if (lastProgress == 0 || percentage - lastProgress > 10
					|| percentage >= 100) {
				// 进度变化超过10%再显示通知
				updateNotification(percentage, downloadSize, totalSize);
				lastProgress = percentage;
			}

		}
	}

	private int lastProgress;
	/**
	 * Receives redirect targets from doInBackground and starts a new DownloadRequest on the thread
	 * that built this object, so execute is called from that thread rather than from inside the
	 * background task.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			new DownloadRequest().startRequest((String) msg.obj);
		}

	};

	public void onRequestComplete(APKDownloaderResponse response) {
		// 重定向后新的请求仍在下载；其余情况下载结束，解散监听器
		isDownLoading = response.retCode == 302 || response.retCode == 301;
		if (isDownLoading) {

			return;
		}
		unRegister();
		if (response.retCode == APKDownloaderResponse.ERR_NO_SPACE) {
			// 空间不够

			if (mNotificationManager != null) {
				mNotificationManager.cancel(notifycationId);
			}

			return;
		}

		if (response.retCode == APKDownloaderResponse.ERR_SUCCESS) {
			// Success forces a final 100% report, which passes onProgress's percentage >= 100 rule
			// and reaches updateNotification's completion branch.
			onProgress(100, 1, 1);
			return;
		}
		// 来到这里代表所有非成功的返回情况
		if (mNotificationManager != null) {

			mNotificationManager.cancel(notifycationId);
		}
		if (response.retCode == APKDownloaderResponse.ERR_USER_CANCEL) {
			// 用户主动选择取消操作，不显示提示
			return;
		}

		if (isUpdateUnderWifi) {
			return;
		}

	}

	/**
	 * Whether the sdcard can be accessed
	 */
	private boolean hasSD() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void updateNotification(int percentage, int downloadSize,
			int totalSize) {
		// At 100% no cancel can follow, so the receiver is dropped, and FLAG_AUTO_CANCEL lets a
		// tap clear the notification.
		if (percentage >= 100) {
			unRegister();// 处理到最后了，解散监听器

			notification.flags |= Notification.FLAG_AUTO_CANCEL;// 添加标志位，使点击后清除

		} else {
			DecimalFormat formart = new DecimalFormat("##0.0");
			// 总大小
			String sizeInfo = formart.format((float) totalSize / 1024) + "M";

			if (downloadSize < 1) {
				// 已下载大小;
				sizeInfo = "1K" + "/" + sizeInfo;
			} else {
				if (downloadSize < 1024) {
					// 已下载大小;
					sizeInfo = "" + downloadSize + "K" + "/" + sizeInfo;
				} else if (downloadSize > 1024) {
					sizeInfo = formart.format((float) downloadSize / 1024) + "M"
							+ "/" + sizeInfo;
				}
			}
		}
		// Once stopLoad is set, late progress calls cannot bring back a notification that
		// onReceive removed.
		if (!stopLoad && mNotificationManager != null)
			mNotificationManager.notify(notifycationId, notification);

	}

	private void startNotification() {
		Calendar cal = Calendar.getInstance();
		cal.getTimeInMillis();
	}

	class DownloadRequest extends AsyncTask<String, Integer, APKDownloaderResponse> {
		/**
		 * 20 seconds, used for both the connect timeout and the socket read timeout.
		 */
		private static final int TIMEOUT = 20000;
		/**
		 * Set by checkSupportRangeDownload and read by doInBackground, which relies on these
		 * fields and not on that method's return value.
		 */
		public long startPos;
		public boolean isSupportRange;

		protected void onCancelled() {
			super.onCancelled();
		}

		private final HttpParams createHttpParams() {

			final HttpParams params = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);

			// 检查网络是否是Wap网络,设置Proxy
			DeviceInfo deviceInfo = AppContext.getInstance().getDeviceInfo();
			// On a WAP access point every request goes through the APN's HTTP proxy, taken from
			// the app-wide DeviceInfo.
			if (deviceInfo.isWapApn()) {
				Server apnProxyServer = deviceInfo.getApn()
						.getProxyServer();
				HttpHost proxy = new HttpHost(apnProxyServer.getAddress(),
						apnProxyServer.getPort(), "http");
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			return params;
		}

		private final DefaultHttpClient createHttpClient() {
			final SchemeRegistry supportedSchemes = new SchemeRegistry();

			// Register the "http" protocol scheme, it is required
			// by the default operator to look up socket factories.
			final SocketFactory sf = PlainSocketFactory.getSocketFactory();
			// Only the plain http scheme on port 80 is registered with this client.
			supportedSchemes.register(new Scheme("http", sf, 80));

			// Set some client http client parameter defaults.
			final HttpParams params = createHttpParams();

			// Automatic redirects are off, so doInBackground sees each 301/302 itself and restarts
			// through the handler.
			HttpClientParams.setRedirecting(params, false);
			final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, supportedSchemes);

			return new DefaultHttpClient(ccm, params);
		}

		public boolean checkSupportRangeDownload(String strUrl) {
			startPos = 0;
			isSupportRange = false;
			// Resume is tried only when a partial file exists: a HEAD request must return 200 with
			// Accept-Ranges "bytes" and a Content-Length above the stored size, so 3000 bytes on
			// disk against 10000 resumes from byte 3000.
			if (tempFile.exists()) {
				startPos = tempFile.length();
			}
			if (startPos == 0) {
				isSupportRange = false;
			} else {
				// Any failure here, such as a network error, a missing header or an unparsable
				// length, is swallowed and leaves resume off.
				try {
					DefaultHttpClient client = createHttpClient();
					HttpHead head = new HttpHead(strUrl);
					HttpResponse response = client.execute(head);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						boolean acceptRanges = response
								.containsHeader("Accept-Ranges");
						Header[] rangeHeaders = response.getHeaders("Accept-Ranges");
						Header[] lengthHeaders = response.getHeaders("Content-Length");

						if (acceptRanges && rangeHeaders[0].getValue().equals("bytes")) {
							if (startPos < Integer.parseInt(lengthHeaders[0].getValue()))
								isSupportRange = true;
						}
					}
				} catch (Exception e) {
				}
			}
			// doInBackground appends to tempFile, so without resume the old bytes are deleted and
			// the download starts from an empty file.
			if (!isSupportRange) {
				if (tempFile.exists()) {
					// 不支持断点续传时删除已有的文件
					tempFile.delete();
				}
			}
			return false;
		}

		@Override
		protected APKDownloaderResponse doInBackground(String... urls) {
			APKDownloaderResponse response = new APKDownloaderResponse();
			try {
				// Sets startPos and isSupportRange, possibly deleting the partial file, before the
				// GET is built.
				checkSupportRangeDownload(urls[0]);
				DefaultHttpClient client = createHttpClient();
				// 开始检查链接，可能出现断点续传的功能
				HttpGet get = new HttpGet(urls[0]);
				if (isSupportRange) {
					// Asks for everything from startPos onward, for example "bytes=3000-".
					get.addHeader("Range", "bytes=" + startPos + "-");
				}
				HttpResponse httpResponse = client.execute(get);
				int statusCode = httpResponse.getStatusLine().getStatusCode();

				HttpEntity entity = httpResponse.getEntity();
				long contentLength = entity.getContentLength();

				// 206 is the partial answer to a Range request; its contentLength counts only the
				// remaining bytes, which is why progress adds startPos back.
				if (statusCode == 200 || statusCode == 206) {
					response.setSize(contentLength);
					// 现在可以方便的拿到文件的大小了
					InputStream is = entity.getContent();

					if (is == null) {
						response.setRetCode(APKDownloaderResponse.ERR_NET);
						return response;
					}

					// Append mode keeps the resumed bytes in front of the new ones.
					FileOutputStream fos = new FileOutputStream(tempFile, true);
					byte[] buf = new byte[1024];
					int len = -1;

					long downloaded = 0;

					// 下载更新文件
					try {
						// The loop also stops when onReceive sets stopLoad, leaving the partial
						// file on disk for a later resume.
						while (((len = is.read(buf)) > 0) && (stopLoad == false)) {
							fos.write(buf, 0, len);
							downloaded += len;
							// Percent of the whole file plus sizes in KB: startPos 2048,
							// contentLength 8192 and 2048 downloaded give (4096*100)/10240 = 40,
							// then 4 and 10; with no known length nothing is published.
							if (contentLength > 0) {
								// 有内容长度返回时才返回进度信息
								publishProgress(
										(int) (((startPos + downloaded) * 100) / (startPos + contentLength)),
										(int) ((startPos + downloaded) >> 10),
										(int) ((startPos + contentLength) >> 10));
							}
						}
					} catch (Exception e) {

						e.printStackTrace();
						// A full disk is recognised only by "No space left" in the exception
						// message; any other error is rethrown to the outer catch clauses.
						if (e.getMessage() != null
								&& e.getMessage().contains("No space left")) {
							response.setRetCode(APKDownloaderResponse.ERR_NO_SPACE);
							return response;
						}
						throw e;
					} finally {
						is.close();
						fos.close();
					}

				} else if (statusCode == 302 || statusCode == 301) {
					String newUrl = null;
					Header[] headers = httpResponse.getHeaders("Location");
					// 兼容不同服务器返回数据
					for (int i = 0; i < headers.length; i++) {
						// 轮询出要使用新的URL地址去请求连接
						if (headers[i].getValue() != null
								&& headers[i].getValue().length() > 0) {
							newUrl = headers[i].getValue();
							break;
						}

					}
					if (newUrl != null) {
						// 发现重定向，用新的URL重新开始请求
						Message msg = new Message();
						msg.obj = newUrl;
						handler.sendMessage(msg);

						// The raw 301/302 is returned so that onRequestComplete keeps
						// isDownLoading set for the follow-up request.
						response.setRetCode(statusCode);
						return response;
					} else {
						// 没有发现重定向地址则取消
						response.setRetCode(APKDownloaderResponse.ERR_SERVER);
						return response;
					}

				} else {
					// Any other status, for example 404 or 500, is returned unchanged as the
					// result code.
					response.setRetCode(statusCode);
					return response;
				}
			} catch (ConnectTimeoutException e1) {

				// ConnectTimeoutException is an IOException, so its clause must come before the
				// IOException one for the failure to be reported as a timeout.
				response.setRetCode(APKDownloaderResponse.ERR_TIMEOUT);
				response.setRetDesc("timeout");
				return response;
			} catch (ClientProtocolException e) {

				response.setRetCode(APKDownloaderResponse.ERR_NET);
				response.setRetDesc(e.getMessage());
				return response;
			} catch (IOException e) {

				response.setRetCode(APKDownloaderResponse.ERR_NET);
				response.setRetDesc(e.getMessage());
				return response;
			} catch (Exception e) {

				// Unchecked failures, such as a null entity, count as server errors.
				response.setRetCode(APKDownloaderResponse.ERR_SERVER);
				response.setRetDesc(e.getMessage());
				return response;
			}
			return response;

		}

		public void startRequest(String url) {
			execute(url);

		}

		@Override
		protected void onPostExecute(APKDownloaderResponse result) {
			super.onPostExecute(result);
			// A stop requested through stopLoad turns any result into ERR_USER_CANCEL, so
			// onRequestComplete treats it as a user cancel rather than as success or error.
			if (isCancelled() || stopLoad == true) {
				if (result != null) {
					result.setRetCode(APKDownloaderResponse.ERR_USER_CANCEL);
				}
			}
			onRequestComplete(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The values are percentage, downloaded KB and total KB, in the order passed to
			// publishProgress.
			onProgress(values[0], values[1], values[2]);
		}

	};

}
