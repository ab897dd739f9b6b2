/*
 * Static helpers that build platform objects or set a job flag. Callers pass the arguments in
 * their own order, which can differ from the platform constructor's order.
 */
package app.platform;

import android.app.job.JobInfo;
import android.media.session.MediaSessionManager;
import android.webkit.TracingConfig;

public final class PlatformFactory {
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(int pid, int uid,
            String packageName) {
        // Reorders the arguments: the caller gives pid, uid, packageName, and the constructor
        // takes packageName, pid, uid.
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static void setImportantWhileForeground(JobInfo.Builder b) {
        // Always sets the flag to true; there is no way to clear it here.
        b.setImportantWhileForeground(true);
    }
}
