/*
 * Opens an event or ad page in the same external client app as Detail, this time sending an ad ID
 * and link URL. If the component is missing, it falls back to downloading and installing the
 * client APK. intoEvent stores the activity and the progress dialog in static fields for its own
 * DownloadUpdate task. That task streams the file on a worker thread, reports size and chunk
 * progress back to the UI thread, and finally starts the installer or shows an error. These fields
 * are separate from Detail's, but both classes write the same temp file name.
 */
package com.branovex.tvfee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Event {

	/**
	 * Checked per chunk and in onPostExecute; a false value stops the copy and drops the result.
	 */
	private static boolean isAlive = true;
	private static final String tempfile = "egametmp.apk";
	public static final int BUFFER_SIZE = 50 * 1024;
	private static String tempfilepath;
	private static ProgressDialog updateProgressDialog;
	private static Activity activity;

	/**
	 * Timestamp of the last accepted intoEvent call, independent of Detail's, so one call to each
	 * class within a second both go through.
	 */
	private static long lastCallTime = 0;

	public static void intoEvent(Activity activity, String adid,
			String link_url, String actioncode, String downloadfrom) {

		//限制调用频率
		long time = System.currentTimeMillis();
		// Drops calls that come within 1000 ms of the last accepted one; for example, calls at
		// 2000 and 2999 keep only the first.
		if (time - lastCallTime < 1000) {
			return;
		}
		lastCallTime = time;

		// Saved statically for the download task, which runs after this method returns.
		Event.activity = activity;
		// 构造ComponentName，指定要启动的Activity
		ComponentName toActivity = new ComponentName("com.branovex.tv",
				"com.branovex.tv.app.FlashScreenActivity");
		// 构造Intent ,并把ComponentName传递给 了Intent
		Intent intent = new Intent();
		intent.setComponent(toActivity);
		intent.setAction(Intent.ACTION_VIEW);
		Bundle bundle = new Bundle();
		// INTO_EVENT tells the receiver to use adid and linkurl instead of a gameid.
		bundle.putInt("intoType", Const.INTO_EVENT);
		bundle.putString("adid", adid);
		bundle.putString("linkurl", link_url);
		bundle.putString("downloadfrom", downloadfrom);
		bundle.putString("actioncode", actioncode);
		intent.putExtras(bundle);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// Reached when the component cannot be resolved. This path is built to match the
			// directory used by openFileOutput, so the installer URI points at the downloaded APK.
			tempfilepath = "/data/data/" + activity.getPackageName()
					+ "/files/";
			updateProgressDialog = new ProgressDialog(activity) {

				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					// Consumes Back and Search so the user cannot leave the dialog while the file
					// downloads.
					if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
							|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return super.dispatchKeyEvent(event);
				}
			};
			updateProgressDialog.setTitle("爱游戏电视客户端下载");
			updateProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Temporary maximum until the first progress update supplies the real content length.
			updateProgressDialog.setMax(100);
			updateProgressDialog.setCancelable(false);
			// Uses the tvfee.download.url system property if it is set, otherwise the built-in
			// URL.
			new DownloadUpdate().execute(System.getProperty("tvfee.download.url", "http://203.0.113.9/a/1347418608004/EgameForTV_13.apk"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class DownloadUpdate extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			// Non-network URLs skip the download and reach return true.
			if (URLUtil.isNetworkUrl(url)) {
				try {
					URL myURL = new URL(url);
					InputStream is = null;
					FileOutputStream fos = null;
					BufferedInputStream bis = null;
					BufferedOutputStream bos = null;
					HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
					if (conn != null) {
						try {
							conn.setConnectTimeout(20000);
							conn.setReadTimeout(20000);
							conn.connect();
							// The content length may be -1 when unknown, and it is still sent as
							// the maximum.
							int size = conn.getContentLength();
							this.publishProgress(1, size);
							is = conn.getInputStream();
							if (is == null)
								return false;
							bis = new BufferedInputStream(is, BUFFER_SIZE);
							fos = activity.openFileOutput(tempfile,
									Context.MODE_WORLD_READABLE);
							bos = new BufferedOutputStream(fos, BUFFER_SIZE);
							int numread = 0;
							// Copies the stream 32768 bytes at a time, publishing each chunk's
							// byte count so the bar counts bytes, not percent.
							byte[] buf = new byte[32768];
							while (true) {
								numread = bis.read(buf);
								// Stops at end of stream (-1) or on a 0-byte read.
								if (numread <= 0)
									break;
								bos.write(buf, 0, numread);
								this.publishProgress(2, numread);
								if (!isAlive)
									break;
							}
							bos.flush();
						} finally {
							// Closes whatever was opened on every exit path, even after return
							// false; close errors are logged and otherwise ignored.
							try {
								if (is != null)
									is.close();
								if (fos != null)
									fos.close();
								if (bos != null)
									bos.close();
								if (bis != null)
									bis.close();
								if (conn != null)
									conn.disconnect();
							} catch (Exception ex) {
								Log.e("getDataSource",
										"error: " + ex.getMessage(), ex);
							}
						}
					}
				} catch (MalformedURLException e) {
					// Any URL or I/O failure returns false, leading to the error dialog.
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}

		protected void onPreExecute() {
			updateProgressDialog.show();
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Code 1 replaces the maximum; code 2 adds a chunk size to the current progress.
			if (values[0] == 1) {
				updateProgressDialog.setMax(values[1]);
			} else if (values[0] == 2) {
				updateProgressDialog.setProgress(updateProgressDialog
						.getProgress() + values[1]);
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// With isAlive false, the dialog stays up and no follow-up action is taken.
			if (!isAlive)
				return;
			// Skips all UI work if the activity is finishing.
			if (!activity.isFinishing()) {
				updateProgressDialog.dismiss();
				if (result) {
					// Launches the installer on the file written by doInBackground, with the APK
					// MIME type.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + tempfilepath
							+ tempfile), "application/vnd.android.package-archive");
					activity.startActivity(intent);
				} else {
					// The confirm button's listener does nothing, so the dialog simply closes.
					new AlertDialog.Builder(activity).setTitle("下载出错")
							.setMessage("下载更新出错,请检查网络并重新更新")
							.setPositiveButton("确定", new EventUpdateErrorListener()).show();
				}
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
