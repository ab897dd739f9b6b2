/*
 * Asks the server for the latest version info in the background and, when the reported versionCode
 * is above the built-in 1800696, shows an update dialog on the main thread. Results live on the
 * shared UpdateDownloader: updateInfo holds the parsed response and updateDialog guards against
 * showing a second dialog. The downloader's checking flag is reset at the end of every run,
 * whether the request succeeded, was rejected or threw.
 */
package com.obtalin;

import androidx.fragment.app.FragmentTransaction;

import com.http.HttpJsonClient;
import com.http.HttpJsonResponse;
import com.obtalin.dialog.AlertUpdateDialog;
import com.obtalin.manager.ActivityManager;
import com.obtalin.url.URLParam;
import com.obtalin.util.ExceptionLogUtil;
import com.utils.LogUtils;

import org.json.JSONObject;

public final class UpdateCheckTask implements Runnable {
    public final UpdateDownloader downloader;

    public UpdateCheckTask(UpdateDownloader updateDownloader) {
        this.downloader = updateDownloader;
    }

    @Override
    public void run() {
        UpdateDownloader downloader = this.downloader;
        try {
            URLParam urlParam = new URLParam();
            // The cmd parameter selects the version-info call; the encoded query is appended to
            // the API base URL.
            urlParam.putString("cmd", "plugin._versionInfo");
            String url = com.obtalin.url.URLConst.api().concat(urlParam.buildEncodedQuery(true));
            LogUtils.logDebug("UpdateDownloader", "check version,%s(%s),%s", "1.8.0.0696_261020", "1.8.0.0696_261020", url);


            // Use HttpJsonClient to perform the request
            JSONObject responseJson = new HttpJsonClient().requestJson("GET", url, null);

            if (new HttpJsonResponse(responseJson).isSuccess()) {
                // Fields are read with opt getters, so a missing key gives an empty string, 0 or
                // false instead of throwing; a missing versionCode is 0 and never triggers the
                // dialog.
                downloader.updateInfo = new UpdateDownloader.UpdateInfo();
                downloader.updateInfo.version = responseJson.optString("version").trim();
                downloader.updateInfo.versionCode = responseJson.optInt("versionCode");
                downloader.updateInfo.minVersionCode = responseJson.optInt("minVersionCode");
                downloader.updateInfo.isTestUser = responseJson.optBoolean("isTestUser");
                downloader.updateInfo.url = responseJson.optString("url");
                downloader.updateInfo.changeLog = responseJson.optString("changeLog");

                // Example: a server versionCode of 1800700 is greater than 1800696, so the dialog
                // is scheduled; 1800696 or lower shows nothing.
                if (1800696 < downloader.updateInfo.versionCode) {
                    AppApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the check and the creation of updateDialog are locked on the
                            // downloader, so if two such runnables are queued the second returns
                            // early.
                            synchronized (downloader) {
                                if (downloader.updateInfo == null || downloader.updateDialog != null) {
                                    return;
                                }
                                downloader.updateDialog = new AlertUpdateDialog();
                            }
                            downloader.updateDialog.version = downloader.updateInfo.version;
                            downloader.updateDialog.changelog = downloader.updateInfo.changeLog;
                            downloader.updateDialog.confirmCallback = new UpdateConfirmCallback(downloader);
                            downloader.updateDialog.cancelCallback = new UpdateDialogDismissListener(downloader);

                            try {
                                downloader.updateDialog.currentVersion = 1800696;
                                downloader.updateDialog.forceUpdateVersion = downloader.updateInfo.minVersionCode;

                                FragmentTransaction fragmentTransaction = ActivityManager.getInstance().getTopActivity().getSupportFragmentManager().beginTransaction();
                                AlertUpdateDialog dialog = downloader.updateDialog;
                                // Removing before adding keeps the same fragment instance from
                                // being added twice if it is already attached.
                                fragmentTransaction.remove(dialog);
                                fragmentTransaction.add(dialog, "updateDialog");
                                // commitAllowingStateLoss lets the dialog be shown even after the
                                // top activity has saved its state, at the cost of the dialog not
                                // being restored.
                                fragmentTransaction.commitAllowingStateLoss();
                            } catch (Exception exception) {
                                // Any failure here only prints the trace; updateDialog is already
                                // assigned, so later runs return early at the guard above.
                                exception.printStackTrace();
                            }

                        }
                    });
                }
            } else {
                LogUtils.logDebug("UpdateDownloader", "httpJsonClient.rqJsonData() not JSONObject");
            }
        } catch (Exception e) {
            ExceptionLogUtil.reportException(e);
        }
        // Reached after both the success and failure paths, because the catch above handles every
        // Exception.
        this.downloader.checking = false;
    }
}
