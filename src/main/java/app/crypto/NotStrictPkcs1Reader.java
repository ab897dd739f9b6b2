/*
 * Reads the org.spongycastle.pkcs1.not_strict system property as a privileged action, and returns
 * null when it is not set.
 */
package app.crypto;

import java.security.PrivilegedAction;

public final class NotStrictPkcs1Reader implements PrivilegedAction {
    @Override
    public final Object run() {
        return System.getProperty("org.spongycastle.pkcs1.not_strict");
    }
}
