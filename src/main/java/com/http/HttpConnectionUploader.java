/*
 * Streams local files and an optional text parameter to a URL as one multipart/form-data POST and
 * returns the first line of the server's reply. init stores the target, the file map (local path
 * to form field name) and the listener, and resets state. upload then opens the connection, sums
 * file sizes for progress, writes one part per existing file through uploadFile, then the param
 * part from writeParam and the closing delimiter. cancel may be called from another thread: it
 * sets the volatile flag checked inside the copy loop and between files, and disconnects the
 * connection. closeQuietly runs after every upload to release the connection and streams.
 */
package com.http;

import android.text.TextUtils;

import com.obtalin.activity.ProgressThrottleListener;
import com.obtalin.template.OnProgressListener;
import com.utils.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpConnectionUploader implements HttpUploader {
	private final String TWOHYPHENS = "--";
	/**
	 * Boundary used by the Content-Type header, each part delimiter and the closing line;
	 * writeParam keeps its own copy, so the two must match.
	 */
	private final String BOUNDARY = "******";
	private final String NEWLINE = "\r\n";

	public String url;
	/**
	 * init sets this to the code -1 JSON text; on an exception upload returns it, or the empty
	 * string if cancel ran first.
	 */
	public String response = "";
	/**
	 * Volatile because cancel() sets it from a different thread than the one running upload().
	 */
	public volatile boolean cancelled = false;
	public HttpURLConnection connection = null;
	public DataOutputStream outputStream = null;
	public InputStream inputStream = null;
	public InputStreamReader inputStreamReader = null;
	public BufferedReader reader = null;
	/**
	 * Keys are local file paths; values are the field names written into each part's name
	 * attribute.
	 */
	public HashMap fileMap;//待上传的文件列表
	public String params;//上传参数
	public OnProgressListener<Long, Long> progressListener = null;
	/**
	 * Running count for progress reporting; uploadFile clamps it below totalBytes.
	 */
	public long uploadedBytes;
	public long totalBytes;

	public HttpConnectionUploader() {
	}

	@Override
	public final void init(String url, HashMap fileMap, String params, ProgressThrottleListener progressListener) {
		this.url = url;
		this.fileMap = fileMap;
		this.params = params;
		this.progressListener = progressListener;

		// Returned by upload when an exception occurs before a reply is read; it parses as a JSON
		// object with code -1.
		this.response = "{\"code\":-1}";
		this.cancelled = false;
	}

	@Override
	public final String upload() {
		LogUtils.logInfo("HttpConnectionUploader", "upload start");
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Chunked mode sends the body in 8192-byte chunks rather than buffering the whole body
			// to compute Content-Length, so large files are not held in memory.
			connection.setChunkedStreamingMode(8192);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(10 * 1000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			// Every part below is written to this single stream.
			outputStream = new DataOutputStream(connection.getOutputStream());

			uploadedBytes = 0;
			totalBytes = 0;
			// The first pass only sums the sizes of existing files, so progress is reported
			// against the full total; empty or missing paths add nothing, matching the skip in the
			// second pass.
			if (fileMap != null && fileMap.size() > 0) {
				Set<String> keySet = fileMap.keySet();
				for (String filePath : keySet) {
					if (!(TextUtils.isEmpty(filePath))) {
						File file = new File(filePath);
						if (file.exists()) {
							totalBytes += file.length();
						}
					}
				}

				Iterator iterator = fileMap.entrySet().iterator();
				String filePath;
				String newFileName;
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					filePath = (String) entry.getKey();//文件路径
					newFileName = (String) entry.getValue();//修改后的文件名
					if (!TextUtils.isEmpty(filePath)) {
						File file = new File(filePath);
						if (file.exists()) {
							// The filename attribute is the text after the last slash, so
							// "/sdcard/a/b.jpg" gives "b.jpg"; a path with no slash is used whole,
							// since lastIndexOf returns -1.
							String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
							uploadFile(outputStream, newFileName, fileName, filePath);
						} else {
							continue;
						}
						// Checked after each file, so a cancel during one file's copy stops before
						// the next part or the closing delimiter is written.
						if (cancelled) {
							LogUtils.logInfo("HttpConnectionUploader", "上传取消1");
							return null;
						}
						// The closing delimiter ("--" + boundary + "--") is written once, after
						// all parts; each part starts with its own delimiter line.
					}

				}
			}

			// A cancel after the last per-file check still skips the param part and the response
			// read; control then falls through to return null.
			if (!cancelled) {
				writeParam(outputStream, params);

				//写结尾
				outputStream.writeBytes(TWOHYPHENS + BOUNDARY + TWOHYPHENS + NEWLINE);
				outputStream.flush();

				//读取响应
				inputStream = connection.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream, "utf-8");
				reader = new BufferedReader(inputStreamReader);
				// Only the first line of the response body is kept.
				response = reader.readLine();
				return response;
			} else {
				LogUtils.logInfo("HttpConnectionUploader", "上传取消2");
			}
		} catch (Exception e) {
			LogUtils.logError("HttpConnectionUploader", e);
			e.printStackTrace();
			// The finally block still runs closeQuietly before this value is returned.
			return response;
		} finally {
			closeQuietly();
		}
		return null;
	}

	/**
	 * Releases the connection and streams and nulls each field even when close fails, so a later
	 * upload starts fresh; closing the BufferedReader also closes the reader and stream it wraps.
	 */
	public final void closeQuietly() {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		connection = null;

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		outputStream = null;

		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		reader = null;
		inputStream = null;
		inputStreamReader = null;
	}

	@Override
	public final void cancel() {
		// Clearing response makes an upload that then fails because of the disconnect return an
		// empty string instead of the code -1 default.
		response = "";
		cancelled = true;
		if (connection != null) {
			// The disconnect runs on a new thread, so cancel returns without waiting on network
			// calls.
			new Thread() {
				@Override
				public void run() {
					try {
						connection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * 上传文件到服务器
	 *
	 * @param newFileName  修改后的文件名
	 * @param fileName     上传的文件的文件名
	 * @param filePath     本地文件路径
	 */
	public final void uploadFile(DataOutputStream outputStream,
							String newFileName,
							String fileName,
							String filePath) throws Exception {

		// Each part opens with its delimiter line, then its headers, then a blank line before the
		// raw bytes.
		outputStream.writeBytes(TWOHYPHENS + BOUNDARY + NEWLINE);
		outputStream.writeBytes("Content-Disposition: form-data; " + "name=\""
				+ newFileName + "\"; filename=\"" + fileName + "\"" + NEWLINE);
		outputStream
				.writeBytes("Content-Type: application/octet-stream" + NEWLINE);
		outputStream.writeBytes(NEWLINE);

		// 上传文件
		FileInputStream fis = new FileInputStream(filePath);
		byte[] buffer = new byte[1024];
		int len = 0;
		// The cancel flag is checked before each 1 KB read, so a cancel stops the copy within one
		// buffer.
		while (!cancelled && (len = fis.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
			uploadedBytes += len;
			// Progress is capped at 99% of the total until the reply arrives: with totalBytes
			// 1000, reaching 1000 sets uploadedBytes to 990, and each later read resets it to 990
			// again.
			if (uploadedBytes >= totalBytes) {
				uploadedBytes = (int) (totalBytes * 0.99f);//设置一个上限
			}
			if (progressListener != null) {
				progressListener.onProgress(uploadedBytes, totalBytes);
			}
		}
		fis.close();
		// CRLF ends the part's data, so the next delimiter starts on its own line.
		outputStream.writeBytes(NEWLINE);
	}

	/**
	 * Static and has its own boundary constants, so it can write the text part to any stream; null
	 * or empty data writes nothing.
	 */
	public static final void writeParam(DataOutputStream outputStream,
										String data) throws Exception {
		final String TWOHYPHENS = "--";
		final String NEWLINE = "\r\n";
		final String BOUNDARY = "******";
		if (data == null || data.length() == 0)
			return;
		outputStream.writeBytes(TWOHYPHENS + BOUNDARY + NEWLINE);
		outputStream.writeBytes("Content-Disposition: form-data; " + "name=\""
				+ "param" + "\"" + NEWLINE);
		outputStream.writeBytes(NEWLINE);
		// The data is written after the blank line, and this part has no Content-Type header.
		outputStream.writeBytes(data.concat(NEWLINE));
	}

}
