/*
 * Adapts WebView chrome events to an activity through ActivityCallBack. Page titles and load
 * progress are forwarded as they arrive. File-chooser requests store the WebView's result callback
 * in a shared UploadMessage and hand the activity an Intent to launch. The activity later gets the
 * same UploadMessage through getUploadMessage to deliver the picked result. Instances come only
 * from createBuild, which wraps the callback in a builder that the client keeps.
 */
package com.lorvatix.business.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class KBWebChromeClient extends WebChromeClient {

	public static interface ActivityCallBack {
		public void onFileChooserBack(Intent intent);

		public void onProgressChanged(int newProgress);

		public void onReceivedTitle(String title);
	}

	static class FileChooserWebChromeClientBuild {
		ActivityCallBack callBack;

		/**
		 * One UploadMessage is created per client and used by every chooser request it handles.
		 */
		UploadMessage uploadMessage = new UploadMessage();

		FileChooserWebChromeClientBuild(ActivityCallBack callBack) {
			this.callBack = callBack;
		}

		public KBWebChromeClient build() {
			return new KBWebChromeClient(this);
		}
	}

	public static KBWebChromeClient createBuild(ActivityCallBack callBack) {
		return new FileChooserWebChromeClientBuild(callBack).build();
	}

	FileChooserWebChromeClientBuild build;

	private KBWebChromeClient(FileChooserWebChromeClientBuild build) {
		this.build = build;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		build.callBack.onReceivedTitle(title);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		build.callBack.onProgressChanged(newProgress);
	}

	/**
	 * Returning true tells WebView that the app will answer filePathCallback itself; the Intent
	 * comes from videoCapture, whatever accept types fileChooserParams holds.
	 */
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {

		build.uploadMessage.setUploadMessageAboveL(filePathCallback);

		build.callBack.onFileChooserBack(build.uploadMessage.videoCapture());
		return true;
	}

	public void openFileChooser(ValueCallback<Uri> valueCallback) {
		build.uploadMessage.setUploadMessage(valueCallback);

		Intent intent = build.uploadMessage
				.openImageChooserActivity("image/*");

		build.callBack.onFileChooserBack(intent);
	}

	public void openFileChooser(ValueCallback valueCallback,
			String acceptType) {
		build.uploadMessage.setUploadMessage(valueCallback);

		Intent intent = build.uploadMessage
				.openImageChooserActivity(acceptType);

		build.callBack.onFileChooserBack(intent);
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> valueCallback,
			String acceptType, String capture) {
		build.uploadMessage.setUploadMessage(valueCallback);

		Intent intent = build.uploadMessage
				.openImageChooserActivity(acceptType);

		build.callBack.onFileChooserBack(intent);
	}

	public UploadMessage getUploadMessage() {
		return build.uploadMessage;

	}
}
