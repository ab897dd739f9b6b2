/*
 * One Callable serves three unrelated jobs: it stores a selector and one argument, and call()
 * casts the argument to the type that selector expects, passes it to a static method and returns
 * that method's result.
 */
package androidx.webkit.internal;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebViewRendererBoundaryInterface;

public final class g implements Callable {
    public final int a;
    public final Object b;

    public g(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object call() {
        int i = this.a;
        Object obj = this.b;
        switch (i) {
            case 0:
                return WebViewRenderProcessImpl.a((WebViewRendererBoundaryInterface) obj);
            case 1:
                return CrashlyticsCore.b((CrashlyticsCore) obj);
            // Every selector other than 0 or 1 ends up here, so the argument must then be a
            // DefaultHeartBeatController or the cast throws ClassCastException.
            default:
                return DefaultHeartBeatController.a((DefaultHeartBeatController) obj);
        }
    }
}
