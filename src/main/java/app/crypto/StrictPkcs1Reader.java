/*
 * Reads the org.spongycastle.pkcs1.strict system property as a privileged action, and returns null
 * when unset.
 */
package app.crypto;

import java.security.PrivilegedAction;

public final class StrictPkcs1Reader implements PrivilegedAction {
    @Override
    public final Object run() {
        return System.getProperty("org.spongycastle.pkcs1.strict");
    }
}
