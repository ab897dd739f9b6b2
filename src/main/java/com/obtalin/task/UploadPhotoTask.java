/*
 * Uploads one local file to the API URL as a multipart POST and reports the reply to an
 * OnUploadListener. execute writes the file part, then the "param" part, then the closing
 * boundary, and parses the first reply line as JSON. The listener gets 0 with "head" on code 0, 1
 * with "message" on any other code, and -1 with the upload_error string on any exception.
 * Connection and streams are fields so closeResources can release them in finally.
 */
package com.obtalin.task;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.template.OnUploadListener;
import com.obtalin.url.URLParam;
import com.task.Task;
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

import org.json.JSONObject;

public class UploadPhotoTask extends Task {

    public final String apiUrl;

    public final String cmd;
    public final String filePath;
    public final String fileName;

    public HttpURLConnection connection = null;
    public DataOutputStream outputStream = null;
    public InputStream inputStream = null;
    public InputStreamReader inputStreamReader = null;
    public BufferedReader bufferedReader = null;

    /**
     * Optional; each callback is skipped when it is null.
     */
    public OnUploadListener listener;


    public UploadPhotoTask(String filePath, String cmd, String fileName) {
        this.apiUrl = com.obtalin.url.URLConst.api();
        this.filePath = filePath;
        this.cmd = cmd;
        this.fileName = fileName;
    }

    @Override
    public final void execute() {
        String param;

        URLParam urlParam = new URLParam();
        urlParam.putString("cmd", cmd);
        param = urlParam.buildEncodedQuery(true);
        String fileToUpload = filePath;

        try {
            URL url = new URL(apiUrl);
            connection = (HttpURLConnection) url.openConnection();

            // Streams the body in 8192-byte chunks instead of buffering it whole, so the file size
            // need not be known before writing; the connect timeout is 10000 ms.
            connection.setChunkedStreamingMode(8192);
            connection.setDoInput(true);// 允许输入流
            connection.setDoOutput(true);// 允许输出流
            connection.setUseCaches(false);  // 不允许使用缓存
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");// 请求方式
            connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            connection.setRequestProperty("Charset", "UTF-8");

            // The same boundary text is written in writeParam and writeFile; all three must match
            // or the server cannot split the parts.
            String BOUNDARY = "******"; // 边界标识
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY); // 设置参数

            outputStream = new DataOutputStream(connection.getOutputStream());

            File f = new File(fileToUpload);
            // A missing file is skipped, leaving only the param part. The filename is the path
            // after its last "/": "/sdcard/pic/a.jpg" gives "a.jpg".
            if (f.exists()) {
                String fileName = fileToUpload.substring(fileToUpload.lastIndexOf("/") + 1);
                writeFile(outputStream, this.fileName, fileName, fileToUpload);

                // writeFile stops copying when the task is cancelled; returning here sends no
                // closing boundary and calls no listener, while finally still closes the
                // connection.
                if (this.isCancelled()) {
                    LogUtils.logInfo("UploadPhotoTask", "上传取消1");
                    return;
                }
            }

            if (this.isCancelled()) {
                LogUtils.logInfo("UploadPhotoTask", "上传取消2");
                return;
            }

            writeParam(outputStream, param);
            // The closing delimiter "--******--" ends the multipart body after the last part.
            outputStream.writeBytes("--" + BOUNDARY + "--\r\n");
            outputStream.flush();

            inputStream = connection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            bufferedReader = new BufferedReader(inputStreamReader);

            // Only the first response line is read, so the reply is expected as single-line JSON.
            String lineData = bufferedReader.readLine();
            LogUtils.logPrint("UploadPhotoTask", "result=>" + lineData);

            JSONObject documentElement = new JSONObject(lineData);

            int code = documentElement.optInt("code");

            if (code == 0) { // 修改成功
                if (listener != null) {
                    listener.onUploadResult(0, documentElement.optString("head"));
                }
            } else {
                if (listener != null) {
                    listener.onUploadResult(1, documentElement.optString("message"));
                }
            }
        } catch (Exception e) {
            LogUtils.logError("UploadPhotoTask", e);
            e.printStackTrace();
            if (listener != null) {
                listener.onUploadResult(-1, AppApplication.getAvalibleContext().getResources().getString(R.string.upload_error));
            }
        } finally {
            closeResources();
        }
    }

    /**
     * Disconnects first, then closes the output stream and reader, each in its own try so one
     * failure does not skip the rest; the fields are nulled so a second call does nothing.
     */
    public final void closeResources() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            outputStream = null;
        }

        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        inputStream = null;
        inputStreamReader = null;
        bufferedReader = null;
    }

    public static void writeParam(DataOutputStream outputStream, String param) throws Exception {
        // An empty query adds no part, leaving only the file part before the closing boundary.
        if (param.length() == 0) {
            return;
        }

        final String BOUNDARY = "******";

        outputStream.writeBytes("--" + BOUNDARY + "\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\"param\"\r\n");
        outputStream.writeBytes("\r\n");
        outputStream.writeBytes(param + "\r\n");
    }

    public final void writeFile(DataOutputStream outputStream, String fileName, String fileFullName, String path) throws Exception {
        final String BOUNDARY = "******";
        final String FILE_TYPE = "application/octet-stream";

        outputStream.writeBytes("--" + BOUNDARY + "\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\""
                + fileName + "\"; filename=\""
                + fileFullName + "\"" + "\r\n");
        outputStream.writeBytes("Content-Type: " + FILE_TYPE + "\r\n");
        outputStream.writeBytes("\r\n");

        FileInputStream fis = new FileInputStream(path);
        byte[] bytes = new byte[1024];
        int len;

        // Copies 1024 bytes at a time and checks isCancelled before each read, so a cancel takes
        // effect within one buffer.
        while (!this.isCancelled() && (len = fis.read(bytes)) != -1) {
            outputStream.write(bytes, 0, len);
        }

        fis.close();
        // The CRLF after the file bytes separates them from the next boundary line.
        outputStream.writeBytes("\r\n");
    }

}
