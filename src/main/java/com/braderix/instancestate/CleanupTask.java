/*
 * Runs one of two cleanup jobs through TaskManager, chosen by the mode fixed at construction: a
 * garbage collection request or a Facebook logout.
 */
package com.braderix.instancestate;

import com.facebook.login.LoginManager;
import com.task.Task;
import com.utils.LogUtils;

public final class CleanupTask extends Task {

    /**
     * 触发 System.gc()
     */
    public static final int MODE_CLEAR_MEMORY = 0;
    /**
     * 退出 Facebook 登录
     */
    public static final int MODE_FB_LOGOUT = 1;

    public final int mode;

    public CleanupTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void doTask() {
        switch (mode) {
            case MODE_CLEAR_MEMORY:
                LogUtils.logDebug("InstanceStateManager", "clearStaleData System.gc()");
                System.gc();
                break;

            // Any mode other than MODE_CLEAR_MEMORY reaches this branch and logs out, and a failed
            // logout is only logged.
            default:
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    LogUtils.logError("FacebookPlatform", e);
                }
                break;
        }
    }
}
