/*
 * Response dispatchers that turn a finished OkHttp response into values sent to an RxJava
 * Observer. RequestHandler calls dispatch on the OkHttp callback thread. Any exception a
 * dispatcher throws reaches RequestHandler's error path, and a normal return is followed by
 * onComplete unless the call was canceled. The string and JSON dispatchers read the whole body
 * into memory, while DownloadDispatcher streams the body into a file and reports progress as
 * TransmissionStatus.Transporting values. All of them log the response text through logResponse.
 */
package app.alravex.http;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.alravex.http.core.IResponseDispatcher;
import app.alravex.http.core.RequestParams;

import com.utils.LogUtils;

import io.reactivex.Observer;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public interface ResponseDispatchers {
    /**
     * Builds a log line of the form "cmd:<cmd>,resp:<response>". The cmd part is added only when
     * params is non-null and its cmd is non-empty, so cmd "login" with response "{}" logs
     * "cmd:login,resp:{}", and a null params logs "resp:{}".
     */
    static void logResponse(@Nullable RequestParams params, String response) {
        final StringBuilder builder = new StringBuilder();
        if (params != null) {
            if (!TextUtils.isEmpty(params.cmd)) {
                builder.append("cmd:").append(params.cmd).append(",");
            }
        }
        builder.append("resp:").append(response);
        LogUtils.logPrint("ResponseDispatchers", builder.toString());
    }

    /**
     * Emits the whole body as exactly one String. A missing body is treated as "", so the observer
     * still gets a single onNext before completion.
     */
    class StringResponseDispatcher implements IResponseDispatcher<String> {
        @Override
        public final void dispatch(Call call, @Nullable final RequestParams params, Response response, Observer<? super String> observer) throws Exception {

            final ResponseBody body = response.body();
            // OkHttp's ResponseBody.string() reads the entire body into memory and can be consumed
            // only once, so the same text is reused for both logging and emission.
            final String respString = body == null ? "" : body.string();
            logResponse(params, respString);

            observer.onNext(respString);
        }
    }

    /**
     * Parses the body as one JSONObject. A missing body or text that is not a JSON object, such as
     * a JSON array, throws from dispatch, and RequestHandler turns that into onError.
     */
    class JsonResponseDispatcher implements IResponseDispatcher<JSONObject> {
        @SuppressWarnings("ConstantConditions")
        @Override
        public final void dispatch(Call call, @Nullable RequestParams params, Response response, Observer<? super JSONObject> observer) throws Exception {

            final ResponseBody body = response.body();
            if(body == null){
                throw new NullPointerException("response body is null!");
            }

            final String respString = body.string();
            logResponse(params, respString);

            observer.onNext(new JSONObject(respString));
        }
    }

    /**
     * Reads and logs the whole body in the same way as StringResponseDispatcher, treating a
     * missing body as empty text.
     */
    class StringTransmissionResponseDispatcher implements IResponseDispatcher<TransmissionStatus.Status> {
        @Override
        public final void dispatch(Call call, @Nullable final RequestParams params, Response response,
                                   Observer<? super TransmissionStatus.Status> observer) throws Exception {
            ResponseBody body = response.body();
            final String respString = body == null ? "" : body.string();
            logResponse(params, respString);

            throw null;
        }
    }

    /**
     * The dispatch body is empty, so no value is emitted and RequestHandler goes straight on to
     * onComplete for an uncanceled call.
     */
    class JsonTransmissionResponseDispatcher implements IResponseDispatcher<TransmissionStatus.Status> {
        @Override
        public final void dispatch(Call call, @Nullable RequestParams params, Response response,
                                   Observer<? super TransmissionStatus.Status> observer) throws Exception {
        }
    }

    /**
     * Streams the response body to disk with a RandomAccessFile. It resumes at the start offset
     * given by Content-Range and emits a Transporting(current, total) status after each chunk is
     * written.
     */
    class DownloadDispatcher implements IResponseDispatcher<TransmissionStatus.Status> {
        /**
         * Captures the start offset and total size from a Content-Range value, for example "bytes
         * 100-199/1000" gives group 1 "100" and group 2 "1000". The digit runs may be empty, and
         * then parseLong fails and the value stays 0.
         */
        public static final Pattern rangePattern = Pattern.compile("bytes ([0-9]*)-[0-9]*/([0-9]*)");

        @Override
        public final void dispatch(Call call, @Nullable final RequestParams params, Response response, Observer<? super TransmissionStatus.Status> observer) throws Exception {
            // status
            final boolean isOk = response.isSuccessful();
            final int code = response.code();
            // Only 2xx codes pass here. Any other code throws, and RequestHandler reports it to
            // the observer as an error.
            if (!isOk) {
                throw new RuntimeException("http exception:" + code);
            }

            long curready = 0;
            long total = 0;

            // detect http ranges
            boolean isSupportRanges = false;
            // Range support is decided by Accept-Ranges alone when that header is present, and it
            // must be exactly "bytes". Content-Range is consulted only when Accept-Ranges is
            // absent.
            String range = response.header("Accept-Ranges");
            if (range != null) {
                isSupportRanges = "bytes".equals(range);
            } else {
                range = response.header("Content-Range");
                if (range != null) {
                    isSupportRanges = range.startsWith("bytes");
                }
            }
            //解析断点下载时的start和end
            if (isSupportRanges) {
                range = response.header("Content-Range");
                long[] contentRanges = null;

                if (range != null && range.startsWith("bytes")) {
                    Matcher matcher = rangePattern.matcher(range);

                    if (matcher.find() && matcher.groupCount() == 2) {
                        try {
                            // Each number is parsed in its own try, so a bad start offset does not
                            // discard a good total, and the reverse.
                            curready = Long.parseLong(matcher.group(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            total = Long.parseLong(matcher.group(2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Falls back to Content-Length when Content-Range gave no total. Content-Length
                // here is the size of this response body.
                if (total == 0) {
                    String lenghtString = response.header("Content-Length");
                    if (lenghtString != null) {
                        try {
                            total = Long.parseLong(lenghtString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Without a positive total, the offset is discarded as well. For "bytes 100-199/"
                // with no Content-Length, both curready and total end up 0, so writing starts at
                // position 0.
                if (total <= 0) {
                    contentRanges = null;
                } else {
                    contentRanges = new long[]{curready, total};
                }

                if (contentRanges != null) {
                    curready = contentRanges[0];
                    total = contentRanges[1];
                } else {
                    curready = 0;
                    total = 0;
                }
            }

            //已经下载过
            final File file = new File((String) null);
            final long fileLength = file.length();
            // A known total equal to the length already on disk is treated and logged as a
            // download that is already complete.
            if (code == 416 || (total > 0 && total == fileLength)) {
                //range error or file already download completely
                LogUtils.logPrint("DownloadDispatcher", "file already downloaded,response code:" + code + ",fileLength:" + fileLength + ",total:" + total);
                throw null;
            }

            InputStream inputStream = null;
            ResponseBody body = null;
            RandomAccessFile randomFile = null;

            try {
                body = response.body();
                if (body == null) {
                    throw new IOException("responseBody NULL!");
                }

                // Missing parent directories are created before the file is opened. A parent of
                // null means the path has no directory part, and this is reported as an error.
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (parentFile == null) {
                        throw new NullPointerException("filepath error:null");
                    }
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }

                // If no total was found from the headers, the body's own length is used. OkHttp
                // reports -1 when that length is unknown, so Transporting may carry a total of -1.
                total = total == 0 ? body.contentLength() : total;

                inputStream = new BufferedInputStream(body.source().inputStream());
                randomFile = new RandomAccessFile((String) null, "rwd");
                // Positions the write at the server's start offset, so for "bytes 500-999/1000"
                // the first received byte lands at position 500 and the earlier bytes stay as they
                // were.
                if (curready > 0) {
                    //断点下载则指定从哪个位置开始写入数据
                    randomFile.seek(curready);
                }

                // Returning on cancel emits nothing more. RequestHandler then skips onComplete
                // because the call is canceled, and the finally block still closes both streams.
                if (call.isCanceled()) {
                    return;
                }

                // The first status is sent before any bytes are read, for example
                // Transporting(500, 1000) on a resume.
                observer.onNext(new TransmissionStatus.Transporting(curready, total));

                //write the fis strame todisk
                byte[] buffer = new byte[1024 << 2];//4k
                int readLenght;
                //read the inputstream
                while ((readLenght = inputStream.read(buffer)) != -1) {
                    randomFile.write(buffer, 0, readLenght);
                    curready += readLenght;

                    if (call.isCanceled()) {
                        return;
                    }
                    observer.onNext(new TransmissionStatus.Transporting(curready, total));
                }
            } finally {
                // Runs on normal exit, on a cancel return and on an exception, so neither the
                // input stream nor the file stays open.
                closeQuietly(inputStream);
                closeQuietly(randomFile);
            }

            if (call.isCanceled()) {
                return;
            }

            throw null;
        }

        /**
         * Ignores null and swallows anything thrown by close, so a failure closing the input
         * stream does not stop the file from being closed.
         */
        public static void closeQuietly(Closeable closeable) {
            if (closeable != null)
                try {
                    closeable.close();
                } catch (Throwable e) {
                    //
                }
        }
    }
}
