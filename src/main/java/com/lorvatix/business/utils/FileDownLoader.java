/*
 * Downloads a file over HTTP GET into a fixed APK path under external storage, reporting start and
 * progress through Handler messages and returning a result code. downloadFile blocks on network
 * and disk, so it must run off the main thread, while the Handler delivers progress on its own
 * thread. openSDCard reports whether external storage is mounted.
 */
package com.lorvatix.business.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownLoader {

	/**
	 * These codes serve both as Message.what values and as downloadFile's return value; only
	 * SUCCESS and ERROR are returned, and CLOSE_PROGRESSDIALOG is not sent here.
	 */
	public static final int DOWN_FILE_ERROR = 25;
	public static final int DOWN_FILE_SUCCESS = 26;
	public static final int CLOSE_PROGRESSDIALOG = 27;
	public static final int UPDATE_DOWNLOAD_PROGRESS = 28;
	public static final int START_DOWNLOAD = 29;

	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static int downloadFile(Handler handler, String strUrl) {
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		try {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = START_DOWNLOAD;
				msg.arg1 = 0;
				msg.arg2 = 0;
				handler.sendMessage(msg);
			}

			String downloadDir = Environment.getExternalStorageDirectory()
					+ "/download";
			File fileDir = new File(downloadDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// A previous APK at this path is deleted first, so each call writes into a fresh file.
			File file = new File(fileDir, "LorvaTix_b.apk");
			if (file.exists()) {
				file.delete();
			}
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			// 10-second connect and read timeouts; a stalled read throws and ends as
			// DOWN_FILE_ERROR.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");

			conn.connect();
			is = conn.getInputStream();
			// 读取文件长度
			int fileLength = conn.getContentLength();

			os = new FileOutputStream(file);

			// 读取网络流，写入到本地文件
			int current = 0;
			int read = 0;
			byte data[] = new byte[1024 * 10];

			int response = conn.getResponseCode();
			if (response < 400) {
				while ((read = is.read(data)) != -1) {
					current += read;
					os.write(data, 0, read);
					// arg1 is the byte count so far and arg2 the Content-Length (-1 when unknown);
					// with a 10 KB buffer a 25,000-byte file typically reports 10240, 20480 and
					// 25000, though a read may return fewer bytes.
					if (read != 0) {
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = UPDATE_DOWNLOAD_PROGRESS;
							msg.arg1 = current;
							msg.arg2 = fileLength;
							handler.sendMessage(msg);
						}
					}
				}

				// 长度未知（-1）时，读到流末尾即下载完毕
				if (fileLength < 0 || current == fileLength) {
					// The finally block still closes the streams and disconnects before this value
					// is returned.
					return DOWN_FILE_SUCCESS;
				}
			}

		} catch (Exception e) {
			// An exception is only printed, and control falls through to DOWN_FILE_ERROR.
			e.printStackTrace();
		} finally {
			// 关闭打开的流
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Reached on an exception, a response code of 400 or more, or a byte count that differs
		// from a known Content-Length; a partly written file stays on disk.
		return DOWN_FILE_ERROR;
	}

	public static boolean openSDCard() {
		String sdStatus = Environment.getExternalStorageState();
		// True only when the state is exactly MEDIA_MOUNTED; a read-only mount returns false.
		return sdStatus.equals(Environment.MEDIA_MOUNTED);
	}

}
