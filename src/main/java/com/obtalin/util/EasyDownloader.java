/*
 * Downloads one URL into a local file with OkHttp and reports the result on the main thread. The
 * constructor deletes any file already at savePath/fileName and creates an empty one, then
 * DownloadThread streams the response body into it in 1 KB chunks. Every outcome travels as a
 * message to the main-looper handler: 1 for success, 2 for failure (code in arg1, exception in
 * obj) and 3 for progress. The handler dequeues the shared EasyDownloadQueue on each non-progress
 * message and forwards the event to the DownloadQueueTask.
 */
package com.obtalin.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.im.utils.DownloadQueueTask;
import com.obtalin.im.utils.EasyDownloadQueue;
import com.utils.OkHttpHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EasyDownloader implements EasyDownloadQueue.OnSingleQueueTaskListener {
	public final File targetFile;

	public final String url;
	public final DownloadQueueTask task;
	public final OkHttpClient httpClient;

	/**
	 * Written by the handler on the main thread each time it delivers a message to the task, and
	 * read by the download thread to choose between sending progress at once or after 250 ms.
	 */
	public long lastProgressTime;

	public interface OnEasyDownloadListener {
		/**
		 * 下载完成后回调
		 *
		 * @param filePath 下载完成的文件路径（绝对路径）
		 */
		void onSuccess(String filePath);

		/**
		 * 下载失败时调用此函数
		 *
		 * @param errCode HTTP 错误码
		 * @param url     出错时下载的文件的URL
		 * @param ex      异常（错误原因）
		 */
		void onError(int errCode, String url, Exception ex);
	}

	/**
	 * The file is recreated empty here so that the existence check in DownloadThread passes. If
	 * making the directory or the file throws, the failure is reported through the handler with
	 * code -1.
	 */
	public EasyDownloader(String url, String savePath, String fileName,
						  DownloadQueueTask task) {
		this.url = url;
		this.task = task;

		// 创建下载文件
		targetFile = new File(savePath, fileName);

		httpClient = OkHttpHelper.getClient();

		// 如果存在同名文件则删除
		if (this.targetFile.exists()) {
			this.targetFile.delete();
		}

		try {
			// 准备存放下载文件的目录
			File p = this.targetFile.getParentFile();
			p.mkdirs();
			// 建立空文件
			this.targetFile.createNewFile();
		} catch (IOException ex) {
			ex.printStackTrace();
			notifyError(-1, ex);
		}
	}

	/**
	 * The caller starts this thread after construction. call.execute() blocks until the response
	 * arrives, so the request cannot run on the main looper.
	 */
	public final class DownloadThread extends Thread {
		@Override
		public final void run() {
			if (targetFile != null && targetFile.exists()) {
				BufferedInputStream iss = null;
				FileOutputStream fos = null;
				int httpStatus;
				try {
					fos = new FileOutputStream(targetFile);
					Request reqParam = new Request.Builder()
							.url(url)
							.build();
					Call call = httpClient.newCall(reqParam);
					Response response = call.execute();
					httpStatus = response.code();
					ResponseBody responseBody = response.body();
					if (response.isSuccessful()) {
						iss = new BufferedInputStream(responseBody.source().inputStream());
						byte[] b = new byte[1024];
						int len;
						long currentLength = 0;
						long totalLength = responseBody.contentLength();
						// Each chunk replaces any pending progress message. If more than 250 ms
						// have passed since the handler last delivered, the update goes out now;
						// otherwise it is delayed 250 ms. Example: after 3000 bytes of a 5000-byte
						// body the payload is "3000,5000". totalLength is -1 when the server sends
						// no length.
						while ((len = iss.read(b)) != -1) {
							currentLength += len;
							fos.write(b, 0, len);
							// 3: 进度消息
							Message progressMsg = handler.obtainMessage(3);
							progressMsg.obj = currentLength + ","
									+ totalLength;
							// 类似定时器，不断的更新UI界面
							handler.removeMessages(3);
							if (System.currentTimeMillis() - lastProgressTime > 250) {
								handler.sendMessage(progressMsg);
							} else {
								handler.sendMessageDelayed(progressMsg, 250);
							}
						}
						// Pending progress is dropped before the success message, so no stale
						// progress message is queued behind success.
						fos.flush();
						// 结束定时器
						handler.removeMessages(3);
						// 1: 下载成功
						handler.sendEmptyMessage(1);
					} else {
						// For a non-2xx status the HTTP code goes to arg1 and the exception is
						// null.
						notifyError(httpStatus, null);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					notifyError(-1, ex);
				} finally {
					if (iss != null) {
						try {
							iss.close();
						} catch (IOException ex) {
							ex.printStackTrace();
							notifyError(-1, ex);
						}
					}

					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ex) {
							ex.printStackTrace();
							notifyError(-1, ex);
						}
					}
				}
			} else {
				// The file vanished or could not be created, so nothing is requested.
				notifyError(-1, new Exception(AppApplication.getAvalibleContext().getString(R.string.file_not_exist)));
			}
		}
	}

	/**
	 * May be called from any thread, because delivery always happens on the main looper.
	 */
	public final void notifyError(int errCode, Exception error) {
		// 2: 下载失败
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.arg1 = errCode;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String url = EasyDownloader.this.url;
			DownloadQueueTask lstener = EasyDownloader.this.task;
			// The queue is dequeued for finishing messages only, not for progress ones.
			if (msg.what != 3) {
				EasyDownloadQueue.getInstance().dequeue();
			}
			if (lstener != null) {
				// The timestamp only advances when a task is attached, so with no task the
				// throttling in the download loop uses its old value.
				lastProgressTime = System.currentTimeMillis();
				switch (msg.what) {
					case 1:
						// The task receives the source URL here, not the file path.
						lstener.onSuccess(url);
						break;
					case 2:
						lstener.onError(msg.arg1, url, (Exception) msg.obj);
						break;
					case 3:
						// Splits the "current,total" string built in the download loop back into
						// two longs.
						String[] progress = msg.obj.toString().split(",");
						long current = Long.parseLong(progress[0]);
						long total = Long.parseLong(progress[1]);
						lstener.onProgressChanged(url, current, total, -1, -1);
						break;
				}
			}
		}
	};
}
