/*
 * Requests upload authorization for a block upload, saves the uploader's state when an auth value
 * comes back, and always hands the raw response text to the uploader's handler as message 3, on
 * success and failure alike.
 */
package upload;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.http.FileBlockUploader;
import com.http.HttpJsonResponse;
import com.obtalin.url.URLParam;
import com.obtalin.util.HttpUtil;
import com.utils.LogUtils;

import org.json.JSONObject;

public final class AuthRequestTask implements Runnable {
    public final FileBlockUploader uploader;

    public AuthRequestTask(FileBlockUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        URLParam param = new URLParam();
        param.putString("cmd", "song.getUploadMvAuth");
        param.putInt("total", uploader.uploadInfo.blockCount);
        String key = uploader.filePath;
        // The extension is the text after the last dot of filePath; "/x/clip.mp4" gives "mp4", and
        // a path with no dot gives the whole path since lastIndexOf returns -1.
        param.putString("ext", key.substring(key.lastIndexOf(".") + 1));
        String body = param.buildEncodedQuery(true);

        String result = "";
        // On any exception result stays empty, and that empty text still flows into the parse and
        // the handler message below.
        try {
            result = HttpUtil.requestAlraVex(body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the response carries the upload auth, so its body is not logged
        LogUtils.logDebug("FileBlockUploader", "song.getUploadMvAuth_result received");

        HttpJsonResponse response = new HttpJsonResponse(result);
        if (response.isSuccess()) {
            JSONObject jsonObject = response.json;
            JSONObject data = null;
            if (jsonObject != null) {
                data = jsonObject.optJSONObject("data");
            }
            if (data != null) {
                uploader.uploadInfo.auth = data.optString("auth");
                // Only a non-empty auth is persisted; uploadInfo.toString() is stored under the
                // file path, and commit writes it synchronously before the handler is notified.
                if (!TextUtils.isEmpty(uploader.uploadInfo.auth)) {
                    // 先保存起来
                    SharedPreferences.Editor edit = uploader.preferences.edit();
                    edit.putString(key, uploader.uploadInfo.toString());
                    edit.commit();
                }
            }
        }

        Handler handler = uploader.handler;
        handler.sendMessage(handler.obtainMessage(3, result));
    }
}
