/*
 * Requests the user configuration with a POST and handles the reply through the thread response
 * handler. The reply's data object is parsed into a UserConfig, which is saved through Configure,
 * drives the limit-version flag and is copied into the shared AppData.
 */
package com.obtalin.task;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.model.UserConfig;
import com.obtalin.url.URLParam;
import com.obtalin.util.AppUtils;
import com.task.HttpJsonTask;

import org.json.JSONObject;

/**功能：请求用户配置项
*/
public class FetchConfigTask extends HttpJsonTask implements HttpJsonTask.HttpThreadResponseHandler{
    public FetchConfigTask() {
        String param = new URLParam("plugin.getConfig").buildEncodedQuery(true);
        method = "POST";
        params = param;
        setThreadResponseHandler(this);
    }

    @Override
    public void onResponse(int flags, int response, JSONObject json) {
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                UserConfig config = UserConfig.fromJson(data);
                if (config != null) {
                    Configure.getInstance().saveUserConfig(config);
                    // Only a limitStatus of exactly 1 gives true; 0, 2 or any other value gives
                    // false. The same value goes to AppUtils.enabled and to the stored
                    // CONFIG_LIMIT_VERSION flag.
                    boolean limitVersion = config.limitStatus == 1;
                    AppUtils.enabled = limitVersion;
                    Configure.getInstance().setDotsShown("CONFIG_LIMIT_VERSION", limitVersion);
                    // Copies the values into the existing AppData config object instead of
                    // replacing that reference.
                    AppData.getInstance().userConfig.copyFrom(config);
                }
            }
        }
    }
}
