/*
 * Checks for a newer app release and, if the user agrees, downloads and offers to install it. As
 * an AsyncTask, onPreExecute reads the installed versionName on the UI thread, doInBackground
 * fetches the latest-release JSON into memory, and onPostExecute compares its versionShort with
 * isNewer and asks on the foreground activity. Confirming queues a Wi-Fi-only DownloadManager
 * request. The inner receiver finds that download by the stored reference, checks that the APK's
 * package name and signatures match the installed app, and then offers install. The fields
 * reference, app_onlineversion and fileName carry state from the dialog callback to the receiver.
 */
package com.dravirix.neirushop.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the installed version name against the latest one from the fir.im API and, on user
 * consent, downloads and offers to install the APK. The completion receiver is registered on the
 * given context when the download is enqueued and unregistered once that download has succeeded.
 */
public class CheckAppVersion extends AsyncTask<String, Void, byte[]> {
	private Context mcontext;
	/**
	 * Stays "" if the package lookup fails; isNewer then reads it as all zeros, so an online "1.0"
	 * counts as newer.
	 */
	private String app_version = "";
	private String app_onlineversion = "";
	private DownloadManager manager;
	private DownloadCompleteReceiver receiver;
	/**
	 * Id returned by enqueue; 0 until a download is queued. The receiver filters its query by this
	 * id.
	 */
	private long reference = 0L;
	private String fileName = "";

	public CheckAppVersion(Context context) {
		this.mcontext = context;
		manager = (DownloadManager) mcontext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
	}

	@Override
	protected void onPreExecute() {
		PackageManager packageManager = mcontext.getPackageManager();
		// 获取当前的版本号
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(mcontext.getPackageName(), 0);
			app_version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		super.onPreExecute();
	}

	/**
	 * The params are not read. The whole body is buffered in memory. The result is null on a
	 * non-200 response or on any exception.
	 */
	@Override
	protected byte[] doInBackground(String... params) {
		BufferedInputStream in = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// 访问HTTP服务端，返回文件客服端内存
			URL url;

			// The neirushop.server setting, when given, replaces the update service's host.
			String server = System.getProperty("neirushop.server");
			url = new URL((server != null ? server : "https://api.fir.im") + "/apps/latest/YOUR_FIR_APP_ID");

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.connect();
			// Only HTTP 200 reads the body; any other code falls through to the null return after
			// the finally block.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				in = new BufferedInputStream(
						conn.getInputStream());

				byte[] buffer = new byte[8192];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
					bos.flush();
				}
				return bos.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (null != in) {
					in.close();
				}
				if (null != bos) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		if (result != null && !"".equals(result)) {
			// Decodes with the platform default charset, which is UTF-8 on Android.
			String online_versioninfo = new String(result);
			try {
				// A malformed body or a missing versionShort or installUrl throws JSONException;
				// it is printed and no dialog or download follows.
				final JSONObject latestInfo = new JSONObject(online_versioninfo);

				// Only a newer online versionShort prompts; the same or an older one shows nothing.
				if (isNewer(latestInfo.getString("versionShort"), app_version)) {
					app_onlineversion = latestInfo.getString("versionShort");
					// Shown on the screen in front: the check may run with the application context.
					DialogUtils.showDialog(ActivityManager.getInstance().getCurrentActivity(), "版本更新提示", "发现新版本，是否更新？", "取消", "确认", true, new DialogUtils.OnClickLeftListener() {

						@Override
						public void onClick() {

						}
					}, new DialogUtils.OnClickRightListener() {
						@Override
						public void onClick() {
							try {
								Uri uri = Uri.parse(latestInfo.getString("installUrl"));
								DownloadManager.Request req = new DownloadManager.Request(uri);
								// On mobile data the request waits in the queue until Wi-Fi is
								// available.
								req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
								// The file is named from the online version, so versionShort
								// "2.1.0" gives shopapp2.1.0.apk in the app's external files
								// directory.
								req.setDestinationInExternalFilesDir(mcontext,
										null, "shopapp"+app_onlineversion+".apk");
								// Registered before the download starts, so its completion is not missed;
								// every ACTION_DOWNLOAD_COMPLETE broadcast reaches it, including ones for
								// other downloads.
								mcontext.registerReceiver(receiver, new IntentFilter(
										DownloadManager.ACTION_DOWNLOAD_COMPLETE));
								// The id is kept so the receiver can tell this download apart from
								// others.
								reference = manager.enqueue(req);
						
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		super.onPostExecute(result);
	}
	
	/**
	 * Compares dotted versions part by part as numbers (2.0.10 is newer than 2.0.9); a missing or
	 * non-numeric part counts as 0.
	 */
	private static boolean isNewer(String online, String installed) {
		// Trailing zeros do not count, so "2.1" against "2.1.0" compares equal and returns false.
		// A part such as "2b" fails the digit match and counts as 0.
		String[] a = online.split("\\."), b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	/**
	 * Returns the DownloadManager STATUS_ value stored for downloadId, or -1 when the cursor is
	 * null or has no row. The cursor is closed in every case.
	 */
	public static int queryDownloadStatus(DownloadManager downloadManager,
			long downloadId) {

		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return -1;
	}

	/**
	 * Returns false when the APK cannot be parsed or carries no signatures, when its package name
	 * differs from this app's, or when the two signature arrays differ in length, order or
	 * content.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = mcontext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mcontext.getPackageName(), PackageManager.GET_SIGNATURES);
			return mcontext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	/**
	 * Returns false without starting anything when the path is missing, empty or not a regular
	 * file. FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context.
	 */
	public static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		if ((file == null) || (!file.exists()) || (file.length() <= 0)
				|| (!file.isFile())) {
			return false;
		}
		i.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}
	public class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

				DownloadManager dManager = (DownloadManager) mcontext
						.getSystemService(Context.DOWNLOAD_SERVICE);
				
				DownloadManager.Query downloadQuery = new DownloadManager.Query();

				// Both filters together match only this class's download, and only once it has
				// succeeded. Broadcasts for other downloads find no row.
				downloadQuery.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
				downloadQuery.setFilterById(reference);
				Cursor myDownload = dManager.query(downloadQuery);
				// fileName is set and the receiver unregistered only when that row exists;
				// otherwise fileName keeps its previous value.
				if (myDownload.moveToFirst()) {
					fileName = myDownload.getString(myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					mcontext.unregisterReceiver(receiver);
				}
				System.out.println("======文件名称====="+fileName);
				fileName = fileName.replace("file://", "");
				// The install prompt is shown only for an APK signed like the running app.
				if (!hasSameSignature(fileName)) {
					return;
				}

				DialogUtils.showDialog(ActivityManager.getInstance().getCurrentActivity(), "商城"+app_version, "是否现在安装",
						"否", "是", true, new DialogUtils.OnClickLeftListener() {

							@Override
							public void onClick() {

							}
						}, new DialogUtils.OnClickRightListener() {
							@Override
							public void onClick() {
								install(mcontext, fileName);
							}
						});
			}
		}
	}
}
